package com.peldalin.sdk.plugin.interfaces;

import com.peldalin.sdk.lib.internal.Configurable;

/**
 * 在Activity中触发调用，告知Activity的运行状态
 *
 */
public interface OnBackPressedListener extends Configurable{

	/**
	 * onBackPressed回调接口
	 */
	void onBackPressed();
}
