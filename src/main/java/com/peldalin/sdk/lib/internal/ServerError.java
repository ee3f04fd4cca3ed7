package com.peldalin.sdk.lib.internal;

import com.google.gson.Gson;

/**
 * The server's error envelope {"err_code":int,"err_msg":"..."}; err_code 0 means no error.
 */
public class ServerError implements Configurable {

    public int err_code;
    public String err_msg;

    public String toJsonStr() {
        // Gson by default leaves out a null err_msg.
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        // Returns err_msg alone, which may be null.
        return err_msg;
    }
}
