package com.peldalin.sdk.reslut;

/**
 * Receives init, login, logout and exit results (codes in UserResultCode).
 */
public interface UserListener {
    /**
     * One method serves every event, so result.code tells login, logout and exit apart.
     */
    void onFinished(Result result);
}
