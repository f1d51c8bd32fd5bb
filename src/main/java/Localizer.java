/*
 * Loads the string table for the current language from a resource named with its language code,
 * storing each run of bytes between a pair of '~' as the next entry, so entries are indexed by
 * their order in the file.
 */
import java.io.InputStream;

public final class Localizer {
    public static String[] strings;

    public final void load() {
        if (WoFApp.restarted) {
            strings = null;
        }

        strings = new String[97];
        InputStream stream = null;

        StringBuffer sb = new StringBuffer();
        boolean insideString = false;
        int index = 0;
        int lastByte = 0;

        try {
            stream = this.getClass().getResourceAsStream(new StringBuffer().append("/localizer_").append(WoFApp.getLanguage()).append(".txt").toString());

            // entries are delimited by '~' characters
            while (lastByte != -1) {
                // Each byte becomes one char, so only single-byte text comes through; text outside
                // pairs is ignored. A read error or more than 97 entries is swallowed, keeping the
                // entries already stored.
                lastByte = stream.read();
                if (lastByte == '~') {
                    if (insideString) {
                        strings[index++] = sb.toString();
                        sb.delete(0, sb.length());
                        insideString = false;
                    } else {
                        insideString = true;
                    }
                } else if (insideString) {
                    sb.append((char) lastByte);
                }
            }
            stream.close();
        } catch (Exception e) {
        }
    }
}
