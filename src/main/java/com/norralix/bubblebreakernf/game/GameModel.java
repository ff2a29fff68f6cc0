/*
 * Applies the rules to one Grid. The constructor fills the grid with random colours. handleClick
 * runs after the caller sets grid.selected, and either marks the touched group through the
 * recursive collect or bursts a group already marked. Marks live on the Bubble objects themselves,
 * so a second click finds the marks the first one left. burst saves a copy in undoState, packs the
 * grid, adds the score and sets the code that getSound returns.
 */
package com.norralix.bubblebreakernf.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The rules: a tap marks a group of two or more touching bubbles of one colour, a tap on the
 * marked group bursts it for n*(n-1) points.
 */
public final class GameModel {
    private static final Random random = new Random();
    public final Grid grid;
    /** The grid as it stood before the last burst, or null before any burst. */
    public Grid undoState;
    private int sound;

    public GameModel(int lines, int cellsAcross) {
        this.grid = new Grid(lines, cellsAcross);
        for (int i = 0; i < lines; ++i) {
            for (int j = 0; j < cellsAcross; ++j) {
                // Colours run from 1 to images.length, which is 5.
                this.grid.setBubbles(i, j, 1 + random.nextInt(GameResources.images.length));
            }
        }
    }

    public int getScore() {
        return this.grid.score;
    }

    public void setScore(int score) {
        this.grid.score = score;
    }

    /** What the last click did: 0 nothing, 1 marked a group, 2 burst it, 3 burst it and ended the game. */
    public int getSound() {
        return this.sound;
    }

    /** True when no two bubbles of one colour share a side. */
    public boolean isGameOver() {
        Bubble[][] cells = this.grid.cells;
        for (int i = 0; i < cells.length; ++i) {
            for (int j = 0; j < cells[i].length; ++j) {
                int colour = cells[i][j].colour;
                // Only the neighbours below and to the right are compared; every touching pair is
                // still seen once, from its upper or left cell.
                if (colour != 0 && ((i + 1 < cells.length && cells[i + 1][j].colour == colour)
                        || (j + 1 < cells[i].length && cells[i][j + 1].colour == colour))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Bursts the marked group when the selected bubble is in it, else marks the selected bubble's group. */
    public void handleClick() {
        Bubble[][] cells = this.grid.cells;
        // A marked cell belongs to a group of two or more, since a lone find is unmarked again
        // below; a tap on any cell of the group bursts it, not only a tap on the first one.
        if (cells[this.grid.selected.row][this.grid.selected.column].marked) {
            this.burst();
            return;
        }
        // Old marks must go first, because collect uses marked as its visited flag, so a stale
        // mark would cut the new group short.
        for (Bubble[] line : cells) {
            for (Bubble bubble : line) {
                bubble.marked = false;
            }
        }
        List<Bubble> group = new ArrayList<Bubble>();
        this.collect(this.grid.selected.row, this.grid.selected.column, cells[this.grid.selected.row][this.grid.selected.column].colour, group);
        // An empty cell also yields one entry: every empty cell is the one EMPTY object, so once
        // it is marked the search stops at every other empty cell.
        boolean marks = group.size() > 1;
        for (Bubble bubble : group) {
            bubble.marked = marks;
        }
        this.sound = marks ? 1 : 0;
    }

    /** Adds the bubble at line i, cell j and its touching bubbles of that colour, each marked once. */
    private void collect(int i, int j, int colour, List<Bubble> group) {
        Bubble[][] cells = this.grid.cells;
        if (i < 0 || i >= cells.length || j < 0 || j >= cells[i].length
                || cells[i][j].colour != colour || cells[i][j].marked) {
            return;
        }
        cells[i][j].marked = true;
        group.add(cells[i][j]);
        this.collect(i - 1, j, colour, group);
        this.collect(i + 1, j, colour, group);
        this.collect(i, j - 1, colour, group);
        this.collect(i, j + 1, colour, group);
    }

    /** Takes the marked bubbles away, lets those above fall and closes empty columns from the left. */
    private void burst() {
        Bubble[][] cells = this.grid.cells;
        int lines = cells.length;
        int across = cells[0].length;
        this.undoState = new Grid(lines, across);
        // restore builds fresh unmarked bubbles, so an undo never brings back the marks.
        this.undoState.restore(this.grid);
        int burst = 0;
        for (int j = 0; j < across; ++j) {
            // to is the lowest line not yet refilled, and unmarked bubbles are rewritten from the
            // bottom up, so they fall past burst ones; a column of 3, 2 (marked), 1 from the top
            // ends as empty, 3, 1.
            int to = lines - 1;
            for (int i = lines - 1; i >= 0; --i) {
                Bubble bubble = cells[i][j];
                cells[i][j] = GameResources.EMPTY;
                if (bubble.marked) {
                    ++burst;
                } else if (bubble != GameResources.EMPTY) {
                    cells[to--][j] = bubble;
                }
            }
        }
        // A column whose bottom cell is empty after the fall is empty all the way up, so it is
        // skipped; the others move right in their order, which leaves the empty columns at the
        // left.
        int to = across - 1;
        for (int j = across - 1; j >= 0; --j) {
            if (cells[lines - 1][j] != GameResources.EMPTY) {
                for (int i = 0; i < lines; ++i) {
                    Bubble bubble = cells[i][j];
                    cells[i][j] = GameResources.EMPTY;
                    cells[i][to] = bubble;
                }
                --to;
            }
        }
        // burst counts the bubbles taken away; five give 5 * 4 = 20 points.
        this.grid.score += burst * (burst - 1);
        this.sound = this.isGameOver() ? 3 : 2;
    }
}
