/*
 * Adapts the SDK behind GPApiFactory to the AbstractCooperate plugin contract, mapping init,
 * login, charge, role-info upload and exit onto SDK calls. Each SDK call gets its own callback
 * object that holds this plugin, and the callback reports back through the plugin or the given
 * ResultHandler. The static sdkInitialized flag, which InitCallback sets, gates login. Logins
 * requested before init completes are queued in ApiCallQueue and replayed when InitCallback
 * flushes the queue.
 */
package com.talratro.sdk.plugin.guopan;

import android.app.Activity;
import android.text.TextUtils;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.peldalin.sdk.lib.internal.ApiCallQueue;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.plugin.AbstractCooperate;
import com.peldalin.sdk.plugin.ResultHandler;
import com.peldalin.sdk.plugin.bean.Order;
import com.peldalin.sdk.reslut.UserRoleInfoBean;

import java.util.Map;

public class GuopanPlugin extends AbstractCooperate {
    
    /**
     * The callback classes in this package log under this tag too.
     */
    static String TAG = "GuopanPlugin";
    
    /**
     * This flag is static, so every instance shares it. InitCallback sets it to true after a
     * successful init, and to false on the failure codes when a handler was given.
     */
    static boolean sdkInitialized = false;
    
    public GuopanPlugin() {
    }
    
    @Override
    public void initialize(Activity activity, ResultHandler cb) {
        GPApiFactory.getGPApi().setLogOpen(false);
        
        // Both credentials are read from the GlobalCache settings. InitCallback receives cb and
        // reports the init outcome to it.
        String appId = GlobalCache.getInstance().getSetting("appId");
        String appKey = GlobalCache.getInstance().getSetting("appKey");
        
        /** 设置SDK的 appId 和 appKey后初始化*/
        GPApiFactory.getGPApi().initSdk(activity, appId, appKey, new InitCallback(this, cb));
    }
    
    /**
     * 登录
     */
    @Override
    public void onShowLoginView(Activity activity, Map<String, Object> params) {
        // Before init succeeds the login request is queued by reflection; InitCallback replays it
        // once the SDK has initialised.
        if (! sdkInitialized) {
            // The queued entry records the class, the target, the method name, the parameter types
            // and the arguments, so the replay calls this same method again. The replay takes the
            // login branch because InitCallback sets the flag before it flushes.
            ApiCallQueue.getInstance().enqueue(
                GuopanPlugin.class,
                this, 
                "onShowLoginView", 
                new Class[]{ Activity.class, Map.class }, 
                new Object[]{ activity, params }
            );
        } else {
            GPApiFactory.getGPApi().login(activity, new LoginCallback(this));
        }
    }
    
    @Override
    public void onShowChargeView(Activity activity, Map<String, Object> params, Order order) {
        //购买道具数量
        String goodcountStr = params.get("count").toString();
        
        /** * 商品描述 */
        String description = params.get("description").toString();
        
        /** * 道具名称 */
        String name = params.get("name").toString();
        
        // getCount maps an empty string or "0" to "1", so "0" parses to 1 and "3" parses to 3. A
        // count that is not numeric throws NumberFormatException here.
        int goodcount = Integer.parseInt(getCount(params.get("count").toString()));
        
        /** * 价格 */
        float price = Float.parseFloat(params.get("price").toString());
        LogController.info(TAG, "price |: " + String.valueOf(price));
        
        /** * 商品ID */
        String productId = params.get("product_id").toString();
        
        // order.order_sn becomes the SDK serial number, and product_id becomes the item id.
        invokeBuy(activity, name, description, price, order.order_sn, productId);
    }
    
    /**
     * Returns "1" for a null or empty string (TextUtils.isEmpty covers both) and for "0". Any
     * other input comes back unchanged, so "00" and "-1" pass through as they are.
     */
    private String getCount(String goodcount) {
        if (TextUtils.isEmpty(goodcount)) {
            goodcount = "1";
        } else if (goodcount.equalsIgnoreCase("0")) {
            goodcount = "1";
        }
        
        return goodcount;
    }
    
    private void invokeBuy(Activity activity, String goodsname, String productdes, 
                            float price, String orderid, String waresid) {
        GPSDKGamePayment payment = new GPSDKGamePayment();
        payment.mItemName = goodsname;
        payment.mPaymentDes = productdes;
        payment.mItemPrice = price;
        payment.mItemOrigPrice = price;
        payment.mItemCount = 1;
        payment.mCurrentActivity = activity;
        payment.mSerialNumber = orderid;
        payment.mItemId = waresid;
        LogController.error(TAG, payment.mReserved);
        // PayCallback turns the SDK's result into a charge result on this plugin.
        GPApiFactory.getGPApi().buy(payment, new PayCallback(this));
    }
    
    /**
     * 得到子产品的实例
     */
    @Override
    public AbstractCooperate getChildInstance() {
        return this;
    }

    @Override
    public PayMethod getPayMethod() {
        // Pay method id 0 is named "guopan". needsOrder is set, which matches onShowChargeView's
        // use of order.order_sn.
        PayMethod payMethod = new PayMethod(0, "guopan");
        payMethod.needsOrder = true;
        return payMethod;
    }
    
    @Override
    public void onSubmitUserRoleInfo(UserRoleInfoBean userRoleInfo) {
        super.onSubmitUserRoleInfo(userRoleInfo);
        uploadPlayerInfo(userRoleInfo);
    }
    
    /**
     * Copies the role fields into GPSDKPlayerInfo and uploads them. UploadCallback only logs the
     * outcome, so no result reaches the caller.
     */
    private void uploadPlayerInfo(UserRoleInfoBean userRoleInfo) {
        String grade = userRoleInfo.grade;
        String roleId = userRoleInfo.roleId;
        String nickName = userRoleInfo.nickName;
        String serverId =  userRoleInfo.serverId;
        String serverName = userRoleInfo.serverName;
        
        GPSDKPlayerInfo playerInfo = new GPSDKPlayerInfo();
        playerInfo.mGameLevel = grade; //玩家等级
        playerInfo.mPlayerId = roleId; //玩家账号角色id
        playerInfo.mPlayerNickName = nickName; //玩家游戏昵称
        playerInfo.mServerId = serverId; //玩家所在区服id
        playerInfo.mServerName = serverName; //玩家所在区服名称
        
        LogController.error(TAG, "上报的信息为:" + playerInfo.mGameLevel + ";" + playerInfo.mPlayerId + ";" + playerInfo.mPlayerNickName 
                + ";"+ playerInfo.mServerId  + ";" + playerInfo.mServerName);
        
        GPApiFactory.getGPApi().uploadPlayerInfo(playerInfo, new UploadCallback(this));
    }
    
    @Override
    public void onSubmitUserRoleInfo(String infoName, UserRoleInfoBean userRoleInfo) {
        // Does the same upload as the single-argument overload; infoName goes only to the base
        // class.
        super.onSubmitUserRoleInfo(infoName, userRoleInfo);
        uploadPlayerInfo(userRoleInfo);
    }

    @Override
    public void showExitView(Activity activity, Map<String, Object> params, ResultHandler cb) {
        // ExitCallback turns the exit flow's outcome into CODE_EXIT or CODE_EXIT_CANCEL on cb.
        GPApiFactory.getGPApi().exit(new ExitCallback(this, cb));
    }
    
}
