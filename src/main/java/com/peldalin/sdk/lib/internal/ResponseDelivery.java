/*
 * Delivers a RawPostRequestTask result to that task's listener: a ServerError goes to onError, and
 * any other value, null included, goes to onSuccess.
 */
package com.peldalin.sdk.lib.internal;

final class ResponseDelivery implements Runnable {
    final RawPostRequestTask owner;
    final Object result;

    ResponseDelivery(RawPostRequestTask owner, Object result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        if(result instanceof ServerError) {
            owner.listener.onError((ServerError) result);
        } else {
            owner.listener.onSuccess(result);
        }
    }
}
