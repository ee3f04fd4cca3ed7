/*
 * Builds a POST to getUrl() whose body is set in prepare, after the base class has posted the
 * timeout and set the proxy. By default the body is getParams() as an
 * application/x-www-form-urlencoded string. Subclasses can override createEntity, for example with
 * createJsonEntity, and UploadRequest replaces the body with a multipart one.
 */
package com.peldalin.sdk.lib.request;

import com.peldalin.sdk.lib.config.GlobalConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 提交比较简单的字符串请求
 */
public abstract class PostRequest extends BaseRequest {
    private String url;

    /**
     * Defaults read by UploadRequest; a plain POST does not use them.
     */
    protected String getMimeType() {
        return null;
    }

    protected byte[] getUploadData() {
        return null;
    }

    @Override
    protected final HttpUriRequest createRequest() {
        this.url = getUrl();
        // The URL carries no params; they go in the body.
        return new HttpPost(this.url);
    }

    @Override
    protected void prepare(HttpClient httpClient, HttpUriRequest request) {
        super.prepare(httpClient, request);

        HttpPost post = (HttpPost) request;
        try {
            // Built anew for each attempt, since createRequest makes a new HttpPost every time.
            HttpEntity postHttpEntity = createEntity(request);
            if (postHttpEntity != null) {
                post.setEntity(postHttpEntity);
            }
        } catch (UnsupportedEncodingException e) {
            if (GlobalConfig.debugMode) {
                e.printStackTrace();
            }
        }
    }

    protected HttpEntity createEntity(HttpUriRequest request) throws UnsupportedEncodingException {
        return encodeParams(getParams(), getEncoding());
    }

    private static HttpEntity encodeParams(Map<String, ?> params, String encoding) throws UnsupportedEncodingException {
        StringBuilder encodedParams = new StringBuilder();
        // Null or empty params still give an empty form entity; {a: "b c", d: null} encodes as
        // "a=b+c&d=" in map order.
        if (params != null && params.size() > 0) {
            Set<String> keys = params.keySet();

            boolean isFirst = true;
            for (String key : keys) {
                if (!isFirst) {
                    encodedParams.append("&");
                }
                isFirst = false;

                Object val = params.get(key);
                encodedParams.append(URLEncoder.encode(key, encoding));
                encodedParams.append("=");
                encodedParams.append(val != null ? URLEncoder.encode(val.toString(), encoding) : "");
            }
        }
        StringEntity stringEntity = new StringEntity(encodedParams.toString(), encoding);
        stringEntity.setContentType("application/x-www-form-urlencoded");
        return stringEntity;
    }

    protected static HttpEntity createJsonEntity(Map<String, ?> params, String encoding,
                                                 boolean raw) throws UnsupportedEncodingException {
        StringEntity jsonEntity;
        if (params != null && params.size() > 0) {
            JSONObject jsonObj = new JSONObject(params);
            String jsonStr = jsonObj.toString();
            // With raw the JSON text is sent as is; otherwise the whole JSON string is
            // URL-encoded, so {"a":1} is sent as %7B%22a%22%3A1%7D.
            if (raw) {
                jsonEntity = new StringEntity(jsonStr, encoding);
            } else {
                jsonStr = URLEncoder.encode(jsonStr, encoding);
                jsonEntity = new StringEntity(jsonStr, encoding);
            }
        } else { // No parameters.
            // Empty params give an empty body, not "{}".
            jsonEntity = new StringEntity("", encoding);
        }
        jsonEntity.setContentType("application/json");
        return jsonEntity;
    }

    @Override
    protected final String getHttpMethod() {
        return "POST";
    }

    @Override
    public final String getFullUrl() {
        return this.url;
    }
}
