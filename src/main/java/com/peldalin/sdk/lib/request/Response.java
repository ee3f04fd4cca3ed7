package com.peldalin.sdk.lib.request;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

/**
 * 返回参数处理
 */
public final class Response {
    /**
     * Never set by BaseRequest; stays 0.
     */
    public int attempts;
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

    String mimeType;

    public final String getMimeType() {
        return mimeType;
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
