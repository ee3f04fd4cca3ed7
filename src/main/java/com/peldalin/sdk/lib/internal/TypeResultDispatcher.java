/*
 * Delivers a TypeRequestTask result on the main thread. A ServerError goes to onError, any other
 * value (null included) goes to onSuccess, and a null listener receives nothing.
 */
package com.peldalin.sdk.lib.internal;

final class TypeResultDispatcher implements Runnable {

	final TypeRequestTask owner;
	
	final Object result;
	
	TypeResultDispatcher(TypeRequestTask taskWrapper, Object result) {
		this.owner = taskWrapper;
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
