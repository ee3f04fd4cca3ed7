/*
 * Stand-in for the "wxpay" plugin (a WeChat service: activity list and red-envelope sharing),
 * which cannot be had here; see the README. It answers from its input.
 */
package standin;

import android.content.Context;

import com.peldalin.sdk.plugin.AbstractPlugin;
import com.peldalin.sdk.plugin.ResultHandler;
import com.peldalin.sdk.reslut.Result;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class WechatModule extends AbstractPlugin {

    @Override
    protected void onInitialize(Context context) {
    }

    /** Answers code 0 with no activities running, and the request's parameters. */
    public void getActivityList(Map<String, Object> extra, ResultHandler handler) throws Exception {
        Result result = new Result(0);
        result.data = new JSONObject().put("activities", new JSONArray())
                .put("extra", extra == null ? JSONObject.NULL : new JSONObject(extra)).toString();
        handler.onHandleResult(result);
    }

    /** Answers code 0 for a red envelope with an identifier, code 2 without one. */
    public void shareWechatRedbag(String identify, Map<String, Object> extra, ResultHandler handler) throws Exception {
        if (identify == null || identify.isEmpty()) {
            handler.onHandleResult(new Result(2, "identify is required"));
            return;
        }
        Result result = new Result(0);
        result.data = new JSONObject().put("identify", identify).put("shared", true).toString();
        handler.onHandleResult(result);
    }
}
