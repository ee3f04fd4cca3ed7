/*
 * Exit button of a forced download prompt: it closes the dialog and ends the app through
 * PackageInfoUtils.exit with -1.
 */
package com.talratro.sdk.plugin.basic;

import android.content.DialogInterface;

import com.peldalin.sdk.lib.util.PackageInfoUtils;

final class ExitClickListener implements DialogInterface.OnClickListener {
	
	final CheckCallbackImpl owner;

	ExitClickListener(CheckCallbackImpl checkCallbackImpl) {
		this.owner = checkCallbackImpl;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		PackageInfoUtils.exit(-1L);
	}
	
}
