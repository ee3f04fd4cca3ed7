/*
 * Download started by the prompt's Download button. On success it launches the installer for the
 * saved file directly; on failure it shows an update_failed toast.
 */
package com.talratro.sdk.plugin.basic;

import android.app.Activity;

import com.peldalin.sdk.lib.util.PackageInfoUtils;

final class ManualDownloadThread extends CheckCallbackImpl.DownloadThread {
	
	final DownloadClickListener parent;

	ManualDownloadThread(DownloadClickListener downloadClickListener, Activity activity, String url, boolean showProgress) {
		// The qualified super call binds the inner DownloadThread to the listener's
		// CheckCallbackImpl.
		downloadClickListener.owner.super(activity, url, true);
		this.parent = downloadClickListener;
	}

	@Override
	public final void onDownloadSuccess(String path) {
		PackageInfoUtils.installApk(this.parent.owner.plugin.getApplicationContext(), getTargetFile());
	}

	@Override
	protected final void onDownloadFailed() {
		parent.owner.plugin.makeToast(parent.owner.plugin.getString("update_failed"));
	}
}
