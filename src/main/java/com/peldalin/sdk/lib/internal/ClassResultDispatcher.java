/*
 * Delivers a ClassRequestTask result on the main thread. A ServerError goes to onError, any other
 * value (null included) goes to onSuccess, and a null listener gets nothing.
 */
package com.peldalin.sdk.lib.internal;

final class ClassResultDispatcher implements Runnable {

	final ClassRequestTask owner;
	
	final Object result;
	
	ClassResultDispatcher(ClassRequestTask owner, Object result) {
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
