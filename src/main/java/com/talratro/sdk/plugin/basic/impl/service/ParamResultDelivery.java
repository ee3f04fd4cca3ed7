/*
 * A Runnable posted by ParamQueryTask that reads its owner's callback and, if one is set, gives it
 * the wrapped result.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import com.peldalin.sdk.plugin.PluginResult;

final class ParamResultDelivery implements Runnable {
	final ParamQueryTask owner;
	final PluginResult result;

	ParamResultDelivery(ParamQueryTask owner, PluginResult result) {
		this.owner = owner;
		this.result = result;
	}
	@Override
	public final void run() {
		if (owner.callback != null) {
			owner.callback.onResult(result);
		}
	}
}
