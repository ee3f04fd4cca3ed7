/*
 * Feeds a SignedGetRequest from a RequestBuilder that is read each time the parent asks. It
 * supplies the URL, flags, params, retry policy, extra headers and an optional timeout, and takes
 * basic info from GlobalCache.
 */
package com.peldalin.sdk.lib.internal;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import com.peldalin.sdk.lib.request.RetryPolicy;
import com.peldalin.sdk.lib.internal.RequestHelper.RequestBuilder;
import com.peldalin.sdk.lib.internal.RequestHelper.SignedGetRequest;

final class ParamsGetRequest extends SignedGetRequest {
    final RequestBuilder builder;

    ParamsGetRequest(RequestBuilder builder) {
        this.builder = builder;
    }

    @Override
    protected final RetryPolicy getRetryPolicy() {
        return this.builder.retryPolicy;
    }

    @Override
    protected final String getUrl() {
        return this.builder.url;
    }

    @Override
    protected final void prepare(HttpClient httpClient, HttpUriRequest request) {
        super.prepare(httpClient, request);
        // Applied after super.prepare, so a builder header replaces a header of the same name from
        // the parent. headers must not be null.
        if (this.builder.headers.size() > 0) {
            for (String name : this.builder.headers.keySet()) {
                request.setHeader(name, (String) this.builder.headers.get(name));
            }
        }
    }

    @Override
    protected final int getFlags() {
        return this.builder.flags;
    }

    @Override
    protected final Map<String, ?> getParams() {
        // Stores an empty map in the builder on first use, so the parent never gets null.
        if (this.builder.params == null) {
            this.builder.params = new HashMap();
        }
        return this.builder.params;
    }

    @Override
    protected final String getBasicInfo() {
        return GlobalCache.getInstance().getBasicInfo();
    }

    @Override
    protected final long getTimeout() {
        // hasTimeout decides, not the value itself, so an explicit 0 is passed on. Without it the
        // parent's default timeout applies.
        return this.builder.hasTimeout ? this.builder.timeout : super.getTimeout();
    }
}
