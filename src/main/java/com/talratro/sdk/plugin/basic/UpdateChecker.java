/*
 * Decides whether a newer game or SDK build is offered, first from a cached reply and otherwise
 * through the check_update request. A cached forced update is reported at once. For online games
 * any cached reply ends the check, while offline games still query the server. isVersionAtLeast
 * compares dotted versions with an optional _suffix numerically, padding the shorter one with
 * zeros.
 */
package com.talratro.sdk.plugin.basic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talratro.sdk.plugin.basic.bean.UpdateInfo;
import com.google.gson.Gson;
import com.peldalin.sdk.lib.util.PackageInfoUtils;
import com.peldalin.sdk.lib.internal.DataCache;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.internal.RequestHelper;

import java.util.HashMap;
import java.util.Map;

public final class UpdateChecker {

	private BasicPlugin plugin;

	private static final String logTag = "UpdateChecker";

	/**
	 * Implemented by CheckCallbackImpl: onCheckResult gets the reply, onCheckFailed a server
	 * error.
	 */
	interface UpdateCallback {
		void onCheckFailed();

		void onCheckResult(UpdateInfo result);
	}

	public UpdateChecker(BasicPlugin plugin) {
		this.plugin = plugin;
	}
	
	/**
     * 检测游戏更新
     */
    public final void checkUpdate(UpdateCallback callback) {
        Context context = plugin.getApplicationContext();
        String gameVersion = PackageInfoUtils.getAppVersion(context);
        String sdkVersion = GlobalCache.getInstance().getSetting("sdk_version");

    	// JSON cached by CheckResponseListener, if DataCache still holds it.
    	String data = DataCache.getInstance().get("v1/version/check_update");
        if(!TextUtils.isEmpty(data)) {
    		// Versions are compared anew, since the installed app may have changed since the reply
    		// was cached.
    		UpdateInfo updateInfo = new Gson().fromJson(data, UpdateInfo.class);
    		// 先比较游戏版本
    		boolean isLatest = isVersionAtLeast(gameVersion, updateInfo.game_version);
    		if(isLatest) {
				// 检测SDK版本
            	isLatest = isVersionAtLeast(sdkVersion, updateInfo.sdk_version);
            }

            // 如果最新版本强制更新...
            if(!isLatest && updateInfo.is_force) {
				// Only a forced reply that is not latest is delivered here; with a null callback
				// the code goes on to the online check.
				if(callback!=null) {
					callback.onCheckResult(updateInfo);
					return;
				}
            }

            // Online games stop here whenever a cache exists; offline games go on to ask the
            // server.
            if (!GlobalCache.getInstance().isGameTypeOffline()) {
                // 其他的不理会
                return;
            }
    	}
        
        // 网络异常结束
        if(!PackageInfoUtils.isNetworkAvailable(plugin.getApplicationContext())) {
            // With no network the check is only logged, and the callback never hears back.
            Log.e(logTag, "network no available, checking is aborted");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("package_name", context.getPackageName());
            params.put("game_version", gameVersion);
            params.put("sdk_version", sdkVersion);
            params.put("channel_id", GlobalCache.getInstance().getChannel());
            params.put("client_id", GlobalCache.getInstance().getClientId());
            params.put("sign", PackageInfoUtils.getSignature(context));
            // The reply is parsed into UpdateInfo and handled by CheckResponseListener.
            RequestHelper.requestClassAsync("GET", "v1/version/check_update", params,
                    0, UpdateInfo.class, new CheckResponseListener(this, sdkVersion,
									gameVersion, callback));
        }
    }

	/**
	 * @return 如果v1大于等于v2，return true;否则，return false;
	 */
	static boolean isVersionAtLeast(String v1, String v2) {
		// Example: for "1.2.0_3" against "1.2_1", the main parts [1,2,0] and [1,2,0] are equal
		// after padding, so the suffixes decide, and 3 >= 1 gives true. A suffix on only one side
		// is ignored. Equal strings give true.
		boolean flag = false;
		// 处理一下带设备型号的版本号...(兼容打包工具对带型号版本名的支持...)
		String[] v1s = v1.split("_");
		String[] v2s = v2.split("_");
		long[] ary1 = parseVersion(v1s[0]);
		long[] ary2 = parseVersion(v2s[0]);
		if(v1s.length>1 && v2s.length>1) { // 如果两个版本号都包含了设备型号
			boolean arrayFlag = isVersionArrayAtLeast(ary1, ary2);
			flag = arrayFlag;
			// Checking both directions is how equal main versions are detected.
			if(arrayFlag && isVersionArrayAtLeast(ary2, ary1)) { // 主版本相同时才比较设备型号
				ary1 = parseVersion(v1s[1]);
				ary2 = parseVersion(v2s[1]);
				flag = isVersionArrayAtLeast(ary1, ary2);
			}
		} else {
			flag = isVersionArrayAtLeast(ary1, ary2);
		}

		return flag;
	}

	/**
	 * Pads the shorter array with zeros, then compares left to right; the first differing element
	 * decides, and a full match counts as at least. For [1,10] against [1,9], index 1 decides and
	 * the result is true.
	 */
	private static boolean isVersionArrayAtLeast(long[] ary1, long[] ary2) {
		boolean flag = false;

		int i = 0;
		switch (ary1.length>ary2.length?1:(ary1.length<ary2.length?-1:0)) {
			case -1:
				// 如果ary1较小，就扩充ary1
				ary1 = padVersionArray(ary2.length, ary1);
				break;
			case 0:
				break;
			case 1:
				// 如果ary2较小，就扩充ary2
				ary2 = padVersionArray(ary1.length, ary2);
				break;
			default:
				break;
		}
		while(i<ary2.length) { // ary1已经扩充跟ary2一样的长度了...
			if(ary1[i]<ary2[i]) { // 小于结束
				break;
			} else if(ary1[i]>ary2[i]) { // 大于结束
				flag = true;
				break;
			}
			// 等于就继续下一级的比较
			i++;
		}
		// 到这里，就是相等了
		if(i>=ary2.length && ary1[i-1]==ary2[i-1]) {
			// Reached only when the loop ran to the end, meaning every element matched.
			flag = true;
		}
		return flag;
	}

	/**
	 * Copies ary and fills the rest with 0; [2] padded to length 3 gives [2,0,0].
	 */
	private static long[] padVersionArray(int expectedLength, long[] ary) {
		long[] array = new long[expectedLength];
		for (int j = 0, k = 0; j < array.length; j++) {
			if(k < ary.length) {
				array[j] = ary[k];
				k = k + 1;
			} else {
				array[j] = 0;
			}
		}
		return array;
	}

	/**
	 * Drops leading non-digits, then splits on dots and keeps each segment's leading digits, so
	 * "v2.3b.x" gives [2,3,0]. A string with no digit gives [0].
	 */
	private static long[] parseVersion(String v) {
		long[] array;
		while(v.length()>0) { // 还有内容就继续解析，单个字符的版本号也有效
			try {
				// Parsing only the first character tests whether it is a digit.
				Long.parseLong(String.valueOf(v.charAt(0)));
			} catch (Exception e) {
				// 首字符不是数字，所以就截掉第一个字符...
				v = v.substring(1);
				continue;
			}
			// 出来这里说明首字符是数字
			String[] arr = v.split("\\.");
			array = new long[arr.length];
			for(int i=0;i<arr.length;i++) {
				// 每段取开头的数字，如 "2b" 为 2，空段为 0
				array[i] = Long.parseLong("0" + arr[i].replaceAll("\\D.*", ""));
			}
			return array;
		}

        // 出来这里，表示版本号异常
        array = new long[]{0};
        return array;
    }
}
