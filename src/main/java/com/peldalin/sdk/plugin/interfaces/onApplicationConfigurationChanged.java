/*
 * Lets a configurable plugin receive the new Configuration when the Application's configuration
 * changes.
 */
package com.peldalin.sdk.plugin.interfaces;

import android.content.res.Configuration;

import com.peldalin.sdk.lib.internal.Configurable;

/**
 * 在Application中触发调用，告知Application的配置变化
 *
 */
public interface onApplicationConfigurationChanged extends Configurable{

	void onApplicationConfigurationChanged(Configuration newConfig);

}
