/*
 * Cancel button of the download progress dialog; it only passes the click on to
 * DownloadThread.cancel, which sets the cancel flag and posts the cancel message.
 */
package com.talratro.sdk.plugin.basic;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
	
	final CheckCallbackImpl.DownloadThread downloadThread;

	CancelDownloadListener(CheckCallbackImpl.DownloadThread downloadThread) {
		this.downloadThread = downloadThread;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		this.downloadThread.cancel();
	}
	
}
