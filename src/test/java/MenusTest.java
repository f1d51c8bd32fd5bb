/*
 * Drives the game's menus through Phone: it presses keys, waits for menu screens by number, then
 * reads game and SaveManager fields by path. Each test gets a fresh temporary home from
 * PhoneTest's rule, so record stores do not carry over between tests. A second Phone on the same
 * home within a test does see what the first saved before close. assertRibbon checks a ribbon
 * view's cursor, its level title and the badge's text and earned flag together.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/** Records, options, help, about, more games, exit, interruptions and the demo build, by keys from WoFApp's start. */
public class MenusTest extends PhoneTest {
    /** A played game shows in Stats; Badges and Trophies open their ribbon views, which move by the arrows; Reset empties them. */
    @Test
    public void recordsShowStatsBadgesAndTrophiesUntilReset() throws Exception {
        Phone phone = Phone.playing(home.getRoot(), 0, "TESTKEYS: 1");
        // Five lost turns end a solo game; game state 10 is the out-of-turns message, and Select
        // then leads to menu 23.
        phone.loseTurns(5);
        phone.game(10);
        phone.press(Phone.SELECT);
        phone.menu(23);
        phone.dismiss();
        // Up from the first item of the game-over menu reaches its last item, Main Menu.
        phone.press(Phone.UP, Phone.SELECT);
        phone.menu(0);
        phone.press(Phone.DOWN, Phone.SELECT);
        phone.menu(7);
        phone.press(Phone.SELECT);
        phone.menu(12);
        phone.press(Phone.SELECT);
        phone.menu(13);
        // The whole statistics text is one menu item, one counter per line; the single badge is
        // the one for a first solo game.
        assertEquals("Winnings: 0\nTurns lost: 5\nSolo games: 1\nGames against the computer: 0\nChallenges: 0\n"
                + "Solo wins: 0\nWins against the computer: 0\nChallenges won: 0\nTrophies: 0\nBadges: 1\n",
                phone.get("gameCanvas.menu.items[0]"));
        phone.press(Phone.SOFT_LEFT);
        phone.menu(12);
        phone.press(Phone.DOWN, Phone.SELECT);
        phone.menu(14);
        // Screen 14 lists fewer lines than screen 13 for the same played game.
        assertEquals("Winnings: 0\nTurns lost: 5\nBadges: 1\n", phone.get("gameCanvas.menu.items[0]"));
        phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        phone.menu(7);

        phone.press(Phone.DOWN, Phone.SELECT);
        phone.menu(17);
        phone.press(Phone.SELECT); // solo badges
        // The badge view is a canvas state (3), not a menu screen, so it is awaited on
        // gameCanvas.state.
        phone.waitFor("gameCanvas.state", 3);
        assertRibbon(phone, 0, "Games Played", "Play your first solo game.", true);
        phone.press(Phone.DOWN);
        // Down from badge 0 lands on 5, and on the next level title, so each row holds a run of
        // badges.
        assertRibbon(phone, 5, "Wins and Bonus Rounds", "Win your first solo game.", false);
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.LEFT);
        assertRibbon(phone, 6, "Wins and Bonus Rounds", "Win 25 solo games.", false);
        phone.press(Phone.UP);
        // Up from badge 6 returns to 0, not 1.
        assertRibbon(phone, 0, "Games Played", "Play your first solo game.", true);
        phone.press(Phone.SOFT_LEFT);
        phone.menu(17);
        // Back to Records, where two Downs from the first item reach Trophies, which opens canvas
        // state 4.
        phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.waitFor("gameCanvas.state", 4);
        assertEquals("Solo", phone.get("SaveManager.trophies.categoryNames[0]"));
        assertEquals("Every solo badge for games played.", phone.get("SaveManager.trophies.trophyNames[0]"));
        // the trophy art recoloured through its palette: bronze for the third level, copper for the first
        assertEquals(0x7C5C04, phone.pixel("gameCanvas.ribbonView.trophyLayerImage", 0));
        // pixel masks off the alpha byte, so only RGB is compared; both images are read at their
        // top-left pixel.
        assertEquals(0x7F250E, phone.pixel("gameCanvas.ribbonView.trophyHighlightImage", 0));
        phone.press(Phone.SOFT_LEFT);
        phone.menu(7);

        // Back to the main menu, then its third item, Options; Up from Options' first item wraps
        // to Reset, and its confirmation leads to screen 10.
        phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.menu(8);
        phone.press(Phone.UP, Phone.SELECT);
        phone.menu(9);
        phone.press(Phone.SELECT);
        phone.menu(10);
        // Checks that every flag is false by looking for true in the array's text form.
        assertFalse(Arrays.toString((boolean[]) phone.get("SaveManager.badges.earned")).contains("true"));
        assertEquals("[0, 0, 0]", Arrays.toString((int[]) phone.get("SaveManager.performance.sessionCounts")));
    }

    /**
     * position is the badge number, while index selects the level title. Titles are kept per row
     * and descriptions per badge: badges 5 and 6 share the title Wins and Bonus Rounds.
     */
    private static void assertRibbon(Phone phone, int badge, String level, String text, boolean earned) throws Exception {
        assertEquals(badge, phone.get("gameCanvas.ribbonView.position"));
        int index = (Integer) phone.get("gameCanvas.ribbonView.index");
        assertEquals(level, phone.get("SaveManager.badges.titles[" + index + "]"));
        assertEquals(text, phone.get("SaveManager.badges.descriptions[" + badge + "]"));
        assertEquals(earned, phone.get("SaveManager.badges.earned[" + badge + "]"));
    }

    /** Options: the avatar parts, the name board again, sound on through the phone's MIDI player and off; reset forgets the player. */
    @Test
    public void optionsAvatarNameSoundAndReset() throws Exception {
        Phone phone = Phone.playing(home.getRoot(), 0, "TESTKEYS: 1");
        phone.spin('5', '2'); // a turn lost, then leave the saved game
        phone.game(2);
        // Right soft key pauses (24); two Up and Select steps leave the game, which stays saved.
        phone.press(Phone.SOFT_RIGHT);
        phone.menu(24);
        phone.press(Phone.UP, Phone.SELECT);
        phone.menu(25);
        phone.press(Phone.UP, Phone.SELECT);
        phone.menu(0);
        // With a saved game, Continue is the main menu's first item, so Options is three Downs
        // away here but two in the other tests.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.menu(8);
        assertEquals("[Avatar, Name, Sound: Off, Language, Reset]", Arrays.toString((Object[]) phone.get("gameCanvas.menu.items")));

        phone.press(Phone.SELECT);
        phone.menu(11);
        // The same keys as in PlayTest's new player set seedB to 4 and seedA to 1.
        phone.press(Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.menu(8);
        assertEquals((byte) 4, phone.get("gameCanvas.game.players[0].avatar.seedB"));
        assertEquals((byte) 1, phone.get("gameCanvas.game.players[0].avatar.seedA"));

        phone.press(Phone.DOWN, Phone.SELECT);
        phone.game(8);
        // Row 2 of the name board holds the name typed so far, padded, hence the trim.
        assertEquals("AB", new String((byte[]) phone.get("gameCanvas.game.board.letters[2]"), "ISO-8859-1").trim());
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT); // C
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT); // Done
        phone.menu(8);
        assertEquals("ABC", phone.get("gameCanvas.game.players[0].label"));

        phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals("Sound: On", phone.get("gameCanvas.menu.items[2]"));
        assertEquals(true, phone.get("soundPlayer.player.started"));
        // call runs getContentType on the phone's event thread, like every key press.
        assertEquals("audio/midi", phone.call("soundPlayer.player", "getContentType"));
        phone.press(Phone.SELECT);
        assertEquals("Sound: Off", phone.get("gameCanvas.menu.items[2]"));
        // Turning sound off drops the player object altogether.
        assertEquals(null, phone.get("soundPlayer.player"));

        // The cursor stays on Sound after toggling, so two Downs reach Reset; confirming empties
        // the name and avatar seeds.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.menu(9);
        phone.press(Phone.SELECT);
        phone.menu(10);
        assertEquals("", phone.get("gameCanvas.game.players[0].label"));
        assertEquals((byte) 0, phone.get("gameCanvas.game.players[0].avatar.seedB"));
        phone.press(Phone.SELECT);
        phone.menu(8);
        phone.close();

        // A restart on the same home shows that the reset was stored, not only held in memory.
        Phone again = Phone.english(home.getRoot());
        assertEquals("Play", again.get("gameCanvas.menu.items[0]")); // no saved game to continue
        again.press(Phone.SELECT);
        again.game(8); // and no name
    }

    /** Help's text screens scroll with up and down; About shows the JAD's version. */
    @Test
    public void helpScrollsAndAboutShowsTheVersion() throws Exception {
        Phone phone = Phone.english(home.getRoot());
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        // Three Downs from Play reach Help (18); its topics open screens 19, 20 and 21.
        phone.menu(18);
        for (int topic = 0; topic < 3; topic++) {
            phone.press(Phone.SELECT);
            phone.menu(19 + topic);
            phone.press(Phone.DOWN, Phone.DOWN);
            // Each Down scrolls one line from 0; one Up steps back to 1.
            assertEquals(2, phone.get("TextRenderer.scrollOffset"));
            phone.press(Phone.UP);
            assertEquals(1, phone.get("TextRenderer.scrollOffset"));
            phone.press(Phone.SOFT_LEFT);
            phone.menu(18);
            // Back on Help the cursor is on the first topic again, so topic + 1 Downs select the
            // next one: after topic 1, two Downs reach item 2.
            for (int down = 0; down <= topic; down++) {
                phone.press(Phone.DOWN);
            }
        }
        // Four Downs from the first main-menu item reach About, screen 22.
        phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.menu(22);
        assertTrue(((String) phone.get("gameCanvas.menu.items[0]")).startsWith("Version 1.0.0\n"));
    }

    /** More Games hands the JAD's address to the phone, or shows screen 27 when it says true; Exit asks, then saves and ends. */
    @Test
    public void moreGamesAndExit() throws Exception {
        Phone phone = Phone.english(home.getRoot());
        // Standard output is captured so that the emulator's message for the platform request can
        // be checked, and restored in finally even when a key press fails.
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setOut(new PrintStream(shown, true));
        try {
            // Two Ups wrap to More Games, the item before Exit.
            phone.press(Phone.UP, Phone.UP, Phone.SELECT);
            // Waits before restoring System.out, so that output written just after the keys still
            // lands in the buffer.
            Thread.sleep(500);
        } finally {
            System.setOut(out);
        }
        assertTrue(shown.toString().contains("handle the following URL: http://example.com/games"));
        // Down from More Games reaches Exit, which asks first (26); Select on the default answer,
        // No, returns to the main menu.
        phone.press(Phone.DOWN, Phone.SELECT);
        phone.menu(26);
        phone.press(Phone.SELECT); // No
        phone.menu(0);
        phone.press(Phone.UP, Phone.SELECT);
        phone.menu(26);
        phone.press(Phone.UP);
        // Only keyPressed is sent here; press would also send keyReleased after Yes has begun
        // ending the game.
        phone.call("gameCanvas", "keyPressed", Phone.SELECT); // Yes
        // The game loop's thread field is cleared when the loop ends.
        phone.waitFor("gameCanvas.thread", null);
        // After Exit the emulator no longer reports this MIDlet as the current one.
        assertNotEquals(phone.app, phone.loader.loadClass("org.microemu.MIDletBridge").getMethod("getCurrentMIDlet").invoke(null));

        // A new folder gives this phone record stores of its own, apart from the first phone's.
        Phone own = Phone.english(home.newFolder(), "More-Games: true");
        assertEquals(7, own.get("gameCanvas.menu.itemCount")); // no language to choose first, More Games shown
        own.press(Phone.UP, Phone.UP, Phone.SELECT);
        own.menu(27);
    }

    /** Another screen over the game (a call) saves it and leaves it paused; back on the game, it draws again. */
    @Test
    public void anInterruptionPausesTheGame() throws Exception {
        Phone phone = Phone.playing(home.getRoot(), 0, "TESTKEYS: 1");
        phone.game(2);
        // The lcdui and MIDlet classes are loaded through the phone's own class loader, so they
        // are reached by reflection.
        Class<?> midlet = phone.loader.loadClass("javax.microedition.midlet.MIDlet");
        Object display = phone.loader.loadClass("javax.microedition.lcdui.Display").getMethod("getDisplay", midlet).invoke(null, phone.app);
        Class<?> displayable = phone.loader.loadClass("javax.microedition.lcdui.Displayable");
        Object call = phone.loader.loadClass("javax.microedition.lcdui.Form").getConstructor(String.class).newInstance("Call");
        // Showing another Displayable over the canvas stands for an incoming call.
        display.getClass().getMethod("setCurrent", displayable).invoke(display, call);
        phone.menu(24);
        // Slot 0 holds 0 once the game is saved; the demo test and PlayTest read -1 when no game
        // is saved.
        assertEquals(0, phone.get("slots[0]"));
        int frame = (Integer) phone.get("gameCanvas.menu.blinkCounter");
        Thread.sleep(300);
        // The blink counter does not move while the canvas is hidden, so the menu is not
        // animating.
        assertEquals(frame, phone.get("gameCanvas.menu.blinkCounter"));
        display.getClass().getMethod("setCurrent", displayable).invoke(display, phone.get("gameCanvas"));
        Thread.sleep(300);
        assertNotEquals(frame, phone.get("gameCanvas.menu.blinkCounter"));
        // Select on the pause menu's first item resumes the game.
        phone.press(Phone.SELECT);
        phone.game(2);
    }

    /** The demo build saves no game, ends a game on screen 31 and shows screen 32 on Exit. */
    @Test
    public void theDemoBuild() throws Exception {
        Phone phone = Phone.english(home.getRoot(), "WOF-Demo: true", "TESTKEYS: 1");
        // In the demo build, Up from Play wraps to Exit, which shows screen 32 instead of the
        // confirmation.
        phone.press(Phone.UP, Phone.SELECT);
        phone.menu(32);
        phone.press(Phone.SOFT_LEFT);
        phone.menu(0);
        phone.press(Phone.SELECT);
        phone.game(8);
        phone.enterName();
        phone.newGame(0);
        phone.game(2);
        phone.press(Phone.SOFT_RIGHT);
        phone.menu(24);
        // Pausing the demo game stores nothing, so the slot stays at -1.
        assertEquals(-1, phone.get("slots[0]"));
        phone.press(Phone.SELECT);
        phone.loseTurns(5);
        phone.game(10);
        phone.press(Phone.SELECT);
        // Screen 31 replaces the game-over menu in the demo build.
        phone.menu(31);
        assertEquals("Get the Full Game", phone.get("gameCanvas.menu.items[0]"));
    }
}
