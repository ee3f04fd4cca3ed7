package com.peldalin.sdk.plugin;

import android.content.Context;
import android.util.Log;

import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.plugin.interfaces.PluginHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the plugins that the registry lists, by class name, and hands them out by name. The
 * channel plugin's entry gives the platform type (its name) and the platform name (its
 * description).
 */
public final class PluginManager {

    private static final String TAG = "PluginManager";
    private static final String BASIC_SERVICE = "basic_service";
    /**
     * Set once, under the class lock in getInstance.
     */
    private static PluginManager instance;

    private final Map<String, PluginHost> plugins = new LinkedHashMap<String, PluginHost>();
    private final List<String> problems = new ArrayList<String>();

    /**
     * The first call with a context builds the manager; later calls, with null too, return it.
     */
    public static synchronized PluginManager getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity. A null context
            // on the first call throws NullPointerException.
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new PluginManager(appContext, new AssetPluginRegistry(appContext));
        }
        return instance;
    }

    PluginManager(Context appContext, PluginRegistry registry) {
        boolean hasChannel = false;
        // Plugins are created, registered and initialised in list order. A class that cannot be
        // loaded, built with its no-argument constructor, or cast is recorded in problems and
        // skipped.
        for (PluginInfo info : registry.getPlugins()) {
            AbstractPlugin plugin;
            try {
                plugin = (AbstractPlugin) Class.forName(info.className).newInstance();
            } catch (Exception e) {
                problems.add("plugin " + info.name + ": class " + info.className + " cannot be created: " + e);
                continue;
            }
            // Set before init, so init can read the plugin's own entry.
            plugin.pluginInfo = info;
            plugins.put(info.name, plugin);
            if (plugin instanceof ChannelPlugin) {
                hasChannel = true;
                // With several channel plugins listed, the last one sets the platform type and
                // name.
                GlobalCache.getInstance().setPlatformType(info.name);
                GlobalCache.getInstance().setPlatformName(info.description);
            }
            // Plugins listed later are not created yet when an earlier plugin's init runs.
            plugin.init(appContext);
        }
        // Problems are only collected here. verify reports them and the caller decides whether to
        // stop.
        if (!plugins.containsKey(BASIC_SERVICE)) {
            problems.add("required plugin " + BASIC_SERVICE + " is not listed");
        }
        if (!hasChannel) {
            problems.add("no channel plugin is listed");
        }
    }

    /**
     * Logs each problem found while loading.
     *
     * @return true when every listed plugin loaded and the required ones are there
     */
    public boolean verify() {
        // Every call logs the whole list again.
        for (String problem : problems) {
            Log.e(TAG, problem);
        }
        return problems.isEmpty();
    }

    /**
     * @return the plugin of that name, or null
     */
    public Object getPlugin(String name) {
        return plugins.get(name);
    }

    public boolean hasPlugin(String name) {
        return plugins.containsKey(name);
    }

    public Collection<PluginHost> getModules() {
        // A live view in list order. A repeated name keeps the position of its first entry.
        return plugins.values();
    }

    /**
     * Matches subclasses and implementations as well, through isInstance.
     */
    public List<PluginHost> getModulesByType(Class<?> type) {
        List<PluginHost> result = new ArrayList<PluginHost>();
        for (PluginHost plugin : plugins.values()) {
            if (type.isInstance(plugin)) {
                result.add(plugin);
            }
        }
        return result;
    }
}
