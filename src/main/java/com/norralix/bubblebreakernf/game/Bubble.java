/*
 * Holds one cell's colour and marked flag; draw paints the bitmap GameResources.images[colour -
 * 1], scaled into the cell's rectangle, over a white square when the cell is marked.
 */
package com.norralix.bubblebreakernf.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One cell of the grid: colour 0 is empty, 1 to 5 a bubble of that colour.
 */
public final class Bubble {
    final int colour;
    boolean marked;

    Bubble(int colour) {
        this.colour = colour;
    }

    /**
     * Draws the bubble in the cell at that screen line and cell across. A marked bubble stands
     * on a white square.
     */
    public void draw(Canvas canvas, int line, int cell, int cellHeight, int cellWidth, Paint paint) {
        // Colour 0 draws nothing, so the background shows through; it would also index images at
        // -1.
        if (this.colour == 0) {
            return;
        }
        Rect rect = new Rect(cell * cellWidth, line * cellHeight, (cell + 1) * cellWidth, (line + 1) * cellHeight);
        if (this.marked) {
            // The caller's shared paint stays set to white after this call.
            paint.setColor(Color.WHITE);
            canvas.drawRect(rect, paint);
        }
        canvas.drawBitmap(GameResources.images[this.colour - 1], null, rect, paint);
    }
}
