/*
 * Keeps the shared empty cell and the five colour bitmaps, which init must load before any bubble
 * is drawn.
 */
package com.norralix.bubblebreakernf.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norralix.bubblebreakernf.R;

/**
 * The bubble images, one for each of the five colours, and the empty cell.
 */
public final class GameResources {
    /** The one empty cell, shared by every place that holds no bubble. */
    public static final Bubble EMPTY = new Bubble(0);
    /**
     * The array has length 5 before init runs, so GameModel can pick colours early; colour n draws
     * images[n - 1].
     */
    static final Bitmap[] images = new Bitmap[5];
    private static final int[] ids = {R.drawable.bubble1, R.drawable.bubble2, R.drawable.bubble3,
            R.drawable.bubble4, R.drawable.bubble5};

    public static void init(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        for (int i = 0; i < ids.length; ++i) {
            // Bitmaps are decoded in the order of ids, so that order fixes which image each colour
            // gets.
            images[i] = BitmapFactory.decodeResource(context.getResources(), ids[i], options);
        }
    }
}
