/*
 * Checks the single-package calls of HgodSingle, whose answers depend on the operater setting and
 * on which modules are registered and started. It also checks channel extension functions reached
 * by name through Hgod.callFunction, and the wxpay calls. BillingModule instances supply sound
 * status, the more-games page, purchase answers and quitting on exit. addModule swaps the module
 * under a name to show how each query reacts when that type is absent. Results reach the test
 * through callbacks collected in synchronized lists and awaited with waitFor.
 */
package com.talratro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.plugin.AbstractPlugin;
import com.peldalin.sdk.plugin.PluginManager;
import com.peldalin.sdk.plugin.ResultHandler;
import com.peldalin.sdk.reslut.Result;
import com.talratro.example.GameActivity;
import com.talratro.sdk.plugin.guopan.GuopanPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.BillingModule;

/**
 * The single-package API, the channel's extensions and the wxpay calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePackageTest extends HostTestSupport {

    /**
     * Casts the registered module, so it throws ClassCastException once another type has taken the
     * name over, as GuopanPlugin does for cm_ol in the sound test.
     */
    private static BillingModule module(String name) {
        return (BillingModule) PluginManager.getInstance(null).getPlugin(name);
    }

    @Test
    public void soundStatusFollowsTheOperatorModuleAndFallsBackToLastSet() throws Exception {
        startGame();
        // With no operater set, the status falls back to LAST_SET.
        assertEquals(HgodSingle.SOUND_STATUS_LAST_SET, HgodSingle.getSoundStatus());
        setSetting("operater", "cm");
        // With cm selected but its module not yet started, the status reads OFF; starting cm_ol
        // turns it ON.
        assertEquals(HgodSingle.SOUND_STATUS_OFF, HgodSingle.getSoundStatus());
        module("cm_ol").start();
        assertEquals(HgodSingle.SOUND_STATUS_ON, HgodSingle.getSoundStatus());
        // A GuopanPlugin under cm_ol replaces the BillingModule the status was read from, so the
        // query falls back to LAST_SET.
        addModule("cm_ol", new GuopanPlugin());
        assertEquals(HgodSingle.SOUND_STATUS_LAST_SET, HgodSingle.getSoundStatus());
    }

    @Test
    public void operatorQueriesFollowTheSetting() throws Exception {
        startGame();
        // The default setting counts as an operator, without a more-games page, on a cooperate
        // channel.
        assertTrue(HgodSingle.isOperator());
        assertFalse(HgodSingle.isMoreGamePageSupported());
        assertTrue(HgodSingle.isCooperateChannel());
        setSetting("operater", "ct");
        assertFalse(HgodSingle.isOperator());
        assertTrue(HgodSingle.isMoreGamePageSupported());
        // Platform type hgod turns the cooperate check off under ct, and switching to cu turns it
        // back on.
        GlobalCache.getInstance().setPlatformType("hgod");
        assertFalse(HgodSingle.isCooperateChannel());
        setSetting("operater", "cu");
        assertTrue(HgodSingle.isCooperateChannel());
        assertFalse(HgodSingle.isMoreGamePageSupported());
    }

    @Test
    public void operatorExitQuitsTheModuleThenShowsTheExitView() throws Exception {
        GameActivity game = startGame();
        setSetting("operater", "ct");
        // The module is started first, so the test can see showExitView stop it.
        module("pay_ct_ol").start();
        HgodSingle.showExitView(game, null, new Hgod.HgodUserListener() {
            @Override
            public void onFinished(Hgod.HgodResult result) {
                game.userResults.add(result);
            }
        });
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // By the time the dialog shows, the module has quit with an empty quit reason.
        assertFalse(module("pay_ct_ol").isRunning());
        assertEquals("", module("pay_ct_ol").getQuitReason());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !game.userResults.isEmpty());
        assertEquals(5, game.userResults.get(0).code);
    }

    @Test
    public void moreGamesOpensTheOperatorPage() throws Exception {
        GameActivity game = startGame();
        setSetting("operater", "cm");
        HgodSingle.showMoreGame(game);
        // The page is started as an activity from the game, and its data must equal
        // BillingModule.MORE_GAMES_PAGE.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(BillingModule.MORE_GAMES_PAGE, page.getDataString());
    }

    @Test
    public void purchaseAnswersNotPaidUnlessSetPaid() throws Exception {
        GameActivity game = startGame();
        // The callback adds to this list while the test thread polls it, so the list is
        // synchronized.
        final List<Hgod.HgodResult> results = Collections.synchronizedList(new ArrayList<Hgod.HgodResult>());
        Hgod.HgodListener listener = new Hgod.HgodListener() {
            @Override
            public void onFinished(Hgod.HgodResult result) {
                results.add(result);
            }
        };
        PayParams params = new PayParams("no_ads");
        params.extra = "e9";
        HgodSingle.purchase(game, params, listener);
        waitFor(() -> results.size() == 1);
        // Purchases answer 2, not paid, until answerPurchasesWith changes it.
        assertEquals(2, results.get(0).code);
        BillingModule.answerPurchasesWith(1);
        try {
            HgodSingle.purchase(game, params, listener);
            waitFor(() -> results.size() == 2);
        } finally {
            // The answer is static, so it is reset in finally even if the wait fails, keeping paid
            // answers out of later tests.
            BillingModule.answerPurchasesWith(2);
        }
        assertEquals(1, results.get(1).code);
        // A paid answer carries the purchased item's identifier in its data.
        assertEquals("no_ads", new JSONObject(results.get(1).data).getString("identifier"));
    }

    /** A channel with extension functions of its own. */
    public static class ExtendedChannel extends GuopanPlugin {
        /**
         * Records calls in order: the no-argument call adds its name, and the map call adds the
         * map itself.
         */
        final List<Object> calls = new ArrayList<Object>();

        public void antiAddictionQuery() {
            calls.add("antiAddictionQuery");
        }

        /**
         * Hgod.callFunction with a map reaches this method by its exact name, capital A included.
         */
        public void AccountManager(Map<String, Object> params) {
            calls.add(params);
        }
    }

    /** A wxpay module whose activity list throws, and whose sharing is not public. */
    public static class RestrictedWechat extends AbstractPlugin {
        /**
         * Counts runs, so the test can show that a failing call is not retried.
         */
        int listRuns;

        @Override
        protected void onInitialize(Context context) {
        }

        public void getActivityList(Map<String, Object> extra, ResultHandler handler) {
            listRuns++;
            throw new IllegalStateException("no activities now");
        }

        /**
         * Package-private, which lets the test show that shareWechatRedbag reaches it without
         * public access; it answers code 0 at once.
         */
        void shareWechatRedbag(String identify, Map<String, Object> extra, ResultHandler handler) {
            handler.onHandleResult(new Result(0));
        }
    }

    @Test
    public void wechatMethodsRunOnceAndNeedNotBePublic() throws Exception {
        RestrictedWechat wechat = new RestrictedWechat();
        try {
            // A direct invoke wraps the thrown exception in a RuntimeException whose cause keeps
            // the original message.
            wechat.invoke("getActivityList", new Class[]{Map.class, ResultHandler.class}, new Object[]{null, null});
            fail("the method's failure must reach the caller");
        } catch (RuntimeException expected) {
            assertEquals("no activities now", expected.getCause().getMessage());
        }
        assertEquals(1, wechat.listRuns);

        startGame();
        // Registering under wxpay routes Hgod.shareWechatRedbag to this module.
        addModule("wxpay", wechat);
        final List<Hgod.HgodResult> results = Collections.synchronizedList(new ArrayList<Hgod.HgodResult>());
        Hgod.shareWechatRedbag("red-1", null, new Hgod.HgodCallback() {
            @Override
            public void onFinished(Hgod.HgodResult result) {
                results.add(result);
            }
        });
        waitFor(() -> results.size() == 1);
        assertEquals(0, results.get(0).code);
    }

    @Test
    public void channelExtensionsAndWechatCallsRunToTheirResults() throws Exception {
        GameActivity game = startGame();
        // With the default guopan module, showExitView is supported but antiAddictionQuery is not,
        // user info is empty, and the float button calls must simply return.
        assertTrue(Hgod.isFunctionSupported("showExitView"));
        assertFalse(Hgod.isFunctionSupported("antiAddictionQuery"));
        assertEquals("", Hgod.getPluginUserInfo());
        Hgod.showFloatButton(game);
        Hgod.hideFloatButton(game);

        ExtendedChannel channel = new ExtendedChannel();
        addModule("guopan", channel);
        // Support follows the registered module's methods, so the new channel makes
        // antiAddictionQuery supported.
        assertTrue(Hgod.isFunctionSupported("antiAddictionQuery"));
        Map<String, Object> params = Collections.singletonMap("page", (Object) "account");
        Hgod.callFunction("antiAddictionQuery");
        Hgod.callFunction("AccountManager", params);
        // The calls may run later, so the test waits for both before comparing their order and
        // arguments.
        waitFor(() -> channel.calls.size() == 2);
        assertEquals(List.of("antiAddictionQuery", params), channel.calls);

        final List<Hgod.HgodResult> results = Collections.synchronizedList(new ArrayList<Hgod.HgodResult>());
        Hgod.HgodCallback callback = new Hgod.HgodCallback() {
            @Override
            public void onFinished(Hgod.HgodResult result) {
                results.add(result);
            }
        };
        // The three results are compared by index, so the test relies on them arriving in call
        // order.
        Hgod.getActivityList(params, callback);
        Hgod.shareWechatRedbag("red-1", null, callback);
        Hgod.shareWechatRedbag("", null, callback);
        waitFor(() -> results.size() == 3);
        // getActivityList echoes the map under extra and shareWechatRedbag echoes its identify,
        // while an empty identify is answered with code 2.
        assertEquals("account", new JSONObject(results.get(0).data).getJSONObject("extra").getString("page"));
        assertEquals("red-1", new JSONObject(results.get(1).data).getString("identify"));
        assertEquals(2, results.get(2).code);
    }
}
