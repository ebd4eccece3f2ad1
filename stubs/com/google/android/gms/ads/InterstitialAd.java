package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial ad: ads are not rebuilt. It loads no ad, so isLoaded()
 * reports none loaded and show() shows nothing.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }

    /** Whether an ad is loaded: never. */
    public boolean isLoaded() {
        return false;
    }
}
