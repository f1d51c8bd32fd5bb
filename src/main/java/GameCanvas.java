/*
 * Full-screen Canvas that drives the whole app from one loop: run repaints every 20 ms until
 * requestStop, and each paint draws into an off-screen image chosen by the byte state (0 menu, 1
 * game, 2 loading, 3 and 4 ribbon view) before copying it to the screen. While loading, each paint
 * renders the Animation and may run one step of advanceStep, whose step indices are grouped by the
 * animation's three frames; when all groups are done the menu takes over. Work posted in the
 * static command runs on the loop thread after one frame of loading text. setState tallies badges
 * and trophies when a game returns to the menu, and key events are remapped and routed by state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Starts at 2 so the first frames show the loading animation; drawFrame and the key handlers
     * dispatch on 0 menu, 1 game, 2 loading, 3 and 4 ribbon view.
     */
    public byte state = 2;
    public WoFApp app = null;
    /**
     * Set from the clip of the first painted frame in drawFrame and shared statically with the
     * drawing code.
     */
    public static int screenWidth;
    public static int screenHeight;
    public Thread thread = null;
    public GameScreen game = null;
    public MenuScreen menu = null;
    public Animation loader = null;
    public RibbonView ribbonView = null;
    public boolean stopped = false;
    public boolean firstFrame = true;
    /**
     * True while a loading step should run on the next paint; drawFrame sets it and advanceStep
     * clears it when a group ends or the step chain stops.
     */
    public boolean busy = false;
    /**
     * One flag per loader frame (0 to 2), set by the last step of that frame's group; all three
     * must be true before loading ends.
     */
    public boolean[] stepDone = new boolean[]{false, false, false};
    /**
     * When set, counts once as an achievement and once as an unlock on the next return from game
     * to menu, then is cleared.
     */
    public boolean hasPending = false;
    /**
     * pausedAt is the wall-clock time at pause and gameTime the game's frameStart at that moment;
     * resumeGame uses both to shift frameStart.
     */
    public long pausedAt;
    public long gameTime;
    public static boolean keepSoundPlayer = false;
    /**
     * Current loading step index, passed to loader.render and replaced by the value advanceStep
     * returns.
     */
    public int stepIndex;
    private Image buffer;
    public boolean keepFrameStart = false;
    public boolean paused = false;
    /**
     * Nonzero posts a job (2 to 7) for run to execute; it is reset to 0 once the job has run.
     */
    public static int command = 0;
    /**
     * While true, drawFrame draws only the loading text instead of the current state.
     */
    public static boolean showingSplash = false;

    public GameCanvas(WoFApp app) {
        this.app = app;
        this.setFullScreenMode(true);
    }

    /**
     * Always stores newState and saves settings; leaving 3 or 4 drops the ribbon view even when
     * moving between them, so a fresh one is built.
     */
    public final void setState(byte newState) {
        if (this.state == 3 || this.state == 4) {
            this.ribbonView = null;
            WoFApp.collectGarbage();
        }

        // Entering the game forces a full redraw on a cleared screen.
        if (newState == 1) {
            this.game.redrawAll = true;
            this.game.clearScreen = true;
        } else if (newState != 3 && newState != 4) {
            // Scoring runs only on a game-to-menu change when the menu is not on screen 24, the
            // screen pauseGame shows, so pausing never scores.
            if (newState == 0 && this.state == 1 && this.menu.currentScreen != 24) {
                // Hit ratio is an integer percent: 17 hits and 3 passes give 85 (value 5), 3 and 1
                // give 75 (4), 2 and 1 give 66 (3), 1 and 1 give 50 (nothing); hits with no passes
                // give 6.
                if (this.game.hitCount > 0) {
                    if (this.game.passCount == 0) {
                        this.applyResult(this.game.gameMode, 6);
                    } else if (this.game.hitCount * 100 / (this.game.hitCount + this.game.passCount) >= 85) {
                        this.applyResult(this.game.gameMode, 5);
                    } else if (this.game.hitCount * 100 / (this.game.hitCount + this.game.passCount) >= 75) {
                        this.applyResult(this.game.gameMode, 4);
                    } else if (this.game.hitCount * 100 / (this.game.hitCount + this.game.passCount) >= 65) {
                        this.applyResult(this.game.gameMode, 3);
                    }
                }

                // newAchievements counts the pending flag plus badges newly granted by the mode's
                // checks below.
                int newAchievements = 0;
                if (this.hasPending) {
                    ++newAchievements;
                }

                int count;
                switch (this.game.gameMode) {
                    case 0:
                    case 1:
                    case 2:
                        // Modes 0 to 2: a win needs player 0 strictly above both other players, so
                        // a tie does not count.
                        if (this.game.players[0].totalScore > this.game.players[1].totalScore && this.game.players[0].totalScore > this.game.players[2].totalScore) {
                            SaveManager.badges.incrementCounter(0, 8);
                        }

                        count = newAchievements;

                        // Badges 15 to 29 are checked in group 1 against player 0's round score;
                        // any newly granted ones are added to the performance stat.
                        for (int i = 15; i <= 29; ++i) {
                            count += SaveManager.badges.checkBadges(1, i, this.game.players[0].roundScore);
                        }

                        newAchievements = count;
                        if (count > 0) {
                            SaveManager.performance.addStat(2, 2, count);
                            newAchievements = count;
                        }
                        break;
                    case 3:
                        // Mode 3 counts only a positive score without running out of turns;
                        // otherwise the outOfTurns flag is reset for the next game.
                        if (this.game.players[0].totalScore > 0 && !this.game.outOfTurns) {
                            SaveManager.badges.incrementCounter(0, 1);
                        } else {
                            this.game.outOfTurns = false;
                        }

                        count = newAchievements;

                        for (int i = 0; i <= 14; ++i) {
                            count += SaveManager.badges.checkBadges(0, i, this.game.players[0].roundScore);
                        }

                        newAchievements = count;
                        if (count > 0) {
                            SaveManager.performance.addStat(1, 2, count);
                            newAchievements = count;
                        }
                        break;
                    case 6:
                        // Mode 6 counts only a score strictly above the stored record, then checks
                        // badges 30 to 44 in group 2. Other modes skip badge checks entirely.
                        if (this.game.players[0].totalScore > this.game.recordScore) {
                            SaveManager.badges.incrementCounter(0, 15);
                        }

                        count = newAchievements;

                        for (int i = 30; i <= 44; ++i) {
                            count += SaveManager.badges.checkBadges(2, i, this.game.players[0].roundScore);
                        }

                        newAchievements = count;
                        if (count > 0) {
                            SaveManager.performance.addStat(3, 2, count);
                            newAchievements = count;
                        }
                }

                // The achievement message is skipped in demo mode; with 3 new badges %a in
                // strings[91] becomes 3, while exactly one uses strings[90].
                if (newAchievements > 0 && !WoFApp.demo) {
                    this.menu.messageBox.append(new StringBuffer().append(newAchievements > 1 ? TextRenderer.replace(Localizer.strings[91], "%a", newAchievements) : Localizer.strings[90]).append(Localizer.strings[64]).toString());
                    this.menu.messageShown = true;
                }

                // hasPending counts here as well, then is cleared so it is not counted again on
                // the next return.
                int unlocked = 0;
                if (this.hasPending) {
                    ++unlocked;
                }

                this.hasPending = false;

                // All 16 trophy conditions are tested on each return; unlike badges, this message
                // is shown even in demo mode.
                for (int i = 0; i < 16; ++i) {
                    if (SaveManager.trophies.unlockOnCondition(i)) {
                        ++unlocked;
                    }
                }

                if (unlocked > 0) {
                    this.menu.messageBox.append(new StringBuffer().append(unlocked > 1 ? TextRenderer.replace(Localizer.strings[93], "%a", unlocked) : Localizer.strings[92]).append(Localizer.strings[65]).toString());
                    this.menu.messageShown = true;
                }
            }
        } else {
            // Builds the view when none is held, passing newState - 3 (0 or 1), and flags it for
            // redraw.
            if (this.ribbonView == null) {
                this.ribbonView = new RibbonView(this.app, newState - 3, this.menu.lastUsedIndex);
            }

            this.ribbonView.needsRedraw = true;
        }

        this.state = newState;
        this.app.assetLoader.saveSettings();
    }

    /**
     * Maps the game mode to the badge counter group: modes 0 to 2 use group 1, mode 3 group 0,
     * mode 6 group 2; other modes record nothing.
     */
    private void applyResult(byte category, int value) {
        switch (category) {
            case 0:
            case 1:
            case 2:
                SaveManager.badges.incrementCounter(1, value);
                break;
            case 3:
                SaveManager.badges.incrementCounter(0, value);
                break;
            case 6:
                SaveManager.badges.incrementCounter(2, value);
        }
    }

    /**
     * Only raises the flag; run finishes its current iteration, then releases its references.
     */
    public final void requestStop() {
        this.stopped = true;
    }

    // Performs one loading step and returns the index of the next one
    private int advanceStep() {

        // Only the group of the loader's current frame runs: frame 0 takes indices 0 to 30, frame
        // 1 35 to 70, frame 2 75 to 95. An index outside that group, or a finished group, falls
        // through to return 100, which no case matches, so later calls end there too.
        switch (this.loader.frameIndex) {
            case 0:
                if (!this.stepDone[0]) {
                    switch (this.stepIndex) {
                        case 0:
                            // Order matters: TrophyStore is built from the badge manager created
                            // just before it.
                            SaveManager.performance = new PerformanceStats(this.app);
                            SaveManager.badges = new BadgeManager();
                            SaveManager.trophies = new TrophyStore(SaveManager.badges);
                            if (!WoFApp.restarted) {
                                // Splash and title frames, and later the text assets, are loaded
                                // only on a first start, not when WoFApp.restarted is set.
                                this.loader.setFrame("/splash_bbe.png", 1, 1000);
                            }

                            try {
                                // Each step sleeps 20 ms on the painting thread, lengthening the
                                // frame it runs in.
                                Thread.sleep(20L);
                            } catch (Exception e) {
                            }

                            return 5;
                        case 5:
                            if (!WoFApp.restarted) {
                                this.loader.setFrame("/titlescreen.png", 2, 1000);
                            }

                            try {
                                Thread.sleep(20L);
                            } catch (Exception e) {
                            }

                            return 10;
                        case 10:
                            try {
                                Thread.sleep(20L);
                            } catch (Exception e) {
                            }

                            return 20;
                        case 20:
                            if (!WoFApp.restarted) {
                                TextRenderer.loadAssets(screenWidth, screenHeight);
                            }

                            try {
                                Thread.sleep(20L);
                            } catch (Exception e) {
                            }

                            return 25;
                        case 25:
                            // The menu must exist before loading ends, since drawFrame then calls
                            // menu.setScreen on it.
                            this.menu = new MenuScreen(this.app, screenWidth, screenHeight);
                            try {
                                Thread.sleep(20L);
                            } catch (Exception e) {
                            }

                            return 30;
                        case 30:
                            // Last step of a group: marks it done and clears busy; the returned
                            // index is the first of the next frame's group.
                            this.loader.playing = true;
                            this.stepDone[0] = true;
                            this.busy = false;
                            return 35;
                        default:
                            break;
                    }
                }
                break;
            case 1:
                if (!this.stepDone[1]) {
                    switch (this.stepIndex) {
                        case 35:
                            this.game = new GameScreen(this.app);
                            // Player 0 is seeded from the profile values held statically in
                            // WoFApp.
                            this.game.players[0].label = WoFApp.playerName;
                            this.game.players[0].active = WoFApp.active;
                            this.game.players[0].avatar.seedA = WoFApp.avatarSeedA;
                            this.game.players[0].avatar.seedB = WoFApp.avatarSeedB;
                            this.game.players[0].avatar.seedC = WoFApp.avatarSeedC;
                            try {
                                Thread.sleep(20L);
                            } catch (Exception e) {
                            }

                            return 45;
                        case 45:
                            return 50;
                        case 50:
                            this.game.ensureWheel();
                            try {
                                Thread.sleep(20L);
                            } catch (Exception e) {
                            }

                            return 70;
                        case 70:
                            this.stepDone[1] = true;
                            this.loader.playing = true;
                            this.busy = false;
                            try {
                                Thread.sleep(20L);
                            } catch (Exception e) {
                            }

                            return 75;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                if (!this.stepDone[2]) {
                    switch (this.stepIndex) {
                        case 75:
                            return 80;
                        case 80:
                            if (!WoFApp.restarted) {
                                // Sound 0 starts only on a first start; resumeOnShow replays the
                                // same sound when the menu is showing.
                                this.app.soundPlayer.play((byte) 0);
                            }

                            return 85;
                        case 85:
                            return 95;
                        case 95:
                            this.stepDone[2] = true;
                            this.loader.playing = true;
                            this.busy = false;
                            return 99;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        this.busy = false;
        return 100;
    }

    public final void paint(Graphics g) {
        // wasPaused is cleared before drawing; if it becomes set while the frame is drawn, the
        // buffer is not copied to the screen.
        WoFApp.wasPaused = false;
        // The off-screen buffer is created once at the canvas size and reused for every frame.
        if (this.buffer == null) {
            this.buffer = Image.createImage(this.getWidth(), this.getHeight());
        }

        Graphics bg = this.buffer.getGraphics();
        this.drawFrame(bg);
        if (!WoFApp.wasPaused) {
            g.drawImage(this.buffer, 0, 0, 0);
        }
    }

    private void drawFrame(Graphics graphics) {
        // During a command the screen is filled black and the loading text in font 9 is centred,
        // e.g. width 240 with text 100 wide gives x = 70, one line height plus 2 pixels above the
        // middle.
        if (showingSplash) {
            graphics.setColor(0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            int x = (screenWidth - TextRenderer.measureWidth(LanguageHelper.getLoadingText(), 9)) / 2;
            TextRenderer.drawText(graphics, LanguageHelper.getLoadingText(), 9, x, screenHeight / 2 - TextRenderer.getLineHeight(9) - 2, false, false, null, 0, 0, 0);
        } else {
            try {
                if (!this.firstFrame) {
                    switch (this.state) {
                        case 0:
                            WoFApp.collectGarbage();
                            this.menu.paint(graphics);
                            break;
                        case 1:
                            this.game.paint(graphics);
                            break;
                        case 2:
                            WoFApp.collectGarbage();
                            this.loader.render(graphics, this.stepIndex);
                            // busy set on the previous paint makes this paint run one step, so
                            // loading advances one step per frame.
                            if (this.busy) {
                                this.stepIndex = this.advanceStep();
                            }

                            // Re-arms busy while the group for the current loader frame is
                            // unfinished.
                            if (!this.stepDone[0] && this.loader.frameIndex == 0) {
                                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                                this.busy = true;
                            } else if (!this.stepDone[1] && this.loader.frameIndex == 1) {
                                this.busy = true;
                            } else if (!this.stepDone[2] && this.loader.frameIndex == 2) {
                                this.busy = true;
                            }

                            // Loading ends only when the animation has finished and all three
                            // groups are done; screen 29 comes first when no language has been
                            // chosen and choosing is allowed, otherwise screen 0.
                            if (this.loader.finished && this.stepDone[0] && this.stepDone[1] && this.stepDone[2]) {
                                if (!WoFApp.languageChosen && WoFApp.languageSelectable) {
                                    this.menu.setScreen((byte) 29);
                                } else {
                                    this.menu.setScreen((byte) 0);
                                }

                                // Coming from state 2, setState(0) skips the scoring block.
                                this.setState((byte) 0);
                                this.loader = null;
                                WoFApp.collectGarbage();
                            }
                            break;
                        case 3:
                        case 4:
                            this.ribbonView.paint(graphics);
                            break;
                    }
                } else {
                    // First paint only: the screen size comes from the clip of the buffer's
                    // Graphics, the loader is created with three frames and nothing else is drawn.
                    screenWidth = graphics.getClipWidth();
                    screenHeight = graphics.getClipHeight();
                    this.loader = new Animation(3);
                    if (!WoFApp.restarted) {
                        this.loader.setFrame("/splash_sony.png", 0, 1000);
                        this.loader.requestRedraw();
                    }

                    this.firstFrame = false;
                }
            } catch (Throwable t) {
                throw t;
            }

        }
    }

    /**
     * Game time is frozen by remembering frameStart and the wall-clock time; when wasPaused is
     * still set, the earlier pausedAt is kept. Showing screen 24 before setState(0) keeps the
     * score tally from running.
     */
    public final void pauseGame() {
        if (this.game.state == 4) {
            keepSoundPlayer = true;
        }

        this.gameTime = this.game.frameStart;
        if (!WoFApp.wasPaused) {
            this.pausedAt = System.currentTimeMillis();
        }

        this.app.soundPlayer.stop();
        this.menu.messageShown = false;
        this.menu.setScreen((byte) 24);
        this.setState((byte) 0);
        this.paused = true;
    }

    public final void resumeGame() {
        if (this.game.frameStart > 0L) {
            // frameStart moves forward by the paused duration: gameTime 10000, paused at 50000 and
            // resumed at 53000 give 13000. A frameStart of 0 is left unchanged.
            this.game.frameStart = this.gameTime + (System.currentTimeMillis() - this.pausedAt);
        }

        this.setState((byte) 1);
        this.paused = false;
        if (this.game.state == 4) {
            this.app.soundPlayer.play((byte) 3);
        }

    }

    private void pauseOnHide() {
        this.app.pauseApp();
        // game is null until loading step 35, so the check avoids touching it during loading.
        if (this.game != null && this.game.state == 4) {
            keepSoundPlayer = true;
        }

    }

    private void resumeOnShow() {
        if (this.loader != null) {
            this.loader.requestRedraw();
        }

        // Menu sound restarts only when the menu is not standing in for a paused game.
        if (this.state == 0 && !this.paused) {
            this.app.soundPlayer.play((byte) 0);
        }

    }

    public final void run() {
        // Any exception in an iteration, including an interrupted sleep, is swallowed and the loop
        // continues.
        while (!this.stopped) {
            try {
                if (command != 0) {
                    // show the loading screen for one frame before running the command
                    if (!showingSplash) {
                        // This pass only raises the flag so the next repaint shows the text; the
                        // job runs on the following pass, on this thread, so no repaint happens
                        // until it returns.
                        showingSplash = true;
                    } else {
                        switch (command) {
                            case 2:
                                this.game.endGame();
                                break;
                            case 3:
                                this.app.soundPlayer.stop();
                                WoFApp.collectGarbage();
                                MenuScreen.launchGame(MenuScreen.nextGameMode);
                                break;
                            case 4:
                                this.app.soundPlayer.stop();
                                MenuScreen.loadSavedGame(MenuScreen.pendingIndex, MenuScreen.pendingFlag);
                                break;
                            case 5:
                                MenuScreen.clearState();
                                this.menu.setScreen((byte) 10);
                                break;
                            case 6:
                                this.menu.changeLanguage();
                                break;
                            case 7:
                                this.app.soundPlayer.stop();
                                WoFApp.collectGarbage();
                                MenuScreen.startNameEntry();
                                break;
                            default:
                                break;
                        }

                        showingSplash = false;
                        command = 0;
                    }
                }

                this.repaint();
                Thread.sleep(20L);
            } catch (Exception e) {
            }
        }

        // After requestStop the loop drops its screens and thread reference.
        this.thread = null;
        this.game = null;
        this.menu = null;
        this.loader = null;
        this.ribbonView = null;
    }

    public final void keyRepeated(int keyCode) {
        // Repeats of raw codes -6, -7 and -5 are ignored; other repeats act as fresh presses and
        // are remapped there.
        if (keyCode != -6 && keyCode != -7 && keyCode != -5) {
            this.keyPressed(keyCode);
        }

    }

    public final void keyReleased(int keyCode) {
        // The else-if chain applies at most one mapping, so -2 becomes -6 and is not turned again
        // into -21; -1 keeps its value.
        if (keyCode == -6) {
            keyCode = -21;
        } else if (keyCode == -7) {
            keyCode = -22;
        } else if (keyCode == -1) {
            keyCode = -1;
        } else if (keyCode == -2) {
            keyCode = -6;
        } else if (keyCode == -3) {
            keyCode = -2;
        } else if (keyCode == -4) {
            keyCode = -5;
        } else if (keyCode == -5) {
            keyCode = -20;
        }

        // Releases reach only the menu and the ribbon view; in states 1 and 2 they are dropped.
        switch (this.state) {
            case 0:
                this.menu.keyReleased(keyCode);
                break;
            case 3:
            case 4:
                this.ribbonView.clearAnimation(keyCode);
        }

    }

    public final void keyPressed(int keyCode) {
        if (keyCode == -6) {
            keyCode = -21;
        } else if (keyCode == -7) {
            keyCode = -22;
        } else if (keyCode == -1) {
            keyCode = -1;
        } else if (keyCode == -2) {
            keyCode = -6;
        } else if (keyCode == -3) {
            keyCode = -2;
        } else if (keyCode == -4) {
            keyCode = -5;
        } else if (keyCode == -5) {
            keyCode = -20;
        }

        // Code -104 after remapping is ignored in every state.
        if (keyCode == -104) {
            return;
        }

        // Presses during loading (state 2) are dropped.
        switch (this.state) {
            case 0:
                this.menu.keyPressed(keyCode);
                break;
            case 1:
                this.game.handleKey(keyCode);
                break;
            case 3:
            case 4:
                this.ribbonView.handleKey(keyCode);
        }

    }

    public final void hideNotify() {
        // isRunning guards pauseAll so it runs only once until the flag is cleared elsewhere; a
        // MediaException is only logged.
        if (!PlayerManager.isRunning) {
            PlayerManager.isRunning = true;

            try {
                PlayerManager.pauseAll();
            } catch (MediaException e) {
                System.err.println("MediaException on resuming sound in showNotify.");
            }
        }

        this.pauseOnHide();
    }

    public final void showNotify() {
        this.resumeOnShow();
    }
}
