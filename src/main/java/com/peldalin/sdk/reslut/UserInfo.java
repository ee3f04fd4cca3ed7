package com.peldalin.sdk.reslut;

import com.google.gson.Gson;

/**
 * The logged-in user. toString gives its JSON, which is the data of a login result.
 */
public class UserInfo {

    public String uid;
    public String openid;
    public String accessToken;
    public String userName;
    public String nickName;
    public String clientName;
    public String phone;

    @Override
    public String toString() {
        // By default Gson leaves out null fields, so an unset phone is absent from the JSON.
        return new Gson().toJson(this);
    }
}
