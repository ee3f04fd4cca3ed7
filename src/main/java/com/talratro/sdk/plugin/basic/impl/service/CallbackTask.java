/*
 * A Runnable that hands one stored PluginResult to a LoginResultCallback when run, and skips
 * delivery when the callback is null.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import com.peldalin.sdk.plugin.LoginResultCallback;
import com.peldalin.sdk.plugin.PluginResult;

/**
 * 登录回调
 *
 */
final class CallbackTask implements Runnable {
	final UserLoginManager manager;
	final LoginResultCallback callback;
	final PluginResult result;

	CallbackTask(UserLoginManager manager, LoginResultCallback callback,
			PluginResult result) {
		this.manager = manager;
		this.callback = callback;
		this.result = result;
	}
	@Override
	public final void run() {
		if (callback != null) {
			callback.onResult(result);
		}
	}
}
