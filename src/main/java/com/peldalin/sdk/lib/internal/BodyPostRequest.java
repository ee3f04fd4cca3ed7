/*
 * Supplies a SignedPostRequest with its URL, params, upload body, MIME type, flags and retry
 * policy by reading each from the RequestBuilder at the moment the parent asks. The builder is
 * read live rather than copied, so later changes to it are seen. Basic info comes from the
 * GlobalCache singleton instead of the builder.
 */
package com.peldalin.sdk.lib.internal;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import com.peldalin.sdk.lib.request.RetryPolicy;
import com.peldalin.sdk.lib.internal.RequestHelper.RequestBuilder;
import com.peldalin.sdk.lib.internal.RequestHelper.SignedPostRequest;

final class BodyPostRequest extends SignedPostRequest {
    final RequestBuilder builder;

    BodyPostRequest(RequestBuilder builder) {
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
    protected final Map<String, ?> getParams() {
        // Creates an empty map and stores it in the builder, so the parent never receives null and
        // any later additions land in that same map.
        if (this.builder.params == null) {
            this.builder.params = new HashMap();
        }
        return this.builder.params;
    }

    @Override
    protected final String getMimeType() {
        return this.builder.contentType;
    }

    @Override
    protected final byte[] getUploadData() {
        return this.builder.body;
    }

    @Override
    protected final String getFieldName() {
        // The builder's field name replaces the parent's only when it is non-null.
        return this.builder.fieldName != null ? this.builder.fieldName : super.getFieldName();
    }

    @Override
    protected final void prepare(HttpClient httpClient, HttpUriRequest request) {
        super.prepare(httpClient, request);
        // Runs after super.prepare, so a builder header replaces a header of the same name set by
        // the parent. builder.headers must not be null, because size() is called on it.
        if (this.builder.headers.size() > 0) {
            for (String name : this.builder.headers.keySet()) {
                request.setHeader(name, (String) this.builder.headers.get(name));
            }
        }
    }

    @Override
    protected final String getBasicInfo() {
        return GlobalCache.getInstance().getBasicInfo();
    }

    @Override
    protected final int getFlags() {
        return this.builder.flags;
    }
}
