package com.peldalin.sdk.plugin.interfaces;

import android.app.Activity;

import com.peldalin.sdk.lib.internal.Configurable;

/**
 * 生命周期接口：在Activity中触发调用，告知Activity的运行状态
 *
 */
public interface OnRestartListener extends Configurable{

	/**
	 * Activity-onRestart回调接口
	 * @param activity
	 */
	void onRestart(Activity activity);
}
