/*
 * Single-method contract for running an operation on demand.
 */
package com.peldalin.sdk.plugin.interfaces.modelinterface;

/**
 * 表示可触发的异步操作
 *
 */

public interface Trigger {

	void execute();
}
