/*
 * Adds single-package calls on top of Hgod, choosing behavior from the operator and platform type
 * settings in GlobalCache. Most calls look up a plugin by a string key, cast it to the expected
 * interface and delegate to it. Queries run at once and return a value, while login, purchase and
 * more-games are posted to sApiHandler and run later. Plugin results are copied into HgodResult
 * before they reach the caller's listener.
 */
package com.talratro.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.plugin.AbstractCooperate;
import com.peldalin.sdk.plugin.ResultHandler;
import com.peldalin.sdk.plugin.interfaces.modelinterface.AccountPlugin;
import com.peldalin.sdk.plugin.interfaces.modelinterface.Runner;
import com.peldalin.sdk.plugin.PluginManager;
import com.peldalin.sdk.reslut.PluginListener;
import com.peldalin.sdk.reslut.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * Hgod的Api，单包专用的Api
 */
public class HgodSingle extends Hgod {

    /**
     * Return codes of getSoundStatus; 3 means the status is left to an earlier setting.
     */
    public static final int SOUND_STATUS_ON = 1;
    public static final int SOUND_STATUS_OFF = 2;
    public static final int SOUND_STATUS_LAST_SET = 3;

    /**
     * 获取当前背景音乐的状态
     * @return 当前背景音乐的状态，SOUND_STATUS_ON、SOUND_STATUS_OFF、SOUND_STATUS_LAST_SET三个状态
     */
    public static int getSoundStatus() {
        Log.i("HgodApi-Single", "getSoundStatus");
        // Any failure, such as a missing plugin or a failed cast, is swallowed and falls through
        // to SOUND_STATUS_LAST_SET.
        try {
            if (GlobalCache.getInstance().isMobileOperator()) {
                final Runner runner = (Runner) PluginManager.getInstance(null).getPlugin("cm_ol");
                // Example: mobile operator with a running plugin gives 1, not running gives 2; not
                // a mobile operator gives 3.
                return (runner.isRunning()) ? SOUND_STATUS_ON : SOUND_STATUS_OFF;
            }
        } catch (Exception e) {
        }
        return SOUND_STATUS_LAST_SET;
    }

    /**
     * 离线弹出退出框
     */
    public static void showExitView(final Activity activity, final Map<String,Object> params, final HgodUserListener listener) {
        Log.i("HgodApi-Single", "showExitView");
        if (GlobalCache.getInstance().isMobileOperator()) {
            ResultHandler handler = new ResultHandler() {
                @Override
                public void onHandleResult(Result result) {
                    if (listener != null) {
                        HgodResult hgodResult = new HgodResult();
                        hgodResult.code = result.code;
                        hgodResult.data = result.data;
                        hgodResult.err_msg = result.err_msg;
                        listener.onFinished(hgodResult);
                    }
                }
            };
            // Compared ignoring case: "cm" and "ct" each call quit on their own plugin key, and
            // other operators skip quit.
            String operator = GlobalCache.getInstance().getOperator();
            if (operator.equalsIgnoreCase("cm")) {
                final Runner runner = (Runner)PluginManager.getInstance(null).getPlugin("cm_ol");
                runner.quit("");
            } else if (operator.equalsIgnoreCase("ct")) {
                final Runner runner = (Runner)PluginManager.getInstance(null).getPlugin("pay_ct_ol");
                runner.quit("");
            }
        }
        // Runs for every operator, after any quit call above has returned.
        Hgod.showExitView(activity, params, listener);
    }

    /**
     * 判断当前平台是否支持显示更多游戏
     *
     * @return true支持 false不支持
     */
    public static boolean isMoreGamePageSupported() {
        boolean showGames = false;
        // A String switch is case-sensitive, so unlike showExitView, "CM" returns false here.
        switch (GlobalCache.getInstance().getOperator()) {
            case "cm":
            case "ct":
                showGames = true;
                break;
        }
        return showGames;
    }

    /**
     * 显示游戏内跳转页面
     */
    public static void showMoreGame(final Activity activity) {
        Log.i("HgodApi-Single", "showMoreGame");
        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Plugin keys differ per operator, and any other operator does nothing.
                    switch (GlobalCache.getInstance().getOperator()) {
                        case "cm":
                            Runner runner = (Runner)PluginManager.getInstance(null).getPlugin("pay_cm_ol");
                            runner.jiang(activity,null);
                            break;
                        case "ct":
                            runner = (Runner)PluginManager.getInstance(null).getPlugin("pay_ct_ol");
                            runner.jiang(activity,null);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // swallow the exception.
                }
            }
        });
    }

    /**
     * 判断该渠道是否是需要认证的通道
     * @return 未配置运营商时返回true，否则返回false
     */
    public static boolean isOperator() {
        // TextUtils.isEmpty is true for both null and "", so either counts as no operator.
        return TextUtils.isEmpty(GlobalCache.getInstance().getOperator());
    }

    /**
     * 判断是否是slient通道
     * @return 如果是合作渠道就返回true,否则就返回false
     */
    public static boolean isCooperateChannel() {
        // Trace: platform "hgod" with operator "cu" gives true, "hgod" with "cm" gives false, and
        // any other platform gives true whatever the operator.
        boolean cooperate = true;
        String platformType = GlobalCache.getInstance().getPlatformType();
        // Exact, case-sensitive match, so "HGOD" counts as a cooperating platform.
        if (platformType.equals("hgod")) {
            cooperate = false;
        }

        String operator = GlobalCache.getInstance().getOperator();
        if (!cooperate) {
            if (operator.equalsIgnoreCase("cu")) {
                cooperate = true;
            } else {
                cooperate = false;
            }
        }
        return cooperate;
    }

    /**
     * 是否唤起第三方登录，用于slient渠道，调用此接口拉起第三方登录或授权
     * @param openId 游戏帐号
     * @param nickName 游戏昵称
     */
    public static void login(final String openId, final String nickName, final Map<String, Object> map) {
        Log.i("HgodApi-Single", "login");
        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("type", "game");
                params.put("openid", openId);
                params.put("nickname", nickName);
                // putAll runs last, so caller entries replace "type", "openid" or "nickname" on
                // duplicate keys; for example, a map with "type"→"guest" sends "guest".
                if (map != null) {
                    params.putAll(map);
                }
                // The platform type doubles as the plugin key, so the plugin registered under it
                // must extend AbstractCooperate or the cast throws on the handler thread.
                AbstractCooperate cooperate = (AbstractCooperate) PluginManager.getInstance(null).getPlugin(
                        GlobalCache.getInstance().getPlatformType());
                cooperate.onLoginByThird(params);
            }
        });
    }

    /**
     * 后台自动授权并登录
     */
    public static void backgroundLogin(final Map<String, Object> map) {
        Log.i("HgodApi-Single", "backgroundLogin");
        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                final AccountPlugin account = (AccountPlugin) PluginManager
                        .getInstance(null).getPlugin("basic_service");
                // The caller's map is passed as given, with no result callback.
                account.backgroundLogin(map, null);
            }
        });
    }

    /**
     * 开始交易
     * @param orderParams 下单参数
     * @param listener 下单结果处理
     */
    public static void purchase(final Activity activity, final PayParams orderParams, final HgodListener listener) {

        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Purchases always go through the plugin keyed "hgod", whatever the operator.
                Runner runner = (Runner)PluginManager.getInstance(null).getPlugin("hgod");
                runner.jiang(
                        activity,
                        orderParams.identifier, orderParams.getParams(),
                        orderParams.extra, new PluginListener() {
                            @Override
                            public void onFinished(Result result) {
                                // With a null listener the result is dropped; otherwise code, data
                                // and err_msg are copied field by field.
                                if (listener != null) {
                                    HgodResult hgodResult = new HgodResult();
                                    hgodResult.code = result.code;
                                    hgodResult.data = result.data;
                                    hgodResult.err_msg = result.err_msg;
                                    listener.onFinished(hgodResult);
                                }
                            }
                        });
            }
        });
    }
}
