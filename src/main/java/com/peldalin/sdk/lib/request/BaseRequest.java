/*
 * Runs one HTTP request through a supplied Apache HttpClient, with an optional timeout and
 * retries, and packs the outcome into a Response. Subclasses build the request in createRequest.
 * Execute then calls prepare to post the timeout and set the proxy, and executeRequest to send the
 * request and capture status, stream and headers into fields. It copies those fields into a fresh
 * Response for each attempt. The timeout runs on one static HandlerThread shared by all requests,
 * and TimeoutTask and executeRequest take the same lock on the request object, so either the
 * timeout aborts the request or the reply cancels the timeout.
 */
package com.peldalin.sdk.lib.request;

import android.net.Proxy;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.peldalin.sdk.lib.config.GlobalConfig;
import com.peldalin.sdk.lib.internal.RequestHelper;
import com.peldalin.sdk.lib.util.FileUtils;
import com.peldalin.sdk.lib.util.LogController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;

/**
 * 请求基类
 */
@SuppressWarnings("deprecation")
public abstract class BaseRequest {
    private final static String TAG = "BaseRequest";
    private static final long DEFAULT_TIMEOUT = 20000;
    /**
     * Handler on the single shared request_thread; every instance posts and removes its
     * TimeoutTask here.
     */
    private static Handler workHandler;

    static {
        HandlerThread workThread = new HandlerThread("request_thread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * The current attempt's request; TimeoutTask reads it to abort, and execute replaces it before
     * each attempt.
     */
    HttpUriRequest request;
    /**
     * Set by TimeoutTask under this object's lock, and reset to false at the start of every
     * attempt.
     */
    boolean timedOut;
    /**
     * One task object per instance, so removeCallbacks cancels exactly what prepare posted.
     */
    private Runnable timeoutTask = new TimeoutTask(this);
    private boolean executed;
    private int statusCode;
    private InputStream stream;
    private long contentLength;
    private String contentType;
    private Header[] headers;

    /**
     * 创建请求，对象
     */
    protected abstract HttpUriRequest createRequest();

    /**
     * 设置请求方式
     */
    protected abstract String getHttpMethod();

    /**
     * 设置请求地址
     */
    protected abstract String getUrl();

    /**
     * 获取完整请求地址
     */
    public abstract String getFullUrl();

    /**
     * 设置请求参数
     */
    protected abstract Map<String, ?> getParams();

    /**
     * 请求标志 (RequestHelper.FLAG_*)
     */
    protected abstract int getFlags();

    /**
     * 发出请求,并等到服务端返回
     */
    private Response execute() {
        // Uses the client supplied by RequestHelper.getHttpClient().
        return execute(RequestHelper.getHttpClient());
    }

    public final Response execute(HttpClient httpClient) {
        // A second call throws; retries happen inside the one call, not through repeated calls.
        if (executed) {
            throw new IllegalStateException("Request can only be made once.");
        }

        executed = true;
        // Sets a JVM-wide system property on every call, not a setting of this request alone.
        System.setProperty("http.keepAlive", "false");

        RetryPolicy retryPolicy = getRetryPolicy();
        int retryCount = retryPolicy != null ? retryPolicy.getMaxRetries() : 0;
        // A negative maximum from the policy counts as zero retries.
        retryCount = retryCount >= 0 ? retryCount : 0;

        Response response = null;
        // Attempts are one plus retries: with no policy retryCount is 0 and the pre-decrement
        // gives -1, so there is one attempt; with getMaxRetries() 2 there are up to three.
        // shouldRetry is asked after every attempt, failed or not, and false ends the loop with
        // that attempt's Response.
        do {
            boolean errorOccurred = false;
            boolean timedOut = false;
            Exception error = null;

            // 检查请求对象是否被创建.
            this.timedOut = false;
            // A retry drops the previous attempt's response: its stream is closed, and its status,
            // stream and headers are not carried into this attempt.
            if (response != null) {
                response.closeStream();
            }
            statusCode = 0;
            stream = null;
            contentLength = 0;
            contentType = null;
            headers = null;
            request = createRequest();
            if (request == null) {
                // Not caught by the loop, so a null from createRequest ends execute at once.
                throw new IllegalArgumentException("getInnerRequest() returned null.");
            }

            try {
                // 准备请求
                prepare(httpClient, request);

                // 执行请求
                executeRequest(httpClient, request);
            } catch (Exception e) {
                // A failed attempt's timeout must not fire into the next attempt.
                workHandler.removeCallbacks(timeoutTask);
                errorOccurred = true;
                error = e;
                if (GlobalConfig.debugMode) {
                    e.printStackTrace();
                }
            }

            // Copies the flag TimeoutTask may have set into the value stored on this attempt's
            // Response.
            timedOut = this.timedOut;

            // 处理返回值
            response = new Response();
            response.timedOut = timedOut;
            response.statusCode = statusCode;
            response.stream = stream;
            response.failed = errorOccurred;

            response.contentLength = contentLength;
            response.contentType = contentType;
            response.error = error;
            // Read after createRequest, so subclasses that build their URL there report this
            // attempt's URL.
            response.url = getFullUrl();
            response.headers = headers;

            // 是否满足重试条件
        } while ((retryPolicy == null || retryPolicy.shouldRetry()) && --retryCount >= 0);

        return response;
    }

    private void executeRequest(HttpClient httpClient, HttpUriRequest request) throws IOException {
        // Logs the URL, the request headers and, for a POST, either the body text or its length.
        if (GlobalConfig.debugMode) { // verbose debug mode.

            StringBuilder debug = new StringBuilder();

            Header[] headers = request.getAllHeaders();
            if (headers != null) {
                for (Header header : headers) {
                    if (header != null) {
                        debug.append(header.getName() + ":" + header.getValue() + "\n");
                    }
                }
            }

            if (request instanceof HttpPost && ((HttpPost) request).getEntity() != null) {
                HttpEntity httpEntity = ((HttpPost) request).getEntity();
                // Repeatable bodies of 2048 bytes or less are read and logged; a streamed body is
                // not read here, so it is still sent whole.
                if (httpEntity.isRepeatable() && httpEntity.getContentLength() <= 2048) { // 太大就不打了.
                    String postParams = null;
                    try {

                        postParams = new String(FileUtils.toByteArray(httpEntity.getContent()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(postParams)) {
                        debug.append("params:" + URLDecoder.decode(postParams) + "\n");
                    }
                } else {
                    debug.append("post params length:" + httpEntity.getContentLength());
                }
            }

            LogController.log("BaseRequest", getFullUrl());
            LogController.log("BaseRequest", debug.toString());
        }

        // Blocks until the reply headers arrive, or throws if TimeoutTask aborts the request.
        HttpResponse response = httpClient.execute(request);

        // Same lock as TimeoutTask: either the timeout already fired and timedOut is true, or
        // removing the callback here stops it from aborting this reply.
        synchronized (this) {
            if (!timedOut) { // 没有到达超时时间，阻止超时时间触发
                workHandler.removeCallbacks(timeoutTask);
            }

            // statusCode.
            StatusLine status = response.getStatusLine();
            if (status != null) {
                statusCode = status.getStatusCode();
            }

            // Http entity.
            HttpEntity entity = response.getEntity();
            if (entity == null) {
                // Thrown after statusCode is set; execute's catch turns it into a failed Response.
                throw new IOException("Entity null, no response got from server.");
            }
            // InputStream.
            stream = entity.getContent();
            if (stream == null) {
                throw new IOException("InputStream null, no response got from server.");
            }
            headers = response.getAllHeaders();

            org.apache.http.Header ch = entity.getContentType();
            if (ch != null) {
                contentType = ch.getValue();
            }
            // -1 when the entity does not know its length.
            contentLength = entity.getContentLength();
        }
    }

    /**
     * 取消请求
     */
    private void abortRequest() {
        // Same abort as TimeoutTask, but without the lock or the timedOut flag; an unsupported
        // abort is ignored.
        if (request != null) {
            try {
                request.abort();
            } catch (UnsupportedOperationException e) {
            }
        }
    }

    /**
     * 得到请求超时时间
     */
    protected long getTimeout() {
        // In milliseconds; any value of zero or less makes prepare post no timeout, as
        // UploadRequest does with -1.
        return DEFAULT_TIMEOUT;
    }

    /**
     * 请求准备
     */
    protected void prepare(HttpClient httpClient, HttpUriRequest request) {
        long timeout = getTimeout();
        if (timeout > 0) {
            // The countdown starts before sending, so it covers connecting, sending and waiting
            // for the reply headers, but not the later reading of the stream.
            workHandler.postDelayed(timeoutTask, timeout);
        }

        HttpHost proxy = null;
        // System default proxy; a null host means none is set.
        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();
        if (proxyHost != null) { // We have an active proxy.
            proxy = new HttpHost(proxyHost, proxyPort);
        }

        // Written on the passed client's params, so the setting stays on that client for later
        // requests; removing it when there is no proxy keeps an earlier proxy from carrying over.
        HttpParams params = httpClient.getParams();
        if (proxy != null) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        } else {
            params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }

    protected static String getEncoding() {
        // Charset for URL-encoding GET query strings and POST form and JSON bodies.
        return "UTF-8";
    }

    protected RetryPolicy getRetryPolicy() {
        // Null means a single attempt with no retries.
        return null;
    }
}
