package com.peldalin.sdk.plugin.interfaces.modelinterface;

import android.app.Activity;

import com.peldalin.sdk.reslut.PluginListener;

import java.util.Map;

/**
 * 表示可驻留的异步操作
 *
 */

public interface Runner {

	/**
	 * The start and stop calls control a long-running operation, and isRunning reports its state.
	 */
	void start();
	
	void stop();
	
	boolean isRunning();

	/**
	 * Ends the operation as the game exits.
	 */
	void quit(String reason);

	/**
	 * Opens the operator's page (more games) with the given parameters, which may be null.
	 */
	void jiang(Activity activity, Map<String, Object> params);

	/**
	 * Buys the item of that identifier; the result goes to the listener.
	 */
	void jiang(Activity activity, String identifier, Map<String, Object> params, String extra, PluginListener listener);
}
