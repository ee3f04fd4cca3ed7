package com.peldalin.sdk.lib.internal;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import com.peldalin.sdk.lib.request.RetryPolicy;
import com.peldalin.sdk.lib.internal.RequestHelper.RequestBuilder;
import com.peldalin.sdk.lib.internal.RequestHelper.SignedPostRequest;

/**
 * Adapts a RequestBuilder to SignedPostRequest, taking URL, body, MIME type and headers from that
 * builder.
 */
final class PostRequest extends SignedPostRequest {
    final RequestBuilder request3;

    PostRequest(RequestBuilder request3) {
        this.request3 = request3;
    }

    @Override
    protected final RetryPolicy getRetryPolicy() {
        return this.request3.parser;
    }

    @Override
    protected final String getUrl() {
        return this.request3.url;
    }

    @Override
    protected final Map<String, ?> getParams() {
        if (this.request3.params == null) {
            this.request3.params = new HashMap();
        }
        return this.request3.params;
    }

    @Override
    protected final String getMimeType() {
        return this.request3.contentType;
    }

    /**
     * May be null; the builder stores whatever body was set.
     */
    @Override
    protected final byte[] getUploadData() {
        return this.request3.body;
    }

    @Override
    protected final String getFieldName() {
        // The builder's tag replaces the parent's field name only when it is non-null.
        return this.request3.tag != null ? this.request3.tag : super.getFieldName();
    }

    @Override
    protected final void prepare(HttpClient httpClient, HttpUriRequest request) {
        super.prepare(httpClient, request);
        // Applied after super.prepare so these headers take precedence over same-named ones set
        // there; headers must be non-null.
        if (this.request3.headers.size() > 0) {
            for (String name : this.request3.headers.keySet()) {
                request.setHeader(name, (String) this.request3.headers.get(name));
            }
        }
    }

    @Override
    protected final String getBasicInfo() {
        // Supplies the shared basic info from GlobalCache to the signed request.
        return GlobalCache.getInstance().getBasicInfo();
    }

    @Override
    protected final int getRetryCount() {
        // The builder's flags value doubles as the retry count.
        return this.request3.flags;
    }
}
