/*
 * Install button: hands the saved APK path to PackageInfoUtils.installApk with the plugin's
 * application context; it does not dismiss the prompt.
 */
package com.talratro.sdk.plugin.basic;

import android.content.DialogInterface;

import com.peldalin.sdk.lib.util.PackageInfoUtils;

import java.io.File;

final class InstallClickListener implements DialogInterface.OnClickListener {
	
	final CheckCallbackImpl owner;
	
	final String path;

	InstallClickListener(CheckCallbackImpl checkCallbackImpl, String cachePath) {
		this.owner = checkCallbackImpl;
		this.path = cachePath;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PackageInfoUtils.installApk(this.owner.plugin.getApplicationContext(), new File(this.path));
	}
}
