package com.google.android.gms.internal.ads;

/**
 * Stand-in for the ad SDK's settings manager: ads are not rebuilt. One instance, its lock a, and
 * the settings b that the app creates.
 */
public class aqo {
    public static final Object a = new Object();
    private static final aqo instance = new aqo();
    public aoi b;

    public static aqo a() {
        return instance;
    }
}
