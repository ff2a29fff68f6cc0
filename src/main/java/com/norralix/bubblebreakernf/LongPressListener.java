/*
 * Long-press handler that flips the board's sound setting between 0 and 1 and shows a toast naming
 * the new state.
 */
package com.norralix.bubblebreakernf;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

final class LongPressListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Kept to reach the activity's board when a long press arrives.
     */
    final BubbleBreaker activity;

    LongPressListener(BubbleBreaker breaker) {
        super();
        this.activity = breaker;
    }

    public final void onLongPress(MotionEvent e) {
        if(this.activity.board.soundOn == 0) {
           this.activity.board.soundOn = 1;
           Toast.makeText(this.activity.board.getContext(), "Sound On", Toast.LENGTH_LONG).show();
        }
        else {
        	this.activity.board.soundOn = 0;
        	Toast.makeText(this.activity.board.getContext(), "Sound Off", Toast.LENGTH_LONG).show();
        }
    }
}
