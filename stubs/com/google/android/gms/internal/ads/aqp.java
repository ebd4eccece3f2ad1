package com.google.android.gms.internal.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's initialization callback: ads are not rebuilt.
 */
public class aqp {

    public aqp(aqo manager, Context context) {
    }
}
