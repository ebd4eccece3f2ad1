package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request and its builder a: ads are not rebuilt.
 */
public class c_2 {

    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
