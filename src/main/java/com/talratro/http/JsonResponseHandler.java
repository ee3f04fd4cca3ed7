package com.talratro.http;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * The async client's JSON handler, with the warning logged for a failure that no override takes.
 */
public class JsonResponseHandler extends JsonHttpResponseHandler {

    /**
     * Static and package-private, so code in this package can log without a handler instance.
     */
    static void logFailure(Throwable error) {
        Log.w("JsonHttpResponseHandler", "onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", error);
    }
}
