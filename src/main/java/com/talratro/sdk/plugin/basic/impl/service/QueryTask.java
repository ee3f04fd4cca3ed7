/*
 * Fetches basic info through the manager and marks the result OK or ERROR using
 * UserLoginManager.isSuccess, keeping the raw response as the value. It then posts a
 * QueryResultDelivery to BasicPlugin, so the callback runs from that posted runnable and not
 * inside run.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import com.talratro.sdk.plugin.basic.BasicPlugin;
import com.peldalin.sdk.plugin.LoginResultCallback;
import com.peldalin.sdk.plugin.PluginResult;
import com.peldalin.sdk.plugin.PluginResult.Status;

/**
 * 基本信息查询任务
 *
 */
final class QueryTask implements Runnable {
	final UserLoginManager manager;
	final LoginResultCallback callback;

	QueryTask(UserLoginManager service, LoginResultCallback callback) {
		this.manager = service;
		this.callback = callback;
	}
	@Override
	public final void run() {
		Object result = manager.fetchBasicInfo();

		PluginResult pluginResult = UserLoginManager.isSuccess(manager, result) ? new PluginResult(Status.OK, result) : new PluginResult(Status.ERROR, result);
		BasicPlugin.post(new QueryResultDelivery(this, pluginResult));
	}
}
