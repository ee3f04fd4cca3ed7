/*
 * Reads and writes strings and longs in one private preferences file, through the context that
 * AppEnvironment holds. Each call looks the file up again, and writes use apply, so they reach
 * disk in the background.
 */
package com.peldalin.sdk.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences, on the context that AppEnvironment keeps.
 */
public final class PreferenceUtil {

    private static final String PREFS = "hgod_preferences";

    private PreferenceUtil() {
    }

    private static SharedPreferences prefs() {
        // Throws a NullPointerException if AppEnvironment.init has not run, because the context is
        // then null.
        return AppEnvironment.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key) {
        // Returns null for a missing key. A key written with putLong makes this throw a
        // ClassCastException.
        return prefs().getString(key, null);
    }
}
