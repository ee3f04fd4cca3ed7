package com.peldalin.sdk.lib.util;

import android.content.Context;

/**
 * Keeps the application context for the helpers that take none.
 */
public final class AppEnvironment {

    private static Context appContext;

    private AppEnvironment() {
    }

    /**
     * Must run before DataCache.getInstance; until then getContext returns null.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }
}
