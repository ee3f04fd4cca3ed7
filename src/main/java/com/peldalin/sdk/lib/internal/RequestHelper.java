/*
 * Holds the shared HTTP client, the request executor and a main-thread Handler, and offers two
 * kinds of request entry points. Blocking methods build, execute and convert a request on the
 * calling thread; Async methods hand the same work to a task on the executor. RequestBuilder turns
 * a method, URL, flags, parameters and optional body into a request object. The signed request
 * classes read the flag bits at prepare time to decide whether to add the Authorization-Info and
 * Basic-Info headers. Class initialization creates httpClient and executor, which every request
 * path relies on.
 */
package com.peldalin.sdk.lib.internal;

import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

import com.peldalin.sdk.lib.config.GlobalConfig;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.lib.request.BaseRequest;
import com.peldalin.sdk.lib.request.Response;
import com.peldalin.sdk.lib.request.RetryPolicy;
import com.peldalin.sdk.lib.request.UploadRequest;

public final class RequestHelper {

	private static final String LOG_TAG="RequestHelper";

	/**
	 * Each flag is a distinct bit (1, 16, 256, 4096, 65536, 1048576), so flags are combined with |
	 * and tested with & in one int.
	 */
	public static final int FLAG_NONE = 0;

	/**
	 * When set, prepare skips signRequest, so no Authorization-Info header is added.
	 */
	public static final int FLAG_NO_SIGN = 1;

	/**
	 * Makes buildUrl prefix GlobalConfig.oauthUrl, unless FLAG_SECONDARY_HOST is also set.
	 */
	public static final int FLAG_ALT_HOST = 1 << 4;

	/**
	 * When set, prepare leaves out the Basic-Info header.
	 */
	public static final int FLAG_NO_BASIC_INFO = 1 << 8;

	/**
	 * Makes JsonPostRequest send the parameters as a JSON body instead of the superclass entity.
	 */
	public static final int FLAG_JSON_BODY = 1 << 12;

	/**
	 * Read only when FLAG_JSON_BODY is also set; the JSON text is then sent as is rather than
	 * URL-encoded.
	 */
	public static final int FLAG_NO_URL_ENCODE = 1 << 16;

	/**
	 * Makes buildUrl prefix GlobalConfig.payUrl. It is tested before FLAG_ALT_HOST, so it wins
	 * when both are set.
	 */
	public static final int FLAG_SECONDARY_HOST = 1 << 20;

	/**
	 * Equals 257 (1 | 256): no signature and no Basic-Info header.
	 */
	public static final int FLAG_SKIP_SIGN_AND_BASIC = FLAG_NO_SIGN | FLAG_NO_BASIC_INFO;

	/**
	 * Package-private so the task classes read it directly; code in other packages goes through
	 * getHttpClient.
	 */
	static HttpClient httpClient;
	public static HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Runs every Async task; it is set once in the static block.
	 */
	static ThreadPoolExecutor executor;
	public static ThreadPoolExecutor getExecutor() {
		return executor;
	}

	/**
	 * 用于在内部回调主线程
	 */
	static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	static {
		final HttpParams params = new BasicHttpParams();

		// The connection pool allows 20 connections per route and 100 overall, shared through the
		// thread-safe manager created below.
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(20));
		ConnManagerParams.setMaxTotalConnections(params, 100);

		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Registering both schemes lets absolute URLs and configured hosts use http on port 80 or
		// https on port 443.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		final SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		schemeRegistry.register(new Scheme("https", sf, 443));

		// Turning off Expect: 100-continue sends POST bodies without waiting for an interim server
		// reply.
		HttpProtocolParams.setUseExpectContinue(params, false);

		final ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
		httpClient = new DefaultHttpClient(manager, params);
		// Core and maximum size are both 10 and the queue is unbounded, so an eleventh concurrent
		// task waits in the queue. RejectedTaskHandler is reached only when the executor refuses a
		// task, such as after shutdown.
		executor = new ThreadPoolExecutor(10, 10, 30l, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new RejectedTaskHandler());
	}

	/**
	 * Runs the whole request on the calling thread and returns whatever ResponseWrapper.getAs
	 * produces for clazz.
	 */
	public static Object requestClass(String method, String path, Map<String, ?> params, int flags, Class<?> clazz){
		RequestBuilder builder = new RequestBuilder();
		builder.setMethod(method);
		builder.setUrl(RequestBuilder.buildUrl(path, flags));
		builder.setFlags(flags);
		builder.setParams(params);
		BaseRequest baseRequest = builder.build();
		Response response = baseRequest.execute(httpClient);
		ResponseWrapper wrapper = new ResponseWrapper(response);
		return wrapper.getAs(clazz);
	}

	/**
	 * Same steps as requestClass, but converts to a reflected Type, which can also describe
	 * generic targets such as a List of a given element class.
	 */
	private static Object requestType(String method, String path, Map<String, ?> params, int flags, Type type){
		RequestBuilder builder = new RequestBuilder();
		builder.setMethod(method);
		builder.setUrl(RequestBuilder.buildUrl(path, flags));
		builder.setFlags(flags);
		builder.setParams(params);
		BaseRequest baseRequest = builder.build();
		Response response = baseRequest.execute(httpClient);
		ResponseWrapper wrapper = new ResponseWrapper(response);
		return wrapper.getAs(type);
	}

	/**
	 * Returns at once; the request runs on the executor and the listener is called on the main
	 * thread.
	 */
	public static void requestClassAsync(String method, String path, Map<String, ?> params, int flags, Class<?> clazz, ResponseListener listener){
		executor.execute(new ClassRequestTask(method, path, flags, params, clazz, listener));
	}

	private static void requestTypeAsync(String method, String path, Map<String, ?> params, int flags, Type type, ResponseListener listener){
		executor.execute(new TypeRequestTask(method, path, flags, params, type, listener));
	}

	/**
	 * Like requestClassAsync, but the task also sets a timeout on the builder.
	 */
	private static void requestTimedAsync(String method, String path, Map<String, ?> params, int flags, Class<?> clazz, int timeout, ResponseListener listener){
		executor.execute(new TimedRequestTask(method, path, flags, params, timeout, clazz, listener));
	}

	/**
	 * 下载
	 */
	private static void getAsync(String url, ResponseListener listener){
		executor.execute(new GetRequestTask(url, listener));
	}

	/**
	 * 下载
	 */
	private static Object get(String url) {
		// Uses the url unchanged, without buildUrl, so no host is prefixed and flags stay 0; the
		// response is read as a bitmap.
		BaseRequest baseRequest = new RequestBuilder().setMethod("GET")
				.setUrl(url).build();
		Response response = baseRequest.execute(httpClient);
		ResponseWrapper wrapper = new ResponseWrapper(response);
		return wrapper.getBitmap();
	}

	/**
	 * 下载
	 */
	private static void getStringAsync(String url, String savePath, ResponseListener listener){
		executor.execute(new StringRequestTask(url, savePath, listener));
	}

	/**
	 * 下载
	 *
	 * @param url 文件url
	 *
	 */
	private static String getString(String url, String savePath) {
		// The response body is written to savePath instead of being converted into an object.
		BaseRequest baseRequest = new RequestBuilder().setMethod("GET")
				.setUrl(url).build();
		Response response = baseRequest.execute(httpClient);
		ResponseWrapper wrapper = new ResponseWrapper(response);
		// writeTo gives back savePath, or null when nothing was written.
		String str = wrapper.writeTo(savePath);
		return str;
	}

	/***
	 * post 二进制流
	 */
	private static void postAsync(String contentType, byte[] body,
			String path, int flags, final ResponseListener listener){
		// The task constructor takes path and flags before contentType and body, a different
		// argument order from this method.
		executor.execute(new RawPostRequestTask(path, flags, contentType, body, listener));
	}

	/**
	 * post 二进制流
	 */
	private static void postAsyncWithParams(String contentType, byte[] body, String path, int flags,
			Map<String, ?> params,
			final ResponseListener listener){
		// Unlike postAsync, parameters travel along with the raw body.
		executor.execute(new PostRequestTask(path, flags, params, body, contentType, listener));
	}

	/**
	 * Returns the raw Response without a ResponseWrapper, leaving status and body handling to the
	 * caller.
	 */
	private static Response post(String contentType, byte[] body, String path, int flags) {
		RequestBuilder builder = new RequestBuilder();
		builder.setMethod("POST");
		builder.setUrl(RequestBuilder.buildUrl(path, flags));
		builder.setFlags(flags);
		builder.setBody(contentType, body);
		return builder.build().execute(httpClient);
	}

	/** 签名算法 */
	static String SIGN_ALGORITHM = "HmacSHA1";

	/**
	 * Returns true, so at the call sites that check it only FLAG_NO_SIGN decides whether a request
	 * is signed.
	 */
	private static boolean isSigningEnabled() {
		return true;
	}

	/**
	 * Adds an Authorization-Info header computed from the request URL, the request parameters, and
	 * the client id and access token from GlobalCache.
	 */
	private static void signRequest(HttpUriRequest request,
			Map<String, ?> params, String httpMethod) {
		LogController.log(LOG_TAG,"scheme="+request.getURI().getScheme()+"***authority="+request.getURI().getRawAuthority()+
				"***paht="+request.getURI().getRawPath()+"***method="+httpMethod);
		// The signed URL is scheme, raw authority and raw path only: the query is left out and the
		// path keeps its encoded form.
		StringBuilder sb = new StringBuilder();
		sb.append(request.getURI().getScheme()).append("://")
		.append(request.getURI().getRawAuthority())
		.append(request.getURI().getRawPath());
		String requestUrl = sb.toString();
		GlobalCache globalCache=GlobalCache.getInstance();
		String clientId = globalCache.getClientId();
		String accessToken = globalCache.getAccessToken();
		String oauthTimestamp = OAuthUtils.getTimestamp();
		String oauthNonce = OAuthUtils.getNonce();
		String oauthVersion = "4.0";
		// Copying keeps the signing fields out of the map the request sends. params must not be
		// null here, since the HashMap copy constructor rejects null.
		Map<String, Object> oauthParams = new HashMap<String, Object>(params);
		// These fixed keys are put after the copy, so they replace any caller parameter with the
		// same name.
		oauthParams.put("access_token", accessToken);
		oauthParams.put("boysp_sign_key", "boysp_sign_value");
		oauthParams.put("client_id", clientId);
		oauthParams.put("oauth_timestamp", oauthTimestamp);
		oauthParams.put("oauth_nonce", oauthNonce);
		oauthParams.put("oauth_version", oauthVersion);
		// Any failure while signing is printed and swallowed, so the request still goes out
		// without the Authorization-Info header.
		try {
			String oauthSignature = OAuthUtils.createSignature(oauthParams,
					requestUrl, httpMethod);
			LogController.log(LOG_TAG, oauthSignature);
			// Names and values alternate in the array, and the same timestamp and nonce used for
			// the signature go into the header so both sides agree.
			String oauthDC = OAuthUtils.buildAuthHeader(new String[]{"client_id",
					clientId, "access_token", accessToken,
					"oauth_signature", oauthSignature,
					"oauth_timestamp", oauthTimestamp,
					"oauth_nonce", oauthNonce,
					"oauth_version", "4.0"});
			request.addHeader("Authorization-Info", oauthDC);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 对POST请求的签名处理
	 */
	abstract static class SignedPostRequest extends UploadRequest {

		/**
		 * Supplies the Basic-Info header value; it is called only when FLAG_NO_BASIC_INFO is
		 * clear.
		 */
		protected abstract String getBasicInfo();

		@Override
		protected void prepare(HttpClient httpClient, HttpUriRequest req) {
			// Superclass preparation runs first, then the signature and Basic-Info headers are
			// added to the prepared request.
			super.prepare(httpClient, req);

			final int flags = getFlags();
			if ((flags & FLAG_NO_SIGN) == 0 && isSigningEnabled()) {
				signRequest(req, getParams(), "POST");
			}
			if ((flags & FLAG_NO_BASIC_INFO) == 0) {
				req.addHeader("Basic-Info", getBasicInfo());
			}
		}

	}

	/**
	 * 对POST请求的签名处理
	 */
	abstract static class JsonPostRequest extends com.peldalin.sdk.lib.request.PostRequest {

		protected abstract String getBasicInfo();

		/**
		 * With FLAG_JSON_BODY set, the entity is the parameter map as JSON; otherwise the
		 * superclass builds it.
		 */
		@Override
		protected final HttpEntity createEntity(HttpUriRequest req) throws UnsupportedEncodingException {
			HttpEntity entity;

			final int flags = getFlags();
			if ((flags & FLAG_JSON_BODY) != 0) {
				final Map<String, ?> params = getParams();
				StringEntity strEntity;
				boolean skipUrlEncode = (flags & FLAG_NO_URL_ENCODE) != 0;
				String strParams;
				// Null or empty parameters give an empty body that is still labelled
				// application/json.
				if (params == null || params.size() <= 0) {
					strParams = "";
					strEntity = new StringEntity(strParams, "UTF-8");
				} else {
					// For example, {name=a b} becomes {"name":"a b"}, and without
					// FLAG_NO_URL_ENCODE it is sent as %7B%22name%22%3A%22a+b%22%7D.
					strParams = new JSONObject(params).toString();
					if (skipUrlEncode) {
						strEntity = new StringEntity(strParams, "UTF-8");
					} else {
						String encodeStr = URLEncoder.encode(strParams, "UTF-8");
						strEntity = new StringEntity(encodeStr, "UTF-8");
					}
				}
				strEntity.setContentType("application/json");
				entity = strEntity;
			} else {
				entity = super.createEntity(req);
			}
			return entity;
		}

		@Override
		protected void prepare(HttpClient httpClient, HttpUriRequest req) {
			super.prepare(httpClient, req);

			final int flags = getFlags();
			// Signs whenever FLAG_NO_SIGN is clear; isSigningEnabled is not consulted here.
			if ((flags & FLAG_NO_SIGN) == 0) {
				signRequest(req, getParams(), "POST");
			}

			if ((flags & FLAG_NO_BASIC_INFO) == 0) {
				req.addHeader("Basic-Info", getBasicInfo());
			}
		}

	}

	/**
	 * 对Get请求的签名处理
	 */
	abstract static class SignedGetRequest extends com.peldalin.sdk.lib.request.GetRequest {

		/**
		 * Supplies the Basic-Info header for GET requests when FLAG_NO_BASIC_INFO is clear.
		 */
		protected abstract String getBasicInfo();

		@Override
		protected void prepare(HttpClient httpClient, HttpUriRequest req) {
			super.prepare(httpClient, req);

			final int flags = getFlags();
			if ((flags & FLAG_NO_SIGN) == 0 && isSigningEnabled()) {
				// Passing "GET" makes the signature cover the method actually used.
				signRequest(req, getParams(), "GET");
			}

			if ((flags & FLAG_NO_BASIC_INFO) == 0) {
				req.addHeader("Basic-Info", getBasicInfo());
			}
		}

	}

	/**
	 * 请求生成辅助类
	 */
	public static final class RequestBuilder {

		/**
		 * Set only by setTimeout, so an explicit timeout of 0 can be told apart from no timeout at
		 * all.
		 */
		boolean hasTimeout = false;

		long timeout;

		String url;

		int flags;

		String contentType;

		byte[] body;

		String fieldName;

		/**
		 * Defaults to GET, so a builder that never calls setMethod builds a parameter GET request.
		 */
		private String method = "GET";

		HashMap<String, String> headers = new HashMap<String, String>();

		Map<String, ?> params;

		RetryPolicy retryPolicy;

		public static String buildUrl(String requestUrl, int flags){
			StringBuilder sb = new StringBuilder();

			if (requestUrl.startsWith("https://") || requestUrl.startsWith("http://")) {
				sb.append(requestUrl);
			} else {
				// The secondary host is tested first, so flags 1048592 (both host bits set) pick
				// payUrl.
				if ((flags & FLAG_SECONDARY_HOST) != 0) {
					if (GlobalConfig.payUrl != null) {
						sb.append(GlobalConfig.payUrl);
					}
				} else if ((flags & FLAG_ALT_HOST) != 0) {
					if (GlobalConfig.oauthUrl != null) {
						sb.append(GlobalConfig.oauthUrl);
					}
				} else {
					if (GlobalConfig.openUrl != null) {
						sb.append(GlobalConfig.openUrl);
					}
				}

				sb.append(requestUrl);
			}
			return sb.toString();
		}

		public final RequestBuilder setTimeout(long timeout){
			this.timeout = timeout;
			hasTimeout = true;
			return this;
		}

		public final RequestBuilder setUrl(String url) {
			this.url = url;
			return this;
		}

		/**
		 * Unlike the chained setters, setFlags and setBody return void, so they must be called as
		 * separate statements.
		 */
		public final void setFlags(int flags) {
			this.flags = flags;
		}

		public final void setBody(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}

		private void setFieldName(String fieldName){
			this.fieldName = fieldName;
		}

		private void addHeader(String name, String value) {
			headers.put(name, value);
		}

		public final RequestBuilder setMethod(String method){
			this.method = method;
			return this;
		}

		public final RequestBuilder setParams(Map<String, ?> params){
			this.params = params;
			return this;
		}

		private RequestBuilder setRetryPolicy(RetryPolicy retryPolicy){
			this.retryPolicy = retryPolicy;
			return this;
		}

		/**
		 * 构建网络请求对象
		 */
		public final BaseRequest build(){
			BaseRequest baseRequest;
			// Method names match without regard to case. A POST with both contentType and body
			// sends that body; otherwise it sends its parameters.
			if (method.equalsIgnoreCase("POST")) {
				if (contentType != null && body != null) {
					baseRequest = new BodyPostRequest(this);
				} else {
					baseRequest = new ParamsPostRequest(this);
				}
			} else if (method.equalsIgnoreCase("GET")) {
				baseRequest = new ParamsGetRequest(this);
			} else {
				// Any method other than GET or POST, such as PUT, is refused here before anything
				// is executed.
				throw new IllegalArgumentException("Method '" + method + "' is not supported.");
			}
			return baseRequest;
		}
	}
}
