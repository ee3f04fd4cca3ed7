/*
 * Progress dialog that can block the Back key, depending on a flag fixed at construction.
 */
package com.peldalin.sdk.lib.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

@SuppressWarnings("UnusedParameters")
final class CancelableProgressDialog extends ProgressDialog {
    CancelableProgressDialog(final LoadingDialog owner, Context context, int themeResId,final boolean cancelable) {
        super(context, android.R.style.Theme_DeviceDefault_Dialog);
        this.owner = owner;
        this.cancelable = cancelable;
    }

    final boolean cancelable;
    /**
     * Refers back to the LoadingDialog wrapper that created this dialog.
     */
    final LoadingDialog owner;

    @Override
    final public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed only by a dialog that must not be cancelled.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
            return true;
        }
        // Other keys, and Back on a cancelable dialog, go through the standard Dialog key
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
