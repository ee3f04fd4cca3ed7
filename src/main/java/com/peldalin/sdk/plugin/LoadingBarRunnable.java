/*
 * Builds and shows a full-screen translucent dialog holding a centered ProgressBar, and records it
 * in the plugin's dialogs list so DismissDialogsRunnable can close it.
 */
package com.peldalin.sdk.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 显示正在加载对话框
 */
final class LoadingBarRunnable implements Runnable {
    final AbstractPlugin plugin;
    final Activity activity;

    LoadingBarRunnable(AbstractPlugin plugin, Activity activity) {
        this.plugin = plugin;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A dialog that is still showing means a loading bar is already up, so no second one is
        // made; dismissed dialogs left in the list don't block a new one.
        for (Dialog dialog : plugin.dialogs) {
            if (dialog != null && dialog.isShowing())
                return;
        }
        ProgressBar progressBar = new ProgressBar(activity);
        Dialog dialog = new Dialog(
                activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
        );
        RelativeLayout layout = new RelativeLayout(activity);
        // ARGB with alpha 0x99, so black at 153 of 255, about 60 percent opaque.
        layout.setBackgroundColor(0x99000000);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setGravity(Gravity.CENTER);
        layout.addView(progressBar, param);
        dialog.setContentView(layout);
        // A BadTokenException, as when the activity's window is no longer valid, is swallowed; the
        // dialog is still added so closeLoadingBar clears it.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
        plugin.dialogs.add(dialog);
    }
}
