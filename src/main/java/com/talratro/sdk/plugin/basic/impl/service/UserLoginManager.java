/*
 * Coordinates account login: public methods start worker threads with task objects, and the
 * package-level static helpers let those tasks reach the private register, isSuccess,
 * thirdPartyLogin and callback-posting code. A successful login stores the access token and its
 * expiry in preferences and in GlobalCache, then loads settings. fetchBasicInfo caches a UserInfo
 * built from the profile response. notifyLoginSuccess reports the login to the game's listener and
 * sets the logged-in flag that the role-info upload checks.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import android.text.TextUtils;

import com.talratro.sdk.plugin.basic.BasicPlugin;
import com.talratro.sdk.plugin.basic.bean.Account;
import com.peldalin.sdk.lib.config.FeatureFlags;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.internal.RequestHelper;
import com.peldalin.sdk.lib.internal.ResponseWrapper;
import com.peldalin.sdk.lib.internal.ServerError;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.lib.util.PreferenceUtil;
import com.peldalin.sdk.plugin.LoginResultCallback;
import com.peldalin.sdk.plugin.PluginManager;
import com.peldalin.sdk.plugin.PluginResult;
import com.peldalin.sdk.plugin.interfaces.modelinterface.DataReporter;
import com.peldalin.sdk.plugin.interfaces.modelinterface.AccountPlugin;
import com.peldalin.sdk.reslut.Result;
import com.peldalin.sdk.reslut.UserInfo;
import com.peldalin.sdk.reslut.UserListener;
import com.peldalin.sdk.reslut.UserResultCode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class UserLoginManager implements AccountPlugin.LoginKeys {
    public static final String KEY_REGISTER_OK = "key_user_register_ok";
    public static final String KEY_REGISTER_ERROR = "key_user_register_error";
    /**
     * The login methods below write these same key strings as literals.
     */
    public static final String KEY_ACCESS_TOKEN = "key_user_access_token";
    public static final String KEY_ACCESS_TOKEN_EXPIRES = "key_user_access_token_expires";
    private static UserLoginManager sInstance;
    private static byte[] mLock = new byte[0];
    private static final String TAG = "User";
    /**
     * Set by fetchBasicInfo once a profile has been cached, and not reset in this class.
     */
    private boolean userInfoLoaded;

    private UserLoginManager() {
        this.userInfoLoaded = false;
    }

    public static UserLoginManager getInstance() {
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null) {
                    sInstance = new UserLoginManager();
                }
            }
        }
        return sInstance;
    }

    private boolean isUserInfoLoaded() {
        return this.userInfoLoaded;
    }

    private void setUserInfoLoaded(boolean isLoaded) {
        this.userInfoLoaded = true;
    }

    /**
     * loginType 0 is rejected with a RuntimeException on the caller's thread; any other value
     * starts the work on a new thread, so the call returns at once.
     */
    public final void login(int loginType, Map<String, Object> params, LoginResultCallback loginResultCallback) {
        if (loginType == 0) {
            throw new RuntimeException("loginType is 0");
        } else {
            new Thread(new UserLoginTask(this, loginType, params, loginResultCallback)).start();
        }
    }

    private void postCallback(PluginResult pluginResult, LoginResultCallback loginResultCallback) {
        BasicPlugin.post(new CallbackTask(this, loginResultCallback, pluginResult));
    }

    public final void guestLoginAsync(LoginResultCallback loginResultCallback) {
        new Thread(new QueryTask(this, loginResultCallback)).start();
    }

    public final void thirdPartyLoginAsync(Map<String, Object> params, LoginResultCallback loginResultCallback) {
        new Thread(new ParamQueryTask(this, params, loginResultCallback)).start();
    }

    // A String response succeeds only with err_code 0; any other object that is not a ServerError
    // succeeds.
    private static boolean isSuccess(Object object) {
        boolean isSuccess = false;
        if (!(object instanceof ServerError)) {
            if (object instanceof String) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    // For example, {"err_code":0} succeeds, while {"err_code":3}, {} or non-JSON
                    // text fails.
                    return jsonObject.has("err_code") && jsonObject.getInt("err_code") == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return isSuccess;
                }
            }
            // Non-String responses, such as the Account object that fetchBasicInfo requests, count
            // as success.
            isSuccess = true;
        }
        return isSuccess;
    }

    private Object thirdPartyLogin(Map<String, Object> params) {
        // Sent with flag 0, not the alternate-host flag that AuthApi uses.
        Object response = RequestHelper.requestClass("POST", "v1/user/third_login", params, 0, null);
        if (isSuccess(response)) {
            try {
                // Expects result.access_token and result.expires; loadSettings is called only
                // after the token and the is_token_ready flag are cached.
                JSONObject jsonObject = new JSONObject(String.valueOf(response)).getJSONObject("result");
                String accessToken = jsonObject.getString("access_token");
                long expires = jsonObject.getLong("expires");
                PreferenceUtil.putString("key_user_access_token", accessToken);
                PreferenceUtil.putLong("key_user_access_token_expires", expires);
                GlobalCache.getInstance().putCache("access_token", accessToken);
                GlobalCache.getInstance().putCache("is_token_ready", true);
                GlobalCache.getInstance().loadSettings();
            } catch (Exception e) {
                e.printStackTrace();
                // No token was stored, so the login has failed.
                response = ResponseWrapper.SERVER_ERROR;
            }
        }
        return response;
    }

    /**
     * Writes register_type into the caller's map: a phone number gives 5 even for a quick
     * registration; otherwise quick gives 1 and normal gives 0.
     */
    private static Object register(Map<String, Object> map, boolean isQuickRegister) {
        if (!TextUtils.isEmpty((String) map.get("phone"))) {
            map.put("register_type", 5);
        } else if (isQuickRegister) {
            map.put("register_type", 1);
        } else {
            map.put("register_type", 0);
        }
        return AuthApi.register(map);
    }

    /**
     * Package-level bridges that let the task classes reach private members;
     * requestThirdPartyLogin calls into the manager passed in.
     */
    static Object registerUser(UserLoginManager manager, Map map, boolean isQuickRegister) {
        return register(map, isQuickRegister);
    }

    static void dispatchCallback(UserLoginManager manager, PluginResult pluginResult, LoginResultCallback loginResultCallback) {
        BasicPlugin.post(new CallbackTask(manager, loginResultCallback, pluginResult));
    }

    static boolean isSuccess(UserLoginManager manager, Object object) {
        return isSuccess(object);
    }

    static Object requestThirdPartyLogin(UserLoginManager manager, Map map) {
        return manager.thirdPartyLogin(map);
    }

    /**
     * Blocking, and stores the token the same way as thirdPartyLogin, but gets it through the
     * two-step exchange in AuthApi.login. A response that passes isSuccess but lacks
     * result.access_token or result.expires becomes SERVER_ERROR.
     */
    final Object loginWithCredentials(Map<String, Object> map) {
        Object response = AuthApi.login(map);
        if (isSuccess(response)) {
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(response)).getJSONObject("result");
                String accessToken = jsonObject.getString("access_token");
                long expires = jsonObject.getLong("expires");
                PreferenceUtil.putString("key_user_access_token", accessToken);
                PreferenceUtil.putLong("key_user_access_token_expires", expires);
                GlobalCache.getInstance().putCache("access_token", accessToken);
                GlobalCache.getInstance().putCache("is_token_ready", true);
                GlobalCache.getInstance().loadSettings();
            } catch (Exception e) {
                e.printStackTrace();
                // No token was stored, so the login has failed.
                response = ResponseWrapper.SERVER_ERROR;
            }
        }
        return response;
    }

    /**
     * Needs an access token already cached, and asks RequestHelper to map the reply to Account.
     * Any exception while copying, such as a null user or client section, turns the result into
     * SERVER_ERROR and leaves both the cache and the loaded flag unchanged.
     */
    final Object fetchBasicInfo() {
        Map hashMap = new HashMap();
        hashMap.put("access_token", GlobalCache.getInstance().getAccessToken());
        Object response = RequestHelper.requestClass("GET", "v1/user/get_basic_info", hashMap, 0, Account.class);
        if (isSuccess(response)) {
            try {
                Account account = (Account) response;
                UserInfo userInfo = new UserInfo();
                userInfo.accessToken = GlobalCache.getInstance().getAccessToken();
                userInfo.openid = account.user.openId;
                userInfo.userName = account.user.userName;
                userInfo.nickName = account.user.nickName;
                userInfo.clientName = account.client.name;
                userInfo.uid = account.user.uid;
                userInfo.phone = account.user.phone;
                GlobalCache.getInstance().putCache("user_basic_info", userInfo);
                this.userInfoLoaded = true;
            } catch (Exception e) {
                e.printStackTrace();
                response = ResponseWrapper.SERVER_ERROR;
            }
        }
        return response;
    }

    /**
     * Defaults to type=device and a fixed nickname, which caller params added afterwards can
     * override; the login always uses type 1.
     */
    public final void registerGuest(Map<String, Object> params, LoginResultCallback loginResultCallback) {
        Map hashMap = new HashMap();
        hashMap.put("type", "device");
        hashMap.put("nickname", "_nickName");
        if (params != null) {
            hashMap.putAll(params);
        }
        login(1, hashMap, new NoAccountLoginCallback(this, loginResultCallback));
    }

    /**
     * Does nothing when no UserListener is registered, so in that case the logged-in flag also
     * stays unset.
     */
    public static void notifyLoginSuccess() {
        UserListener userListener = (UserListener) GlobalCache.getInstance().getUserListener();
        if (userListener != null) {
            Result result = new Result();
            result.code = UserResultCode.CODE_LOGIN_SUCCESS;
            // Relies on fetchBasicInfo having cached a UserInfo; a missing one throws at toString.
            UserInfo userInfo = (UserInfo) GlobalCache.getInstance().getUserBasicInfo();
            result.data = userInfo.toString();
            userListener.onFinished(result);
            LogController.debug(TAG, userInfo.toString());
            // Set only after the listener has been told; RoleInfoCollector uploads nothing until
            // this is true.
            FeatureFlags.isLoggedIn = true;
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("uid", userInfo.uid);
            hashMap.put("user_type", "1");
            hashMap.put("client_id", GlobalCache.getInstance().getClientId());
            hashMap.put("channel_id", GlobalCache.getInstance().getChannel());
            // A missing or failing statistics plugin is logged and ignored, so it cannot undo the
            // login already reported.
            try {
                ((DataReporter) PluginManager.getInstance(GlobalCache.getInstance().getContext()).getPlugin("dataStatistic")).submitLoginData(hashMap);
            } catch (Exception e) {
                LogController.debug(TAG, "data statistic plugin is disable");
            }
        }
    }
}
