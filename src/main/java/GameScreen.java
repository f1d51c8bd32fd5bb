/*
 * Runs one game session as a byte-coded state machine on an LCDUI Graphics surface. setState does
 * the entry work for each state, paint first polls the DelayTimers and then draws the frame and
 * advances per-frame logic, and handleKey routes keys by state. Opponents act from setState and
 * paint rather than from keys, paced by lastTick and lastTime. updateTimers, checkBonusSolved and
 * updateSpinHold run at the start of every paint and may call setState or finishTurn, so many
 * moves happen a set time after the key or event that caused them. nextState is shared by every
 * deferred step and holds the state to enter when a prompt, a timed answer or a wedge animation
 * finishes.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class GameScreen {

    /**
     * Set only by handleKey in state 9 or 10, when a single-player game reaches the end of a round
     * with no turns left and leaves through state 16.
     */
    public boolean outOfTurns = false;
    public WoFApp app;
    /**
     * Static and copied from GameCanvas by every constructor call, so all instances share the size
     * of the most recent one.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Written by setMode and restoreGame. Modes 3, 5, 6 and 7 make the game single-player. Mode 8
     * instead types players[0].label into a fixed puzzle row, and mode 4 gives its opponents
     * levels taken from roundStart.
     */
    public byte gameMode;
    /**
     * nextState is consumed by timerAnswer expiry, finishTurn and the end of the state 18
     * animation. prevState records which wheel-outcome state (19 to 24) was last entered, and
     * handleLetterGuess reads it.
     */
    public byte state;
    public byte nextState;
    public byte prevState;
    /**
     * Each row holds four x,y pairs of one quadrilateral, which is filled as two triangles: points
     * 0,1,2 and points 0,2,3. State 17 steps wedgeFrame through all nine rows. In the final round
     * paint redraws row wedgeFrame-1, so wedgeFrame must be at least 1 whenever finalRound is set.
     */
    public static final int[][] wedgeCoordsA = {{124,148,124,183,129,183,129,148},{107,140,113,174,120,174,114,140},{88,134,103,167,111,163,96,131},{70,129,92,159,100,153,78,122},{54,125,82,149,90,141,62,116},{39,120,72,140,79,128,45,109},{25,117,61,129,66,114,28,103},{11,115,50,117,51,101,12,97},{6,114,38,114,38,98,6,98}};
    /**
     * Eleven quadrilaterals for the state 18 animation, drawn the same way as wedgeCoordsA. When
     * the last row has played, updateTimers enters nextState.
     */
    public static final int[][] wedgeCoordsB = {{7,92,7,112,48,125,48,105},{12,85,12,110,55,140,55,115},{21,77,21,106,59,156,59,126},{34,71,34,104,58,169,58,136},{50,66,51,104,54,169,58,136},{48,148,48,191,70,106,70,63},
                                                            {37,150,37,191,93,101,93,60},{27,144,27,191,115,115,115,68},{19,132,19,191,136,141,136,82},{16,121,16,188,148,161,148,94},{9,109,9,185,167,185,167,109}};
    /**
     * Row index into wedgeCoordsA or wedgeCoordsB. States 17 and 18 reset it to 0, and restoreGame
     * sets it to 9 for a final round.
     */
    public int wedgeFrame = 0;
    /**
     * Derived from the width in the constructor: for a width of 176, 176*4 = 704, 704/3 = 234 in
     * integer division, minus 18 gives 216. Only WheelView receives it.
     */
    public static int boardY;
    public byte subState = 0;
    /**
     * Passed to every keyboard move as the move mode. It is 2 when a letter follows a wheel spin
     * and 1 after the 250 deduction. In the bonus picks it changes to 1 after the third letter.
     * handleLetterGuess pays wheel outcomes only when it is 2.
     */
    public byte spinMode;
    /**
     * In the final round, counts bonus letters picked so far (0 to 4) and serves as the write
     * index into bonusLetters.
     */
    public byte spinCount;
    /**
     * 0 or 1 for the two options of the awaitingSpin prompt. Either the human toggles it, or a
     * random draw in state 2 sets it for an opponent.
     */
    public byte choice;
    /**
     * Counts of unsolved, non-37 puzzle cells, split by LetterBoard.isVowel. They are recomputed
     * each time state 2 is entered outside the final round.
     */
    public byte consonantCount;
    public byte vowelCount;
    /**
     * Inclusive range of state 2 menu entries that can be selected or drawn. Examples: a round
     * score of 300 allows 0..2, a score of 100 allows 0..1, and a puzzle with no unsolved
     * consonants raises the lower bound to 1.
     */
    public byte firstCategory;
    public byte lastCategory;
    /**
     * Action returned by chooseAction for an opponent. In paint state 2, 1 enters state 8, 2 pays
     * 250 and enters state 6, and any other value starts a spin through state 3.
     */
    public byte tileResult;
    public byte letterTile;
    /**
     * Highlighted state 2 entry. On key -20, 0 leads to state 3, 1 to state 8, and 2 to a 250
     * deduction followed by state 6.
     */
    public byte selector = 0;
    /**
     * One-based round number. startRound treats rounds below 4 as regular and round 4 as the final
     * round. restoreGame also forces finalRound for any round above 3.
     */
    public byte currentRound = 1;
    public byte currentPlayer = 0;
    /**
     * Mode 4 only: opponents get level min(2, roundStart/4), so 1 to 3 gives level 0, 4 to 7 gives
     * level 1, and 8 or more gives level 2. A game over in state 0 resets it to 1.
     */
    public byte roundStart = 1;
    /**
     * The four final-round picks as character codes. paint prints them after "RSTLNE  ", and
     * pausing before all four are chosen uses them to unmark used letters.
     */
    public byte[] bonusLetters = new byte[4];
    public boolean roundOver;
    /**
     * Each set once per round, at the first state 2 entry that finds no unsolved vowels or no
     * unsolved consonants, so that the announcement shows only once. startRound clears both for
     * rounds 1 to 3.
     */
    public boolean noVowelsLeft;
    public boolean onlyVowelsLeft;
    public boolean finalRound;
    /**
     * Tell which question the state 11 dialog is asking. handleKey tests them in the order prompt,
     * jackpot, spin, and that order picks the branch if more than one is set.
     */
    public boolean awaitingPrompt;
    public boolean awaitingJackpot;
    public boolean awaitingSpin;
    public boolean timeUp;
    public boolean gameOver;
    public boolean singlePlayer;
    public boolean messageExpired;
    public boolean waitingAnswer;
    /**
     * Starts at 5000 in startGame. On entering state 5 in round 2, each positive prize landed is
     * added to it: 5000 plus a 600 prize makes 5600.
     */
    public int jackpot;
    public int hitCount;
    public int passCount;
    /**
     * Occurrences revealed by the last letter guess. It multiplies the wheel prize and sets the
     * amount of the awaitingSpin offer at 1000 per letter.
     */
    public int lastLetterCount;
    public int recordScore = 0;
    /**
     * Start time of the current state 8 solve entry, stored in milliseconds. restoreGame backdates
     * it by the saved elapsed time so that the run continues where it stopped.
     */
    public long frameStart;
    /**
     * Pacing for opponents: lastTick stamps the decision and paint compares lastTime against it,
     * waiting 250 ms before acting and 100 ms before typing each solve letter.
     */
    public long lastTime;
    public long lastTick;
    public BoardState board;
    public WheelView spinWheel;
    public SlidingBar menu;
    public LetterBoard keyboard;
    public MessageBox dialog;
    public StatusBar hud;
    /**
     * Slot 0 is the one that takes key input, since keys are ignored in most states while
     * currentPlayer is not 0. Slots 1 and 2 are rebuilt by rollPlayers or restoreGame.
     */
    public ComputerPlayer[] players = new ComputerPlayer[3];
    /**
     * Line shown for an opponent's action under the puzzle. It is cleared and messageExpired is
     * set when timerMessage runs out.
     */
    public String message = "";
    public int frameCounter = 0;
    /**
     * Vertical slide offset passed to the wheel painter, moved between -104 and 0 in steps of 8.
     * That makes 13 steps of 50 ms each, about 650 ms per slide.
     */
    public int offset = 0;
    /**
     * Only one DelayTimer exists per purpose, and while timerDelay, timerMessage, timerBonusA,
     * timerSpinHold, timerAnswer or timerPrompt is running, handleKey ignores input unless
     * WoFApp.suppressInput is set.
     */
    public DelayTimer timerPrompt;
    public DelayTimer timerMessage;
    public DelayTimer timerSpinHold;
    public DelayTimer timerAnswer;
    public DelayTimer timerBlink;
    public DelayTimer timerFrame;
    public DelayTimer timerBonusA;
    public DelayTimer timerBonusB;
    public DelayTimer timerDelay;
    public DelayTimer timerShake;
    /**
     * Repaint requests read by paint. needsRepaint clears only the area below the header band,
     * clearScreen clears only the header band, and redrawAll clears the whole screen and marks
     * every component dirty.
     */
    public boolean needsRepaint = false;
    public boolean clearScreen = false;
    public boolean redrawAll = true;
    public boolean blinkOn = true;
    /**
     * Set when a puzzle is solved while a spin offer is still pending. The offer is then answered
     * first, the risky option then always succeeds, and the round ends with state 9 or 10.
     */
    public boolean pendingBonus = false;
    /**
     * Test-key override for the spin. When hasDigit is set, state 4 spins to selectedDigit instead
     * of the slider value.
     */
    public int selectedDigit = 0;
    public boolean hasDigit = false;
    /**
     * Test-key override of the wheel outcome: 19 leaves the landed prize in charge, and 20 to 24
     * make state 5 jump to that outcome state.
     */
    public int lastNumber = 19;

    /**
     * Creates the board, the timers and players[0]. The wheel, slider, keyboard, dialog and status
     * bar are made only in startGame or restoreGame, and paint and setState use them, so one of
     * those two must run first.
     */
    public GameScreen(WoFApp app) {
        this.app = app;
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
        boardY = (screenWidth * 4) / 3 - 18;
        timerMessage = new DelayTimer();
        timerSpinHold = new DelayTimer();
        timerAnswer = new DelayTimer();
        timerShake = new DelayTimer();
        timerFrame = new DelayTimer();
        timerBonusA = new DelayTimer();
        timerBonusB = new DelayTimer();
        timerBlink = new DelayTimer();
        timerDelay = new DelayTimer();
        timerPrompt = new DelayTimer();
        ensureBoard();
        players[0] = new ComputerPlayer();
    }

    private void ensureBoard() {
        if (board == null)
            board = new BoardState(app);
    }

    /**
     * Lazily creates the wheel with the shared screen size and boardY. A wheel that already exists
     * is kept.
     */
    public final void ensureWheel() {
        if (spinWheel == null)
            spinWheel = new WheelView(screenWidth, screenHeight, boardY);
    }

    /**
     * Sets up a new game. It draws the opponents, creates any missing components, and then either
     * builds the mode 8 entry board or resets scores and starts round 1. Mode 4 loads the first
     * puzzle and waits in state 15, where a key calls startRound. Other modes call startRound at
     * once.
     */
    public final void startGame() {
        rollPlayers();
        // Uses whatever currentPlayer holds from earlier play. startRound later resets
        // players[0].turnsLeft to 5 in each regular round.
        if (singlePlayer)
            players[currentPlayer].turnsLeft = 5;
        bonusLetters = new byte[4];
        if (board == null)
            board = new BoardState(app);
        if (spinWheel == null)
            spinWheel = new WheelView(screenWidth, screenHeight, boardY);
        if (menu == null)
            menu = new SlidingBar(screenWidth, screenHeight);
        if (keyboard == null)
            keyboard = new LetterBoard(this);
        if (players[0] == null)
            players[0] = new ComputerPlayer();
        players[0].avatar.reset();
        if (gameMode == 4) {
            int counter1 = 0;
            if (players[1] != null)
                counter1 = players[1].counter;
            players[1].counter = counter1;
            int counter2 = 0;
            if (players[2] != null)
                counter2 = players[2].counter;
            players[2].counter = counter2;
        }
        if (dialog == null)
            dialog = new MessageBox(app.gameCanvas, 0);
        if (hud == null)
            hud = new StatusBar(screenHeight - 15, this);
        // Mode 8 replaces the board with a fixed puzzle and lights row 2, columns 3 to 10, which
        // are the eight cells checkBonusSolved reads back. It then enters state 8 and types the
        // current label one character per cell through tryPuzzleLetter, advancing the cursor each
        // time.
        if (gameMode == 8) {
            board = new BoardState(app);
            board.puzzle = new PuzzleRound(Localizer.strings[0], "%%%%%%%%%%%%%% %%%%%%%%%%%%%% %%%ZZZZZZZZ%%% %%%%%%%%%%%%%%".getBytes());
            board.puzzle.lit[2][10] = true;
            board.puzzle.lit[2][9] = true;
            board.puzzle.lit[2][8] = true;
            board.puzzle.lit[2][7] = true;
            board.puzzle.lit[2][6] = true;
            board.puzzle.lit[2][5] = true;
            board.puzzle.lit[2][4] = true;
            board.puzzle.lit[2][3] = true;
            this.setState((byte) 8);
            for (int i = 0; i < players[0].label.length(); ++i) {
                this.tryPuzzleLetter((byte) players[0].label.charAt(i));
            }
        } else {
            // A fresh game: round 1 with player 0 first, scores and prize flags of players[0]
            // cleared, and the jackpot reset.
            currentRound = 1;
            currentPlayer = 0;
            ComputerPlayer player = players[0];
            player.hasMysteryPrize = false;
            player.hasFreeSpin = false;
            player.totalScore = 0;
            passCount = 0;
            hitCount = 0;
            jackpot = 5000;
            awaitingJackpot = false;
            timeUp = false;
            spinWheel.visible = true;
            spinWheel.resetSlots();
            board.loadPuzzleSet();
            if (gameMode != 4) {
                startRound();
                return;
            }
            board.loadPuzzle(currentRound);
            this.setState((byte) 15);
        }
    }

    /**
     * Rebuilds a game from SaveData. It recreates the opponents from their saved seeds, copies
     * each player's fields and the used letters, restores the flags and the wheel phase, reloads
     * the puzzle and its lit and solved cells, and then enters the saved state. When shuffled is
     * true, restoreState gets -1 for both the category and the puzzle index in place of the saved
     * ones.
     */
    public final void restoreGame(SaveData data, boolean shuffled) {
        bonusLetters = new byte[4];
        if (board == null) {
            board = new BoardState(app);
        }
        if (spinWheel == null) {
            spinWheel = new WheelView(screenWidth, screenHeight, boardY);
        }
        if (menu == null) {
            menu = new SlidingBar(screenWidth, screenHeight);
        }
        if (keyboard == null) {
            keyboard = new LetterBoard(this);
        }
        if (players[0] == null) {
            players[0] = new ComputerPlayer();
        }
        players[0].avatar.reset();
        // New opponents are built here, so only the per-player fields copied in the loop below
        // survive from the save. Any other state of the earlier objects is lost.
        players[1] = new ComputerPlayer(gameMode, data.player1SeedA, data.player1SeedB, data.player1SeedC, 1);
        players[2] = new ComputerPlayer(gameMode, data.player2SeedA, data.player2SeedB, data.player2SeedC, 2);
        board.clearGuesses();
        for (int k = 0; k < 3; k++) {
            players[k].totalScore = data.totalScores[k];
            players[k].roundScore = data.roundScores[k];
            players[k].counter = data.counters[k];
            players[k].turnsLeft = data.turnsLeft[k];
            players[k].risk = data.risks[k];
            players[k].caution = data.cautions[k];
            players[k].level = data.levels[k];
            players[k].patience = data.patiences[k];
            players[k].hasJackpot = data.hasJackpot[k];
            players[k].hasFreeSpin = data.hasFreeSpin[k];
            players[k].label = data.playerNames[k];
        }
        for (int k = 0; k < 26; k++) {
            board.usedLetters[k] = data.usedLetters[k];
        }
        singlePlayer = data.singlePlayer;
        gameMode = data.gameMode;
        currentRound = data.currentRound;
        currentPlayer = data.currentPlayer;
        roundStart = data.roundStart;
        finalRound = data.finalRound;
        jackpot = data.jackpot;
        noVowelsLeft = data.noVowelsLeft;
        onlyVowelsLeft = data.onlyVowelsLeft;
        app.direction = data.direction;
        recordScore = data.recordScore;
        subState = data.subState;
        spinMode = data.spinMode;
        if (dialog == null) {
            dialog = new MessageBox(app.gameCanvas, 0);
        }
        if (hud == null) {
            hud = new StatusBar(screenHeight - 15, this);
        }
        spinWheel.visible = data.wheelVisible;
        spinWheel.resetSlots();
        // Applied after resetSlots so that the wheel shows the layout for the restored round
        // number.
        spinWheel.applyPhase(currentRound);
        // A round above 3 forces the final round even if the saved flag says otherwise.
        if (currentRound > 3) {
            finalRound = true;
        }
        spinCount = 0;
        // Puts the final-round overlay in paint at its last frame: wedgeCoordsA row 8, the ninth
        // and final row.
        if (finalRound) {
            wedgeFrame = 9;
        }
        if (finalRound && data.state == 8) {
            // rebuild the player's own bonus picks from the used letters, skipping R, S, T, L, N and E
            byte count = 0;
            // Takes the first four used letters in alphabetical order, skipping the six given
            // ones. For used A, B, R, C and D, it takes A, B and C, skips R, and breaks after D
            // once count reaches 4.
            for (byte index = 0; index < 26; index++) {
                if (board.usedLetters[index]) {
                    byte letter = (byte) (index + 65);
                    if (letter != 82 && letter != 83 && letter != 84 && letter != 76 && letter != 78 && letter != 69) {
                        bonusLetters[count++] = letter;
                    }
                    if (count > 3) {
                        break;
                    }
                }
            }
        }
        // Layout must happen before restoreState and setState fill the dialog with text.
        dialog.layout();
        if (shuffled) {
            board.restoreState(-1, -1, currentRound);
        } else {
            board.restoreState(data.categoryIndex, data.puzzleIndex, currentRound);
        }
        for (int k = 0; k < 4; k++) {
            for (int l = 0; l < 14; l++) {
                board.puzzle.lit[k][l] = data.litCells[k][l];
                board.puzzle.solved[k][l] = data.solvedCells[k][l];
                // In the final round the player's typed cells are cleared to 0 rather than 37.
                if (finalRound) {
                    board.letters[k][l] = 0;
                }
            }
        }
        // A zero elapsed time leaves frameStart alone. Otherwise keepFrameStart tells the state 8
        // entry to use this backdated start once instead of the current time.
        if (data.elapsedMillis != 0L) {
            app.gameCanvas.keepFrameStart = true;
            frameStart = System.currentTimeMillis() - data.elapsedMillis;
        }
        this.setState(data.state);
        // A game restored at its round intro passes key -20 through handleKey as if it were
        // pressed. In state 0 that moves on to state 1, or to state 16 when gameOver is set,
        // unless a running timer blocks the key.
        if (state == 0) {
            handleKey(-20);
        }
    }

    /**
     * Opens the round in currentRound. With several players the starter rotates by round: rounds
     * 1, 2, 3 and 4 go to players 0, 1, 2 and 0, since (4-1)%3 = 0. Rounds 1 to 3 restore five
     * turns and show the intro. Round 4 is played only by a qualifying player 0. Otherwise mode 4
     * waits in state 10, and other modes end the game from state 0.
     */
    private void startRound() {
        if (!singlePlayer) {
            currentPlayer = (byte) ((currentRound - 1) % 3);
        }
        board.loadPuzzle(currentRound);
        dialog.layout();
        gameOver = false;
        roundOver = false;
        for (int i = 0; i < 3; i++) {
            if (players[i] != null) {
                players[i].roundScore = 0;
            }
        }
        if (currentRound < 4) {
            players[0].turnsLeft = 5;
            onlyVowelsLeft = false;
            noVowelsLeft = false;
            finalRound = false;
            dialog.setCaption(TextRenderer.replace(Localizer.strings[1], "%%", ordinalText(currentRound)));
            dialog.setText(TextRenderer.replace(Localizer.strings[2], "%%", board.puzzle.text) + Localizer.strings[3]);
            menu.reset();
            selector = 0;
        } else {
            finalRound = true;
            players[0].hasFreeSpin = false;
            // Player 0 qualifies alone with any positive total, or against opponents only with a
            // total strictly above both. A tie with either one does not qualify.
            if ((singlePlayer && players[0].totalScore > 0) || (!singlePlayer && players[0].totalScore > players[1].totalScore && players[0].totalScore > players[2].totalScore)) {
                currentPlayer = 0;
                spinCount = 0;
                dialog.setCaption(Localizer.strings[4]);
                dialog.setText(Localizer.strings[5]);
            } else {
                dialog.setCaption(Localizer.strings[6]);
                if (gameMode == 4) {
                    waitingAnswer = true;
                    dialog.setText(Localizer.strings[8]);
                    this.setState((byte) 10);
                    return;
                }
                dialog.setText(Localizer.strings[7]);
                gameOver = true;
            }
        }
        // Both the regular and the final path arrive in state 0, which resets the wheel and used
        // letters and saves. The next -20 key then starts the reveal in state 1.
        this.setState((byte) 0);
    }

    /**
     * Only stores the mode and whether it is single-player. startGame or restoreGame must follow
     * for it to take effect.
     */
    public final void setMode(byte mode) {

        switch (mode) {
            case 3:
            case 5:
            case 6:
            case 7:
                singlePlayer = true;
                break;
            default:
                singlePlayer = false;
        }

        gameMode = mode;
    }

    /**
     * Enters a state and performs its entry work. Several cases call setState again, so after a
     * call the state may already be a later one. For example, entering 5 always continues to one
     * of 12, 17 or 19 to 24, by way of 17 for the large prize values.
     */
    private void setState(byte newState) {
        // Sleeps the calling thread for one second before every entry to state 2. The caller can
        // be paint or handleKey.
        if (newState == 2) {
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
        }
        // A request for state 11 made while still in state 0 becomes state 2 instead, and state
        // 2's entry work runs in its place.
        if (state == 0 && newState == 11) {
            state = 2;
        } else {
            state = newState;
        }
        redrawAll = true;
        switch (state) {
            // Round start: the wheel slots are rebuilt for the round, all 26 used-letter flags are
            // cleared, and the progress is saved through the asset loader.
            case 0:
                spinWheel.resetSlots();
                spinWheel.applyPhase(currentRound);
                for (int i = 0; i < 26; i++) {
                    board.usedLetters[i] = false;
                }
                app.assetLoader.selectRecord(gameMode);
                app.assetLoader.saveSettings();
                return;
            // Begins the puzzle reveal. paint state 1 calls advanceReveal each frame, timed from
            // board.lastTickMillis, and drops all three pending prompt flags.
            case 1:
                board.lastTickMillis = System.currentTimeMillis();
                app.soundPlayer.play((byte) 1);
                awaitingPrompt = false;
                awaitingJackpot = false;
                awaitingSpin = false;
                return;
            // Start of a turn. Any pending prompt is raised first through state 11 with nextState
            // 2, so that state 2 is entered again once it is answered. Only after that are the
            // menu counts rebuilt and an opponent asked for its action.
            case 2:
                frameCounter = 0;
                timerFrame.start(50L);
                choice = 0;
                timeUp = false;
                app.assetLoader.selectRecord(gameMode);
                app.assetLoader.saveSettings();
                // Only players[0].hasJackpot is tested here, whoever the current player is.
                if (players[0].hasJackpot) {
                    awaitingJackpot = true;
                    dialog.setCaption(Localizer.strings[11]);
                    dialog.setText(Localizer.strings[12]);
                    nextState = 2;
                    this.setState((byte) 11);
                    return;
                }
                // A pending spin offer: the human sees the amount, for example 3 letters times
                // 1000 = 3000. An opponent picks an option at random, and updateSpinHold settles
                // it when timerSpinHold expires after 2 seconds.
                if (awaitingSpin) {
                    dialog.setCaption(Localizer.strings[53]);
                    if (currentPlayer == 0) {
                        dialog.setText(TextRenderer.replace(Localizer.strings[48], "%m", lastLetterCount * 1000));
                    } else {
                        if (FixedMath.randomBelow(2) == 1) {
                            dialog.setText(TextRenderer.replace(TextRenderer.replace(Localizer.strings[88], "%p", currentPlayer + 1), "%m", lastLetterCount * 1000));
                            choice = 0;
                        } else {
                            dialog.setText(TextRenderer.replace(Localizer.strings[89], "%p", currentPlayer + 1));
                            choice = 1;
                        }
                        timerSpinHold.start(2000L);
                    }
                    nextState = 2;
                    this.setState((byte) 11);
                    return;
                }
                lastCategory = 0;
                firstCategory = 0;
                consonantCount = 0;
                vowelCount = 0;
                board.row = 0;
                board.column = 0;
                selector = 0;
                // The third entry needs a round score of at least 250, the amount it deducts.
                // Every displayed cell is reset to 37, so no typed solve letters carry into the
                // turn.
                if (!finalRound) {
                    if (players[currentPlayer].roundScore >= 250) {
                        lastCategory = 2;
                    } else {
                        lastCategory = 1;
                    }
                    for (int row = 0; row < 4; row++) {
                        for (int col = 0; col < 14; col++) {
                            board.letters[row][col] = 37;
                            if (board.puzzle.letters[row][col] != 37 && !board.puzzle.solved[row][col]) {
                                if (LetterBoard.isVowel(board.puzzle.letters[row][col])) {
                                    vowelCount++;
                                } else {
                                    consonantCount++;
                                }
                            }
                        }
                    }
                    // No unsolved vowels: the third entry is removed. The announcement plays only
                    // the first time, and the nested setState(11) then returns here, so control
                    // still runs on into the opponent code below.
                    if (vowelCount == 0) {
                        lastCategory = 1;
                        if (!noVowelsLeft) {
                            app.soundPlayer.play((byte) 6);
                            noVowelsLeft = true;
                            dialog.setCaption(Localizer.strings[13]);
                            if (currentPlayer == 0) {
                                dialog.setText(Localizer.strings[14] + Localizer.strings[3]);
                            } else {
                                dialog.setText(Localizer.strings[15] + Localizer.strings[3]);
                            }
                            nextState = 2;
                            this.setState((byte) 11);
                        }
                    } else if (consonantCount == 0) {
                        firstCategory = 1;
                        selector = 1;
                        if (!onlyVowelsLeft) {
                            app.soundPlayer.play((byte) 6);
                            onlyVowelsLeft = true;
                            dialog.setCaption(Localizer.strings[16]);
                            if (currentPlayer == 0) {
                                dialog.setText(Localizer.strings[17] + Localizer.strings[3]);
                            } else {
                                dialog.setText(Localizer.strings[18] + Localizer.strings[3]);
                            }
                            nextState = 2;
                            this.setState((byte) 11);
                        }
                    }
                } else {
                    for (int row = 0; row < 4; row++) {
                        for (int col = 0; col < 14; col++) {
                            board.letters[row][col] = 37;
                        }
                    }
                }
                // The opponent decides at once, but paint state 2 waits 250 ms after lastTick
                // before acting on tileResult.
                if (currentPlayer != 0) {
                    lastTick = lastTime = System.currentTimeMillis();
                    tileResult = players[currentPlayer].chooseAction(this);
                    return;
                }
                return;
            // The wheel slides in from offset -104. updateTimers raises it by 8 every 50 ms until
            // it reaches 0, then starts the slider for the human or enters state 4 for an
            // opponent.
            case 3:
                offset = -104;
                timerShake.start(50L);
                return;
            // The spin strength comes from a test digit, from stopping the slider, or from the
            // opponent's chooseSpinValue. lastNumber returns to 19 so that no test outcome from an
            // earlier spin carries over.
            case 4:
                lastNumber = 19;
                app.soundPlayer.play((byte) 3);
                if (currentPlayer == 0) {
                    if (hasDigit) {
                        spinWheel.startSpin(selectedDigit);
                    } else {
                        spinWheel.startSpin(menu.stop());
                    }
                } else {
                    spinWheel.startSpin(players[currentPlayer].chooseSpinValue(spinWheel));
                }
                return;
            // Entered once the wheel has stopped and stayed idle for a second. The landed prize
            // then selects the next state: -4 gives 23, -3 gives 20, -2 gives 22, -1 gives 21, 0
            // gives 24, the listed large values give the wedge animation 17, and any other value
            // gives 19. With test keys on, lastNumber 20 to 24 takes priority.
            case 5:
                app.soundPlayer.stop();
                menu.reset();
                if (currentRound == 2 && spinWheel.currentPrize(currentRound) > 0) {
                    jackpot += spinWheel.currentPrize(currentRound);
                }
                timerShake.start(50L);
                if (app.testKeys) {
                    switch (lastNumber) {
                        case 20:
                            this.setState((byte) 20);
                            return;
                        case 21:
                            this.setState((byte) 21);
                            return;
                        case 22:
                            this.setState((byte) 22);
                            return;
                        case 23:
                            this.setState((byte) 23);
                            return;
                        case 24:
                            this.setState((byte) 24);
                            return;
                    }
                }
                switch (spinWheel.currentPrize(currentRound)) {
                    case -4:
                        this.setState((byte) 23);
                        return;
                    case -3:
                        this.setState((byte) 20);
                        return;
                    case -2:
                        this.setState((byte) 22);
                        return;
                    case -1:
                        this.setState((byte) 21);
                        return;
                    case 0:
                        this.setState((byte) 24);
                        return;
                    case 25000:
                    case 30000:
                    case 35000:
                    case 40000:
                    case 45000:
                    case 50000:
                    case 100000:
                        this.setState((byte) 17);
                        return;
                    default:
                        this.setState((byte) 19);
                        return;
                }
            // State 13 sets spinMode to 2 and then falls through into state 6. Both states start
            // the 50 ms frame counter, move the keyboard cursor to the first row allowed for
            // spinMode, and unlock the keyboard.
            case 13:
                spinMode = 2;
            case 6:
                frameCounter = 0;
                timerFrame.start(50L);
                keyboard.column = -1;
                keyboard.row = -1;
                keyboard.moveRow(true, spinMode);
                keyboard.locked = false;
                // An opponent chooses and submits its letter at once. handleLetterGuess either
                // moves to state 7 or leaves state 6 showing a miss message, which paint state 6
                // waits out.
                if (currentPlayer != 0) {
                    lastTick = lastTime = System.currentTimeMillis();
                    letterTile = players[currentPlayer].chooseLetter(board, spinMode);
                    keyboard.setCursorFromLetter(letterTile);
                    handleLetterGuess();
                    return;
                }
                return;
            case 7:
                board.lastTickMillis = System.currentTimeMillis();
                return;
            // Solve entry: solved letters are copied into the display so that the cursor starts at
            // the first open cell. The solve timer restarts unless restoreGame asked, once, to
            // keep the backdated start.
            case 8:
                frameCounter = 0;
                timerFrame.start(50L);
                for (int row = 0; row < 4; row++) {
                    for (int col = 0; col < 14; col++) {
                        if (board.puzzle.solved[row][col]) {
                            board.letters[row][col] = board.puzzle.letters[row][col];
                        }
                    }
                }
                board.moveCursor(true);
                keyboard.column = -1;
                keyboard.row = -1;
                keyboard.moveRow(true, (byte) 0);
                timeUp = false;
                if (app.gameCanvas.keepFrameStart) {
                    board.lastTickMillis = frameStart;
                    app.gameCanvas.keepFrameStart = false;
                } else {
                    board.lastTickMillis = frameStart = System.currentTimeMillis();
                }
                if (currentPlayer != 0) {
                    lastTick = lastTime = frameStart;
                    return;
                }
                return;
            // Player 0 solved. A final round won in time adds the wheel's bonus prize, plus 10000
            // with the mystery prize, to the round and then to the total, and counts a badge by
            // mode group. A timed-out final round shows the missed prize instead. In either case
            // the total is recorded as a statistic by mode group.
            case 9:
                app.assetLoader.selectRecord(gameMode);
                app.assetLoader.saveSettings();
                board.setupPanels();
                app.soundPlayer.play((byte) 8);
                dialog.setCaption(Localizer.strings[38]);
                if (finalRound) {
                    if (!timeUp) {
                        switch (gameMode) {
                            case 0:
                            case 1:
                            case 2:
                            case 4:
                                SaveManager.badges.incrementCounter(0, 9);
                                break;
                            case 3:
                            case 5:
                                SaveManager.badges.incrementCounter(0, 2);
                                break;
                            case 6:
                                SaveManager.badges.incrementCounter(0, 16);
                                break;
                        }
                        players[currentPlayer].roundScore += spinWheel.currentPrize(currentRound);
                        if (players[currentPlayer].hasMysteryPrize) {
                            players[currentPlayer].roundScore += 10000;
                        }
                        players[currentPlayer].totalScore += players[currentPlayer].roundScore;
                        dialog.setText(TextRenderer.replace(TextRenderer.replace(Localizer.strings[39], "%m", players[0].roundScore), "%t", players[0].totalScore));
                    } else {
                        dialog.setCaption(Localizer.strings[40]);
                        dialog.setText(TextRenderer.replace(TextRenderer.replace(Localizer.strings[41], "%%", spinWheel.currentPrize(currentRound)), "%t", players[0].totalScore));
                    }

                    switch (gameMode) {
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                            SaveManager.performance.addStat(2, 0, players[0].totalScore);
                            break;
                        case 3:
                        case 5:
                            SaveManager.performance.addStat(1, 0, players[0].totalScore);
                            break;
                        case 6:
                            SaveManager.performance.addStat(3, 0, players[0].totalScore);
                            break;
                    }
                } else {
                    if (players[currentPlayer].hasMysteryPrize) {
                        players[currentPlayer].roundScore += 10000;
                    }
                    // A regular round pays at least 1000. A round score of 650 adds 1000, and 4200
                    // adds 4200. The mystery prize's 10000 is added before the comparison.
                    players[currentPlayer].totalScore += Math.max(1000, players[currentPlayer].roundScore);
                    dialog.setText(TextRenderer.replace(TextRenderer.replace(Localizer.strings[42], "%m", Math.max(1000, players[currentPlayer].roundScore)), "%t", players[currentPlayer].totalScore) + Localizer.strings[3]);
                }
                timeUp = false;
                return;
            // The round was won by someone other than player 0, or ended by the final-round rules.
            // With several players the current player's total gets at least 1000, the same rule as
            // state 9. When waitingAnswer or timeUp is set, only the timer reset and the clearing
            // of timeUp happen.
            case 10:
                timerAnswer.reset();
                if (!waitingAnswer && !timeUp) {
                    dialog.setCaption(Localizer.strings[43]);
                    if (singlePlayer) {
                        dialog.setText(Localizer.strings[44] + Localizer.strings[3]);
                    } else {
                        dialog.setText(Localizer.strings[45] + Localizer.strings[3]);
                        players[currentPlayer].totalScore += Math.max(1000, players[currentPlayer].roundScore);
                    }
                    timeUp = false;
                    return;
                }
                timeUp = false;
                return;
            // Reveals the six letters with ASCII codes 82, 83, 84, 76, 78 and 69. paint state 12
            // then waits until checkGuess returns false before the player picks four more in state
            // 13.
            case 12:
                board.revealLetter((byte) 82);
                board.revealLetter((byte) 83);
                board.revealLetter((byte) 84);
                board.revealLetter((byte) 76);
                board.revealLetter((byte) 78);
                board.revealLetter((byte) 69);
                return;
            case 15:
                return;
            // Ends play here. Only GameCanvas's static command is set, and GameCanvas carries out
            // the rest.
            case 16:
                GameCanvas.command = 2;
                return;
            // The wedge animation starts at frame 0 with a 200 ms first step and then 80 ms per
            // frame. State 17 plays 9 frames, 200 + 8*80 = 840 ms, then enters 12. State 18 plays
            // 11 frames, 1000 ms, then enters nextState.
            case 17:
            case 18:
                wedgeFrame = 0;
                timerFrame.start(200L);
                return;
            // prevState is read after state was set, so it holds this outcome, 19, for
            // handleLetterGuess. Two seconds later updateTimers moves 19, 22, 23 and 24 on to
            // letter choice in state 6, and 20 and 21 on to finishTurn.
            case 19:
                prevState = state;
                if (currentPlayer == 0) {
                    hud.showMessage(TextRenderer.replace(Localizer.strings[31], "%%", spinWheel.currentPrize(currentRound)));
                }
                timerDelay.start(2000L);
                return;
            case 20:
                prevState = state;
                app.soundPlayer.play((byte) 5);
                if (currentPlayer == 0) {
                    hud.showMessage(Localizer.strings[29]);
                } else {
                    this.showMessage(TextRenderer.replace(Localizer.strings[30], "%p", currentPlayer + 1));
                }
                redrawAll = true;
                nextState = 2;
                timerDelay.start(2000L);
                return;
            // Zeroes the current player's round score at once, before the two-second message.
            case 21:
                prevState = state;
                players[currentPlayer].roundScore = 0;
                app.soundPlayer.play((byte) 7);
                if (currentPlayer == 0) {
                    hud.showMessage(Localizer.strings[27]);
                } else {
                    this.showMessage(TextRenderer.replace(Localizer.strings[28], "%p", currentPlayer + 1));
                }
                redrawAll = true;
                nextState = 2;
                timerDelay.start(2000L);
                return;
            case 22:
                prevState = state;
                if (currentPlayer == 0) {
                    hud.showMessage(Localizer.strings[84]);
                } else {
                    this.showMessage(TextRenderer.replace(Localizer.strings[85], "%p", currentPlayer + 1));
                }
                timerDelay.start(2000L);
                return;
            case 23:
                prevState = state;
                if (currentPlayer == 0) {
                    hud.showMessage(Localizer.strings[32]);
                } else {
                    this.showMessage(TextRenderer.replace(Localizer.strings[87], "%p", currentPlayer + 1));
                }
                timerDelay.start(2000L);
                return;
            case 24:
                prevState = state;
                if (currentPlayer == 0) {
                    hud.showMessage(Localizer.strings[37]);
                } else {
                    this.showMessage(TextRenderer.replace(Localizer.strings[86], "%p", currentPlayer + 1));
                }
                timerDelay.start(2000L);
                return;
        }

    }

    /**
     * Closes the session. Unless it is mode 8, or demo mode without spareFlag, the saved record is
     * deleted, a badge counter for the mode group is raised, and modes other than 7 go to menu
     * screen 23. The demo path then leaves early for screen 31. Otherwise spareFlag is cleared,
     * and mode 6 shows its total against recordScore.
     */
    public final void endGame() {
        bonusLetters = new byte[4];
        if (gameMode != 8 && (WoFApp.spareFlag || !WoFApp.demo)) {
            app.assetLoader.deleteRecord(gameMode);
            switch (gameMode) {
                case 0:
                case 1:
                case 2:
                case 4:
                    SaveManager.badges.incrementCounter(0, 7);
                    WoFApp.tick++;
                    break;
                case 3:
                case 5:
                    SaveManager.badges.incrementCounter(0, 0);
                    WoFApp.tick++;
                    break;
                case 6:
                    SaveManager.badges.incrementCounter(0, 14);
                    WoFApp.tick++;
                    break;
            }
            if (gameMode != 7) {
                app.gameCanvas.menu.setScreen((byte) 23);
            }
        }
        app.gameCanvas.menu.needsRedraw = true;
        app.gameCanvas.setState((byte) 0);
        if (!WoFApp.spareFlag && WoFApp.demo) {
            System.out.println("endGame");
            app.gameCanvas.menu.setScreen((byte) 31);
            GameCanvas.command = 0;
            return;
        }
        WoFApp.spareFlag = false;
        if (gameMode == 6) {
            if (players[0].totalScore > recordScore) {
                app.gameCanvas.menu.messageBox.setText(TextRenderer.replace(TextRenderer.replace(Localizer.strings[75], "%t", players[0].totalScore), "%%", recordScore));
            } else {
                app.gameCanvas.menu.messageBox.setText(TextRenderer.replace(TextRenderer.replace(Localizer.strings[76], "%t", players[0].totalScore), "%%", recordScore));
            }
            app.gameCanvas.menu.messageShown = true;
        }
        GameCanvas.command = 0;
    }

    /**
     * Draws only the entries from firstCategory through lastCategory, starting at y 115 and 16
     * pixels apart. With a range of 1..2, entry 1 is at 115 and entry 2 at 131. The selected entry
     * is drawn in white and animated by frameCounter unless the wheel slide is running.
     */
    private void drawCategories(Graphics graphics) {
        int y = 115;
        String[] cats = {Localizer.strings[72], Localizer.strings[73], Localizer.strings[74]};
        for (int i = 0; i < cats.length; i++) {
            if (i >= firstCategory && i <= lastCategory) {
                if (i == selector && !timerShake.running) {
                    TextRenderer.drawParagraph(graphics, cats[i], TextRenderer.whiteStyle, -1, y, screenWidth, false, true, 0, 0, frameCounter);
                } else {
                    TextRenderer.drawParagraph(graphics, cats[i], TextRenderer.blueStyle, -1, y, screenWidth, false, false, 0, 0, 0);
                }
                y += 16;
            }
        }
    }

    /**
     * Runs one frame. Timers are polled first and may change state, and a bonus acceptance or a
     * settled spin offer ends the frame early. Dirty regions are then cleared and each component
     * is drawn with the column of app.objectFlags for the current state. Last, the per-state logic
     * runs, unless timerBonusA is running.
     */
    public final void paint(Graphics graphics) {
        updateTimers();
        if (checkBonusSolved()) {
            return;
        }
        if (updateSpinHold()) {
            return;
        }
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 9:
            case 11:
                // In the states listed, the side panels blink: blinkOn is cleared while timerBlink
                // counts 40 ms, and the expiry check further down advances both panels one step
                // and sets it again.
                if (!timerBlink.running && blinkOn) {
                    blinkOn = false;
                    timerBlink.start(40L);
                    break;
                }
                break;
        }

        if (timerMessage.checkExpired()) {
            message = "";
            messageExpired = true;
        }
        if (redrawAll || needsRepaint) {
            redrawAll = false;
            graphics.setColor(0);
            if (clearScreen) {
                clearScreen = false;
                graphics.fillRect(0, 0, screenWidth, 13 + WoFApp.imageG.getHeight());
                board.needsRedraw = true;
            }
            // A partial repaint clears the area below the header band, whose height is 13 plus the
            // height of imageG, and marks every component dirty except the board, which keeps its
            // pixels there.
            if (needsRepaint) {
                needsRepaint = false;
                graphics.fillRect(0, 13 + WoFApp.imageG.getHeight(), screenWidth, screenHeight - (13 + WoFApp.imageG.getHeight()));
                WheelView wheel = spinWheel;
                SlidingBar slider = menu;
                MessageBox box = dialog;
                keyboard.dirty = true;
                box.dirty = true;
                slider.needsRedraw = true;
                wheel.needsRedraw = true;
            } else {
                BoardState boardState = board;
                WheelView wheel = spinWheel;
                SlidingBar slider = menu;
                MessageBox box = dialog;
                keyboard.dirty = true;
                box.dirty = true;
                slider.needsRedraw = true;
                wheel.needsRedraw = true;
                boardState.needsRedraw = true;
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            }
            // The bottom image is anchored at y 153 in play, but to the screen bottom in mode 8
            // and state 15.
            if (gameMode != 8 && state != 15) {
                graphics.drawImage(WoFApp.bottomImage, 0, 153, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(WoFApp.bottomImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // Opponent messages are drawn only while the dialog flag for this state is off, so
            // they do not overlap the dialog.
            if (currentPlayer > 0 && !app.objectFlags[state][4]) {
                TextRenderer.drawParagraph(graphics, message, 9, -1, 120, screenWidth, false, false, 0, 0, 0);
            }
            // Final-round overlay of the finished wedge, using row wedgeFrame-1. restoreGame and
            // the state 17 animation leave wedgeFrame at 9, the count of wedgeCoordsA rows.
            if (gameMode != 8 && finalRound && (app.objectFlags[state][2] || state == 12 || state == 7)) {
                graphics.setColor(10650703);
                graphics.fillTriangle(wedgeCoordsA[wedgeFrame - 1][0], wedgeCoordsA[wedgeFrame - 1][1], wedgeCoordsA[wedgeFrame - 1][2], wedgeCoordsA[wedgeFrame - 1][3], wedgeCoordsA[wedgeFrame - 1][4], wedgeCoordsA[wedgeFrame - 1][5]);
                graphics.fillTriangle(wedgeCoordsA[wedgeFrame - 1][0], wedgeCoordsA[wedgeFrame - 1][1], wedgeCoordsA[wedgeFrame - 1][4], wedgeCoordsA[wedgeFrame - 1][5], wedgeCoordsA[wedgeFrame - 1][6], wedgeCoordsA[wedgeFrame - 1][7]);
            }
        }
        if (state == 2 && currentPlayer == 0) {
            drawCategories(graphics);
        }
        if (gameMode != 8 && state != 15) {
            TextRenderer.drawText(graphics, board.puzzle.text, 9, -1, 13 + WoFApp.imageG.getHeight() + 1, false, false, null, 0, 0, 0);
        } else if (gameMode == 8) {
            TextRenderer.drawText(graphics, board.puzzle.text, TextRenderer.orangeAltStyle, -1, 13, false, false, null, 0, 0, 0);
        }
        if (gameMode != 8 && state != 6 && state != 11) {
            spinWheel.paintIfDirty(graphics, app.objectFlags[state][1], timerShake.running, offset);
        }
        dialog.paint(graphics, app.objectFlags[state][4]);
        // The keyboard shows only on player 0's turn and before the round is over, except in mode
        // 8. In the final round it is shifted down 10 pixels, and the translate is undone so later
        // drawing keeps its coordinates.
        if (currentPlayer == 0 && (!roundOver || gameMode == 8)) {
            if (finalRound) {
                graphics.translate(0, 10);
                keyboard.paint(graphics, app.objectFlags[state][2]);
                graphics.translate(0, -10);
            } else {
                keyboard.paint(graphics, app.objectFlags[state][2]);
            }
        }
        if (gameMode != 8) {
            hud.paint(graphics, app.objectFlags[state][5]);
        } else {
            if (timerBonusA.running) {
                TextRenderer.drawParagraph(graphics, Localizer.strings[77], 9, -1, screenHeight - TextRenderer.getLineHeight(9), screenWidth, false, false, 0, 0, 0);
            }
            if (timerBonusB.running) {
                TextRenderer.drawParagraph(graphics, Localizer.strings[78], 9, -1, screenHeight - TextRenderer.getLineHeight(9), screenWidth, false, false, 0, 0, 0);
            }
            graphics.drawImage(MenuScreen.backImage, 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (currentPlayer == 0) {
            menu.paintIfDirty(graphics, app.objectFlags[state][0]);
        }
        if (state != 15) {
            board.paint(graphics, app.objectFlags[state][3], false);
        }
        // During final-round states 7, 8, 12 and 13, shows the six given letters followed by the
        // four picks.
        if (currentRound == 4 && gameMode != 8 && (state == 7 || state == 8 || state == 12 || state == 13)) {
            TextRenderer.drawParagraph(graphics, "RSTLNE  " + (char) bonusLetters[0] + (char) bonusLetters[1] + (char) bonusLetters[2] + (char) bonusLetters[3], 9, -1, screenHeight - 27, screenWidth, false, false, 0, 0, 0);
        }
        if (timerBlink.checkExpired() && !blinkOn) {
            board.leftPanel.advance();
            board.rightPanel.advance();
            board.paint(graphics, false, true);
            blinkOn = true;
        }
        if (timerBonusA.running) {
            return;
        }
        switch (state) {
            case 0:
                return;
            // The reveal runs until advanceReveal returns false. The final round then skips the
            // menu and goes straight to the wheel slide in state 3.
            case 1:
                if (!board.advanceReveal()) {
                    if (!finalRound) {
                        this.setState((byte) 2);
                    } else {
                        this.setState((byte) 3);
                    }
                }
                return;
            case 2:
                // An opponent's menu choice is carried out only once 250 ms have passed since
                // lastTick. Until then this runs again every frame with no effect.
                if (currentPlayer != 0) {
                    lastTime = System.currentTimeMillis();
                    switch (tileResult) {
                        case 1:
                            if (lastTime - lastTick > 250L) {
                                selector = 1;
                                this.setState((byte) 8);
                                this.showMessage(TextRenderer.replace(Localizer.strings[20], "%p", currentPlayer + 1));
                                redrawAll = true;
                            }
                            break;
                        case 2:
                            spinMode = 1;
                            if (lastTime - lastTick > 250L) {
                                selector = 2;
                                players[currentPlayer].roundScore -= 250;
                                this.setState((byte) 6);
                            }
                            break;
                        default:
                            spinMode = 2;
                            if (lastTime - lastTick > 250L) {
                                selector = 0;
                                this.setState((byte) 3);
                                redrawAll = true;
                            }
                            break;
                    }
                }
                return;
            case 3:
                menu.tick();
                return;
            // The wheel turns while spins remain. After it stops, state 5 is entered once it has
            // stayed idle for more than 1000 ms.
            case 4:
                if (spinWheel.spinsRemaining > 0) {
                    spinWheel.updateSpin();
                } else if (System.currentTimeMillis() - spinWheel.idleSince > 1000L) {
                    this.setState((byte) 5);
                }
                return;
            case 5:
                switch (spinWheel.currentPrize(currentRound)) {
                    case 25000:
                    case 30000:
                    case 35000:
                    case 40000:
                    case 45000:
                    case 50000:
                    case 100000:
                        this.setState((byte) 12);
                }
                return;
            // An opponent's missed letter leaves state 6 showing its message. After that expires
            // the letter is revealed again, and a zero count ends the turn through finishTurn.
            case 6:
                if (currentPlayer != 0 && messageExpired) {
                    messageExpired = false;

                    lastLetterCount = board.revealLetter(keyboard.currentLetter());

                    if (lastLetterCount == 0) {
                        finishTurn();
                        return;
                    }

                    return;
                }
                return;
            // Runs after a letter is revealed or a solve is submitted. A true result from
            // checkGuess keeps the game in state 7 for later frames. A false one leads to another
            // turn if letters remain, or else to the round's payout.
            case 7:
                if (roundOver) {
                    board.checkGuess(roundOver);
                    if (!finalRound) {
                        this.setState((byte) 10);
                    } else {
                        // nextState is set after setState(18) because state 18 only starts its
                        // timer. The value is read later, when the animation ends in updateTimers.
                        this.setState((byte) 18);
                        nextState = 10;
                    }
                    return;
                }
                if (!board.checkGuess(roundOver)) {
                    if (!board.allRevealed()) {
                        if (!finalRound) {
                            this.setState((byte) 2);
                        } else {
                            this.setState((byte) 8);
                        }
                        return;
                    }
                    if (!finalRound) {
                        if (players[currentPlayer].hasJackpot) {
                            players[currentPlayer].roundScore += jackpot;
                            players[currentPlayer].hasJackpot = false;
                        }
                        // A solve while a spin offer is pending returns to state 2, which raises
                        // the offer again. pendingBonus then sends the answer on to state 9 or 10.
                        if (awaitingSpin) {
                            pendingBonus = true;
                            this.setState((byte) 2);
                            return;
                        }
                        if (currentPlayer == 0) {
                            this.setState((byte) 9);
                            return;
                        } else {
                            this.setState((byte) 10);
                            return;
                        }
                    } else {
                        this.setState((byte) 18);
                        nextState = 9;
                    }
                }
                return;
            // Solve entry. The cursor blinks every frame. An opponent copies the puzzle's letter
            // at the cursor into the keyboard after 100 ms and enters and advances it every 250
            // ms. tryPuzzleLetter returning false submits the answer through nextTurn, and a
            // timeout ends the turn.
            case 8:
                board.blinkCursor();
                board.cursorDirty = false;
                lastTime = System.currentTimeMillis();
                if (currentPlayer != 0) {
                    if (lastTime - lastTick > 100L) {
                        keyboard.setCursorFromLetter(board.puzzle.letters[board.row][board.column]);
                        board.setGuess(keyboard.currentLetter());
                    }
                    if (lastTime - lastTick > 250L) {
                        if (!tryPuzzleLetter(-1)) {
                            this.nextTurn();
                        }
                        lastTick = lastTime;
                    }
                }
                if (timeUp) {
                    this.finishTurn();
                    return;
                }
                return;
            case 12:
                if (!board.checkGuess(false)) {
                    this.setState((byte) 13);
                }
                return;
            case 15:
                return;
            case 17:
                graphics.setColor(10650703);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillTriangle(wedgeCoordsA[wedgeFrame][0], wedgeCoordsA[wedgeFrame][1], wedgeCoordsA[wedgeFrame][2], wedgeCoordsA[wedgeFrame][3], wedgeCoordsA[wedgeFrame][4], wedgeCoordsA[wedgeFrame][5]);
                graphics.fillTriangle(wedgeCoordsA[wedgeFrame][0], wedgeCoordsA[wedgeFrame][1], wedgeCoordsA[wedgeFrame][4], wedgeCoordsA[wedgeFrame][5], wedgeCoordsA[wedgeFrame][6], wedgeCoordsA[wedgeFrame][7]);
                return;
            case 18:
                graphics.setColor(10650703);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillTriangle(wedgeCoordsB[wedgeFrame][0], wedgeCoordsB[wedgeFrame][1], wedgeCoordsB[wedgeFrame][2], wedgeCoordsB[wedgeFrame][3], wedgeCoordsB[wedgeFrame][4], wedgeCoordsB[wedgeFrame][5]);
                graphics.fillTriangle(wedgeCoordsB[wedgeFrame][0], wedgeCoordsB[wedgeFrame][1], wedgeCoordsB[wedgeFrame][4], wedgeCoordsB[wedgeFrame][5], wedgeCoordsB[wedgeFrame][6], wedgeCoordsB[wedgeFrame][7]);
                return;
        }

    }

    /**
     * Routes a key to the current state. Keys are dropped while blocking timers run, and on
     * opponents' turns outside states 0, 4, 9, 10 and 11. The test '#' key and the pause keys are
     * handled before the per-state switch. Several branches only set flags or the dialog, and
     * timers started here finish the move on a later paint.
     */
    public final void handleKey(int key) {
        if (timerFrame.running && state == 3) {
            return;
        }
        if ((timerDelay.running || timerMessage.running || timerBonusA.running || timerSpinHold.running || timerAnswer.running || timerPrompt.running) && !WoFApp.suppressInput) {
            return;
        }
        // Test shortcut: marks every letter cell solved and jumps to the win or loss state for the
        // current player. The key then continues to the rest of this method.
        if (app.testKeys && key == '#' && state != 15 && state != 11 && state != 0 && state != 1 && gameMode != 8) {
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 14; col++) {
                    if (board.puzzle.letters[row][col] != 37) {
                        board.puzzle.solved[row][col] = true;
                    }
                }
            }
            if (currentPlayer == 0) {
                if (!finalRound) {
                    this.setState((byte) 9);
                } else {
                    this.setState((byte) 18);
                    nextState = 9;
                }
            } else {
                this.setState((byte) 10);
            }
        }
        if (gameMode == 8) {
            if (timerBonusA.running) {
                return;
            }
            // In mode 8, key -21 leaves through state 16. Menu screen 0 opens only when the return
            // screen is 0 or 1 and players[0] is active.
            if (key == -21) {
                this.setState((byte) 16);
                if ((app.returnScreen == 0 || app.returnScreen == 1) && players[0].active) {
                    app.gameCanvas.menu.setScreen((byte) 0);
                }
                return;
            }
        }
        // Keys -22 and -104 save and pause in every state except 15, and in every mode except 8.
        // So the -104 branch of state 8 below is reached only in mode 8.
        if (key == -22 || key == -104) {
            if (gameMode != 8 && state != 15) {
                // bonus letters picked so far are stored as unused until all four are chosen
                if (finalRound && spinCount < 4) {
                    for (int i = 0; i < spinCount; i++) {
                        board.usedLetters[bonusLetters[i] - 65] = false;
                    }
                    app.assetLoader.selectRecord(gameMode);
                    for (int i = 0; i < spinCount; i++) {
                        board.usedLetters[bonusLetters[i] - 65] = true;
                    }
                } else {
                    app.assetLoader.selectRecord(gameMode);
                }
                app.gameCanvas.pauseGame();
                return;
            }
        }
        // While an opponent plays, only these states take keys, so the human can move prompts and
        // end screens on but cannot act for the opponent.
        if (currentPlayer != 0 && state != 4 && state != 11 && state != 9 && state != 10 && state != 0) {
            return;
        }
        switch (state) {
            case 0:
                // At game over any key ends the game. Mode 4 first resets roundStart and the
                // opponents' counters so that the next run starts at level 0.
                if (gameOver) {
                    if (gameMode == 4) {
                        roundStart = 1;
                        for (int i = 0; i < 3; i++) {
                            if (players[i] != null) {
                                players[i].counter = 0;
                            }
                        }
                    }
                    this.setState((byte) 16);
                } else if (key == -20) {
                    this.setState((byte) 1);
                }
                return;
            case 2:
                switch (key) {
                    case -20:
                        if (selector == 0) {
                            spinMode = 2;
                            this.setState((byte) 3);
                        } else if (selector == 2) {
                            spinMode = 1;
                            players[currentPlayer].roundScore -= 250;
                            this.setState((byte) 6);
                        } else if (selector == 1) {
                            this.setState((byte) 8);
                        }
                        return;
                    case -6:
                        // Moves within firstCategory..lastCategory and wraps at either end. With
                        // range 0..2 and selector 2, the next step gives 3, which is past 2 and
                        // wraps to 0.
                        selector++;
                        frameCounter = 0;
                        redrawAll = true;
                        if (selector > lastCategory) {
                            selector = firstCategory;
                            return;
                        }
                        return;
                    case -1:
                        selector--;
                        frameCounter = 0;
                        redrawAll = true;
                        if (selector < firstCategory) {
                            selector = lastCategory;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 3:
                // Stops the slider only while it is moving. With test keys, a digit skips it: key
                // '7' minus 48 gives strength 7.
                if (key == -20 && menu.animating) {
                    hasDigit = false;
                    this.setState((byte) 4);
                }
                if (app.testKeys && key >= '0' && key <= '9') {
                    selectedDigit = key - 48;
                    hasDigit = true;
                    this.setState((byte) 4);
                    return;
                }
                return;
            case 4:
                // Test keys choose the outcome before the wheel stops. '1' keeps the real prize,
                // '2' to '6' force outcome states 20, 21, 22, 24 and 23, and '8' grants a free
                // spin.
                if (app.testKeys) {
                    switch (key) {
                        case '1':
                            lastNumber = 19;
                            return;
                        case '2':
                            lastNumber = 20;
                            return;
                        case '3':
                            lastNumber = 21;
                            return;
                        case '4':
                            lastNumber = 22;
                            return;
                        case '5':
                            lastNumber = 24;
                            return;
                        case '6':
                            lastNumber = 23;
                            return;
                        case '8':
                            players[currentPlayer].hasFreeSpin = true;
                            awaitingPrompt = false;
                            return;
                        default:
                            return;
                    }
                }
                return;
            case 6:
                switch (key) {
                    case -20:
                        handleLetterGuess();
                        return;
                    case -6:
                        keyboard.moveRow(true, spinMode);
                        return;
                    case -5:
                        keyboard.moveColumn(true, spinMode);
                        return;
                    case -2:
                        keyboard.moveColumn(false, spinMode);
                        return;
                    case -1:
                        keyboard.moveRow(false, spinMode);
                        return;
                    default:
                        return;
                }
            case 8:
                board.cursorDirty = false;
                switch (key) {
                    case -104:
                        board.setGuess((byte) 32);
                        return;
                    case -20:
                        // The keyboard's current item is either a letter code or one of the
                        // negative values -10, -3 or -2, which are handled below.
                        byte ch = keyboard.currentLetter();
                        switch (ch) {
                            case -10:
                                // In mode 8, -10 checks the first cell of the entry row, column 3.
                                // A letter there starts timerBonusA, which checkBonusSolved turns
                                // into the saved label. Otherwise timerBonusB shows its message.
                                // In other modes -10 submits the attempt.
                                if (gameMode == 8) {
                                    char puzzleChar = (char) board.letters[2][3];
                                    if (puzzleChar >= 'A' && puzzleChar <= 'Z') {
                                        timerBonusA.start(1000L);
                                        return;
                                    }
                                    timerBonusB.start(1000L);
                                    return;
                                }
                                this.nextTurn();
                                return;
                            case -3:
                                board.moveCursor(true);
                                return;
                            case -2:
                                board.moveCursor(false);
                                if (gameMode == 8) {
                                    board.setGuess((byte) 0);
                                }
                                return;
                            default:
                                // A letter is written at the cursor, and the attempt is submitted
                                // as soon as the whole puzzle reads correctly.
                                tryPuzzleLetter(ch);
                                if (board.isSolved()) {
                                    this.nextTurn();
                                }
                                return;
                        }
                    case -6:
                        keyboard.moveRow(true, (byte) 0);
                        return;
                    case -5:
                        keyboard.moveColumn(true, (byte) 0);
                        return;
                    case -2:
                        keyboard.moveColumn(false, (byte) 0);
                        return;
                    case -1:
                        keyboard.moveRow(false, (byte) 0);
                        return;
                    default:
                        return;
                }
            case 9:
            case 10:
                // Outside the final round -20 starts the next round, unless a single player has no
                // turns left, which ends the game. In the final round, or while waitingAnswer is
                // set, -20 closes the game, except that mode 4 only clears waitingAnswer.
                if (!finalRound && key == -20 && !waitingAnswer) {
                    if (singlePlayer && players[currentPlayer].turnsLeft == 0) {
                        outOfTurns = true;
                        this.setState((byte) 16);
                        return;
                    } else {
                        currentRound++;
                        dialog.setText("");
                        startRound();
                        return;
                    }
                } else if (key == -20) {
                    waitingAnswer = false;
                    if (gameMode == 4) {
                        return;
                    }
                    dialog.setText("");
                    this.setState((byte) 16);
                    return;
                } else {
                    return;
                }
            case 11:
                // Answers the state 11 prompt. The dialog text itself holds the selected option
                // and is compared against the localized strings. Most branches start timerAnswer,
                // which enters nextState after the given delay.
                if (key == -20) {
                    if (awaitingPrompt) {
                        awaitingPrompt = false;
                        if (dialog.text.compareTo(Localizer.strings[10]) == 0) {
                            players[currentPlayer].hasFreeSpin = false;
                        } else if (dialog.text.compareTo(Localizer.strings[46]) == 0) {
                            // This option uses up a turn in single-player games and can end the
                            // round at zero. With several players it passes play to the next
                            // player.
                            if (singlePlayer) {
                                ComputerPlayer player = players[currentPlayer];
                                --player.turnsLeft;
                                if (players[currentPlayer].turnsLeft == 0 && !finalRound) {
                                    roundOver = true;
                                    this.setState((byte) 7);
                                }
                            } else if (!singlePlayer) {
                                currentPlayer = (byte) ((currentPlayer + 1) % 3);
                                hud.showingMessage = false;
                            }
                        }
                        timerAnswer.start(200L);
                    } else if (awaitingJackpot) {
                        // The strings[47] option makes the dialog close into solve entry (state 8)
                        // instead of state 2.
                        if (dialog.text.compareTo(Localizer.strings[47]) == 0) {
                            nextState = 8;
                        }
                        timerAnswer.start(200L);
                    } else if (awaitingSpin) {
                        awaitingSpin = false;
                        nextState = 2;
                        if (currentPlayer != 0) {
                            timerSpinHold.start(2000L);
                        }

                        if (pendingBonus) {
                            if (currentPlayer == 0) {
                                nextState = 9;
                            } else {
                                nextState = 10;
                            }
                        }

                        // The risky option wins the mystery prize on a random 50/50, or always
                        // when a solve is pending. Otherwise the round score is zeroed, and
                        // timerPrompt ends the turn through finishTurn. The safe option adds 1000
                        // per letter: 2 letters give 2000.
                        if (choice != 0) {
                            if (FixedMath.randomBelow(2) == 1 || pendingBonus) {
                                players[currentPlayer].hasMysteryPrize = true;
                                dialog.setText(Localizer.strings[49]);
                                timerAnswer.start(2000L);
                            } else {
                                players[currentPlayer].roundScore = 0;
                                app.soundPlayer.play((byte) 7);
                                dialog.setCaption(Localizer.strings[52]);
                                dialog.setText(Localizer.strings[51]);
                                timerPrompt.start(2000L);
                            }
                            pendingBonus = false;
                        } else {
                            players[currentPlayer].roundScore += lastLetterCount * 1000;
                            timerAnswer.start(200L);
                        }
                    } else if (finalRound) {
                        dialog.setText("");
                        this.setState((byte) 16);
                    } else {
                        timerAnswer.start(200L);
                    }
                    // A timed-out turn passes play here rather than in finishTurn, which skips the
                    // rotation while timeUp is set.
                    if (!finalRound && timeUp) {
                        if (!singlePlayer) {
                            currentPlayer = (byte) ((currentPlayer + 1) % 3);
                        }
                        timeUp = false;
                    }
                    // Clears the flag of whoever is current now, which may already be the next
                    // player.
                    players[currentPlayer].hasJackpot = false;
                } else if (currentPlayer == 0 && (awaitingPrompt || awaitingJackpot || awaitingSpin) && (key == -1 || key == -6)) {
                    // Keys -1 and -6 switch between the two options of the prompt by replacing the
                    // dialog text, and for the spin offer also set choice.
                    if (dialog.text.compareTo(Localizer.strings[46]) == 0) {
                        dialog.setText(Localizer.strings[10]);
                    } else if (dialog.text.compareTo(Localizer.strings[10]) == 0) {
                        dialog.setText(Localizer.strings[46]);
                    } else if (dialog.text.compareTo(Localizer.strings[47]) == 0) {
                        dialog.setText(Localizer.strings[12]);
                    } else if (dialog.text.compareTo(Localizer.strings[12]) == 0) {
                        dialog.setText(Localizer.strings[47]);
                    } else if (dialog.text.compareTo(TextRenderer.replace(Localizer.strings[48], "%m", lastLetterCount * 1000)) == 0) {
                        dialog.setText(TextRenderer.replace(Localizer.strings[50], "%m", lastLetterCount * 1000));
                        choice = 1;
                    } else if (dialog.text.compareTo(TextRenderer.replace(Localizer.strings[50], "%m", lastLetterCount * 1000)) == 0) {
                        dialog.setText(TextRenderer.replace(Localizer.strings[48], "%m", lastLetterCount * 1000));
                        choice = 0;
                    }
                    redrawAll = true;
                    return;
                }
                return;
            case 13:
                switch (key) {
                    case -20:
                        // Records each pick. After three, the keyboard switches to mode 1 with its
                        // cursor at row 0, column 0. The fourth pick reveals all four letters and
                        // moves to the check in state 7.
                        keyboard.selectLetter();
                        bonusLetters[spinCount++] = keyboard.currentLetter();
                        if (spinCount == 3) {
                            spinMode = 1;
                            keyboard.column = 0;
                            keyboard.row = 0;
                        } else if (spinCount == 4) {
                            for (int i = 0; i < 4; i++) {
                                board.revealLetter(bonusLetters[i]);
                            }
                            this.setState((byte) 7);
                            return;
                        }
                        keyboard.moveColumn(true, spinMode);
                        return;
                    case -6:
                        keyboard.moveRow(true, spinMode);
                        return;
                    case -5:
                        keyboard.moveColumn(true, spinMode);
                        return;
                    case -2:
                        keyboard.moveColumn(false, spinMode);
                        return;
                    case -1:
                        keyboard.moveRow(false, spinMode);
                        return;
                    default:
                        return;
                }
            case 15:
                // The mode 4 waiting screen: -20 or -22 starts the round, and -21 returns the
                // canvas to state 0.
                if (key == -20 || key == -22) {
                    this.startRound();
                    return;
                } else if (key == -21) {
                    app.gameCanvas.setState((byte) 0);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Reveals the keyboard's current letter and reports the count. A miss sets nextState 2: for
     * player 0, timerPrompt ends the turn after 2 seconds, and for an opponent paint state 6 ends
     * it when the message expires. A hit applies the wheel outcome stored in prevState when
     * spinMode is 2, then checks the board in state 7.
     */
    private void handleLetterGuess() {
        keyboard.selectLetter();
        char letter = (char) keyboard.currentLetter();
        lastLetterCount = board.revealLetter(keyboard.currentLetter());
        if (lastLetterCount == 0) {
            app.soundPlayer.play((byte) 5);
            nextState = 2;
            if (currentPlayer == 0) {
                hud.showMessage(TextRenderer.replace(Localizer.strings[33], "%l", letter));
                // Incremented only for player 0's misses.
                passCount++;
                timerPrompt.start(2000L);
            } else {
                String prompt = LetterBoard.isVowel((byte) letter) ? Localizer.strings[34] : Localizer.strings[35];
                String msg = TextRenderer.replace(TextRenderer.replace(TextRenderer.replace(prompt, "%p", currentPlayer + 1), "%l", letter), "%%", articleFor(letter)) + Localizer.strings[36] + TextRenderer.replace(Localizer.strings[33], "%l", letter);
                showMessage(msg);
            }
        } else {
            if (currentPlayer == 0) {
                String countText = lastLetterCount > 1 ? Localizer.strings[95] : Localizer.strings[94];
                hud.showMessage(TextRenderer.replace(countText, "%l", lastLetterCount + " " + letter));
            } else {
                String prompt = LetterBoard.isVowel((byte) letter) ? Localizer.strings[34] : Localizer.strings[35];
                String msg = TextRenderer.replace(TextRenderer.replace(TextRenderer.replace(prompt, "%p", currentPlayer + 1), "%l", letter), "%%", articleFor(letter)) + Localizer.strings[36];
                String countText = lastLetterCount > 1 ? Localizer.strings[95] : Localizer.strings[94];
                showMessage(msg + TextRenderer.replace(countText, "%l", lastLetterCount + " " + letter));
            }
            if (spinMode == 2) {
                switch (prevState) {
                    case 19:
                        // Pays the landed prize once per revealed letter: a 500 prize with 3
                        // letters adds 1500.
                        players[currentPlayer].roundScore += spinWheel.currentPrize(currentRound) * lastLetterCount;
                        break;
                    case 22:
                        spinWheel.visible = false;
                        players[currentPlayer].hasFreeSpin = true;
                        spinWheel.resetSlot(4);
                        break;
                    case 23:
                        awaitingSpin = true;
                        spinWheel.setDoubleSlots();
                        break;
                    case 24:
                        players[currentPlayer].hasJackpot = true;
                        spinWheel.setHighSlot();
                        break;
                }
            }
            this.setState((byte) 7);
        }
    }

    /**
     * Writes one letter at the board cursor, taken from the keyboard when key is -1, and clears
     * that cell's matched flag first. The result of moving the cursor forward is returned. paint
     * state 8 treats false as the end of typing and submits.
     */
    private boolean tryPuzzleLetter(int key) {
        board.puzzle.matched[board.row][board.column] = false;
        if (key == -1) {
            board.setGuess(keyboard.currentLetter());
        } else {
            board.setGuess((byte) key);
        }
        return board.moveCursor(true);
    }

    /**
     * Submits a solve attempt. A wrong attempt erases every unsolved cell to 37. It ends the turn
     * outside the final round, with a state 11 message unless a single player is out of turns, and
     * in the final round it puts the cursor back at the start for another try. A right one pays
     * any jackpot and goes to the win or loss state.
     */
    private void nextTurn() {
        app.gameCanvas.keepFrameStart = false;
        if (!board.isSolved()) {
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 14; col++) {
                    if (!board.puzzle.solved[row][col]) {
                        board.letters[row][col] = 37;
                    }
                }
            }
            if (!finalRound) {
                nextState = 11;
                if (singlePlayer && players[currentPlayer].turnsLeft <= 0) {
                    nextState = 2;
                } else {
                    dialog.setCaption("");
                    dialog.setText(Localizer.strings[26] + Localizer.strings[3]);
                }
                this.finishTurn();
            } else {
                board.row = 0;
                board.column = 0;
                board.moveCursor(true);
                board.setGuess(keyboard.currentLetter());
            }
        } else {
            if (awaitingJackpot) {
                players[currentPlayer].roundScore += jackpot;
                awaitingJackpot = false;
            }
            if (currentPlayer == 0) {
                if (!finalRound) {
                    this.setState((byte) 9);
                } else {
                    this.setState((byte) 18);
                    nextState = 9;
                }
            } else {
                this.setState((byte) 10);
            }
        }
    }

    /**
     * Ends the current turn. An unused free spin is offered to the human, or spent by an opponent,
     * and the turn stays with the same player. Otherwise a turn is used or play passes on. A
     * timeout goes to a message or ends the round, and in all other cases nextState is entered and
     * then reset to 2.
     */
    private void finishTurn() {
        app.gameCanvas.keepFrameStart = false;
        if (currentPlayer == 0) {
            switch (gameMode) {
                case 0:
                case 1:
                case 2:
                case 4:
                    SaveManager.performance.addStat(2, 1, 1);
                    break;
                case 3:
                case 5:
                    SaveManager.performance.addStat(1, 1, 1);
                    break;
                case 6:
                    SaveManager.performance.addStat(3, 1, 1);
                    break;
            }
        }
        // awaitingPrompt stays set until the prompt is answered, which keeps finishTurn from
        // asking twice when it is called again.
        if (players[currentPlayer].hasFreeSpin && !awaitingPrompt) {
            awaitingPrompt = true;
            if (currentPlayer == 0) {
                dialog.setCaption(Localizer.strings[22]);
                dialog.setText(Localizer.strings[10]);
                nextState = 2;
                this.setState((byte) 11);
            } else {
                dialog.setCaption(Localizer.strings[22]);
                dialog.setText(TextRenderer.replace(Localizer.strings[23], "%p", currentPlayer + 1));
                players[currentPlayer].hasFreeSpin = false;
                nextState = 2;
                this.setState((byte) 11);
                timerAnswer.start(2000L);
            }
            return;
        }
        if (singlePlayer) {
            ComputerPlayer player = players[currentPlayer];
            --player.turnsLeft;
            if (players[currentPlayer].turnsLeft == 0 && !finalRound) {
                roundOver = true;
                this.setState((byte) 7);
                return;
            }
        } else {
            if (!timeUp) {
                // Rotation wraps modulo 3: player 2 passes to (2+1)%3 = 0. After a timeout it is
                // skipped here and done in handleKey state 11.
                currentPlayer = (byte) ((currentPlayer + 1) % 3);
                hud.showingMessage = false;
            }
        }
        if (timeUp) {
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 14; col++) {
                    board.puzzle.matched[row][col] = false;
                }
            }
            dialog.setCaption(Localizer.strings[24]);
            dialog.setText(Localizer.strings[25] + Localizer.strings[3]);
            if (finalRound) {
                roundOver = true;
                this.setState((byte) 7);
                return;
            } else {
                nextState = 2;
                this.setState((byte) 11);
                return;
            }
        }
        // nextState is read before it is reset, so callers that set it beforehand choose where the
        // turn ends.
        this.setState(nextState);
        nextState = 2;
    }

    /**
     * The message shows for 2 seconds. paint clears it and sets messageExpired, which paint state
     * 6 and updateTimers depend on.
     */
    private void showMessage(String text) {
        timerMessage.reset();
        this.message = text;
        messageExpired = false;
        timerMessage.start(2000L);
        redrawAll = true;
    }

    /**
     * Polls each timer once per frame, in a fixed order, so a frame where several expire together
     * runs their effects in this order. The state 3 slide rises from -104 by 8 every 50 ms: 13
     * steps reach 0. In other states it slides back down to -104 and requests partial repaints.
     */
    private void updateTimers() {
        if (timerPrompt.checkExpired()) {
            this.finishTurn();
        }
        if (timerAnswer.checkExpired()) {
            this.setState(nextState);
        }
        if (timerDelay.checkExpired()) {
            switch (state) {
                case 19:
                case 22:
                case 23:
                case 24:
                    messageExpired = false;
                    this.setState((byte) 6);
                    break;
                case 20:
                case 21:
                    messageExpired = false;
                    this.finishTurn();
                    break;
            }
        }
        if (timerShake.checkExpired()) {
            if (state == 3) {
                offset = offset + 8;
                if (offset < 0) {
                    timerShake.start(50L);
                } else {
                    offset = 0;
                    if (currentPlayer == 0) {
                        menu.start();
                    } else {
                        this.setState((byte) 4);
                    }
                }
            } else {
                offset = offset - 8;
                if (offset > -104) {
                    timerShake.start(50L);
                    needsRepaint = true;
                } else {
                    offset = -104;
                }
            }
            spinWheel.needsRedraw = true;
        }
        if (timerFrame.checkExpired()) {
            // In states 2, 6, 8 and 13 the frame timer only drives the 50 ms animation counter. In
            // states 17 and 18 it steps the wedge animation.
            if (state == 2 || state == 6 || state == 13 || state == 8) {
                ++frameCounter;
                timerFrame.start(50L);
            } else {
                if (state == 17) {
                    if (++wedgeFrame == wedgeCoordsA.length) {
                        this.setState((byte) 12);
                    } else {
                        timerFrame.start(80L);
                        redrawAll = true;
                    }
                } else if (state == 18) {
                    if (++wedgeFrame == wedgeCoordsB.length) {
                        this.setState(nextState);
                    } else {
                        timerFrame.start(80L);
                        redrawAll = true;
                    }
                }
            }
        }
    }

    /**
     * Mode 8 acceptance: when timerBonusA expires, row 2 columns 3 to 10 are read into
     * players[0].label, with non-letters as spaces and the result trimmed. Cells A, B and six
     * blanks give "AB". State 16 is entered and a menu screen is chosen by app.returnScreen.
     * Returning true ends that paint call.
     */
    private boolean checkBonusSolved() {
        if (timerBonusA.checkExpired()) {
            players[0].label = "";
            for (int col = 3; col < 11; col++) {
                char ch = (char) board.letters[2][col];
                if (ch >= 'A' && ch <= 'Z') {
                    ComputerPlayer player = players[0];
                    player.label += (char) board.letters[2][col];
                } else {
                    ComputerPlayer player = players[0];
                    player.label += ' ';
                }
            }
            players[0].label = players[0].label.trim();
            WoFApp.spareFlag = true;
            this.setState((byte) 16);
            if (app.returnScreen == 8) {
                app.gameCanvas.menu.setScreen((byte) 8);
            } else if (players[0].active) {
                app.gameCanvas.menu.setScreen((byte) 11);
            } else if (app.returnScreen == 1) {
                app.gameCanvas.menu.setScreen((byte) 1);
            } else {
                app.gameCanvas.menu.keyPressed(-20);
            }
            return true;
        }
        if (timerBonusB.checkExpired()) {
            redrawAll = true;
        }
        return false;
    }

    /**
     * Settles an opponent's spin offer 2 seconds after state 2 raised it. choice 0 adds 1000 per
     * letter. choice 1 loses the round score or wins the mystery prize on a 50/50 draw. Any expiry
     * returns true, which ends that paint call early.
     */
    private boolean updateSpinHold() {
        if (timerSpinHold.checkExpired()) {
            if (awaitingSpin) {
                awaitingSpin = false;
                if (choice == 0) {
                    players[currentPlayer].roundScore += lastLetterCount * 1000;
                    timerAnswer.start(2000L);
                } else {
                    if (FixedMath.randomBelow(2) == 1) {
                        players[currentPlayer].roundScore = 0;
                        app.soundPlayer.play((byte) 7);
                        dialog.setCaption(Localizer.strings[52]);
                        dialog.setText(Localizer.strings[51]);
                        timerPrompt.start(2000L);
                    } else {
                        players[currentPlayer].hasMysteryPrize = true;
                        dialog.setText(Localizer.strings[49]);
                        timerAnswer.start(2000L);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reads key and quoted-value pairs from the stream, ignoring spaces, tabs, line ends and '='
     * outside quotes. Bytes of a "cat" value go to the category buffer and bytes of a "gmd" value
     * to the puzzle buffer. Each closing quote after "gmd" builds one PuzzleRound. The fourth
     * returns PlayerSlots, and end of stream or any exception returns null.
     */
    public final PlayerSlots parseLevel(InputStream inputStream, boolean randomize) {
        StringBuffer buffer = new StringBuffer();
        PuzzleRound[] rounds = new PuzzleRound[4];
        int mode = 0;
        int bufferLen = 0;
        int count = 0;
        byte[] catBuffer = new byte[64];
        byte[] puzzleBuffer = new byte[59];
        // app.position counts every byte read, so afterwards it holds how far the stream was read.
        app.position = 0;

        try {
            int c;
            while ((c = inputStream.read()) != -1) {
                ++app.position;
                if (mode == 0) {
                    if (!isWhitespace(c) && c != '=') {
                        if (c == '\"') {
                            mode = 1;
                            bufferLen = 0;
                        } else {
                            buffer.append((char) c);
                        }
                    }
                } else if (c == '\"') {
                    if (buffer.toString().compareTo("gmd") == 0) {
                        // The category buffer is zeroed after each round so that a shorter
                        // category does not keep bytes from the previous one. A value longer than
                        // its buffer (64 or 59 bytes) throws, which is caught and gives null.
                        rounds[count++] = new PuzzleRound(catBuffer, puzzleBuffer);
                        for (int i = 0; i < catBuffer.length; i++) {
                            catBuffer[i] = 0;
                        }
                        if (count == 4) {
                            // steps wraps at the category's threshold before use: with threshold
                            // 5, steps 7 becomes 2, that index is returned, and steps is left at
                            // 3. A randomize call passes -1 for both indexes and leaves steps
                            // alone.
                            if (WoFApp.steps >= WoFApp.thresholds[WoFApp.puzzleCategory]) {
                                WoFApp.steps %= WoFApp.thresholds[WoFApp.puzzleCategory];
                            }
                            return new PlayerSlots(randomize ? -1 : 0, randomize ? -1 : WoFApp.steps++, rounds);
                        }
                    }
                    mode = 0;
                    buffer.setLength(0);
                    bufferLen = 0;
                } else if (buffer.toString().compareTo("cat") == 0) {
                    catBuffer[bufferLen++] = (byte) c;
                } else if (buffer.toString().compareTo("gmd") == 0) {
                    puzzleBuffer[bufferLen++] = (byte) c;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return null;
    }

    private static boolean isWhitespace(int b) {
        return b == '\t' || b == '\n' || b == '\r' || b == ' ';
    }

    /**
     * Maps 1 to 10 onto strings 54 to 63. Any other value gives an empty string. startRound uses
     * it for the round caption.
     */
    private static String ordinalText(int idx) {
        switch (idx) {
            case 1:
                return Localizer.strings[54];
            case 2:
                return Localizer.strings[55];
            case 3:
                return Localizer.strings[56];
            case 4:
                return Localizer.strings[57];
            case 5:
                return Localizer.strings[58];
            case 6:
                return Localizer.strings[59];
            case 7:
                return Localizer.strings[60];
            case 8:
                return Localizer.strings[61];
            case 9:
                return Localizer.strings[62];
            case 10:
                return Localizer.strings[63];
            default:
                return "";
        }
    }

    /**
     * Draws avatar seeds for both opponents with FixedMath.randomBelow. Each seed must differ from
     * player 0's matching seed, and the second opponent's must also differ from the first's. Mode
     * 4 sets both levels from roundStart, and other modes pass gameMode.
     */
    private void rollPlayers() {
        int s1;
        do {
            s1 = FixedMath.randomBelow(3);
        } while (s1 == players[0].avatar.seedA);
        int s2;
        do {
            s2 = FixedMath.randomBelow(8);
        } while (s2 == players[0].avatar.seedB);
        int s3;
        do {
            s3 = FixedMath.randomBelow(3);
        } while (s3 == players[0].avatar.seedC);
        int s4 = 0;
        do {
            s4 = FixedMath.randomBelow(3);
        } while (s1 == s4 || s4 == players[0].avatar.seedA);
        int s5 = 0;
        do {
            s5 = FixedMath.randomBelow(8);
        } while (s2 == s5 || s5 == players[0].avatar.seedB);
        int s6 = 0;
        do {
            s6 = FixedMath.randomBelow(3);
        } while (s3 == s6 || s6 == players[0].avatar.seedC);

        if (gameMode == 4) {
            players[1] = new ComputerPlayer(Math.min(2, roundStart / 4), s1, s2, s3, 1);
            players[2] = new ComputerPlayer(Math.min(2, roundStart / 4), s4, s5, s6, 2);
        } else {
            players[1] = new ComputerPlayer(gameMode, s1, s2, s3, 1);
            players[2] = new ComputerPlayer(gameMode, s4, s5, s6, 2);
        }
    }

    /**
     * The twelve listed letters get strings[80], all others strings[79]. The result fills %% in an
     * opponent's letter message.
     */
    private static String articleFor(char letter) {
        switch (letter) {
            case 'A':
            case 'E':
            case 'F':
            case 'H':
            case 'I':
            case 'L':
            case 'M':
            case 'N':
            case 'O':
            case 'R':
            case 'S':
            case 'X':
                return Localizer.strings[80];
            default:
                return Localizer.strings[79];
        }
    }
}
