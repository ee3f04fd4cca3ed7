/*
 * Turns the exit flow's result into a result for the handler given to showExitView. The exit-game
 * code is reported later through ExitDelayTask, posted with AbstractPlugin.post after 100 ms. The
 * close-dialog code is reported at once as CODE_EXIT_CANCEL. The dialog-failure code is only
 * logged, and any other code is ignored.
 */
package com.talratro.sdk.plugin.guopan;

import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.IGPExitObsv;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.plugin.AbstractPlugin;
import com.peldalin.sdk.plugin.ResultHandler;
import com.peldalin.sdk.reslut.Result;
import com.peldalin.sdk.reslut.UserResultCode;

final class ExitCallback implements IGPExitObsv {
    
    final GuopanPlugin plugin;
    final ResultHandler cb;

    ExitCallback(GuopanPlugin plugin, ResultHandler cb) {
        this.plugin = plugin;
        this.cb = cb;
    }

    @Override
    public final void onExitFinish(GPExitResult result) {
        switch (result.mResultCode) {
            // 调用退出游戏接口的回调
            case 1: {
                LogController.error(GuopanPlugin.TAG, "退出回调:调用退出游戏，请执行退出逻辑");
                // The null check must happen here, before posting, because ExitDelayTask calls cb
                // without checking it.
                if (cb != null) {
                    // 延迟100ms后回调
                    AbstractPlugin.post(new ExitDelayTask(this), 100L);
                }
                break;
            }
            // 调用关闭退出弹出框的回调
            case 7: {
                LogController.error(GuopanPlugin.TAG, "退出回调:调用关闭退出弹框");
                if (null != cb) {
                    cb.onHandleResult(new Result(UserResultCode.CODE_EXIT_CANCEL));
                }
                break;
            }
            // 调用退出弹出框失败的回调
            case 6: {
                LogController.error(GuopanPlugin.TAG, "退出回调:调用退出弹框失败");
                break;
            }
            default:
                break;
        }
    }
    
}
