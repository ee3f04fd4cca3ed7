package com.peldalin.sdk.plugin.interfaces;

import com.peldalin.sdk.lib.internal.Configurable;

/**
 * 登录接口：在Activity中触发调用，告知Activity的登录状态
 *
 */
public interface OnLoginListener extends Configurable{
	/**
	 * 用户已经登录了的后续操作或通知
	 */
	void onUserLoggedIn();
}
