/*
 * Lifecycle contract of init, begin, finish and reset, plus an active-state query.
 */
package com.peldalin.sdk.plugin.interfaces.modelinterface;

/**
 * 表示有生命周期的异步操作
 *
 */

public interface Session{

	void init();
	
	boolean isActive();
	
	void begin();
	
	void finish();

	void reset();
}
