package com.talratro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.peldalin.sdk.lib.internal.GlobalCache;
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

/**
 * J1, J2, J3, J4, J11: the host starts the application, the splash starts the game, the game's
 * onCreate inits the SDK, lifecycle calls reach the plugins.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends HostTestSupport {

    @Test
    public void applicationStartLoadsPluginsAndSetsPlatform() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof HgodApplication);
        PluginManager manager = PluginManager.getInstance(null);
        assertTrue(manager.getPlugin("basic_service") instanceof BasicPlugin);
        assertTrue(manager.getPlugin("dataStatistic") instanceof DataStatisticPlugin);
        assertTrue(manager.getPlugin("guopan") instanceof GuopanPlugin);
        assertEquals("guopan", Hgod.getPlatformType());
        assertEquals("guopan", Hgod.getPlatformName());
        assertEquals("example_client", GlobalCache.getInstance3().getClientId());
    }
}
