package com.google.android.gms.internal.ads;

/**
 * Stand-in for the ad SDK's factory lookup: ads are not rebuilt.
 */
public class aom {

    public static aod b() {
        return new aod();
    }
}
