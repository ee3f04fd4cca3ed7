/*
 * Runs one POST on whatever thread executes it. It builds the request from the captured fields
 * through RequestBuilder and executes it synchronously on the shared RequestHelper.httpClient. It
 * then converts the response through ResponseWrapper and posts a ResultDeliveryTask to the main
 * handler, so the listener is called there.
 */
package com.peldalin.sdk.lib.internal;

import java.util.Map;

import com.peldalin.sdk.lib.request.Response;
import com.peldalin.sdk.lib.internal.RequestHelper.RequestBuilder;

final class PostRequestTask implements Runnable {
    final String path;
    final int flags;
    final Map params;
    final byte[] body;
    final String contentType;
    final ResponseListener listener;

    PostRequestTask(String path, int flags, Map params, byte[] body, String contentType, ResponseListener listener) {
        this.path = path;
        this.flags = flags;
        this.params = params;
        this.body = body;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public final void run() {
        RequestBuilder builder = new RequestBuilder();
        builder.setMethod("POST");
        builder.setUrl(RequestBuilder.buildUrl(path, flags));
        builder.setFlags(flags);
        builder.setParams(params);
        // A null or zero-length body is skipped, so no body is set on the builder in that case.
        if(body != null) {
            if(body.length>0) {
                builder.setBody(contentType, body);
            }
        }
        Response resp = builder.build().execute(RequestHelper.httpClient);
        Object result = new ResponseWrapper(resp).getAs((Class) null);
        // Without a listener the request still runs and its result is dropped.
        if(listener != null) {
            RequestHelper.MAIN_HANDLER.post(new ResultDeliveryTask(this, result));
        }
    }
}
