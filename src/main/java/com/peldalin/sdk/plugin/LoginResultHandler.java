/*
 * Last step of third-party login: an OK result calls onLoginCallBackSuccess, and a failure shows
 * the text of any ServerError as a toast.
 */
package com.peldalin.sdk.plugin;

import com.peldalin.sdk.lib.config.GlobalConfig;
import com.peldalin.sdk.lib.internal.ServerError;

final class LoginResultHandler implements LoginResultCallback {

    final AbstractCooperate cooperate;

    LoginResultHandler(AbstractCooperate cooperate) {
        this.cooperate = cooperate;
    }

    @Override
    public final void onResult(PluginResult pluginResult) {
        if (pluginResult.getStatus() == PluginResult.Status.OK) {
            cooperate.onLoginCallBackSuccess();
        } else {
            GlobalConfig.isEnabled();
            Object obj = pluginResult.getValue();
            // Failures without a ServerError show nothing, and no CODE_LOGIN_FAILED is sent from
            // here.
            if (obj != null && obj instanceof ServerError) {
                ServerError error = (ServerError) obj;
                String errStr = String.valueOf(error);
                cooperate.makeToast(errStr);
            }
        }
    }
}
