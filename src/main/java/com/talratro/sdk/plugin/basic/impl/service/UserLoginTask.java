/*
 * Runs account steps chosen by bit flags: bits 2 and 4 call registerUser with true and false, bit
 * 1 logs in with credentials, and bit 8 requests third-party login. Each step after the first runs
 * only while UserLoginManager.isSuccess accepts the latest result, and the chain ends by fetching
 * basic info. The last result reached is wrapped OK or ERROR and passed to
 * UserLoginManager.dispatchCallback.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import com.peldalin.sdk.plugin.LoginResultCallback;
import com.peldalin.sdk.plugin.PluginResult;
import com.peldalin.sdk.plugin.PluginResult.Status;

import java.util.Map;

/**
 * 用户登录\注册任务
 */
final class UserLoginTask implements Runnable {

	final int flags;
	final Map params;
	final LoginResultCallback callback;
	final UserLoginManager manager;

	UserLoginTask(UserLoginManager service, int flags, Map params, LoginResultCallback callback) {
		this.manager = service;
		this.flags = flags;
		this.params = params;
		this.callback = callback;
	}
	@Override
	public final void run() {
		Object result = null;
		
		if ((flags & 2) != 0) { // 执行注册
			result = UserLoginManager.registerUser(manager, params, true);
			
			PluginResult pluginResult = UserLoginManager.isSuccess(manager, result) ? new PluginResult(Status.OK, "key_user_register_ok") : new PluginResult(
					Status.ERROR, "key_user_register_error");
			// With bit 2 set, the callback gets two results: this register status key first, then
			// the chain's result. For example, flags 3 registers, reports that, logs in and
			// fetches basic info.
			UserLoginManager.dispatchCallback(manager, pluginResult, callback);
		}
		
		// With bit 2 clear, result is still null here, so whether the later steps run depends on
		// how isSuccess treats null.
		if (UserLoginManager.isSuccess(manager, result) && ((flags & 4) != 0)) { // 注册
			result = UserLoginManager.registerUser(manager, params, false);
		}
		
		if (UserLoginManager.isSuccess(manager, result) && ((flags & 1) != 0)) { //登录
			result = manager.loginWithCredentials(params);
			System.out.println(result.toString());
		}
		
		if (UserLoginManager.isSuccess(manager, result) && ((flags & 8) != 0)) { // 第三方凭证登录
			result = UserLoginManager.requestThirdPartyLogin(manager, params);
		}
		
		if (UserLoginManager.isSuccess(manager, result)) { // 读取基本信息
			result = manager.fetchBasicInfo();
		}

		PluginResult pluginResult = UserLoginManager.isSuccess(manager, result) ? new PluginResult(Status.OK, result) : new PluginResult(
				Status.ERROR, result);
	
		UserLoginManager.dispatchCallback(manager, pluginResult, callback);
	}
}
