/*
 * Maps the SDK pay result onto the plugin's charge callback. Code 0 becomes success, code 4
 * becomes a user cancel, and any other code becomes a failure that carries result.toString().
 */
package com.talratro.sdk.plugin.guopan;

import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.IGPPayObsv;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.reslut.PayResultCode;
import com.peldalin.sdk.reslut.Result;

final class PayCallback implements IGPPayObsv {
    
    final GuopanPlugin plugin;
    
    PayCallback(GuopanPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public final void onPayFinish(GPPayResult result) {
        // A null result returns without any charge callback, so the caller gets no outcome.
        if (null == result) {
            return;
        }
        
        if (result.mErrCode == 0) {
            LogController.error(GuopanPlugin.TAG, "支付回调:购买成功");
            plugin.onChargeCallBack(new Result(PayResultCode.CODE_PAY_SUCCESS));
        } 
        else if (result.mErrCode == 4) {
            plugin.onChargeCallBack(new Result(PayResultCode.CODE_PAY_CANCEL, "用户取消支付"));
            LogController.error(GuopanPlugin.TAG, "用户取消支付");
        } 
        else {
            // result.toString() serves both as the failure message and as the log line.
            plugin.onChargeCallBack(new Result(PayResultCode.CODE_PAY_FAILED, result.toString()));
            LogController.error(GuopanPlugin.TAG, result.toString());
        }
    }
    
}
