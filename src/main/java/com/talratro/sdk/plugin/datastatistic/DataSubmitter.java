/*
 * Signs a statistics parameter map and sends it as a GET to ServerUrls.data2Url plus a path chosen
 * by report type. FeatureFlags.isSdkEnvironment decides both where the signing secret comes from
 * and which HTTP client sends the request. The outcome goes to SubmitCallback or
 * SubmitResponseHandler, which only log it.
 */
package com.talratro.sdk.plugin.datastatistic;

import com.talratro.config.SdkConfig;
import com.talratro.util.RequestSender;
import com.peldalin.sdk.lib.config.FeatureFlags;
import com.peldalin.sdk.lib.config.ServerUrls;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.internal.RequestHelper;
import com.peldalin.sdk.lib.util.FileUtils;
import com.peldalin.sdk.lib.util.LogController;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 * @Description 统计数据提交webService
 */
public final class DataSubmitter {
	
	/**数据统计类型: 登录*/
	public static final byte TYPE_LOGIN = 0x01;
	/**数据统计类型: 激活游戏*/
	public static final byte TYPE_ACTIVATE = 0x02;
	/**数据统计类型: 在线时长*/
	public static final byte TYPE_ONLINE = 0x03;
	/**数据统计类型: 上报角色数据*/
	public static final byte TYPE_REPORT = 0x04;
	
	
	/**TAG*/
	private static final String TAG = "DataStatisticSubmit";
	
	/**登陆统计服务接口地址*/
	private static final String PATH_LOGIN = "v2/data/login";
	/**激活统计服务接口地址*/
	private static final String PATH_ACTIVATE = "v2/version/activation";
	/**在线时长数据服务接口地址*/
	private static final String PATH_ONLINE = "v2/data/online";
	/**用户数据上报*/
	private static final String PATH_REPORT = "v2/data/report";

	/**
	 * @Description 提交数据
	 * @param type
	 */
	public static void submit(byte type, Map<String, String> params) {
		// 给每个请求增加sign字段
		String sign = buildSign(params);
		
		// The sign is computed before this put, so it never covers itself, and the entry is added
		// to the caller's map.
		params.put("sign", sign);
		
		LogController.debug(TAG, "md5 = " + sign);
		
		String path = null;
		// A type outside the four constants leaves path null.
		switch (type) {
		case TYPE_LOGIN:
			path = PATH_LOGIN;
			break;
		case TYPE_ACTIVATE:
			path = PATH_ACTIVATE;
			break;
		case TYPE_ONLINE:
			path = PATH_ONLINE;
			break;

		case TYPE_REPORT:
			path = PATH_REPORT;
			break;
		default:
			break;
		}
		
		if (params != null) {
			LogController.debug(TAG, "提交统计数据, requestUrl = " + path + "\nparams = " + params.toString());
		}
		// Exceptions raised while starting the request are only logged, and nothing is reported
		// back to the caller.
		try {
			if (FeatureFlags.isSdkEnvironment) {
				RequestHelper.requestClassAsync("GET", ServerUrls.data2Url + path, params, 0, null, new SubmitCallback());
			} else {
				RequestSender.send("get", ServerUrls.data2Url + path, params, new SubmitResponseHandler());
			}
		} catch (Exception e) {
			LogController.error(TAG, "数据统计提交失败");
		}
	}
	
	/**
	 * @Description 生成请求加密所需的sign
	 * @param params
	 * @return
	 */
	private static String buildSign(Map<String, String> params) {
		// Example: {uid=A1, client_id=7} gives "client_id=7" and "uid=A1". These are sorted and
		// joined as "client_id=7&uid=A1", then lowercased to "client_id=7&uid=a1". The secret is
		// appended unchanged and the whole string goes to FileUtils.md5.
		Set<Map.Entry<String, String>> entrySet = params.entrySet();
		/*对参数排序*/
		String[] paramsArr = new String[entrySet.size()];
		int index = 0;
		for(Map.Entry<String, String> entry: entrySet) {
			paramsArr[index] = entry.getKey() + "=" + entry.getValue();
			index ++;
		}
		
		// Sorting compares whole key=value strings, so "a=1" comes before "a_b=2" because '='
		// sorts before '_'.
		Arrays.sort(paramsArr);
		StringBuilder sb = new StringBuilder();
		for(String s: paramsArr) {
			sb.append("&" + s);
		}
		// An empty map gives an empty string, with no leading "&" to drop.
		if (sb.length() > 0) {
			sb.deleteCharAt(0);
		}
		String sortedParams = null;
		try {
			// Lowercasing covers values as well as keys, so values that differ only in case give
			// the same sign.
			sortedParams = sb.toString().toLowerCase();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		LogController.debug(TAG, "decode = " + sortedParams);
		
		/*再加上secret*/
		String appSecret = "";
		try {
			// Outside the SDK environment, the secret is the clientSecret that
			// DataCountHelper.init stores in SdkConfig. If the lookup throws, the sign covers the
			// sorted parameters alone.
			if(FeatureFlags.isSdkEnvironment) {
				appSecret = GlobalCache.getInstance().getClientSecret();
				
			}else {
				appSecret = SdkConfig.getInstance().getParam("clientSecret").toString();
			}
			
		} catch (Exception e) {
			LogController.error(TAG, "get app secret failed");
			e.printStackTrace();
		}
		
		return FileUtils.md5(sortedParams + appSecret);
	}
	
	/**
	 * @Description 提交非安全数据
	 * @param type
	 * @param params
	 */
	private static void sendUnsigned(byte type, Map<String, String> params) {
		// Uses the same path choice and transport as submit, but computes no sign and adds none to
		// params.
		String path = null;
		switch (type) {
		case TYPE_LOGIN:
			path = PATH_LOGIN;
			break;
		case TYPE_ACTIVATE:
			path = PATH_ACTIVATE;
			break;
		case TYPE_ONLINE:
			path = PATH_ONLINE;
			break;
			
		case TYPE_REPORT:
			path = PATH_REPORT;
			break;
		default:
			break;
		}
		
		if(params != null)
			LogController.debug(TAG, "提交统计数据, requestUrl = " + path + "\nparams = " + params.toString());
		try {
			if(FeatureFlags.isSdkEnvironment) {
				RequestHelper.requestClassAsync("GET", ServerUrls.data2Url + path, params, 0, null, new SubmitCallback());
			}else {
				RequestSender.send("get", ServerUrls.data2Url + path, params, new SubmitResponseHandler());
			}
		} catch (Exception e) {
			LogController.error(TAG, "数据统计提交失败");
		}
	}
}
