/*
 * Holds the shared state of the repeating online-time report: a main-looper Handler and a running
 * flag that stops startOnlineTimer from posting a second task while one is active. It also holds a
 * lazily made time formatter for the task's log line and one reusable parameter map. The two
 * collectors fill that map from GlobalCache or from SdkConfig, and OnlineDataTask picks one based
 * on FeatureFlags.isSdkEnvironment.
 */
package com.talratro.sdk.plugin.datastatistic;

import android.os.Handler;
import android.os.Looper;

import com.talratro.config.SdkConfig;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.reslut.UserInfo;
import com.peldalin.sdk.reslut.UserRoleInfoBean;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 辅助统计在线时长
 */
public final class OnlineDataHelper {
	private static final String TAG = "DataOnline";
	
	/** 上报提交在线时长任务 */
	static Handler handler = new Handler(Looper.getMainLooper());
	/** 上报在线时长任务 */
	private static Runnable timerTask = null;
	/** 任务开关 */
	static boolean running = false;
	/** 时间格式化 */
	static SimpleDateFormat dateFormat = null;
	/** 上报数据map */
	private static Map<String, String> cache = new HashMap<String, String>();
	
	/**
	 * @Description 定时统计在线时长, 间隔固定为60秒
	 * @param intervalMillis
	 */
	public static void startOnlineTimer(final long intervalMillis) {
		if(dateFormat == null)
			dateFormat = new SimpleDateFormat("HH-mm-ss");
		
		// The intervalMillis argument does not reach the task, which is always built with 60000
		// ms. Its first run comes 1000 ms after this call, then every 60 s while logged in.
		if(!running) {
			LogController.debug(TAG, "data online thread start");
			running = true;
			
			timerTask = new OnlineDataTask(60*1000);
			// 启动任务
			handler.postDelayed(timerTask, 1000);
		}else {
			LogController.debug(TAG, "data online thread has already started");
		}
	}
	
	/**
	 * @Description 准备从内存中收集数据
	 * @return
	 */
	static Map<String, String> collectSdkOnlineData() {
		// Both collectors clear and refill this same static map and return it.
		// DataSubmitter.submit then adds sign to it, which the next clear removes.
		cache.clear();
		
		try {
			// A null or wrongly typed cache entry throws, and the catch keeps what was already
			// put. For example, missing role info leaves uid, client_id and channel_id, and that
			// partial map is still returned.
			UserInfo userInfo = (UserInfo) GlobalCache.getInstance().getUserBasicInfo();
			cache.put("uid", userInfo.uid);
			cache.put("client_id", GlobalCache.getInstance().getClientId());
			cache.put("channel_id", GlobalCache.getInstance().getChannel());
			
			UserRoleInfoBean userRoleInfo = (UserRoleInfoBean) GlobalCache.getInstance().getCache("user_role_info");
			cache.put("role_id", userRoleInfo.roleId);
			cache.put("server_id", userRoleInfo.serverId);
			
		} catch (Exception e) {
			LogController.error(TAG, "get online data failed , please check whether there is null object(userInfo or userRoleInfo)");
		}
		return cache;
	}
	
	/**
	 * @Description 从SdkConfig中收集统计所需的数据
	 * @return
	 */
	static Map<String, String> collectCachedOnlineData() {
		cache.clear();
		
		try {
			cache.put("uid", SdkConfig.getInstance().getParam("uid").toString());
			cache.put("client_id", SdkConfig.getInstance().getParam("clientId").toString());
			cache.put("channel_id", SdkConfig.getInstance().getParam("channelId").toString());
			
			cache.put("role_id", SdkConfig.getInstance().getParam("roleId").toString());
			cache.put("server_id", SdkConfig.getInstance().getParam("serverId").toString());
			
		} catch (Exception e) {
			LogController.error(TAG, "get online data failed , please check whether there is null object(uid, client_id, channel_id, role_id, server_id)");
		}
		return cache;
	}
}
