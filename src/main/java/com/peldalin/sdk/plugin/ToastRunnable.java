/*
 * Shows a long toast using the plugin's application context; makeToast posts it to the main
 * handler, and appContext is only set once init has run.
 */
package com.peldalin.sdk.plugin;

import android.widget.Toast;

import com.peldalin.sdk.lib.config.GlobalConfig;

/**
 * 显示toast的任务
 */
final class ToastRunnable implements Runnable {
    final AbstractPlugin plugin;
    final CharSequence message;

    ToastRunnable(AbstractPlugin plugin, CharSequence message) {
        this.plugin = plugin;
        this.message = message;
    }

    @Override
    public final void run() {
        GlobalConfig.isEnabled();
        Toast.makeText(plugin.appContext, message, Toast.LENGTH_LONG).show();
    }
}
