package com.talratro.http;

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
            handler.jsonHandler.onFailure(handler.statusCode, handler.headers, handler.error, (JSONObject) response);
        } else if (response instanceof JSONArray) {
            handler.jsonHandler.onFailure(handler.statusCode, handler.headers, handler.error, (JSONArray) response);
        } else if (response instanceof String) {
            handler.jsonHandler.onFailure(handler.statusCode, handler.headers, (String) response, handler.error);
        } else {
            JsonResponseHandler.logFailure(new JSONException("Unexpected response type " + response.getClass().getName()));
        }
    }
}
