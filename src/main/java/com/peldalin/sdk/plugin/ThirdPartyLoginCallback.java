/*
 * Handles the token step of third-party login. On success it parses the access token and then asks
 * basic_service for user info, with LoginResultHandler as the final callback. On failure it shows
 * any server error and retries, up to two times, through the same path the login came from:
 * onLoginByThird for type "game", otherwise the login view with the saved extras. After that it
 * reports CODE_LOGIN_FAILED.
 */
package com.peldalin.sdk.plugin;

import android.app.Activity;

import com.google.gson.Gson;
import com.peldalin.sdk.lib.config.GlobalConfig;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.internal.ServerError;
import com.peldalin.sdk.plugin.bean.AccessTokenInfo;
import com.peldalin.sdk.plugin.interfaces.modelinterface.AccountPlugin;
import com.peldalin.sdk.reslut.UserResultCode;

import java.util.Map;

import org.json.JSONObject;

final class ThirdPartyLoginCallback implements LoginResultCallback {

    final AbstractCooperate cooperate;
    final AccountPlugin basicService;
    final LoginResultCallback callback;
    final Map params;

    ThirdPartyLoginCallback(AbstractCooperate cooperate, AccountPlugin basicService,
                            LoginResultCallback callback, Map params) {
        this.cooperate = cooperate;
        this.basicService = basicService;
        this.callback = callback;
        this.params = params;
    }

    @Override
    public final void onResult(PluginResult pluginResult) {
        if (pluginResult.getStatus() == PluginResult.Status.OK) {
            String value = String.valueOf(pluginResult.getValue());
            // A parse failure is only printed, and the user info fetch still runs.
            parseAccessToken(value);
            // 获取userinfo
            basicService.getBasicInfo(callback);
        } else {
            Object value = pluginResult.getValue();
            if (value != null && value instanceof ServerError) {
                String errStr = String.valueOf(value);
                GlobalConfig.isEnabled();
                cooperate.makeToast(errStr);
            }

            Activity activity = GlobalCache.getInstance().getCurrentActivity();
            // loginRetries counts retries already made: failures one and two retry (0 to 1, 1 to
            // 2), and the third fails since 2 >= 2. No current activity or test mode fails at
            // once.
            if (activity == null || cooperate.loginRetries >= 2
                    || GlobalConfig.isTestModel()) {
                // Reset so the next login attempt starts with a full retry budget.
                cooperate.loginRetries = 0;
                cooperate.onUserCallBack(UserResultCode.CODE_LOGIN_FAILED);
            } else {
                cooperate.loginRetries++;
                // params must hold a String under "type"; a missing one throws
                // NullPointerException here.
                if (((String) params.get("type")).equals("game")) {
                    cooperate.onLoginByThird(params);
                } else {
                    cooperate.onShowLoginView(activity, cooperate.extraParams);
                }
            }
        }
    }

    /**
     * Expects JSON whose "result" member holds the AccessTokenInfo JSON; the parsed object goes to
     * the onLoginByThirdCallback hook.
     */
    private void parseAccessToken(String accessTokenJson) {
        try {
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(accessTokenJson);
            AccessTokenInfo accessTokenInfo = gson.fromJson(
                    jsonObject.getString("result"), AccessTokenInfo.class);
            cooperate.onLoginByThirdCallback(accessTokenInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
