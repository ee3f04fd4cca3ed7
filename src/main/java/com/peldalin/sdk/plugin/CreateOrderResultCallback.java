/*
 * Handles the raw v1/order/create response. It first dismisses the loading dialog. It then reads
 * the response's "result" member as an Order and stores it in cooperate.order, where
 * onChargeCallBack and getPayResultData read order_sn. Finally it passes the order to the wrapped
 * listener, normally CreateOrderCallback.
 */
package com.peldalin.sdk.plugin;

import com.peldalin.sdk.lib.internal.ResponseListener;
import com.peldalin.sdk.lib.internal.ResponseWrapper;
import com.peldalin.sdk.lib.internal.ServerError;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.plugin.bean.Order;

import org.json.JSONObject;

final class CreateOrderResultCallback implements ResponseListener {

    final AbstractCooperate cooperate;
    final ResponseListener callback;

    CreateOrderResultCallback(AbstractCooperate cooperate, ResponseListener callback) {
        this.cooperate = cooperate;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        LogController.debug("AbstractCooperate", "订单请求成功");
        try {
            // Called before parsing, so the dialog closes even when the response is malformed.
            cooperate.loadingDialog.dismiss();
            String orderStr = String.valueOf(result);
            LogController.debug("AbstractCooperate", "orderStr************" + orderStr);
            JSONObject jsonObject = new JSONObject(orderStr);
            String orderInfo = jsonObject.getString("result");

            // Stored before the callback runs, so the charge view and later payment results see
            // this order.
            cooperate.order = Order.fromJson(orderInfo);

            if (callback != null) {
                callback.onSuccess(cooperate.order);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or callback failure is reported to the wrapped listener as SERVER_ERROR.
            onError(ResponseWrapper.SERVER_ERROR);
        }
    }

    @Override
    public final void onError(ServerError error) {
        // The dialog is dismissed even when no callback is set.
        cooperate.loadingDialog.dismiss();
        if (callback != null) {
            LogController.debug("AbstractCooperate", "订单请求失败");
            callback.onError(error);
        }
    }
}
