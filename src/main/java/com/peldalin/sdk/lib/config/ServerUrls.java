/*
 * Fixed base URLs for the production, sandbox and development servers, picked by GlobalConfig's
 * platform switch, plus public data and notice endpoints.
 */
package com.peldalin.sdk.lib.config;

public final class ServerUrls {

    /**
     * The host fields are protected in a final class, so in practice only code in this package,
     * such as GlobalConfig, can read them.
     */
    protected static final String devOpenHost = "http://dev.sdk.example/";
	protected static final String openHost = "https://open.sdk.example/";
    protected static final String sandboxOpenHost = "http://sandbox.sdk.example/";

    protected static final String devOauthHost = "http://dev.sdk.example/";
	protected static final String oauthHost = "https://oauth.sdk.example/";
    protected static final String sandboxOauthHost = "http://sandbox.sdk.example/";

    protected static final String devPayHost = "http://dev.sdk.example/";
	protected static final String payHost = "https://pay.sdk.example/";
    protected static final String sandboxPayHost = "http://sandbox.sdk.example/";

    protected static final String devHostD = "http://dev.sdk.example/";
	protected static final String emptyUrl = "";
	/**
	 * These public endpoints can be read from outside the package; the test data URL differs from
	 * this one only in its host.
	 */
	public static final String dataUrl = "http://data.sdk.example/v1/data/online";
    public static final String testDataUrl = "http://test.data.sdk.example/v1/data/online";

    public static final String noticeUrl = "http://notice.sdk.example/get.php";

    public static final String data2Url = "http://data2.sdk.example/";

}
