/*
 * Holds three mutable global boolean flags that any code may read or set.
 */
package com.peldalin.sdk.lib.config;

public final class FeatureFlags {

    public static boolean isLoggedIn = false;
    public static boolean isUiVisible = false;
    public static boolean isSdkEnvironment = false;

}
