/*
 * Builds statistics parameter maps from SdkConfig and caller objects, and passes them to
 * DataSubmitter for activation, login and role reports. It also sets the FeatureFlags login and
 * UI-visibility flags that OnlineDataTask reads. Apart from init and startOnline, each report or
 * flag method acts only while SdkConfig.debugMode is true. init sets that flag after storing the
 * client, channel and udid values that the reports read back.
 */
package com.talratro.sdk.plugin.datastatistic;

import android.content.Context;
import android.text.TextUtils;

import com.talratro.config.SdkConfig;
import com.talratro.session.Credentials;
import com.talratro.session.ReportFields;
import com.peldalin.sdk.lib.config.FeatureFlags;
import com.peldalin.sdk.lib.util.UdidUtils;
import com.peldalin.sdk.lib.util.LogController;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 应用外提交统计数据帮助类
 */
public final class DataCountHelper {

	/**数据统计类型: 登录*/
	public static final String TYPE_LOGIN = "1";
	/**数据统计类型: 激活游戏*/
	public static final String TYPE_ACTIVATE = "2";
	/**数据统计类型: 在线时长*/
	public static final String TYPE_ONLINE = "3";
	/**数据统计类型: 上报角色数据*/
	public static final String TYPE_REPORT = "4";

	private DataCountHelper(){}
	
	private static final String TAG = "HgodDataCount";
	/**
	 * Set by init and used only to read the udid; it is null until init runs.
	 */
	private static Context context = null;
	

	/**
	 * @Description 初始化统计数据
	 * @param context
	 */
	private static void init(Context context, String clientId, String clientSecret, String channelId) {
		// 设置应用内环境变量
		DataCountHelper.context = context;
		
		// 设置应用外环境变量
		SdkConfig.appContext = context;
		// clientId and channelId are read back by each report here and by
		// OnlineDataHelper.collectCachedOnlineData. clientSecret is read by DataSubmitter when it
		// signs outside the SDK environment.
		SdkConfig.getInstance().putParam("clientId", clientId);
		SdkConfig.getInstance().putParam("clientSecret", clientSecret);
		SdkConfig.getInstance().putParam("channelId", channelId);
		
		String udid = UdidUtils.getUdid(DataCountHelper.context);
		SdkConfig.getInstance().putParam("udid", udid);
		
		// 初始化sdk环境变量
		SdkConfig.init(context);
		
		// Setting this flag lets the gated report and flag methods below take effect.
		SdkConfig.debugMode = true;

		Map<String, String> params = new HashMap<String, String>();
		
		// If any getParam returns null, toString throws and the catch only logs. Because submit is
		// the last statement in the try, no activation is sent.
		try {
			params.put("client_id", SdkConfig.getInstance().getParam("clientId").toString());
			params.put("channel_id", SdkConfig.getInstance().getParam("channelId").toString());
			params.put("udid", SdkConfig.getInstance().getParam("udid").toString());
			DataSubmitter.submit(DataSubmitter.TYPE_ACTIVATE, params);
			
		} catch (Exception e) {
			LogController.error(TAG, "params contains null object(chlient_id, channel_id, udid");
		}
	}
	
	/**
	 * @Description 提交激活游戏
	 */
	private static void reportActivation() {
		if(SdkConfig.debugMode) {
			Map<String, String> params = new HashMap<String, String>();
			
			try {
				params.put("client_id", SdkConfig.getInstance().getParam("clientId").toString());
				params.put("channel_id", SdkConfig.getInstance().getParam("channelId").toString());
				params.put("udid", SdkConfig.getInstance().getParam("udid").toString());
				DataSubmitter.submit(DataSubmitter.TYPE_ACTIVATE, params);
				
			} catch (Exception e) {
				LogController.error(TAG, "params contains null object(chlient_id, channel_id, udid");
			}
			
		}
	}
	
	/**
	 * @Description 提交登录数据
	 * @param credentials
	 */
	private static void reportLogin(Credentials credentials) {
		if(SdkConfig.debugMode) {
			// Lets OnlineDataTask keep rescheduling itself and submitting online data.
			FeatureFlags.isLoggedIn = true;
			
			Map<String, String> params = new HashMap<String, String>();
			
			/*登陆统计数据提交*/
			putIfPresent(params, "user_type", credentials.getSecret());
			putIfPresent(params, "uid", credentials.getToken());
			// Stores the token as the uid that collectCachedOnlineData sends with each online
			// report.
			SdkConfig.getInstance().putParam("uid", credentials.getToken());
			
			try {
				// A failed lookup here drops only the keys from that point on. For example, a null
				// channelId keeps client_id in the map and the login report is still sent.
				putIfPresent(params, "client_id", SdkConfig.getInstance().getParam("clientId").toString());
				putIfPresent(params, "channel_id", SdkConfig.getInstance().getParam("channelId").toString());
			} catch (Exception e) {
				LogController.error(TAG, "client_id or channel_id is null");
			}
			
			DataSubmitter.submit(DataSubmitter.TYPE_LOGIN, params);
		}
	}
	
	/**
	 * @Description 提交角色数据
	 * @param reportFields
	 */
	private static void reportRole(ReportFields reportFields) {
		if(SdkConfig.debugMode) {
			
			Map<String, String> params = new HashMap<String, String>();
			
			/*角色数据统计*/
			putIfPresent(params, "uid", reportFields.getUid());
			putIfPresent(params, "role_id", reportFields.getRoleId());
			putIfPresent(params, "grade", reportFields.getGrade());
			putIfPresent(params, "blance", reportFields.getBalance());
			putIfPresent(params, "vip_grade", reportFields.getVipGrade());
			putIfPresent(params, "server_id", reportFields.getServerId());
			putIfPresent(params, "server_name", reportFields.getServerName());
			putIfPresent(params, "role_create_time", reportFields.getRoleCreateTime());
			putIfPresent(params, "role_nickname", reportFields.getRoleNickname());
			putIfPresent(params, "type", reportFields.getType());
			try {
				putIfPresent(params, "client_id", SdkConfig.getInstance().getParam("clientId").toString());
				putIfPresent(params, "channel_id", SdkConfig.getInstance().getParam("channelId").toString());
			} catch (Exception e) {
				LogController.error(TAG, "client_id or channel_id is null");
			}
			
			// collectCachedOnlineData reads these three keys, together with clientId and
			// channelId, for each online report.
			SdkConfig.getInstance().putParam("serverId", reportFields.getServerId());
			SdkConfig.getInstance().putParam("uid", reportFields.getUid());
			SdkConfig.getInstance().putParam("roleId", reportFields.getRoleId());
			
			// After this submit, the online timer starts; startOnlineTimer only logs if a timer is
			// already running.
			DataSubmitter.submit(DataSubmitter.TYPE_REPORT, params);
			
			// 开启在线时长统计
			OnlineDataHelper.startOnlineTimer(60*1000);
		}
	}
	
	/**
	 * @Description 开启在线统计任务
	 */
	private static void startOnline(Map<String, String> params) {
		OnlineDataHelper.startOnlineTimer(60*1000);
	}
	
	
	/**
	 * @Description 注销账号后调用
	 */
	private static void setLoggedOut() {
		if(SdkConfig.debugMode) {
			// On its next run, OnlineDataTask stops rescheduling itself and resets
			// OnlineDataHelper.running.
			FeatureFlags.isLoggedIn = false;
		}
	}

	private static void putIfPresent(Map<String, String> params, String key,
			String value) {
		// TextUtils.isEmpty matches both null and zero-length values, so such a key is logged and
		// left out, and the report is sent without it.
		if(TextUtils.isEmpty(value)) {
			LogController.error(TAG, key + " is null or empty");
		}else {
			params.put(key, value);
		}
	}

	/**
	 * @Description 应用置后台
	 */
	private static void setUiHidden() {
		if(SdkConfig.debugMode) {
			// While this is false, OnlineDataTask skips submitting but still reschedules itself.
			FeatureFlags.isUiVisible = false;
		}
	}

	/**
	 * @Description 应用重回前台
	 */
	private static void setUiVisible() {
		if(SdkConfig.debugMode) {
			FeatureFlags.isUiVisible = true;
		}
	}

	
}
