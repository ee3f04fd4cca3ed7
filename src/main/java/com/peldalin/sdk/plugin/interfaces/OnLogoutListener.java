package com.peldalin.sdk.plugin.interfaces;

import android.app.Activity;

import com.peldalin.sdk.lib.internal.Configurable;

/**
 * 注销接口：在Activity中触发调用
 *
 */
public interface OnLogoutListener extends Configurable{

	/**
	 * 退出动作回调接口
	 * @param activity
	 */
	void onLogout(Activity activity);
}
