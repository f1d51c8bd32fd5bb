/*
 * Drives the 4-by-14 letter board: it loads a puzzle from a puzzle set, keeps the player's guess
 * grid beside the puzzle's own lit, matched and solved flags, and paints background, scrolling
 * side panels and cells into a clipped area at the top of the screen. loadPuzzle resets the board,
 * advanceReveal lights it column by column, revealLetter marks matches, and checkGuess turns
 * matched cells solved one at a time. advanceReveal, blinkCursor and checkGuess share one
 * lastTickMillis timer, so each reset restarts the interval for the others. Mutators set
 * needsRedraw, and paint redraws cells only while it is set.
 */
import javax.microedition.lcdui.Graphics;

public final class BoardState {
    public WoFApp app;
    /**
     * Indexed by letter minus 'A', so only upper-case letters fit the 26 slots; revealLetter sets
     * entries and loadPuzzle clears them.
     */
    public boolean[] usedLetters;
    public PuzzleRound puzzle;
    public PlayerSlots puzzleSet;

    /**
     * Player's guess per cell, same shape as the puzzle grid; '%' (after loadPuzzle) and 0 (after
     * clearGuesses) both mean no guess, and drawing skips either.
     */
    public byte[][] letters = new byte[4][14]; // guess letters
    /**
     * Set by every change to the board; paint draws cells only while it is true, and drawBoard
     * clears it.
     */
    public boolean needsRedraw = true;
    /**
     * When set, the next cell pass repaints only the cursor cell instead of the whole grid;
     * blinkCursor sets it and drawBoard clears it.
     */
    public boolean cursorDirty = false;

    public int boardCategory;
    public int boardIndex;
    /**
     * Next column advanceReveal will light, 0 to 13; it holds 14 only until the same call resets
     * it.
     */
    public int revealColumn;
    public int drawX;
    public int drawY;
    public int row;      // cursor row
    public int column;   // cursor column

    public Marquee leftPanel;
    public Marquee rightPanel;

    /**
     * Shared by advanceReveal (60 ms), blinkCursor (500 ms) and checkGuess (1500 ms); a reset by
     * any one restarts the interval for the others.
     */
    public long lastTickMillis = 0L; // animation timer

    /**
     * Set when checkGuess solves a cell, so the final call of a batch can count one hit for the
     * whole batch.
     */
    public boolean pendingReveal = false; // set once a matched cell has been revealed

    public BoardState(WoFApp app) {
        this.usedLetters = new boolean[26];
        this.app = app;

        // Left panel sits at x 100 on the board's top edge; the right panel's y is 4 pixels above
        // the board image's bottom, e.g. 13 + 60 - 4 = 69 for a 60-pixel image.
        this.leftPanel  = new Marquee(
            100, 13, 0, 1);
        this.rightPanel = new Marquee(
            GameCanvas.screenWidth - 100,
            13 + WoFApp.imageG.getHeight() - 4,
            1, 1);
    }

    /**
     * Index is 1-based into the set's puzzles, so 1 picks puzzles[0]; -1 only clears the board and
     * keeps the current puzzle and panels. The set is fetched lazily when the first real index
     * arrives. The cursor always returns to the top-left cell, even if that cell is empty.
     */
    public final void loadPuzzle(int index) {
        int i, j;

        // Clear used-letter cache
        for (i = 0; i < usedLetters.length; i++) {
            usedLetters[i] = false;
        }

        // Reset the board grid
        for (i = 0; i < 4; i++) {
            for (j = 0; j < 14; j++) {
                // On the very first load there is no puzzle yet, so only the guess grid is reset.
                if (puzzle != null) {
                    puzzle.lit[i][j]     = false;
                    puzzle.matched[i][j] = false;
                    puzzle.solved[i][j]  = false;
                }
                letters[i][j] = '%';
            }
        }

        if (puzzleSet == null && index != -1) {
            loadPuzzleSet();
        }

        if (index != -1) {
            puzzle = puzzleSet.puzzles[index - 1];
            leftPanel  = new Marquee(100, 13, 0, 1);
            rightPanel = new Marquee(
                GameCanvas.screenWidth - 100,
                13 + WoFApp.imageG.getHeight() - 4,
                1, 1);
        }

        row    = 0;
        column = 0;
    }

    /**
     * Recentres both panels at mid-screen; drawBoard calls this whenever either panel reports it
     * has finished, rebuilding both.
     */
    public final void setupPanels() {
        leftPanel  = new Marquee(
            GameCanvas.screenWidth >> 1, 13, 0, 2);
        rightPanel = new Marquee(
            GameCanvas.screenWidth >> 1, 13, 1, 2);
    }

    /**
     * A normal call with no pending change repaints just background and panels, so they keep
     * animating; a forced call with a pending change repaints cells too. Other combinations draw
     * nothing.
     */
    public final void paint(Graphics g, boolean force, boolean normal) {
        if (normal && !needsRedraw) {
            drawBoard(g, 1);
        } else if (force && needsRedraw) {
            drawBoard(g, 0);
        }
    }

    // mode: 0 = background, panels and cells, 1 = background and panels only
    private void drawBoard(Graphics g, int mode) {
        int i, j;

        needsRedraw = false;

        // Clip to the board area (13-pixel top offset plus the board image height) so nothing
        // spills below; the clip is widened back to the full screen at the end.
        g.setClip(0, 0, GameCanvas.screenWidth,
                       13 + WoFApp.imageG.getHeight());

        // Game mode 8 draws no background image, no side panels, no empty-tile images and only 11
        // columns.
        if (app.gameCanvas.game.gameMode != 8) {
            g.drawImage(WoFApp.imageG, 0, 13,
                Graphics.TOP | Graphics.LEFT);
        }

        // Cases fall through: state 2 draws panels only for player 0 and outside round 4, state 1
        // only outside round 4, states 0, 7, 9 and 11 always.
        switch (app.gameCanvas.game.state) {
        case 2:
            if (app.gameCanvas.game.currentPlayer != 0) break;
        case 1:
            if (app.gameCanvas.game.currentRound == 4) break;
        case 0:
        case 7:
        case 9:
        case 11:
            if (app.gameCanvas.game.gameMode != 8) {
                boolean lDone = leftPanel.draw(g);
                boolean rDone = rightPanel.draw(g);
                if (lDone || rDone) setupPanels();
            }
            break;
        }

        if (mode == 1) return;

        // Fast path after a blink: only the cursor cell is redrawn, and a typed guess is hidden
        // while the cell's blink flag is on.
        if (cursorDirty) {
            cursorDirty = false;

            // Cells are 9 by 13 on a 12 by 17 pitch: column 2, row 1 gives x = 5 + 24 = 29, y = 21
            // + 17 = 38.
            drawX = 5 + column * 3 + column * 9;
            drawY = 21 + row    * 4 + row    * 13;

            g.setColor(0x00FFFFFF);
            if (puzzle.lit[row][column]) {
                g.fillRect(drawX, drawY, 9, 13);
            }

            g.setColor(0x000000FF);
            if (puzzle.matched[row][column]) {
                g.drawImage(WoFApp.imageI,
                    drawX, drawY, Graphics.TOP | Graphics.LEFT);
            }

            if (puzzle.solved[row][column]) {
                // The letter is centred in the 9-pixel cell: x = drawX + 4 minus half the glyph
                // width.
                TextRenderer.drawParagraph(g,
                    String.valueOf((char) puzzle.letters[row][column]),
                    12,
                    (drawX + 4) - TextRenderer.getGlyphWidth(12,
                                    TextRenderer.glyphIndex(puzzle.letters[row][column])) / 2,
                    drawY, 10, false, false, 0, 0, 0);
            }

            if (letters[row][column] != '%' &&
                letters[row][column] != 0   &&
                !puzzle.matched[row][column]) {
                TextRenderer.drawParagraph(g,
                    String.valueOf((char) letters[row][column]),
                    12,
                    (drawX + 4) - TextRenderer.getGlyphWidth(12,
                                    TextRenderer.glyphIndex(letters[row][column])) / 2,
                    drawY, 10, false, false, 0, 0, 0);
            }

        } else {
            // Full board pass over all columns and rows
            for (i = 0; i < (app.gameCanvas.game.gameMode != 8 ? 14 : 11); i++) {
                for (j = 0; j < 4; j++) {
                    // Here i is the column and j the row, the outer loop running over columns.
                    drawX = 5 + i * 3 + i * 9;
                    drawY = 21 + j * 4 + j * 13;

                    g.setColor(0x00FFFFFF);
                    // Unlit cells get the empty-tile image one pixel up and left, except the four
                    // corners (0,0), (0,3), (13,0) and (13,3), which stay bare.
                    if (puzzle.lit[j][i]) {
                        g.fillRect(drawX, drawY, 9, 13);
                    } else if (app.gameCanvas.game.gameMode != 8 &&
                               !(i == 0  && j == 0) &&
                               !(i == 0  && j == 3) &&
                               !(i == 13 && j == 0) &&
                               !(i == 13 && j == 3)) {
                        g.drawImage(WoFApp.imageH,
                            drawX - 1, drawY - 1,
                            Graphics.TOP | Graphics.LEFT);
                    }

                    g.setColor(0x000000FF);
                    if (puzzle.matched[j][i]) {
                        g.drawImage(WoFApp.imageI,
                            drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    }

                    g.setColor(0x00000000);
                    if (puzzle.solved[j][i]) {
                        TextRenderer.drawParagraph(g,
                            String.valueOf((char) puzzle.letters[j][i]),
                            12,
                            (drawX + 4) - TextRenderer.getGlyphWidth(12,
                                            TextRenderer.glyphIndex(puzzle.letters[j][i])) / 2,
                            drawY, 10, false, false, 0, 0, 0);
                    }

                    // Typed guesses are hidden in state 1 and on any matched cell.
                    if (app.gameCanvas.game.state != 1 &&
                        letters[j][i] != '%' &&
                        letters[j][i] != 0   &&
                        !puzzle.matched[j][i]) {
                        TextRenderer.drawParagraph(g,
                            String.valueOf((char) letters[j][i]),
                            12,
                            (drawX + 4) - TextRenderer.getGlyphWidth(12,
                                            TextRenderer.glyphIndex(letters[j][i])) / 2,
                            drawY, 10, false, false, 0, 0, 0);
                    }
                }
            }
        }

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Marks every cell holding ch as matched and returns how many there are; the keyboard is
     * locked and marked dirty and ch recorded as used even when the count is 0. ch must be an
     * upper-case letter to land in usedLetters' 0 to 25 range.
     */
    public final int revealLetter(byte ch) {
        int count = 0;

        for (int col = 0; col < 14; col++) {
            for (int r = 0; r < 4; r++) {
                if (puzzle.letters[r][col] == ch) {
                    count++;
                    puzzle.matched[r][col] = true;
                }
            }
        }

        app.gameCanvas.game.keyboard.dirty = true;
        app.gameCanvas.game.keyboard.locked = true;
        usedLetters[ch - 'A'] = true;
        return count;
    }

    /**
     * Lights one column per tick longer than 60 ms; revealColumn is passed before the increment,
     * so the call lighting column 13 leaves it at 14, which resets it to 0 and returns false. A
     * full pass takes at least 14 ticks, returning true until then.
     */
    public final boolean advanceReveal() {
        long now = System.currentTimeMillis();
        if (now - lastTickMillis > 60L) {
            lastTickMillis = now;
            revealColumn(revealColumn++);
        }
        if (revealColumn == 14) {
            revealColumn = 0;
            return false;
        }
        return true;
    }

    /**
     * Toggles the cursor cell's matched flag every 500 ms as a blink and marks only that cell for
     * repaint; moveCursor clears the flag again.
     */
    public final void blinkCursor() {
        long now = System.currentTimeMillis();
        if (now - lastTickMillis > 500L) {
            lastTickMillis = now;
            puzzle.matched[row][column] = !puzzle.matched[row][column];
            cursorDirty  = true;
            needsRedraw  = true;
        }
    }

    /**
     * Only alphabetic puzzle cells must equal the guess; spaces and punctuation are not compared.
     */
    public final boolean isSolved() {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 14; c++) {
                if (letters[r][c] != puzzle.letters[r][c] &&
                    isLetter(puzzle.letters[r][c])) {
                    return false;
                }
                puzzle.matched[row][column] = false;
            }
        }
        return true;
    }

    /**
     * True once every alphabetic cell is solved; non-letter cells do not count.
     */
    public final boolean allRevealed() {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 14; c++) {
                if (!puzzle.solved[r][c] &&
                    isLetter(puzzle.letters[r][c])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Moves to the next or previous open cell in reading order, skipping '%' and solved cells and
     * wrapping between rows. At either end of the board it steps back the other way and returns
     * false, so the cursor lands on the nearest open cell before that end.
     */
    public final boolean moveCursor(boolean forward) {
        int dir = forward ? 1 : -1;

        // In mode 8 a backward move from column 10 only erases the typed letter there and leaves
        // the cursor in place.
        if (dir == -1 &&
            app.gameCanvas.game.gameMode == 8 &&
            column == 10 &&
            letters[row][column] != 0) {
            letters[row][column] = 0;
            return true;
        }

        // Clears the blink flag so the cell being left does not stay highlighted.
        puzzle.matched[row][column] = false;

        do {
            if (forward && column == 13 && row == 3) {
                moveCursor(false);
                return false;
            }
            if (!forward && column == 0 && row == 0) {
                moveCursor(true);
                return false;
            }

            column += dir;

            if (column >= 14) {
                column = 0;
                row++;
            } else if (column < 0) {
                column = 13;
                row--;
            }

        } while (puzzle.letters[row][column] == '%' ||
                 puzzle.solved[row][column]);

        needsRedraw = true;

        // In mode 8 a forward move onto a cell guessed as a space fills it with the keyboard's
        // current letter.
        if (dir == 1 &&
            app.gameCanvas.game.gameMode == 8 &&
            letters[row][column] == ' ') {
            letters[row][column] = app.gameCanvas.game.keyboard.currentLetter();
        }

        return true;
    }

    public final void setGuess(byte ch) {
        // The cursor cell is overwritten as is; isSolved later compares it with the puzzle letter.
        letters[row][column] = ch;
        needsRedraw = true;
    }

    // reveals one matched cell per call; returns false once none is left
    public final boolean checkGuess(boolean force) {
        // Without force, at most one cell is solved per 1500 ms, scanning column by column, and
        // each plays track 4; the call that finds none left adds one hit if any were solved and
        // returns false. With force, guesses are cleared and every non-'%' cell is solved in one
        // call, with no sound.
        long now = System.currentTimeMillis();
        if (now - lastTickMillis <= 1500L && !force) return true;

        lastTickMillis = now;
        if (force) clearGuesses();

        for (int c = 0; c < 14; c++) {
            for (int r = 0; r < 4; r++) {
                if (puzzle.matched[r][c] || (force && puzzle.letters[r][c] != '%')) {
                    puzzle.matched[r][c] = false;
                    puzzle.solved[r][c]  = true;
                    if (!force) {
                        pendingReveal = true;
                        app.soundPlayer.play((byte) 4);
                        needsRedraw = true;
                        return true;
                    }
                }
            }
        }
        needsRedraw = true;

        if (pendingReveal) app.gameCanvas.game.hitCount++;
        pendingReveal = false;
        return false;
    }

    /**
     * Uses 0, not '%', to mark an empty guess; drawing treats both alike.
     */
    public final void clearGuesses() {
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 14; c++)
                letters[r][c] = 0;
    }

    /**
     * Lights each non-empty cell in the column and marks non-letters solved at once, so
     * punctuation shows straight away and needs no guess.
     */
    private void revealColumn(int col) {
        for (int r = 0; r < 4; r++) {
            if (puzzle.letters[r][col] != '%') {
                puzzle.lit[r][col] = true;
                if (!isLetter(puzzle.letters[r][col])) {
                    puzzle.solved[r][col] = true;
                }
                needsRedraw = true;
            }
        }
    }

    // Loads the puzzle set for the current game mode
    public final void loadPuzzleSet() {
        // Modes 5 and 7 reuse the kept set; other modes take the next set in rotation, e.g. with a
        // threshold of 3 the index runs 0, 1, 2, 0.
        if (app.gameCanvas.game.gameMode == 5 ||
            app.gameCanvas.game.gameMode == 7) {
            puzzleSet = app.keptPuzzleSet;
        } else {
            puzzleSet = fetchPuzzleSet(WoFApp.puzzleCategory, WoFApp.nextPuzzleSet);
            WoFApp.nextPuzzleSet = (WoFApp.nextPuzzleSet + 1) % WoFApp.thresholds[WoFApp.puzzleCategory];
        }
        // Mode 6 keeps the set it just fetched, which modes 5 and 7 then reuse.
        if (app.gameCanvas.game.gameMode == 6) {
            app.keptPuzzleSet = puzzleSet;
        }
        // Settings are saved after the rotation index has moved.
        app.assetLoader.saveSettings();
    }

    /**
     * player is 1-based, like the index in loadPuzzle.
     */
    public final void restoreState(int category, int index, int player) {
        puzzleSet = fetchPuzzleSet(category, index);
        puzzle    = puzzleSet.puzzles[player - 1];
    }

    /**
     * Only index reaches the asset loader; category is just recorded in boardCategory.
     */
    private PlayerSlots fetchPuzzleSet(int category, int index) {
        boardCategory = category;
        boardIndex    = index;
        return app.assetLoader.getPlayerSlots(index);
    }

    private static boolean isLetter(byte ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    /**
     * Counts non-empty cells not yet solved, punctuation included.
     */
    public final int countHidden() {
        int count = 0;
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 14; c++)
                if (!puzzle.solved[r][c] && puzzle.letters[r][c] != '%')
                    count++;
        return count;
    }

    public final int countRevealedLetters() {
        int count = 0;
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 14; c++)
                if (puzzle.solved[r][c] && isLetter(puzzle.letters[r][c]))
                    count++;
        return count;
    }
}
