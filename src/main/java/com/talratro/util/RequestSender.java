package com.talratro.util;

import com.talratro.config.SdkConfig;
import com.talratro.http.HttpClient2;
import com.talratro.http.RequestParams;
import com.talratro.http.ResponseCallback;

import java.util.Map;

public class RequestSender {

	private static HttpClient2 sharedClient = null;
	
	private static HttpClient2 getSharedClient() {
		if (null == sharedClient) {
			
			synchronized (RequestSender.class) {
				if (null == sharedClient) {
					sharedClient = new HttpClient2();
					Object basicInfo = SdkConfig.getInstance().getParam("basicInfo");
					sharedClient.addHeader("Basic-Info", basicInfo != null ? basicInfo.toString() : "");
				}
				
			}
		}
		return sharedClient;
	}
	
	
	public static void send(String method, String url, Map<String, String> params, ResponseCallback callback) {
		RequestParams requestParams = new RequestParams(params);
		if ("POST".equalsIgnoreCase(method)) {
			doPost(url, requestParams, callback);
		} else if ("GET".equalsIgnoreCase(method)) {
			doGet(url, requestParams, callback);
		}
	}

	
	private static void doGet(String url, RequestParams params, ResponseCallback callback) {
		getSharedClient().get(url, params, callback);
	}

	private static void doPost(String url, RequestParams params, ResponseCallback callback) {
		getSharedClient().post(url, params, callback);
	}
}
