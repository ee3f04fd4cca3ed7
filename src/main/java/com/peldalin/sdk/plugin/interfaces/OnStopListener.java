package com.peldalin.sdk.plugin.interfaces;

import android.app.Activity;

import com.peldalin.sdk.lib.internal.Configurable;

/**
 * 在Activity中触发调用，告知Activity的运行状态
 *
 */
public interface OnStopListener extends Configurable{

	/**
	 * Activity-onStop回调接口
	 * @param activity
	 */
	void onStop(Activity activity);
}
