package com.synetec.libplugins.client;

/**
 * Names a plug-in to bind: its display name, its package, and its service class relative to the package.
 */
public class PluginInfo {

    public final String name;
    public final String packageName;
    /**
     * All three fields are final, so an instance never changes after construction.
     */
    public final String serviceClassName;

    public PluginInfo(String name, String packageName, String serviceClassName) {
        this.name = name;
        this.packageName = packageName;
        this.serviceClassName = serviceClassName;
    }
}
