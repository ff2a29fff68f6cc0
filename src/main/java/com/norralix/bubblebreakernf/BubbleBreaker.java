/*
 * Activity that places the game view in the main layout, adds a banner ad below it on screens of
 * at least 320 by 370 pixels, and offers menu items for new game, undo, sound toggle and quit. A
 * gesture detector sees every touch first so a long press can toggle sound. The board saves its
 * state on pause and on destroy, and its sound players are released on destroy.
 */
package com.norralix.bubblebreakernf;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BubbleBreaker extends Activity {
	BubbleBoard board;
    private AdView adView = null;
    private GestureDetector gestureDetector;

    /**
     * A touch the detector reports as consumed stops here; otherwise normal dispatch delivers it
     * to the board.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return (this.gestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        LinearLayout layout = this.findViewById(R.id.linearLayout);
        this.board = new BubbleBoard(this);
        layout.addView(this.board);
        this.gestureDetector = new GestureDetector(this, new LongPressListener(this));
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // the ad is only shown on screens large enough for it
        if (metrics.widthPixels >= 320 && metrics.heightPixels >= 370) {
            if (this.adView == null) {
                this.adView = new AdView(this);
                this.adView.setAdSize(AdSize.BANNER);
                this.adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                ((LinearLayout)this.findViewById(R.id.linearLayout)).addView(this.adView);
            }
        }

        // loadAd runs only when the banner was created above.
        if (this.adView != null) {
            this.adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, 0, 0, "New Game");
    	menu.add(0, 1, 0, "Undo");
    	// The sound item is titled by the current setting, and onPrepareOptionsMenu renames it
    	// each time the menu opens.
    	if(board.soundOn==0)
    		menu.add(0, 2, 0, "Sound On");
    	else
    		menu.add(0, 2, 0, "Sound Off");
    	
    	menu.add(0, 3, 0, "Quit");
    	return true;
    }

    protected void onDestroy() {
        try {
            if(this.adView!=null) {
                this.adView.destroy();
            }
        } catch(Exception e) {
        }
    	// State is saved before the players are released; an exception from one player skips the
    	// release of the ones after it.
    	board.saveState();
    	try {
    		this.board.soundOne.stop();
    		this.board.soundOne.release();
    		this.board.soundTwo.stop();
    		this.board.soundTwo.release();
    		this.board.soundThree.stop();
    		this.board.soundThree.release();
    	} catch(Exception e) {
    	}
    	super.onDestroy();
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
       switch(item.getItemId()){
       case 0: this.board.newGame(); break;
       case 1: this.board.undo(); break;
       // Item 2 flips soundOn between 0 and 1.
       case 2: if(this.board.soundOn==0){
        	   this.board.soundOn=1; break;
           }
           this.board.soundOn=0; break;
       case 3: this.finish(); break;
       default: return false;
       }
       return true;
    }
    protected void onPause() {
    	super.onPause();
    	board.saveState();
    }
    
    public boolean onPrepareOptionsMenu(Menu menu) {
    	if(this.board.soundOn==0)
    		menu.findItem(2).setTitle("Sound On");
    	else
    		menu.findItem(2).setTitle("Sound Off");
    	return super.onPrepareOptionsMenu(menu);
    }
    
    public void onResume() {
    	super.onResume();
    	
    }
}
