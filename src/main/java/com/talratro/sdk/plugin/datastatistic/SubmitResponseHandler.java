/*
 * The AsyncHttpResponseHandler that DataSubmitter passes to RequestSender outside the SDK
 * environment. It only logs the outcome: the status code and body on success, and just the status
 * code on failure.
 */
package com.talratro.sdk.plugin.datastatistic;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.peldalin.sdk.lib.util.LogController;

import org.apache.http.Header;

final class SubmitResponseHandler extends AsyncHttpResponseHandler {
	
	/**
	 * @see com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(int, Header[], byte[])
	 */
	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		LogController.debug("DataStatisticSubmit", "数据提交成功");
		try {
			LogController.debug("DataStatisticSubmit", "statusCode = " + statusCode);
			// The body is decoded as UTF-8, and a null body logs as empty. The catch covers the
			// checked UnsupportedEncodingException that this String constructor declares.
			LogController.debug("DataStatisticSubmit", "responBody = " + (responseBody != null ?  new String(responseBody, "UTF-8") : ""));
		} catch (Exception e) {
			LogController.error("DataStatisticSubmit", "不支持的字符编码");
		}
	}
	
	/**
	 * @see com.loopj.android.http.AsyncHttpResponseHandler#onFailure(int, Header[], byte[], java.lang.Throwable)
	 */
	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		LogController.debug("DataStatisticSubmit", "数据提交失败");
		try {
			LogController.error("DataStatisticSubmit", "statusCode = " + statusCode);
		} catch (Exception e) {
			e.printStackTrace();
			LogController.error("DataStatisticSubmit", "不支持的字符编码");
		}
	}
}
