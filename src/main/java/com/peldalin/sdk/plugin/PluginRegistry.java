/*
 * Supplies the list of PluginInfo entries for the available plugins.
 */
package com.peldalin.sdk.plugin;

import java.util.ArrayList;

public abstract class PluginRegistry {
    public abstract ArrayList<PluginInfo> getPlugins();
}
