package com.peldalin.sdk.lib.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldalin.sdk.lib.util.AppEnvironment;

/**
 * A persistent string cache whose entries expire after a given number of seconds.
 */
public final class DataCache {

    private static final String PREFS = "hgod_data_cache";
    private static final String EXPIRES = ".expires";
    /**
     * Built from AppEnvironment's context on first use, so AppEnvironment.init must run before the
     * first getInstance.
     */
    private static DataCache instance;

    private final SharedPreferences prefs;

    private DataCache(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache(AppEnvironment.getContext());
        }
        return instance;
    }

    /**
     * @return the value, or null when it is missing or has expired
     */
    public String get(String key) {
        // A key never stored has expiry 0 and reads as missing. Expiry is checked before the
        // value.
        if (System.currentTimeMillis() >= prefs.getLong(key + EXPIRES, 0)) {
            return null;
        }
        return prefs.getString(key, null);
    }

    public void put(String key, String value, long ttlSeconds) {
        // Expiry is stored in ms under key + ".expires": a ttl of 60 at 1,000,000 ms gives
        // 1,060,000. A ttl of zero or less reads as missing at once.
        prefs.edit().putString(key, value)
                .putLong(key + EXPIRES, System.currentTimeMillis() + ttlSeconds * 1000).apply();
    }
}
