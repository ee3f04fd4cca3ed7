package com.peldalin.sdk.lib.request;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

/**
 * 返回参数处理
 */
public final class Response {
    /**
     * The err_code of the body, set by ResponseWrapper when it parses one.
     */
    public int errorCode;
    public boolean timedOut;
    public int statusCode;
    /**
     * Left open; the caller reads it and closes it, or calls closeStream.
     */
    public InputStream stream;
    public Header[] headers;
    public boolean failed;
    public long contentLength;
    public String contentType;
    public Exception error;

    String url;

    public final String getUrl() {
        return url;
    }

    /**
     * Close response inputstream here, it's just a utility method.
     */
    public void closeStream() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignore) {
            }
        }
    }
}
