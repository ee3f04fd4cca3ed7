package com.talratro.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of the statistics code when it runs outside the SDK (client id and secret, channel,
 * udid, uid, server and role ids, basic info).
 */
public final class SdkConfig {

    /**
     * Null until init runs.
     */
    public static Context appContext;
    public static boolean debugMode;

    private static final SdkConfig INSTANCE = new SdkConfig();

    private final Map<String, Object> params = new HashMap<String, Object>();

    private SdkConfig() {
    }

    public static void init(Context context) {
        // init(null) throws NullPointerException. Keeping the application context avoids holding
        // an activity.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Both accessors lock the instance, so values put on one thread are seen on others. A repeated
     * key replaces the earlier value.
     */
    public synchronized void putParam(String key, Object value) {
        params.put(key, value);
    }

    /**
     * @return the value, or null when it was never put
     */
    public synchronized Object getParam(String key) {
        return params.get(key);
    }
}
