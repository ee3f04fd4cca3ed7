/*
 * Drives the example game through one session inside Robolectric, against a local server that
 * records the requests it receives. run starts the server, gives the app's package a signature,
 * launches the splash activity and waits until it starts another activity, then builds
 * GameActivity from that intent. Each game action is followed by await, which pumps the main
 * looper until a result list reaches the expected size, or by settle, which pumps it for a fixed
 * time. print then echoes the calls the server recorded for one path, and the server is stopped in
 * finally even when a wait fails.
 */
package com.talratro.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talratro.sdk.HgodSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import standin.ServiceStandIn;

/**
 * Runs the example game in the host: Robolectric creates the application from the example's
 * manifest and launches the splash activity, which starts the game; the game then logs in, buys
 * an item, submits its role, logs out and exits. Every result the game receives is printed.
 * Start it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        ServiceStandIn server = ServiceStandIn.start();
        try {
            // An installed app is signed: give the host's copy a certificate as a device would.
            android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new android.content.pm.Signature[]{new android.content.pm.Signature("3082010a0282010100")};
            ActivityController<HgodSplashActivity> splash = Robolectric.buildActivity(HgodSplashActivity.class).setup();
            // Polls until the splash has started its next activity, at most 100 rounds, which is
            // about 2 s of real sleep and 10 s of looper time. peek leaves the intent in place, so
            // getNextStartedActivity below can still take it.
            for (int i = 0; i < 100 && shadowOf(splash.get()).peekNextStartedActivity() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            android.view.ViewGroup content = splash.get().findViewById(android.R.id.content);
            // The first child of the content view's first child is taken as the splash image. A
            // non-null background means its drawable was found and set.
            android.view.View image = ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
            System.out.println("[host] splash image shown: " + (image.getBackground() != null));
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            System.out.println("[host] splash started " + next.getComponent().getClassName());
            GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
            // One user result is expected from startup alone, before login is called. The counts
            // are cumulative: login waits for 2, logout for 3 and exit for 4.
            await(game.userResults, 1);

            game.login();
            await(game.userResults, 2);

            game.buy("coins_100");
            await(game.payResults, 1);
            print(server, "v1/order/create");

            game.submitRole();
            // No result list is awaited after submitRole, so the host pumps the looper for a fixed
            // time before reading the server's calls.
            settle();
            print(server, "v1/data/online");
            print(server, "v2/data/report");

            com.talratro.sdk.Hgod.logout(game);
            await(game.userResults, 3);

            game.exit();
            settle();
            android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("[host] exit dialog: " + shadowOf(dialog).getMessage());
            // The positive button confirms the exit. The listener that GameActivity.exit passed
            // then adds the fourth entry to userResults.
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            await(game.userResults, 4);
        } finally {
            server.stop();
        }
    }

    private static void print(ServiceStandIn server, String path) {
        for (ServiceStandIn.Call call : server.calls(path)) {
            System.out.println("[server] " + call.method + " " + (call.secure ? "https://" : "http://") + call.host + call.path + " " + call.params);
        }
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds give about 400 ms of real time and 4 s of looper time, with no condition
        // to stop early.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static void await(List<?> results, int size) throws InterruptedException {
        // At most 500 rounds of 20 ms sleep and 50 ms of looper time, about 10 s of real time in
        // all. The sleep gives work on other threads time to run between idles.
        for (int i = 0; i < 500 && results.size() < size; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (results.size() < size) {
            throw new AssertionError("the game received no result in time");
        }
    }
}
