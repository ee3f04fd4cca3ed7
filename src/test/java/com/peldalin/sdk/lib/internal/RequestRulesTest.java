/*
 * Robolectric tests of the request layer, run against the test server that HostTestSupport starts.
 * requestAsync waits on a listener until a result or a ServerError arrives. The timeout tests
 * point the http.proxyPort property at a local socket, so the client's connection lands on a
 * socket the test controls. They then move Robolectric's clock by hand, so the assertions hold
 * only if timeouts are judged on that clock. The last test checks that the signature is the same
 * for equal parameters and differs when one changes.
 */
package com.peldalin.sdk.lib.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.peldalin.sdk.lib.request.GetRequest;
import com.peldalin.sdk.lib.request.Response;
import com.peldalin.sdk.lib.request.RetryPolicy;
import com.talratro.sdk.HostTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The rules the account jobs rest on: server errors, HTTP statuses, timeouts and the signature.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest extends HostTestSupport {

    /**
     * Sends a GET with flags 0 and no result class, then polls until a callback has filled the
     * holder. If onSuccess is given null, the holder stays empty and waitFor fails after ten
     * seconds.
     */
    private static Object requestAsync(String path, Map<String, ?> params) throws InterruptedException {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals.
        final Object[] outcome = new Object[1];
        RequestHelper.requestClassAsync("GET", path, params, 0, null, new ResponseListener() {
            @Override
            public void onSuccess(Object result) {
                outcome[0] = result;
            }

            @Override
            public void onError(ServerError error) {
                outcome[0] = error;
            }
        });
        // waitFor settles both the SDK's API thread and the main looper, so a callback posted to
        // either one can run.
        waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void serverErrorCodeAndHttpStatusReachOnError() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", "unknown");
        ServerError error = (ServerError) requestAsync("v1/user/get_basic_info", params);
        // The server's own error code comes through in err_code, and its message comes through in
        // toString.
        assertEquals(1004, error.err_code);
        assertEquals("invalid access token", error.toString());

        // After this, the endpoint answers with HTTP 503, and that status reaches onError in the
        // same err_code field the server codes use.
        server.failWith("v1/user/get_basic_info", 503);
        assertEquals(503, ((ServerError) requestAsync("v1/user/get_basic_info", params)).err_code);
    }

    @Test
    public void aRequestWithNoAnswerTimesOut() throws Exception {
        // Port 0 asks the system for a free port; this socket accepts but never answers, so the
        // request can end only by its timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            final Object[] outcome = new Object[1];
            // execute blocks until a response or a timeout, so it runs on its own thread while the
            // test drives the clock.
            Thread request = new Thread(() -> {
                RequestHelper.RequestBuilder builder = new RequestHelper.RequestBuilder()
                        .setMethod("GET").setUrl("http://open.sdk.example/v1/user/get_basic_info").setTimeout(1000);
                Response response = builder.build().execute(RequestHelper.httpClient);
                outcome[0] = new ResponseWrapper(response).getAs((Class<?>) null);
            });
            request.start();
            // accept returns only once the client has connected, so the clock moves after the
            // attempt has started.
            silent.accept();
            // A jump of 2 s against a 1000 ms timeout puts the attempt past its deadline without
            // any real waiting.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            // The join is capped at ten seconds; if the thread is still blocked, the holder stays
            // null and assertSame fails.
            request.join(10000);
            // assertSame, not assertEquals: a timeout gives back one shared sentinel object.
            assertSame(ResponseWrapper.TIMEOUT_ERROR, outcome[0]);
        }
    }

    @Test
    public void aRetryIsNotCutShortByTheTimeoutOfTheAttemptThatFailed() throws Exception {
        // Closing the socket right away leaves a port that no one listens on, so the first attempt
        // is refused at once.
        int refusing;
        try (ServerSocket closed = new ServerSocket(0)) {
            refusing = closed.getLocalPort();
        }
        try (ServerSocket slow = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(refusing));
            final GetRequest request = new GetRequest() {
                protected String getUrl() {
                    return "http://open.sdk.example/v1/user/get_basic_info";
                }

                protected Map<String, ?> getParams() {
                    return null;
                }

                protected int getFlags() {
                    return 0;
                }

                protected long getTimeout() {
                    return 1000;
                }

                // getMaxRetries of 1 allows two attempts in all, and shouldRetry moves the proxy
                // to the slow server before the second attempt. Trace: the first attempt starts at
                // 0 ms with a 1000 ms timeout, and the retry starts at 600 ms. The extra 500 ms
                // below brings the clock to 1100 ms, which is past the first deadline but only 500
                // ms into the second attempt's window.
                protected RetryPolicy getRetryPolicy() {
                    return new RetryPolicy() {
                        public boolean shouldRetry() {
                            // The second attempt goes to a server that answers late, 600 ms on.
                            System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
                            ShadowSystemClock.advanceBy(Duration.ofMillis(600));
                            return true;
                        }

                        public int getMaxRetries() {
                            return 1;
                        }
                    };
                }
            };
            final Object[] outcome = new Object[1];
            Thread thread = new Thread(() -> outcome[0] = new ResponseWrapper(request.execute(RequestHelper.httpClient)).getAs((Class<?>) null));
            thread.start();
            try (Socket connection = slow.accept()) {
                // Past the first attempt's timeout, not yet past the second's.
                ShadowSystemClock.advanceBy(Duration.ofMillis(500));
                // Real time for the client thread to check its deadline with the clock already
                // moved, before any bytes arrive.
                Thread.sleep(300);
                // Content-Length 14 is exactly the byte length of the body that follows it.
                connection.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 14\r\n\r\n{\"err_code\":0}".getBytes("UTF-8"));
                thread.join(10000);
            }
            // Getting the body back as text, rather than the timeout sentinel, shows the retry had
            // its own full timeout.
            assertEquals("{\"err_code\":0}", outcome[0]);
        }
    }

    @Test
    public void signatureChangesWhenAParameterChanges() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("openid", "a");
        String first = OAuthUtils.createSignature(params, "http://open.sdk.example/v1/user/third_login", "POST");
        // A copy in a new HashMap must sign the same, so the signature depends on the parameters'
        // contents and not on the map instance.
        assertEquals(first, OAuthUtils.createSignature(new HashMap<String, Object>(params), "http://open.sdk.example/v1/user/third_login", "POST"));
        params.put("openid", "b");
        assertNotEquals(first, OAuthUtils.createSignature(params, "http://open.sdk.example/v1/user/third_login", "POST"));
    }
}
