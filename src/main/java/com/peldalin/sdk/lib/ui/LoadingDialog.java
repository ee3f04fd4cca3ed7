/*
 * Wraps a progress dialog that starts with the message "Loading..." and guards show and dismiss
 * against failure.
 */
package com.peldalin.sdk.lib.ui;

import android.app.ProgressDialog;
import android.content.Context;

public final class LoadingDialog {

	private ProgressDialog dialog;

    public LoadingDialog(Context context, boolean cancelable) {
        dialog = new CancelableProgressDialog(this, context, android.R.style.Theme_DeviceDefault_Dialog, cancelable);
        dialog.setMessage("Loading...");
    }

	private void setMessage(String message) {
		dialog.setMessage(message);
	}
	
	/**
	 * Any exception from show is printed rather than thrown to the caller.
	 */
	final public void show() {
	    try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Only a showing dialog is dismissed, so repeated dismiss calls do nothing.
	 */
	final public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
