/*
 * Runs on the worker thread that requestAnnounce starts and performs the blocking fetch against
 * the current activity. It wraps itself in an AnnounceResponseHandler so that the final boolean
 * callback and the requester are still reachable when the text comes back.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.plugin.interfaces.modelinterface.BooleanCallback;

final class AnnounceFetchTask implements Runnable {
    final String channelId;
    final String clientId;
    final BooleanCallback callback;
    final AnnounceRequester owner;

    AnnounceFetchTask(AnnounceRequester requester, String clientId, String channelId, BooleanCallback booleanCallback) {
        this.owner = requester;
        this.clientId = clientId;
        this.channelId = channelId;
        this.callback = booleanCallback;
    }

    @Override
    public final void run() {
        AnnounceRequester.startFetch(this.owner, GlobalCache.getInstance().getCurrentActivity(), this.clientId, this.channelId, new AnnounceResponseHandler(this));
    }
}
