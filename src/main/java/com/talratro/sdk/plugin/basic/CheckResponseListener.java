/*
 * Receives the server's update-check reply and marks it latest only when both the SDK and game
 * versions are at least the offered ones. It then caches the JSON under the check_update key,
 * records the check time and hands the result to the callback. A server error only triggers
 * onCheckFailed.
 */
package com.talratro.sdk.plugin.basic;

import com.talratro.sdk.plugin.basic.bean.UpdateInfo;
import com.google.gson.Gson;
import com.peldalin.sdk.lib.util.PreferenceUtil;
import com.peldalin.sdk.lib.internal.DataCache;
import com.peldalin.sdk.lib.internal.ResponseListener;
import com.peldalin.sdk.lib.internal.ServerError;

final class CheckResponseListener implements ResponseListener {
	
	final UpdateChecker checker;
	
	final String sdkVersion;
	
	final String gameVersion;
	
	final UpdateChecker.UpdateCallback callback;

	CheckResponseListener(UpdateChecker updateChecker, String sdkVersion, String gameVersion, UpdateChecker.UpdateCallback callback) {
		this.checker = updateChecker;
		this.sdkVersion = sdkVersion;
		this.gameVersion = gameVersion;
		this.callback = callback;
	}

	@Override
	public final void onSuccess(Object result) {
		UpdateInfo updateInfo = (UpdateInfo) result;
		// 检测SDK版本
		boolean isLatest = UpdateChecker.isVersionAtLeast(this.sdkVersion, updateInfo.sdk_version);
		// The SDK is compared first and the game version only if the SDK is current.
		// UpdateChecker's cached path checks the game first, but the combined result is the same.
		if(isLatest) {
			// 检测游戏版本
			isLatest = UpdateChecker.isVersionAtLeast(this.gameVersion, updateInfo.game_version);
		}
		updateInfo.is_latest = isLatest;
        // 将最新版本信息缓存起来
        DataCache.getInstance().put("v1/version/check_update",
				new Gson().toJson(updateInfo), 24 * 3600l);
        // 缓存检查更新的时间
        PreferenceUtil.putString("checkUpdate_time",
				String.valueOf(System.currentTimeMillis()));
        if(this.callback!=null) {
        	this.callback.onCheckResult(updateInfo);
        }
	}

	@Override
	public final void onError(ServerError serverError) {
		if(this.callback!=null) {
        	this.callback.onCheckFailed();
        }
	}
}
