/*
 * Persists settings, a recent list of saved games and the save stores in record stores.
 * loadSettings, run by the constructor, and saveSettings handle one settings record whose fields
 * must appear in the same order on both sides, encoded by the static little-endian helpers that
 * BadgeManager also uses. selectRecord and deleteRecord map a game mode to a store in
 * recordStoreNames and keep app.slots, the recent list of store indices, in step through
 * pushRecent and removeRecent. reset deletes every save store and saves default settings.
 */
import javax.microedition.rms.RecordStore;

public final class SaveManager {
	private WoFApp app;
	
	public static BadgeManager badges;
	public static TrophyStore trophies;
	public static PerformanceStats performance;
	public SaveData savedGame;
	/**
	 * app.slots entries and mapRecordIndex results index this array; -1 in app.slots marks an
	 * empty entry.
	 */
	public static final String[] recordStoreNames = {
		"WoFSoloSave", "WoFCareerSave", "WoFChallenge",
		"WoFPotdSave", "WoFTournament1", "WoFTournament2",
		"WoFTournament3", "WoFWeekly", "WoFMonthly", "WoFQuarterly"
	};
	
	public SaveManager(WoFApp wof) {
		this.savedGame = null;
		this.app = wof;
		loadSettings();
	}

	/**
	 * Does nothing if the store or record is missing; a record that ends early throws into the
	 * empty catch, and fields not yet reached keep their old values.
	 */
	private void loadSettings() {
		byte[] arr = null;
		int i = 0;
		int count = 0;
		try {
			RecordStore store = RecordStore.openRecordStore("WoFSettings", false);
			arr = store.getRecord(1);
			store.closeRecordStore();
		} catch (Exception ex) {
		}
		if (arr != null) {
			try {
				int len = readInt(arr, i);
				i += 4;
				app.curMsg = "";
				for (int j=0; j<len; j++) {
					// & 0xFF undoes the byte's sign: 'é' (233), saved as byte -23, reads back as
					// 233.
					app.curMsg += (char)(readByte(arr, i++) & 0xFF);
				}
				
				len = readInt(arr, i);
				i += 4;
				WoFApp.playerName = "";
				for (int j=0; j<len; j++) {
					WoFApp.playerName += (char)(readByte(arr, i++) & 0xFF);
				}
				for (int j=0; j<6; j++) {
					WoFApp.counters[j] = readInt(arr, i);
					i += 4;
					WoFApp.timers[j] = readInt(arr, i);
					i += 4;
					WoFApp.offsets[j] = readInt(arr, i);
					i += 4;
				}

				WoFApp.categoryCount = readInt(arr, i);
				i += 4;
				WoFApp.toggles = new boolean[WoFApp.categoryCount];
				WoFApp.thresholds = new int[WoFApp.categoryCount];
				for (int j=0; j<WoFApp.categoryCount; j++) {
					WoFApp.toggles[j] = readBoolean(arr, i++);
				}
				for (int j=0; j<WoFApp.categoryCount; j++) {
					WoFApp.thresholds[j] = readInt(arr, i);
					i += 4;
				}
				WoFApp.puzzleCategory = readInt(arr, i);
				i += 4;
				WoFApp.nextPuzzleSet = readInt(arr, i);
				i += 4;
				WoFApp.lastTime = readInt(arr, i);
				// Stored as whole seconds, so 1234567 ms comes back as 1234000.
				WoFApp.lastTime *= 1000L;
				i += 4;
				len = readInt(arr, i);
				i += 4;
				WoFApp.statusText = "";

				for (int j=0; j<len; j++) {
					WoFApp.statusText += (char)(readByte(arr, i++) & 0xFF);
				}
				WoFApp.elapsed = readInt(arr, i);
				WoFApp.elapsed *= 1000L;
				i += 4;
				app.options.enabled = readBoolean(arr, i++);
				WoFApp.lastKey = readByte(arr, i++);
				WoFApp.tick = readInt(arr, i);
				i += 4;
				for (int j=0; j< app.slots.length; j++) {
					app.slots[j] = readInt(arr, i);
					i += 4;
				}
				WoFApp.sliderPos = readInt(arr, i);
				i += 4;
				WoFApp.steps = readInt(arr, i);
				i += 4;
				WoFApp.newGame = readBoolean(arr, i++);
				WoFApp.dirty = readBoolean(arr, i++);
				WoFApp.languageChosen = readBoolean(arr, i++);
				for (int j=0; j<WoFApp.flags.length; j++) {
					WoFApp.flags[j] = readBoolean(arr, i++);
				}
				len = readInt(arr, i);
				i += 4;
				// Each entry is three ints, appended to what app.pending already holds.
				for (int j=0; j<len; j++) {
					int[] aInt = new int[3];
					for (int c=0; c<3; c++) {
						aInt[c] = readInt(arr, i);
						i += 4;
					}
					app.pending.addElement(aInt);
				}
				
				if (app.gameCanvas == null) {
					// No game yet: keep the player state until one exists
					WoFApp.active = readBoolean(arr, i++);
					WoFApp.avatarSeedA = readByte(arr, i++);
					WoFApp.avatarSeedB = readByte(arr, i++);
					WoFApp.avatarSeedC = readByte(arr, i++);
				} else {
					app.gameCanvas.game.players[0].active = readBoolean(arr, i++);
					app.gameCanvas.game.players[0].avatar.seedA = readByte(arr, i++);
					app.gameCanvas.game.players[0].avatar.seedB = readByte(arr, i++);
					app.gameCanvas.game.players[0].avatar.seedC = readByte(arr, i++);
				}
				
				WoFApp.setLanguageIndex(readByte(arr, i));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Dereferences app.gameCanvas and its first player without a check, unlike loadSettings.
	 */
	public final void saveSettings() {
		int i = 0;
		// Must cover every byte written below; a new field needs a matching term here, or a write
		// past the end throws out of this method before anything is stored.
		int length = 
			132 + (5 * WoFApp.categoryCount) + WoFApp.statusText.length() +
			app.curMsg.length() +
			app.gameCanvas.game.players[0].label.length() + (12 * app.pending.size()) +
			(4 * app.slots.length) + 6 + WoFApp.flags.length + 3;
		byte[] arr = new byte[length];
		RecordStore recordStore = null;

		writeInt(arr, i, app.curMsg.length());
		i += 4;
		for (int j = 0; j < app.curMsg.length(); j++) {
			// The (byte) cast keeps the low 8 bits, so chars above 255 do not round-trip.
			writeByte(arr, i++, (byte) app.curMsg.charAt(j));
		}
		
		writeInt(arr, i, app.gameCanvas.game.players[0].label.length());
		WoFApp.playerName = app.gameCanvas.game.players[0].label;
		i += 4;
		for (int j = 0; j < app.gameCanvas.game.players[0].label.length(); j++) {
			writeByte(arr, i++, (byte) app.gameCanvas.game.players[0].label.charAt(j));
		}
		for (int j = 0; j < 6; j++) {
			writeInt(arr, i, WoFApp.counters[j]);
			i += 4;
			writeInt(arr, i, WoFApp.timers[j]);
			i += 4;
			writeInt(arr, i, WoFApp.offsets[j]);
			i += 4;
		}
		writeInt(arr, i, WoFApp.categoryCount);
		i += 4;
		for (int j = 0; j < WoFApp.categoryCount; j++) {
			writeBoolean(arr, i++, WoFApp.toggles[j]);
		}
		for (int j = 0; j < WoFApp.categoryCount; j++) {
			writeInt(arr, i, WoFApp.thresholds[j]);
			i += 4;
		}
		writeInt(arr, i, WoFApp.puzzleCategory);
		i += 4;
		writeInt(arr, i, WoFApp.nextPuzzleSet);
		i += 4;
		writeInt(arr, i, (int) (WoFApp.lastTime / 1000L));
		i += 4;
		writeInt(arr, i, WoFApp.statusText.length());
		i += 4;
		for (int j = 0; j < WoFApp.statusText.length(); j++) {
			writeByte(arr, i++, (byte)WoFApp.statusText.charAt(j));
		}
		writeInt(arr, i, (int) (WoFApp.elapsed / 1000L));
		i += 4;
		writeBoolean(arr, i++, app.options.enabled);
		writeByte(arr, i++, WoFApp.lastKey);
		writeInt(arr, i, WoFApp.tick);
		i += 4;
		
		for (int j=0; j< app.slots.length; j++) {
			writeInt(arr, i, app.slots[j]);
			i += 4;
		}
		writeInt(arr, i, WoFApp.sliderPos);
		i += 4;
		writeInt(arr, i, WoFApp.steps);
		i += 4;
		writeBoolean(arr, i++, WoFApp.newGame);
		writeBoolean(arr, i++, WoFApp.dirty);
		writeBoolean(arr, i++, WoFApp.languageChosen);
		for (int j = 0; j < WoFApp.flags.length; j++) {
			writeBoolean(arr, i++, WoFApp.flags[j]);
		}
		writeInt(arr, i, app.pending.size());
		i += 4;
		for (int j = 0; j < app.pending.size(); j++) {
			for (int c = 0; c < 3; c++) {
				writeInt(arr, i, ((int[]) app.pending.elementAt(j))[c]);
				i += 4;
			}
		}
		
		// State of the first player
		writeBoolean(arr, i++, app.gameCanvas.game.players[0].active);
		
		writeByte(arr, i++, app.gameCanvas.game.players[0].avatar.seedA);
		writeByte(arr, i++, app.gameCanvas.game.players[0].avatar.seedB);
		writeByte(arr, i++, app.gameCanvas.game.players[0].avatar.seedC);
		
		writeByte(arr, i, (byte) WoFApp.getLanguageIndex());
		// If opening fails, recordStore stays null and each later call throws into its catch, so
		// nothing is stored.
		try {
			recordStore = RecordStore.openRecordStore("WoFSettings", true);
		} catch (Exception ex) {
		}
		try {
			recordStore.setRecord(1, arr, 0, arr.length);
		} catch (Exception ex) {
			try {
				recordStore.addRecord(arr, 0, arr.length);
			} catch (Exception ex2) {
			}
		}
		try {
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}
	}
	
	public final PlayerSlots getPlayerSlots(int index) {
		return app.loadDataRecord(index);
	}
	
	/**
	 * Takes a store index directly, not a game mode.
	 */
	public final void openRecord(int index) {
		savedGame = new SaveData(recordStoreNames[index]);
	}
	
	/**
	 * Demo mode and modes without a store save nothing; otherwise the current game goes to the
	 * mode's store, which moves to the front of the recent list.
	 */
	public final void selectRecord(int index) {
		if (WoFApp.demo) {
			return;
		}
		int slot;
		if ((slot = mapRecordIndex(index)) != -1) {
			savedGame = new SaveData(app.gameCanvas.game);
			savedGame.save(recordStoreNames[slot]);
			pushRecent(slot);
		}
	}
	
	// Moves the record to the front of the recent list
	private void pushRecent(int i) {
		for (int j = 0; j < app.slots.length; j++) {
			if (app.slots[j] == i) {
				removeRecent(j, i);
				break;
			}
		}
		// Shifts entries 0 to 10 down one place, dropping entry 11. With [3,0,2,-1,…] and i=2,
		// removeRecent gives [3,0,-1,…], the shift [3,3,0,…], then [2,3,0,…].
		for (int j = 11; j > 0; j--) {
			app.slots[j] = app.slots[j - 1];
		}
		app.slots[0] = i;
	}
	
	/**
	 * From index, the first entry equal to i becomes -1 and each later entry moves one place left
	 * over it; the last entry is then set to -1.
	 */
	private void removeRecent(int index, int i) {
		boolean result = false;
		for (int j = index; j < app.slots.length; j++) {
			if (result) {
				app.slots[j - 1] = app.slots[j];
			} else if (i == app.slots[j]) {
				app.slots[j] = -1;
				result = true;
			}
		}
		app.slots[app.slots.length - 1] = -1;
	}

	public final void deleteRecord(int i) {
		int slot = mapRecordIndex(i);
		try {
			RecordStore.deleteRecordStore(recordStoreNames[slot]);
		} catch (Exception ex) {
		}
		removeRecent(0, slot);
	}
	
	/**
	 * Expects a store index, as held in app.slots, not a game mode.
	 */
	public final boolean isRecent(int i) {
		for (int j = 0; j < app.slots.length; j++) {
			if (app.slots[j] == i) {
				return true;
			}
		}
		return false;
	}
	
	// Maps a game mode to the index of its record store, or -1
	private int mapRecordIndex(int i) {
		// Modes 0 to 3 share store 0, so saving one replaces another's save.
		switch (i) {
		case 0:
		case 1:
		case 2:
		case 3:
			return 0;
		case 4:
			return 1;
		case 5:
			return 3;
		case 6:
			return 2;
		case 7:
			return app.direction;
		default:
			return -1;
		}
	}
	
	public static final void writeBoolean(byte[] arr, int i, boolean b) {
		arr[i] = b ? (byte) 1 : (byte) 0;
	}

	public static final void writeByte(byte[] arr, int i, byte b) {
		arr[i] = b;
	}

	/**
	 * Little-endian: 0x01020304 becomes bytes 04 03 02 01 at i to i+3.
	 */
	public static final void writeInt(byte[] arr, int i, int j) {
		for (int c = 0; c < 4; c++) {
			arr[c + i] = (byte) ((j >> (c << 3)) & 255);
		}
	}
	
	public static final boolean readBoolean(byte[] arr, int i) {
		// Only byte value 1 reads as true.
		return arr[i] == 1 ? true : false;
	}
	
	public static final byte readByte(byte[] arr, int i) {
		return arr[i];
	}
	
	public static final int readInt(byte[] arr, int i) {
		int result = 0;
		for (int j = 0; j < 4; j++) {
			// The mask stops sign extension, so bytes FF FF FF FF sum to 0xFFFFFFFF, which is -1,
			// and empty slot markers round-trip.
			result += (arr[j + i] & 0xFF) << (j << 3);
		}
		return result;
	}

	/**
	 * Needs app.gameCanvas; the final saveSettings persists the cleared list and defaults.
	 */
	public final void reset() {
		for (int i = 0; i < app.slots.length; i++) {
			app.slots[i] = -1;
		}
		for (int i = 0; i < recordStoreNames.length; i++) {
			try {
				RecordStore.deleteRecordStore(recordStoreNames[i]);
			} catch (Exception ex) {
			}
		}
		for (int i=0; i<app.rsData.length; i++) {
			if (app.rsData[i] == 32) {
				app.rsData[i] = 16;
			}
		}
		WoFApp.lastKey = -1;
		app.options.enabled = false;
		app.gameCanvas.game.roundStart = 1;
		app.gameCanvas.game.players[0].label = "";
		app.gameCanvas.game.players[0].active = true;
		app.gameCanvas.game.players[0].avatar.seedA = 0;
		app.gameCanvas.game.players[0].avatar.seedB = 0;
		app.gameCanvas.game.players[0].avatar.seedC = 0;
		saveSettings();
	}
}
