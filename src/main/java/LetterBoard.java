/*
 * Draws an alphabet picker and moves its cursor, with a fourth row of two arrows around a
 * localized label that appears only while the owner's state is 8. moveRow and moveColumn wrap and
 * clamp the cursor in clampSelection, step past letters already in the board's usedLetters or
 * excluded by the letter filter, then flag a repaint. paint rebuilds per-letter styles from
 * usedLetters, spinMode and the cursor when dirty, and otherwise reuses them. currentLetter and
 * setCursorFromLetter convert between cursor positions and ASCII codes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LetterBoard {
    /**
     * Letters are separated by single spaces, so each takes two characters; the rows hold 8, 10
     * and 8 letters.
     */
    public static final String[] letterRows = {"A B C D E F G H", "I J K L M N O P Q R", "S T U V W X Y Z"};
    /**
     * Column bounds per row, min inclusive and max exclusive, with index 3 for the bonus row; rows
     * 0 and 2 count from 1 and row 1 from 0, so each letter row spans exactly its letter count.
     */
    public static final byte[] minColumns = {1, 0, 1, 1};
    public static final byte[] maxColumns = {9, 10, 9, 9};
    /**
     * Row i is drawn at startY + rowHeight * i, so with these values the bonus row sits at 108 +
     * 54 = 162.
     */
    public int startY = 108;
    public int rowHeight = 18;
    /**
     * When set, the white highlight on the current letter is not drawn, except while the owner's
     * state is 8.
     */
    public boolean locked = false;
    /**
     * True after a vertical move and false after a horizontal one; clampSelection and
     * skipUnavailable choose edge clamping or wrapping and the scan direction from it.
     */
    public boolean rowMoved;
    /**
     * One style per letter in letterRows order, built when dirty and reused otherwise.
     */
    public int[][] cellColors;
    public GameScreen owner;
    /**
     * Starts true so the first paint builds cellColors before the cached path reads them.
     */
    public boolean dirty = true;
    public int row = 0;
    public int column = 1;
    public boolean hasBonusRow;
    public Image arrowImage;
    public Image arrowImageHighlighted;

    public LetterBoard(GameScreen gameScreen) {
        this.owner = gameScreen;
        // A failed load is swallowed, leaving the image that failed, and any after it, null.
        try {
            this.arrowImage = Image.createImage("/letterboardarrows.png");
            this.arrowImageHighlighted = Image.createImage("/letterboardarrows_h.png");
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics graphics, boolean visible) {
        if (!visible) {
            return;
        }
        if (!this.dirty) {
            drawBoard(graphics, 1);
            return;
        }
        drawBoard(graphics, 0);
    }

    // Mode 1 redraws with the cached cell colours; any other mode rebuilds them first.
    private void drawBoard(Graphics graphics, int mode) {
        String bonusLetters = "";
        int[] bonusColors = new int[0];
        // hasBonusRow is refreshed only here, so clampSelection sees the value from the latest
        // paint.
        this.hasBonusRow = this.owner.state == 8;
        if (this.hasBonusRow) {
            bonusLetters = Localizer.strings[81];
            bonusColors = new int[bonusLetters.length()];
            for (int i = 0; i < bonusLetters.length(); i++) {
                // The whole label turns white while the cursor is on its middle columns 3 to 6;
                // otherwise every character stays blue.
                if (this.row == 3 && (this.column == 3 || this.column == 4 || this.column == 5 || this.column == 6)) {
                    bonusColors[i] = TextRenderer.whiteAltStyle;
                } else {
                    bonusColors[i] = TextRenderer.blueAltStyle;
                }
            }
        }
        // The cached path draws no cursor rectangle and keeps whatever highlight cellColors held
        // when last built.
        if (mode == 1) {
            for (int i = 0; i < letterRows.length; i++) {
                TextRenderer.drawText(graphics, letterRows[i], TextRenderer.blueStyle, -1, this.startY + (this.rowHeight * i), false, i == this.row, this.cellColors[i], 0, 0, this.owner.frameCounter);
            }
            if (this.hasBonusRow) {
                TextRenderer.drawText(graphics, "     " + bonusLetters + "       ", TextRenderer.greyStyle, -1, (this.startY + (this.rowHeight * 3)) - 1, false, 3 == this.row, bonusColors, 0, 0, this.owner.frameCounter);
            }
            return;
        }
        this.dirty = false;
        // Used letters are grey and unused ones blue, except vowels (indices 0, 4, 8, 14, 20, with
        // A at 0) which use greyAltStyle and orangeAltStyle instead.
        this.cellColors = new int[][]{new int[]{this.owner.board.usedLetters[0] ? TextRenderer.greyAltStyle : TextRenderer.orangeAltStyle, this.owner.board.usedLetters[1] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[2] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[3] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[4] ? TextRenderer.greyAltStyle : TextRenderer.orangeAltStyle, this.owner.board.usedLetters[5] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[6] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[7] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle}, new int[]{this.owner.board.usedLetters[8] ? TextRenderer.greyAltStyle : TextRenderer.orangeAltStyle, this.owner.board.usedLetters[9] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[10] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[11] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[12] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[13] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[14] ? TextRenderer.greyAltStyle : TextRenderer.orangeAltStyle, this.owner.board.usedLetters[15] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[16] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[17] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle}, new int[]{this.owner.board.usedLetters[18] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[19] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[20] ? TextRenderer.greyAltStyle : TextRenderer.orangeAltStyle, this.owner.board.usedLetters[21] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[22] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[23] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[24] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle, this.owner.board.usedLetters[25] ? TextRenderer.greyStyle : TextRenderer.blueAltStyle}};
        // Outside state 8, spinMode 2 greys every vowel and spinMode 1 greys every consonant.
        if (this.owner.state != 8) {
            if (this.owner.spinMode == 2) {
                this.cellColors[0][0] = this.cellColors[0][4] = TextRenderer.greyAltStyle;
                this.cellColors[1][0] = this.cellColors[1][6] = TextRenderer.greyAltStyle;
                this.cellColors[2][2] = TextRenderer.greyAltStyle;
            } else if (this.owner.spinMode == 1) {
                this.cellColors[0][1] = this.cellColors[0][2] = this.cellColors[0][3] = this.cellColors[0][5] = this.cellColors[0][6] = this.cellColors[0][7] = TextRenderer.greyStyle;
                this.cellColors[1][1] = this.cellColors[1][2] = this.cellColors[1][3] = this.cellColors[1][4] = this.cellColors[1][5] = this.cellColors[1][7] = this.cellColors[1][8] = this.cellColors[1][9] = TextRenderer.greyStyle;
                this.cellColors[2][0] = this.cellColors[2][1] = this.cellColors[2][3] = this.cellColors[2][4] = this.cellColors[2][5] = this.cellColors[2][6] = this.cellColors[2][7] = TextRenderer.greyStyle;
            }
        }
        if (this.row != 3 && (!this.locked || this.owner.state == 8)) {
            // Rows 0 and 2 have 1-based columns, so column - 1 is the array index; e.g. row 2
            // column 1 whitens index 0, the S.
            this.cellColors[this.row][this.row == 1 ? this.column : this.column - 1] = TextRenderer.whiteAltStyle;
        }
        for (int i = 0; i < letterRows.length; i++) {
            TextRenderer.drawText(graphics, letterRows[i], TextRenderer.blueStyle, -1, this.startY + (this.rowHeight * i), false, i == this.row, this.cellColors[i], 0, 0, this.owner.frameCounter);
        }
        // 65280 is 0x00FF00, green in the RGB value setColor takes; the rectangle frames the
        // cursor.
        graphics.setColor(65280);
        switch (this.row) {
            case 0:
            case 2:
                // x is the centred row's left edge plus the width of the (column - 1) * 2
                // characters before the letter; e.g. row 0 column 3 measures "A B " to reach C,
                // then backs off 2 pixels.
                graphics.drawRect(((GameCanvas.screenWidth - TextRenderer.measureWidth(letterRows[this.row], TextRenderer.blueStyle)) >> 1) + TextRenderer.measureWidth(letterRows[this.row].substring(0, (this.column - 1) * 2), TextRenderer.blueStyle) - 2, (this.startY + (this.rowHeight * this.row)) - 1, TextRenderer.measureWidth(String.valueOf((char) currentLetter()), TextRenderer.blueStyle) + 2, this.rowHeight - 1);
                break;
            case 1:
                // Row 1 columns start at 0, so the prefix is column * 2 characters with no minus
                // one.
                graphics.drawRect(((GameCanvas.screenWidth - TextRenderer.measureWidth(letterRows[this.row], TextRenderer.blueStyle)) >> 1) + TextRenderer.measureWidth(letterRows[this.row].substring(0, this.column * 2), TextRenderer.blueStyle) - 2, (this.startY + (this.rowHeight * this.row)) - 1, TextRenderer.measureWidth(String.valueOf((char) currentLetter()), TextRenderer.blueStyle) + 2, this.rowHeight - 1);
                break;
            case 3:
                switch (this.column) {
                    case 0:
                    case 1:
                    case 2:
                        // Frames only the left half of the arrow image, matching the clip used for
                        // the left arrow below.
                        graphics.drawRect(-8 + (GameScreen.screenWidth / 2) - (TextRenderer.measureWidth(bonusLetters, TextRenderer.blueStyle) / 2) - (this.arrowImage.getWidth() / 2) - 1, (this.startY + (this.rowHeight * 3)) - 1, this.arrowImage.getWidth() / 2 + 1, this.arrowImage.getHeight() + 1);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        graphics.drawRect(((GameCanvas.screenWidth - TextRenderer.measureWidth(bonusLetters, TextRenderer.blueStyle)) >> 1) - 5, (this.startY + (this.rowHeight * 3)) - 2, TextRenderer.measureWidth(bonusLetters, TextRenderer.blueStyle) + 2, this.rowHeight - 1);
                        break;
                    default:
                        graphics.drawRect(4 + (GameScreen.screenWidth / 2) + (TextRenderer.measureWidth(bonusLetters, TextRenderer.blueStyle) / 2) + (this.arrowImage.getWidth() / 2) - (this.arrowImage.getWidth() / 2), (this.startY + (this.rowHeight * 3)) - 1, this.arrowImage.getWidth() / 2 + 1, this.arrowImage.getHeight() + 1);
                        break;
                }
                break;
            default:
                break;
        }
        if (this.hasBonusRow) {
            // Drawn before the arrow clips are set, so the label is not cut by them.
            TextRenderer.drawText(graphics, "     " + bonusLetters + "       ", TextRenderer.greyStyle, -1, (this.startY + (this.rowHeight * 3)) - 1, false, 3 == this.row, bonusColors, 0, 0, this.owner.frameCounter);
            // Left half of the arrow image is the left arrow, right half the right arrow.
            graphics.setClip(-8 + (GameScreen.screenWidth / 2) - (TextRenderer.measureWidth(bonusLetters, TextRenderer.blueStyle) / 2) - (this.arrowImage.getWidth() / 2), this.startY + (this.rowHeight * 3), this.arrowImage.getWidth() / 2, this.arrowImage.getHeight());
            if (this.row == 3 && (this.column == 0 || this.column == 1 || this.column == 2)) {
                graphics.drawImage(this.arrowImageHighlighted, (GameScreen.screenWidth / 2) - (TextRenderer.measureWidth(bonusLetters, TextRenderer.blueStyle) / 2) - (this.arrowImage.getWidth() / 2) - 8, this.startY + (this.rowHeight * 3), Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(this.arrowImage, (GameScreen.screenWidth / 2) - (TextRenderer.measureWidth(bonusLetters, TextRenderer.blueStyle) / 2) - (this.arrowImage.getWidth() / 2) - 8, this.startY + (this.rowHeight * 3), Graphics.TOP | Graphics.LEFT);
            }
            // Anchoring the image by its right edge half a width past this clip's left edge leaves
            // only its right half, the right arrow, inside the clip.
            graphics.setClip(5 + (GameScreen.screenWidth / 2) + (TextRenderer.measureWidth(bonusLetters, TextRenderer.blueStyle) / 2) + (this.arrowImage.getWidth() / 2) - (this.arrowImage.getWidth() / 2), this.startY + (this.rowHeight * 3), this.arrowImage.getWidth() / 2, this.arrowImage.getHeight());
            if (this.row == 3 && (this.column == 7 || this.column == 8 || this.column == 9)) {
                graphics.drawImage(this.arrowImageHighlighted, (GameScreen.screenWidth / 2) + (TextRenderer.measureWidth(bonusLetters, TextRenderer.blueStyle) / 2) + (this.arrowImage.getWidth() / 2) + 5, this.startY + (this.rowHeight * 3), Graphics.TOP | Graphics.RIGHT);
            } else {
                graphics.drawImage(this.arrowImage, (GameScreen.screenWidth / 2) + (TextRenderer.measureWidth(bonusLetters, TextRenderer.blueStyle) / 2) + (this.arrowImage.getWidth() / 2) + 5, this.startY + (this.rowHeight * 3), Graphics.TOP | Graphics.RIGHT);
            }
        }
        // Restores the full-screen clip so drawing after this method is not confined to the arrow
        // area.
        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    public final void moveRow(boolean isUp, byte letterFilter) {
        row += isUp ? 1 : -1;
        rowMoved = true;
        clampSelection(isUp, letterFilter);
    }

    public final void moveColumn(boolean forward, byte letterFilter) {
        int step = forward ? 1 : -1;
        if (this.row == 3) {
            // Bonus row: jump between left arrow (0-2), middle (3-6) and right arrow (7+).
            switch (this.column) {
                case 0:
                case 1:
                case 2:
                    // Forward cycles left, middle, right, left; backward runs the other way,
                    // landing on columns 4, 7 and 2.
                    this.column = step == 1 ? 4 : 7;
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    this.column = step == 1 ? 7 : 2;
                    break;
                default:
                    this.column = step == 1 ? 2 : 4;
                    break;
            }
        } else {
            this.column += step;
        }
        this.rowMoved = false;
        clampSelection(forward, letterFilter);
    }

    private void clampSelection(boolean forward, byte letterFilter) {
        // Only the row is wrapped when it leaves range; the column is clamped only when the row is
        // already valid.
        int lastRow = this.hasBonusRow ? 3 : 2;
        if (this.row < 0) {
            this.row = lastRow;
        } else if (this.row > lastRow) {
            this.row = 0;
        } else if (this.column < minColumns[this.row]) {
            // After a vertical move the column sticks to the nearer edge; after a horizontal one
            // it wraps, e.g. row 0 column 0 becomes 8, the H.
            this.column = this.rowMoved ? minColumns[this.row] : maxColumns[this.row] - 1;
        } else if (this.column >= maxColumns[this.row]) {
            this.column = this.rowMoved ? maxColumns[this.row] - 1 : minColumns[this.row];
        }
        // Bonus entries are not letters, so skipping applies only on rows 0 to 2.
        if (!this.hasBonusRow || this.row != 3) {
            skipUnavailable(forward, letterFilter);
        }
        this.dirty = true;
        this.owner.needsRepaint = true;
    }

    // Moves past used letters, and past vowels (filter 2) or consonants (filter 1).
    private void skipUnavailable(boolean forward, byte letterFilter) {
        int rowStep = 1;
        int startColumn = this.column;
        int columnStep = forward ? 1 : -1;
        // A vertical move scans rightward within the row and, if needed, moves on to further rows
        // in its direction.
        if (this.rowMoved) {
            columnStep = 1;
            rowStep = forward ? 1 : -1;
        }
        while (this.owner.board.usedLetters[currentLetter() - 65] || isVowel(currentLetter()) && letterFilter == 2 || !isVowel(currentLetter()) && letterFilter == 1) {
            this.column += columnStep;
            // At the right edge a vertical scan reverses to search leftward, while a horizontal
            // scan wraps to the row's first column.
            if (this.column >= maxColumns[this.row]) {
                if (this.rowMoved) {
                    columnStep = -columnStep;
                    this.column += columnStep;
                    continue;
                }
                this.column = minColumns[this.row];
                continue;
            }
            // E.g. a forward vertical move landing on row 0 column 6 (F) with A to H used scans G
            // and H, reverses at 9, walks back to 0, then resumes at row 1 column 6, the O.
            if (this.column < minColumns[this.row]) {
                if (this.rowMoved) {
                    this.column = startColumn;
                    this.row += rowStep;
                    columnStep = 1;
                } else {
                    this.column = maxColumns[this.row] - 1;
                }
                // Rows wrap between 0 and 2; this scan never reaches the bonus row.
                if (this.row > 2) {
                    this.row = 0;
                    continue;
                }
                if (this.row < 0) {
                    this.row = 2;
                }
            }
        }
    }

    // Bonus row entries return negative codes instead of letters.
    public final byte currentLetter() {
        if (this.row == 3) {
            switch (this.column) {
                case 0:
                case 1:
                case 2:
                    return (byte) -2;
                case 3:
                case 4:
                case 5:
                case 6:
                    return (byte) -10;
                default:
                    return (byte) -3;
            }
        }
        // Sums the letters in earlier rows ((length + 1) / 2 gives 8 and 10), adds the column and
        // takes one off for 1-based rows; e.g. row 2 column 1 gives 18, which plus 65 is S.
        int i = 0;
        for (int r = 0; r < this.row; r++) {
            i += (letterRows[r].length() + 1) / 2;
        }
        byte index = (byte) (i + this.column);
        if (this.row != 1) {
            index--;
        }
        return (byte) (index + 65);
    }

    public final boolean selectLetter() {
        // The cursor must be on a letter row, since a negative bonus code would give a negative
        // index; an already used letter returns false unchanged.
        if (this.owner.board.usedLetters[currentLetter() - 65]) {
            return false;
        }
        this.owner.board.usedLetters[currentLetter() - 65] = true;
        return true;
    }

    public static boolean isVowel(byte letter) {
        // ASCII codes for A, E, I, O and U; Y counts as a consonant.
        switch (letter) {
            case 65:
            case 69:
            case 73:
            case 79:
            case 85:
                return true;
            default:
                return false;
        }
    }

    public final void setCursorFromLetter(byte letter) {
        if (letter - 65 >= 18) {
            this.row = 2;
            this.column = (letter - 65) - 17;
        } else if (letter - 65 >= 8) {
            this.row = 1;
            this.column = (letter - 65) - 8;
        } else {
            this.row = 0;
            this.column = (letter - 65) + 1;
        }
    }
}
