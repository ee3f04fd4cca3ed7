/*
 * Stand-in for the operators' billing modules of single-player packages ("cm_ol", "pay_cm_ol",
 * "pay_ct_ol") and the single-package purchase module ("hgod"), which are not rebuilt here; see
 * the README. It keeps a running state, quits on exit, opens a "more games" page and answers a
 * purchase "not paid" unless a test has set another answer with answerPurchasesWith.
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.peldalin.sdk.plugin.AbstractPlugin;
import com.peldalin.sdk.plugin.interfaces.modelinterface.Runner;
import com.peldalin.sdk.reslut.PluginListener;
import com.peldalin.sdk.reslut.Result;

import org.json.JSONObject;

import java.util.Map;

public class BillingModule extends AbstractPlugin implements Runner {

    public static final String MORE_GAMES_PAGE = "http://games.operator.example/more";

    private static int purchaseAnswer = 2;

    private boolean running;
    private String quitReason;

    /** For tests only: the code the next purchases are answered with (1 paid, 2 not paid, 3 cancelled). */
    public static void answerPurchasesWith(int code) {
        purchaseAnswer = code;
    }

    @Override
    protected void onInitialize(Context context) {
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void quit(String reason) {
        quitReason = reason;
        stop();
    }

    /** The reason of the last quit, or null. */
    public String getQuitReason() {
        return quitReason;
    }

    @Override
    public void jiang(Activity activity, Map<String, Object> params) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MORE_GAMES_PAGE)));
    }

    @Override
    public void jiang(Activity activity, String identifier, Map<String, Object> params, String extra, PluginListener listener) {
        Result result = new Result(purchaseAnswer, purchaseAnswer == 1 ? null : "not paid");
        if (purchaseAnswer == 1) {
            try {
                result.data = new JSONObject().put("identifier", identifier).put("extra_info", extra).toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        listener.onFinished(result);
    }
}
