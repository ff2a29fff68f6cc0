/*
 * Drives the app end to end under Robolectric. start launches the activity; set and bottom write
 * and read the board's grid as digit strings; tap and touch send touches to the board; menu sends
 * option picks to the activity. Tap coordinates add one cell height for the header, so tests can
 * name grid lines directly. Each test calls start itself, after registerSounds has given the three
 * sound resources media info. Scores are read back from the shared preferences that prefs opens.
 */
package com.norralix.bubblebreakernf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The game's jobs, played through BubbleBreaker as Android starts it from the manifest. The
 * default screen gives a board of 10 lines of 10 cells, 32 px each, below the header line.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleBreakerTest {
    private static final String[] BOARD = {"5421", "5322", "3124", "1325"};
    /**
     * The five 2s of BOARD form one group in the two right columns. After the burst the right
     * column keeps 1, 4 and 5, which fall, the column beside it empties, and the two left columns
     * shift right by one.
     */
    private static final List<String> BURST = Arrays.asList(".54.", ".531", ".314", ".135");
    private ActivityController<? extends BubbleBreaker> controller;
    private BubbleBreaker activity;
    private BubbleBoard board;

    @Before
    public void registerSounds() {
        for (int id : new int[] {R.raw.s0, R.raw.s1, R.raw.s2}) {
            // Robolectric's player shadow refuses a data source that has no media info, so each
            // resource URI gets a clip 1000 ms long that prepares with no delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    private void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity class comes from the manifest's launch intent, and asSubclass throws if
        // that class is not a BubbleBreaker.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends BubbleBreaker> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(BubbleBreaker.class);
        // setup runs create, start and resume and makes the activity visible.
        this.controller = Robolectric.buildActivity(launcher, intent).setup();
        this.activity = this.controller.get();
        this.board = this.activity.board;
    }

    /** Empties the board and puts these lines at its bottom, right-aligned; digits are colours, '.' empty. */
    private void set(String... lines) {
        for (int i = 0; i < this.board.rows; ++i) {
            for (int j = 0; j < this.board.columns; ++j) {
                // Every cell is cleared first, so only the given lines hold bubbles.
                this.board.game.grid.setBubbles(i, j, 0);
            }
        }
        for (int k = 0; k < lines.length; ++k) {
            for (int c = 0; c < lines[k].length(); ++c) {
                char colour = lines[k].charAt(c);
                // Line k goes to row rows - count + k and character c to column columns - length +
                // c; on a 10 by 10 board, set("2", "311") puts the 2 at row 8, column 9 and 311 in
                // row 9, columns 7 to 9.
                this.board.game.grid.setBubbles(this.board.rows - lines.length + k,
                        this.board.columns - lines[k].length() + c, colour == '.' ? 0 : colour - '0');
            }
        }
    }

    /** The bottom-right cells, as set writes them. */
    private String[] bottom(int lineCount, int width) {
        String[] lines = new String[lineCount];
        for (int k = 0; k < lineCount; ++k) {
            StringBuilder line = new StringBuilder();
            for (int j = this.board.columns - width; j < this.board.columns; ++j) {
                int colour = this.board.game.grid.getBubble(this.board.rows - lineCount + k, j);
                line.append(colour == 0 ? '.' : (char) ('0' + colour));
            }
            lines[k] = line.toString();
        }
        return lines;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        this.board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the middle of that grid cell; line 0 is the first below the header. */
    private void tap(int line, int cell) {
        float x = cell * this.board.cellWidth + this.board.cellWidth / 2f;
        // One extra cell height skips the header line; with 32 px cells, tap(7, 8) hits x = 8 * 32
        // + 16 = 272 and y = 8 * 32 + 16 = 272.
        float y = (line + 1) * this.board.cellHeight + this.board.cellHeight / 2f;
        this.touch(MotionEvent.ACTION_DOWN, x, y);
        this.touch(MotionEvent.ACTION_UP, x, y);
    }

    private boolean full() {
        for (int i = 0; i < this.board.rows; ++i) {
            for (int j = 0; j < this.board.columns; ++j) {
                if (this.board.game.grid.getBubble(i, j) == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Bursts the group of five 2s in BOARD for 20 points, leaving BURST. */
    private void burstFive() {
        this.set(BOARD);
        // tap(7, 8) is the 2 in BOARD's second line; the first tap marks its group and the second
        // bursts it.
        this.tap(7, 8);
        this.tap(7, 8);
    }

    /** A full new board at score 0, with that best score. */
    private void assertNewBoard(int best) {
        assertTrue(this.full());
        assertEquals(0, this.board.game.getScore());
        assertEquals(best, this.board.maxScore);
    }

    private void menu(int id) {
        RoboMenu menu = new RoboMenu(this.activity);
        // A fresh menu is created and prepared each time, as Android does before showing one, so
        // the items reflect the current state; ids 0 to 3 are used below for new game, undo, sound
        // and quit.
        this.activity.onCreateOptionsMenu(menu);
        this.activity.onPrepareOptionsMenu(menu);
        this.activity.onOptionsItemSelected(menu.findItem(id));
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the tests look for scoreH and maxscoreH in this file.
        return this.activity.getSharedPreferences("com.norralix.bubblebreaker", 0);
    }

    @Test
    public void startShowsAFullBoardInTheLayout() throws Exception {
        this.start();
        LinearLayout layout = this.activity.findViewById(R.id.linearLayout);
        assertSame(this.board, layout.getChildAt(0));
        assertEquals(10, this.board.columns);
        assertEquals(10, this.board.rows);
        assertEquals(32, this.board.cellWidth);
        assertTrue(this.full());
        assertTrue(Arrays.stream(this.bottom(10, 10)).flatMapToInt(String::chars).distinct().count() > 1);
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void landscapeFitsTenLinesUnderTheHeader() throws Exception {
        this.start();
        assertEquals(10, this.board.rows);
        // A height over 11 gives ten grid lines plus the header line, and square cells fill the
        // width with columns.
        assertEquals(this.board.getHeight() / 11, this.board.cellHeight);
        assertEquals(this.board.getWidth() / this.board.cellHeight, this.board.columns);
        assertTrue(this.full());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawShowsHeaderBubblesMarkAndGameOver() throws Exception {
        this.start();
        this.set("131", "131");
        // Rows 8 and 9 hold 1, 3, 1 in columns 7 to 9; tapping row 9, column 7 marks the two 1s of
        // column 7 and leaves those of column 9 unmarked.
        this.tap(9, 7);
        Bitmap bitmap = Bitmap.createBitmap(this.board.getWidth(), this.board.getHeight(), Bitmap.Config.ARGB_8888);
        this.board.draw(new Canvas(bitmap));
        // Drawing sits one line lower because of the header, so grid row 9 starts at y 320; the
        // corner of the marked cell shows its white square, unlike the unmarked cell in column 9.
        int marked = bitmap.getPixel(7 * 32 + 1, 10 * 32 + 1);
        assertNotEquals(bitmap.getPixel(9 * 32 + 1, 10 * 32 + 1), marked);
        assertEquals(Color.WHITE, marked);
        assertTrue(Color.red(bitmap.getPixel(9 * 32 + 16, 10 * 32 + 16)) > 200);
        assertTrue(Color.green(bitmap.getPixel(16, 16)) > 100);

        // An empty board has no moves left, so the test expects the game over text.
        this.set();
        this.board.draw(new Canvas(bitmap));
        boolean text = false;
        for (int x = 0; x < 320; ++x) {
            text |= bitmap.getPixel(x, 182) == Color.BLACK;
        }
        assertTrue("GAME OVER shows", text);
    }

    @Test
    public void tapMarksThenBurstsWithFallAndColumnShift() throws Exception {
        this.start();
        this.set(BOARD);
        this.tap(7, 8);
        assertEquals(1, this.board.game.getSound());
        assertEquals(0, this.board.game.getScore());
        assertEquals(Arrays.asList(BOARD), Arrays.asList(this.bottom(4, 4)));
        // A tap on a different cell of the marked group bursts it too.
        this.tap(7, 9);
        assertEquals(2, this.board.game.getSound());
        assertEquals(20, this.board.game.getScore());
        assertEquals(BURST, Arrays.asList(this.bottom(4, 4)));
    }

    @Test
    public void loneBubbleEmptyCellAndOutsideDoNothing() throws Exception {
        this.start();
        this.set(BOARD);
        // The 1 at row 6, column 9 touches only 2s, so both taps leave it unmarked and nothing
        // bursts.
        this.tap(6, 9);
        this.tap(6, 9);
        this.tap(0, 0);
        // Row 0, column 0 is empty after set, and y = 11 * 32 + 5 lies below the board's last
        // line.
        this.touch(MotionEvent.ACTION_DOWN, 100, 11 * 32 + 5);
        assertEquals(0, this.board.game.getSound());
        assertEquals(0, this.board.game.getScore());
        assertEquals(Arrays.asList("....", "5421", "5322", "3124", "1325"), Arrays.asList(this.bottom(5, 4)));
    }

    @Test
    public void lastBurstEndsGameAndNextTouchStartsANewBoard() throws Exception {
        this.start();
        this.set("2", "311");
        // The two 1s at row 9, columns 8 and 9, burst for 2 points: the 2 falls into column 9,
        // column 8 empties, and the 3 shifts right into it, which leaves no two equal bubbles
        // touching.
        this.tap(9, 8);
        this.tap(9, 8);
        assertEquals(3, this.board.game.getSound());
        assertTrue(this.board.game.isGameOver());
        assertEquals(Arrays.asList("...", ".32"), Arrays.asList(this.bottom(2, 3)));
        assertEquals(2, this.board.game.getScore());
        // After game over, any tap starts a new board and keeps 2 as the best score.
        this.tap(0, 0);
        this.assertNewBoard(2);
        assertEquals(2, this.prefs().getInt("maxscoreH", 0));
    }

    @Test
    public void newGameFromHeaderAndMenuSavesAndRestarts() throws Exception {
        this.start();
        this.burstFive();
        // A touch at the left end of the header starts a new game and saves the score of 20 first.
        this.touch(MotionEvent.ACTION_DOWN, 5, 5);
        this.assertNewBoard(20);
        assertEquals(20, this.prefs().getInt("scoreH", 0));
        this.burstFive();
        this.menu(0);
        this.assertNewBoard(20);
    }

    @Test
    public void undoFromHeaderAndMenuTakesBackTheLastBurst() throws Exception {
        this.start();
        this.set(BOARD);
        // At the right end of the header the touch is an undo; there has been no burst yet, so
        // undoState is null and the board stays as it is.
        this.touch(MotionEvent.ACTION_DOWN, 315, 5);
        assertEquals(Arrays.asList(BOARD), Arrays.asList(this.bottom(4, 4)));
        this.tap(7, 8);
        this.tap(7, 8);
        this.menu(1);
        assertEquals(0, this.board.game.getScore());
        assertEquals(Arrays.asList(BOARD), Arrays.asList(this.bottom(4, 4)));
        // Undo restores the bubbles unmarked, so this tap marks the group again instead of
        // bursting it.
        this.tap(7, 8);
        assertEquals(1, this.board.game.getSound());
    }

    @Test
    public void soundTogglesFromMenuAndLongPressAndPlays() throws Exception {
        this.start();
        RoboMenu menu = new RoboMenu(this.activity);
        this.activity.onCreateOptionsMenu(menu);
        this.activity.onPrepareOptionsMenu(menu);
        assertEquals("Sound On", menu.findItem(2).getTitle());
        this.set(BOARD);
        this.tap(7, 8);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(this.board.soundOne).getState());

        this.activity.onOptionsItemSelected(menu.findItem(2));
        this.activity.onPrepareOptionsMenu(menu);
        assertEquals(1, this.board.soundOn);
        assertEquals("Sound Off", menu.findItem(2).getTitle());
        // Tapping the lone 1 clears the group's marks, so the next tap marks the group again and
        // plays the mark sound.
        this.tap(6, 9);
        this.tap(7, 8);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(this.board.soundOne).getState());
        this.tap(7, 8);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(this.board.soundTwo).getState());

        long now = SystemClock.uptimeMillis();
        // A long press is a down event with no up, sent to the activity; idling the looper past
        // the long-press timeout lets the pending callback run and turn the sound off.
        this.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertEquals("Sound Off", ShadowToast.getTextOfLatestToast());
        assertEquals(0, this.board.soundOn);
    }

    @Test
    public void quitFinishesAndDestroySavesAndReleasesPlayers() throws Exception {
        this.start();
        this.burstFive();
        this.menu(3);
        assertTrue(this.activity.isFinishing());
        // The player is kept before destroy, which the test expects to release it, leaving it in
        // the END state.
        MediaPlayer player = this.board.soundThree;
        this.controller.pause().stop().destroy();
        assertEquals(20, this.prefs().getInt("maxscoreH", 0));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void bannerTakesItsHeightBelowTheBoard() throws Exception {
        this.start();
        LinearLayout layout = this.activity.findViewById(R.id.linearLayout);
        View ad = layout.getChildAt(1);
        assertTrue(ad instanceof AdView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(50, ad.getHeight());
        assertEquals(layout.getHeight() - 50, this.board.getHeight());
    }

    @Test
    @Config(qualifiers = "w300dp-h360dp")
    public void smallScreenHasNoBanner() throws Exception {
        this.start();
        LinearLayout layout = this.activity.findViewById(R.id.linearLayout);
        assertEquals(1, layout.getChildCount());
        assertEquals(layout.getHeight(), this.board.getHeight());
    }

    @Test
    public void savedBoardLoadsBackAndAnotherSizeKeepsOnlyTheBestScore() throws Exception {
        this.start();
        this.burstFive();
        this.board.soundOn = 1;
        this.controller.pause().stop().destroy();
        this.start();
        assertEquals(BURST, Arrays.asList(this.bottom(4, 4)));
        assertEquals(20, this.board.game.getScore());
        assertEquals(1, this.board.soundOn);
        this.controller.pause().stop().destroy();

        // A different screen size gives a different grid, so the test expects the saved board to
        // be dropped and only the best score to carry over.
        RuntimeEnvironment.setQualifiers("w320dp-h570dp");
        this.start();
        assertEquals(13, this.board.rows);
        this.assertNewBoard(20);
    }

    @Test
    public void relayoutOnARealSizeChangeOnly() throws Exception {
        this.start();
        this.burstFive();
        this.board.layout(0, 0, 320, this.board.getHeight());
        assertEquals(20, this.board.game.getScore());
        // Pausing first saves the board, which is read back once the size matches it again.
        this.controller.pause();
        // The shorter board gets 9 lines and a fresh grid at score 0.
        this.board.layout(0, 0, 320, 340);
        assertEquals(9, this.board.rows);
        assertTrue(this.full());
        assertEquals(0, this.board.game.getScore());
        this.board.layout(0, 0, 320, 364);
        assertEquals(20, this.board.game.getScore());
        assertEquals(BURST, Arrays.asList(this.bottom(4, 4)));
    }
}
