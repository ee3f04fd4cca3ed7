/*
 * Builds parameter maps for the account endpoints and sends them through RequestHelper with the
 * alternate-host flag, returning its response object unchanged except where noted; a ServerError
 * marks failure. Callers supply credentials under key_user_name and key_user_passwd, which are
 * renamed to userName and password for the request. login chains two calls: the authorize call
 * returns an auth_code, which is then exchanged together with the client credentials for an access
 * token.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import android.text.TextUtils;

import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.internal.RequestHelper;
import com.peldalin.sdk.lib.internal.ResponseWrapper;
import com.peldalin.sdk.lib.internal.ServerError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AuthApi {
    public static Object register(Map<String, Object> map) {
        String userName = (String) map.get("key_user_name");
        String password = (String) map.get("key_user_passwd");
        String phone = (String) map.get("phone");
        // register_type must be present as an Integer, because unboxing a missing value throws
        // NullPointerException; UserLoginManager.register sets it to 5, 1 or 0.
        int registerType = (Integer) map.get("register_type");
        Map hashMap = new HashMap();
        hashMap.put("register_type", registerType);
        hashMap.put("userName", userName);
        hashMap.put("password", password);
        // Phone registration also forwards the verification code stored under the code key.
        if (!TextUtils.isEmpty(phone)) {
            hashMap.put("phone", phone);
            hashMap.put("code", (String) map.get("code"));
        }
        return RequestHelper.requestClass("POST", "v1/user/register", hashMap, RequestHelper.FLAG_ALT_HOST, null);
    }

    public static Object login(Map<String, Object> map) {
        // The copy keeps the caller's map unchanged while the credential keys are removed from it.
        Map hashMap = new HashMap(map);
        String userName = (String) hashMap.remove("key_user_name");
        String password = (String) hashMap.remove("key_user_passwd");
        Map authorizeParams = new HashMap();
        authorizeParams.put("userName", userName);
        authorizeParams.put("password", password);
        // Other caller entries are added after the renamed credentials and replace them if they
        // use the same names; client_id and client_secret are put last and win over any caller
        // value.
        authorizeParams.putAll(hashMap);
        authorizeParams.put("client_id", GlobalCache.getInstance().getClientId());
        authorizeParams.put("client_secret", GlobalCache.getInstance().getClientSecret());
        Object response = RequestHelper.requestClass("POST", "v1/oauth2/authorize", authorizeParams, RequestHelper.FLAG_ALT_HOST, null);
        // A ServerError from authorize is returned as is, and the token step is skipped.
        if (!(response instanceof ServerError)) {
            try {
                // Expects {"result":{"auth_code":...}}; any parse failure becomes SERVER_ERROR.
                String authCode = new JSONObject(String.valueOf(response)).getJSONObject("result").getString("auth_code");
                Map tokenParams = new HashMap();
                tokenParams.put("client_id", GlobalCache.getInstance().getClientId());
                tokenParams.put("client_secret", GlobalCache.getInstance().getClientSecret());
                tokenParams.put("code", authCode);
                // The token response replaces the authorize response, so callers see only this
                // second call's result, including a ServerError from it.
                response = RequestHelper.requestClass("POST", "v1/oauth2/access_token", tokenParams, RequestHelper.FLAG_ALT_HOST, null);
            } catch (Exception e) {
                e.printStackTrace();
                response = ResponseWrapper.SERVER_ERROR;
            }
        }
        return response;
    }

    /**
     * Writes the client credentials into the caller's own map, whereas login works on a copy.
     */
    private static Object authorize(Map<String, Object> map) {
        map.put("client_id", GlobalCache.getInstance().getClientId());
        map.put("client_secret", GlobalCache.getInstance().getClientSecret());
        return RequestHelper.requestClass("POST", "v1/oauth2/authorize", map, RequestHelper.FLAG_ALT_HOST, null);
    }

    /**
     * The same token exchange that login performs as its second step.
     */
    private static Object requestAccessToken(String code) {
        Map hashMap = new HashMap();
        hashMap.put("client_id", GlobalCache.getInstance().getClientId());
        hashMap.put("client_secret", GlobalCache.getInstance().getClientSecret());
        hashMap.put("code", code);
        return RequestHelper.requestClass("POST", "v1/oauth2/access_token", hashMap, RequestHelper.FLAG_ALT_HOST, null);
    }
}
