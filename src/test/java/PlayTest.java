import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Games played by keys in MicroEmulator, from the start of WoFApp. */
public class PlayTest extends PhoneTest {
    /** Play with no name: the name board, its back arrow and Done, the avatar editor, the game menu; the name is kept. */
    @Test
    public void aNewPlayerEntersANameAndAnAvatar() throws Exception {
        Phone phone = Phone.english(home.getRoot());
        phone.press(Phone.SELECT);
        phone.game(8);
        assertEquals("Enter your name", phone.get("gameCanvas.game.board.puzzle.text"));
        // A, B, the back arrow under B, C, then Done in the middle of the bottom row
        phone.press(Phone.SELECT, Phone.RIGHT, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        // Back up to the letters, right to C, then down to Done: B was erased, so the name is AC.
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.RIGHT, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.menu(11);
        assertEquals("AC", phone.get("gameCanvas.game.players[0].label"));
        phone.press(Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.menu(1);
        assertEquals((byte) 4, phone.get("gameCanvas.game.players[0].avatar.seedB"));
        assertEquals((byte) 1, phone.get("gameCanvas.game.players[0].avatar.seedA"));
        phone.close();

        Phone again = Phone.english(home.getRoot());
        assertEquals("AC", again.get("gameCanvas.game.players[0].label"));
        assertEquals((byte) 4, again.get("gameCanvas.game.players[0].avatar.seedB"));
        // Play with a stored name skips the name board and opens the game menu.
        again.press(Phone.SELECT);
        again.menu(1);
    }

    /** Against easy opponents: intro, lit board, spin, a consonant paid, a vowel bought, a solve banked, computer turns, game over. */
    @Test
    public void aGameAgainstTheComputer() throws Exception {
        Phone phone = Phone.player(home.getRoot(), "TESTKEYS: 1");
        phone.press(Phone.SELECT);
        phone.menu(3);
        // Menu 3's second item: easy opponents.
        phone.press(Phone.DOWN, Phone.SELECT);
        phone.game(0);
        assertEquals("First Round", phone.get("gameCanvas.game.dialog.caption"));
        assertEquals("The category is PHRASE. Press Select.", phone.get("gameCanvas.game.dialog.text"));
        phone.press(Phone.SELECT);
        phone.game(2);
        // A cell of the second row is lit once the board is shown.
        assertTrue(((boolean[]) phone.get("gameCanvas.game.board.puzzle.lit[1]"))[3]);
        assertEquals((byte) 1, phone.get("gameCanvas.game.lastCategory")); // no vowel under $250
        phone.press(Phone.SELECT);
        phone.game(3);
        phone.press('5'); // five wedges on: $600
        phone.game(6);
        phone.press(Phone.SELECT); // B, once in BETTER LATE THAN NEVER
        phone.game(2);
        // $600 for the one B.
        assertEquals(600, phone.get("gameCanvas.game.players[0].roundScore"));
        assertEquals((byte) 2, phone.get("gameCanvas.game.lastCategory"));
        phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT); // buy a vowel: A
        phone.game(6);
        // The vowel costs $250: 600 − 250 = 350.
        assertEquals(350, phone.get("gameCanvas.game.players[0].roundScore"));
        phone.press(Phone.SELECT);
        phone.game(2);
        assertEquals(350, phone.get("gameCanvas.game.players[0].roundScore"));
        // # is the solve test key; the round is banked into totalScore.
        phone.press('#');
        phone.game(9);
        assertEquals(1000, phone.get("gameCanvas.game.players[0].totalScore"));
        phone.press(Phone.SELECT);
        phone.game(0);
        // The next round opens on the computer's turn.
        assertEquals((byte) 1, phone.get("gameCanvas.game.currentPlayer"));
        phone.press(Phone.SELECT);
        phone.waitFor("gameCanvas.game.state", 3); // the computer spins by itself
        assertEquals((byte) 1, phone.get("gameCanvas.game.currentPlayer"));
        while (!Arrays.toString((boolean[]) phone.get("gameCanvas.game.board.usedLetters")).contains("true")) {
            Thread.sleep(100); // until a computer calls a letter
        }
        phone.playToTheEnd();
        phone.menu(23);
        assertEquals(-1, phone.get("slots[0]")); // the finished game's save is gone
        phone.dismiss();
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT); // Main Menu
        phone.menu(0);
    }

    /** Solo: five turns a round, one less on each miss; when they run out the round ends and so does the game. */
    @Test
    public void aSoloGameEndsWhenTheTurnsRunOut() throws Exception {
        Phone phone = Phone.playing(home.getRoot(), 0, "TESTKEYS: 1");
        // Each spin with test key 2 loses a turn, so turnsLeft counts 5 down to 1.
        for (int turns = 5; turns > 0; turns--) {
            phone.game(2);
            assertEquals((byte) turns, phone.get("gameCanvas.game.players[0].turnsLeft"));
            phone.spin('5', '2'); // lose a turn
        }
        phone.game(10);
        assertEquals("You are out of turns. Press Select.", phone.get("gameCanvas.game.dialog.text"));
        phone.press(Phone.SELECT);
        phone.menu(23);
        // Five items here, against four after a challenge, which has no Play Again.
        assertEquals(5, phone.get("gameCanvas.menu.itemCount"));
    }

    /** Three solved rounds, then the bonus round: RSTLNE, three consonants and a vowel, the prize; badges and a trophy told and kept. */
    @Test
    public void theBonusRoundThenTheGameOverMenu() throws Exception {
        Phone phone = Phone.playing(home.getRoot(), 0, "TESTKEYS: 1");
        solveThreeRounds(phone);
        assertEquals("Bonus Round", phone.get("gameCanvas.game.dialog.caption"));
        phone.press(Phone.SELECT);
        phone.game(3);
        phone.press('3');
        phone.game(13);
        byte[][] puzzle = (byte[][]) phone.get("gameCanvas.game.board.puzzle.letters");
        boolean[][] shown = (boolean[][]) phone.get("gameCanvas.game.board.puzzle.solved");
        // Exactly the cells holding R, S, T, L, N or E are shown; blanks and other letters stay
        // hidden.
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 14; column++) {
                assertEquals("RSTLNE".indexOf(puzzle[row][column]) >= 0, shown[row][column]);
            }
        }
        // Four Selects take B, C, D and A, as checked below.
        phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        phone.game(8);
        assertEquals("BCDA", new String((byte[]) phone.get("gameCanvas.game.bonusLetters"), "ISO-8859-1"));
        int prize = (Integer) phone.get("gameCanvas.game.spinWheel.bonusPrizes[4]");
        boolean[] earned = (boolean[]) phone.get("SaveManager.badges.earned");
        earned[13] = true; // with the $5,000 badge of this game, the three big-round badges make a trophy
        earned[14] = true;
        phone.press('#');
        phone.game(9);
        // Three rounds banked at 1000 each, 3 × 1000 = 3000, plus the bonus prize.
        assertEquals(3000 + prize, phone.get("gameCanvas.game.players[0].totalScore"));
        phone.press(Phone.SELECT);
        phone.menu(23);
        // The badge message comes first, then the trophy message, one per Select.
        assertEquals("You earned 3 badges! See them in Records.", phone.get("gameCanvas.menu.messageBox.text"));
        phone.press(Phone.SELECT);
        assertEquals("You earned a trophy! See them in Records.", phone.get("gameCanvas.menu.messageBox.text"));
        // Stats, badges and trophies each open from the game-over menu, and SOFT_LEFT returns to
        // it.
        phone.press(Phone.SELECT, Phone.DOWN, Phone.SELECT);
        phone.menu(12);
        phone.press(Phone.SOFT_LEFT);
        phone.menu(23);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.menu(17);
        phone.press(Phone.SOFT_LEFT);
        phone.menu(23);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.waitFor("gameCanvas.state", 4);
        phone.press(Phone.SOFT_LEFT);
        phone.menu(23);
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.SELECT); // Play Again
        phone.game(0);
        assertEquals((byte) 3, phone.get("gameCanvas.game.gameMode"));
        phone.close();

        // The badges earned and the trophy are read back from the record stores after the restart.
        Phone again = Phone.english(home.getRoot());
        boolean[] kept = (boolean[]) again.get("SaveManager.badges.earned");
        assertTrue(kept[0] && kept[5] && kept[12]);
        assertTrue(((boolean[]) again.get("SaveManager.trophies.unlocked"))[2]);
    }

    /** Solo, past the first intro: the three rounds solved by the test key; the bonus round's intro is shown. */
    private static void solveThreeRounds(Phone phone) throws Exception {
        for (int round = 1; round <= 3; round++) {
            phone.game(2);
            phone.press('#');
            phone.game(9);
            phone.press(Phone.SELECT);
            phone.game(0);
            // Round three's intro is the bonus round's, so it is left for the caller to check or
            // pass.
            if (round < 3) {
                phone.press(Phone.SELECT);
            }
        }
    }

    /** From the bonus round's intro: the wheel stopped, RSTLNE shown, B C D A picked; the solve has begun. */
    private static void pickBonusLetters(Phone phone) throws Exception {
        phone.press(Phone.SELECT);
        phone.game(3);
        phone.press('3');
        phone.game(13);
        // Four Selects take B, C, D and A, and the solve begins (state 8).
        phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        phone.game(8);
    }

    /** The bonus clock runs out while the solve is shown: the prize is lost, and the message says which it was. */
    @Test
    public void theBonusClockRunsOutAsThePuzzleIsSolved() throws Exception {
        Phone phone = Phone.playing(home.getRoot(), 0, "TESTKEYS: 1");
        solveThreeRounds(phone);
        pickBonusLetters(phone);
        phone.press('#');
        // Waits for state 18, the solve being shown, before moving the clock back.
        phone.waitFor("gameCanvas.game.state", 18);
        phone.set("gameCanvas.game.frameStart", System.currentTimeMillis() - 120000L); // the two minutes are up
        phone.game(9);
        assertEquals("Sorry", phone.get("gameCanvas.game.dialog.caption"));
        int prize = (Integer) phone.get("gameCanvas.game.spinWheel.bonusPrizes[4]");
        // The message names the lost prize, and the total holds only the three rounds.
        assertEquals("The bonus prize was $" + prize + ". Total: $3000", phone.get("gameCanvas.game.dialog.text"));
        assertEquals(3000, phone.get("gameCanvas.game.players[0].totalScore"));
    }

    /** Round two's Jackpot grows with every money spin; in the bonus round the two minutes run out and the prize is lost. */
    @Test
    public void theJackpotGrowsAndTheBonusClockRunsOut() throws Exception {
        Phone phone = Phone.player(home.getRoot(), "TESTKEYS: 1");
        phone.press(Phone.SELECT);
        phone.menu(3);
        phone.press(Phone.SELECT);
        for (int round = 1; round <= 3; round++) {
            phone.game(0);
            phone.press(Phone.SELECT);
            if (round == 2) {
                // Round two: a money spin with no outcome key; the wedge's value is added to the
                // $5000 Jackpot.
                phone.spin('5', 0);
                int prize = ((int[]) phone.get("gameCanvas.game.spinWheel.slotValues"))[4];
                assertTrue(prize > 0);
                assertEquals(5000 + prize, phone.get("gameCanvas.game.jackpot"));
                // Select takes the letter offered.
                phone.press(Phone.SELECT);
            }
            phone.game(2);
            phone.press('#');
            phone.game(9);
            phone.press(Phone.SELECT);
        }
        phone.game(0);
        pickBonusLetters(phone);
        phone.set("gameCanvas.game.frameStart", System.currentTimeMillis() - 120000L); // the clock has run two minutes
        // The clock ran out before any solve: state 10 with only the 3000 from the rounds.
        phone.game(10);
        assertEquals("Time's Up", phone.get("gameCanvas.game.dialog.caption"));
        assertEquals(3000, phone.get("gameCanvas.game.players[0].totalScore"));
        phone.press(Phone.SELECT);
        phone.menu(23);
    }

    /** Challenge: the range draws a target between the JAD limits; the end tells whether it was beaten, and a win counts. */
    @Test
    public void aChallengeAgainstATarget() throws Exception {
        Phone phone = Phone.player(home.getRoot(), "TESTKEYS: 1");
        phone.press(Phone.DOWN, Phone.SELECT);
        phone.menu(5);
        phone.press(Phone.SELECT); // low: between 3000 and 8000
        phone.menu(6);
        int target = (Integer) phone.get("gameCanvas.game.recordScore");
        // The target is drawn in steps of 50 within the JAD's limits.
        assertTrue(target >= 3000 && target <= 8000 && target % 50 == 0);
        assertEquals("Your target is $" + target + ". Score more than that to win the challenge.",
                phone.get("gameCanvas.menu.messageBox.text"));
        phone.press(Phone.SELECT);
        phone.game(0);
        assertEquals((byte) 6, phone.get("gameCanvas.game.gameMode"));
        phone.playToTheEnd();
        phone.menu(23);
        int score = (Integer) phone.get("gameCanvas.game.players[0].totalScore");
        assertEquals("You scored $" + score + " and beat the target of $" + target + "!",
                phone.get("gameCanvas.menu.messageBox.text"));
        // One challenge win counted; the lost challenge below leaves it at 1.
        assertEquals(1, ((int[]) phone.get("SaveManager.badges.counters"))[15]);
        phone.dismiss();
        assertEquals(4, phone.get("gameCanvas.menu.itemCount")); // no Play Again after a challenge
        phone.press(Phone.UP, Phone.SELECT, Phone.SELECT);
        phone.menu(1);
        phone.press(Phone.DOWN, Phone.SELECT);
        phone.menu(5);
        phone.press(Phone.UP, Phone.SELECT); // high: between 20000 and 40000
        phone.menu(6);
        target = (Integer) phone.get("gameCanvas.game.recordScore");
        phone.press(Phone.SELECT);
        phone.game(0);
        phone.press(Phone.SELECT);
        // Five lost turns score $0, so the high target is not beaten.
        phone.loseTurns(5);
        phone.game(10);
        phone.press(Phone.SELECT);
        phone.menu(23);
        assertEquals("You scored $0. The target was $" + target + ".", phone.get("gameCanvas.menu.messageBox.text"));
        assertEquals(1, ((int[]) phone.get("SaveManager.badges.counters"))[15]);
    }

    /** The right soft key saves and pauses; Resume goes on; Quit leaves; Continue after a restart restores it; a new game asks first. */
    @Test
    public void pauseSaveAndContinue() throws Exception {
        Phone phone = Phone.playing(home.getRoot(), 1, "TESTKEYS: 1");
        // Against one easy computer: a money spin, then Select takes the B.
        phone.spin('5', 0);
        phone.press(Phone.SELECT);
        phone.game(2);
        phone.press(Phone.SOFT_RIGHT);
        phone.menu(24);
        // Pausing saved the game in slot 0.
        assertEquals(0, phone.get("slots[0]"));
        phone.press(Phone.SELECT);
        phone.game(2);
        assertEquals(600, phone.get("gameCanvas.game.players[0].roundScore"));
        phone.press(Phone.SOFT_RIGHT);
        phone.menu(24);
        // Quit and confirm: the main menu now offers Continue.
        phone.press(Phone.UP, Phone.SELECT);
        phone.menu(25);
        phone.press(Phone.UP, Phone.SELECT);
        phone.menu(0);
        assertEquals("Continue", phone.get("gameCanvas.menu.items[0]"));
        // Kept to compare with the board after the restart.
        String board = Arrays.deepToString((boolean[][]) phone.get("gameCanvas.game.board.puzzle.solved"));
        phone.close();

        Phone again = Phone.english(home.getRoot());
        assertEquals("Continue", again.get("gameCanvas.menu.items[0]"));
        again.press(Phone.SELECT);
        again.game(2);
        assertEquals((byte) 1, again.get("gameCanvas.game.currentRound"));
        assertEquals((byte) 0, again.get("gameCanvas.game.currentPlayer"));
        assertEquals(600, again.get("gameCanvas.game.players[0].roundScore"));
        assertEquals("PHRASE", again.get("gameCanvas.game.board.puzzle.text"));
        assertEquals(board, Arrays.deepToString((boolean[][]) again.get("gameCanvas.game.board.puzzle.solved")));
        assertTrue(((boolean[][]) again.get("gameCanvas.game.board.puzzle.lit"))[1][1]);
        assertTrue(((boolean[]) again.get("gameCanvas.game.board.usedLetters"))[1]);
        again.press(Phone.SOFT_RIGHT);
        again.menu(24);
        again.press(Phone.UP, Phone.SELECT);
        again.menu(25);
        again.press(Phone.UP, Phone.SELECT);
        again.menu(0);
        // Starting a new game over a saved one asks first on screen 28; going on deletes the save.
        again.press(Phone.DOWN, Phone.SELECT);
        again.menu(1);
        again.press(Phone.SELECT);
        again.menu(2);
        again.press(Phone.DOWN, Phone.SELECT);
        again.menu(28);
        again.press(Phone.SELECT);
        again.menu(3);
        assertEquals(-1, again.get("slots[0]"));
    }

    /** Wedges in a solo game: pay per letter, a wrong solve, Bankrupt, Free Spin and its token, the wild card, Mystery, Jackpot. */
    @Test
    public void theWedgesAndTheirRules() throws Exception {
        Phone phone = Phone.playing(home.getRoot(), 0, "TESTKEYS: 1");
        phone.spin('5', 0); // $600
        phone.press(Phone.SELECT); // B, once
        phone.game(2);
        assertEquals(600, phone.get("gameCanvas.game.players[0].roundScore"));

        phone.press(Phone.DOWN, Phone.SELECT); // solve, and give no answer
        phone.game(8);
        // Down to Done and pick it with no letters entered, which is a wrong answer.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.SELECT);
        phone.game(11);
        assertEquals("Sorry, that is not the answer. Press Select.", phone.get("gameCanvas.game.dialog.text"));
        phone.press(Phone.SELECT);
        phone.game(2);
        // A wrong solve costs a solo turn: 5 to 4.
        assertEquals((byte) 4, phone.get("gameCanvas.game.players[0].turnsLeft"));

        phone.spin('5', '3'); // Bankrupt
        phone.game(2);
        // Bankrupt empties the round score and costs a turn: 4 to 3.
        assertEquals(0, phone.get("gameCanvas.game.players[0].roundScore"));
        assertEquals((byte) 3, phone.get("gameCanvas.game.players[0].turnsLeft"));

        phone.spin('5', '4'); // Free Spin, won with a letter on the board
        // T must be on the board for the Free Spin to be won.
        phone.pick('T');
        phone.game(2);
        assertEquals(true, phone.get("gameCanvas.game.players[0].hasFreeSpin"));
        phone.spin('5', '2'); // Lose a Turn: the token keeps the turn
        phone.game(11);
        assertEquals("Use your Free Spin and keep your turn?", phone.get("gameCanvas.game.dialog.text"));
        phone.press(Phone.SELECT);
        phone.game(2);
        assertEquals(false, phone.get("gameCanvas.game.players[0].hasFreeSpin"));
        // The token kept the turn, so turns stay at 3.
        assertEquals((byte) 3, phone.get("gameCanvas.game.players[0].turnsLeft"));

        phone.spin('5', '8'); // the wild card is a token too; keep it and let the turn go
        // 2 loses the turn, which brings up the offer for the token.
        phone.press('2');
        phone.game(11);
        // Down moves to the other choice, whose text is checked.
        phone.press(Phone.DOWN);
        assertEquals("Keep your Free Spin and pass the turn?", phone.get("gameCanvas.game.dialog.text"));
        phone.press(Phone.SELECT);
        phone.game(2);
        assertEquals(true, phone.get("gameCanvas.game.players[0].hasFreeSpin"));
        // Passing costs the turn, 3 to 2, and the token is kept.
        assertEquals((byte) 2, phone.get("gameCanvas.game.players[0].turnsLeft"));

        phone.spin('5', '6'); // Mystery: take $1,000 a letter
        phone.pick('R');
        phone.game(11);
        // $2000 means R shows twice at $1,000 each.
        assertEquals("Take $2000 and play on?", phone.get("gameCanvas.game.dialog.text"));
        phone.press(Phone.SELECT);
        phone.game(2);
        // The round score was 0 after Bankrupt, so it is now 2000.
        assertEquals(2000, phone.get("gameCanvas.game.players[0].roundScore"));

        phone.spin('5', '5'); // Jackpot: solve now for the round prize
        phone.pick('L');
        phone.game(11);
        assertEquals("Jackpot", phone.get("gameCanvas.game.dialog.caption"));
        // Up moves to the choice to solve now.
        phone.press(Phone.UP);
        assertEquals("Solve now to win the Jackpot?", phone.get("gameCanvas.game.dialog.text"));
        phone.press(Phone.SELECT);
        phone.game(8);
        byte[][] puzzle = (byte[][]) phone.get("gameCanvas.game.board.puzzle.letters");
        boolean[][] shown = (boolean[][]) phone.get("gameCanvas.game.board.puzzle.solved");
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 14; column++) {
                // % marks a blank cell; every letter still hidden is picked to finish the solve.
                if (puzzle[row][column] != '%' && !shown[row][column]) {
                    phone.pick((char) puzzle[row][column]);
                }
            }
        }
        phone.game(9);
        assertEquals(7000, phone.get("gameCanvas.game.players[0].totalScore"));
    }

    /** A hard computer reads word starts on the board, a word that ends a row after a blank among them, and calls a letter. */
    @Test
    public void aHardComputerReadsAWordAtTheEndOfARow() throws Exception {
        Phone phone = Phone.playing(home.getRoot(), 3, "TESTKEYS: 1");
        phone.game(2);
        // Replaces the puzzle: the third row is LET THE SUN IN, the others blank; % marks the
        // blanks inside a row and spaces separate the rows.
        phone.set("gameCanvas.game.board.puzzle", phone.loader.loadClass("PuzzleRound").getConstructor(String.class, byte[].class)
                .newInstance("PHRASE", "%%%%%%%%%%%%%% %%%%%%%%%%%%%% LET%THE%SUN%IN %%%%%%%%%%%%%%".getBytes("ISO-8859-1")));
        phone.spin('5', 0);
        phone.pick('N'); // the N of IN is shown
        phone.game(2);
        phone.spin('5', '2'); // the turn goes to the computers
        long end = System.currentTimeMillis() + 60000;
        String used;
        // Loops until a second letter is used, that is, until the first and last true are at
        // different places.
        while ((used = Arrays.toString((boolean[]) phone.get("gameCanvas.game.board.usedLetters"))).indexOf("true")
                == used.lastIndexOf("true")) {
            assertTrue("a computer calls a letter", System.currentTimeMillis() < end);
            byte state = (Byte) phone.get("gameCanvas.game.state");
            // Intro and message states wait for Select; computer turns run by themselves.
            if (state == 0 || state == 11) {
                phone.press(Phone.SELECT);
            }
            Thread.sleep(200);
        }
    }

    /** A lost game against the computer with 3 of 4 letters right counts for 75% accuracy, not as a win (GAPS.md section 4). */
    @Test
    public void accuracyOfALostGameIsNotAWin() throws Exception {
        // B, V and A are right and C is not: 3 of 4 = 75%.
        Phone phone = Phone.playing(home.getRoot(), 1, "TESTKEYS: 1");
        phone.spin('5', 0);
        phone.pick('B');
        phone.game(2);
        phone.spin('5', 0);
        phone.pick('V');
        phone.game(2);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.game(6);
        phone.pick('A');
        phone.game(2);
        phone.spin('5', 0);
        phone.pick('C'); // not on the board: the turn goes to the computer
        phone.waitFor("gameCanvas.game.currentPlayer", 1);
        phone.playToTheEnd();
        phone.menu(23);
        int[] counters = (int[]) phone.get("SaveManager.badges.counters");
        assertEquals("wins against the computer", 0, counters[8]);
        assertEquals(false, ((boolean[]) phone.get("SaveManager.badges.earned"))[20]);
        assertEquals("75% games against the computer", 1, counters[11]);
    }

    /** The shipped JAD has no test keys: # and the digits do nothing in a game. */
    @Test
    public void theShippedJadHasNoTestKeys() throws Exception {
        Phone phone = Phone.playing(home.getRoot(), 0);
        phone.game(2);
        // Without TESTKEYS, # does not solve, so the state stays 2.
        phone.press('#');
        Thread.sleep(300);
        assertEquals((byte) 2, phone.get("gameCanvas.game.state"));
        phone.press(Phone.SELECT);
        phone.game(3);
        // Without TESTKEYS, 5 does not stop the wheel, so the state stays 3.
        phone.press('5');
        Thread.sleep(300);
        assertEquals((byte) 3, phone.get("gameCanvas.game.state"));
    }
}
