/*
 * Handles the negative button of both update dialogs: it closes the dialog and, when the update is
 * forced, ends the app through PackageInfoUtils.exit with -1.
 */
package com.talratro.sdk.plugin.basic;

import android.content.DialogInterface;

import com.talratro.sdk.plugin.basic.bean.UpdateInfo;
import com.peldalin.sdk.lib.util.PackageInfoUtils;

final class CancelClickListener implements DialogInterface.OnClickListener {
	
	final CheckCallbackImpl owner;
	
	final UpdateInfo info;

	CancelClickListener(CheckCallbackImpl checkCallbackImpl, UpdateInfo updateInfo) {
		this.owner = checkCallbackImpl;
		this.info = updateInfo;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
        // For an update that is not forced the app keeps running after the dialog closes.
        if(this.info.is_force) {
        	PackageInfoUtils.exit(-1L);
        }
	}
}
