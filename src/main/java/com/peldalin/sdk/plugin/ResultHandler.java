/*
 * Callback that receives a Result, as passed to ChannelPlugin.initialize.
 */
package com.peldalin.sdk.plugin;

import com.peldalin.sdk.reslut.Result;

public interface ResultHandler {
    void onHandleResult(Result result);
}
