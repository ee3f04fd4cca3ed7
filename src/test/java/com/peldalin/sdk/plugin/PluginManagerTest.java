/*
 * Tests that PluginManager.verify rejects a plugin list lacking one of the entries the test name
 * calls required, and that the application start then throws. load builds a manager from a fixed
 * registry. The failing manager is then placed in the private static singleton by reflection, so
 * that Hgod.onApplicationCreate picks it up. HostTestSupport clears that singleton again after the
 * test.
 */
package com.peldalin.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import com.talratro.sdk.Hgod;
import com.talratro.sdk.HostTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest extends HostTestSupport {

    private static PluginInfo entry(String name, String className) {
        PluginInfo info = new PluginInfo();
        info.name = name;
        info.className = className;
        return info;
    }

    /**
     * The registry builds a new list on each getPlugins call, so the manager gets its own list to
     * hold.
     */
    private static PluginManager load(final PluginInfo... entries) {
        return new PluginManager(RuntimeEnvironment.getApplication(), new PluginRegistry() {
            @Override
            public ArrayList<PluginInfo> getPlugins() {
                ArrayList<PluginInfo> list = new ArrayList<PluginInfo>();
                for (PluginInfo info : entries) {
                    list.add(info);
                }
                return list;
            }
        });
    }

    @Test
    public void listWithoutRequiredPluginFailsVerifyAndTheStartThrows() throws Exception {
        // The three asserted cases: basic_service is missing; only basic_service is present; both
        // are present plus a third entry named extra. A full list with one more entry still fails,
        // so verify looks at every listed class and not just the two required names.
        PluginManager missingBasic = load(entry("guopan", "com.talratro.sdk.plugin.guopan.GuopanPlugin"));
        assertFalse(missingBasic.verify());
        assertFalse(load(entry("basic_service", "com.talratro.sdk.plugin.basic.BasicPlugin")).verify());
        assertFalse(load(entry("basic_service", "com.talratro.sdk.plugin.basic.BasicPlugin"),
                entry("guopan", "com.talratro.sdk.plugin.guopan.GuopanPlugin"),
                entry("extra", "com.example.Missing")).verify());

        Field instance = PluginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The static field takes the instance directly; getInstance then returns this manager
        // instead of building one.
        instance.set(null, missingBasic);
        Context app = RuntimeEnvironment.getApplication();
        try {
            Hgod.onApplicationCreate(app);
            fail("the start must throw");
        } catch (RuntimeException expected) {
            // The exception carries only a pointer to the log, so the message is the one thing the
            // test can match.
            assertEquals("See logs above", expected.getMessage());
        }
    }
}
