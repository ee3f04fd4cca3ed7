/*
 * Wraps another login callback. On an OK result it notifies UserLoginManager of login success;
 * otherwise it shows the error message as a toast. In both cases it then forwards the unchanged
 * result to the wrapped callback, if one is set.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.internal.ServerError;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.lib.util.ToastUtils;
import com.peldalin.sdk.plugin.LoginResultCallback;
import com.peldalin.sdk.plugin.PluginResult;
import com.peldalin.sdk.plugin.PluginResult.Status;

/**
 * 游客登录结果回调
 *
 */
final class NoAccountLoginCallback implements LoginResultCallback {
	final UserLoginManager manager;
	final LoginResultCallback callback;

	NoAccountLoginCallback(UserLoginManager manager, LoginResultCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}
	@Override
	public final void onResult(PluginResult result) {
		LogController.debug("User", "无账号登录回调");
		
		ServerError error = null;

		if (result.getStatus() == Status.OK) {
			LogController.debug("User", "无账号登录成功");
			UserLoginManager.notifyLoginSuccess();
		} else {
			if (result.getValue() instanceof ServerError) {
				error = (ServerError) result.getValue();
			} else {
				// A value that is not a ServerError is wrapped with code 999 and its
				// String.valueOf text, so a null value shows the text null.
				error = new ServerError();
				error.err_code = 999;
				error.err_msg = String.valueOf(result.getValue());
			}

			if (error != null) {
				ToastUtils.show(GlobalCache.getInstance().getContext(), error.err_msg);
			} else {
				LogController.debug("User", "see logs................");
			}
		}

		if (this.callback != null) {
			this.callback.onResult(result);
		}
	}
}
