/*
 * Downloads a URL by plain GET on a pool thread and writes the body to savePath through
 * ResponseWrapper.writeTo. It then posts the returned value to the main thread through
 * StringResultDispatcher.
 */
package com.peldalin.sdk.lib.internal;

import com.peldalin.sdk.lib.internal.RequestHelper.RequestBuilder;
import com.peldalin.sdk.lib.request.BaseRequest;
import com.peldalin.sdk.lib.request.Response;

final class StringRequestTask implements Runnable {

	final String url;

	final String savePath;

	final ResponseListener listener;

	StringRequestTask(String url, String savePath, ResponseListener listener){
		this.url = url;
		this.savePath = savePath;
		this.listener = listener;
	}

	@Override
	public final void run(){
		// The url is used unchanged, with no host prefix and no flags.
		RequestBuilder requestBuilder = new RequestBuilder()
		.setMethod("GET")
		.setUrl(url);
		BaseRequest baseRequest = requestBuilder.build();
		Response response = baseRequest.execute(RequestHelper.httpClient);
		ResponseWrapper wrapper = new ResponseWrapper(response);
		String str = wrapper.writeTo(savePath);
		// StringResultDispatcher turns a null str into a NETWORK_ERROR callback.
		RequestHelper.MAIN_HANDLER.post(new StringResultDispatcher(this, str));
	}
}
