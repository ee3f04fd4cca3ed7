/*
 * Automatic download used on Wi‑Fi. After success it shows the install prompt if the server set
 * is_install, and it hides the cancel button for forced updates.
 */
package com.talratro.sdk.plugin.basic;

import android.app.Activity;

import com.talratro.sdk.plugin.basic.bean.UpdateInfo;

final class InstallDownloadThread extends CheckCallbackImpl.DownloadThread {
	
	final CheckCallbackImpl owner;
	
	final UpdateInfo info;

	InstallDownloadThread(CheckCallbackImpl checkCallbackImpl, Activity activity, String url, boolean showProgress, UpdateInfo updateInfo) {
		// Progress is always shown; the showProgress argument is not passed up.
		checkCallbackImpl.super(activity, url, true);
		this.owner = checkCallbackImpl;
		this.info = updateInfo;
		// The dialog made by the super constructor could not see info yet; it is made again.
		this.progressDialog = createProgressDialog();
	}

	@Override
	public final void onDownloadSuccess(String path) {
		super.onDownloadSuccess(path);
		if(this.info.is_install) {
			this.owner.showInstallDialog(this.info, getTargetFile().getPath());
		}
	}

	@Override
	public final boolean isCancelable() {
		// info is still null during the superclass constructor, so that first dialog falls back to
		// cancelable.
		return this.info != null && this.info.is_force ? false : super.isCancelable();
	}
}
