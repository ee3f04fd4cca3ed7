/*
 * Carries an access token with its openid, expiry value and an extra map of other fields, and
 * prints itself as JSON.
 */
package com.peldalin.sdk.plugin.bean;

import com.google.gson.Gson;
import com.peldalin.sdk.lib.internal.Configurable;

import java.util.Map;

/**
 * json的bean类，用于解析access_token
 * */
public class AccessTokenInfo implements Configurable {

    public String openid;

    public long expires;

    public String access_token;

    public Map<String, Object> extra;

    /**
     * Gson writes every public field, including the extra map.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
