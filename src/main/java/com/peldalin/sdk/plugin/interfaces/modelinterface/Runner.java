package com.peldalin.sdk.plugin.interfaces.modelinterface;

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
}
