/*
 * Draws game text either with bitmap glyph sheets or with the device's system font, and measures,
 * word-wraps and scrolls that text. loadAssets must run first: it stores the screen size, loads
 * the highlight, particle and glyph-sheet images, builds recoloured sheets, and renumbers the
 * public style fields to the system-font styles 13–16. drawParagraph wraps text with wrapText,
 * draws scroll arrows and hands each visible line to drawText. Scroll state lives in static fields
 * shared by drawParagraph, scrollUp, scrollDown and resetScroll. Style numbers 9–12 select a
 * bitmap sheet and width table, and 13–16 select a system-font colour.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextRenderer {

    /**
     * System font used for styles 13–16; it stays null until loadAssets succeeds, so measuring or
     * drawing those styles before that would fail.
     */
    private static Font font = null;
    private static int textWidth, screenWidth, screenHeight;
    private static String currentText;
    /**
     * Wrapped lines of the last paragraph drawn; scrollDown reads its length, so drawParagraph
     * must have run first.
     */
    private static String[] lines = null;
    /**
     * First wrapped line shown, and how many lines fit before scrolling starts.
     */
    private static int scrollOffset = 0, visibleLines = 6;

    /**
     * Indexed directly by style number, so only slots 9–12 hold sheets and any other bitmap style
     * would draw a null image.
     */
    private static Image[] fontSheets = new Image[13];
    private static Image particlesImage, particlesFlipped;
    private static Image highlightImage, highlightFlipped;

    /**
     * Initial values only; loadAssets reassigns them all to the system-font styles 13–16.
     */
    public static int blueStyle = 0;
    public static int whiteStyle = 1;
    public static int orangeStyle = 2;
    public static int whiteAltStyle = 4;
    public static int blueAltStyle = 5;
    public static int orangeAltStyle = 6;
    public static int greyStyle = 7;
    public static int greyAltStyle = 8;

    /**
     * Line heights per sheet group: slot 0 for 13–16 and unknown styles (overwritten from the font
     * height), slot 1 for 9–11, slot 2 for 12.
     */
    private static byte[] lineHeights = {20, 14, 13};
    /**
     * Horizontal pitch of one glyph cell in a sheet, used to locate a glyph's column; grouped like
     * lineHeights.
     */
    private static byte[] baseSpacings = {15, 10, 10};

    /**
     * Advance widths per glyph index from glyphIndex, one row per sheet group in the same order as
     * lineHeights.
     */
    private static byte[][] glyphWidths =
    {
        {3, 4, 7, 10, 10, 10, 14, 4, 6, 6, 7, 10, 4, 6, 4, 7, 10, 7, 10, 10, 10, 10, 10, 9, 10, 10, 4, 4, 10, 10, 10, 9, 15, 11, 9, 9, 10, 8, 8, 10, 9, 4, 8, 10, 8, 12, 10, 9, 9, 9, 9, 9, 10, 9, 11, 14, 11, 10, 9, 5, 7, 5, 10, 10, 8, 9, 8, 8, 8, 6, 8, 8, 4, 6, 9, 4, 12, 8, 8, 9, 9, 6, 9, 6, 8, 8, 13, 9, 9, 9, 6, 4, 7, 4, 8, 9, 15, 15, 9, 11, 11, 11, 11, 11, 11, 13, 9, 8, 8, 8, 8, 5, 5, 6, 7, 10, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 9, 8, 8, 8, 8, 8, 8, 8, 13, 9, 8, 8, 8, 8, 5, 5, 6, 7, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 9, 8, 9, 8, 15, 6},
        {3, 2, 4, 7, 6, 10, 7, 2, 3, 3, 5, 6, 2, 4, 2, 5, 5, 4, 5, 5, 5, 5, 6, 6, 6, 6, 2, 2, 7, 7, 7, 5, 10, 7, 6, 6, 6, 5, 5, 6, 6, 2, 5, 6, 5, 8, 6, 6, 6, 6, 6, 6, 6, 6, 7, 10, 7, 6, 6, 3, 5, 3, 7, 7, 6, 5, 5, 5, 5, 4, 5, 5, 2, 3, 6, 2, 8, 5, 5, 5, 5, 4, 6, 4, 5, 6, 9, 6, 6, 5, 4, 2, 4, 2, 6, 5, 10, 10, 5, 7, 7, 7, 7, 7, 7, 9, 6, 5, 5, 5, 5, 3, 3, 4, 4, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 6, 6, 6, 6, 6, 6, 8, 5, 5, 5, 5, 5, 3, 3, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 5, 6, 5, 9, 2},
        {3,2,4,6,5,8,7,2,3,3,5,6,2,3,2,4,5,4,6,5,6,5,5,5,5,6, 2,2,6,6,6,5,8,6,6,6,6,5,5,6,5,2,5,6,5,7,5,6,6,6,6,6,6,5,6,7,6,6,5,3,4,3,5,6,6,5,5,5,5,4,5,5,2,3,6,2,8,5,5,5,5,4,5,4,5,5,8,5,5,4,4,2,3,6,5,6,8,8,5,6,6,6,6,6,6,8,5,5,5,5,5,3,2,2,4,6,6, 5,6,6,6,5,5,5,5,5,6,5,5,5,5,5,5,5,5,7,5,5,5,5,5,3,2,3,3,5,5,5,5,5,5,5,5,5,5,4,5,5,5,4,8}
    };

    private static int particlesHeight;

    /**
     * Any exception stops loading at that point and is swallowed, so later images and the style
     * renumbering may be left unset.
     */
    public static void loadAssets(int screenWidth, int screenHeight) {

        TextRenderer.screenWidth = screenWidth;

        TextRenderer.screenHeight = screenHeight;

        try {

            highlightImage = Image.createImage("/menuHighlight.png");
            highlightFlipped = Image.createImage(highlightImage, 0, 0, highlightImage.getWidth(), highlightImage.getHeight(), Sprite.TRANS_MIRROR);

            particlesImage = Image.createImage("/menuParticles.png");
            // Mirroring plus a 180° rotation gives a vertical flip of the particle strip for the
            // left-hand side.
            particlesFlipped = Image.createImage(particlesImage, 0, 0, particlesImage.getWidth(), particlesImage.getHeight(), Sprite.TRANS_MIRROR_ROT180);

            particlesHeight = particlesFlipped.getHeight();

            fontSheets[9] = Image.createImage("/font_helvetica_text.png");

            fontSheets[12] = Image.createImage("/font_puzzle_text.png");

            PaletteImage changer = new PaletteImage();

            // Line height for the system-font styles is the font height plus one pixel of spacing.
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            lineHeights[0] = (byte) (font.getHeight() + 1);

            blueStyle = 13;
            orangeStyle = 14;
            whiteStyle = 15;
            whiteAltStyle = 15;
            orangeAltStyle = 14;
            greyStyle = 16;
            greyAltStyle = 16;
            blueAltStyle = 13;

            // Slots 10 and 11 are recoloured copies of the same sheet loaded into slot 9, so all
            // three share its layout and width table.
            changer.loadResource(1, "/font_helvetica_text.png");

            // Recolour black (0, 0, 0) to dark brown (107, 92, 26)
            changer.updateEntry(0, 0, 0, 107, 92, 26);

            // Recolour white (255, 255, 255) to gold (255, 209, 67)
            changer.updateEntry(255, 255, 255, 255, 209, 67);

            changer.createImage();

            fontSheets[10] = changer.image;

            // Recolour gold (255, 209, 67) to dark brown (107, 92, 26)
            changer.updateEntry(255, 209, 67, 107, 92, 26);

            // The second recolour applies on top of the first, turning the gold glyph colour to
            // brown as well.
            changer.createImage();

            fontSheets[11] = changer.image;
        } catch (Exception e) {
            // Loading failures are ignored; the renderer keeps whatever was loaded
        }
    }

    // Maps a character code to its index in the glyph sheets and width tables
    public static int glyphIndex(int byteValue) {

        // Maps printable ASCII to consecutive indices from 1, e.g. 'A' (65) gives 33, whose width
        // in row 0 is 11 px and in row 1 is 7 px.
        if (byteValue >= 33 && byteValue <= 95) {

            return byteValue - 32;
        } else if (byteValue >= 97 && byteValue <= 125) {

            // The backtick (96) is skipped, so lowercase starts at 64 with 'a'.
            return byteValue - 33;
        } else if (byteValue >= 160 && byteValue <= 163) {

            return byteValue - 68;
        } else if (byteValue == 169) {

            return byteValue - 73;
        } else if (byteValue == 174) {

            return byteValue - 77;
        } else if (byteValue >= 191 && byteValue <= 214) {

            // Accented Latin-1 letters are packed after the symbols, e.g. 191 gives 98, drawn from
            // sheet row 2, column 16.
            return byteValue - 93;
        } else if (byteValue >= 217 && byteValue <= 246) {

            return byteValue - 95;
        } else if (byteValue >= 249 && byteValue <= 255) {

            return byteValue - 97;
        } else if (byteValue == 149) {

            return byteValue - 56;
        } else if (byteValue == 153) {

            return byteValue - 60;
        } else if (byteValue == 170) {

            return byteValue - 9;
        } else if (byteValue == 207) {

            return 164;
        } else {

            // Space and every unmapped code fall back to index 0, which is drawn and measured as a
            // blank 3 px cell.
            return 0;
        }
    }

    /**
     * Sheet 12 uses the shortest line; 9–11 the middle one; every other value, including the
     * system-font styles, uses slot 0.
     */
    public static byte getLineHeight(int style) {
        switch (style) {
            case 12:
                return lineHeights[2];

            case 9:
            case 10:
            case 11:
                return lineHeights[1];

            case 13:
            case 14:
            case 15:
            case 16:
                return lineHeights[0];

            default:
                return lineHeights[0];
        }
    }

    /**
     * Cell pitch drives only sheet lookup in drawText, not the advance between characters.
     */
    private static byte getBaseSpacing(int style) {
        switch (style) {
            case 12:
                return baseSpacings[2];

            case 9:
            case 10:
            case 11:
                return baseSpacings[1];

            default:
                return baseSpacings[0];
        }
    }

    /**
     * glyphIndex must be within the row; unknown styles read the widest table, row 0.
     */
    public static byte getGlyphWidth(int style, int glyphIndex) {
        switch (style) {
            case 12:
                return glyphWidths[2][glyphIndex];

            case 9:
            case 10:
            case 11:
                return glyphWidths[1][glyphIndex];

            default:
                return glyphWidths[0][glyphIndex];
        }
    }

    /**
     * System-font styles ask the font for the width; bitmap styles sum per-glyph widths from the
     * style's table.
     */
    public static int measureWidth(String text, int style) {

        if (style == 13 || style == 14 || style == 15 ||
                style == 16) {

            return font.stringWidth(text);
        } else {

            int width = 0;

            int length = text.length();

            for (int i = 0; i < length; i++) {

                char character;

                if ((character = text.charAt(i)) != '\uFFFF' && character != '\u00A0' && (i != 0 && i != length - 1 || character != ' ')) {

                    width += getGlyphWidth(style, glyphIndex(character));
                }
            }

            return width;
        }
    }

    /**
     * Returns the height of the visible block, lines shown times line height, even if drawing
     * stopped early near the bottom of the screen.
     */
    public static int drawParagraph(Graphics g, String text, int style, int x, int y, int maxWidthPixels, boolean rightToLeft, boolean highlighted, int offsetX, int offsetY, int particlePhase) {

        textWidth = maxWidthPixels;

        currentText = text;

        y = adjustForStyle(y, style);

        lines = wrapText(currentText, maxWidthPixels, style);

        int maxVisibleLines, regionY, regionHeight;

        regionY = y;

        // Space from the start position down to 17 px above the canvas bottom.
        regionHeight = GameCanvas.screenHeight - 17 - regionY;

        if (lines.length > visibleLines) {

            maxVisibleLines = visibleLines;

            // Overflowing text is centred in the leftover space: e.g. y 40, canvas height 320 and
            // line height 14 give height 263, remainder 11, so the block moves down 5 px and
            // becomes 84 px tall.
            regionY += regionHeight % getLineHeight(style) / 2;

            regionHeight = visibleLines * getLineHeight(style);
        } else {

            maxVisibleLines = lines.length;
        }
        // Each arrow is a black triangle with a white one drawn one pixel inside it, giving an
        // outline; the top arrow appears once scrolled, the bottom one while lines remain below.
        if (lines.length > visibleLines) {
            g.setColor(0xFFFFFF);

            // Top arrow
            if (scrollOffset > 0) {

                g.setColor(0);
                g.fillTriangle(screenWidth / 2 - 4 - 1, regionY - 2,
                        screenWidth / 2 + 4 + 1, regionY - 2,
                        screenWidth / 2, regionY - 2 - 4 - 2);

                g.setColor(0xFFFFFF);
                g.fillTriangle(screenWidth / 2 - 4, regionY - 2 - 1,
                        screenWidth / 2 + 4, regionY - 2 - 1,
                        screenWidth / 2, regionY - 2 - 4 - 1);
            }

            // Bottom arrow
            if (scrollOffset + visibleLines < lines.length) {

                g.setColor(0);
                g.fillTriangle(screenWidth / 2 - 4 - 1, regionY + regionHeight + 2,
                        screenWidth / 2 + 4 + 1, regionY + regionHeight + 2,
                        screenWidth / 2, regionY + regionHeight + 2 + 4 + 2);

                g.setColor(0xFFFFFF);
                g.fillTriangle(screenWidth / 2 - 4, regionY + regionHeight + 2 + 1,
                        screenWidth / 2 + 4, regionY + regionHeight + 2 + 1,
                        screenWidth / 2, regionY + regionHeight + 2 + 4 + 1);
            }
        }
        // A y of -1 asks for vertical centring on the canvas using half the line height times the
        // number of lines.
        if (regionY == -1) {

            regionY = GameCanvas.screenHeight / 2 - getLineHeight(style) / 2 * maxVisibleLines;
        }

        // Reads lines[scrollOffset] through lines[scrollOffset + maxVisibleLines - 1], so
        // scrollOffset must stay in range for the current paragraph; resetScroll zeroes it and
        // scrollDown clamps it.
        for (int i = scrollOffset; i < maxVisibleLines + scrollOffset; i++) {

            drawText(g, lines[i], style, x, regionY, rightToLeft, highlighted, null, offsetX, offsetY, particlePhase);

            // Stops once the next line would start within one line height of the bottom of the
            // screen.
            if ((regionY += getLineHeight(style)) > screenHeight - getLineHeight(style)) {
                break;
            }
        }

        return maxVisibleLines * getLineHeight(style);
    }

    /**
     * The -1 centring flag passes through unchanged so callers can still detect it.
     */
    private static int adjustForStyle(int y, int style) {

        if (y == -1) {
            return -1;
        }

        // Compares against the style fields, so after loadAssets only the system-font styles 13–16
        // move up 2 px.
        if (style == blueStyle || style == whiteStyle || style == orangeStyle ||
                style == whiteAltStyle || style == blueAltStyle || style == orangeAltStyle || style == greyStyle || style == greyAltStyle) {

            return y - 2;
        } else {

            return y;
        }
    }

    /**
     * charStyles, when given, holds one style per visible character and overrides that character's
     * colour or sheet; offsets shift bitmap glyphs only.
     */
    public static void drawText(Graphics g, String text, int style, int x, int y, boolean rightToLeft, boolean highlighted, int[] charStyles, int offsetX, int offsetY, int particlePhase) {
        y = adjustForStyle(y, style);

        int sheetX = 0, drawY, sheetY = 0;
        int styleIndex = 0;

        int activeStyle = style;

        if (y != -1) {

            drawY = y;
        } else {

            // y of -1 draws the line at half the screen height.
            drawY = screenHeight >> 1;
        }

        int drawX;

        if (x == -1) {

            int textPixelWidth = TextRenderer.measureWidth(text, style);

            // x of -1 centres the text, shifting odd widths a further pixel left: screen width 240
            // and text 51 px give 120 - 25 - 1 = 94.
            drawX = (screenWidth >> 1) - (textPixelWidth >> 1) - (textPixelWidth % 2 == 1 ? 1 : 0);
        } else {

            drawX = x;
        }

        if (highlighted) {

            int stringWidth = TextRenderer.measureWidth(text, style);

            g.setClip(0, 0, screenWidth, screenHeight);

            // Highlight bars sit 6 px outside each end of the text, the mirrored one right-aligned
            // on the left.
            g.drawImage(highlightFlipped, drawX - 6, drawY + 4 - 3, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(highlightImage, drawX + stringWidth + 6, drawY + 4 - 3, Graphics.TOP | Graphics.LEFT);

            g.setClip(0, drawY + 4 - 3, drawX - 6, particlesHeight);
            // Two copies offset by 50 keep the strip continuous as the phase cycles every 100,
            // moving outward from the screen centre as the phase rises.
            g.drawImage(particlesFlipped, screenWidth / 2 - (particlePhase % 100) - 6, drawY + 7 - 3, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(particlesFlipped, screenWidth / 2 - ((particlePhase + 50) % 100) - 6, drawY + 7 - 3, Graphics.TOP | Graphics.RIGHT);

            // Each particle pair is clipped to its own side so it never overlaps the text.
            g.setClip(drawX + stringWidth + 6, drawY + 4 - 3, drawX - 1, particlesHeight);
            g.drawImage(particlesImage, screenWidth / 2 + (particlePhase % 100) + 6, drawY + 7 - 3, Graphics.TOP | Graphics.LEFT);
            g.drawImage(particlesImage, screenWidth / 2 + ((particlePhase + 50) % 100) + 6, drawY + 7 - 3, Graphics.TOP | Graphics.LEFT);
        }

        int length = text.length();

        g.setClip(0, 0, screenWidth, screenHeight);

        // System-font path: colour is set per character, and a charStyles entry is taken only for
        // non-space characters.
        if (activeStyle == 13 || activeStyle == 14 || activeStyle == 15 || activeStyle == 16) {

            g.setFont(font);

            for (int k = 0; k < length; k++) {

                char character = text.charAt(k);

                if (charStyles != null && character != ' ') {

                    activeStyle = charStyles[styleIndex++];
                }

                if (activeStyle == 13) {

                    g.setColor(82, 188, 236);
                } else if (activeStyle == 14) {

                    g.setColor(253, 142, 82);
                } else if (activeStyle == 15) {

                    g.setColor(255, 255, 254);
                } else if (activeStyle == 16) {

                    g.setColor(90, 90, 90);
                }

                g.drawChar(character, drawX, drawY, Graphics.TOP | Graphics.LEFT);

                drawX += font.charWidth(character);
            }
        } else {

            // Bitmap path: each glyph is drawn by positioning the whole sheet so the glyph's cell
            // lands at the pen and clipping to that cell.
            int cellWidth = getBaseSpacing(activeStyle);

            int h = getLineHeight(activeStyle);

            if (!rightToLeft) {

                for (int k = 0; k < length; k++) {

                    char character = text.charAt(k);

                    int glyph = glyphIndex(character);
                    byte glyphWidth = getGlyphWidth(activeStyle, glyph);

                    // Width is looked up with the base style before any charStyles override, so
                    // overridden glyphs keep the base table's spacing.
                    if (glyph > -1 && glyph < glyphWidths[0].length) {

                        // Space and unmapped characters (glyph 0) consume no charStyles entry.
                        if (charStyles != null && glyph != 0) {

                            activeStyle = charStyles[styleIndex++];
                        }

                        // Glyphs wholly off the canvas are skipped but still advance the pen.
                        if (drawX + offsetX < GameCanvas.screenWidth && drawX + offsetX + glyphWidth > 0) {

                            // Glyph sheets hold 41 glyphs per row
                            sheetX = drawX - (glyph - (glyph / 41) * 41) * cellWidth + offsetX;

                            // Sheets hold 41 glyphs per row: glyph 33 with cell pitch 10 lies in
                            // row 0, column 33, so the sheet is drawn 330 px left of the pen.
                            sheetY = drawY + offsetY - (glyph / 41) * h;

                            g.setClip(drawX + offsetX, drawY + offsetY, glyphWidth, h);

                            g.drawImage(fontSheets[activeStyle], sheetX, sheetY, Graphics.TOP | Graphics.LEFT);
                        }

                        drawX += glyphWidth;

                        // Overrides last one glyph only; the next character starts from the base
                        // style again.
                        activeStyle = style;
                    }
                }
            } else {

                // Right-to-left: x marks the right edge, characters are taken last to first and
                // the pen moves left before each one; charStyles is ignored and offsetX enters
                // only the visibility test.
                for (int k = length - 1; k > -1; k--) {

                    char character = text.charAt(k);

                    int glyph = glyphIndex(character);
                    byte glyphWidth = getGlyphWidth(activeStyle, glyph);

                    if (glyph > -1 && glyph < glyphWidths[0].length) {

                        drawX -= glyphWidth;

                        if (drawX + offsetX < GameCanvas.screenWidth && drawX + offsetX + glyphWidth > 0) {

                            g.setClip(drawX, drawY, glyphWidth, h);

                            g.drawImage(fontSheets[activeStyle], drawX - (glyph - (glyph / 41) * 41) * cellWidth, drawY - (glyph / 41) * h, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }

            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Breaks text into lines that fit maxWidthPixels, preferring the last space and honouring
     * newlines, then records the widest line in textWidth.
     */
    public static String[] wrapText(String rawString, int maxWidthPixels, int style) {

        Vector paragraph = new Vector();

        if (rawString != null) {

            while (rawString != "") {

                int textPixelWidth = 0;
                int k = 0;
                int length = rawString.length();

                if (style == 13 || style == 14 || style == 15 ||
                        style == 16) {

                    // Stops once the running width reaches 7 px short of the limit, so k is the
                    // count of characters taken.
                    while (textPixelWidth < maxWidthPixels - 7 && k < length) {

                        textPixelWidth += font.charWidth(rawString.charAt(k++));
                    }
                } else {

                    while (textPixelWidth < maxWidthPixels - 7 && k < length) {

                        int glyph;

                        if ((glyph = glyphIndex(rawString.charAt(k++))) > -1 && glyph < glyphWidths[0].length) {

                            textPixelWidth += getGlyphWidth(style, glyph);
                        }
                    }
                }

                // Overshooting the full limit gives back the last character taken.
                if (textPixelWidth > maxWidthPixels) {

                    k--;
                }

                int offset = -1;
                String line;

                // With more text left, break at the last space: if k is 12 and the last space is
                // at 8, the line keeps 8 characters and the next pass starts at that space.
                if (length > k) {

                    line = rawString.substring(0, k);

                    offset = line.lastIndexOf(' ');
                } else {

                    line = rawString;
                }

                // No usable space (none, or only at the start) forces a hard break at k.
                if (offset == -1 || offset == 0) {

                    offset = k;
                }

                int newlineIndex = line.indexOf('\n');

                // A newline inside the candidate line ends the line just after it; any newlines
                // left in it become spaces.
                if (newlineIndex > -1 && newlineIndex <= k) {

                    offset = newlineIndex + 1;

                    line = line.replace('\n', ' ');
                }

                if (offset > 0) {

                    line = line.substring(0, offset);
                } else {

                    offset = line.length();
                }

                // Trimming drops the leading space that a word break leaves at the start of the
                // next line.
                paragraph.addElement(line.trim());

                // Consumes the emitted characters; an empty remainder ends the loop.
                rawString = rawString.substring(offset, length);

                if (rawString.length() == 0) {

                    break;
                }
            }
        }

        String lines[] = new String[paragraph.size()];

        // Widest-line pass: for bitmap styles a character above 'Z' counts as 7 px and others
        // index the table by code minus 32, not via glyphIndex.
        textWidth = 0;

        for (int i = 0; i < paragraph.size(); i++) {

            lines[i] = (String) paragraph.elementAt(i);

            int pixelCount = 0;
            int length = lines[i].length();

            if (style == 13 || style == 14 || style == 15 ||
                    style == 16) {

                for (int k = 0; k < length; k++) {

                    char character = lines[i].charAt(k);

                    pixelCount += font.charWidth(character);
                }
            } else {

                for (int k = 0; k < length; k++) {

                    int index;

                    // Characters above 'Z' are counted with a fixed width
                    if ((index = lines[i].charAt(k)) > 90) {

                        pixelCount += 7;
                    } else {

                        index -= 32;

                        if (index > -1 && index < glyphWidths[0].length) {

                            pixelCount += getGlyphWidth(style, index);
                        }
                    }
                }
            }

            if (pixelCount > textWidth) {

                textWidth = pixelCount;
            }
        }

        return lines;
    }

    /**
     * Clamped at zero so repeated presses at the top have no effect.
     */
    public static void scrollUp() {

        if (--scrollOffset < 0) {

            scrollOffset = 0;
        }
    }

    /**
     * Does nothing when the paragraph fits; otherwise the last line can rise no higher than the
     * bottom visible row.
     */
    public static void scrollDown() {

        if (lines.length > visibleLines) {

            if (++scrollOffset > lines.length - visibleLines) {

                scrollOffset = lines.length - visibleLines;
            }
        }
    }

    /**
     * Restores the default of six visible lines and returns to the top; needed before showing a
     * shorter paragraph.
     */
    public static void resetScroll() {

        scrollOffset = 0;

        visibleLines = 6;
    }

    /**
     * Char and int overloads convert the replacement to text and delegate to the String version.
     */
    public static String replace(String source, String subject, char replacement) {

        return replace(source, subject, String.valueOf(replacement));
    }

    public static String replace(String source, String subject, int replacement) {

        return replace(source, subject, String.valueOf(replacement));
    }

    /**
     * Replaces every occurrence of subject, e.g. "a-b-c" with "-" → "+" gives "a+b+c".
     */
    public static String replace(String source, String subject, String replacement) {

        StringBuffer destinationBuffer = new StringBuffer();

        destinationBuffer.append(source);

        int i = 0;

        while (i != -1) {

            if ((i = source.indexOf(subject, i)) != -1) {

                destinationBuffer = destinationBuffer.delete(i, i + subject.length());

                destinationBuffer = destinationBuffer.insert(i, replacement);

                // Searching resumes after the inserted text, so a replacement that contains
                // subject is not matched again.
                i += replacement.length();
            }

            // Keeps source equal to the buffer so the next indexOf uses positions in the edited
            // text.
            source = destinationBuffer.toString();
        }

        return source;
    }
}
