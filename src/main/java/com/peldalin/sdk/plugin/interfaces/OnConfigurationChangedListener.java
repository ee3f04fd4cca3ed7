package com.peldalin.sdk.plugin.interfaces;

import android.content.res.Configuration;

import com.peldalin.sdk.lib.internal.Configurable;

/**
 * 在Activity中触发调用，告知Activity的运行状态
 *
 */
public interface OnConfigurationChangedListener extends Configurable{

	/**
	 * 配置发生了变化
	 * @param config
	 */
	void onConfigurationChanged(Configuration config);

}
