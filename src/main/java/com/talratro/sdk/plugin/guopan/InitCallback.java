/*
 * Handles the SDK init result. On success it reports CODE_INIT_FINISHED to the handler passed to
 * initialize, sets GuopanPlugin.sdkInitialized, and flushes ApiCallQueue so that logins queued
 * before init are replayed. On codes 1, 2 and 3 it reports CODE_INIT_FAILED. Any other code is
 * ignored and leaves the flag as it was.
 */
package com.talratro.sdk.plugin.guopan;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.peldalin.sdk.lib.internal.ApiCallQueue;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.plugin.ResultHandler;
import com.peldalin.sdk.reslut.Result;
import com.peldalin.sdk.reslut.UserResultCode;

final class InitCallback implements IGPSDKInitObsv {
    
    final GuopanPlugin plugin;
    final ResultHandler cb;
    
    InitCallback(GuopanPlugin plugin, ResultHandler cb) {
        this.plugin = plugin;
        this.cb = cb;
    }
    
    @Override
    public final void onInitFinish(GPSDKInitResult initResult) {
        LogController.debug(GuopanPlugin.TAG, "GPSDKInitResult mInitErrCode: " + initResult.mInitErrCode);
        // 只记录令牌是否存在，不输出令牌本身
        LogController.debug(GuopanPlugin.TAG, "loginToken" + (GPApiFactory.getGPApi().getLoginToken() != null ? "<hidden>" : "null"));
        
        switch (initResult.mInitErrCode) {
            //成功
            case 0: {
                LogController.error(GuopanPlugin.TAG, "初始化回调:初始化成功");
                if (cb != null) {
                    cb.onHandleResult(new Result(UserResultCode.CODE_INIT_FINISHED));
                }
                // Set also when no handler was given, so that queued and later logins go through.
                GuopanPlugin.sdkInitialized = true;
                // The flush must come after the flag is set. Each replayed onShowLoginView checks
                // the flag, and it would queue itself again if the flag were still false.
                ApiCallQueue.getInstance().flush();
            }
            break;
            //失败
            case 1: {
                LogController.error(GuopanPlugin.TAG, "初始化回调:初始化网络错误");
                if (cb != null) {
                    // The flag is reset only when cb is non-null; with no handler, a failure
                    // leaves the flag as it was.
                    GuopanPlugin.sdkInitialized = false;
                    cb.onHandleResult(new Result(UserResultCode.CODE_INIT_FAILED));
                }
            }
            break;
            //失败
            case 2: {
                LogController.error(GuopanPlugin.TAG, "初始化回调:初始化配置错误");
                if (cb != null) {
                    GuopanPlugin.sdkInitialized = false;
                    cb.onHandleResult(new Result(UserResultCode.CODE_INIT_FAILED));
                }
            }
            break;
            //更新
            case 3: {
                LogController.error(GuopanPlugin.TAG, "初始化回调:游戏需要更新");
                if (cb != null) {
                    // A required game update is reported as an init failure, the same as the two
                    // error cases.
                    GuopanPlugin.sdkInitialized = false;
                    cb.onHandleResult(new Result(UserResultCode.CODE_INIT_FAILED));
                }
            }
            break;
            default:
                break;
        }
    }
}
