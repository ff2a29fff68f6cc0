/*
 * Stand-in for the ad SDK's banner size (no ad service can be had here): the size of a standard
 * banner, in dp.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /** The standard banner, 320 by 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * Only this package can read the width here, while the SDK's AdSize gives it through getWidth.
     */
    final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The height in dp. */
    public int getHeight() {
        return this.height;
    }
}
