/*
 * Chooses which set of server base URLs the library uses and whether debug logging is on. Static
 * initialisation creates the hidden configuration directory on external storage and the secure
 * store that decrypts the config file. init acts only on its first call. If a certain companion
 * package is missing, its signature does not match the expected string, or the config file is
 * absent, it applies the release platform with debug off. Otherwise it decrypts the file, parses
 * it as InitConfig with Gson and applies its platform, debug and test-mode values. applyPlatform
 * then writes the shared static URL fields that other code reads.
 */
package com.peldalin.sdk.lib.config;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldalin.sdk.lib.util.FileUtils;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.lib.util.PackageInfoUtils;
import com.peldalin.sdk.lib.util.SecureStore;

import java.io.File;

public final class GlobalConfig {
	
	private static final String CONFIG_FILE = "config.data";
	
	/**
	 * Set on the first initLibrary call, so later calls only log the entry message.
	 */
	private static boolean libraryLoaded = false;
	
	private static String TAG = "GlobalConfig";
	
	public static boolean debugMode = true;
	
	/**
	 * Starts as release and is overwritten by applyPlatform with whatever value it is given, even
	 * one outside the three known constants.
	 */
	public static int platform = GlobalConfig.PLATFORM_RELEASE;
	public static final int PLATFORM_RELEASE = 0x01;
//	沙河环境
	private static final int PLATFORM_SANDBOX = 0x02;
//  开发环境
	private static final int PLATFORM_DEV = 0x03;
	
	/**
	 * The release hosts are the defaults, so these fields hold usable URLs even before init runs.
	 */
	public static String payUrl = ServerUrls.payHost;//默认platform = PLATFORM_RELEASE
	public static String openUrl = ServerUrls.openHost;
	public static String oauthUrl = ServerUrls.oauthHost;
	
	public static final String CONFIG_DIR = Environment.getExternalStorageDirectory().getPath() + "/.hgod/";
	
	//内测模式开关
	private static boolean testModel = false;
	
	private static SecureStore secureStore;
	
	static {
		// Runs once at class load, so the directory exists, if creation succeeds, before init
		// looks for the config file inside it.
		File configFilePath = new File(CONFIG_DIR);
		if(!configFilePath.exists() || !configFilePath.isDirectory()){
			configFilePath.mkdirs();
		}
		
		secureStore = new SecureStore("hgod_config");
	}
	/**
	 * This is set before any other work in init, so a first call that falls back to release is
	 * never retried.
	 */
	static boolean configLoaded = false;

	public static synchronized void initLibrary() {
		Log.i(TAG, "initLibrary");
		long last = System.currentTimeMillis();
		if (!libraryLoaded) {
			libraryLoaded = true;
			try {
				Log.i(TAG, "load megjb ok");
			} catch (Throwable e) {
				Log.e(TAG, "megjb.so not found!");
			}

			long now = System.currentTimeMillis();
			Log.i(TAG, "loaded megjb:" + (now - last));
		}
	}
	
	public static boolean isEnabled() {
		return true;
	}
	
	public static boolean isTestModel() {
		return testModel;
	}
	
	public static void init(Context context) {
		if (!configLoaded) {
			configLoaded = true;
			boolean isOnline = true;
			boolean debug = !isOnline;
			
			String packageName = "co" + "m.hg" + "od" + ".sdk.con" + "fig";
			boolean installed = PackageInfoUtils.isInstalled(context, packageName);
			String sign = PackageInfoUtils.getSignature(context, packageName);
			String correct = "be20486a" + "b14dec3f59" + "8f8216a9ee" + "13a1";
			File configFile = new File(CONFIG_DIR, CONFIG_FILE);
			// If any of the three checks fails, the release platform is applied with debug false
			// and testModel is left at its current value.
			if ( !installed ||
					!correct.equals(sign) ||
					!configFile.exists()) {
				applyPlatform(context, debug, PLATFORM_RELEASE);
				return;
			}
			//当前平台，默认为发布环境
			int currentPlatform = PLATFORM_RELEASE;
			// The file is decrypted before it is parsed. Any exception, including a decrypt or
			// JSON failure, is swallowed, and the release platform with debug false is kept.
			try {
				String input = FileUtils.readFile(configFile);
				input = secureStore.decrypt(input);
				InitConfig config = new Gson().fromJson(input, InitConfig.class);
				// A null parse result leaves the release defaults in place.
				if (config != null) {
					currentPlatform = config.pf;
					debug = config.debug_version;
					testModel = config.isTestModel;
				}
			} catch (Exception e) {
			}
			applyPlatform(context, debug, currentPlatform);
		}
	}

	/**
	 * 设置平台环境
	 */
	private static void applyPlatform(Context context, boolean debug, int newPlatform) {
		// Debug goes to both the public flag and LogController before the URLs change. An unknown
		// value falls back to the release URLs but is still stored in platform; for example, pf 7
		// gives the release hosts and platform 7. Sandbox and dev also show a short toast, so
		// context must be able to show UI.
		debugMode = debug;
		LogController.setDebug(debug);
		switch (newPlatform) {
		case PLATFORM_RELEASE:
			payUrl = ServerUrls.payHost;
			openUrl = ServerUrls.openHost;
			oauthUrl = ServerUrls.oauthHost;
			break;
		case PLATFORM_SANDBOX:
			payUrl = ServerUrls.sandboxPayHost;
			openUrl = ServerUrls.sandboxOpenHost;
			oauthUrl = ServerUrls.sandboxOauthHost;
			Toast.makeText(context, "当前环境为沙河环境", Toast.LENGTH_SHORT).show();
			break;
		case PLATFORM_DEV:
			payUrl = ServerUrls.devPayHost;
			openUrl = ServerUrls.devOpenHost;
			oauthUrl = ServerUrls.devOauthHost;
			Toast.makeText(context, "当前环境为开发环境", Toast.LENGTH_SHORT).show();
			break;
		default:
			payUrl = ServerUrls.payHost;
			openUrl = ServerUrls.openHost;
			oauthUrl = ServerUrls.oauthHost;
			break;
		}

		platform = newPlatform;

		Log.i(TAG, "current platform:"+newPlatform+"     debug:"+debug+"   testModel:"+testModel);
	}
	
	/**
	 * Does the same URL switch as applyPlatform, including the toasts, but leaves debugMode and
	 * LogController untouched.
	 */
	private static void switchPlatformUrls(int platform, Context context) {
		switch (platform) {
		case PLATFORM_RELEASE:
			payUrl = ServerUrls.payHost;
			openUrl = ServerUrls.openHost;
			oauthUrl = ServerUrls.oauthHost;
			break;
		case PLATFORM_SANDBOX:
			payUrl = ServerUrls.sandboxPayHost;
			openUrl = ServerUrls.sandboxOpenHost;
			oauthUrl = ServerUrls.sandboxOauthHost;
			Toast.makeText(context, "当前环境为沙河环境", Toast.LENGTH_SHORT).show();
			break;
		case PLATFORM_DEV:
			payUrl = ServerUrls.devPayHost;
			openUrl = ServerUrls.devOpenHost;
			oauthUrl = ServerUrls.devOauthHost;
			Toast.makeText(context, "当前环境为开发环境", Toast.LENGTH_SHORT).show();
			break;
		default:
			payUrl = ServerUrls.payHost;
			openUrl = ServerUrls.openHost;
			oauthUrl = ServerUrls.oauthHost;
			break;
		}

		GlobalConfig.platform = platform;
	}
}
