/*
 * Static entry point that games call for host lifecycle events, login, payment, exit, role
 * reporting and plugin functions, routing each call into HgodFrame or into the platform plugin
 * chosen by the cached platform type. Class loading starts a background handler thread, and most
 * API calls are posted to it, so plugin work runs off the caller's thread in posting order.
 * Lifecycle calls made before initialization are queued in ApiCallQueue and replayed when init
 * flushes the queue. onCreate is the only method that starts init, so nothing queued is replayed
 * until it has been called. The static flags hasInit, hasLogin and hasDestroy are shared across
 * these paths, and user results reach the game through the listener stored in GlobalCache.
 */
package com.talratro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.peldalin.sdk.lib.config.FeatureFlags;
import com.peldalin.sdk.lib.config.GlobalConfig;
import com.peldalin.sdk.lib.internal.ApiCallQueue;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.plugin.AbstractCooperate;
import com.peldalin.sdk.plugin.DataEyeProxy;
import com.peldalin.sdk.plugin.PluginManager;
import com.peldalin.sdk.plugin.interfaces.PluginHost;
import com.peldalin.sdk.plugin.ResultHandler;
import com.peldalin.sdk.plugin.interfaces.modelinterface.AccountPlugin;
import com.peldalin.sdk.plugin.interfaces.modelinterface.DataReporter;
import com.peldalin.sdk.reslut.PayResultCode;
import com.peldalin.sdk.reslut.PluginListener;
import com.peldalin.sdk.reslut.Result;
import com.peldalin.sdk.reslut.UserInfo;
import com.peldalin.sdk.reslut.UserListener;
import com.peldalin.sdk.reslut.UserResultCode;
import com.peldalin.sdk.reslut.UserRoleInfoBean;

import java.util.HashMap;
import java.util.Map;

/**
 * All state here is static, so one set of flags and handlers serves every activity in the process.
 */
public class Hgod {
    private static final String tag = "HgodApi";

    static {
        // Runs once when the class is first loaded, before the field initializers below, so
        // library setup comes before even the pre-init queuing paths.
        GlobalConfig.initLibrary();
    }

    /**
     * Guards the one-time CODE_INIT_FINISHED callback sent from onCreate on the baidu platform;
     * nothing in this class ever clears it.
     */
    private static boolean hasCooperCB = false;
    /**
     * Set by the user listener wrapper on login success, and cleared on the logout code and by
     * logout(); isLogin and getHgodUserInfo read it.
     */
    static boolean hasLogin = false;

    public static void onCreate(Activity context) {
        LogController.debug(tag, "onCreate:" + context);
        GlobalCache.getInstance(context).setCurrentActivity(context);
        // Before init, the call is recorded for replay and init is started; the baidu branch and
        // the direct HgodFrame call below are reached only by onCreate calls made after init has
        // completed.
        if (!hasInit) {
            // The queued entry names the HgodFrame method and its parameter types, so ApiCallQueue
            // can replay it reflectively when init flushes the queue.
            ApiCallQueue.getInstance().enqueue(HgodFrame.class, null, "onCreate", new Class[]{Activity.class}, new Object[]{context});
            init(context);
            return;
        }

        // The comparison ignores case, so "Baidu" also matches; the init-finished code goes
        // through onCallBackUser and so reaches the game on the main thread.
        if (getPlatformType().equalsIgnoreCase("baidu")) {
            if (!hasCooperCB) {
                Result result = new Result(UserResultCode.CODE_INIT_FINISHED);
                onCallBackUser(result);
                hasCooperCB = true;
            }
        }
        HgodFrame.onCreate(context);
    }

    public static void onStart(Activity context) {
        LogController.debug(tag, "onStart");
        // Same pattern as every lifecycle method here: before init the call is queued with its
        // argument types, and afterwards it goes straight to HgodFrame on the caller's thread.
        if (!hasInit) {
            ApiCallQueue.getInstance().enqueue(HgodFrame.class, null, "onStart", new Class[]{Activity.class}, new Object[]{context});
        } else {
            HgodFrame.onStart(context);
        }
    }

    public static void onRestart(Activity context) {
        LogController.debug(tag, "onRestart");
        if (!hasInit) {
            ApiCallQueue.getInstance().enqueue(HgodFrame.class, null, "onRestart", new Class[]{Activity.class}, new Object[]{context});
        } else {
            HgodFrame.onRestart(context);
        }
    }

    public static void onResume(Activity context) {
        LogController.debug(tag, "onResume");
        // isUiVisible is updated even before init, so it tracks the real activity state while
        // lifecycle calls are still being queued.
        FeatureFlags.isUiVisible = true;
        // The current activity is refreshed on every resume, so later calls that read it from the
        // cache, such as getActivityList, get the foreground activity.
        GlobalCache.getInstance().setCurrentActivity(context);
        if (!hasInit) {
            ApiCallQueue.getInstance().enqueue(HgodFrame.class, null, "onResume", new Class[]{Activity.class}, new Object[]{context});
        } else {
            // Tracking runs only after init; for a resume that arrives before init, only
            // HgodFrame.onResume is queued, so this tracking call does not happen for it.
            DataEyeProxy.trackLevelUp();
            HgodFrame.onResume(context);
        }
    }

    public static void onPause(Activity context) {
        LogController.debug(tag, "onPause");
        FeatureFlags.isUiVisible = false;
        if (!hasInit) {
            ApiCallQueue.getInstance().enqueue(HgodFrame.class, null, "onPause", new Class[]{Activity.class}, new Object[]{context});
        } else {
            DataEyeProxy.trackRegister();
            HgodFrame.onPause(context);
        }
    }

    public static void onStop(Activity context) {
        LogController.debug(tag, "onStop");
        if (!hasInit) {
            ApiCallQueue.getInstance().enqueue(HgodFrame.class, null, "onStop", new Class[]{Activity.class}, new Object[]{context});
        } else {
            HgodFrame.onStop(context);
        }
    }

    public static void onDestroy(Activity context) {
        LogController.debug(tag, "onDestroy");
        if (!hasInit) {
            ApiCallQueue.getInstance().enqueue(HgodFrame.class, null, "onDestroy", new Class[]{Activity.class}, new Object[]{context});
        } else {
            // hasDestroy is set only here, once init has completed. A destroy that was queued
            // before init is replayed straight to HgodFrame and does not set this flag.
            hasDestroy = true;
            HgodFrame.onDestroy(context);
        }
    }

    public static void onBackPressed() {
        LogController.debug(tag, "onBackPressed");
        if (!hasInit) {
            ApiCallQueue.getInstance().enqueue(HgodFrame.class, null, "onBackPressed", new Class[]{}, new Object[]{});
        } else {
            HgodFrame.onBackPressed();
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        LogController.debug(tag, "onConfigurationChanged");
        if (!hasInit) {
            ApiCallQueue.getInstance().enqueue(HgodFrame.class, null, "onConfigurationChanged", new Class[]{Configuration.class}, new Object[]{newConfig});
        } else {
            HgodFrame.onConfigurationChanged(newConfig);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogController.debug(tag, "onActivityResult");
        if (!hasInit) {
            // The int arguments are boxed into the Object array, while the Class array records the
            // primitive int.class, so replay matches the primitive signature.
            ApiCallQueue.getInstance().enqueue(HgodFrame.class, null, "onActivityResult", new Class[]{Activity.class, int.class, int.class, Intent.class}, new Object[]{activity, requestCode, resultCode, data});
        } else {
            HgodFrame.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Intent intent) {
        LogController.debug(tag, "onNewIntent");
        if (!hasInit) {
            ApiCallQueue.getInstance().enqueue(HgodFrame.class, null, "onNewIntent", new Class[]{Intent.class}, new Object[]{intent});
        } else {
            HgodFrame.onNewIntent(intent);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogController.debug(tag, "onRequestPermissionsResult");
        if (!hasInit) {
            ApiCallQueue.getInstance().enqueue(HgodFrame.class, null, "onRequestPermissionsResult", new Class[]{int.class, String[].class, int[].class}, new Object[]{requestCode, permissions, grantResults});
        } else {
            HgodFrame.onRequestPermissionsResult(requestCode,permissions, grantResults);
        }
    }


    /***********
     * static cooperate api
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the static block below; posting to it runs plugin calls one at a time, in submission
     * order, on a single background thread.
     */
    static Handler sApiHandler = null;
    static {
        // The thread lives for the whole process; it must be started before getLooper is called,
        // since getLooper returns null for a thread that is not alive.
        HandlerThread thread = new HandlerThread("api_call_thread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        sApiHandler = new Handler(thread.getLooper());
    }

    /**
     * 获得操作实例
     */
    static AbstractCooperate getAbstractCooperateManager() {
        // Resolved fresh on every call from the cached platform type and cast to
        // AbstractCooperate.
        return ((AbstractCooperate)(PluginManager.getInstance(null).getPlugin(getPlatformType())));
    }


    /**
     * Reads the cache without any init check or setup; getPlatformType(Context) prepares the cache
     * first.
     */
    public static String getPlatformType() {
        String platformType = GlobalCache.getInstance().getPlatformType();
        LogController.debug(tag, "getPlatformType:" + platformType);
        return platformType;
    }

    /**
     * 获取平台号
     *
     * @param context
     */
    public static String getPlatformType(Context context) {
        // Before init, performs the same cache, config and plugin verification steps that init
        // runs, but synchronously on the caller's thread and without setting hasInit, so init
        // later repeats them.
        if (!hasInit) {
            GlobalCache.getInstance(context);
            GlobalConfig.init(context);
            if (!(PluginManager.getInstance(context).verify())) {
                throw new RuntimeException("See logs above");
            }
        }
        String platform = GlobalCache.getInstance().getPlatformType();
        Log.i(tag, "getPlatformType(Context context):" + platform);
        return platform;
    }


    /**
     * The wrapper updates login state before forwarding, so isLogin already reflects the new state
     * when the game's listener runs.
     */
    public static void setUserListener(Context context, final HgodUserListener listener) {
        LogController.debug(tag, "setUserListener");
        GlobalCache.getInstance(context).setUserListener(new UserListener() {
            @Override
            public final void onFinished(final Result result) {
                LogController.trace(tag, "User result:" + result);
                // Only login success and logout change state; every other code is forwarded
                // untouched.
                switch(result.code){
                    case UserResultCode.CODE_LOGIN_SUCCESS:
                        HgodFrame.onLoginListener();
                        // Assumes the cache already holds the user info when code 1 arrives.
                        // userInfo.openid is read without a null check.
                        UserInfo userInfo = (UserInfo)GlobalCache.getInstance().getUserBasicInfo();
                        hasLogin = true;
                        DataEyeProxy.logLoginEvent(userInfo.openid);
                        break;
                    case UserResultCode.CODE_LOGOUT:
                        hasLogin = false;
                        break;
                    default:
                        break;
                }
                // With a null game listener, the login bookkeeping above still happens and only
                // the forwarding is skipped; code, err_msg and data are copied into a new
                // HgodResult.
                if (null != listener) {
                    HgodResult hgodResult = new HgodResult();
                    hgodResult.code = result.code;
                    hgodResult.err_msg = result.err_msg;
                    hgodResult.data = result.data;
                    listener.onFinished(hgodResult);
                }
            }
        });
    }


    /**
     * Unlike setUserListener, this wrapper keeps no state and only copies code, err_msg and data
     * into an HgodResult for the game.
     */
    public static void setHgodListener(Context context, final HgodListener hgodListener) {
        LogController.debug(tag, "setHgodListener");
        GlobalCache.getInstance(context).setHgodListener(new PluginListener() {
            @Override
            public final void onFinished(Result result) {
                LogController.trace(tag, "Hgod result:" + result);
                if (null != hgodListener) {
                    HgodResult hgodResult = new HgodResult();
                    hgodResult.code = result.code;
                    hgodResult.err_msg = result.err_msg;
                    hgodResult.data = result.data;
                    hgodListener.onFinished(hgodResult);
                }
            }
        });
    }

    private static UserListener getUserListener() {
        return (UserListener) GlobalCache.getInstance().getUserListener();
    }

    /**
     * 初始化
     *
     * @param context
     */
    static boolean hasInit = false;
    /**
     * Read by init's background runnable to skip the queue flush and plugin setup once the app has
     * been destroyed.
     */
    static boolean hasDestroy = false;//防止应用退出延迟调用处理,
    /**
     * synchronized covers only the posting step; the real work runs later on the api thread, one
     * runnable at a time, so a second onCreate before init finishes posts a runnable that finds
     * hasInit true and does nothing.
     */
    private synchronized static void init(final Activity context) {
        GlobalCache.getInstance(context).setCurrentActivity(context);
        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasInit) {
                    GlobalConfig.init(context);
                    PluginManager pluginManager = PluginManager.getInstance(context);
                    if (!pluginManager.verify()) {
                        // Thrown on the api thread, not on the thread that called onCreate, so the
                        // caller of onCreate cannot catch it.
                        throw new RuntimeException("See logs above");
                    }
                    // hasInit becomes true before the flush, so lifecycle calls from other threads
                    // may reach HgodFrame directly while the queued ones are still being replayed
                    // here.
                    hasInit = true;
                    // onDestroy can set the flag only after hasInit is true, so it is seen here
                    // only if a destroy lands between the line above and this check.
                    if (!hasDestroy) {

                        // Replays the lifecycle calls queued before init; this happens before
                        // onAppInit, so HgodFrame receives them ahead of the app-init call.
                        ApiCallQueue.getInstance().flush();
                        DataEyeProxy.checkAppId();

                        HgodFrame.onAppInit(context);


                        // The account plugin is looked up under a fixed name; its initialization
                        // result is forwarded to the game's user listener on the main thread
                        // through onCallBackUser.
                        AccountPlugin basicService = (AccountPlugin) pluginManager.getPlugin("basic_service");
                        basicService.initialize(context, new ResultHandler() {
                            @Override
                            public void onHandleResult(Result result) {
                                onCallBackUser(result);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 初始化回调
     *
     * @param result
     */
    static void onCallBackUser(final Result result) {
        // The listener is read when the result arrives, not when init started, so a listener set
        // in between still receives the result; with no listener, the result is dropped.
        final UserListener listener = getUserListener();
        if (null != listener) {
            // Posting to the main looper makes every result delivered here run on the UI thread,
            // whichever thread produced it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onFinished(result);
                    }
                }
            });
        }
    }


    /**
     * Used by getChannelId(); it only checks the flag and does no setup.
     */
    protected static void checkInit() {
        if (!hasInit) {
            throw new IllegalStateException("please invoke Hgod.onCreate(Activity context) first");
        }
    }

    /**
     * 显示登录页面
     *
     * @param activity
     * @param extra
     */
    public static void showLoginView(final Activity activity, final Map<String, Object> extra) {
        LogController.debug(tag, "showLoginView");
        // Posted rather than run inline, so the plugin call runs on the api thread after any
        // earlier posted work, including init's runnable when onCreate came first.
        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                LogController.info(tag, "callFunction:showLoginView:" + (extra == null ? "extra=null" : new Gson().toJson(extra)));
                getAbstractCooperateManager().showLoginView(activity, extra);
            }
        });
    }

    /**
     * 显示充值界面
     * 建议使用showChargeViewV2方法
     * @param activity
     * @param payParams
     */
    @Deprecated
    public static void showChargeView(final Activity activity, final PayParams payParams) {
        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                LogController.debug(tag, "showChargeView");
                // A null payParams is skipped silently, with no callback to the game.
                if (null != payParams) {
                    LogController.info(tag, payParams.toString());
                    getAbstractCooperateManager().showChargeView(activity, payParams.getParams(), payParams.getExtra());
                }
            }
        });
    }



    /**
     * 显示充值页
     *
     * @param activity
     * @param payParams
     */
    public static void showChargeViewV2(final Activity activity, final PayParams payParams) {
        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                LogController.debug(tag, "callFunction:showChargeViewV2");
                if (null != payParams) {
                    LogController.info(tag, payParams.toString());
                    AbstractCooperate cooperate = getAbstractCooperateManager();
                    // A null or empty identifier selects the three-argument overload; any
                    // non-empty identifier, e.g. "item_01", is passed to the four-argument
                    // overload.
                    if(TextUtils.isEmpty(payParams.identifier)){
                        cooperate.showChargeView(activity, payParams.getParams(), payParams.getExtra());
                    }else{
                        cooperate.showChargeView(activity,payParams.identifier,payParams.getParams(),payParams.getExtra());
                    }
                }
            }
        });
    }

    /**
     * 退出确认框
     * @param activity
     * @param extra
     * @param listener
     */
    public static void showExitView(final Activity activity, final Map<String, Object> extra, final HgodUserListener listener) {
        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                LogController.debug(tag, "showExitView:" + String.valueOf(activity));
                getAbstractCooperateManager().showExitView(activity, extra, new ResultHandler() {
                    @Override
                    public void onHandleResult(Result result) {
                        // Only the exit code triggers the tracking call; every result code is
                        // still forwarded.
                        if(result.code==UserResultCode.CODE_EXIT){
                            DataEyeProxy.trackPayment();
                        }
                        if (null != listener) {
                            // Only the code is passed on; unlike the other wrappers, err_msg and
                            // data from the plugin result are not copied.
                            listener.onFinished(new HgodResult(result.code));
                        }
                    }
                });
            }
        });
    }


    /**
     * 外挂函数，判断hlib是否支持指定的函数
     * @param methodName 函数名
     * @return 返回true表示支持
     */
    public static boolean isFunctionSupported(String methodName){
        LogController.debug(tag, "isFunctionSupported, methodName = " + methodName);
        // Runs synchronously on the caller's thread, unlike callFunction, so the answer does not
        // wait for posted calls.
        return getAbstractCooperateManager().isFunctionSupported(methodName);
    }

    /**
     * 外挂函数，请配合isFunctionSupported方法使用
     * 调用hlib的自定义函数
     * @param methodName 函数名
     */
    public static void callFunction(String methodName){
        // Delegates with null params, so the plugin receives null rather than an empty map.
        callFunction(methodName,null);
    }

    /**
     * 外挂函数，请配合isFunctionSupported方法使用
     * 调用hlib的自定义函数
     * @param methodName 函数名
     * @param params 参数放入Map中
     */
    public static void callFunction(final String methodName,final Map<String, Object> params){
        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                LogController.debug(tag, "callFunction:" + methodName);
                getAbstractCooperateManager().callFunction(methodName, params);
            }
        });
    }

    /**
     * 显示浮动按钮
     * @param activity
     */
    public static void showFloatButton(final Activity activity) {
        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                LogController.debug(tag, "showFloatButton:" + String.valueOf(activity));
                getAbstractCooperateManager().showFloatButton(activity);
            }
        });
    }

    /**
     * 隐藏浮动按钮
     * @param activity
     */
    public static void hideFloatButton(final Activity activity) {
        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                LogController.debug(tag, "hideFloatButton:" + String.valueOf(activity));
                getAbstractCooperateManager().hideFloatButton(activity);
            }
        });
    }

    /**
     * Subclasses inherit the members of PayResultCode through this class.
     */
    public abstract static class HgodListener implements PayResultCode {
        public abstract void onFinished(HgodResult result);
    }

    /**
     * Implementing UserResultCode puts constants such as CODE_LOGIN_SUCCESS and CODE_LOGOUT in
     * scope for subclasses.
     */
    public abstract static class HgodUserListener implements UserResultCode {
        public abstract void onFinished(HgodResult result);
    }

    /**
     * Callback type for getActivityList and shareWechatRedbag; it carries no code constants.
     */
    public abstract static class HgodCallback {
        public abstract void onFinished(HgodResult result);
    }

    /**
     * The public result type handed to game callbacks; the wrappers fill its code, err_msg and
     * data from the internal Result.
     */
    public static class HgodResult extends Result {
        public HgodResult(){
        }

        public HgodResult(int code){
            super(code);
        }
    }

    /**
     * Empty subclass that exposes the role fields read by submitUserDataForStatistic, such as
     * roleId, grade and serverId.
     */
    public static class UserRoleInfo extends UserRoleInfoBean {
    }

    /**
     * Translates the event name into a numeric type and sends the role fields, plus the cached
     * uid, client id and channel, to a statistics plugin; it runs on the caller's thread.
     */
    private static void submitUserDataForStatistic(String eventKey, UserRoleInfo userRoleInfo) {
        // A switch on a String requires eventKey to be non-null. Known names map to "1" to "4",
        // e.g. "levelup" becomes "2"; any other name, such as "logout", is sent unchanged as the
        // type.
        switch (eventKey) {
            case "createrole":
                eventKey = "1";
                break;
            case "levelup":
                eventKey = "2";
                break;
            case "enterServer":
                eventKey = "3";
                break;
            case "nickNameChange":
                eventKey = "4";
                break;
            default:
                break;
        }
        // The cached user info is read outside the try block, so only the plugin lookup and the
        // submission below are covered by the catch.
        UserInfo userInfo = (UserInfo) GlobalCache.getInstance().getUserBasicInfo();
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("uid", userInfo.uid);
        msg.put("role_id", userRoleInfo.roleId);
        msg.put("grade", userRoleInfo.grade);
        msg.put("blance", userRoleInfo.blance);
        msg.put("vip_grade", userRoleInfo.vip);
        msg.put("server_id", userRoleInfo.serverId);
        msg.put("server_name", userRoleInfo.serverName);
        msg.put("role_create_time", userRoleInfo.createTime);
        msg.put("role_nickname", userRoleInfo.nickName);
        msg.put("client_id", GlobalCache.getInstance().getClientId());
        msg.put("channel_id", GlobalCache.getInstance().getChannel());
        msg.put("type", eventKey);

        // Any exception from the lookup, the cast or the submission is treated as the plugin being
        // absent and is only logged.
        try {
            DataReporter dataReporter = (DataReporter) PluginManager.getInstance(GlobalCache.getInstance().getContext()).getPlugin("dataStatistic");
            dataReporter.submitUserRoleData(msg);
        }catch (Exception e){
            LogController.info(tag, "data statistic plugin is disable");
        }
    }

	/**
	 * Performs the same synchronous cache, config and verification setup as the Context overloads,
	 * then notifies HgodFrame; it never sets hasInit, so onCreate still runs the full init.
	 */
	public static void onApplicationCreate(final Context context) {
        LogController.debug(tag,"onApplicationCreate,"+context);
        GlobalCache.getInstance(context);
        GlobalConfig.init(context);
        PluginManager pluginManager = PluginManager.getInstance(context);
        if (!pluginManager.verify()) {
            throw new RuntimeException("See logs above");
        }
        HgodFrame.onApplicationCreate(context);

        // The returned plugin is discarded; the lookup is made only for its effect inside
        // PluginManager.
        if(pluginManager.hasPlugin("bugly")){
            pluginManager.getPlugin("bugly");
        }

	}

	/**
     * 代替原生AttachBaseContext
     */
    public static void onApplicationAttachBaseContext(Context ctx){
        LogController.info("HgodApi","onApplicationAttachBaseContext,"+ctx);
        // Same setup sequence as onApplicationCreate, so when both run, the cache, config and
        // verify steps happen twice.
        GlobalCache.getInstance(ctx);
        GlobalConfig.init(ctx);
        if(!(PluginManager.getInstance(ctx).verify())){
            throw new RuntimeException("See logs above");
        }
        HgodFrame.onApplicationAttachBaseContext(ctx);
    }

    /**
     * 代替原生onConfigurationChanged
     * @param config
     */
    public static void onApplicationonConfigurationChanged(Configuration config){
        LogController.info("HgodApi","onApplicationonConfigurationChanged,"+config);
        // No init check and no queuing: the call always goes straight to HgodFrame.
        HgodFrame.onApplicationConfigurationChanged(config);
    }

    /**
     * 提交用户角色信息，已某一个事件类型作为键值来提交用户角色数据。
     * @param eventKey 某一个事件
     * @param userRoleInfo 用户角色信息
     */
	public static void submitUserRoleInfo(final String eventKey, final UserRoleInfo userRoleInfo) {
        LogController.debug(tag,"submitUserRoleInfo,"+"eventKey:"+eventKey+",userRoleInfo:"+userRoleInfo);
		// The platform plugin call is posted, but the statistics submission on the next step runs
		// immediately on the caller's thread, so statistics may be sent before the plugin sees the
		// role data.
		sApiHandler.post(new Runnable() {
			@Override
			public void run() {
				getAbstractCooperateManager().submitUserRoleInfo(eventKey,userRoleInfo);
			}
		});
		submitUserDataForStatistic(eventKey,userRoleInfo);
	}

    @Deprecated
    public static void submitUserRoleInfo(final UserRoleInfo userRoleInfo) {
        LogController.debug(tag,"submitUserRoleInfo:"+userRoleInfo);
        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                getAbstractCooperateManager().submitUserRoleInfo(userRoleInfo);
            }
        });
        // The deprecated form always reports "enterServer", which submitUserDataForStatistic turns
        // into type "3".
        submitUserDataForStatistic("enterServer", userRoleInfo);
    }

    /**
     * 获取渠道号
     * @return 返回渠道号
     */
    public static String getChannelId(){
        LogController.debug(tag,"getChannelId");
        // Throws IllegalStateException until init's runnable has set hasInit, even if onCreate was
        // already called, because init finishes asynchronously.
        checkInit();
        return GlobalCache.getInstance().getChannel();
    }


    /**
     * 获取渠道号
     * @param context 当前Activity
     * @return 返回渠道号
     */
    public static String getChannelId(Context context){
        // Before init, prepares the cache and config itself instead of throwing, so it can run
        // before onCreate.
        if (!hasInit) {
            GlobalCache.getInstance(context);
            GlobalConfig.init(context);
            if (!(PluginManager.getInstance(context).verify())) {
                throw new RuntimeException("See logs above");
            }
        }
        return GlobalCache.getInstance().getChannel();
    }


    public static HgodUser getHgodUserInfo(){
        LogController.debug(tag,"getHgodUserInfo");

        HgodUser user = null;

        // Returns null before init or when not logged in; otherwise copies six fields from the
        // cached user info into a new HgodUser.
        if(hasInit && isLogin()){
            user = new HgodUser();
            UserInfo userInfo = (UserInfo)GlobalCache.getInstance().getUserBasicInfo();
            user.accessToken = userInfo.accessToken;
            user.clientName = userInfo.clientName;
            user.nickName = userInfo.nickName;
            user.openid = userInfo.openid;
            user.uid = userInfo.uid;
            user.userName = userInfo.userName;
        }

        return user;
    }


    /**
     * Reports only the flag kept by the user listener and by logout(); the platform is not
     * queried.
     */
    public static boolean isLogin(){
        LogController.debug(tag,"isLogin:"+hasLogin);
        return hasLogin;
    }

    /**
     * 是否是测试模式
     *
     * 根据该返回结果，进入测试模式或正常模式。
     */
    public static boolean isTextModel(){
        LogController.debug(tag,"isTextModel");
        return GlobalConfig.isTestModel();
    }


    /**
     * 切换账号
     * @param activity
     */
    public static void logout(final Activity activity){
        LogController.debug(tag,"logout:"+activity);
        // The flag is cleared immediately, before the posted plugin logout runs, so isLogin
        // reports false while the logout is still pending.
        hasLogin = false;
        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                getAbstractCooperateManager().logout(activity);
            }
        });
    }

    /**
     * 获取第三方平台的用户相关信息
     */
    public static String getPluginUserInfo(){
        // Synchronous on the caller's thread; the platform plugin is resolved at call time.
        return getAbstractCooperateManager().getPluginUserInfo();
    }

    /**
     * 如果第三方平台提供一些活动,请使用此方法提供的接口获取活动信息
     * @param extra
     * @param handler
     */
    public static void getActivityList(final Map<String,Object> extra, final HgodCallback handler){
        sApiHandler.post(new Runnable(){
            @Override
            public void run(){
                // The PluginManager is fetched with the current activity from the cache, and the
                // wxpay plugin is invoked by method name with an explicit parameter type list.
                PluginManager pluginManager = PluginManager.getInstance(GlobalCache.getInstance().getCurrentActivity());
                ((PluginHost) pluginManager.getPlugin("wxpay")).invoke("getActivityList",
                        new Class[]{Map.class, ResultHandler.class}, new Object[]{extra,
                new ResultHandler(){
                    @Override
                    public void onHandleResult(final Result result){
                        // The handler's result is posted back to the API thread, not the main
                        // thread.
                        sApiHandler.post(new Runnable(){
                            @Override
                            public void run(){
                                // Copies code, err_msg and data into the public result type before
                                // calling the game's handler.
                                HgodResult hgodResult = new HgodResult();
                                hgodResult.code = result.code;
                                hgodResult.err_msg = result.err_msg;
                                hgodResult.data = result.data;
                                handler.onFinished(hgodResult);
                            }
                        });
                    }
                }});
            }
        });
    }


    /**
     * 微信分享函数
     * @param identify
     * @param extra
     * @param handler
     */
    public static void shareWechatRedbag(final String identify,final Map<String,Object> extra, final HgodCallback handler){
        sApiHandler.post(new Runnable(){
            @Override
            public void run(){
                // Same flow as getActivityList, with an extra String parameter placed first in
                // both the type array and the argument array.
                PluginManager pluginManager = PluginManager.getInstance(GlobalCache.getInstance().getCurrentActivity());
                ((PluginHost) pluginManager.getPlugin("wxpay")).invoke("shareWechatRedbag",
                        new Class[]{String.class, Map.class, ResultHandler.class}, new Object[]{identify, extra,
                new ResultHandler(){
                    @Override
                    public void onHandleResult(final Result result){
                        // As in getActivityList, the handler runs on the api thread, so game code
                        // that touches views here must switch to the UI thread itself.
                        sApiHandler.post(new Runnable(){
                            @Override
                            public void run(){
                                HgodResult hgodResult = new HgodResult();
                                hgodResult.code = result.code;
                                hgodResult.err_msg = result.err_msg;
                                hgodResult.data = result.data;
                                handler.onFinished(hgodResult);
                            }
                        });
                    }
                }});
            }
        });
    }


    /**
     * 请使用此方式获取平台名称
     */
    public static String getPlatformName(){
        // Read straight from the cache with no init check, unlike getChannelId().
        LogController.debug(tag,"getPlatformName");
        return GlobalCache.getInstance().getPlatformName();
    }


}
