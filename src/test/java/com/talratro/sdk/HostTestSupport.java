/*
 * Base class of the host tests; Robolectric keeps static fields between tests. Before each test it
 * starts the test server and gives the package a signature. After each test it lets pending work
 * finish, stops the server, restores the payment answer and clears the SDK's statics and queues by
 * reflection. The helpers start the example game and log it in. They also override settings, add
 * modules to the plugin map, and pump the API thread and main looper until a condition holds.
 */
package com.talratro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldalin.sdk.lib.internal.ApiCallQueue;
import com.peldalin.sdk.lib.internal.ConfigLoader;
import com.peldalin.sdk.plugin.PluginManager;
import com.peldalin.sdk.plugin.interfaces.PluginHost;

import android.content.Context;
import android.content.pm.Signature;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPPayResult;
import com.talratro.example.GameActivity;

import standin.ServiceStandIn;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the host tests. Robolectric keeps static fields between tests of one sandbox, so the
 * SDK's singletons and flags go back to their first state after each test; the next test's
 * application then starts the SDK anew.
 */
public abstract class HostTestSupport {

    /**
     * Each row holds a class name, a static field name and, optionally, a third element.
     * resetStatics sets a boolean field to true when the row has a third element and to false
     * otherwise; any other field type is set to null. Only the presence of the third element
     * counts, not its text. So RoleInfoCollector.isEnabled becomes true, and
     * FeatureFlags.isLoggedIn becomes false.
     */
    private static final String[][] STATICS = {
            {"com.peldalin.sdk.lib.internal.GlobalCache", "instance"},
            {"com.peldalin.sdk.lib.internal.ConfigLoader", "instance"},
            {"com.peldalin.sdk.lib.internal.ResourceLoader", "instance"},
            {"com.peldalin.sdk.lib.internal.DataCache", "instance"},
            {"com.peldalin.sdk.lib.util.AppEnvironment", "appContext"},
            {"com.peldalin.sdk.lib.config.GlobalConfig", "configLoaded"},
            {"com.peldalin.sdk.lib.config.FeatureFlags", "isLoggedIn"},
            {"com.peldalin.sdk.lib.config.FeatureFlags", "isUiVisible"},
            {"com.peldalin.sdk.lib.config.FeatureFlags", "isSdkEnvironment"},
            {"com.peldalin.sdk.plugin.PluginManager", "instance"},
            {"com.peldalin.sdk.plugin.payment.PaymentDatabase", "instance"},
            {"com.peldalin.sdk.plugin.payment.ItemSyncer", "cachedDeviceId"},
            {"com.talratro.sdk.Hgod", "hasInit"},
            {"com.talratro.sdk.Hgod", "hasLogin"},
            {"com.talratro.sdk.Hgod", "hasDestroy"},
            {"com.talratro.sdk.Hgod", "hasCooperCB"},
            {"com.talratro.sdk.plugin.guopan.GuopanPlugin", "sdkInitialized"},
            {"com.talratro.sdk.plugin.basic.BasicPlugin", "instance"},
            {"com.talratro.sdk.plugin.basic.BasicPlugin", "activateSubmitted"},
            {"com.talratro.sdk.plugin.basic.impl.service.UserLoginManager", "sInstance"},
            {"com.talratro.sdk.plugin.basic.impl.service.AnnounceRequester", "sInstance"},
            {"com.talratro.sdk.plugin.basic.impl.service.RoleInfoCollector", "sInstance"},
            {"com.talratro.sdk.plugin.datastatistic.DataStatisticPlugin", "instance"},
            {"com.talratro.sdk.plugin.datastatistic.OnlineDataHelper", "running"},
            {"com.talratro.sdk.plugin.basic.impl.service.RoleInfoCollector", "isEnabled", "true"},
    };

    /** The stand-in of the SDK's servers, started for each test. */
    protected ServiceStandIn server;

    /**
     * A device's app is signed; the host's is not until it is given a certificate.
     */
    @Before
    public void startHost() throws Exception {
        // A new server for each test, so the calls it records start empty.
        server = ServiceStandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        // The package gets one signature, so any code reading the signing certificates finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100")};
    }

    @After
    public void resetSdk() throws Exception {
        try {
            // Settling before stopping the server lets work already queued finish while the server
            // can still answer.
            settle();
        } finally {
            server.stop();
            // Resets the payment answer, so a test that changed it does not change the next test.
            GPApiFactory.getGPApi().answerPaymentsWith(GPPayResult.NOT_PAID);
            resetStatics();
        }
    }

    public static GameActivity startGameWithoutWaiting() {
        // Returns once the lifecycle calls return, without waiting for any asynchronous result.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Starts the example game and waits for the SDK's init result.
     */
    public static GameActivity startGame() throws InterruptedException {
        final GameActivity game = startGameWithoutWaiting();
        waitFor(() -> !game.userResults.isEmpty());
        // The first user result must be the init's code 0; otherwise the code is reported, for
        // example -1 for CODE_INIT_FAILED.
        if (game.userResults.get(0).code != 0) {
            throw new AssertionError("init failed: " + game.userResults.get(0).code);
        }
        // Clearing the list lets each test read its own first result at index 0.
        game.userResults.clear();
        return game;
    }

    /**
     * Logs the game in and waits for the login result.
     */
    public static void login(final GameActivity game) throws InterruptedException {
        game.login();
        // Expects the list to be empty beforehand, as startGame leaves it; otherwise the wait
        // returns at once.
        waitFor(() -> !game.userResults.isEmpty());
    }

    private static void resetStatics() throws Exception {
        // The order list is emptied in place instead of being nulled, so whatever holds it keeps a
        // usable list.
        Field orders = Class.forName("com.peldalin.sdk.plugin.OrderCache").getDeclaredField("orders");
        orders.setAccessible(true);
        ((List<?>) orders.get(null)).clear();
        for (String[] entry : STATICS) {
            Field field = Class.forName(entry[0]).getDeclaredField(entry[1]);
            field.setAccessible(true);
            // Applies the rule of the table above to each row.
            field.set(null, field.getType() == boolean.class ? Boolean.valueOf(entry.length > 2) : null);
        }
        Field calls = ApiCallQueue.class.getDeclaredField("calls");
        calls.setAccessible(true);
        ((List<?>) calls.get(ApiCallQueue.getInstance())).clear();
    }

    /**
     * Sets a value as if the settings assets held it.
     */
    @SuppressWarnings("unchecked")
    public static void setSetting(String key, String value) throws Exception {
        Field config = ConfigLoader.class.getDeclaredField("config");
        config.setAccessible(true);
        ((Map<String, String>) config.get(ConfigLoader.getInstance(RuntimeEnvironment.getApplication()))).put(key, value);
    }

    /**
     * Adds a module to the loaded plugins under that name.
     */
    @SuppressWarnings("unchecked")
    public static void addModule(String name, PluginHost module) throws Exception {
        Field plugins = PluginManager.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        ((Map<String, PluginHost>) plugins.get(PluginManager.getInstance(null))).put(name, module);
    }

    /**
     * Lets the SDK's API thread and the main looper run until both are idle.
     */
    public static void settle() throws InterruptedException {
        // Five rounds, because the API thread and the main looper can each post work to the other.
        // The latch runs after everything posted earlier on the API thread. A latch that never
        // fires only costs ten seconds per round, since await's false result is ignored.
        for (int i = 0; i < 5; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            Hgod.sApiHandler.post(done::countDown);
            done.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Settles until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall time, and a single settle can take longer than ten seconds, so
        // the real limit is only approximate.
        long end = System.currentTimeMillis() + 10000;
        // A condition that already holds returns at once, without settling.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            settle();
            // A short real sleep gives threads outside both loops, such as network threads, time
            // to make progress.
            Thread.sleep(20);
        }
    }
}
