package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad listener: ads are not rebuilt, so nothing calls it. Its two
 * callbacks keep the names a() and b(), since nothing shows which of the SDK's they are.
 */
public abstract class AdListener {

    public void a() {
    }

    public void b() {
    }
}
