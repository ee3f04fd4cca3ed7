/*
 * Checks the confirm dialog that AbstractCooperate shows on exit when a channel does not override
 * the exit view. The channel here is an anonymous subclass with empty hooks, so only the base
 * dialog code runs. Each pass of the loop shows the dialog, clicks one button and runs the main
 * looper. The handler then records the result code. Confirm must give 4 and cancel must give 5, in
 * that order.
 */
package com.peldalin.sdk.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.peldalin.sdk.plugin.bean.Order;
import com.peldalin.sdk.reslut.Result;
import com.talratro.sdk.HostTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A channel that keeps AbstractCooperate's exit view gets the SDK's confirm dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultExitDialogTest extends HostTestSupport {

    @Test
    public void confirmGivesFourAndCancelGivesFive() {
        // It overrides only the abstract hooks, never showExitView, so the test reaches the
        // inherited dialog.
        AbstractCooperate channel = new AbstractCooperate() {
            public void initialize(Activity activity, ResultHandler resultHandler) {
            }

            public AbstractCooperate getChildInstance() {
                return this;
            }

            public PayMethod getPayMethod() {
                return new PayMethod(1, "plain");
            }

            public void onShowLoginView(Activity activity, Map<String, Object> loginExtras) {
            }

            public void onShowChargeView(Activity activity, Map<String, Object> charge, Order order) {
            }
        };
        channel.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> codes = new ArrayList<Integer>();
        ResultHandler handler = new ResultHandler() {
            @Override
            public void onHandleResult(Result result) {
                codes.add(result.code);
            }
        };
        // Positive first, then negative; the final assertion depends on this order.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            channel.showExitView(activity, null, handler);
            // Each pass shows a new dialog, so the latest one is the one just opened by this pass.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Leave the game?", org.robolectric.Shadows.shadowOf(dialog).getMessage());
            dialog.getButton(button).performClick();
            // Runs anything the click posted to the main looper, so its code is recorded before
            // the next pass opens another dialog.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // 4 and 5 are CODE_EXIT and CODE_EXIT_CANCEL in UserResultCode.
        assertEquals(List.of(4, 5), codes);
    }
}
