/*
 * Uploads the logged-in user's role details to a data endpoint, once right away and then on a
 * repeating schedule. startCollecting stores the event under a preference key and uploads
 * immediately. On its first call it also starts a single-thread scheduler that uploads again after
 * 30 seconds and then every 60 seconds. Each upload reads the user and role from GlobalCache
 * rather than from the bean passed in, which only has to be non-null. The event sent is read back
 * from preferences, so a later startCollecting changes what the periodic task sends, and a
 * successful upload clears it.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import android.text.TextUtils;

import com.peldalin.sdk.lib.config.FeatureFlags;
import com.peldalin.sdk.lib.config.ServerUrls;
import com.peldalin.sdk.lib.config.GlobalConfig;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.internal.RequestHelper;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.lib.util.PreferenceUtil;
import com.peldalin.sdk.reslut.UserInfo;
import com.peldalin.sdk.reslut.UserRoleInfoBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class RoleInfoCollector {

    private final String eventKey;
    private static RoleInfoCollector sInstance;
    private static byte[] mLock = new byte[0];
    /**
     * A static switch checked on each upload; turning it off stops the sends but leaves the
     * scheduler running.
     */
    private static boolean isEnabled = true;

    /**
     * Created on the first startCollecting and not shut down in this class, so later calls only
     * store the event and upload once.
     */
    ScheduledExecutorService scheduler = null;

    private RoleInfoCollector() {
        this.eventKey = "KEY_COLLECT_INFO_EVENT";
    }

    public static RoleInfoCollector getInstance() {
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null) {
                    sInstance = new RoleInfoCollector();
                }
            }
        }
        return sInstance;
    }

    public static void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public final void startCollecting(String event, UserRoleInfoBean userRoleInfoBean) {
        // A null or empty event is stored as "", which collectRoleInfo treats as having no
        // eventkey.
        PreferenceUtil.putString(this.eventKey, TextUtils.isEmpty(event) ? "" : event);
        collectRoleInfo(event, userRoleInfoBean);
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // The task captures this call's bean; beans passed in later affect only the immediate
            // upload above, and even then only through its null check.
            scheduler.scheduleAtFixedRate(new RoleInfoCollectTask(this, event, userRoleInfoBean), 30, 60, TimeUnit.SECONDS);
        }
    }

    final void collectRoleInfo(String event, UserRoleInfoBean userRoleInfoBean) {
        // A UserInfo must already be cached, since a null here throws NullPointerException before
        // the guard below is reached.
        final String uid = ((UserInfo) GlobalCache.getInstance().getUserBasicInfo()).uid;
        LogController.info("CollectInfo", "uid " + uid);
        final String openid = ((UserInfo) GlobalCache.getInstance().getUserBasicInfo()).openid;
        LogController.info("CollectInfo", "openid " + openid);
        Map hashMap = new HashMap();
        // Nothing is sent unless the bean is non-null, a uid is known, collection is enabled, and
        // FeatureFlags.isLoggedIn has been set by notifyLoginSuccess.
        if (!(userRoleInfoBean == null || uid == null || !isEnabled)) {
            if (FeatureFlags.isLoggedIn) {
                // Role fields come from the user_role_info cache entry, not from the argument, and
                // a missing entry throws at toString below.
                UserRoleInfoBean cachedRoleInfo = (UserRoleInfoBean) GlobalCache.getInstance().getCache("user_role_info");
                LogController.info("CollectInfo", "收集角色参数");
                LogController.info("CollectInfo", cachedRoleInfo.toString());
                hashMap.put("uid", uid);
                hashMap.put("v", "2");
                hashMap.put("openid", openid);
                // Blank fields are sent as empty strings so that every key is present; for
                // example, a null vip is sent as vip_grade with an empty value.
                hashMap.put("role_id", TextUtils.isEmpty(cachedRoleInfo.roleId) ? "" : cachedRoleInfo.roleId);
                hashMap.put("grade", TextUtils.isEmpty(cachedRoleInfo.grade) ? "" : cachedRoleInfo.grade);
                hashMap.put("blance", TextUtils.isEmpty(cachedRoleInfo.blance) ? "" : cachedRoleInfo.blance);
                hashMap.put("vip_grade", TextUtils.isEmpty(cachedRoleInfo.vip) ? "" : cachedRoleInfo.vip);
                hashMap.put("server_id", TextUtils.isEmpty(cachedRoleInfo.serverId) ? "" : cachedRoleInfo.serverId);
                hashMap.put("server_name", TextUtils.isEmpty(cachedRoleInfo.serverName) ? "" : cachedRoleInfo.serverName);
                hashMap.put("role_create_time", TextUtils.isEmpty(cachedRoleInfo.createTime) ? "" : cachedRoleInfo.createTime);
                hashMap.put("role_nickname", TextUtils.isEmpty(cachedRoleInfo.nickName) ? "" : cachedRoleInfo.nickName);
                // The latest event stored by startCollecting, also for the periodic task.
                String latestEvent = PreferenceUtil.getString(this.eventKey);
                if (!TextUtils.isEmpty(latestEvent)) {
                    hashMap.put("eventkey", latestEvent);
                    LogController.info("CollectInfo", latestEvent);
                }
                // Release builds post to dataUrl and others to testDataUrl; the call returns at
                // once, and RoleInfoCallback handles the outcome.
                RequestHelper.requestClassAsync("POST", GlobalConfig.platform == GlobalConfig.PLATFORM_RELEASE ? ServerUrls.dataUrl : ServerUrls.testDataUrl, hashMap, 0, null, new RoleInfoCallback(this));
            }
        }
    }
}
