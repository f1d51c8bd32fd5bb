/*
 * Draws the upper half of a 24-slot prize wheel, animates its spin and reports the amount at index
 * 4. The constructor fixes the geometry, precomputes label positions on six rings and loads the
 * sprite sheets; applyPhase and the slot setters then change what slots hold. startSpin arms a
 * spin that repeated updateSpin calls drive, each due step calling advanceWheel to rotate the slot
 * arrays by one while the wait between steps grows level by level. Each step sets needsRedraw,
 * which paintIfDirty checks before calling paintWheel.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WheelView {
    public int wheelLeft;
    public int wheelTop;
    public int centerX;
    public int centerY;

    public int wheelSize;
    public int screenWidth;
    public int screenHeight;

    /**
     * Read from the image files: digits and bonus art are grids of 9 columns (10 and 6 rows),
     * letters a single row of 9, and the wedge images single cells.
     */
    public int
    // Cell image dimensions
    digitCellWidth,
    letterCellWidth,
    bankruptCellWidth,
    bonusCellWidth,
    digitCellHeight,
    letterCellHeight,
    bankruptCellHeight,
    bonusCellHeight;

    // Pointer animation
    public int pointerFrame = 0,
    pointerX, pointerY,
    drawIndex,
    rotation; // current wheel rotation (0..23)

    /**
     * slotValues holds an amount or one of the codes -1, -2, -3, -4 and 0 that paintWheel draws as
     * image wedges. advanceWheel rotates values, colours and types together but never shifts
     * bonusPrizes.
     */
    public int
    // Current slot values (24 positions)
    slotValues[] = new int[24],
    // Current slot colors (24 positions)
    slotColors[] = new int[24],
    // Bonus-art row per slot, -1 = no bonus-art cell
    slotTypes[] = {
            -1, 5, 5, 5,
            5, 5, 5, 5,
            5, -1, 5, 5,
            5, 5, -1, 4,
            3, 2, 1, 0,
            -1, 5, 5, 5 },
    bonusPrizes[] = new int[24];

    // Wheel steps remaining in the current spin
    public int spinsRemaining;

    /**
     * lastFrameTime marks the last wheel step, currentTime the latest updateSpin call, and
     * idleSince the latest call that found the step wait not yet over.
     */
    public long lastFrameTime,
    currentTime,
    idleSince;

    public boolean spinning = false,
    needsRedraw = false,
    visible = true;

    public Image lettersImage,
    digitsImage,
    pointerImage,
    outerWheelLeftImage,
    outerWheelRightImage,
    bonusArtImage,
    bankruptWedgeImage,
    loseTurnWedgeImage,
    freeSpinWedgeImage,
    jackpotWedgeImage,
    mysteryWedgeImage;

    public int
    // Label positions of the 24 slots on rings of radius wheelSize * n / 168
    ringY70[] = new int[24],
    ringX70[] = new int[24],
    ringY60[] = new int[24],
    ringX60[] = new int[24],
    ringY51[] = new int[24],
    ringX51[] = new int[24],
    ringY80[] = new int[24],
    ringX80[] = new int[24],
    ringY75[] = new int[24],
    ringX75[] = new int[24],
    ringY42[] = new int[24],
    ringX42[] = new int[24];

    /**
     * wheelLeft and wheelTop use the size before 20 is added. Example: a 240x320 screen and size
     * 200 give wheelSize 220, wheelLeft 120 - 100 - 10 = 10 (10 px spare on each side) and
     * wheelTop 320 - 66 - 14 = 240, so only the top 80 px of the wheel are on screen. If any image
     * fails to load, the later ones are skipped and every cell size stays 0.
     */
    public WheelView(int screenWidth, int screenHeight, int wheelSize) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.wheelSize = wheelSize + 20;

        this.wheelLeft = screenWidth / 2 - wheelSize / 2 - 10;
        this.wheelTop = screenHeight - wheelSize / 3 - 14;

        computePositions();

        try {
            this.lettersImage = Image.createImage("/w$.png");
            this.digitsImage = Image.createImage("/numbers3.png");
            this.pointerImage = Image.createImage("/p.png");
            this.outerWheelLeftImage = Image.createImage("/outer_wheel.png");
            this.outerWheelRightImage = Image.createImage("/outer_wheel4.png");

            // File suffixes depend on the language index: bankrupt uses the current language only
            // at index 2, lose-a-turn falls back to es at indexes 1, 2 and 4, and bonus art uses
            // en below index 4.
            this.bankruptWedgeImage = Image.createImage("/wedge_bankrupt_" + (WoFApp.getLanguageIndex() == 2 ? WoFApp.getLanguage()
                            : "en") + ".png");
            this.loseTurnWedgeImage = Image.createImage("/wedge_loseturn_" + (WoFApp.getLanguageIndex() != 1 && WoFApp.getLanguageIndex() != 2
                    && WoFApp.getLanguageIndex() != 4 ? WoFApp.getLanguage() : "es") + ".png");
            this.freeSpinWedgeImage = Image.createImage("/wedge_freespin_" + WoFApp.getLanguage() + ".png");
            this.jackpotWedgeImage = Image.createImage("/wedge_jackpot_en.png");
            this.mysteryWedgeImage = Image.createImage("/wedge_mystery.png");
            this.bonusArtImage = Image.createImage("/bonus-art_" + (WoFApp.getLanguageIndex() < 4 ? "en"
                    : WoFApp.getLanguage()) + ".png");

            this.digitCellWidth = this.digitsImage.getWidth() / 9;
            this.digitCellHeight = this.digitsImage.getHeight() / 10;
            this.letterCellWidth = this.lettersImage.getWidth() / 9;
            this.letterCellHeight = this.lettersImage.getHeight();
            this.bankruptCellWidth = this.bankruptWedgeImage.getWidth();
            this.bankruptCellHeight = this.bankruptWedgeImage.getHeight();
            this.bonusCellWidth = this.bonusArtImage.getWidth() / 9;
            this.bonusCellHeight = this.bonusArtImage.getHeight() / 6;
        } catch (Exception ignored) {
        }
    }

    /**
     * Indexes here are absolute, not adjusted for rotation, so they change whichever wedges sit
     * there now. Phases 1 and 2 put -2 at slot 12 only while visible; other phase numbers change
     * nothing.
     */
    public final void applyPhase(int phase) {
        switch (phase) {
            case 1:
                if (this.visible) {
                    this.setSlot(-2, 12, 0);
                    return;
                }
                break;
            case 2:
                this.setSlot(3500, 23, 0);
                if (this.visible) {
                    this.setSlot(-2, 12, 0);
                }

                this.setSlot(0, 19, 11141120); // Jackpot
                this.setSlot(-1, 20, 16777215); // Bankrupt
                return;
            case 3:
                this.setSlot(5000, 23, 0);
                this.setSlot(-1, 0, 16777215);
                this.setSlot(-4, 13, 0); // Mystery
                this.setSlot(-4, 19, 0);
                return;
            // Every slot becomes 10000, then four fixed slots get larger values. slotTypes goes
            // back to its initial table, whose -1 entries are those same slots 0, 9, 14 and 20, so
            // bonus art is drawn only on the 10000 slots.
            case 4:
                for (int slot = 0; slot < 24; ++slot) {
                    this.setSlot(10000, slot, 5592405); // Bonus
                }

                this.setSlot(40000, 0, 11141120);
                this.setSlot(30000, 9, 43520);
                this.setSlot(20000, 14, 170);
                this.setSlot(50000, 20, 11184640);

                this.slotTypes = new int[]{
                        -1, 5, 5, 5,
                        5, 5, 5, 5,
                        5, -1, 5, 5,
                        5, 5, -1, 4,
                        3, 2, 1, 0,
                        -1, 5, 5, 5 };
                for (int slot = 0; slot < 24; ++slot) {
                    this.bonusPrizes[slot] = 25000;
                }

                // Place six higher values on distinct random slots
                for (int pick = 0; pick < 6; ++pick) {
                    // A slot that already has a higher value makes --pick repeat the same pick, so
                    // the six values land on six different slots.
                    int slot = FixedMath.randomBelow(24);
                    if (this.bonusPrizes[slot] == 25000) {
                        switch (pick) {
                            case 0:
                                this.bonusPrizes[slot] = 30000;
                                break;
                            case 1:
                                this.bonusPrizes[slot] = 35000;
                                break;
                            case 2:
                                this.bonusPrizes[slot] = 40000;
                                break;
                            case 3:
                                this.bonusPrizes[slot] = 45000;
                                break;
                            case 4:
                                this.bonusPrizes[slot] = 50000;
                                break;
                            case 5:
                                this.bonusPrizes[slot] = 100000;
                                break;
                            default:
                                break;
                        }
                    } else {
                        --pick;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Must run after wheelLeft, wheelTop and wheelSize are set; it also resets slotValues and
     * slotColors to the base tables.
     */
    private void computePositions() {
        int index;
        this.centerX = this.wheelLeft + this.wheelSize / 2;
        this.centerY = this.wheelTop + this.wheelSize / 2;

        // Fixed-point angle per slot; the sine/cosine results are scaled by 1000 before the 16-bit shift
        for (index = 0; index < 24; ++index) {
            this.slotValues[index] = baseValues[index];
            this.slotColors[index] = baseColors[index];

            // The radius wheelSize * n / 168 is an integer first, and the division by 1000 comes
            // last so the thousandths kept before the shift are not lost early. Example: with
            // wheelSize 220 the 80 ring radius is 17600 / 168 = 104. Angles start at 17156 and
            // step by 2 * 205887 / 24, so index 1 uses 17156 + 17157 = 34313.
            this.ringY80[index] = this.centerY + this.wheelSize * 80 / 168
                    * (FixedMath.sin((index * 2 * 205887 / 24) + 17156) * 1000 >> 16) / 1000;
            this.ringX80[index] = 1 + this.centerX + this.wheelSize * 80 / 168
                    * (FixedMath.cos((index * 2 * 205887 / 24) + 17156) * 1000 >> 16) / 1000;
            this.ringY70[index] = this.centerY + this.wheelSize * 70 / 168
                    * (FixedMath.sin((index * 2 * 205887 / 24) + 17156) * 1000 >> 16) / 1000;
            this.ringX70[index] = this.centerX + this.wheelSize * 70 / 168
                    * (FixedMath.cos((index * 2 * 205887 / 24) + 17156) * 1000 >> 16) / 1000;
            this.ringY60[index] = this.centerY + this.wheelSize * 60 / 168
                    * (FixedMath.sin((index * 2 * 205887 / 24) + 17156) * 1000 >> 16) / 1000;
            this.ringX60[index] = this.centerX + this.wheelSize * 60 / 168
                    * (FixedMath.cos((index * 2 * 205887 / 24) + 17156) * 1000 >> 16) / 1000;
            this.ringY51[index] = this.centerY + this.wheelSize * 51 / 168
                    * (FixedMath.sin((index * 2 * 205887 / 24) + 17156) * 1000 >> 16) / 1000;
            this.ringX51[index] = this.centerX + this.wheelSize * 51 / 168
                    * (FixedMath.cos((index * 2 * 205887 / 24) + 17156) * 1000 >> 16) / 1000;
            this.ringY42[index] = this.centerY + this.wheelSize * 42 / 168
                    * (FixedMath.sin((index * 2 * 205887 / 24) + 17156) * 1000 >> 16) / 1000;
            this.ringX42[index] = this.centerX + this.wheelSize * 42 / 168
                    * (FixedMath.cos((index * 2 * 205887 / 24) + 17156) * 1000 >> 16) / 1000;
            this.ringY75[index] = this.centerY + this.wheelSize * 75 / 168
                    * (FixedMath.sin((index * 2 * 205887 / 24) + 17156) * 1000 >> 16) / 1000;
            this.ringX75[index] = this.centerX + this.wheelSize * 75 / 168
                    * (FixedMath.cos((index * 2 * 205887 / 24) + 17156) * 1000 >> 16) / 1000;
        }

        // The pointer sits at radius 94/168, beyond every label ring, at one fixed angle.
        this.pointerY = this.centerY + this.wheelSize * 94 / 168
                * (FixedMath.sin(338854) * 1000 >> 16) / 1000;
        this.pointerX = this.centerX + this.wheelSize * 94 / 168
                * (FixedMath.cos(338854) * 1000 >> 16) / 1000;
    }

    private void setSlot(int value, int index, int color) {
        if (index < 24 && index >= 0) {
            slotValues[index] = value;
            slotColors[index] = color;
        }
    }

    /**
     * After r steps index i holds the wedge that began at (i + r) % 24, so the entry read is the
     * base value of the wedge now at index 4; for index 4 this restores its own value. Example:
     * rotation 22 reads baseValues[2].
     */
    public final void resetSlot(int index) {
        if (index < 24 && index >= 0) {
            slotValues[index] = baseValues[(this.rotation + 4) % 24];
            slotColors[index] = baseColors[(this.rotation + 4) % 24];
        }
    }

    /**
     * Targets the wedge that began at index 19 wherever rotation has moved it: rotation 5 writes
     * index 14.
     */
    public final void setHighSlot() {
        slotValues[(19 - rotation + 24) % 24] = 800;
        slotColors[(19 - rotation + 24) % 24] = 5289611;
    }

    public final void setDoubleSlots() {
        slotValues[(13 - rotation + 24) % 24] = 500;
        slotColors[(13 - rotation + 24) % 24] = 16757521;
        slotValues[(19 - rotation + 24) % 24] = 1000;
        slotColors[(19 - rotation + 24) % 24] = 5289611;
    }

    /**
     * Reads index 4 and puts the pointer back on frame 0. In phase 4 bonusPrizes is used, and
     * since it is never shifted, the result is whatever applyPhase placed at index 4.
     */
    public final int currentPrize(int phase) {
        this.pointerFrame = 0;
        return phase == 4 ? this.bonusPrizes[4] : this.slotValues[4];
    }

    /**
     * One step: rotates values, colours and types left by one, with index 0 moving to 23, and
     * advances rotation to match. spinsRemaining falls faster while large: from 30 it goes to 29,
     * then 27 (over 23), then 26 (over 18), so one step uses 4; from 22 it uses 2; from 19 or
     * below it uses 1, so a positive count lands on 0 exactly.
     */
    private void advanceWheel() {
        int firstValue = this.slotValues[0];
        int firstColor = this.slotColors[0];
        int firstType = this.slotTypes[0];

        for (int index = 0; index < 23; ++index) {
            this.slotValues[index] = this.slotValues[index + 1];
            this.slotColors[index] = this.slotColors[index + 1];
            this.slotTypes[index] = this.slotTypes[index + 1];
        }

        this.slotValues[23] = firstValue;
        this.slotColors[23] = firstColor;
        this.slotTypes[23] = firstType;
        --this.spinsRemaining;
        if (this.spinsRemaining > 23) {
            this.spinsRemaining -= 2;
        }

        if (this.spinsRemaining > 18) {
            --this.spinsRemaining;
        }

        this.lastFrameTime = this.currentTime;
        if (this.pointerFrame == 1) {
            this.pointerFrame = 0;
        } else {
            this.pointerFrame = 1;
        }

        this.rotation = (this.rotation + 1) % 24;
        this.needsRedraw = true;
    }

    public final boolean paintIfDirty(Graphics g, boolean wheelShown, boolean shouldRedraw, int topBuffer) {
        if (!shouldRedraw && (!wheelShown || !this.needsRedraw)) {
            return false;
        } else {
            paintWheel(g, topBuffer);
            return true;
        }
    }

    /**
     * top moves all drawing up by that many pixels. Order matters: fixed-colour arcs first, then
     * wedge images, small-money arcs, labels, and last the frame and pointer.
     */
    private void paintWheel(Graphics g, int top) {
        this.needsRedraw = false;
        g.setClip(wheelLeft, wheelTop, wheelSize + 1, wheelSize + 1);

        // Slots 2 to 10 span 23 to 158 degrees, 15 each. Values with no branch here, such as 1 to
        // 999, reuse the previous colour and are overpainted by the small-money loop below, so
        // that loop must stay after this one.
        for (drawIndex = 2; drawIndex <= 10; ++drawIndex) {
            if (slotValues[drawIndex] == -1) { // Bankrupt
                g.setColor(0);
            } else if (slotValues[drawIndex] == -2) { // Free Spin
                g.setColor(5355148);
            } else if (slotValues[drawIndex] == -3) { // Lose A Turn
                g.setColor(16777215);
            } else if (slotValues[drawIndex] == 0) { // Jackpot
                g.setColor(14287619);
            } else if (slotValues[drawIndex] >= 1000 && slotValues[drawIndex] < 10000) {
                g.setColor(13088438);
            } else if (slotValues[drawIndex] == -4) { // Mystery
                g.setColor(1983614);
            } else if (slotValues[drawIndex] == 40000) {
                g.setColor(5593577);
            } else if (slotValues[drawIndex] == 10000) { // Bonus
                g.setColor(15780491);
            } else if (slotValues[drawIndex] == 20000) {
                g.setColor(5739791);
            } else if (slotValues[drawIndex] == 50000) {
                g.setColor(15291787);
            } else if (slotValues[drawIndex] == 30000) {
                g.setColor(15809853);
            }

            g.fillArc(wheelLeft, wheelTop - top, wheelSize, wheelSize, drawIndex * 15 - 7, 15);
        }

        int wedgeX;
        int wedgeY;
        // Position k shows slot 23 - k, so k = 13 draws slot 10 and k = 21 draws slot 2. Every
        // wedge image is clipped to the bankrupt wedge's size, widened by 1 px on each side.
        for (drawIndex = 13; drawIndex < 22; ++drawIndex) { // Image wedges
            wedgeX = ringX75[drawIndex] - bankruptCellWidth / 2;
            wedgeY = ringY75[drawIndex] - bankruptCellHeight / 2 - top;
            g.setClip(ringX75[drawIndex] - bankruptCellWidth / 2 - 1, ringY75[drawIndex] - bankruptCellHeight / 2 - top,
                    bankruptCellWidth + 2, bankruptCellHeight);
            if (slotValues[24 - drawIndex - 1] == -1) { // Bankrupt
                g.drawImage(bankruptWedgeImage, wedgeX, wedgeY, Graphics.TOP | Graphics.LEFT);
            } else if (slotValues[24 - drawIndex - 1] == -2) { // Free spin
                g.drawImage(freeSpinWedgeImage, wedgeX, wedgeY, Graphics.TOP | Graphics.LEFT);
            } else if (slotValues[24 - drawIndex - 1] == -3) { // Lose a turn
                g.drawImage(loseTurnWedgeImage, wedgeX, wedgeY, Graphics.TOP | Graphics.LEFT);
            } else if (slotValues[24 - drawIndex - 1] == 0) { // Jackpot
                g.drawImage(jackpotWedgeImage, wedgeX, wedgeY, Graphics.TOP | Graphics.LEFT);
            } else if (slotValues[24 - drawIndex - 1] == -4) { // Mystery
                g.drawImage(mysteryWedgeImage, wedgeX, wedgeY, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(wheelLeft, wheelTop, wheelSize + 1, wheelSize + 1);

        for (drawIndex = 2; drawIndex <= 10; ++drawIndex) {
            if ((slotValues[drawIndex] > 0 && slotValues[drawIndex] < 1000) || slotValues[drawIndex] == 9999) { // Small money wedges
                g.setColor(slotColors[drawIndex]);
                g.fillArc(wheelLeft, wheelTop - top, wheelSize, wheelSize, drawIndex * 360 / 24 - 7, 15);
            }
        }

        g.setColor(0);

        // Labels for values 1 to 9998 clip one cell of a sprite sheet: drawing at ringX - ((k -
        // 12) * w - w / 2) with the clip at ringX - w / 2 exposes column k - 13 (0 to 8), and
        // subtracting row * h exposes that row. A cell is skipped when its top is at or below the
        // screen bottom.
        for (drawIndex = 13; drawIndex < 22; ++drawIndex) {
            if (slotValues[24 - drawIndex - 1] > 0 && slotValues[24 - drawIndex - 1] < 9999) { // Money digits
                // Digit rows for 550: ring 70 shows 550 / 100 = 5, ring 60 shows (550 - 500) / 10
                // = 5, ring 51 shows row 0. For 2500 the divisors become 1000 and 100, giving 2
                // and 5, and ring 42 adds a second row-0 cell.
                boolean is_thousand_prize = slotValues[24 - drawIndex - 1] >= 1000;
                if (ringY70[drawIndex] - digitCellHeight / 2 - top < screenHeight) {
                    g.setClip(ringX70[drawIndex] - digitCellWidth / 2,
                            ringY70[drawIndex] - digitCellHeight / 2 - top,
                            digitCellWidth,
                            digitCellHeight);

                    g.drawImage(digitsImage,
                            ringX70[drawIndex] - ((drawIndex - 12) * digitCellWidth - digitCellWidth / 2),
                            ringY70[drawIndex] - digitCellHeight / 2 - top - digitCellHeight * (slotValues[24 - drawIndex - 1] / (is_thousand_prize ? 1000 : 100)),
                            Graphics.TOP | Graphics.LEFT);
                }
                if (ringY60[drawIndex] - digitCellHeight / 2 - top < screenHeight) {
                    g.setClip(ringX60[drawIndex] - digitCellWidth / 2,
                            ringY60[drawIndex] - digitCellHeight / 2 - top,
                            digitCellWidth,
                            digitCellHeight);

                    g.drawImage(digitsImage,
                            ringX60[drawIndex] - ((drawIndex - 12) * digitCellWidth - digitCellWidth / 2),
                            ringY60[drawIndex] - digitCellHeight / 2 - top - digitCellHeight * ((slotValues[24 - drawIndex - 1] - slotValues[24 - drawIndex - 1] / (is_thousand_prize ? 1000 : 100) * (is_thousand_prize ? 1000 : 100)) / (is_thousand_prize ? 100 : 10)),
                            Graphics.TOP | Graphics.LEFT);
                }
                if (ringY51[drawIndex] - digitCellHeight / 2 - top < screenHeight) {
                    g.setClip(ringX51[drawIndex] - digitCellWidth / 2,
                            ringY51[drawIndex] - digitCellHeight / 2 - top,
                            digitCellWidth,
                            digitCellHeight);

                    g.drawImage(digitsImage,
                            ringX51[drawIndex] - ((drawIndex - 12) * digitCellWidth - digitCellWidth / 2),
                            ringY51[drawIndex] - digitCellHeight / 2 - top,
                            Graphics.TOP | Graphics.LEFT);
                }
                if (ringY80[drawIndex] - letterCellHeight / 2 - top < screenHeight) {
                    g.setClip(ringX80[drawIndex] - letterCellWidth / 2 - 1,
                            ringY80[drawIndex] - letterCellHeight / 2 - top,
                            letterCellWidth,
                            letterCellHeight);

                    g.drawImage(lettersImage,
                            ringX80[drawIndex] - ((drawIndex - 12) * letterCellWidth - letterCellWidth / 2),
                            ringY80[drawIndex] - letterCellHeight / 2 - top,
                            Graphics.TOP | Graphics.LEFT);
                }
                if (is_thousand_prize && ringY42[drawIndex] - digitCellHeight / 2 - top < screenHeight) {
                    g.setClip(ringX42[drawIndex] - digitCellWidth / 2,
                            ringY42[drawIndex] - digitCellHeight / 2 - top,
                            digitCellWidth,
                            digitCellHeight);

                    g.drawImage(digitsImage,
                            ringX42[drawIndex] - ((drawIndex - 12) * digitCellWidth - digitCellWidth / 2),
                            ringY42[drawIndex] - digitCellHeight / 2 - top,
                            Graphics.TOP | Graphics.LEFT);
                }
            } else if (slotTypes[24 - drawIndex - 1] != -1) {
                // The slot's type selects the row of the 6-row bonus sheet, in the same column
                // scheme as the digits.
                if (slotValues[24 - drawIndex - 1] == 10000
                        && ringY70[drawIndex] - bonusCellHeight / 2 - top < screenHeight) { // Bonus art cells

                    g.setClip(ringX70[drawIndex] - bonusCellWidth / 2 - 1,
                            ringY70[drawIndex] - bonusCellHeight / 2 - top,
                            bonusCellWidth,
                            bonusCellHeight);

                    g.drawImage(bonusArtImage,
                            ringX70[drawIndex] - ((drawIndex - 12) * bonusCellWidth - bonusCellWidth / 2),
                            ringY70[drawIndex] - bonusCellHeight / 2 - top - slotTypes[24 - drawIndex - 1] * bonusCellHeight,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // The frame images are anchored to the screen's bottom corners and a half disc of diameter
        // 102 covers the hub. The pointer image holds two frames side by side: the clip is half
        // its width, and pointerFrame 1 shifts the image left by that half.
        g.setClip(0, 0, screenWidth, screenHeight);

        g.drawImage(outerWheelLeftImage, 0, screenHeight - top - 40 - 4, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(outerWheelRightImage, screenWidth, screenHeight - top - 13 - 4, Graphics.BOTTOM | Graphics.RIGHT);

        g.setColor(8635029);
        g.fillArc(centerX - 51, centerY - top - 51, 102, 102, 0, 180);
        g.setClip(pointerX, pointerY - top, pointerImage.getWidth() / 2, pointerImage.getHeight());
        g.drawImage(pointerImage,
                pointerX - pointerFrame * pointerImage.getWidth() / 2,
                pointerY - top,
                Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Spin timing is static, so all WheelView instances share it. levelSpins are step thresholds
     * and levelDelays the matching waits in ms that must be exceeded between steps; the spin moves
     * one level slower when spinsRemaining falls to the current threshold.
     */
    private static long elapsed;
    private static final int[] levelSpins = { 32, 20, 10, 3, 0 };
    private static final int[] levelDelays = { 35, 50, 80, 160, 350 };
    private static int level;
    private static int remainingDelay;
    private static int delay;

    /**
     * Picks the first level whose threshold is below steps: for 15 the loop stops at level 1 (15 >
     * 20 fails) and ++level gives level 2, delay 80; 40 gives level 0, delay 35; 1 to 3 give level
     * 4, delay 350. steps must be at least 1, because 0 leaves level 4 and the increment indexes
     * past levelDelays. remainingDelay is a 3490 ms budget for the whole spin.
     */
    public final void startSpin(int steps) {
        this.spinsRemaining = steps;
        this.currentTime = this.lastFrameTime = System.currentTimeMillis();
        this.spinning = true;

        remainingDelay = 3490;
        level = 4;

        while (steps > levelSpins[level] && level-- != 0) {
        }

        ++level;

        delay = levelDelays[level];
    }

    /**
     * Steps the wheel only after more than delay ms have passed since the last step, and otherwise
     * just records idleSince. Each step charges its elapsed time to remainingDelay, but a gap of
     * 900 ms or more is charged only as delay.
     */
    public final void updateSpin() {
        this.currentTime = System.currentTimeMillis();
        if (this.spinning) {
            elapsed = this.currentTime - this.lastFrameTime;
            if (elapsed > delay) {
                this.advanceWheel();
                if (elapsed < 900L) {
                    remainingDelay -= (int) elapsed;
                } else {
                    remainingDelay -= delay;
                }

                // accumulated is the base time of the remaining steps at the new level and the
                // slower ones: leaving level 1 at 20 steps gives 3 * 350 + 7 * 160 + 10 * 80 =
                // 2970. When the new level is 1 or 2, the surplus budget is spread over the
                // remaining steps: with remainingDelay 3170 the delay becomes 80 + 200 / 20 = 90.
                // The nonzero check keeps the division from dividing by zero.
                if (this.spinsRemaining != 0 && this.spinsRemaining <= levelSpins[level]) {
                    int accumulated = 0;

                    // Calculate accumulated delay
                    for (int slowerLevel = 4; slowerLevel > level; --slowerLevel) {
                        int spinsInLevel = levelSpins[slowerLevel - 1] - levelSpins[slowerLevel];
                        accumulated += spinsInLevel * levelDelays[slowerLevel];
                    }

                    // Update delay
                    delay -= levelDelays[level];
                    // At levels 3 and 4 only the base part is swapped and any surplus added
                    // earlier stays: a delay of 90 at level 2 becomes 90 - 80 + 160 = 170.
                    delay += levelDelays[++level];

                    if (level < 3) {
                        delay = levelDelays[level] + (remainingDelay - accumulated) / this.spinsRemaining;
                    }
                    return;
                }
            } else {
                this.idleSince = System.currentTimeMillis();
            }

        }
    }

    public final void resetSlots() {
        for (int i = 0; i < 24; ++i) {
            slotValues[i] = baseValues[i];
            slotColors[i] = baseColors[i];
        }
    }

    // Base display values for the 24 wheel slots
    public static final int[] baseValues = { 600, 300, 700, 450, 350, 800, -3, 300, 400, 600, -1, 900, 300, 500, 900, 300, 400, 550, 800, 500, 300, 600, 300, 2500 };

    // Base colors for the 24 wheel slots
    public static final int[] baseColors = { 0xB082BE, 0xFE5B17, 0x50B68B, 0xF993BC, 0xB082BE, 0xFC1921, 0xEDF5E0, 0xF993BC, 0xE9F52F, 0xB082BE, 0x000000, 0xFE5B17, 0x50B68B, 0xFFB311, 0xFC1921, 0xF993BC, 0xE9F52F, 0xB082BE, 0xFE5B17, 0x50B68B, 0xFFB311, 0xFC1921, 0xE9F52F, 0x000000 };
}
