/*
 * Lets an asynchronous operation be paused and later resumed.
 */
package com.peldalin.sdk.plugin.interfaces.modelinterface;

/**
 * 表示可暂停的异步操作
 *
 */

public interface Pausable {

	void pause();
	
	void resume();
}
