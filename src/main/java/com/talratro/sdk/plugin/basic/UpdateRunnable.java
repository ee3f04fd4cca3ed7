/*
 * Picks the next update step from the files under updateDir. An existing finished APK gets the
 * install prompt. On Wi‑Fi, when the server allows auto download or a .tmp part exists, an
 * InstallDownloadThread starts or resumes the download. Otherwise the download prompt appears.
 */
package com.talratro.sdk.plugin.basic;

import android.app.Activity;
import android.webkit.URLUtil;

import com.talratro.sdk.plugin.basic.bean.UpdateInfo;
import com.peldalin.sdk.lib.util.PackageInfoUtils;
import com.peldalin.sdk.lib.internal.GlobalCache;

import java.io.File;
import java.net.URLEncoder;

final class UpdateRunnable implements Runnable {
	
	final CheckCallbackImpl owner;
	
	final UpdateInfo info;

	UpdateRunnable(CheckCallbackImpl checkCallbackImpl, UpdateInfo updateInfo) {
		this.owner = checkCallbackImpl;
		this.info = updateInfo;
	}

	@Override
	public final void run() {
		String url = this.info.url;
		// Only http and https URLs are acted on; anything else ends with no message.
		if(URLUtil.isNetworkUrl(url)) {
		    String fname = url.substring(url.lastIndexOf("/") + 1);
		    fname = URLEncoder.encode(fname);
		    // Must match DownloadThread.downloadFile's naming, or existing files are not found.
		    if (fname.length() > 255) { // 文件名过长时截断
                fname = fname.substring(0, 240);
            }
            String cachePath = CheckCallbackImpl.updateDir + fname;
            String tempPath = cachePath + ".tmp";
            final File cacheFile = new File(cachePath);
            boolean exist = cacheFile.exists();
            final File tmpFile = new File(tempPath);
            boolean tmpExist = tmpFile.exists();
            // A finished file is reused even if it came from an earlier offer with the same name.
            if(exist) {
            	this.owner.showInstallDialog(this.info, cachePath);
            } else if("wifi".equals(PackageInfoUtils.getNetworkType(this.owner.plugin.getApplicationContext())) && 
            		  (this.info.is_wifi_download || tmpExist)) {
            	Activity activity = GlobalCache.getInstance().getCurrentActivity();
            	if(activity != null) {
            		new InstallDownloadThread(this.owner, activity, url, true, this.info).start();
            	}
            } else {
            	this.owner.showDownloadDialog(this.info);
            }
        }
	}
}
