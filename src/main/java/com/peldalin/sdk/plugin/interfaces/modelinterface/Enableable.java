/*
 * Exposes a validity check and a prepare step for an operation.
 */
package com.peldalin.sdk.plugin.interfaces.modelinterface;

/**
 * 表示可校验并预备的异步操作
 *
 */

public interface Enableable {

	boolean isValid();
	
	void prepare();
}
