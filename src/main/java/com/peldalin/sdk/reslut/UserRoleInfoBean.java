package com.peldalin.sdk.reslut;

import com.google.gson.Gson;

/**
 * The game's role: server, role id, level, balance, vip level, creation time and nickname.
 */
public class UserRoleInfoBean {

    public String serverName;
    public String nickName;
    public String roleId;
    public String grade;
    public String serverId;
    /**
     * Gson uses field names, so the JSON key is blance as well. Renaming it changes the JSON and
     * what copy fills.
     */
    public String blance;
    public String vip;
    public String createTime;

    /**
     * A deep copy of this role as the given type, through its JSON form.
     */
    public <T> T copy(Class<T> clazz) {
        Gson gson = new Gson();
        // Fields map by name: the target gets only the fields it declares with the same names.
        return gson.fromJson(gson.toJson(this), clazz);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
