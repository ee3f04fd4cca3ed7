package com.talratro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldalin.sdk.lib.internal.ApiCallQueue;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the host tests. Robolectric keeps static fields between tests of one sandbox, so the
 * SDK's singletons and flags go back to their first state after each test; the next test's
 * application then starts the SDK anew.
 */
public abstract class HostTestSupport {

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
    };

    @After
    public void resetSdk() throws Exception {
        settle();
        for (String[] entry : STATICS) {
            Field field = Class.forName(entry[0]).getDeclaredField(entry[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
        }
        Field calls = ApiCallQueue.class.getDeclaredField("calls");
        calls.setAccessible(true);
        ((List<?>) calls.get(ApiCallQueue.getInstance())).clear();
    }

    /**
     * Lets the SDK's API thread and the main looper run until both are idle.
     */
    public static void settle() throws InterruptedException {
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
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            settle();
            Thread.sleep(20);
        }
    }
}
