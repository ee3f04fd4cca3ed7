/*
 * Lets a configurable plugin receive the Activity when the host signals app initialization.
 */
package com.peldalin.sdk.plugin.interfaces;

import android.app.Activity;

import com.peldalin.sdk.lib.internal.Configurable;

public interface OnAppInit extends Configurable {
	/**
	 * 在Activity中触发调用，告知Activity的运行状态
	 */
	void onAppInit(Activity activity);

}
