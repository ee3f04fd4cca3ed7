/*
 * Downloads a URL with a plain GET on a pool thread and passes whatever getBitmap returns to
 * GetResultDispatcher on the main thread.
 */
package com.peldalin.sdk.lib.internal;

import com.peldalin.sdk.lib.internal.RequestHelper.RequestBuilder;
import com.peldalin.sdk.lib.request.BaseRequest;
import com.peldalin.sdk.lib.request.Response;

final class GetRequestTask implements Runnable {

	final String path;
	

	final ResponseListener listener;

	GetRequestTask(String path, ResponseListener listener) {
		this.path = path;
		this.listener = listener;
	}

	@Override
	public final void run() {
		// The path is used as the full URL and skips buildUrl, so no host is prefixed and the
		// builder flags stay 0.
		BaseRequest baseRequest = new RequestBuilder().setMethod("GET")
				.setUrl(path).build();
		Response response = baseRequest.execute(RequestHelper.httpClient);
		ResponseWrapper wrapper = new ResponseWrapper(response);
		Object t = wrapper.getBitmap();
		RequestHelper.MAIN_HANDLER.post(new GetResultDispatcher(this, t));
	}
}
