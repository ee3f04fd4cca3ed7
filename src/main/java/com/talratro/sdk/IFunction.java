/*
 * Shared string constants: a login-type parameter key, channel names compared against the platform
 * type, login kind keys, role event names, an anti-addiction query name and an account manager
 * view name.
 */
package com.talratro.sdk;

public interface IFunction {
	
	public final static String PARAM_LOGIN_TYPE = "loginType";

	public final static String CHANNEL_YOULONG = "youlong";
	public final static String CHANNEL_YYB = "yyb";
	/**
	 * HgodSplashActivity matches this against the platform type ignoring case.
	 */
	public final static String CHANNEL_BAIDU = "baidu";
	
	public final static String KEY_GUEST = "guest";
	public final static String KEY_WECHAT = "wechat";
	public final static String KEY_QQ = "qq";

	public final static String ENVENT_ROLE_LEVELUP = "levelup";
	public final static String ENVENT_ROLE_CREATE = "createrole";
	public final static String ENVENT_ROLE_EXIT_SERVER = "exitServer";
	public final static String ENVENT_ROLE_ENTER_SERVER = "enterServer";
	public final static String ENVENT_ROLE_NICKNAME_CHANGE = "nickNameChange";
	public final static String ANTI_ADDICTION_QUERY = "antiAddictionQuery";

	public static final String AccountManagerView = "AccountManager";

}
