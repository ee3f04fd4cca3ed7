/*
 * Collects device and app facts on Android: CPU maximum frequency from sysfs, locale and screen
 * size, device id, network type, app version, signature digest and raw file contents. Every method
 * is static and keeps no state. Lookups that need a permission check it first through
 * hasPermission. Expected failures are caught and turned into a fallback value such as UNKNOWN, 0,
 * an empty string or null.
 */
package com.talratro.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/*
 * 获取硬件设备信息
 */
public final class DeviceInfo {

    /**
     * Fallback and category values returned by getDeviceId and getNetworkType.
     */
    public final static String UNKNOWN = "unknown";
    public final static String WIFI = "wifi";
    public final static String MOBILE = "mobile";

    /**
     * 获取CPU的最大频率
     */
    public static long getMaxCpuFreq() {
        // Only cpu0 is read. The kernel's cpufreq interface reports this value in kHz, so 2000000
        // means 2 GHz.
        String cpuFreqFile = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        return readCpuFreqFile(cpuFreqFile);
    }

    /**
     * 读取CPU频率文件内容
     *
     * @param file 文件路径
     * @return CPU频率文件内容，读取失败时返回0
     */
    private static long readCpuFreqFile(String file) {
        long result = 0L;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(new File(file), "r");

            // 读取文件中的内容
            String content = randomAccessFile.readLine();

            // 解析内容
            result = Long.valueOf(content);
        } catch (Exception e) {
            // Any failure gives 0: a missing or unreadable file, an empty file (readLine returns
            // null, which Long.valueOf rejects), or non-numeric text.
            result = 0L;
        } finally {
            // The file is closed in finally so the handle is released even when parsing fails; a
            // close error is ignored.
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * 以只读方式打开文件
     *
     * @param filePath 文件路径
     * @throws FileNotFoundException
     */
    private static RandomAccessFile openFileReader(String filePath) throws FileNotFoundException {
        File file = new File(filePath);
        return new RandomAccessFile(file, "r");
    }

    /**
     * 获取语言区域名称
     */
    public static String getLocaleName() {
        String localeName = null;
        Locale locale = Locale.getDefault();
        String country = locale.getCountry(); // 国家
        String language = locale.getLanguage(); // 语言
        // Chinese maps to zh_CN only for country CN and to zh_TW for any other country, such as
        // HK. Every English locale becomes en_US, and any other language falls back to zh_CN, so
        // fr_FR yields "zh_CN".
        if (Locale.CHINESE.getLanguage().equals(language)) { // 中文
            if (Locale.CHINA.getCountry().equals(country)) { // 中国
                localeName = "zh_CN"; // 简体
            } else { // 中国台湾或是其他
                localeName = "zh_TW"; // 繁体
            }
        } else if (Locale.ENGLISH.getLanguage().equals(language)) { // 英文
            localeName = "en_US";
        } else {
            localeName = "zh_CN";
        }
        return localeName;
    }

    /**
     * 获取屏幕分辨率
     */
    public static String getScreenResolution(Context context) {
        String screenResolution = "";
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // The shorter side is always written first, so a 1920 by 1080 landscape display and its
        // portrait form both give "1080X1920".
        if (width < height) {
            screenResolution = width + "X" + height;
        } else {
            screenResolution = height + "X" + width;
        }
        return screenResolution;
    }

    /**
     * Returns true for an empty string as well; getDeviceId only calls it after ruling out empty
     * values.
     */
    private static boolean isAllZeros(String str) {

        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != '0') {
                return false;
            }
        }

        return true;
    }

    /**
     * 取得设备id
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // The catch below handles a refused read, which leaves deviceId null so that it
                // falls through to UNKNOWN.
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                // Since Android 10 an app that is not privileged may not read the device id.
            }
        }
        // An empty id, or one made only of zeros, is replaced by UNKNOWN.
        if (TextUtils.isEmpty(deviceId) || isAllZeros(deviceId)) {
            deviceId = UNKNOWN;
        }
        return deviceId;
    }

    /**
     * 判断应用程序是否拥有相关权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // Checks the permission as granted to the package named by the given context.
        PackageManager pm = context.getPackageManager();
        return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取网络类型，如wifi cmwap cmnet
     */
    public static String getNetworkType(Context context) {
        String netType = null;

        // Without ACCESS_NETWORK_STATE, or with no active network, the result is UNKNOWN.
        if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            netType = UNKNOWN;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                netType = UNKNOWN;
            } else {
                int nType = info.getType();
                if (nType == ConnectivityManager.TYPE_MOBILE) {
                    NetworkInfo ni = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    // For mobile data the extra info (the APN name) is used. An empty value
                    // becomes UNKNOWN and a longer one is cut to its first 10 characters, so a
                    // 14-character name keeps only characters 0 to 9.
                    netType = ni.getExtraInfo();
                    if (TextUtils.isEmpty(netType)) {
                        netType = UNKNOWN;
                    } else if (netType.length() > 10) { // 避免apn过长
                        netType = netType.substring(0, 10);
                    }
                } else {
                    // Every non-mobile type, not only Wi-Fi, is reported as WIFI.
                    netType = WIFI;
                }
            }
        }

        return netType;
    }


    /**
     * 获取应用的版本号
     *
     * @param context
     *            上下文
     * @return 应用的版本号
     */
    public static String getAppVersion(Context context) {
        // The result stays empty if the package lookup fails.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
        }
        return versionName;
    }

    public static String md5(String text) {
        StringBuffer buf = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(text.getBytes());
            buf = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                // Integer.toHexString drops leading zeros, so a byte below 0x10 gets a "0" first:
                // 0x0f becomes "0f", which keeps the digest at 32 characters.
                if ((b[i] & 0xFF) < 0x10) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(b[i] & 0xFF));
            }
        } catch (NoSuchAlgorithmException e) {
        }
        // The result is null only when MD5 is unavailable; the text is encoded with the platform
        // default charset.
        return buf != null ? buf.toString() : null;
    }

    /**
     * 检查某个包名程序是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null or empty name returns false without asking the package manager.
        if (!TextUtils.isEmpty(packageName)) {
            final PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 取得指定包名应用程序签名的MD5值
     */
    public static String getSignatureMd5(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        String sign = null;

        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signs = pi.signatures;

            StringBuilder builder = new StringBuilder("");
            // All signatures are joined in array order before hashing, so the digest covers the
            // whole set as one string.
            for (Signature signature : signs) {
                builder.append(signature.toCharsString());
            }

            sign = md5(builder.toString());
        } catch (NameNotFoundException e) {
            // A missing package is logged and leaves the result null.
            e.printStackTrace();
        }

        return sign;
    }

    /**
     * 读取文件到String
     *
     * @param file
     *            文件
     * @return String
     */
    public static String readFileToString(File file) {
        String str = null;
        // A missing file returns null, and so does an I/O error while reading.
        if (!file.exists()) {
            return str;
        }

        FileInputStream fi = null;
        ByteArrayOutputStream bo = null;
        try {
		    fi = new FileInputStream(file);
		    bo = new ByteArrayOutputStream(4096); // 初始容量4K
		
		    byte[] tmp = new byte[1024];
		    int r = -1;
		    // Copies the file in 1 KB chunks into a buffer that starts at 4 KB and grows as
		    // needed.
		    while ((r = fi.read(tmp)) != -1) {
		        bo.write(tmp, 0, r);
		    }
		    // Bytes are decoded with the platform default charset.
		    str = bo.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                }
            }
            if (bo != null) {
                try {
                    bo.close();
                } catch (IOException e) {
                }
            }
        }

        return str;
    }
}
