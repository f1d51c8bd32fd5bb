import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;

/**
 * A phone for the tests: starts WoFApp in MicroEmulator's headless phone (org.microemu.app.Headless,
 * --usesystemclassloader) and presses its keys through GameCanvas.keyPressed on the phone's event
 * thread. Each start loads the emulator and the game in a class loader of its own, as a phone starts
 * the MIDlet in a new VM; the record stores are files under the given home, so a second start with
 * the same home finds what the first one saved.
 */
final class Phone {
    /**
     * Negative game-key codes passed to keyPressed; digits and # are pressed as their character
     * codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Phones still running, kept so closeAll can end them after each test.
     */
    private static final java.util.List<Phone> started = new java.util.ArrayList<Phone>();

    final ClassLoader loader;
    final Object app;

    /** Starts the game with the shipped JAD plus the given extra JAD lines, and waits for the first menu. */
    Phone(File home, String... jadLines) throws Exception {
        // The test JAD is the shipped one with the extra lines appended after it.
        File jad = new File(home, "test.jad");
        FileWriter out = new FileWriter(jad);
        out.write(new String(Files.readAllBytes(new File("src/main/jad/wof.jad").toPath()), "ISO-8859-1"));
        for (String line : jadLines) {
            out.write(line + "\n");
        }
        out.close();
        // The file record stores go under user.home, so each home keeps its own saves.
        System.setProperty("user.home", home.getPath());
        URL emulator = org.microemu.app.Headless.class.getProtectionDomain().getCodeSource().getLocation();
        // With the platform loader as parent, the emulator and game classes load afresh here, so
        // no statics carry over from another start.
        loader = new URLClassLoader(new URL[] {emulator, new File("target/classes").toURI().toURL()},
                ClassLoader.getPlatformClassLoader());
        loader.loadClass("org.microemu.app.Headless").getMethod("main", String[].class).invoke(null,
                (Object) new String[] {"--usesystemclassloader", "--rms", "file", "--propertiesjad", jad.getPath(), "WoFApp"});
        Object midlet = null;
        // Polls up to ten seconds (200 × 50 ms) for the MIDlet to appear.
        for (int i = 0; i < 200 && midlet == null; i++) {
            Thread.sleep(50);
            midlet = loader.loadClass("org.microemu.MIDletBridge").getMethod("getCurrentMIDlet").invoke(null);
        }
        // Stays null if it never appeared; the waitFor below then fails on its path.
        app = midlet;
        started.add(this);
        waitFor("gameCanvas.state", 0);
    }

    /** Starts the game and picks English at the first start: the main menu is shown. */
    static Phone english(File home, String... jadLines) throws Exception {
        Phone phone = new Phone(home, jadLines);
        // On a first start screen 29 asks for the language; its first item is English.
        if ((Byte) phone.get("gameCanvas.menu.currentScreen") == 29) {
            phone.press(SELECT);
        }
        phone.menu(0);
        return phone;
    }

    /** Starts in English, picks Play, enters the name AB and keeps the avatar: the game menu is shown. */
    static Phone player(File home, String... jadLines) throws Exception {
        Phone phone = english(home, jadLines);
        phone.press(SELECT);
        phone.game(8);
        phone.enterName();
        return phone;
    }

    /** On the name board: A, B, Done; then Done on the avatar editor, which leads to the game menu. */
    void enterName() throws Exception {
        press(SELECT, RIGHT, SELECT, DOWN, DOWN, DOWN, RIGHT, SELECT);
        menu(11);
        // Four downs reach Done on the avatar editor.
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        menu(1);
    }

    /** Starts a new player's game against the opponents of menu 3's item (0 solo, 1 easy...) and passes its intro. */
    static Phone playing(File home, int opponents, String... jadLines) throws Exception {
        Phone phone = player(home, jadLines);
        phone.newGame(opponents);
        return phone;
    }

    /** From the game menu, a new game against the opponents of menu 3's item, past its intro. */
    void newGame(int opponents) throws Exception {
        press(SELECT);
        menu(3);
        for (int i = 0; i < opponents; i++) {
            press(DOWN);
        }
        press(SELECT);
        // State 0 is the round intro; Select passes it.
        game(0);
        press(SELECT);
    }

    /** Spins and loses the turn (test key 2), the number of times given. */
    void loseTurns(int turns) throws Exception {
        for (int i = 0; i < turns; i++) {
            spin('5', '2');
        }
    }

    /** Plays on to the end: Select on messages and bonus letters, the solve test key on every turn, a spin for the bonus. */
    void playToTheEnd() throws Exception {
        // Four minutes at most, so a state with no key here fails instead of looping for ever.
        long end = System.currentTimeMillis() + 240000;
        // Canvas state 1 is the game; it ends when the game-over menu comes.
        while ((Byte) get("gameCanvas.state") == 1) {
            byte state = (Byte) get("gameCanvas.game.state");
            boolean bonus = (Boolean) get("gameCanvas.game.finalRound");
            Assert.assertTrue("the game ends, not stuck in state " + state, System.currentTimeMillis() < end);
            // Message states take Select, the bonus wheel stops on 1, and # solves; any other
            // state is left to run by itself.
            if (state == 0 || state == 9 || state == 10 || state == 11 || state == 13) {
                press(SELECT);
            } else if (bonus && state == 3) {
                press('1');
            } else if (state == 8 || !bonus && (state == 2 || state == 3 || state == 4 || state == 6 || state == 7)) {
                press('#');
            }
            // Gives the key time to change the state before it is read again.
            Thread.sleep(200);
        }
    }

    /** From the choice of action: spin, stop the wheel after the digit's wedges, pick the test outcome key if any, wait for the letters. */
    void spin(char wedges, int outcome) throws Exception {
        game(2);
        press(SELECT);
        game(3);
        press(wedges);
        // 0 means no outcome key, so the wedge the wheel stopped on stands.
        if (outcome != 0) {
            press(outcome);
        }
        // Only no outcome, 4, 5 and 6 go on to letter picking (state 6).
        if (outcome == 0 || outcome == '4' || outcome == '5' || outcome == '6') {
            game(6);
        }
    }

    /** Moves over the letter board to the letter and picks it. */
    void pick(char letter) throws Exception {
        int row = letter < 'I' ? 0 : letter < 'S' ? 1 : 2;
        while ((Byte) call("gameCanvas.game.keyboard", "currentLetter") != letter) {
            // Down until on the letter's row, then right along it.
            press((Integer) get("gameCanvas.game.keyboard.row") != row ? DOWN : RIGHT);
        }
        press(SELECT);
    }

    /** Presses Select until the menu's messages are read. */
    void dismiss() throws Exception {
        while ((Boolean) get("gameCanvas.menu.messageShown")) {
            press(SELECT);
        }
    }

    /** Waits for the menu screen. */
    void menu(int screen) throws Exception {
        waitFor("gameCanvas.state", 0);
        waitFor("gameCanvas.menu.currentScreen", screen);
    }

    /** Waits for the game state, then until the game takes keys again (no message or delay running). */
    void game(int state) throws Exception {
        waitFor("gameCanvas.state", 1);
        waitFor("gameCanvas.game.state", state);
        // The game takes keys again only once all these timers have stopped.
        for (String timer : new String[] {"timerDelay", "timerMessage", "timerSpinHold", "timerAnswer", "timerPrompt", "timerShake"}) {
            waitFor("gameCanvas.game." + timer + ".running", false);
        }
        Thread.sleep(100); // the paint that set the state finishes its work
    }

    /** The value at a path of fields: from the MIDlet ("gameCanvas.game.players[0].totalScore") or static ("WoFApp.languageChosen"). */
    Object get(String path) throws Exception {
        Object[] at = resolve(path);
        Field field = (Field) at[1];
        // A trailing [n] on the last name reads that element of the array field.
        return at[2] == null ? field.get(at[0]) : Array.get(field.get(at[0]), (Integer) at[2]);
    }

    /**
     * Sets the field named last on the path; an index on that name is not used.
     */
    void set(String path, Object value) throws Exception {
        Object[] at = resolve(path);
        ((Field) at[1]).set(at[0], value);
    }

    /** Runs a method of the object at a path on the phone's event thread, as the phone would. */
    Object call(final String path, final String method, final Object... args) throws Exception {
        // result[0] carries the return value, result[1] the failure, back from the event thread.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        Object display = loader.loadClass("javax.microedition.lcdui.Display")
                .getMethod("getDisplay", loader.loadClass("javax.microedition.midlet.MIDlet")).invoke(null, app);
        Runnable task = new Runnable() {
            public void run() {
                try {
                    // An empty path targets the MIDlet itself.
                    Object target = path.isEmpty() ? app : get(path);
                    // Matched by name and argument count only; if several match, each runs and the
                    // last result is kept.
                    for (Method m : target.getClass().getMethods()) {
                        if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                            result[0] = m.invoke(target, args);
                        }
                    }
                } catch (Throwable t) {
                    result[1] = t;
                }
                // Counted down on failure too, so the wait below returns at once.
                done.countDown();
            }
        };
        // callSerially runs the task on the phone's event thread, as its own events run.
        display.getClass().getMethod("callSerially", Runnable.class).invoke(display, task);
        // After twenty seconds the test fails, naming the method.
        Assert.assertTrue("the phone ran " + method, done.await(20, TimeUnit.SECONDS));
        if (result[1] != null) {
            throw new AssertionError(method + " failed", (Throwable) result[1]);
        }
        return result[0];
    }

    /** Presses and releases each key in turn, as MicroEmulator's keypad does. */
    void press(int... keys) throws Exception {
        for (int key : keys) {
            call("gameCanvas", "keyPressed", key);
            call("gameCanvas", "keyReleased", key);
            // Leaves the game loop time between keys.
            Thread.sleep(60);
        }
    }

    /** The colour of the image's pixel at x on its top row. */
    int pixel(String image, int x) throws Exception {
        int[] rgb = new int[1];
        call(image, "getRGB", rgb, 0, 1, x, 0, 1, 1);
        // getRGB gives ARGB; the mask drops alpha, so a colour like 0x7C5C04 compares as plain
        // RGB.
        return rgb[0] & 0xFFFFFF;
    }

    /** Waits up to 30 seconds for the value at a path. */
    void waitFor(String path, Object expected) throws Exception {
        Object value = null;
        // 600 tries × 50 ms make the 30 seconds.
        for (int i = 0; i < 600; i++) {
            try {
                value = get(path);
            } catch (NullPointerException notYet) {
                value = notYet; // a part on the path is not made yet
            }
            // Compared as strings, so Byte 3 matches int 3, and null matches null.
            if (String.valueOf(expected).equals(String.valueOf(value))) {
                return;
            }
            Thread.sleep(50);
        }
        // Fails showing the path and the last value seen.
        Assert.assertEquals(path, String.valueOf(expected), String.valueOf(value));
    }

    /** Leaves the game: the phone stops showing it, and its loop ends. */
    void close() throws Exception {
        // remove is false for a phone already closed, so a second close does nothing; a phone
        // whose loop has already ended is not destroyed again.
        if (started.remove(this) && get("gameCanvas.thread") != null) {
            call("", "notifyDestroyed");
            set("gameCanvas.stopped", true);
            Thread.sleep(100);
        }
    }

    /** Closes the phones a test left running. */
    static void closeAll() throws Exception {
        // close removes the phone from started, so the list shrinks on each pass.
        while (!started.isEmpty()) {
            started.get(0).close();
        }
    }

    private Object[] resolve(String path) throws Exception {
        String[] names = path.split("\\.");
        Object owner = app;
        int first = 0;
        // A capitalised first name is a class whose static fields are read; otherwise the path
        // starts at the MIDlet.
        if (Character.isUpperCase(names[0].charAt(0))) {
            owner = loader.loadClass(names[0]);
            first = 1;
        }
        for (int i = first; ; i++) {
            String name = names[i];
            Integer index = null;
            if (name.endsWith("]")) {
                index = Integer.valueOf(name.substring(name.indexOf('[') + 1, name.length() - 1));
                name = name.substring(0, name.indexOf('['));
            }
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            // getDeclaredField sees only the object's own class, not its superclasses.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A null target reads a static field.
            Object target = owner instanceof Class ? null : owner;
            if (i == names.length - 1) {
                return new Object[] {target, field, index};
            }
            // A null part throws NullPointerException on the next step, which waitFor takes as not
            // yet made.
            owner = field.get(target);
            if (index != null) {
                owner = Array.get(owner, index);
            }
        }
    }
}
