/*
 * Runs on the UI thread after an announcement fetch throws, and hands null to the text callback,
 * which the response handler treats as no announcement.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import com.talratro.sdk.plugin.basic.announce.TextCallback;

final class AnnounceEmptyTask implements Runnable {
    final TextCallback callback;
    final AnnounceRequester owner;

    AnnounceEmptyTask(AnnounceRequester announceRequester, TextCallback textCallback) {
        this.owner = announceRequester;
        this.callback = textCallback;
    }

    @Override
    public final void run() {
        this.callback.onText(null);
    }
}
