/*
 * Base class for channel plugins: it drives the login, charge and exit flows and turns their
 * outcomes into Result objects for the listeners kept in GlobalCache. A charge starts in
 * showChargeView, which stores extraInfo and chargeParams. It then either asks the server for an
 * order through createOrder, whose callbacks store order and open onShowChargeView, or opens
 * onShowChargeView at once; onChargeCallBack later reports order_sn, price and extra info. Login
 * runs through showLoginView, after an optional announcement check, or through onLoginByThird,
 * which chains token fetch, user info fetch and onLoginCallBackSuccess. Fields hold only the
 * latest charge or login, and onInitialize must run before getString or the catalog lookup.
 */
package com.peldalin.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.peldalin.sdk.lib.config.FeatureFlags;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.internal.RequestHelper;
import com.peldalin.sdk.lib.internal.ResourceLoader;
import com.peldalin.sdk.lib.internal.ResponseListener;
import com.peldalin.sdk.lib.ui.LoadingDialog;
import com.peldalin.sdk.lib.util.EncodeUtils;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.lib.util.PackageInfoUtils;
import com.peldalin.sdk.plugin.bean.AccessTokenInfo;
import com.peldalin.sdk.plugin.bean.Item;
import com.peldalin.sdk.plugin.bean.Order;
import com.peldalin.sdk.plugin.interfaces.modelinterface.AccountPlugin;
import com.peldalin.sdk.plugin.interfaces.modelinterface.BooleanCallback;
import com.peldalin.sdk.plugin.interfaces.modelinterface.DataReporter;
import com.peldalin.sdk.plugin.payment.ItemSyncer;
import com.peldalin.sdk.plugin.payment.PaymentDatabase;
import com.peldalin.sdk.reslut.PayResultCode;
import com.peldalin.sdk.reslut.PluginListener;
import com.peldalin.sdk.reslut.Result;
import com.peldalin.sdk.reslut.UserInfo;
import com.peldalin.sdk.reslut.UserListener;
import com.peldalin.sdk.reslut.UserResultCode;
import com.peldalin.sdk.reslut.UserRoleInfoBean;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 此类主要具备两个功能
 * 1.调用登录、支付、退出界面，这些界面由对应的子类渠道实现
 * 2.登录和支付接口的回调处理。回调结果统一到Result类型。PluginListener为sdk对外的回调接口。UserListener为用户回调
 */
public abstract class AbstractCooperate extends AbstractPlugin implements ChannelPlugin {

    /**
     * Built once in onInitialize and searched by the identifier-based showChargeView; until then
     * it is null, so that overload throws NullPointerException.
     */
    private ItemSyncer itemCatalog;

    private ResourceLoader resourceLoader;
    /**
     * Set by setUserListener; the login and user callbacks here read their listener from
     * GlobalCache, not from this field.
     */
    protected UserListener userListener;
    private final String logTag = "AbstractCooperate";
    // 登录重试次数
    int loginRetries = 0;

    // 支付透传的扩展信息
    protected String extraInfo;
    // 当前订单
    protected Order order;
    // 登录界面的扩展参数
    protected Map<String, Object> extraParams;

    public AbstractCooperate() {
    }

    /**
     * Package-private so CreateOrderResultCallback can dismiss it; each createOrder call that
     * finds an activity replaces it with a new dialog.
     */
    LoadingDialog loadingDialog;

    /**
     * 第三方登录接口
     */
    public void onLoginByThird(Map<String, Object> params) {
        // Two callbacks are chained: ThirdPartyLoginCallback handles the token result and then
        // passes LoginResultHandler to getBasicInfo, so a full success ends in
        // onLoginCallBackSuccess. Any exception, such as a missing basic_service plugin, is only
        // printed, and no failure result reaches a listener.
        try {
            LoginResultCallback callback = new LoginResultHandler(this);

            // 获取accesstoken接口
            AccountPlugin basicService = (AccountPlugin) PluginManager.getInstance(null).getPlugin("basic_service");
            LoginResultCallback innerCallback = new ThirdPartyLoginCallback(this, basicService, callback, params);
            basicService.loginByThird(params, innerCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 解析accesstoken接口回调
     */
    public void onLoginByThirdCallback(AccessTokenInfo accessTokenInfo) {

    }

    // 登录成功回调
    public void onLoginCallBackSuccess() {
        // 延迟提交订单
        OrderCache.retryPendingOrders();

        // This local shadows the userListener field and takes the listener registered in
        // GlobalCache.
        UserListener userListener = (UserListener) GlobalCache.getInstance().getUserListener();
        // With no listener registered, isLoggedIn is not set and no login statistics are sent.
        if (userListener != null) {
            Result result = new Result();
            result.code = UserResultCode.CODE_LOGIN_SUCCESS;
            UserInfo userInfo = (UserInfo) GlobalCache.getInstance()
                    .getUserBasicInfo();
            result.data = userInfo.toString();
            userListener.onFinished(result);

            // Set after onFinished returns, so code inside the listener callback still sees the
            // earlier value.
            FeatureFlags.isLoggedIn = true;
            //提交用户登录事件统计
            Map<String, String> maps = new HashMap<>();
            maps.put("uid", userInfo.uid);
            maps.put("user_type", "0");
            maps.put("client_id", GlobalCache.getInstance().getClientId());
            maps.put("channel_id", GlobalCache.getInstance().getChannel());
            try {
                // The plugin lookup and the submit share one try, so a missing or failing
                // statistics plugin is logged and login success is not affected.
                DataReporter dataStatistic = (DataReporter) PluginManager.getInstance(GlobalCache.getInstance().getContext()).getPlugin("dataStatistic");
                dataStatistic.submitLoginData(maps);
            } catch (Exception e) {
                LogController.info(logTag, "data statistic plugin is disable");
            }
        }
    }

    // 用户相关回调
    public void onUserCallBack(final int code) {
        //注销
        if (UserResultCode.CODE_LOGOUT == code) {
            // Cleared at once, before the notification is posted, so the flag has changed by the
            // time the listener runs.
            FeatureFlags.isLoggedIn = false;
        }
        // UserCallbackTask looks up the listener when it runs, not now.
        post(new UserCallbackTask(this, code));
    }

    @Override
    protected void onInitialize(Context context) {
        resourceLoader = ResourceLoader.getInstance(context);
        // The returned instance is not kept here.
        PaymentDatabase.getInstance(context);
        // 获取商品列表
        if (itemCatalog == null) {
            itemCatalog = new ItemSyncer();
            itemCatalog.markOwnedItems();
        }
    }

    /**
     * Parameters of the current charge. The map overload of showChargeView replaces it with the
     * caller's map, while the identifier overload merges into it, so keys from an earlier charge
     * remain unless overwritten.
     */
    private Map<String, Object> chargeParams = new HashMap<String, Object>();
    /**
     * Key under which the catalog item's pay config for the current platform type is stored in
     * chargeParams.
     */
    public static final String KEY_PAY_CONFIG = "key_pay_config";

    /**
     * When the setting requestAnnounce is "true" (any case), the login view opens only from
     * LoginAnnounceCallback after the announcement check. Both paths reset loginRetries and save
     * extras, which ThirdPartyLoginCallback reuses on retry.
     */
    public void showLoginView(final Activity act, Map<String, Object> extras) {
        // 检查是否开启公告
        String requestAnnounce = GlobalCache.getInstance().getSetting("requestAnnounce");
        LogController.debug(logTag, "requestAnnounce = " + requestAnnounce);
        if (requestAnnounce != null && requestAnnounce.equalsIgnoreCase("true")) {
            BooleanCallback announceCallback = new LoginAnnounceCallback(this, extras, act);
            AccountPlugin basicService = (AccountPlugin) PluginManager.getInstance(null).getPlugin("basic_service");
            basicService.requestAnnounce(announceCallback);
        } else {
            loginRetries = 0;
            extraParams = extras;
            onShowLoginView(act, extras);
        }
    }

    public void showChargeView(final Activity act, Map<String, Object> config, String extra) {
        // For example "a b" throws here, while "ab" or null passes.
        if (extra != null && extra.contains(" ")) {
            throw new RuntimeException("This extra can`t contain spaces.");
        }

        // A null extra is sent as an empty one.
        extraInfo = extra == null ? "" : extra;

        // The caller's map itself is kept, not a copy.
        chargeParams = config;
        PayMethod payMethod = getPayMethod();

        if (payMethod == null) {
            throw new RuntimeException("getPayMethod() return null.");
        }

        // With needsOrder the server order is created first and the charge view opens from
        // CreateOrderCallback with it; otherwise the view opens now with a null order.
        if (payMethod.needsOrder) {
            createOrder(act, config);
        } else {
            onShowChargeView(act, config, null);
        }
    }


    /**
     * Starts a charge for the catalog item of that identifier.
     */
    public void showChargeView(Activity act, String identifier, Map<String, Object> extras, String extra) {

        // Throws NullPointerException if onInitialize has not yet built the catalog.
        Item item = itemCatalog.findItem(identifier);
        if (item == null) {
            // 道具信息没有找到
            String errorMsg = getString("payment_item_not_found");
            PluginListener listener = (PluginListener) GlobalCache.getInstance()
                    .getHgodListener();
            if (listener != null) {
                listener.onFinished(new Result(PayResultCode.CODE_PAY_FAILED, String.valueOf(errorMsg)));
            }
        } else {
            Map<String, Object> tmp = new HashMap<String, Object>();
            // Numbers are stored as strings, so a price of 6 becomes "6".
            tmp.put("count", item.goods.count + "");
            tmp.put("name", item.goods.name);
            tmp.put("price", item.goods.price + "");
            tmp.put("description", item.goods.description);
            tmp.put("count", item.goods.count + "");

            if (extras != null && extras.containsKey("redirect_uri")) {
                tmp.put("redirect_uri", extras.get("redirect_uri").toString());
            }

            //合并参数
            if (extras != null) {
                // The extras go in before the catalog values, so the catalog wins on clashes; for
                // example an extras "name" is replaced by the item's name.
                chargeParams.putAll(extras);
            }
            chargeParams.putAll(tmp);
            // Holds the pay config the item has for the current platform type, or null if it has
            // none.
            chargeParams.put(KEY_PAY_CONFIG, item.payConfig.get(GlobalCache.getInstance().getPlatformType()));
            // Unlike the map overload, this path makes no space check on extra.
            extraInfo = extra == null ? "" : extra;

            PayMethod payMethod = getPayMethod();
            if (payMethod == null) {
                throw new RuntimeException("getPayMethod() return null.");
            }
            if (payMethod.needsOrder) {
                createOrder(act, chargeParams);
            } else {
                onShowChargeView(act, chargeParams, null);
            }
        }
    }

    /**
     * 创建订单
     */
    private void createOrder(final Activity activity, final Map<String, Object> extras) {
        // CreateOrderCallback makes a successful order open the charge view with the server order
        // and the same parameters.
        PayMethod payMethod = getPayMethod();
        ResponseListener createOrderListener = new CreateOrderCallback(this, activity, extras);
        createOrder(extras, extraInfo, payMethod, createOrderListener);
    }


    /**
     * Uses the stored extraInfo from the latest showChargeView.
     */
    public void createOrder(Map<String, Object> extras, PayMethod payMethod,
                            ResponseListener listener) {
        createOrder(extras, extraInfo, payMethod, listener);
    }

    /**
     * 创建订单
     */
    public void createOrder(Map<String, Object> extras, String extrainfo,
                            PayMethod payMethod, final ResponseListener listener) {
        // With no current activity the request is only logged and dropped, and no listener hears
        // of it.
        final Activity activity = GlobalCache.getInstance().getCurrentActivity();
        if (activity != null) {
            // Callers must supply "count" and "description"; a missing one throws here, before the
            // loading dialog is shown.
            String tempCount = extras.get("count").toString();
            String tempDescription = extras.get("description").toString();
            // Shown before the request and dismissed by CreateOrderResultCallback on success or
            // error.
            loadingDialog = new LoadingDialog(activity, true);
            loadingDialog.show();
            String productId = emptyIfNull(extras.get("product_id")).toString();
            // Cached by submitUserRoleInfo; a charge before any role submission sends empty names.
            UserRoleInfoBean roleInfo = (UserRoleInfoBean) GlobalCache.getInstance().getCache("user_role_info");
            if (roleInfo == null)
                LogController.error(logTag + " : ", "roleInfo == null ");
            String serverName = roleInfo != null ? roleInfo.serverName : "";
            String roleName = roleInfo != null ? roleInfo.nickName : "";
            Map<String, Object> map = new HashMap<String, Object>();
            // The map may hold null values for missing name or price.
            map.put("goods_name", extras.get("name"));
            map.put("method_id", payMethod.methodId);
            if (extras.get("pay_type") != null) {
                map.put("pay_type", extras.get("pay_type"));
            }
            map.put("method_name", payMethod.methodName);
            map.put("pay_amount", extras.get("price"));
            map.put("extra_info", extrainfo);
            map.put("channel_id", GlobalCache.getInstance()
                    .getChannel());
            LogController.info("channel_type **********", GlobalCache.getInstance()
                    .getPlatformType());
            map.put("channel_type", GlobalCache.getInstance()
                    .getPlatformType());

            Map<String, Object> request = new HashMap<String, Object>();

            // The mac entry goes to the subclass hook, and whatever map it returns is sent as JSON
            // under "other"; with the default hook that is {"mac": ...}.
            request.put("mac", PackageInfoUtils.getMacAddress(appContext));

            //获取子类的扩展参数
            Map<String, Object> rs = getOrderExtraParams(request, extras);

            map.put("other", new Gson().toJson(rs));

            // 特殊参数：服务器编号
            if (extras.get("server_id") != null) {
                map.put("server_id", extras.get("server_id"));
            }
            if (extras.get("redirect_uri") != null) {
                map.put("redirect_uri", extras.get("redirect_uri"));
            }


            // 以下参数值都不能为空,不能为null
            if (hasValue(tempCount)) {
                map.put("goods_count", tempCount);
            }

            if (hasValue(tempDescription)) {
                map.put("goods_des", tempDescription);
            }

            // emptyIfNull turns a missing product_id into "", which hasValue accepts, so
            // product_id is sent even when absent.
            if (hasValue(productId)) {
                map.put("product_id", productId);
            }
            // A missing role gives "", which passes hasValue, so server_name and role_name are
            // still sent, as encoded empty strings.
            if (hasValue(serverName)) {
                map.put("server_name", EncodeUtils.encode(serverName));
            }
            if (hasValue(roleName)) {
                map.put("role_name", EncodeUtils.encode(roleName));
            }

            // FLAG_SECONDARY_HOST sends the order to the pay host; the result callback closes the
            // loading dialog and stores the order.
            RequestHelper.requestClassAsync("POST", "v1/order/create", map, RequestHelper.FLAG_SECONDARY_HOST,
                    null, new CreateOrderResultCallback(this, listener));

        } else {
            Log.e("Boysp", "CurrentActivity is null.");
        }
    }

    /**
     * For example null gives "" and 7 stays 7.
     */
    private Object emptyIfNull(Object obj) {
        return obj == null ? "" : obj;
    }

    /**
     * 子类复写以添加订单的扩展参数
     */
    public Map<String, Object> getOrderExtraParams(Map<String, Object> params, Map<String, Object> orderParams) {
        return params;
    }

    /**
     * The empty string counts as a value here.
     */
    private boolean hasValue(String st) {
        // For example "5" gives true, while null and "null" give false.
        return st != null && !st.equals("null");
    }

    /**
     * 支付回调
     */
    public void onChargeCallBack(Result result) {

        // Only success or finished results get order data; any other result is passed on
        // unchanged.
        if (result.code == PayResultCode.CODE_PAY_SUCCESS || result.code == PayResultCode.CODE_PAY_FINISHED) {
            // getPayMethod is assumed non-null here, as in showChargeView.
            if (getPayMethod().needsAbnormityCheck) {
                if (order == null || !getPayMethod().needsOrder) {
                    // Without a server order for this charge a local one is made to carry an
                    // order_sn; a server order keeps its own.
                    order = new Order();
                    order.order_sn = OrderCache.generateOrderSn();
                }

                // The offline order is recorded under the order_sn the caller receives.
                createOrderAbnormity(chargeParams, getPayMethod());

            }
            // For methods with neither an order nor the check, order is the one of an earlier
            // charge, or null before any.
            result.data = getPayResultData();
        }
        // PluginResultTask delivers the result to the listener from getHgodListener.
        post(new PluginResultTask(this, result));
    }


    /**
     * 本地生成订单号，并缓存订单信息等待上报
     */
    public void createOrderAbnormity(Map<String, Object> extras, PayMethod payMethod) {
        // Carries the same order fields as createOrder except count, description, product and role
        // names, and uses the stored extraInfo, not a parameter.
        Map<String, Object> map = new HashMap<>();
        map.put("goods_name", extras.get("name"));
        map.put("method_id", payMethod.methodId);
        map.put("method_name", payMethod.methodName);
        map.put("pay_amount", extras.get("price"));
        map.put("extra_info", extraInfo);
        map.put("channel_id", GlobalCache.getInstance().getChannel());

        // 特殊参数：服务器编号
        if (extras.get("server_id") != null) {
            map.put("server_id", extras.get("server_id"));
        }

        if (extras.get("redirect_uri") != null) {
            map.put("redirect_uri", extras.get("redirect_uri"));
        }

        // The current charge's order_sn, or a new one when there is no order.
        String orderSn = order != null && order.order_sn != null ? order.order_sn : OrderCache.generateOrderSn();
        map.put("order_sn", orderSn);

        OrderCache.OfflineOrder offlineOrder = new OrderCache.OfflineOrder();
        offlineOrder.orderSn = orderSn;
        offlineOrder.extras = map;
        offlineOrder.status = "1";

        // Handed to OrderCache, which keeps it for later upload.
        OrderCache.uploadOrder(offlineOrder);

    }

    /**
     * For example order_sn "A1", price "6" and extraInfo "x" give a JSON object with those three
     * keys.
     */
    private String getPayResultData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("order_sn", order != null ? order.order_sn : null);
        map.put("order_price", chargeParams.get("price"));
        map.put("extra_info", extraInfo);
        return new Gson().toJson(map);
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so one of the two buttons must
     * report to handler: confirm sends CODE_EXIT and cancel sends CODE_EXIT_CANCEL. The texts come
     * from getString, which needs onInitialize.
     */
    public void showExitView(Activity act, Map<String, Object> extras, final ResultHandler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(getString("exit_confirm"));
        builder.setCancelable(false);
        builder.setPositiveButton(getString("confirm"),
                new ExitConfirmClickListener(this, handler));
        builder.setNegativeButton(getString("cancel"),
                new ExitCancelClickListener(this, handler));
        builder.show();
    }

    /**********************
     * 辅助方法
     ********************************/

    protected String getString(String key) {
        // Valid only after onInitialize has set resourceLoader.
        return resourceLoader.getString(key);
    }

    public void setUserListener(UserListener userListener) {
        this.userListener = userListener;
    }

    /**
     * Only methods declared on the concrete class from getChildInstance count, not inherited ones,
     * and only the name is compared.
     */
    public boolean isFunctionSupported(String funcName) {
        boolean hasFunc = false;
        Method[] declaredMethods = getChildInstance().getClass().getDeclaredMethods();
        for (Method method : declaredMethods) {
            if (method.getName().equals(funcName)) {
                hasFunc = true;
                break;
            }
        }
        return hasFunc;
    }

    /**
     * Every declared method with that name is invoked, with no arguments when param is null and
     * with param otherwise. An invocation that throws, such as a wrong argument count, is printed
     * and ends the loop, so later matches are skipped.
     */
    public void callFunction(String funcName, Map<String, Object> param) {
        try {
            Method[] declaredMethods = getChildInstance().getClass().getDeclaredMethods();
            for (Method method : declaredMethods) {
                if (method.getName().equals(funcName)) {
                    if (param == null) {
                        method.invoke(getChildInstance());
                    } else {
                        method.invoke(getChildInstance(), param);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*******************************悬浮球相关**********************************/
    //有悬浮球的需要实现
    public void showFloatButton(Activity act) {

    }

    //有悬浮球的需要实现
    public void hideFloatButton(Activity act) {

    }


    public void onSubmitUserRoleInfo(UserRoleInfoBean userRoleInfo) {

    }

    /**
     * A copy is cached under user_role_info, where createOrder reads server and role names; the
     * subclass hook gets the copy, and basic_service gets the original with a null event.
     */
    public void submitUserRoleInfo(UserRoleInfoBean userRoleInfo) {
        UserRoleInfoBean roleInfo = userRoleInfo.copy(UserRoleInfoBean.class);
        GlobalCache.getInstance().putCache("user_role_info", roleInfo);
        onSubmitUserRoleInfo(roleInfo);
        collectRoleInfo(null, userRoleInfo);
    }

    /**
     * Same as the overload above, but the event is passed to both the hook and basic_service.
     */
    public void submitUserRoleInfo(String event, UserRoleInfoBean userRoleInfo) {
        UserRoleInfoBean roleInfo = userRoleInfo.copy(UserRoleInfoBean.class);

        GlobalCache.getInstance().putCache("user_role_info", roleInfo);

        onSubmitUserRoleInfo(event, roleInfo);
        collectRoleInfo(event, userRoleInfo);
    }


    public void onSubmitUserRoleInfo(String eventKey, UserRoleInfoBean userRoleInfo) {

    }

    /**
     * No catch here, so a missing basic_service plugin fails the submitUserRoleInfo call.
     */
    private void collectRoleInfo(String event, UserRoleInfoBean roleInfo) {
        AccountPlugin basicService = (AccountPlugin) PluginManager.getInstance(null).getPlugin("basic_service");
        basicService.collectRoleInfo(event, roleInfo);
    }

    /**
     * The activity is not used; logout clears isLoggedIn and posts CODE_LOGOUT.
     */
    public void logout(Activity context) {
        onUserCallBack(UserResultCode.CODE_LOGOUT);
    }

    public String getPluginUserInfo() {
        return "";
    }

    //封装的支付信息
    public static final class PayMethod {
        public boolean needsOrder = false; // 是否需要创建/上送订单
        public boolean needsAbnormityCheck = false;
        public int methodId = 0;
        public String methodName;
        public Map<String, Object> extraParams;

        public PayMethod(int methodId, String methodName) {
            this.methodId = methodId;
            this.methodName = methodName;
        }

        @Override
        public final String toString() {
            return new Gson().toJson(this);
        }
    }
}
