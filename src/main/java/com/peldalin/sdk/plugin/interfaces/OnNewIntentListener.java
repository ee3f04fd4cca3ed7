package com.peldalin.sdk.plugin.interfaces;

import android.content.Intent;

import com.peldalin.sdk.lib.internal.Configurable;

/**
 * 在Activity中触发调用，告知Activity的运行状态
 *
 */
public interface OnNewIntentListener extends Configurable{

	/**
	 * 新的Intent
	 * @param intent
	 */
	void onNewIntent(Intent intent);

}
