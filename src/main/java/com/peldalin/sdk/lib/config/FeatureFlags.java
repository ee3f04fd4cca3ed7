package com.peldalin.sdk.lib.config;

public final class FeatureFlags {

    public static boolean flagOne = false;
    public static boolean flagTwo = false;
    public static boolean flagThree = false;

}
