/*
 * Stand-in for the ad SDK's banner size (no ad service can be had here): the size of a standard
 * banner, in dp.
 */
package com.google.android.gms.ads;

public final class d_2 {
    /** The standard banner, 320 by 50 dp. */
    public static final d_2 a = new d_2(320, 50);

    final int width;
    private final int height;

    private d_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The height in dp. */
    public int a() {
        return this.height;
    }
}
