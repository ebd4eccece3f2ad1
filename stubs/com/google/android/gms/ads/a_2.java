package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad listener: ads are not rebuilt, so nothing calls it.
 */
public abstract class a_2 {

    public void a() {
    }

    public void b() {
    }
}
