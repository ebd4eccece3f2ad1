package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial ad: ads are not rebuilt. It loads no ad, so a.a() reports
 * none loaded and a() shows nothing.
 */
public class g {
    public final Loader a = new Loader();

    public g(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
    }

    public void a(c_2 request) {
    }

    public void a() {
    }

    public static class Loader {
        /** Whether an ad is loaded: never. */
        public boolean a() {
            return false;
        }
    }
}
