package com.google.android.gms.b;

/**
 * Stand-in for the ad SDK's object wrapper: ads are not rebuilt, so nothing reads what it wraps.
 */
public class b {

    public static b a(Object wrapped) {
        return new b();
    }
}
