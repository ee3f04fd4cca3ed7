/*
 * Runs a request on a pool thread and converts the response to a reflected Type, which unlike a
 * Class can carry generic arguments. It then posts the result to the main thread through
 * TypeResultDispatcher.
 */
package com.peldalin.sdk.lib.internal;

import java.lang.reflect.Type;
import java.util.Map;

import com.peldalin.sdk.lib.internal.RequestHelper.RequestBuilder;
import com.peldalin.sdk.lib.request.BaseRequest;
import com.peldalin.sdk.lib.request.Response;

final class TypeRequestTask implements Runnable {

	final String method;

	final String path;

	final int flags;

	final Map params;

	final Type resultType;

	final ResponseListener listener;

	TypeRequestTask(String method, String path, int flags, Map params, Type resultType, ResponseListener listener) {
		this.method = method;
		this.path = path;
		this.flags = flags;
		this.params = params;
		this.resultType = resultType;
		this.listener = listener;
	}

	@Override
	public final void run() {
		RequestBuilder requestBuilder = new RequestBuilder();
		requestBuilder.setMethod(method);
		// buildUrl resolves the host from the flags before the flags are also stored on the
		// builder.
		requestBuilder.setUrl(RequestBuilder.buildUrl(path, flags));
		requestBuilder.setFlags(flags);
		requestBuilder.setParams(params);

		BaseRequest baseRequest = requestBuilder.build();
		Response response = baseRequest.execute(RequestHelper.httpClient);

		ResponseWrapper wrapper = new ResponseWrapper(response);
		// Only the conversion target differs from ClassRequestTask; building and executing the
		// request are the same.
		Object result = wrapper.getAs(resultType);
		
		RequestHelper.MAIN_HANDLER.post(new TypeResultDispatcher(this, result));
	}
}
