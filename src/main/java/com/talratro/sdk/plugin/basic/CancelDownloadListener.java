package com.talratro.sdk.plugin.basic;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
	
	final com.talratro.sdk.plugin.basic.CheckCallbackImpl.DownloadThread downloadThread;

	CancelDownloadListener(com.talratro.sdk.plugin.basic.CheckCallbackImpl.DownloadThread downloadThread) {
		this.downloadThread = downloadThread;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		this.downloadThread.cancel();
	}
	
}
