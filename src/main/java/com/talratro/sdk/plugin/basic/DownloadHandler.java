/*
 * Turns DownloadThread's messages into progress-dialog updates and hook calls on the main looper:
 * -2 failure, -1 cancel, 0 start, 1 progress, 2 success. Errors from the dialog are caught and
 * printed only in debug mode. Unknown codes are ignored.
 */
package com.talratro.sdk.plugin.basic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.peldalin.sdk.lib.config.GlobalConfig;

final class DownloadHandler extends Handler {
	
	final CheckCallbackImpl.DownloadThread downloadThread;

	DownloadHandler(CheckCallbackImpl.DownloadThread downloadThread, Looper mainLooper) {
		super(mainLooper);
		this.downloadThread = downloadThread;
	}

	@Override
	public final void handleMessage(Message msg) {
		// This runs on the main thread, so it tests the main thread's interrupt flag, not that of
		// the download thread.
		if(Thread.currentThread().isInterrupted()) {
			return;
		}
		int currProgress;
		switch (msg.what) {
		case -2: // 下载失败
			if (GlobalConfig.debugMode) {
				Log.d("DownloadThread", "download failed");
			}
			if (downloadThread.showProgress) {
				try {
					downloadThread.progressDialog.dismiss();
				} catch (Exception ex) {
					if (GlobalConfig.debugMode) {
						ex.printStackTrace();
					}
				}
			}
			downloadThread.onDownloadFailed();
			break;

		case -1: // 下载取消
			if (GlobalConfig.debugMode) {
				Log.i("DownloadThread", "download canceled");
			}
			if (downloadThread.showProgress) {
				try {
					downloadThread.progressDialog.cancel();
					downloadThread.progressDialog.dismiss();
				} catch (Exception ex) {
					if (GlobalConfig.debugMode) {
						ex.printStackTrace();
					}
				}
			}
			downloadThread.onCanceled();
			break;
		case 0: // 下载开始
			if (GlobalConfig.debugMode) {
				Log.i("DownloadThread", "download start...");
			}
			// totalLength is never set to -1 in DownloadThread, so the dialog is shown whenever
			// showProgress is set.
			if (-1L != downloadThread.totalLength) {
				if (downloadThread.showProgress) {
					try {
						downloadThread.progressDialog.show();
					} catch (Exception ex) {
						if (GlobalConfig.debugMode) {
							ex.printStackTrace();
						}
					}
				}
			}
			break;
		case 1: // 下载进度
			if (-1L != downloadThread.totalLength) {
				// For example, 262144 of 1048576 bytes gives 262144 * 100 / 1048576 = 25. The
				// multiplication is done in long, so large files do not overflow.
				currProgress = (int) (downloadThread.downloadedLength * 100L / downloadThread.totalLength);
				downloadThread.progressDialog.setProgress(currProgress);
				if (GlobalConfig.debugMode) {
					Log.i("DownloadThread", "download progress..." + currProgress);
				}
			}
			break;
		case 2: // 下载成功
			if (GlobalConfig.debugMode) {
				Log.i("DownloadThread", "download success");
			}
			// The subclass hook runs before the progress dialog is dismissed.
			downloadThread.onDownloadSuccess(downloadThread.targetFile.getAbsolutePath());
			try {
				downloadThread.progressDialog.dismiss();
			} catch (Exception ex) {
				if (GlobalConfig.debugMode) {
					ex.printStackTrace();
				}
			}

			break;
		default:
			break;
		}
	}
}
