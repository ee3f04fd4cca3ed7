/*
 * Sends a third-party login request with the stored params on whatever thread runs this task. It
 * marks the response OK or ERROR using UserLoginManager.isSuccess, keeps the raw response as the
 * value, and passes it to BasicPlugin.post inside a ParamResultDelivery that calls the callback.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import com.talratro.sdk.plugin.basic.BasicPlugin;
import com.peldalin.sdk.plugin.LoginResultCallback;
import com.peldalin.sdk.plugin.PluginResult;
import com.peldalin.sdk.plugin.PluginResult.Status;

import java.util.Map;

final class ParamQueryTask implements Runnable {
	final UserLoginManager manager;
	final Map params;
	final LoginResultCallback callback;

	ParamQueryTask(UserLoginManager manager, Map params,
			LoginResultCallback callback) {
		this.manager = manager;
		this.params = params;
		this.callback = callback;
	}
	@Override
	public final void run() {
		Object result = UserLoginManager.requestThirdPartyLogin(manager, params);

		PluginResult pluginResult = UserLoginManager.isSuccess(manager, result) ? new PluginResult(
				Status.OK, result) : new PluginResult(Status.ERROR, result);

		BasicPlugin.post(new ParamResultDelivery(this, pluginResult));
	}
}
