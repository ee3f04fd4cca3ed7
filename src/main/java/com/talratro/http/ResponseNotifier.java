package com.talratro.http;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers a failure response to the JSON handler according to the
 * type of the parsed response.
 */
final class ResponseNotifier implements Runnable {
    final ResponseContext   handler;
    final Object            response;

    ResponseNotifier(ResponseContext handler, Object response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public final void run() {
        if (response instanceof JSONObject) {
            JsonResponseHandler.logFailure(handler.error);
        } else if (response instanceof JSONArray) {
            Log.w("JsonHttpResponseHandler", "onFailure(int, Header[], Throwable, JSONArray) was not overriden, but callback was received",
                    handler.error);
        } else if (response instanceof String) {
            handler.jsonHandler.onFailure(handler.statusCode, handler.headers, (String) response, handler.error);
        } else {
            JsonResponseHandler.logFailure(new JSONException("Unexpected response type " + response.getClass().getName()));
        }
    }
}
