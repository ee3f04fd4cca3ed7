package com.talratro.http;

import org.apache.http.Header;

/**
 * What a failed JSON response carries to ResponseNotifier.
 */
final class ResponseContext {
    /**
     * A plain holder. Nothing here checks a field for null.
     */
    Throwable error;
    JsonResponseHandler jsonHandler;
    int statusCode;
    Header[] headers;
}
