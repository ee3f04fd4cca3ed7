/*
 * Calls the PostRequestTask's listener with its result, sending a ServerError to onError and
 * anything else to onSuccess. It is posted only when that listener is non-null.
 */
package com.peldalin.sdk.lib.internal;

final class ResultDeliveryTask implements Runnable {
    final PostRequestTask task;
    final Object result;

    ResultDeliveryTask(PostRequestTask task, Object result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        if (result instanceof ServerError) {
            task.listener.onError((ServerError) result);
        } else {
            task.listener.onSuccess(result);
        }
    }
}
