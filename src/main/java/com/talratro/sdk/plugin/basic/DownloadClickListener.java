/*
 * Download button of the download prompt. It starts a ManualDownloadThread for the offered URL on
 * the current activity, which installs the APK when done; with no current activity the click does
 * nothing.
 */
package com.talratro.sdk.plugin.basic;

import android.app.Activity;
import android.content.DialogInterface;

import com.talratro.sdk.plugin.basic.bean.UpdateInfo;
import com.peldalin.sdk.lib.internal.GlobalCache;

final class DownloadClickListener implements DialogInterface.OnClickListener {
	
	final CheckCallbackImpl owner;
	
	final UpdateInfo info;

	DownloadClickListener(CheckCallbackImpl checkCallbackImpl, UpdateInfo updateInfo) {
		this.owner = checkCallbackImpl;
		this.info = updateInfo;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Activity activity = GlobalCache.getInstance().getCurrentActivity();
        if(activity != null) {
            new ManualDownloadThread(this, activity, this.info.url, true).start();
        }
	}
}
