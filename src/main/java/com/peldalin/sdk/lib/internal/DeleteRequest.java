package com.peldalin.sdk.lib.internal;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import com.peldalin.sdk.lib.request.RetryPolicy;
import com.peldalin.sdk.lib.internal.RequestHelper.RequestBuilder;
import com.peldalin.sdk.lib.internal.RequestHelper.SignedGetRequest;

/**
 * Adapts a RequestBuilder to SignedGetRequest with the same builder-driven settings as the other
 * request types.
 */
final class DeleteRequest extends SignedGetRequest {
    final RequestBuilder request4;

    DeleteRequest(RequestBuilder request4) {
        this.request4 = request4;
    }

    @Override
    protected final RetryPolicy getRetryPolicy() {
        return this.request4.parser;
    }

    @Override
    protected final String getUrl() {
        return this.request4.url;
    }

    @Override
    protected final void prepare(HttpClient httpClient, HttpUriRequest request) {
        super.prepare(httpClient, request);
        // Runs after super.prepare so builder headers win over same-named ones; headers must not
        // be null.
        if (this.request4.headers.size() > 0) {
            for (String name : this.request4.headers.keySet()) {
                request.setHeader(name, (String) this.request4.headers.get(name));
            }
        }
    }

    @Override
    protected final int getRetryCount() {
        return this.request4.flags;
    }

    @Override
    protected final Map<String, ?> getParams() {
        // Lazily created and kept on the builder, so later additions persist on it.
        if (this.request4.params == null) {
            this.request4.params = new HashMap();
        }
        return this.request4.params;
    }

    @Override
    protected final String getBasicInfo() {
        // Returns GlobalCache basic info rather than performing a request.
        return GlobalCache.getInstance().getBasicInfo();
    }

    @Override
    protected final long getTimeout() {
        // Uses the builder timeout only when one was explicitly set.
        return this.request4.hasTimeout ? this.request4.timeout : super.getTimeout();
    }
}
