/*
 * Contract for a channel plugin: initialize reports its outcome through a ResultHandler, and the
 * other methods expose its cooperate instance and pay method and open the login and charge views
 * for an Activity.
 */
package com.peldalin.sdk.plugin;

import android.app.Activity;

import com.peldalin.sdk.plugin.bean.Order;

import java.util.Map;

public interface ChannelPlugin {
    // 初始化相关
    void initialize(Activity activity, ResultHandler resultHandler);
    AbstractCooperate getChildInstance();
    AbstractCooperate.PayMethod getPayMethod();
    // 登录相关
    void onShowLoginView(final Activity activity, final Map<String, Object> loginExtras);
    // 支付相关
    void onShowChargeView(Activity activity, Map<String, Object> chargeDelegate, final Order order);
}
