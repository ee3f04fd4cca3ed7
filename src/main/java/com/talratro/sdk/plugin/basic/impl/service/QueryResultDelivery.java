/*
 * The QueryTask counterpart of ParamResultDelivery: when run, it passes the stored result to the
 * owning task's callback, if one is set.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import com.peldalin.sdk.plugin.PluginResult;

final class QueryResultDelivery implements Runnable {
	final QueryTask owner;
	final PluginResult result;

	QueryResultDelivery(QueryTask owner, PluginResult result) {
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
