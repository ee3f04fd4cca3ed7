/*
 * Gates event tracking on a static enabled flag, which turns true when a named SDK class can be
 * loaded and false when checkAppId finds no app id setting. Each tracking method returns at once
 * while the flag is false, and only the login methods act when it is true, by writing a log line.
 */
package com.peldalin.sdk.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.peldalin.sdk.lib.internal.GlobalCache;

public class DataEyeProxy {
    private static String TAG = "DataEyeProxy";
    private static boolean enabled = false;
    private static boolean appIdReady = false;

    /**
     * 校验DataEye AppId的配置
     */
    public static void checkAppId() {
        // isDataEyeAvailable sets enabled to true whenever the class loads, so every call here
        // enables tracking again before the app id check can turn it off.
        if (isDataEyeAvailable()) {
            if (!appIdReady) {
                // 如果不存在，则停用DataEye功能
                String dataEyeAppId = GlobalCache.getInstance().getSetting("data_eye_appId");
                if (TextUtils.isEmpty(dataEyeAppId)) {
                    enabled = false;
                } else {
                    appIdReady = true;
                }
            }
        }
    }

    /**
     * 跟踪注册
     */
    public static void trackRegister() {
        if (!enabled) return;


    }

    /**
     * 跟踪登录
     */
    public static void logLoginEvent(String type) {
        if (enabled) {
            Log.i(TAG, "login:"+type);
        }
    }

    /**
     * 跟踪登录
     */
    private static void logLogin() {
        if (enabled) {
            Log.i(TAG, "login");
        }
    }

    /**
     * 跟踪支付
     */
    public static void trackPayment() {
        if (!enabled) return;
    }

    /**
     * 角色成功升级的跟踪
     */
    public static void trackLevelUp() {
        if (!enabled) return;


    }

    private static void trackServerEnter() {
        if (!enabled) return;
    }

    private static void trackNickNameChange() {
        if (!enabled) return;
    }

    /**
     * 验证DataEye SDK是否可用
     */
    private static boolean isDataEyeAvailable() {
        try {
            // With initialize set to false the class is only looked up, and any Throwable, such as
            // ClassNotFoundException, leaves enabled unchanged.
            Class.forName("com.dataeye.sdk.api.app.DCAgent", false, DataEyeProxy.class.getClassLoader());
            enabled = true;
            Log.i(TAG, "2.0");
        } catch (Throwable ignored) {
        }
        return enabled;
    }
}
