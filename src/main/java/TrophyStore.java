/*
 * Keeps 16 trophy flags, their display names and four category titles, and persists the flags as
 * record 1 of the RMS store WoFTrophy. The constructor reads names for the current language from a
 * text resource, then loads the saved flags. unlockOnCondition checks the owning BadgeManager's
 * earned badges, and each newly unlocked trophy is written back at once through save. reset wipes
 * the store and writes the flags again.
 */
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class TrophyStore {
   
    private String recordName = "WoFTrophy";
    /**
     * Entries per trophy level, used by RibbonView. 3 + 3 + 3 + 2 covers indices 0-10 of the 16
     * slots.
     */
    public static final byte[] tierSizes = {3, 3, 3, 2};
    
    public boolean[] unlocked = new boolean[16];
    public String[] trophyNames = new String[16];
    public String[] categoryNames = new String[4];
    public BadgeManager owner;
    
    public boolean changed = false;
    
    public TrophyStore(BadgeManager owner) {
        for (int i = 0; i < 16; i++) {
            unlocked[i] = false;
        }
        this.owner = owner;
        
       StringBuffer buffer = new StringBuffer();
       int     ch;
       int     line = 0;
       InputStream in = null;
       ch = 0;
       
       try {
    	   in = this.getClass().getResourceAsStream("/trophy_" + WoFApp.getLanguage() + ".txt");
    	   // The file is split on '\n' only, so a preceding '\r' stays in the string. The first
    	   // four lines become categoryNames and each later line goes to trophyNames[line - 4]. A
    	   // last line without a trailing '\n' is never stored. Any exception, such as a missing
    	   // resource or more than 20 lines, ends parsing silently and keeps the names already
    	   // read.
    	   while (ch != -1) {
    		   ch = in.read();
    		   if (ch == '\n') {
    			   if (line <= 3) { categoryNames[line++] = buffer.toString(); }
    			   else			  { trophyNames[line++ - 4] = buffer.toString(); }
    			   buffer.delete(0,buffer.length());
    		   } else {
    			   buffer.append((char)ch);
    		   }
    	   }
    	   in.close();
       } catch (Exception ex) { }
        
        load();
    }
    
    public final boolean unlockOnCondition(int cat) {
    	changed = false;
    	switch (cat) {
    	// Trophies for badges earned in each category
    	case 0: 
    		// Categories 0-8 each need one contiguous block of badge indices, sized 5, 7, 3 and
    		// repeating: 0-4, 5-11, 12-14, 15-19, and so on up to 42-44. The first unearned badge
    		// returns false at once.
    		for (int i = 0; i <= 4; i++)
    			if (!owner.earned[i]) return false;
    		unlockTrophy(0); break;
    	case 1:
    		for (int i = 5; i <= 11; i++) 
    			if (!owner.earned[i]) return false;
    		unlockTrophy(1); break;
    	case 2:
    		for (int i = 12; i <= 14; i++) 
    			if (!owner.earned[i]) return false;
    		unlockTrophy(2); break;
    	case 3:
    		for (int i = 15; i <= 19; i++) 
    			if (!owner.earned[i]) return false;
    		unlockTrophy(3); break;
    	case 4:
    		for (int i = 20; i <= 26; i++)	 
    			if (!owner.earned[i]) return false;
    		unlockTrophy(4); break;
    	case 5:
    		for (int i = 27; i <= 29; i++)
    			if (!owner.earned[i]) return false;
    		unlockTrophy(5); break;
    	case 6:
    		for (int i = 30; i <= 34; i++) 
    			if (!owner.earned[i]) return false;
    		unlockTrophy(6); break;
    	case 7:
    		for (int i = 35; i <= 41; i++)
    			if (!owner.earned[i]) return false;
    		unlockTrophy(7); break;
    	case 8:
    		for (int i = 42; i <= 44; i++) 
    			if (!owner.earned[i]) return false;
    		unlockTrophy(8); break;
    	case 9:
    		// Trophy 9 depends on trophies 2, 5 and 8 being unlocked, not on badges.
    		if (unlocked[2] && unlocked[5] && unlocked[8]) unlockTrophy(9); break;
    	}
    	// True only when this call unlocked a trophy that was not already set; an unknown cat
    	// returns false.
    	return changed;
    }

    private void load() {
        try {
            // Opened without creating. On a first run the open throws, the exception is swallowed,
            // and all flags stay false.
            RecordStore store = RecordStore.openRecordStore(recordName, false);
            byte[] data = store.getRecord(1);
            for (int i = 0; i < 16; i++) {
                unlocked[i] = SaveManager.readBoolean(data, i);
            }
            store.closeRecordStore();
        } catch(Exception ex) { }
    }
  
    private void save() {
        byte[] data = new byte[16];

        try {
            RecordStore store = RecordStore.openRecordStore(recordName, true);
            
            for (int i = 0; i < 16; i++) {
                SaveManager.writeBoolean(data, i, unlocked[i]);
            }
      
            // setRecord fails while record 1 does not exist. The fallback addRecord then creates
            // it, and the first record added to an RMS store gets ID 1, so load finds it later.
            try { store.setRecord(1, data, 0, data.length); }
            catch(Exception ex) { 
                try { store.addRecord(data, 0, data.length); } 
                catch(Exception ex2) { }
            }
            store.closeRecordStore();
        } catch(Exception e) { }
    }
 
    private boolean unlockTrophy(int index) {
        boolean success = false;
        // Already-unlocked trophies are not saved again and do not set changed.
        if (!unlocked[index]) {
            unlocked[index] = true;
            save();
            success = true;
            changed = true;
        }
        return success;
    }
    
    public final int countUnlocked() {
        int count = 0;
        for (int i = 0; i < unlocked.length; i++) {
            if (unlocked[i]) count++;
        }
        return count;
    }
  
    // Reset trophy states
    public final void reset() {
        try {
            // The flags are cleared only if deletion succeeds; save then recreates the store and
            // writes the current flags as record 1.
            RecordStore.deleteRecordStore(recordName);
            for (int i = 0; i < 16; i++) {
            unlocked[i] = false;
            }
        } catch(Exception ex) { }
        save();
    }
}
