package com.google.android.gms.common.internal;

/**
 * Stand-in for the ad SDK's precondition check.
 */
public class z {

    public static void a(boolean condition, Object message) {
        if (!condition) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }
}
