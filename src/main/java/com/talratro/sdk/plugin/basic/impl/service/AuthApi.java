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
        int intValue = ((Integer) map.get("register_type")).intValue();
        Map hashMap = new HashMap();
        hashMap.put("register_type", Integer.valueOf(intValue));
        hashMap.put("userName", userName);
        hashMap.put("password", password);
        if (!TextUtils.isEmpty(phone)) {
            hashMap.put("phone", phone);
            hashMap.put("code", (String) map.get("code"));
        }
        return RequestHelper.requestClass("POST", "v1/user/register", hashMap, 16, null);
    }

    public static Object login(Map<String, Object> map) {
        Map hashMap = new HashMap(map);
        String userName = (String) hashMap.remove("key_user_name");
        String password = (String) hashMap.remove("key_user_passwd");
        Map hashMap2 = new HashMap();
        hashMap2.put("userName", userName);
        hashMap2.put("password", password);
        hashMap2.putAll(hashMap);
        hashMap2.put("client_id", GlobalCache.getInstance().getClientId());
        hashMap2.put("client_secret", GlobalCache.getInstance().getClientSecret());
        Object response = RequestHelper.requestClass("POST", "v1/oauth2/authorize", hashMap2, 16, null);
        if (!(response instanceof ServerError)) {
            try {
                String authCode = new JSONObject(String.valueOf(response)).getJSONObject("result").getString("auth_code");
                Map hashMap3 = new HashMap();
                hashMap3.put("client_id", GlobalCache.getInstance().getClientId());
                hashMap3.put("client_secret", GlobalCache.getInstance().getClientSecret());
                hashMap3.put("code", authCode);
                response = RequestHelper.requestClass("POST", "v1/oauth2/access_token", hashMap3, 16, null);
            } catch (Exception e) {
                e.printStackTrace();
                response = ResponseWrapper.SERVER_ERROR;
            }
        }
        return response;
    }

    private static Object authorize(Map<String, Object> map) {
        map.put("client_id", GlobalCache.getInstance().getClientId());
        map.put("client_secret", GlobalCache.getInstance().getClientSecret());
        return RequestHelper.requestClass("POST", "v1/oauth2/authorize", map, 16, null);
    }

    private static Object requestAccessToken(String code) {
        Map hashMap = new HashMap();
        hashMap.put("client_id", GlobalCache.getInstance().getClientId());
        hashMap.put("client_secret", GlobalCache.getInstance().getClientSecret());
        hashMap.put("code", code);
        return RequestHelper.requestClass("POST", "v1/oauth2/access_token", hashMap, 16, null);
    }
}
