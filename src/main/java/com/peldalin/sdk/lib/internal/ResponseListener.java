package com.peldalin.sdk.lib.internal;

/**
 * Result of an asynchronous request, delivered on the main thread.
 */
public interface ResponseListener {

    /**
     * @param result the raw body, the parsed object, or null
     */
    void onSuccess(Object result);

    /**
     * Receives the server's error envelope; see ServerError.
     */
    void onError(ServerError error);
}
