/*
 * Runnable that sends a user result code to the listener from GlobalCache, which it looks up when
 * it runs; onUserCallBack posts it.
 */
package com.peldalin.sdk.plugin;

import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.reslut.Result;
import com.peldalin.sdk.reslut.UserListener;

final class UserCallbackTask implements Runnable {

    final AbstractCooperate cooperate;
    final int code;

    UserCallbackTask(AbstractCooperate cooperate, int code) {
        this.cooperate = cooperate;
        this.code = code;
    }

    @Override
    public final void run() {
        UserListener userListener = (UserListener) GlobalCache.getInstance()
                .getUserListener();
        if (userListener != null) {
            // The Result carries only the code, with no data, unlike a login success.
            Result result = new Result();
            result.code = code;
            userListener.onFinished(result);
        }
    }
}
