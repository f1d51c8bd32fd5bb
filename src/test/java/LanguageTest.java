/*
 * Switches to French through Options and Language, then waits for the game canvas to be rebuilt.
 * It compares the menus and prompts with French text, and the first solo puzzle with the French
 * puzzle file. A second Phone on the same home checks what was saved.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class LanguageTest extends PhoneTest {
    /** Options, Language, Français: the game restarts in French, its puzzles come from d_fr.txt, and a restart keeps French. */
    @Test
    public void frenchFromTheOptionsMenu() throws Exception {
        Phone phone = Phone.english(home.getRoot());
        phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.menu(8);
        // Three Downs on Options select Language and open screen 29, the list that Phone.english
        // answers on a first start.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.menu(29);
        phone.press(Phone.DOWN, Phone.SELECT);
        phone.menu(30);
        phone.press(Phone.SELECT);
        // The restart replaces the canvas object, so the loop polls by identity for up to 10
        // seconds (100 tries of 100 ms).
        Object english = phone.get("gameCanvas");
        for (int i = 0; i < 100 && phone.get("gameCanvas") == english; i++) {
            Thread.sleep(100);
        }
        phone.menu(0);
        assertEquals("fr", phone.get("WoFApp.language"));
        assertEquals("Jouer", phone.get("gameCanvas.menu.items[0]"));
        phone.press(Phone.SELECT);
        phone.game(8);
        assertEquals("Entrez votre nom", phone.get("gameCanvas.game.board.puzzle.text"));
        phone.enterName();
        phone.newGame(0);
        String puzzles = new String(Files.readAllBytes(new File("src/main/resources/d_fr.txt").toPath()), "ISO-8859-1");
        // Takes the first puzzle entry: its cat attribute should be the category shown, and its
        // gmd attribute the board's rows.
        Matcher first = Pattern.compile("cat=\"([^\"]*)\"\\s*gmd=\"([^\"]*)\"").matcher(puzzles);
        first.find();
        assertEquals(first.group(1), phone.get("gameCanvas.game.board.puzzle.text"));
        // Joins the four rows with single spaces, as gmd does: rows r0 to r3 give r0 r1 r2 r3.
        String board = "";
        for (int row = 0; row < 4; row++) {
            board += (row > 0 ? " " : "") + new String((byte[]) phone.get("gameCanvas.game.board.puzzle.letters[" + row + "]"), "ISO-8859-1");
        }
        assertEquals(first.group(2), board);
        phone.close();

        Phone again = Phone.english(home.getRoot());
        assertEquals("fr", again.get("WoFApp.language"));
        assertEquals("Continuer", again.get("gameCanvas.menu.items[0]"));
    }
}
