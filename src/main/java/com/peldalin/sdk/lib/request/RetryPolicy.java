package com.peldalin.sdk.lib.request;

/**
 * 重新请求服务端
 */
public interface RetryPolicy {
    /**
     * Called by BaseRequest, when it is about to do a retry in order to let you
     * decide whether you want to do so or not.
     *
     * @return true to proceed with preparing a retry, false to cease any
     * further automatic retries of the request.
     */
    boolean shouldRetry();

    /**
     * @return The maximum number of retries attempted when using this policy.
     */
    int getMaxRetries();
}
