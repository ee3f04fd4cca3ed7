/*
 * Runnable that delivers a charge Result to the listener from getHgodListener, which it looks up
 * when it runs.
 */
package com.peldalin.sdk.plugin;

import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.reslut.PluginListener;
import com.peldalin.sdk.reslut.Result;

final class PluginResultTask implements Runnable {

    final AbstractCooperate cooperate;
    final Result result;

    PluginResultTask(AbstractCooperate cooperate, Result result) {
        this.cooperate = cooperate;
        this.result = result;
    }

    @Override
    public final void run() {
        PluginListener pluginListener = (PluginListener) GlobalCache.getInstance()
                .getHgodListener();
        // With no listener registered when the task runs, the result is dropped.
        if (pluginListener != null) {
            pluginListener.onFinished(result);
        }
    }
}
