import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class StartTest extends PhoneTest {
    /** The first start asks for the language; English shows the main menu; the second start goes there at once. */
    @Test
    public void firstStartAsksTheLanguageAndTheSecondRemembersIt() throws Exception {
        File dir = home.getRoot();
        Phone phone = new Phone(dir);
        phone.waitFor("gameCanvas.menu.currentScreen", 29);
        assertEquals("Language", phone.get("gameCanvas.menu.title"));
        // Selecting without moving takes the highlighted entry, which the later "en" check shows
        // is English.
        phone.press(Phone.SELECT);
        phone.waitFor("gameCanvas.menu.currentScreen", 0);
        assertEquals("Play", phone.get("gameCanvas.menu.items[0]"));
        assertEquals(7, phone.get("gameCanvas.menu.itemCount"));
        // the text font's white recoloured through its palette: gold, and the gold again to brown
        assertEquals(0xFFD143, phone.pixel("TextRenderer.fontSheets[10]", 5));
        assertEquals(0x6B5C1A, phone.pixel("TextRenderer.fontSheets[11]", 5));
        phone.close();

        // Reusing the same directory makes this a second start: the language saved there by the
        // first phone skips the language menu.
        Phone again = new Phone(dir);
        again.waitFor("gameCanvas.menu.currentScreen", 0);
        assertEquals("en", again.get("WoFApp.language"));
        assertEquals("Play", again.get("gameCanvas.menu.items[0]"));
    }
}
