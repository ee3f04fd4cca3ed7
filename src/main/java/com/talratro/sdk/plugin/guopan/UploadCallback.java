/*
 * Logs whether the role-info upload sent by GuopanPlugin.uploadPlayerInfo succeeded (code 0) or
 * not. Nothing is passed back to the plugin or the game.
 */
package com.talratro.sdk.plugin.guopan;

import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.peldalin.sdk.lib.util.LogController;

final class UploadCallback implements IGPUploadPlayerInfoObsv {
    
    final GuopanPlugin plugin;
    
    UploadCallback(GuopanPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public final void onUploadFinish(GPUploadPlayerInfoResult result) {
        if (result.mResultCode == 0) {
            LogController.error(GuopanPlugin.TAG, "上报数据回调:成功");
        } 
        else {
            LogController.error(GuopanPlugin.TAG, "上报数据回调:失败");
        }
    }
    
}
