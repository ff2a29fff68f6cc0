/*
 * Stand-in for the ad SDK's request builder (no ad service can be had here): the request it
 * builds carries nothing.
 */
package com.google.android.gms.ads;

public final class c_2 {
    /** Builds the request. */
    public c_2 a() {
        return this;
    }
}
