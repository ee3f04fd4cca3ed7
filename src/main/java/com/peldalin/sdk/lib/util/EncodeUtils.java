/*
 * Wraps URLEncoder with UTF-8 so callers need not handle the checked exception. Spaces become '+'
 * and '~' becomes %7E.
 */
package com.peldalin.sdk.lib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class EncodeUtils {

    private EncodeUtils() {
    }

    /**
     * URL-encodes the text as UTF-8.
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
