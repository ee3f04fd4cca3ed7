/*
 * Sends GET or POST requests through one lazily built AsyncHttpClient that every call shares, and
 * that client carries a Basic-Info header taken from SdkConfig.
 */
package com.talratro.util;

import com.talratro.config.SdkConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class RequestSender {

	private static volatile AsyncHttpClient sharedClient = null;
	
	private static AsyncHttpClient getSharedClient() {
		// Double-checked locking on a volatile field: the first caller builds the client under the
		// class lock, and later callers read the field without locking. The header value is read
		// only once, so later changes to basicInfo do not reach it.
		if (null == sharedClient) {
			
			synchronized (RequestSender.class) {
				if (null == sharedClient) {
					// Published only once it carries its header.
					AsyncHttpClient client = new AsyncHttpClient();
					Object basicInfo = SdkConfig.getInstance().getParam("basicInfo");
					client.addHeader("Basic-Info", basicInfo != null ? basicInfo.toString() : "");
					sharedClient = client;
				}
				
			}
		}
		return sharedClient;
	}
	
	
	public static void send(String method, String url, Map<String, String> params, AsyncHttpResponseHandler callback) {
		RequestParams requestParams = new RequestParams(params);
		// Method names match without regard to case. Any other method sends nothing and never
		// calls back.
		if ("POST".equalsIgnoreCase(method)) {
			doPost(url, requestParams, callback);
		} else if ("GET".equalsIgnoreCase(method)) {
			doGet(url, requestParams, callback);
		}
	}

	
	private static void doGet(String url, RequestParams params, AsyncHttpResponseHandler callback) {
		getSharedClient().get(url, params, callback);
	}

	private static void doPost(String url, RequestParams params, AsyncHttpResponseHandler callback) {
		getSharedClient().post(url, params, callback);
	}
}
