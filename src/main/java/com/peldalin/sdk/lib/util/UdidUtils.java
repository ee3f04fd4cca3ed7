package com.peldalin.sdk.lib.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id of this device: ANDROID_ID, or else a random id kept in the SDK's preferences
 * (AppEnvironment must hold the context).
 */
public final class UdidUtils {

    private static final String KEY = "udid";

    private UdidUtils() {
    }

    public static String getUdid(Context context) {
        // ANDROID_ID can be null or empty. In that case the kept random id is used.
        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(udid)) {
            return udid;
        }
        udid = PreferenceUtil.getString(KEY);
        // Only the first call without ANDROID_ID makes an id, 32 hex characters once the dashes
        // are removed. Later calls read the kept one.
        if (udid == null) {
            udid = UUID.randomUUID().toString().replace("-", "");
            PreferenceUtil.putString(KEY, udid);
        }
        return udid;
    }
}
