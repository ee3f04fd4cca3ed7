package com.peldalin.sdk.plugin;

/**
 * One loadable plugin: the name it is looked up by, its class, version and description.
 */
public class PluginInfo {
    /**
     * This is PluginManager's lookup key. A later entry with the same name replaces the earlier
     * plugin.
     */
    public String name;
    public String className;
    public String version;
    public String description;
}
