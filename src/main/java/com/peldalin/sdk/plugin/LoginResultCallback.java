/*
 * Receives a PluginResult from a login step; the handlers here branch on its status and value.
 */
package com.peldalin.sdk.plugin;

public interface LoginResultCallback {

    /**
     * 插件登录结果回调
     */
    public void onResult(PluginResult result);
}
