/*
 * Turns the asset hgod/plugins.txt into PluginInfo entries, in the order the file lists them. The
 * text is read through ConfigLoader and parsed as a JSON array. name and class are required, while
 * version and description default to empty strings. Any JSON error becomes an
 * IllegalStateException.
 */
package com.peldalin.sdk.plugin;

import android.content.Context;

import com.peldalin.sdk.lib.internal.ConfigLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the plugin list from the asset hgod/plugins.txt: a JSON array of
 * {"name","class","version","description"}.
 */
final class AssetPluginRegistry extends PluginRegistry {

    static final String ASSET = "hgod/plugins.txt";

    private final Context context;

    AssetPluginRegistry(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<PluginInfo> getPlugins() {
        ArrayList<PluginInfo> plugins = new ArrayList<PluginInfo>();
        // Each call reads and parses the asset again; this class caches nothing.
        String text = ConfigLoader.getInstance(context).readAsset(ASSET);
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                PluginInfo info = new PluginInfo();
                info.name = entry.getString("name");
                info.className = entry.getString("class");
                info.version = entry.optString("version");
                info.description = entry.optString("description");
                plugins.add(info);
            }
        } catch (JSONException e) {
            // A bad list is a fatal error, not an empty list. The exception carries the asset path
            // and the JSON cause.
            throw new IllegalStateException(ASSET + " is not a plugin list", e);
        }
        return plugins;
    }
}
