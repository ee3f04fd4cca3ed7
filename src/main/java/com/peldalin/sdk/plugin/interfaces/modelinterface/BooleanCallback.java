/*
 * Delivers one boolean outcome of an operation to its caller.
 */
package com.peldalin.sdk.plugin.interfaces.modelinterface;

/**
 * 用于获取某个接口的返回结果的Boolean类型值
 *
 */
public interface BooleanCallback {
	void onResult(boolean succ);
}
