/*
 * Answers questions about the device and the app and performs a few actions on them. Most queries
 * forward to DeviceInfo. The MAC address, network state, storage state and dip conversion use
 * Android services directly, and the two actions start the package installer or kill the process.
 * requestUpdate clears DataCache's update entry and writes a time through PreferenceUtil, so
 * AppEnvironment must hold a context first.
 */
package com.peldalin.sdk.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.peldalin.sdk.lib.internal.DataCache;
import com.talratro.util.DeviceInfo;

import java.io.File;

/**
 * Facts about the device and the app, and the few actions on them that the SDK takes.
 */
public final class PackageInfoUtils {

    private PackageInfoUtils() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        return DeviceInfo.isPackageInstalled(context, packageName);
    }

    /**
     * @return the MD5 of that package's signing certificate
     */
    public static String getSignature(Context context, String packageName) {
        return DeviceInfo.getSignatureMd5(context, packageName);
    }

    public static String getSignature(Context context) {
        // Uses the calling app's own package name.
        return getSignature(context, context.getPackageName());
    }

    public static String getAppVersion(Context context) {
        return DeviceInfo.getAppVersion(context);
    }

    public static String getNetworkType(Context context) {
        return DeviceInfo.getNetworkType(context);
    }

    public static String getImei(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static String getResolution(Context context) {
        return DeviceInfo.getScreenResolution(context);
    }

    public static long getCpuFreq() {
        return DeviceInfo.getMaxCpuFreq();
    }

    public static String getMacAddress(Context context) {
        // Asks the application context for the Wi-Fi service. Returns null when there is no
        // service or no connection info.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getMacAddress();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service and no active network both count as unavailable. A network that
        // is still connecting also gives false.
        return info != null && info.isConnected();
    }

    public static boolean isSdCardAvailable(Context context) {
        // The context is not used. Only the mounted state of the primary external storage counts,
        // so read-only media give false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static int dip2px(Context context, float dpValue) {
        // Rounds by adding 0.5 before the cast truncates. For example, 3 dp at density 1.5 is 4.5
        // + 0.5 = 5.0, giving 5, and 10 dp gives 15.5, which becomes 15.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Asks the package installer to install the APK file.
     */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Ends the app's process, after delayMillis when it is positive, else at once.
     */
    public static void exit(long delayMillis) {
        Runnable kill = new Runnable() {
            @Override
            public void run() {
                // Kills only this app's process. When delayed, the kill runs on the main thread.
                Process.killProcess(Process.myPid());
            }
        };
        // A delay of zero or less kills the process on the calling thread before this method
        // returns.
        if (delayMillis > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(kill, delayMillis);
        } else {
            kill.run();
        }
    }

    /**
     * Drops the cached update answer, so that the next update check asks the server; the time of
     * the last check becomes lastCheckTime.
     */
    public static void requestUpdate(long lastCheckTime) {
        // Writing null with a 0 s lifetime sets the expiry to now, so DataCache.get treats the
        // entry as expired from then on.
        DataCache.getInstance().put("v1/version/check_update", null, 0);
        // The time is stored as decimal text under checkUpdate_time, not as a long.
        PreferenceUtil.putString("checkUpdate_time", String.valueOf(lastCheckTime));
    }
}
