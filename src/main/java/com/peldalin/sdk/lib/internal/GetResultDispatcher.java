/*
 * Delivers a GetRequestTask result on the main thread. A ServerError goes to onError, anything
 * else (null included) goes to onSuccess, and a null listener is skipped.
 */
package com.peldalin.sdk.lib.internal;

final class GetResultDispatcher implements Runnable {

	final GetRequestTask owner;
	
	final Object result;
	
	GetResultDispatcher(GetRequestTask owner, Object result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public final void run() {
		if (result instanceof ServerError) {
			if (owner.listener != null) {
				owner.listener.onError((ServerError) result);
			}
		} else {
			if (owner.listener != null) {
				owner.listener.onSuccess(result);
			}
		}
	}
}
