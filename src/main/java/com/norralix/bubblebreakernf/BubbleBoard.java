/*
 * Custom view that runs a bubble-grid game: a header line holds a new-game button, best score,
 * current score and undo button above a grid of square cells held by GameModel. layoutBoard
 * chooses 10 cells across when the view is taller than wide, or 10 lines of cells otherwise, sizes
 * the cells to fit, then restores a saved grid, score and best score from shared preferences under
 * a key set chosen by display rotation. Touches in the grid select a cell and pass it to the game,
 * optionally starting one of three sounds, while header touches start a new game or undo.
 * saveState writes the same keys back and is called from the new-game paths and by the activity.
 */
package com.norralix.bubblebreakernf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.norralix.bubblebreakernf.game.GameResources;
import com.norralix.bubblebreakernf.game.GameModel;
import com.google.android.gms.ads.AdSize;

/**
 * columns counts the cells across one horizontal line, and rows counts the lines of cells below
 * the header line. grid.cells is indexed [line][cell], so i runs down the screen and j across.
 */
final class BubbleBoard extends View {
	/**
	 * Side of a cell in pixels; cellWidth always equals it, and onDraw uses cellHeight for
	 * horizontal positions too.
	 */
	int cellHeight;
    int cellWidth;
    int rows;
    GameModel game;
    int height;
    boolean ready;
    /**
     * Best score for the current rotation key set, raised in saveState when the game score exceeds
     * it.
     */
    int maxScore;
    Bitmap newGameButton, backButton;
    Paint paint;
    int width;
    int columns;
    SharedPreferences prefs;
    /**
     * soundOn is 1 to play sounds and 0 for silence; it is saved under one key shared by both
     * rotation key sets.
     */
    int orientation, soundOn;
    /**
     * Each start, stop and release call on these players catches exceptions.
     */
    MediaPlayer soundOne, soundTwo, soundThree;
    DisplayMetrics displayMetrics;

    public BubbleBoard(final Context context) {
        super(context);

        this.ready = false;
        this.maxScore = 0;
        this.orientation = Surface.ROTATION_0;
        this.soundOn = 0;
        
        // Starts from the display size; onSizeChanged later replaces it with the view's real size
        // and lays out again if it differs.
        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.width = this.displayMetrics.widthPixels;
        this.height = this.displayMetrics.heightPixels;
        this.paint = new Paint();
        this.paint.setColor(Color.rgb(0xC0, 0xC0, 0xC0));
		// A failure creating one player leaves it and the later ones unset, and the view is still
		// built.
		try{
		soundOne = MediaPlayer.create(context, R.raw.s0);
		soundTwo = MediaPlayer.create(context, R.raw.s1);
		soundThree = MediaPlayer.create(context, R.raw.s2);
		}catch(Exception e){
		}
		BitmapFactory.Options options;
		GameResources.init(context);
        options = new BitmapFactory.Options();
		options.inDither = true;
		newGameButton = BitmapFactory.decodeResource(context.getResources(),R.drawable.newbtn,options);
		backButton = BitmapFactory.decodeResource(context.getResources(),R.drawable.backbtn,options);
        // prefs must be set before layoutBoard, which reads the saved game from it.
        this.prefs = context.getSharedPreferences("com.norralix.bubblebreaker", Context.MODE_PRIVATE);
        this.layoutBoard();
        this.setFocusable(true);
    }

    /**
     * Derives grid dimensions from width and height, creates a new GameModel, then loads saved
     * state that fits. A 480 by 800 view gives 10 columns of 48 pixels and (800 - 48) / 48 = 15
     * rows, one cell height being left for the header; 800 by 480 gives cells of 480 / 11 = 43 and
     * 800 / 43 = 18 columns.
     */
    private void layoutBoard(){
        if (this.height > this.width) {
            this.columns = 10;
            this.cellHeight = this.width / this.columns;
            this.cellWidth = this.cellHeight;
            this.rows = (this.height - this.cellHeight) / this.cellHeight;
        }
        else {
            this.rows = 10;
            this.cellHeight = this.height / (this.rows + 1);
            this.cellWidth = this.cellHeight;
            this.columns = this.width / this.cellWidth;
        }

        this.game = new GameModel(this.rows, this.columns);
        // The display rotation read here picks the key set both in this method and in saveState.
        this.orientation = ((WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        if (this.prefs != null) {
            this.soundOn = this.prefs.getInt("sound", 0);
            // Rotations 90 and 270 use the plain keys; all other rotations use the keys ending in H.
            // saveState splits the same way.
            if ((this.orientation == Surface.ROTATION_90) || (this.orientation == Surface.ROTATION_270)) {
                // A saved grid loads only when its stored sizes match the current ones.
                if (this.prefs.getInt("cRows", 0) == this.rows && this.prefs.getInt("cColumns", 0) == this.columns) {
                    // With 15 rows, cell i 2, j 3 is read from key "b303", the text of 30 followed
                    // by 3.
                    for (int i = 0; i < this.rows; ++i) {
                        for (int j=0; j < this.columns; ++j) {
                            // the cell key joins the row offset and the column as text
                            this.game.grid.setBubbles(i, j, this.prefs.getInt("b" + this.rows * i + j, 0));
                        }
                    }
                    // The score loads only with a matching grid, while the best score below loads
                    // either way.
                    this.game.setScore(this.prefs.getInt("score", 0));
                }
                this.maxScore = this.prefs.getInt("maxscore", 0);
            }
            else {
                if (this.prefs.getInt("cRowsH", 0) == this.rows && this.prefs.getInt("cColumnsH", 0) == this.columns) {
                    for (int i = 0; i < this.rows; ++i) {
                        for (int j=0; j < this.columns; ++j) {
                            this.game.grid.setBubbles(i, j, this.prefs.getInt("bH" + this.rows * i + j, 0));
                        }
                    }
                    this.game.setScore(this.prefs.getInt("scoreH", 0));
                }
                this.maxScore = this.prefs.getInt("maxscoreH", 0);
            }
        }

    }

    /**
     * Raises maxScore to the current score if higher, then writes score, best score, grid sizes
     * and every cell under the key set for the current rotation, plus the shared sound setting;
     * commit writes synchronously.
     */
    final void saveState() {
        SharedPreferences.Editor editor = this.getContext().getSharedPreferences("com.norralix.bubblebreaker", Context.MODE_PRIVATE).edit();
        if (editor != null) {
            if (this.game.getScore() > this.maxScore) {
                this.maxScore = this.game.getScore();
            }
            if ((this.orientation == Surface.ROTATION_90) || (this.orientation == Surface.ROTATION_270)) {
                editor.putInt("score", this.game.getScore());
                editor.putInt("maxscore", this.maxScore);
                editor.putInt("cRows", this.rows);
                editor.putInt("cColumns", this.columns);
                for (int i = 0; i < this.rows; ++i) {
                    for (int j = 0; j < this.columns; ++j) {
                        editor.putInt("b" + this.rows * i + j, this.game.grid.getBubble(i, j));
                    }
                }
            }
            else {
                editor.putInt("scoreH", this.game.getScore());
                editor.putInt("maxscoreH", this.maxScore);
                editor.putInt("cRowsH", this.rows);
                editor.putInt("cColumnsH", this.columns);
                for (int i = 0; i < this.rows; ++i) {
                    for (int j = 0; j < this.columns; ++j) {
                        editor.putInt("bH" + this.rows * i + j, this.game.grid.getBubble(i, j));
                    }
                }
            }
            editor.putInt("sound", this.soundOn);
            editor.commit();
        }
    }

    /**
     * Saves first so the best score of the ending game is kept, then replaces the model with a new
     * one of the same size.
     */
    public final void newGame() {
        this.ready = false;
        this.saveState();
        this.game = new GameModel(this.rows, this.columns);
        this.ready = true;
        this.invalidate();
    }

    /**
     * Plays the second sound when enabled, then restores the grid from the undoState the model
     * holds.
     */
    public final void undo() {
        if (this.soundOn == 1) {
            try {
                this.soundTwo.start();
            } catch (Exception e) {
            }
        }
        this.game.grid.restore(this.game.undoState);
        this.invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.BLACK);
        // Black fills the view, then grey is laid under the header and cell area before each cell
        // draws itself.
        canvas.drawRect(0.0F, 0.0F, this.width, this.height, this.paint);
        this.paint.setColor(Color.rgb(0xC0, 0xC0, 0xC0));
        canvas.drawRect(0.0F, 0.0F, this.columns * this.cellWidth, this.rows * this.cellHeight, this.paint);
        for (int i = 0; i < this.rows; ++i) {
            for (int j = 0; j < this.columns; ++j) {
                // the first line of cells is kept free for the buttons and scores
                this.game.grid.cells[i][j].draw(canvas, i + 1, j, this.cellHeight, this.cellWidth, this.paint);
            }
        }
        this.paint.setColor(Color.BLACK);
        this.paint.setStyle(Paint.Style.STROKE);
        // Four outlined boxes across the header: new game in the first cell, best score from the
        // second cell to the middle, current score from the middle to the next-to-last cell, undo
        // in the last cell. With 10 columns of 48 pixels they span x 2-46, 50-238, 242-430 and
        // 434-478.
        canvas.drawRect(2.0F, 2.0F, this.cellHeight - 2, this.cellHeight - 2, this.paint);
        canvas.drawRect(this.cellHeight + 2, 2.0F, this.columns * this.cellHeight / 2 - 2, this.cellHeight - 2, this.paint);
        canvas.drawRect(this.columns * this.cellHeight / 2 + 2, 2.0F, (this.columns - 1) * this.cellHeight - 2, this.cellHeight - 2, this.paint);
        canvas.drawRect((this.columns - 1) * this.cellHeight + 2, 2.0F, this.columns * this.cellHeight - 2, this.cellHeight - 2, this.paint);
        canvas.drawBitmap(this.newGameButton, null, new Rect(4, 4, this.cellHeight - 4, this.cellHeight - 4), this.paint);
        canvas.drawBitmap(this.backButton, null, new Rect((this.columns - 1) * this.cellHeight + 4, 4, this.columns * this.cellHeight - 4, this.cellHeight - 4), this.paint);
        this.paint.setColor(Color.YELLOW);
        this.paint.setStyle(Paint.Style.FILL);
        // Text is 80% of a cell high; ascent is negative, so a baseline at (cellHeight - (ascent +
        // descent)) / 2 centres the digits vertically in the header.
        this.paint.setTextSize(this.cellHeight * 0.8F);
        float textOffset = this.paint.getFontMetrics().ascent + this.paint.getFontMetrics().descent;
        this.paint.setTextAlign(Paint.Align.RIGHT);
        // Both scores are right-aligned 4 pixels inside the right edge of their box.
        canvas.drawText(Integer.toString(this.game.getScore()), (this.columns - 1) * this.cellHeight - 4, (this.cellHeight - textOffset) / 2.0F, this.paint);
        canvas.drawText(Integer.toString(this.maxScore), this.columns * this.cellHeight / 2 - 4, (this.cellHeight - textOffset) / 2.0F, this.paint);
        if (this.game.isGameOver()) {
            this.paint.setColor(Color.BLACK);
            // GAME OVER is drawn at twice that size, centred on the view.
            this.paint.setTextSize(this.cellHeight * 2 * 0.8F);
            this.paint.setTextAlign(Paint.Align.CENTER);
            float gameOverOffset = this.paint.getFontMetrics().ascent + this.paint.getFontMetrics().descent;
            canvas.drawText("GAME OVER", this.width / 2, (this.height - gameOverOffset) / 2.0F, this.paint);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Below 320 by 370 the view takes the full size; the activity adds the banner only above
        // the same thresholds.
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // leave room for the ad below the board
        if (widthSize >= 320 && heightSize >= 370) {
            // The reserved height is the banner height times the screen density.
            this.setMeasuredDimension(widthSize, heightSize - (int) (this.displayMetrics.density * AdSize.BANNER.getHeight()));
        } else {
            this.setMeasuredDimension(widthSize, heightSize);
        }
    }

    /**
     * Only a real size change lays out again, which replaces the model with one rebuilt from saved
     * preferences; an unchanged size keeps the game in play.
     */
    @Override
    protected final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        this.ready = false;
        // Compared before the fields are overwritten, since layoutBoard reads the new values.
        boolean changed = this.width != newWidth || this.height != newHeight;
        this.width = newWidth;
        this.height = newHeight;
        if (changed) {
            this.layoutBoard();
        }
        this.ready = true;
        this.invalidate();
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // After game over, the next touch down waits 3 seconds on this thread, saves, and starts
        // a new game.
        if (this.game.isGameOver() && action == MotionEvent.ACTION_DOWN) {
            this.invalidate();
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
            }
            this.ready = false;
            this.saveState();
            this.game = new GameModel(this.rows, this.columns);
            this.ready = true;
            this.invalidate();
        } else if (action == MotionEvent.ACTION_DOWN && event.getY() < this.cellHeight && event.getX() < this.cellWidth) {
            this.newGame();
        } else if (action == MotionEvent.ACTION_DOWN && event.getY() < this.cellHeight && event.getX() > this.cellWidth * (this.columns - 1)) {
            this.undo();
        } else if (!(event.getY() >= (this.rows + 1) * this.cellHeight) && !(event.getY() < this.cellHeight) && !(event.getX() >= this.columns * this.cellWidth)) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Column from x, row from y with the header line subtracted; y 100 with
                    // 48-pixel cells gives row (100 - 48) / 48 = 1.
                    this.game.grid.selected.column = (int) (event.getX() / this.cellWidth);
                    this.game.grid.selected.row = (int) ((event.getY() - this.cellHeight) / this.cellHeight);
                    // Compared to GameResources.EMPTY by reference, so only cells holding another
                    // object reach handleClick.
                    if (this.game.grid.cells[this.game.grid.selected.row][this.game.grid.selected.column] != GameResources.EMPTY) {
                        this.game.handleClick();
                        if (this.soundOn == 1) {
                            // getSound chooses which of the three players to start; any other
                            // value plays nothing.
                            switch (this.game.getSound()) {
                                case 1:
                                    try {
                                        this.soundOne.start();
                                    } catch (Exception e) {
                                    }
                                    break;
                                case 2:
                                    try {
                                        this.soundTwo.start();
                                    } catch (Exception e) {
                                    }
                                    break;
                                case 3:
                                    try {
                                        this.soundThree.start();
                                    } catch (Exception e) {
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            this.invalidate();
        }
        // Every event is reported as handled.
        return true;
    }

}
