package com.peldalin.sdk.lib.internal;

import com.peldalin.sdk.lib.internal.RequestHelper.RequestBuilder;
import com.peldalin.sdk.lib.request.BaseRequest;
import com.peldalin.sdk.lib.request.Response;

final class StringRequestTask implements Runnable {

	/**
	 * The field called method actually holds the URL to fetch; the HTTP method is always GET.
	 */
	final String method;

	final String key;

	final ResponseListener listener;

	StringRequestTask(String method, String key, ResponseListener listener){
		this.method = method;
		this.key = key;
		this.listener = listener;
	}

	@Override
	public final void run(){
		RequestBuilder requestBuilder = new RequestBuilder()
		.setMethod("GET")
		.setUrl(method);
		BaseRequest baseRequest = requestBuilder.build();
		Response response = baseRequest.execute(RequestHelper.httpClient);
		ResponseWrapper wrapper = new ResponseWrapper(response);
		// A null string is read by StringResultDispatcher as a network error.
		String str = wrapper.writeTo(key);
		RequestHelper.MAIN_HANDLER.post(new StringResultDispatcher(this, str));
	}
}
