/*
 * Holds the board state that GameModel plays on: the cells indexed [line][cell], the selected cell
 * and the score; restore copies another Grid's colours and score into this one, as undo does.
 */
package com.norralix.bubblebreakernf.game;

/**
 * The cells, indexed [line][cell], the selected cell and the score.
 */
public final class Grid {
    public final Bubble[][] cells;
    public final Selection selected = new Selection();
    int score;

    Grid(int lines, int cellsAcross) {
        // Every cell starts as null, so each must be set through setBubbles before it is read or
        // drawn.
        this.cells = new Bubble[lines][cellsAcross];
    }

    /** The cell the player touched: row is its line, column its cell across. */
    public static final class Selection {
        public int row;
        public int column;
    }

    /** Puts a bubble of that colour, or 0 for an empty cell, unmarked. */
    public void setBubbles(int line, int cell, int colour) {
        this.cells[line][cell] = colour == 0 ? GameResources.EMPTY : new Bubble(colour);
    }

    public int getBubble(int line, int cell) {
        return this.cells[line][cell].colour;
    }

    /** Puts back the cells, unmarked, and the score of a saved grid; null leaves all as it is. */
    public void restore(Grid saved) {
        if (saved == null) {
            return;
        }
        // The indices come from this grid, so saved must be at least as large.
        for (int i = 0; i < this.cells.length; ++i) {
            for (int j = 0; j < this.cells[i].length; ++j) {
                this.setBubbles(i, j, saved.getBubble(i, j));
            }
        }
        this.score = saved.score;
    }
}
