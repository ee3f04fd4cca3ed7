/*
 * Delivers a download result on the main thread. A null value is reported as
 * ResponseWrapper.NETWORK_ERROR, any other value goes to onSuccess, and a null listener gets
 * nothing.
 */
package com.peldalin.sdk.lib.internal;

final class StringResultDispatcher implements Runnable {

	final StringRequestTask owner;

	final Object value;

	StringResultDispatcher(StringRequestTask owner, Object value) {
		this.owner = owner;
		this.value = value;
	}

	@Override
	public final void run() {
		if (value == null) {
			if (owner.listener != null) {
				owner.listener.onError(ResponseWrapper.NETWORK_ERROR);
			}
		} else {
			if (owner.listener != null) {
				owner.listener.onSuccess(value);
			}
		}
	}
}
