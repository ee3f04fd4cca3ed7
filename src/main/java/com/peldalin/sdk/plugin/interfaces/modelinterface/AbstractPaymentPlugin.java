/*
 * Base class for payment plugins. Subclasses report whether they are enabled and carry out onPay
 * with an Activity, a parameter map and a ResultHandler that receives the outcome. The KEY_
 * constants name the entries callers put in that map. getOrderOtherParams and isInitialized give
 * defaults that subclasses may override.
 */
package com.peldalin.sdk.plugin.interfaces.modelinterface;

import android.app.Activity;

import com.peldalin.sdk.lib.internal.Configurable;
import com.peldalin.sdk.plugin.AbstractPlugin;
import com.peldalin.sdk.plugin.ResultHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付插件抽象类----定义支付行为
 * 实现了支付行为同框架交互的抽象定义，同时约定了业务上传递的Key值。
 *
 */

public abstract class AbstractPaymentPlugin extends AbstractPlugin implements Configurable {

	public static final String
			KEY_ITEM = "key_item",
			KEY_PAY_CONFIG = "key_pay_config",
			KEY_ORDER_SER_ID = "key_order_server_id",
			KEY_ORDER_EXT = "key_order_ext",
			KEY_ORDER_CREATE_TIME = "timestamp";

	public abstract boolean isEnabled();
	/**
	 *
	 * 支付,业务的父类应该组装下面的key值参数进行匹配:
	 * @see #KEY_ITEM
	 * @see #KEY_PAY_CONFIG
	 * @see #KEY_ORDER_SER_ID
	 * @see #KEY_ORDER_EXT
	 * @param activity 上下文
	 * @param params 自定义参数
	 * @param resultHandler 支付结束句柄
     */

	public abstract void onPay(Activity activity, Map<String, Object> params, ResultHandler resultHandler);

	/**
	 *
	 * 获取在创建订单时需要传递的外部参数
	 */
	public Map<String, Object> getOrderOtherParams(Map<String, Object> payMap) {
		// Ignores payMap and returns a new, empty, mutable map on each call.
		return new HashMap<>();
	}

	public boolean isInitialized() {
		return true;
	}
}
