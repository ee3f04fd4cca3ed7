/*
 * Runs one request on an executor thread. It builds the request from method, path, flags and
 * parameters, executes it on the shared HTTP client and converts the response to resultClass. It
 * then passes the result to the main thread through ClassResultDispatcher.
 */
package com.peldalin.sdk.lib.internal;

import java.util.Map;

import com.peldalin.sdk.lib.internal.RequestHelper.RequestBuilder;
import com.peldalin.sdk.lib.request.BaseRequest;
import com.peldalin.sdk.lib.request.Response;

final class ClassRequestTask implements Runnable {
	
	final String method;
	
	final String path;
	
	final int flags;
	
	final Map params;
	
	final Class resultClass;
	
	final ResponseListener listener;

	ClassRequestTask(String method, String path, int flags, Map params, Class resultClass, ResponseListener listener) {
		this.method = method;
		this.path = path;
		this.flags = flags;
		this.params = params;
		this.resultClass = resultClass;
		this.listener = listener;
	}

	@Override
	public final void run() {
		RequestBuilder builder = new RequestBuilder();
		builder.setMethod(method);
		// buildUrl uses the flags to choose the host prefix, and the same flags are then stored on
		// the builder for the request itself.
		builder.setUrl(RequestBuilder.buildUrl(path, flags));
		builder.setFlags(flags);
		builder.setParams(params);
		
		BaseRequest baseRequest = builder.build();
		Response response = baseRequest.execute(RequestHelper.httpClient);
		
		ResponseWrapper wrapper = new ResponseWrapper(response);
		Object result = wrapper.getAs(resultClass);

		// Posting to the main handler means the listener runs on the main thread, not on the pool
		// thread that did the network work.
		RequestHelper.MAIN_HANDLER.post(new ClassResultDispatcher(this, result));
	}
}
