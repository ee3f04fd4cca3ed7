/*
 * Core plugin that routes account work to UserLoginManager, role data to RoleInfoCollector and
 * notices to AnnounceRequester. initialize hands start-up to the channel plugin chosen by platform
 * type, starts an update check and submits activation data once per process. onResume and onPause
 * switch role collection on and off.
 */
package com.talratro.sdk.plugin.basic;

import android.app.Activity;
import android.content.Context;

import com.talratro.sdk.plugin.basic.impl.service.AnnounceRequester;
import com.talratro.sdk.plugin.basic.impl.service.RoleInfoCollector;
import com.talratro.sdk.plugin.basic.impl.service.UserLoginManager;
import com.peldalin.sdk.lib.config.FeatureFlags;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.internal.ResourceLoader;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.plugin.AbstractPlugin;
import com.peldalin.sdk.plugin.ChannelPlugin;
import com.peldalin.sdk.plugin.LoginResultCallback;
import com.peldalin.sdk.plugin.PluginManager;
import com.peldalin.sdk.plugin.ResultHandler;
import com.peldalin.sdk.plugin.interfaces.OnPauseListener;
import com.peldalin.sdk.plugin.interfaces.OnResumeListener;
import com.peldalin.sdk.plugin.interfaces.modelinterface.AccountPlugin;
import com.peldalin.sdk.plugin.interfaces.modelinterface.BooleanCallback;
import com.peldalin.sdk.plugin.interfaces.modelinterface.DataReporter;
import com.peldalin.sdk.reslut.UserRoleInfoBean;

import java.util.HashMap;
import java.util.Map;

public class BasicPlugin extends AbstractPlugin implements OnPauseListener,
		OnResumeListener, AccountPlugin {

	/**
	 * Created lazily by getInstance with double-checked locking.
	 */
	private static BasicPlugin instance = null;
	/**
	 * Static, so activation is sent at most once while the class stays loaded, across all
	 * instances and initialize calls.
	 */
	private static boolean activateSubmitted = false;
	private final String logTag = "BasicPlugin";
	private ResourceLoader resourceLoader;

	public BasicPlugin() {
	}

	public static BasicPlugin getInstance() {
		if (instance == null) {
			synchronized (BasicPlugin.class) {
				if (instance == null) {
					instance = new BasicPlugin();
				}
			}
		}
		return instance;
	}

	@Override
	protected void onInitialize(Context context) {
		// resourceLoader stays null until this runs; getString before then throws.
		this.resourceLoader = ResourceLoader.getInstance(context);
	}

	@Override
	public void initialize(Context ctx, ResultHandler handler) {
		ChannelPlugin channelPlugin = ((ChannelPlugin) PluginManager.getInstance(ctx)
				.getPlugin(getPlatformType()));
		// The context is cast to Activity, so initialize needs an Activity, and the plugin named
		// by the platform type must be a ChannelPlugin.
		channelPlugin.initialize((Activity) ctx, handler);

		new UpdateChecker(this).checkUpdate(new CheckCallbackImpl(this));

		if (!activateSubmitted) {
			submitActivateData();
			// The flag is set even when submission failed, since submitActivateData catches its
			// own errors, so no retry follows.
			activateSubmitted = true;
		}
	}

	/**
	 * 激活访问
	 */
	private void submitActivateData() {
		HashMap<String, String> arg = new HashMap();
		arg.put("client_id", GlobalCache.getInstance().getClientId());
		arg.put("channel_id", GlobalCache.getInstance().getChannel());
		// client_id, channel_id and udid come from GlobalCache; user_type is fixed at "0".
		arg.put("user_type", "0");
		arg.put("udid", GlobalCache.getInstance().getUdid());

		DataReporter dataStatistic;
		try {
			dataStatistic = (DataReporter) PluginManager.getInstance(GlobalCache
					.getInstance().getContext())
					.getPlugin("dataStatistic");
			// The flag is set only if the dataStatistic plugin was found and cast; a missing or
			// wrong plugin lands in the catch and is just logged.
			FeatureFlags.isSdkEnvironment = true;
			dataStatistic.submitActivateData(arg);
		} catch (Exception e) {
			LogController.warn("BasicPlugin",
					"data statistic plugin is disable");
		}
	}

	/**
	 * 获取平台类型
	 */
	private String getPlatformType() {
		return GlobalCache.getInstance().getPlatformType();
	}

	@Override
	public void requestAccessToken(int loginType, Map<String, Object> params,
			LoginResultCallback cb) {

		UserLoginManager.getInstance().login(loginType, params, cb);
	}

	public String getString(String key) {
		return this.resourceLoader.getString(key);
	}

	@Override
	public void loginByThird(Map<String, Object> loginInfo,
			LoginResultCallback handler) {
		UserLoginManager.getInstance().thirdPartyLoginAsync(loginInfo, handler);
	}

	@Override
	public void getBasicInfo(LoginResultCallback handler) {
		UserLoginManager.getInstance().guestLoginAsync(handler);
	}

	/**
	 * Sends a third-party login of type "game". Entries of extra are added last, so an extra key
	 * named type, openid or nickname replaces the value set here. The result goes to
	 * PluginResultCallback, which ignores it.
	 */
	public void login(String openid, String nickname,
			Map<String, Object> extra) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "game");
		map.put("openid", openid);
		map.put("nickname", nickname);
		if (extra != null) {
			map.putAll(extra);
		}
		UserLoginManager.getInstance().thirdPartyLoginAsync(map,
				new PluginResultCallback(this));
	}

	@Override
	public void backgroundLogin(Map<String, Object> param,
			LoginResultCallback cb) {
		UserLoginManager.getInstance().registerGuest(param, cb);
	}

	@Override
	public void collectRoleInfo(String state, UserRoleInfoBean param) {
		RoleInfoCollector.getInstance().startCollecting(state, param);
	}

	@Override
	public void onResume(final Activity activity) {
		RoleInfoCollector.getInstance();
		// Resuming turns role collection back on; onPause turns it off.
		RoleInfoCollector.setEnabled(true);
	}

	@Override
	public void onPause(final Activity activity) {
		RoleInfoCollector.getInstance();
		RoleInfoCollector.setEnabled(false);
	}

	@Override
	public void requestAnnounce(BooleanCallback cb) {
		// A null callback means no request is made.
		if (cb != null)
			AnnounceRequester.getInstance().requestAnnounce(cb);
	}

}
