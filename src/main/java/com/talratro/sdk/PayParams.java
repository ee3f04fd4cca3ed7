/*
 * Carries a payment request: a goods identifier, extra text that defaults to empty, and string
 * entries stored in a map. getParams hands back that same map, so later put calls show through any
 * reference already taken.
 */
package com.talratro.sdk;

import com.peldalin.sdk.lib.internal.Configurable;
import com.peldalin.sdk.reslut.GoodsEnum;

import java.util.HashMap;
import java.util.Map;

public class PayParams implements Configurable, GoodsEnum {

	private Map<String, Object> mParams = new HashMap<String, Object>();
	public String extra = ""; // 附加信息
	public String identifier; // 商品ID

	@Deprecated
	public PayParams() {
	}

	public PayParams(String id) {
		this.identifier = id;
	}

	public void put(String key, String value) {
		mParams.put(key, value);
	}

	public Map<String, Object> getParams() {
		return mParams;
	}

	public String getExtra() {
		return extra;
	}

	@Override
	public String toString() {
		return "PayParams [mParams=" + mParams + ", extra=" + extra
				+ ", identifier=" + identifier + ", getParams()=" + getParams()
				+ ", getExtra()=" + getExtra() + "]";
	}
}
