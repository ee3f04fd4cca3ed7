/*
 * Runs a failure callback on the JSON handler held by a ResponseContext, choosing the overload by
 * the runtime type of the parsed response. Because it is a Runnable, it can be posted to whatever
 * thread should deliver the result.
 */
package com.talratro.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers a failure response to the JSON handler according to the
 * type of the parsed response.
 */
final class ResponseNotifier implements Runnable {
    final ResponseContext   context;
    final Object            response;

    ResponseNotifier(ResponseContext context, Object response) {
        this.context = context;
        this.response = response;
    }

    @Override
    public final void run() {
        if (response instanceof JSONObject) {
            context.jsonHandler.onFailure(context.statusCode, context.headers, context.error, (JSONObject) response);
        } else if (response instanceof JSONArray) {
            context.jsonHandler.onFailure(context.statusCode, context.headers, context.error, (JSONArray) response);
        } else if (response instanceof String) {
            // A String body is passed before the error, which is the reverse of the argument order
            // in the object and array overloads.
            context.jsonHandler.onFailure(context.statusCode, context.headers, (String) response, context.error);
        } else {
            JsonResponseHandler.logFailure(new JSONException("Unexpected response type " + response.getClass().getName()));
        }
    }
}
