/*
 * Runs on the shared request thread when a request's timeout elapses: under the owner's lock it
 * marks the owner timed out and aborts its current request.
 */
package com.peldalin.sdk.lib.request;

/**
 * Runnable represent the timeout task.
 */
final class TimeoutTask implements Runnable {
    final BaseRequest owner;

    TimeoutTask(BaseRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (owner) {
            owner.timedOut = true;
            if (owner.request != null) {
                try {
                    owner.request.abort();
                } catch (UnsupportedOperationException e) {
                }
            }
        }
    }
}
