/*
 * Lets a caller ask whether an operation is currently available.
 */
package com.peldalin.sdk.plugin.interfaces.modelinterface;

/**
 * 表示可检测的异步操作
 *
 */

public interface Checkable {
	
	boolean isAvailable();
}
