/*
 * Carries a created server order on to the charge screen. On success, the Order is passed to
 * onShowChargeView with the activity and parameters captured when the order was requested. On
 * error, the error text is shown as a toast and a Result with code 2 is sent to the listener from
 * getHgodListener.
 */
package com.peldalin.sdk.plugin;

import android.app.Activity;

import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.internal.ResponseListener;
import com.peldalin.sdk.lib.internal.ServerError;
import com.peldalin.sdk.plugin.bean.Order;
import com.peldalin.sdk.reslut.PluginListener;
import com.peldalin.sdk.reslut.Result;

import java.util.Map;

final class CreateOrderCallback implements ResponseListener {

    final AbstractCooperate cooperate;
    final Activity activity;
    final Map params;

    CreateOrderCallback(AbstractCooperate cooperate,
                        Activity activity, Map params) {
        this.cooperate = cooperate;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public final void onSuccess(Object result) {
        // This is the Order that CreateOrderResultCallback parsed and already stored in
        // cooperate.order.
        Order order = (Order) result;
        cooperate.onShowChargeView(activity, params, order);
    }

    @Override
    public final void onError(ServerError error) {
        // String.valueOf turns a null error into "null" instead of throwing.
        String errorMsg = String.valueOf(error);
        cooperate.makeToast(errorMsg);
        PluginListener listener = (PluginListener) GlobalCache.getInstance()
                .getHgodListener();
        if (listener != null) {
            listener.onFinished(new Result(
                    2, String.valueOf(errorMsg)));
        }
    }
}
