/*
 * Turns the SDK's login result into a plugin login. On success it builds the third-party login map
 * from the SDK session and passes it to onLoginByThird. On failure it reports CODE_LOGIN_FAILED
 * through onUserCallBack.
 */
package com.talratro.sdk.plugin.guopan;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPUserObsv;
import com.google.gson.JsonObject;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.reslut.UserResultCode;

import java.util.HashMap;
import java.util.Map;

final class LoginCallback implements IGPUserObsv {
    
    final GuopanPlugin plugin;
    
    LoginCallback(GuopanPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public final void onFinish(GPUserResult result) {
        switch (result.mErrCode) {
            //成功
            case 0: {
                LogController.error(GuopanPlugin.TAG, "登录回调:登录成功");
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("openid", GPApiFactory.getGPApi().getLoginUin());
                map.put("type", "guopan");
                map.put("nickName",GPApiFactory.getGPApi().getAccountName());

                JsonObject obj = new JsonObject();
                obj.addProperty("token", GPApiFactory.getGPApi().getLoginToken());
                // The "user" entry is a JSON object serialised to a string, for example
                // {"token":"<token>"}, not a nested map.
                map.put("user", obj.toString());
                plugin.onLoginByThird(map);
            }
            break;
            //失败
            case 1: {
                LogController.error(GuopanPlugin.TAG, "登录回调:登录失败");
                plugin.onUserCallBack(UserResultCode.CODE_LOGIN_FAILED);
            }
            break;
            // Codes other than 0 and 1 produce no callback at all.
            default:
                break;
        }
    }
    
}
