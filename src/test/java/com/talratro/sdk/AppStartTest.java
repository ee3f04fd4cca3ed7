/*
 * Tests the start sequence. The application created by Robolectric loads the plugins. The splash
 * screen starts the game activity, or waits for the channel's init. Hgod.onCreate runs the init
 * and reports its result on the main thread. Lifecycle calls made before the init are queued and
 * replayed in order afterwards. Each test counts on HostTestSupport having reset the SDK's
 * statics, so that this test's application starts the SDK anew.
 */
package com.talratro.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ViewAnimator;

import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.util.PackageInfoUtils;
import com.peldalin.sdk.plugin.PluginManager;
import com.talratro.example.GameActivity;
import com.talratro.sdk.plugin.basic.BasicPlugin;
import com.talratro.sdk.plugin.datastatistic.DataStatisticPlugin;
import com.talratro.sdk.plugin.guopan.GuopanPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;

/**
 * The host starts the application, the splash starts the game, the game's
 * onCreate inits the SDK, lifecycle calls reach the modules.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends HostTestSupport {

    @Test
    public void applicationStartLoadsPluginsAndSetsPlatform() {
        // The application is already created before the test body, so the plugins checked below
        // were loaded during its start.
        assertTrue(RuntimeEnvironment.getApplication() instanceof HgodApplication);
        // getInstance gets no context here and still returns the manager made during the start.
        PluginManager manager = PluginManager.getInstance(null);
        assertTrue(manager.getPlugin("basic_service") instanceof BasicPlugin);
        assertTrue(manager.getPlugin("dataStatistic") instanceof DataStatisticPlugin);
        assertTrue(manager.getPlugin("guopan") instanceof GuopanPlugin);
        // Both the platform type and the platform name equal the name of the loaded channel
        // plugin.
        assertEquals("guopan", Hgod.getPlatformType());
        assertEquals("guopan", Hgod.getPlatformName());
        // The client id was read from the settings into GlobalCache during the start.
        assertEquals("example_client", GlobalCache.getInstance().getClientId());
    }

    @Test
    public void aDeviceIdTheSystemRefusesDespiteThePermissionIsUnknown() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        // Since Android 10 reading the device id needs a permission that a game cannot hold.
        phone.setReadPhoneStatePermission(false);
        try {
            // When the system refuses, the device id falls back to the literal unknown, not null
            // or an empty string.
            assertEquals("unknown", PackageInfoUtils.getImei(app));
        } finally {
            // Restores the permission even when the assertion fails, so the shadow telephony state
            // does not leak.
            phone.setReadPhoneStatePermission(true);
        }
    }

    @Test
    public void splashShowsImageThenStartsTheGameNamedByGClassName() throws Exception {
        // setup drives create, start and resume in one go.
        final ActivityController<HgodSplashActivity> splash = Robolectric.buildActivity(HgodSplashActivity.class).setup();
        // The image appears as the background of the animator's first child, and it may arrive
        // asynchronously, hence the wait.
        waitFor(() -> splash.get().mAnimator != null && splash.get().mAnimator.getChildAt(0).getBackground() != null);
        // While the image is showing, no activity has been started yet.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // Moving the main looper's clock by five seconds runs the splash's delayed step without
        // any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has handed over to the game.
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void splashOnBaiduWaitsForInitCodeZero() throws Exception {
        GlobalCache.getInstance().setPlatformType("baidu");
        // Registers the existing channel plugin under the new platform name, so the splash finds a
        // module for it.
        addModule("baidu", (GuopanPlugin) PluginManager.getInstance(null).getPlugin("guopan"));
        // Only create is run, and the start is awaited by polling, because here it depends on the
        // init result and not on a timer.
        final ActivityController<HgodSplashActivity> splash = Robolectric.buildActivity(HgodSplashActivity.class).create();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        waitFor(() -> splash.get().isFinishing());
        assertEquals(GameActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameOnCreateInitsAndUserListenerGetsCodeZeroOnMainThread() throws Exception {
        final Thread[] thread = new Thread[1];
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The listener is set before any init, so it must catch the first result.
        Hgod.setUserListener(activity, new Hgod.HgodUserListener() {
            @Override
            public void onFinished(Hgod.HgodResult result) {
                assertEquals(0, result.code);
                thread[0] = Thread.currentThread();
            }
        });
        try {
            // The no-argument form throws IllegalStateException until the init has run.
            Hgod.getChannelId();
            fail("getChannelId() before init must throw");
        } catch (IllegalStateException expected) {
        }
        // The activity forms work before the init.
        assertEquals("1001", Hgod.getChannelId(activity));
        assertEquals("guopan", Hgod.getPlatformType(activity));
        assertFalse(Hgod.isTextModel());
        Hgod.onCreate(activity);
        waitFor(() -> thread[0] != null);
        // The SDK works on its own API handler, yet the listener runs on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
        assertEquals("1001", Hgod.getChannelId());
    }

    @Test
    public void lifecycleCallsBeforeInitReplayWithTheirArgumentsAndLaterOnesGoDirect() throws Exception {
        // Records each call as an array of the method name followed by its arguments, as the
        // assertions read it.
        RecordingModule module = new RecordingModule();
        addModule("recorder", module);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Intent data = new Intent("data");
        Configuration config = new Configuration();
        Intent intent = new Intent("new");
        String[] permissions = {"p"};
        int[] grants = {0};
        Hgod.onActivityResult(activity, 7, 8, data);
        Hgod.onConfigurationChanged(config);
        Hgod.onNewIntent(intent);
        Hgod.onRequestPermissionsResult(9, permissions, grants);
        Hgod.onBackPressed();
        // Settling first means an empty list is not just a call that has not run yet: nothing
        // reaches the module before the init.
        settle();
        assertTrue(module.calls.isEmpty());

        Hgod.onCreate(activity);
        waitFor(() -> module.calls.size() == 5);
        // Replay keeps the order of the calls and hands over the same argument objects.
        assertArrayEquals(new Object[]{"onActivityResult", activity, 7, 8, data}, module.calls.get(0));
        assertArrayEquals(new Object[]{"onConfigurationChanged", config}, module.calls.get(1));
        assertArrayEquals(new Object[]{"onNewIntent", intent}, module.calls.get(2));
        assertArrayEquals(new Object[]{"onRequestPermissionsResult", 9, permissions, grants}, module.calls.get(3));
        assertArrayEquals(new Object[]{"onBackPressed"}, module.calls.get(4));

        Intent later = new Intent("later");
        // After the init, each call goes through once and adds exactly one record.
        Hgod.onNewIntent(later);
        waitFor(() -> module.calls.size() == 6);
        assertArrayEquals(new Object[]{"onNewIntent", later}, module.calls.get(5));
    }
}
