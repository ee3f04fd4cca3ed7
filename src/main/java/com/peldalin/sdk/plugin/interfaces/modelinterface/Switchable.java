/*
 * Lets an asynchronous operation be opened and later closed again.
 */
package com.peldalin.sdk.plugin.interfaces.modelinterface;

/**
 * 表示可开关的异步操作
 *
 */

public interface Switchable {

	void open();
	
	void close();
}
