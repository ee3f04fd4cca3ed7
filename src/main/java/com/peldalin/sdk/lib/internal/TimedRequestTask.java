/*
 * Runs a request like ClassRequestTask but with its own timeout. It builds the request from
 * method, path, flags, parameters and timeout, and executes it on the shared client from a pool
 * thread. It then converts the response to resultClass and posts the result to the main thread
 * through TimedResultDispatcher.
 */
package com.peldalin.sdk.lib.internal;

import java.util.Map;

import com.peldalin.sdk.lib.internal.RequestHelper.RequestBuilder;
import com.peldalin.sdk.lib.request.BaseRequest;
import com.peldalin.sdk.lib.request.Response;

final class TimedRequestTask implements Runnable {

	final String method;

	final String path;

	final int flags;

	final Map params;

	/**
	 * Widened to long for setTimeout; any value, 0 included, is passed on without a check.
	 */
	final int timeout;

	final Class resultClass; 

	final ResponseListener listener;

	TimedRequestTask(String method, String path, int flags, Map params, int timeout, Class resultClass,
			ResponseListener listener) {
		this.method = method;
		this.path = path;
		this.flags = flags;
		this.params = params;
		this.timeout = timeout;
		this.resultClass = resultClass;
		this.listener = listener;
	}

	@Override
	public final void run() {
		RequestBuilder builder = new RequestBuilder();
		builder.setMethod(method);
		builder.setUrl(RequestBuilder.buildUrl(path, flags));
		builder.setFlags(flags);
		builder.setParams(params);
		// setTimeout marks hasTimeout so the request knows to apply it.
		builder.setTimeout(timeout);
		
		BaseRequest baseRequest = builder.build();
		Response response = baseRequest.execute(RequestHelper.httpClient);

		ResponseWrapper wrapper = new ResponseWrapper(response);
		Object result = wrapper.getAs(resultClass);
		
		// If getAs returns a ServerError, the dispatcher routes it to onError instead of
		// onSuccess.
		RequestHelper.MAIN_HANDLER.post(new TimedResultDispatcher(this, result));
	}
}
