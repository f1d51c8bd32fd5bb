/*
 * Tracks 45 badges in three groups of 15, with seven progress counters per group, and keeps both
 * in two record stores. The constructor reads titles and descriptions from a per-language text
 * resource, then restores saved state through load(). Callers raise a counter with
 * incrementCounter, then call checkBadges with the group and a badge slot; it tests the matching
 * counter or the score and passes each met badge to award. award and incrementCounter both persist
 * at once through save(), which encodes with the SaveManager byte helpers.
 */
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class BadgeManager {

	/**
	 * Index 0 holds the earned flags and index 1 the counters, in that order for load, save and
	 * clear.
	 */
	private String[] storeNames = {
		"WoFBadges", "WoFBadgeData"
	};
	public static final int[][] badgeThresholds = {
		{5, 7, 3}, {5, 7, 3}, {5, 7, 3}
	};
	public boolean[] earned;
	public String[] descriptions;
	public String[] titles;
	/**
	 * Counter k of group g sits at 7*g+k; checkBadges tests only offsets 0 to 2 of each group.
	 */
	public int[] counters;
	/**
	 * Newly earned badges in the latest checkBadges call, zeroed at its start.
	 */
	public int unlockedThisCall;

	public BadgeManager() {
		this.earned = new boolean[45];
		this.descriptions = new String[45];
		this.titles = new String[3];
		this.counters = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		this.unlockedThisCall = 0;
		for (int i = 0; i < 45; i++) {
			this.earned[i] = false;
		}
		StringBuffer strBuf = new StringBuffer();
		int b = 0;
		int catg = 0;
		InputStream inputStream = null;
		try {
			// A missing resource gives a null stream, so read() throws into the empty catch,
			// titles and descriptions stay null, and load() still runs.
			inputStream = getClass().getResourceAsStream
					(new StringBuffer().append("/badges_").append(WoFApp.getLanguage()).append(".txt").toString());
			// The first three lines are titles, the rest badge descriptions
			while (b != -1) {
				b = inputStream.read();
				// Line n goes to titles[n] for n up to 2, then to descriptions[n-3]; each byte
				// becomes one char, and a final line without a newline is never stored.
				if (b == '\n') {
					if (catg <= 2) {
						this.titles[catg++] = strBuf.toString();
					} else {
						this.descriptions[(catg++) - 3] = strBuf.toString();
					}
					strBuf.delete(0, strBuf.length());
				} else {
					strBuf.append((char) b);
				}
			}
			inputStream.close();
		} catch (Exception ex) {
		}

		load();
	}

	/**
	 * Any slot of a tier runs that tier's tests: id 0, badge 3 with counters[0] at 25 awards badge
	 * 2 only. Counter tiers use ==, so a badge is earned only if checked while the counter holds
	 * exactly that value; an unknown id or badge returns 0.
	 */
	public final int checkBadges(int id, int badge, int score) {
		this.unlockedThisCall = 0;
		switch (id) {
		case 0:
			switch (badge) {
			case 0:
				award(0);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				if (this.counters[0] == 5) {
					award(1);
				}
				if (this.counters[0] == 25) {
					award(2);
				}
				if (this.counters[0] == 75) {
					award(3);
				}
				if (this.counters[0] == 150) {
					award(4);
				}
				break;
			case 5:
			case 6:
			case 7:
			case 8:
				if (this.counters[1] == 1) {
					award(5);
				}
				if (this.counters[1] == 25) {
					award(6);
				}
				if (this.counters[1] == 75) {
					award(7);
				}
				if (this.counters[1] == 150) {
					award(8);
				}
				break;
			case 9:
			case 10:
			case 11:
				if (this.counters[2] == 25) {
					award(9);
				}
				if (this.counters[2] == 75) {
					award(10);
				}
				if (this.counters[2] == 150) {
					award(11);
				}
				break;
			case 12:
			case 13:
			case 14:
				// Score tiers stack: 30000 earns badges 12 and 13 in one call and returns 2 if
				// neither was held.
				if (score > 4999) {
					award(12);
				}
				if (score > 24999) {
					award(13);
				}
				if (score > 49999) {
					award(14);
				}
				break;
			}
			break;
		case 1:
			switch (badge) {
			case 15:
				award(15);
				break;
			case 16:
			case 17:
			case 18:
			case 19:
				if (this.counters[7] == 5) {
					award(16);
				}
				if (this.counters[7] == 25) {
					award(17);
				}
				if (this.counters[7] == 75) {
					award(18);
				}
				if (this.counters[7] == 150) {
					award(19);
				}
				break;
			case 20:
			case 21:
			case 22:
			case 23:
				if (this.counters[8] == 1) {
					award(20);
				}
				if (this.counters[8] == 25) {
					award(21);
				}
				if (this.counters[8] == 75) {
					award(22);
				}
				if (this.counters[8] == 150) {
					award(23);
				}
				break;
			case 24:
			case 25:
			case 26:
				if (this.counters[9] == 25) {
					award(24);
				}
				if (this.counters[9] == 75) {
					award(25);
				}
				if (this.counters[9] == 150) {
					award(26);
				}
				break;
			case 27:
			case 28:
			case 29:
				if (score > 4999) {
					award(27);
				}
				if (score > 24999) {
					award(28);
				}
				if (score > 49999) {
					award(29);
				}
				break;
			}
			break;
		case 2:
			switch (badge) {
			case 30:
				award(30);
				break;
			case 31:
			case 32:
			case 33:
			case 34:
				if (this.counters[14] == 5) {
					award(31);
				}
				if (this.counters[14] == 25) {
					award(32);
				}
				if (this.counters[14] == 75) {
					award(33);
				}
				if (this.counters[14] == 150) {
					award(34);
				}
				break;
			case 35:
			case 36:
			case 37:
			case 38:
				if (this.counters[15] == 1) {
					award(35);
				}
				if (this.counters[15] == 25) {
					award(36);
				}
				if (this.counters[15] == 75) {
					award(37);
				}
				if (this.counters[15] == 150) {
					award(38);
				}
				break;
			case 39:
			case 40:
			case 41:
				if (this.counters[16] == 25) {
					award(39);
				}
				if (this.counters[16] == 75) {
					award(40);
				}
				if (this.counters[16] == 150) {
					award(41);
				}
				break;
			case 42:
			case 43:
			case 44:
				if (score > 4999) {
					award(42);
				}
				if (score > 24999) {
					award(43);
				}
				if (score > 49999) {
					award(44);
				}
				break;
			}
			break;
		}
		return this.unlockedThisCall;
	}

	/**
	 * Writes storage and raises the count only when the flag changes.
	 */
	private boolean award(int i) {
		if (!this.earned[i]) {
			this.earned[i] = true;
			save();
			this.unlockedThisCall++;
			return true;
		}
		return false;
	}

	/**
	 * Arguments (1, 2) hit counters[9], which feeds badges 24 to 26; an index outside 0 to 20
	 * throws to the caller.
	 */
	public final void incrementCounter(int i, int game) {
		this.counters[i * 7 + game]++;
		save();
	}

	/**
	 * Stores are opened without creating them, so on first run the open throws and defaults stay;
	 * if only the counter store is missing, flags load and counters keep their values.
	 */
	private void load() {
		byte[] record = null;
		int i = 0;
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(
					this.storeNames[0], false);
			record = recordStore.getRecord(1);
			for (i = 0; i < 45; i++) {
				this.earned[i] = SaveManager.readBoolean(record, i);
			}
			recordStore.closeRecordStore();
			recordStore = RecordStore.openRecordStore(
					this.storeNames[1], false);
			record = recordStore.getRecord(1);
			for (i = 0; i < this.counters.length; i++) {
				this.counters[i] = SaveManager.readInt(record, i * 4);
			}
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	private void save() {
		// 84 bytes covers the 45 flag bytes too; flags are written to record 1 before the buffer
		// is refilled with counters.
		byte[] arr = new byte[this.counters.length * 4];
		int i = 0;
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(
					this.storeNames[0], true);
			for (i = 0; i < 45; i++) {
				SaveManager.writeBoolean(
						arr, i, this.earned[i]);
			}
			try {
				// setRecord throws while record 1 does not exist; addRecord then creates it, and a
				// new store's first record gets ID 1, the one load() reads.
				recordStore.setRecord(1, arr, 0, arr.length);
			} catch (Exception ex) {
				try {
					recordStore.addRecord(arr, 0, arr.length);
				} catch (Exception ex2) {
				}
			}
			recordStore.closeRecordStore();
			recordStore = RecordStore.openRecordStore(
					this.storeNames[1], true);
			for (i = 0; i < this.counters.length; i++) {
				SaveManager.writeInt(
						arr, i * 4, this.counters[i]);
			}
			try {
				recordStore.setRecord(1, arr, 0, arr.length);
			} catch (Exception ex) {
				try {
					recordStore.addRecord(arr, 0, arr.length);
				} catch (Exception ex2) {
				}
			}
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	public final void clear() {
		try {
			RecordStore.deleteRecordStore(this.storeNames[0]);
			RecordStore.deleteRecordStore(this.storeNames[1]);
			for (int i = 0; i < 45; i++) {
				this.earned[i] = false;
			}
			for (int i = 0; i < this.counters.length; i++) {
				this.counters[i] = 0;
			}
		} catch (Exception ex) {
		}
		// Recreates both stores from the in-memory state.
		save();
	}

}
