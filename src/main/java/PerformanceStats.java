/*
 * Keeps play statistics in four int arrays, reads up to 19 language-specific text lines from a
 * bundled resource, and persists the arrays as one record in a record store. The constructor reads
 * the text, then loads the record; every later change through addStat, refreshTotals or
 * resetRecords is saved at once. The record holds 19 four-byte ints, 76 bytes, in the order
 * totals, session, round and lifetime counts, and loadRecord and saveRecord must keep that same
 * order.
 */
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class PerformanceStats {
    /**
     * Filled from the text resource, one line per entry; a 20th line ends the read through the
     * caught exception.
     */
    public String[] textLines   = new String[19];
    public int[]    totals      = new int[10];
    public int[]    sessionCounts = new int[3];
    public int[]    roundCounts   = new int[3];
    public int[]    lifetimeCounts = new int[3];
    private String  storeName   = "WoFPerformance";
    public WoFApp   app;

    public PerformanceStats(WoFApp app) {
        this.app = app;
        InputStream is = null;
        StringBuffer sb = new StringBuffer();
        int ch    = 0;
        int line  = 0;

        try {
            is = getClass().getResourceAsStream(
                    new StringBuffer().append("/performance_")
                             .append(WoFApp.getLanguage())
                             .append(".txt").toString());
            // Splits on '\n' only; any exception, such as a missing resource, leaves the remaining
            // lines null.
            while (ch != -1) {
                ch = is.read();
                if (ch == '\n') {
                    textLines[line++] = sb.toString();
                    sb.delete(0, sb.length());
                } else {
                    sb.append((char) ch);
                }
            }
            is.close();
        } catch (Exception ex) {}

        loadRecord();
    }

    /**
     * statType 0 to 3 picks totals, session, round or lifetime counts; any other type changes
     * nothing but still saves.
     */
    public final void addStat(int statType, int index, int amount) {
        switch (statType) {
            case 0:
                totals[index] += amount;
                break;
            case 1:
                sessionCounts[index] += amount;
                break;
            case 2:
                roundCounts[index] += amount;
                break;
            case 3:
                lifetimeCounts[index] += amount;
                break;
        }
        saveRecord();
    }

    /**
     * totals 0, 1 and 9 sum the three counters at the same index, 2 to 7 copy badge counters 0, 7,
     * 14, 1, 8 and 15, and 8 counts unlocked trophies.
     */
    public final void refreshTotals() {
        totals[0] = sessionCounts[0] + roundCounts[0] + lifetimeCounts[0];
        totals[1] = sessionCounts[1] + roundCounts[1] + lifetimeCounts[1];
        totals[2] = SaveManager.badges.counters[0];
        totals[3] = SaveManager.badges.counters[7];
        totals[4] = SaveManager.badges.counters[14];
        totals[5] = SaveManager.badges.counters[1];
        totals[6] = SaveManager.badges.counters[8];
        totals[7] = SaveManager.badges.counters[15];
        totals[8] = SaveManager.trophies.countUnlocked();
        totals[9] = sessionCounts[2] + roundCounts[2] + lifetimeCounts[2];
        saveRecord();
    }

    private void loadRecord() {
        try {
            int offset     = 0;

            // Opened without creating, so on first run this throws and every array stays zero.
            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();

            for (int i = 0; i < totals.length; i++) {
                totals[i] = SaveManager.readInt(data, offset);
                offset += 4;
            }

            for (int i = 0; i < sessionCounts.length; i++) {
                sessionCounts[i] = SaveManager.readInt(data, offset);
                offset += 4;
            }

            for (int i = 0; i < roundCounts.length; i++) {
                roundCounts[i] = SaveManager.readInt(data, offset);
                offset += 4;
            }

            for (int i = 0; i < lifetimeCounts.length; i++) {
                lifetimeCounts[i] = SaveManager.readInt(data, offset);
                offset += 4;
            }
        } catch (Exception ex) {}
    }

    private void saveRecord() {
        int size = (totals.length + sessionCounts.length +
                    roundCounts.length + lifetimeCounts.length) * 4;
        byte[] data = new byte[size];

        try {
            int offset = 0;

            RecordStore rs = RecordStore.openRecordStore(storeName, true);

            for (int i = 0; i < totals.length; i++) {
                SaveManager.writeInt(data, offset, totals[i]);
                offset += 4;
            }

            for (int i = 0; i < sessionCounts.length; i++) {
                SaveManager.writeInt(data, offset, sessionCounts[i]);
                offset += 4;
            }

            for (int i = 0; i < roundCounts.length; i++) {
                SaveManager.writeInt(data, offset, roundCounts[i]);
                offset += 4;
            }

            for (int i = 0; i < lifetimeCounts.length; i++) {
                SaveManager.writeInt(data, offset, lifetimeCounts[i]);
                offset += 4;
            }

            try {
                // Record 1 is updated in place; when that fails, as in a new empty store, the data
                // is added instead, and a fresh store gives it id 1.
                rs.setRecord(1, data, 0, data.length);
            } catch (Exception ex) {
                try {
                    rs.addRecord(data, 0, data.length);
                } catch (Exception ex2) {}
            }

            try {
                rs.closeRecordStore();
            } catch (Exception ex) {}
        } catch (Exception ex) {}
    }

    public final void resetRecords() {
        try {
            // Zeroing shares this try, so it runs only when the delete succeeds; the save
            // afterwards recreates the store.
            RecordStore.deleteRecordStore(storeName);
            for (int i = 0; i < totals.length; i++) {
                totals[i] = 0;
            }
            for (int i = 0; i < sessionCounts.length; i++) {
                sessionCounts[i] = 0;
            }
            for (int i = 0; i < roundCounts.length; i++) {
                roundCounts[i] = 0;
            }
            for (int i = 0; i < lifetimeCounts.length; i++) {
                lifetimeCounts[i] = 0;
            }
        } catch (Exception ex) {}
        saveRecord();
    }
}
