/*
 * Drives the charge flow end to end against the test server. A logged-in game asks for a charge,
 * the channel module creates an order and answers, and the game's payResults list receives a code:
 * 1 for paid, 2 for not paid or refused, and 3 for cancelled. The helpers share that list, so pay
 * removes each result as it reads it, and loggedInGame clears the login result first. Other tests
 * swap in a channel without server orders, send failing order uploads into the offline store,
 * press back on the loading dialog and click through the exit dialog, whose buttons give codes 4
 * and 5.
 */
package com.talratro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPPayResult;
import com.peldalin.sdk.lib.ui.LoadingDialog;
import com.peldalin.sdk.lib.util.SecureStore;
import com.peldalin.sdk.plugin.AbstractCooperate;
import com.peldalin.sdk.plugin.PluginManager;
import com.peldalin.sdk.plugin.bean.Order;
import com.peldalin.sdk.reslut.Result;
import com.talratro.sdk.plugin.guopan.GuopanPlugin;
import com.talratro.example.GameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.ServiceStandIn;

/**
 * Charge views, orders, channel pay results, offline orders and the exit dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExitTest extends HostTestSupport {

    /**
     * Login leaves its own result in userResults; clearing it means later waits on that list only
     * see results the test itself caused.
     */
    private static GameActivity loggedInGame() throws InterruptedException {
        GameActivity game = startGame();
        login(game);
        game.userResults.clear();
        return game;
    }

    /**
     * Builds a charge with fixed values that the order assertions check: name Gem pack becomes
     * goods_name, price 3.0 becomes pay_amount and extra order-77 becomes extra_info.
     */
    private static PayParams params(String identifier) {
        PayParams params = new PayParams(identifier);
        params.put("count", "2");
        params.put("name", "Gem pack");
        params.put("price", "3.0");
        params.put("description", "Twenty gems");
        params.put("product_id", "gems_20");
        params.extra = "order-77";
        return params;
    }

    /**
     * A null identifier takes the showChargeView path with the given entries; any other goes
     * through showChargeViewV2, which looks the identifier up in a catalog. The result is removed
     * so the next call waits for a fresh one rather than returning this one again.
     */
    private static Hgod.HgodResult pay(final GameActivity game, PayParams params) throws InterruptedException {
        if (params.identifier == null) {
            Hgod.showChargeView(game, params);
        } else {
            Hgod.showChargeViewV2(game, params);
        }
        waitFor(() -> !game.payResults.isEmpty());
        return game.payResults.remove(0);
    }

    @Test
    public void chargeByParamsCreatesAnOrderAndTheChannelAnswersNotPaid() throws Exception {
        GameActivity game = loggedInGame();
        Hgod.HgodResult result = pay(game, params(null));
        assertEquals(2, result.code);
        assertEquals("not paid (code 1)", result.err_msg);
        // The first order request carries the charge entries under the server's own names, and
        // channel_type names the module that handled the charge.
        ServiceStandIn.Call order = server.calls("v1/order/create").get(0);
        assertEquals("pay.sdk.example", order.host);
        assertEquals("Gem pack", order.params.get("goods_name"));
        assertEquals("3.0", order.params.get("pay_amount"));
        assertEquals("order-77", order.params.get("extra_info"));
        assertEquals("guopan", order.params.get("channel_type"));
    }

    @Test
    public void paidAndCancelledAnswersReachTheGame() throws Exception {
        GameActivity game = loggedInGame();
        // Switches the channel's answer for the following payments, so this charge comes back paid
        // and its data must name an order the server created.
        GPApiFactory.getGPApi().answerPaymentsWith(GPPayResult.PAID);
        Hgod.HgodResult paid = pay(game, params(null));
        assertEquals(1, paid.code);
        JSONObject data = new JSONObject(paid.data);
        assertTrue(server.orders().containsKey(data.getString("order_sn")));
        assertEquals("3.0", data.getString("order_price"));
        assertEquals("order-77", data.getString("extra_info"));

        GPApiFactory.getGPApi().answerPaymentsWith(GPPayResult.CANCELLED);
        assertEquals(3, pay(game, params(null)).code);
    }

    @Test
    public void chargeByIdentifierUsesTheCatalogItem() throws Exception {
        GameActivity game = loggedInGame();
        // An identifier missing from the catalog is refused with code 2 before any order request
        // is sent, which the empty call list confirms.
        Hgod.HgodResult unknown = pay(game, params("no_such_item"));
        assertEquals(2, unknown.code);
        assertEquals("The item was not found.", unknown.err_msg);
        assertTrue(server.calls("v1/order/create").isEmpty());

        // For a known identifier the catalog supplies name, price and description, while
        // product_id still comes from the entries, gems_20 here.
        assertEquals(2, pay(game, params("coins_100")).code);
        ServiceStandIn.Call order = server.calls("v1/order/create").get(0);
        assertEquals("100 Coins", order.params.get("goods_name"));
        assertEquals("6.0", order.params.get("pay_amount"));
        assertEquals("A bag of 100 coins", order.params.get("goods_des"));
        assertEquals("gems_20", order.params.get("product_id"));
    }

    @Test
    public void aNullExtraIsChargedAsAnEmptyOne() throws Exception {
        GameActivity game = loggedInGame();
        // The entries path runs first and the catalog path second, so order calls 0 and 1 below
        // map to them in that order.
        for (String identifier : new String[]{null, "coins_100"}) {
            PayParams params = params(identifier);
            params.extra = null;
            assertEquals(2, pay(game, params).code);
        }
        assertEquals("", server.calls("v1/order/create").get(0).params.get("extra_info"));
        assertEquals("", server.calls("v1/order/create").get(1).params.get("extra_info"));
    }

    /** A channel that creates no server order and whose payments are answered paid at once. */
    public static class OfflineChannel extends GuopanPlugin {
        /**
         * Method id 3 is what the uploaded offline order later reports as method_id; the test
         * turns needsAbnormityCheck on for this instance after the module is registered.
         */
        final AbstractCooperate.PayMethod method = new AbstractCooperate.PayMethod(3, "offline");

        @Override
        public PayMethod getPayMethod() {
            return method;
        }

        @Override
        public void onShowChargeView(Activity activity, Map<String, Object> params, Order order) {
            // Answers paid at once, without any payment screen, so the charge never waits on the
            // channel.
            onChargeCallBack(new Result(1));
        }
    }

    @Test
    public void aChargeWithoutServerOrderIsPaidAndItsOfflineOrderHasTheSameNumber() throws Exception {
        GameActivity game = loggedInGame();
        OfflineChannel channel = new OfflineChannel();
        addModule("guopan", channel);
        // With the flag off, the charge is only expected to come back paid.
        assertEquals(1, pay(game, params(null)).code);

        // With the flag on, the paid charge also uploads an offline order; the upload may land
        // after the result, hence the wait on server.orders.
        channel.method.needsAbnormityCheck = true;
        Hgod.HgodResult paid = pay(game, params(null));
        final String orderSn = new JSONObject(paid.data).getString("order_sn");
        waitFor(() -> server.orders().containsKey(orderSn));
        assertEquals("3", server.orders().get(orderSn).getString("method_id"));
        // No v1/order/create call across both charges confirms that this channel never asked for a
        // server order.
        assertTrue(server.calls("v1/order/create").isEmpty());
    }

    @Test
    public void backClosesACancelableLoadingDialogOnly() {
        // A plain activity is enough here, since no module or login is involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (boolean cancelable : new boolean[]{true, false}) {
            new LoadingDialog(activity, cancelable).show();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Delivered as the window delivers keys, with the tracking state of a press.
            KeyEvent.DispatcherState state = new KeyEvent.DispatcherState();
            // Without the down event, the up would not count as a tracked press and the dialog
            // would ignore it whatever its cancelable flag.
            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(dialog, state, dialog);
            new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(dialog, state, dialog);
            assertEquals(!cancelable, dialog.isShowing());
        }
    }

    @Test
    public void chargeRequiresCountAndDescriptionAndAnExtraWithoutSpaces() throws Exception {
        GameActivity game = loggedInGame();
        // The channel is called directly with a raw entry map, so that its own argument checks run
        // before any order is made.
        AbstractCooperate channel = (AbstractCooperate) PluginManager.getInstance(null).getPlugin("guopan");
        try {
            channel.showChargeView(game, params(null).getParams(), "two words");
            fail("an extra with a space must be refused");
        } catch (RuntimeException expected) {
            assertEquals("This extra can`t contain spaces.", expected.getMessage());
        }
        for (String required : new String[]{"count", "description"}) {
            // Each pass copies the full entries and removes only one key, so the
            // NullPointerException can only come from that missing key.
            Map<String, Object> config = new HashMap<String, Object>(params(null).getParams());
            config.remove(required);
            try {
                channel.showChargeView(game, config, "x");
                fail(required + " is required");
            } catch (NullPointerException expected) {
            }
        }
        // Lets queued work finish before checking that none of the refused charges reached the
        // order endpoint.
        settle();
        assertTrue(server.calls("v1/order/create").isEmpty());
    }

    @Test
    public void failedOfflineOrderIsKeptThenSentAtTheNextLogin() throws Exception {
        GameActivity game = loggedInGame();
        AbstractCooperate channel = (AbstractCooperate) PluginManager.getInstance(null).getPlugin("guopan");
        // Every abnormity upload now answers 500, so the order can only end up in the local store.
        server.failWith("v1/order/create_abnormity", 500);
        Map<String, Object> charge = new HashMap<String, Object>();
        charge.put("name", "100 Coins");
        charge.put("price", "6.0");
        channel.createOrderAbnormity(charge, channel.getPayMethod());
        // The test expects two upload attempts before the order is written to the OfflineSupport
        // file in the app's files directory.
        waitFor(() -> server.calls("v1/order/create_abnormity").size() == 2 && game.getFileStreamPath("OfflineSupport").length() > 0);
        String line = new BufferedReader(new InputStreamReader(game.openFileInput("OfflineSupport"))).readLine();
        // Each stored line is decrypted with the supports store to read the order number; the raw
        // line must not show that number in plain text.
        String orderSn = new JSONObject(new SecureStore("supports").decrypt(line)).getString("orderSn");
        assertFalse(line.contains(orderSn));

        // Status 0 is set for the endpoint before the next login, which is expected to resend the
        // stored order as the third upload.
        server.failWith("v1/order/create_abnormity", 0);
        login(game);
        waitFor(() -> server.orders().containsKey(orderSn));
        // The resent order carries 0 as method_id, taken from the pay method passed to
        // createOrderAbnormity, unlike the 3 of OfflineChannel.
        assertEquals("0", server.calls("v1/order/create_abnormity").get(2).params.get("method_id"));
    }

    private static void exitAndClick(GameActivity game, int button) throws InterruptedException {
        // The dialog shown before exit is remembered, so the wait below detects the new exit
        // dialog even when an earlier step left one behind.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        game.exit();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs main-looper tasks posted within the next 100 ms, so the click's callbacks run
        // before the wait for a user result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> !game.userResults.isEmpty());
    }

    @Test
    public void channelExitGivesFourOnLeaveAndFiveOnStay() throws Exception {
        // No login is needed for the exit dialog; the negative button keeps the player in the game
        // and gives 5, and the positive one leaves and gives 4.
        GameActivity game = startGame();
        exitAndClick(game, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, game.userResults.remove(0).code);
        exitAndClick(game, DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, game.userResults.remove(0).code);
    }
}
