/*
 * Builds a GET request by appending getParams() to getUrl() as a URL-encoded query string, and
 * keeps the built URL for getFullUrl.
 */
package com.peldalin.sdk.lib.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Abstract base class for creating GET-method requests.
 */
public abstract class GetRequest extends BaseRequest {
    private String url;

    @Override
    protected final HttpUriRequest createRequest() {
        StringBuilder urlBuilder = new StringBuilder(getUrl());
        appendParams(urlBuilder, getParams());
        // Rebuilt on every attempt; getFullUrl returns null until createRequest has run.
        this.url = urlBuilder.toString();
        return new HttpGet(this.url);
    }

    private void appendParams(StringBuilder url, Map<String, ?> parameters) {
        if (parameters == null || parameters.size() == 0) {
            return;
        }

        if (url.indexOf("?") == -1) {
            url.append("?");
        } else {
            url.append("&");
        }

        Set<String> keys = parameters.keySet();

        try {
            boolean isFirst = true;
            for (String key : keys) {
                if (!isFirst) {
                    url.append("&");
                }
                isFirst = false;

                Object val = parameters.get(key);
                url.append(URLEncoder.encode(key, getEncoding()));
                url.append("=");
                // A null value still adds its key, as "key="; keys follow the map's iteration
                // order.
                url.append(val != null ? URLEncoder.encode(val.toString(), getEncoding()) : "");
            }
        } catch (UnsupportedEncodingException ignore) {
            // As it's currently hardcoded, we won't reach here at all.
        }
    }

    @Override
    protected final String getHttpMethod() {
        return "GET";
    }

    @Override
    public final String getFullUrl() {
        return url;
    }
}
