/*
 * Holds a flat snapshot of one game in progress and moves it to and from a device record store.
 * One constructor copies fields out of a live GameScreen. The other rebuilds them from record 1 of
 * a named store, and save writes them back to that record. The byte layout exists only as the
 * matching order of reads in the loading constructor and writes in save, so a field added to one
 * must go in at the same position in the other. Per-player arrays have three entries, letters 26,
 * and the board grids 4 by 14.
 */
import javax.microedition.rms.RecordStore;

public final class SaveData {
    public int[] totalScores = new int[3],
            roundScores = new int[3],
            counters = new int[3];

    public byte[] turnsLeft = new byte[3],
            risks = new byte[3],
            levels = new byte[3],
            cautions = new byte[3],
            patiences = new byte[3];

    public boolean[] hasJackpot = new boolean[3],
            hasFreeSpin = new boolean[3];

    public String[] playerNames = new String[3];

    public int player1SeedA, player2SeedA,
            player1SeedB, player2SeedB,
            player1SeedC, player2SeedC,
            jackpot,
            categoryIndex,
            puzzleIndex,
            recordScore;

    public boolean[] usedLetters = new boolean[26];

    /* Boolean flags */
    public boolean noVowelsLeft,
            onlyVowelsLeft,
            finalRound,
            showTips,
            singlePlayer,
            wheelVisible;

    public byte state,
            gameMode,
            currentRound,
            currentPlayer,
            roundStart,
            spinMode,
            subState,
            direction;

    public long elapsedMillis;

    /**
     * Row-major grids copied cell by cell from the board's puzzle; on disk each cell is stored as
     * a lit byte followed by a solved byte.
     */
    public boolean[][] litCells = new boolean[4][14],
            solvedCells = new boolean[4][14];

    /**
     * Fills this object's arrays element by element from the game. finalRound and showTips are not
     * taken from the game, so they stay false in a snapshot made here.
     */
    public SaveData(GameScreen game) {
        for (int player = 0; player < 3; ++player) {
            this.totalScores[player] = game.players[player].totalScore;
            this.roundScores[player] = game.players[player].roundScore;
            this.counters[player] = game.players[player].counter;

            this.turnsLeft[player] = game.players[player].turnsLeft;
            this.risks[player] = game.players[player].risk;
            this.levels[player] = game.players[player].level;
            this.cautions[player] = game.players[player].caution;
            this.patiences[player] = game.players[player].patience;

            this.hasJackpot[player] = game.players[player].hasJackpot;
            this.hasFreeSpin[player] = game.players[player].hasFreeSpin;

            this.playerNames[player] = game.players[player].label;
        }

        for (int letter = 0; letter < 26; ++letter) {
            this.usedLetters[letter] = game.board.usedLetters[letter];
        }

        this.categoryIndex = game.board.boardCategory;
        this.puzzleIndex = game.board.boardIndex;

        this.singlePlayer = game.singlePlayer;
        this.spinMode = game.spinMode;
        this.gameMode = game.gameMode;
        this.currentRound = game.currentRound;
        this.currentPlayer = game.currentPlayer;
        this.roundStart = game.roundStart;
        this.jackpot = game.jackpot;

        this.noVowelsLeft = game.noVowelsLeft;
        this.onlyVowelsLeft = game.onlyVowelsLeft;

        this.recordScore = game.recordScore;
        this.subState = game.subState;
        this.state = game.state;
        this.direction = game.app.direction;
        this.wheelVisible = game.spinWheel.visible;
        // Only the avatars of players 1 and 2 are captured; game.players[0].avatar is never read.
        this.player1SeedA = game.players[1].avatar.seedA;
        this.player1SeedB = game.players[1].avatar.seedB;
        this.player1SeedC = game.players[1].avatar.seedC;
        this.player2SeedA = game.players[2].avatar.seedA;
        this.player2SeedB = game.players[2].avatar.seedB;
        this.player2SeedC = game.players[2].avatar.seedC;

        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 14; ++col) {
                this.litCells[row][col] = game.board.puzzle.lit[row][col];
                this.solvedCells[row][col] = game.board.puzzle.solved[row][col];
            }
        }

        // Elapsed time is kept only in state 8, as the milliseconds since game.frameStart (a
        // frameStart 1500 ms ago gives 1500); in every other state it is 0.
        if (game.state == 8) {
            this.elapsedMillis = System.currentTimeMillis() - game.frameStart;
            return;
        }

        this.elapsedMillis = 0L;
    }

    /**
     * Reads the record written by save; the store must already exist because it is opened with
     * create set to false. Any exception, such as a missing store or a record shorter than
     * expected, is swallowed: fields read before it keep their values and the rest stay at their
     * defaults (zero, false, null).
     */
    public SaveData(String saveFileName) {
        RecordStore store = null;
        int nameLength = 0;
        byte[] record = null;
        try {
            store = RecordStore.openRecordStore(saveFileName, false);
            record = store.getRecord(1);

            // i is the running byte offset: each int advances it by 4 and each byte or boolean by
            // 1, in exactly the order save uses.
            int i = 0;
            for (int player = 0; player < 3; ++player) {
                totalScores[player] = SaveManager.readInt(record, i);
                i += 4;

                roundScores[player] = SaveManager.readInt(record, i);
                i += 4;

                counters[player] = SaveManager.readInt(record, i);
                i += 4;

                hasJackpot[player] = SaveManager.readBoolean(record, i++);

                hasFreeSpin[player] = SaveManager.readBoolean(record, i++);

                turnsLeft[player] = SaveManager.readByte(record, i++);
                risks[player] = SaveManager.readByte(record, i++);
                levels[player] = SaveManager.readByte(record, i++);
                cautions[player] = SaveManager.readByte(record, i++);
                patiences[player] = SaveManager.readByte(record, i++);

                // A name is a length byte followed by one byte per character, so each player's
                // block takes 20 + name length bytes; after a 5-letter name the next player starts
                // 25 bytes later.
                nameLength = SaveManager.readByte(record, i++);
                playerNames[player] = "";

                for (int letter = 0; letter < nameLength; ++letter) {
                    playerNames[player] = new StringBuffer().append(playerNames[player]).append((char) SaveManager.readByte(record, i++)).toString();
                }

                // Player 0's name comes from WoFApp.playerName instead of the stored bytes; the
                // assignment repeats on every pass with the same effect.
                playerNames[0] = WoFApp.playerName;
            }

            for (int letter = 0; letter < 26; ++letter) {
                usedLetters[letter] = SaveManager.readBoolean(record, i++);
            }

            state = SaveManager.readByte(record, i++);

            recordScore = SaveManager.readInt(record, i);
            i += 4;

            puzzleIndex = SaveManager.readInt(record, i);
            i += 4;

            categoryIndex = SaveManager.readInt(record, i);
            i += 4;

            jackpot = SaveManager.readInt(record, i);
            i += 4;

            noVowelsLeft = SaveManager.readBoolean(record, i++);

            onlyVowelsLeft = SaveManager.readBoolean(record, i++);

            finalRound = SaveManager.readBoolean(record, i++);

            showTips = SaveManager.readBoolean(record, i++);

            gameMode = SaveManager.readByte(record, i++);

            currentRound = SaveManager.readByte(record, i++);

            currentPlayer = SaveManager.readByte(record, i++);

            roundStart = SaveManager.readByte(record, i++);

            singlePlayer = SaveManager.readBoolean(record, i++);

            spinMode = SaveManager.readByte(record, i++);

            subState = SaveManager.readByte(record, i++);

            direction = SaveManager.readByte(record, i++);

            wheelVisible = SaveManager.readBoolean(record, i++);

            player1SeedA = SaveManager.readInt(record, i);
            i += 4;

            player1SeedB = SaveManager.readInt(record, i);
            i += 4;

            player1SeedC = SaveManager.readInt(record, i);
            i += 4;

            player2SeedA = SaveManager.readInt(record, i);
            i += 4;

            player2SeedB = SaveManager.readInt(record, i);
            i += 4;

            player2SeedC = SaveManager.readInt(record, i);
            i += 4;

            for (int row = 0; row < 4; ++row) {
                for (int col = 0; col < 14; ++col) {

                    litCells[row][col] = SaveManager.readBoolean(record, i++);

                    solvedCells[row][col] = SaveManager.readBoolean(record, i++);
                }
            }

            // Only 32 bits are stored, matching the int cast in save.
            elapsedMillis = SaveManager.readInt(record, i);

            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes every field into a fixed 360-byte buffer and stores it as record 1, creating the
     * store if needed. Without names the layout takes 256 bytes, so the three names together may
     * use up to 104 bytes; names of 5, 6 and 7 characters use 274 bytes and leave the rest zero.
     * Longer names run past the buffer, the catch below swallows the exception and nothing is
     * stored. The method never returns false.
     */
    public final boolean save(String saveFileName) {
        byte[] data = new byte[360];
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(saveFileName, true);

            int i = 0;
            for (int player = 0; player < 3; ++player) {
                SaveManager.writeInt(data, i, totalScores[player]);
                i += 4;

                SaveManager.writeInt(data, i, roundScores[player]);
                i += 4;

                SaveManager.writeInt(data, i, counters[player]);
                i += 4;

                SaveManager.writeBoolean(data, i++, hasJackpot[player]);

                SaveManager.writeBoolean(data, i++, hasFreeSpin[player]);

                SaveManager.writeByte(data, i++, turnsLeft[player]);
                SaveManager.writeByte(data, i++, risks[player]);
                SaveManager.writeByte(data, i++, levels[player]);
                SaveManager.writeByte(data, i++, cautions[player]);
                SaveManager.writeByte(data, i++, patiences[player]);

                // Length and characters are cast to byte, so each character keeps only its low 8
                // bits.
                SaveManager.writeByte(data, i++, (byte) playerNames[player].length());
                for (int name = 0; name < playerNames[player].length(); ++name) {
                    SaveManager.writeByte(data, i++, (byte) playerNames[player].charAt(name));
                }
            }

            for (int letter = 0; letter < 26; ++letter) {
                SaveManager.writeBoolean(data, i++, usedLetters[letter]);
            }

            SaveManager.writeByte(data, i++, state);

            SaveManager.writeInt(data, i, recordScore);
            i += 4;

            SaveManager.writeInt(data, i, puzzleIndex);
            i += 4;

            SaveManager.writeInt(data, i, categoryIndex);
            i += 4;

            SaveManager.writeInt(data, i, jackpot);
            i += 4;

            SaveManager.writeBoolean(data, i++, noVowelsLeft);

            SaveManager.writeBoolean(data, i++, onlyVowelsLeft);

            SaveManager.writeBoolean(data, i++, finalRound);

            SaveManager.writeBoolean(data, i++, showTips);

            SaveManager.writeByte(data, i++, gameMode);
            SaveManager.writeByte(data, i++, currentRound);
            SaveManager.writeByte(data, i++, currentPlayer);
            SaveManager.writeByte(data, i++, roundStart);

            SaveManager.writeBoolean(data, i++, singlePlayer);

            SaveManager.writeByte(data, i++, spinMode);
            SaveManager.writeByte(data, i++, subState);
            SaveManager.writeByte(data, i++, direction);

            SaveManager.writeBoolean(data, i++, wheelVisible);

            SaveManager.writeInt(data, i, player1SeedA);
            i += 4;

            SaveManager.writeInt(data, i, player1SeedB);
            i += 4;

            SaveManager.writeInt(data, i, player1SeedC);
            i += 4;

            SaveManager.writeInt(data, i, player2SeedA);
            i += 4;

            SaveManager.writeInt(data, i, player2SeedB);
            i += 4;

            SaveManager.writeInt(data, i, player2SeedC);
            i += 4;

            for (int row = 0; row < 4; ++row) {
                for (int col = 0; col < 14; ++col) {
                    SaveManager.writeBoolean(data, i++, litCells[row][col]);

                    SaveManager.writeBoolean(data, i++, solvedCells[row][col]);
                }
            }

            // The long is cast to int, keeping its low 32 bits; the loader reads it back as an
            // int.
            SaveManager.writeInt(data, i, (int) elapsedMillis);

            // setRecord fails when record 1 does not exist yet, as in a freshly created store;
            // addRecord then adds it, and the first record added to an MIDP store gets ID 1, which
            // is where the loader looks.
            try {
                store.setRecord(1, data, 0, data.length);
            } catch (Exception e) {
                try {
                    store.addRecord(data, 0, data.length);
                } catch (Exception ignored) {
                }
            }

            store.closeRecordStore();
        } catch (Exception ignored) {
        }

        return true;
    }
}
