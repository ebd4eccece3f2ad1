package com.google.android.gms.b;

/**
 * Stand-in for the ad SDK's object wrapper: ads are not rebuilt. It holds the wrapped object.
 */
public class b {
    private final Object wrapped;

    private b(Object wrapped) {
        this.wrapped = wrapped;
    }

    public static b a(Object wrapped) {
        return new b(wrapped);
    }
}
