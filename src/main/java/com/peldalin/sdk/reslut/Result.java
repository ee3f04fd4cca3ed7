package com.peldalin.sdk.reslut;

/**
 * Outcome handed to the game's listeners: a code (see UserResultCode and PayResultCode), an error
 * message and optional data, usually JSON text.
 */
public class Result {

    public int code;
    public String err_msg;
    public String data;

    public Result() {
    }

    public Result(int code) {
        this.code = code;
    }

    public Result(int code, String err_msg) {
        this.code = code;
        this.err_msg = err_msg;
    }

    @Override
    public String toString() {
        // Unset fields print as null, for example Result{code=1, err_msg=null, data=null}.
        return "Result{code=" + code + ", err_msg=" + err_msg + ", data=" + data + "}";
    }
}
