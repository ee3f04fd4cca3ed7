package com.peldalin.sdk.reslut;

/**
 * Receives pay results (codes in PayResultCode).
 */
public interface PluginListener {
    /**
     * result.code holds a PayResultCode value.
     */
    void onFinished(Result result);
}
