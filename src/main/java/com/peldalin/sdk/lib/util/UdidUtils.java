package com.peldalin.sdk.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id of this device: ANDROID_ID, or else a random id kept in the preferences.
 */
public final class UdidUtils {

    private static final String PREFS = "hgod_udid";
    private static final String KEY = "udid";

    private UdidUtils() {
    }

    public static String getUdid(Context context) {
        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(udid)) {
            return udid;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        udid = prefs.getString(KEY, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, udid).apply();
        }
        return udid;
    }
}
