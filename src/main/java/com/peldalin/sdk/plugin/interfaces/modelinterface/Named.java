/*
 * Declares a shared TAG string constant and a module refresh method.
 */
package com.peldalin.sdk.plugin.interfaces.modelinterface;

public interface Named {

	String TAG = "hgod";

	/**
	 * 刷新模块。不同模块的刷新操作根据业务需要自主去实现
	 */
	void refresh();
}
