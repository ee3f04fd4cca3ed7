/*
 * Holds process-wide SDK state as a lazily created singleton: the app key and secret from manifest
 * meta-data, a device description string, settings from ConfigLoader, listeners and platform
 * fields, and a weak link to the current Activity. Values go into a string-keyed map through
 * putCache. loadSettings copies the key, secret, token, ready flag and device string from that map
 * into fields, and the plain getters return those fields. getInstance(Context) must run before the
 * no-argument getInstance, which throws until then.
 */
package com.peldalin.sdk.lib.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.peldalin.sdk.lib.util.AppEnvironment;
import com.peldalin.sdk.lib.util.FileUtils;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.lib.util.PackageInfoUtils;
import com.peldalin.sdk.lib.util.UdidUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class GlobalCache {

    /**
     * Keys into cache. Putting ACCESS_TOKEN or IS_TOKEN_READY changes neither getAccessToken nor
     * the ready flag until loadSettings runs again.
     */
    public static final String APP_KEY = "app_key";
    public static final String APP_SECRET = "app_secret";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String BASIC_INFO = "basic_info";
    public static final String IS_TOKEN_READY = "is_token_ready";
    public static final String USER_BASIC_INFO = "user_basic_info";
    public static final String USER_ROLE_INFO = "user_role_info";

    /**
     * Compared against the numeric game_type setting in isGameTypeOffline.
     */
    public static final int GAME_TYPE_OFFLINE = 0;
    public static final int GAME_TYPE_ONLINE = 1;
    private static final String UDID_KEY = "udid";

    private static final String USER_LISTENER_KEY = "user_listener";
    private static final String HGOD_LISTENER_KEY = "hgod_listener";
    private static final String CHARGE_LISTENER_KEY = "charge_listener";
    private int  gameType;
    private static final String PLATFORM_TYPE_KEY = "platform_type";
    private static final String PLATFORM_NAME_KEY = "platform_name";

    /**
     * clientId through tokenReady and basicInfo are snapshots that loadSettings takes from the
     * cache, not live views of it.
     */
    private String clientId;
    private String clientSecret;
    private String accessToken;
    private String basicInfo;
    private boolean tokenReady;
    /**
     * Plain HashMap. The lock is held only inside loadSettings, not around putCache or getCache.
     */
    private Map<String, Object> cache;
    private ConfigLoader settings;
    private String TAG = "GlobalCache";
    private ReentrantLock lock = new ReentrantLock();
    private Context context;
    private String udid;
    /**
     * Weak, so the singleton does not keep a finished Activity reachable.
     */
    private WeakReference<Activity> currentActivity;
    private static final byte[] LOCK = new byte[0];
    /**
     * volatile, so the unsynchronized first check in getInstance sees a fully constructed object.
     */
    private static volatile GlobalCache instance;

    /**
     * Order matters here. The first loadSettings sets clientId from the manifest key before the
     * device string embeds it, and settings must be assigned before getSetting and getChannel are
     * called.
     */
    private GlobalCache(Context cxt) {
        context = cxt;
        cache = new HashMap<String, Object>();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null for an absent key, and that null is stored as-is.
            String appKey = appInfo.metaData.getString("KEY_HGOD_APP_KEY");
            String appSecret = appInfo.metaData.getString("KEY_HGOD_APP_SECRET");
            putCache(APP_KEY, appKey);
            putCache(APP_SECRET, appSecret);
            loadSettings();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package becomes an unchecked exception, so construction, and with it
            // getInstance, fails.
            throw new RuntimeException("not found the KEY_HGOD_APP_KEY or KEY_HGOD_APP_SECRET at manifest.xml.");
        }

        settings = ConfigLoader.getInstance(context);
        // game_type must be a decimal integer. A missing or non-numeric value makes parseInt throw
        // and aborts construction.
        gameType = Integer.parseInt(getSetting("game_type"));
        AppEnvironment.init(context);
        String udid=UdidUtils.getUdid(context);
        this.udid = udid;
        StringBuilder sb = new StringBuilder(256);
        // Builds a comma-separated key=value list, such as android=<release>,channel=<id>,...
        // Values are appended unescaped, so a null value appears as the text "null", and a comma
        // inside a value would split an entry.
        sb.append("android=")
                .append(Build.VERSION.RELEASE).append(",")
                .append("channel=").append(getChannel()).append(",")
                .append("udid=").append(udid).append(",")
                .append("app_version=").append(PackageInfoUtils.getAppVersion(context)).append(",")
                .append("client_id=").append(clientId).append(",")
                .append("package=").append(context.getPackageName()).append(",")
                .append("sdk_version=").append(getSdkVersion()).append(",")
                .append("network_type=").append(PackageInfoUtils.getNetworkType(context)).append(",")
                .append("imei=").append(PackageInfoUtils.getImei(context)).append(",")
                .append("device_brand=").append(Build.BRAND).append(",")
                .append("device_model=").append(Build.MODEL).append(",")
                .append("resolution=").append(PackageInfoUtils.getResolution(context)).append(",")
                .append("lang=").append(FileUtils.getLanguage()).append(",")
                .append("cpu_freq=").append(PackageInfoUtils.getCpuFreq()).append(",")
                .append("system=").append("android");
        String basicInfo=sb.toString();
        LogController.debug(TAG, "basicInfo:" + basicInfo);
        putCache(UDID_KEY, udid);
        putCache(BASIC_INFO, basicInfo);
        // The second loadSettings copies the new BASIC_INFO into the field that getBasicInfo
        // returns.
        loadSettings();
    }

    /**
     * Repeats the constructor's manifest read and refreshes the key and secret fields through
     * loadSettings. It fails the same way when the package is not found.
     */
    private void reloadAppInfo(){
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String appKey = appInfo.metaData.getString("KEY_HGOD_APP_KEY");
            String appSecret = appInfo.metaData.getString("KEY_HGOD_APP_SECRET");
            putCache(APP_KEY, appKey);
            putCache(APP_SECRET, appSecret);
            loadSettings();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("not found the KEY_HGOD_APP_KEY or KEY_HGOD_APP_SECRET at manifest.xml.");
        }
    }

    public static GlobalCache getInstance(Context cxt) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    // Prefers the application context so the singleton does not hold an Activity
                    // or Service context. It falls back to cxt when getApplicationContext returns
                    // null.
                    Context context = cxt.getApplicationContext() == null ? cxt : cxt.getApplicationContext();
                    instance = new GlobalCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * Fails until getInstance(Context) has run once.
     */
    public static GlobalCache getInstance() {
        if (instance == null) {
            throw new RuntimeException("getInstance(Context cxt) never called");
        }
        return instance;
    }

    /**
     * Rebuilds the device string with the same fields as the constructor, so values that can
     * change, such as network type, are read again before being copied into the field.
     */
    private void refreshBasicInfo(){
        String udid=UdidUtils.getUdid(context);
        this.udid = udid;
        StringBuilder sb = new StringBuilder(256);
        sb.append("android=")
                .append(Build.VERSION.RELEASE).append(",")
                .append("channel=").append(getChannel()).append(",")
                .append("udid=").append(udid).append(",")
                .append("app_version=").append(PackageInfoUtils.getAppVersion(context)).append(",")
                .append("client_id=").append(clientId).append(",")
                .append("package=").append(context.getPackageName()).append(",")
                .append("sdk_version=").append(getSdkVersion()).append(",")
                .append("network_type=").append(PackageInfoUtils.getNetworkType(context)).append(",")
                .append("imei=").append(PackageInfoUtils.getImei(context)).append(",")
                .append("device_brand=").append(Build.BRAND).append(",")
                .append("device_model=").append(Build.MODEL).append(",")
                .append("resolution=").append(PackageInfoUtils.getResolution(context)).append(",")
                .append("lang=").append(FileUtils.getLanguage()).append(",")
                .append("cpu_freq=").append(PackageInfoUtils.getCpuFreq()).append(",")
                .append("system=").append("android");
        String basicInfo=sb.toString();
        LogController.debug(TAG, "basicInfo:" + basicInfo);
        putCache(UDID_KEY, udid);
        putCache(BASIC_INFO, basicInfo);
        loadSettings();
    }

    /**
     * Refreshes the field snapshots from the cache. A missing IS_TOKEN_READY entry counts as
     * false, and a missing string entry leaves its field null.
     */
    public final void loadSettings() {
        lock.lock();
        clientId = (String) cache.get(APP_KEY);
        clientSecret = (String) cache.get(APP_SECRET);
        accessToken = (String) cache.get(ACCESS_TOKEN);
        Boolean isTokenReady = (Boolean) cache.get(IS_TOKEN_READY);
        tokenReady = isTokenReady != null ? isTokenReady : false;
        basicInfo = (String) cache.get(BASIC_INFO);
        lock.unlock();
    }

    public final String getChannel() {
        return settings.getValue("channel_id");
    }

    private String getSdkVersion() {
        return settings.getValue("sdk_version");
    }

    public final String getSetting(String key) {
        return settings.getValue(key);
    }

    public final String getUdid() {
        return udid;
    }

    /**
     * Returns null for an unknown key. Callers cast the result to the type they stored.
     */
    public final Object getCache(String key) {
        return cache.get(key);
    }

    public final void putCache(String key, Object value) {
        cache.put(key, value);
    }

    /**
     * Rejects null. The previous weak reference is cleared before it is replaced.
     */
    public final void setCurrentActivity(Activity activity) {
        if (activity == null)
            throw new NullPointerException(
                    "null passed to setCurrentActivity(Activity)");
        if (currentActivity != null)
            currentActivity.clear();
        currentActivity = new WeakReference<Activity>(activity);
    }

    public final Activity getCurrentActivity() {
        // Null both when no Activity was ever set and after the set one has been garbage
        // collected.
        return currentActivity == null ? null : currentActivity.get();
    }

    public final Context getContext() {
        return context;
    }

    private boolean isTokenReady() {
        return tokenReady;
    }

    public final String getBasicInfo() {
        return basicInfo;
    }

    public final String getClientId() {
        return clientId;
    }

    public final String getClientSecret() {
        return clientSecret;
    }

    /**
     * Normalizes the stored token: null, empty and the literal text "null" all become "", and that
     * value is written back to the field. Example: a cached "null" returns "", so this method
     * never returns null.
     */
    public final String getAccessToken() {
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = "";
        } else {
            if (accessToken.equals("null")) {
                accessToken = "";
            }
        }
        return accessToken;
    }

    public final Context getAppContext() {
        return context;
    }

    public final void setUserListener(Object listener) {
        putCache(USER_LISTENER_KEY, listener);
    }

    public final Object getUserListener() {
        return getCache(USER_LISTENER_KEY);
    }

    public final void setHgodListener(Object listener) {
        putCache(HGOD_LISTENER_KEY, listener);
    }

    public final Object getHgodListener() {
        return getCache(HGOD_LISTENER_KEY);
    }


    public final Object getUserBasicInfo() {
        return getCache(USER_BASIC_INFO);
    }

    private void setChargeListener(Object listener) {
        putCache(CHARGE_LISTENER_KEY, listener);
    }

    private Object getChargeListener() {
        return getCache(CHARGE_LISTENER_KEY);
    }

    public final void setPlatformType(String platformType) {
        putCache(PLATFORM_TYPE_KEY, platformType);
    }

    public final void setPlatformName(String platformName) {
        putCache(PLATFORM_NAME_KEY, platformName);
    }

    public final String getPlatformType() {
        Object o = getCache(PLATFORM_TYPE_KEY);
        // A missing value yields "" rather than null, and any other object is converted with
        // String.valueOf.
        return  o == null ? "" : String.valueOf(o);
    }

    public final boolean isGameTypeOffline() {
        // Any game_type other than 0, not only 1, makes this false.
        return gameType == GAME_TYPE_OFFLINE;
    }

    public final String getOperator() {
        // The setting key is spelled "operater", the same spelling isMobileOperator uses.
        return getSetting("operater");
    }

    public final String getPlatformName() {
        Object o = getCache(PLATFORM_NAME_KEY);
        return o == null ? "" : String.valueOf(o);
    }

    public final boolean isMobileOperator() {
        String operator = getSetting("operater");
        // Case-insensitive match against three codes, so "CM" and "cm" both return true.
        return operator.equalsIgnoreCase("cm") || operator.equalsIgnoreCase("ct") || operator.equalsIgnoreCase("cu");
    }
}
