/*
 * Sends a raw byte body by POST on a pool thread, converts the response, and posts the result to
 * the main thread as a ResponseDelivery.
 */
package com.peldalin.sdk.lib.internal;

import com.peldalin.sdk.lib.internal.RequestHelper.RequestBuilder;
import com.peldalin.sdk.lib.request.Response;

final class RawPostRequestTask implements Runnable {

	final String path;

	final int flags;

	final String contentType;

	final byte[] body;

	final ResponseListener listener;
	
	RawPostRequestTask(String path, int flags, String contentType, byte[] body, ResponseListener listener) {
		this.path = path;
		this.flags = flags;
		this.contentType = contentType;
		this.body = body;
		this.listener = listener;
	}

	@Override
	public final void run() {
		RequestBuilder builder = new RequestBuilder();
		builder.setMethod("POST");
		builder.setUrl(RequestBuilder.buildUrl(path, flags));
		builder.setFlags(flags);
		// With both contentType and body non-null, build picks the body POST request; if either is
		// null it falls back to a parameter POST.
		builder.setBody(contentType, body);
		
		Response response = builder.build().execute(RequestHelper.httpClient);
		ResponseWrapper wrapper = new ResponseWrapper(response);
		Object result = wrapper.getAs((Class) null);
		// The network call and conversion still happen with a null listener; only the main-thread
		// delivery is skipped.
		if (listener != null) {
			RequestHelper.MAIN_HANDLER.post(new ResponseDelivery(this, result));
		}
	}
}
