/*
 * Runs on the UI thread after a fetch finishes without an exception, and passes the collected
 * body, which may be empty, to the text callback as one string.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import com.talratro.sdk.plugin.basic.announce.TextCallback;

final class AnnounceResultTask implements Runnable {
    final TextCallback callback;
    final StringBuilder result;
    final AnnounceRequester owner;

    AnnounceResultTask(AnnounceRequester announceRequester, TextCallback textCallback, StringBuilder stringBuilder) {
        this.owner = announceRequester;
        this.callback = textCallback;
        this.result = stringBuilder;
    }

    @Override
    public final void run() {
        this.callback.onText(this.result.toString());
    }
}
