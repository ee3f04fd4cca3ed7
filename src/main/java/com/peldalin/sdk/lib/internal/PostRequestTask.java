package com.peldalin.sdk.lib.internal;

import java.util.Map;

import com.peldalin.sdk.lib.request.Response;
import com.peldalin.sdk.lib.internal.RequestHelper.RequestBuilder;

/**
 * Runs one POST off the calling thread and hands the parsed result to the main thread.
 */
final class PostRequestTask implements Runnable {
    final String url;
    final int timeoutMs;
    final Map headers;
    final byte[] body;
    final String contentType;
    final ResponseListener listener;

    PostRequestTask(String url, int timeoutMs, Map headers, byte[] body, String contentType, ResponseListener listener) {
        this.url = url;
        this.timeoutMs = timeoutMs;
        this.headers = headers;
        this.body = body;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public final void run() {
        RequestBuilder mBuilder = new RequestBuilder();
        mBuilder.setMethod("POST");
        mBuilder.setUrl(RequestBuilder.buildUrl(url, timeoutMs));
        // timeoutMs is passed both into the URL builder and as the flags value.
        mBuilder.setFlags(timeoutMs);
        mBuilder.setParams(headers);
        // An empty body is treated like no body, so no content type is set either.
        if(body != null) {
            if(body.length>0) {
                mBuilder.setBody(contentType, body);
            }
        }
        Response resp = mBuilder.build().execute(RequestHelper.httpClient);
        Object result = new ResponseWrapper(resp).getAs((Class) null);
        // Without a listener the request still runs but the result is discarded.
        if(listener != null) {
            RequestHelper.MAIN_HANDLER.post(new ResultDeliveryTask(this, result));
        }
    }
}
