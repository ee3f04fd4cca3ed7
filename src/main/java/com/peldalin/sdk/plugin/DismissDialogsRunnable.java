/*
 * Dismisses every dialog that showLoadingBar recorded, then empties the list so the next loading
 * bar is built afresh.
 */
package com.peldalin.sdk.plugin;

import android.app.Dialog;

/**
 * 关闭对话框
 */
final class DismissDialogsRunnable implements Runnable {
    final AbstractPlugin plugin;

    DismissDialogsRunnable(AbstractPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        for (Dialog dialog : plugin.dialogs) {
            dialog.dismiss();
        }
        plugin.dialogs.clear();
    }
}
