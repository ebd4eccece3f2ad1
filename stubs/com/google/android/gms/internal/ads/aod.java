package com.google.android.gms.internal.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's client factory: ads are not rebuilt. a() hands back the settings the
 * call makes.
 */
public class aod {

    public static aoi a(Context context, boolean remote, aoi call) {
        return call;
    }
}
