import javax.microedition.rms.RecordStore;

public final class SaveData {
    public int[] scores = new int[3],
            bonuses = new int[3],
            prizes = new int[3];

    public byte[] skills = new byte[3],
            types = new byte[3],
            levels = new byte[3],
            styles = new byte[3],
            paces = new byte[3];

    public boolean[] isHuman = new boolean[3],
            isActive = new boolean[3];

    public String[] playerNames = new String[3];

    public int player1Wins, player2Wins,
            player1Losses, player2Losses,
            player1Ties, player2Ties,
            maxRounds,
            categoryIndex,
            puzzleIndex,
            timeLimit;

    public boolean[] usedLetters = new boolean[26];

    /* Boolean flags */
    public boolean soundOn,
            musicOn,
            fastMode,
            showTips,
            hasSaved,
            hasPlayed;

    public byte state,
            gameMode,
            currentRound,
            currentPlayer,
            roundStart,
            spinMode,
            subState,
            direction;

    public long elapsedMillis;

    public boolean[][] litCells = new boolean[4][14],
            solvedCells = new boolean[4][14];

    public SaveData(GameScreen game) {
        for (int player = 0; player < 3; ++player) {
            this.scores[player] = game.players[player].rounds;
            this.bonuses[player] = game.players[player].roundScore;
            this.prizes[player] = game.players[player].counter;

            this.skills[player] = game.players[player].skill;
            this.types[player] = game.players[player].risk;
            this.levels[player] = game.players[player].level;
            this.styles[player] = game.players[player].caution;
            this.paces[player] = game.players[player].patience;

            this.isHuman[player] = game.players[player].passed;
            this.isActive[player] = game.players[player].solved;

            this.playerNames[player] = game.players[player].label;
        }

        for (int letter = 0; letter < 26; ++letter) {
            this.usedLetters[letter] = game.board.usedLetters[letter];
        }

        this.categoryIndex = game.board.boardCategory;
        this.puzzleIndex = game.board.boardIndex;

        this.hasSaved = game.bonusRound;
        this.spinMode = game.spinMode;
        this.gameMode = game.gameMode;
        this.currentRound = game.currentRound;
        this.currentPlayer = game.currentPlayer;
        this.roundStart = game.roundStart;
        this.maxRounds = game.roundPrize;

        this.soundOn = game.wonRound;
        this.musicOn = game.lostRound;

        this.timeLimit = game.recordScore;
        this.subState = game.subState;
        this.state = game.state;
        this.direction = game.app.direction;
        this.hasPlayed = game.spinWheel.visible;
        this.player1Wins = game.players[1].avatar.seedA;
        this.player1Losses = game.players[1].avatar.seedB;
        this.player1Ties = game.players[1].avatar.seedC;
        this.player2Wins = game.players[2].avatar.seedA;
        this.player2Losses = game.players[2].avatar.seedB;
        this.player2Ties = game.players[2].avatar.seedC;

        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 14; ++col) {
                this.litCells[row][col] = game.board.puzzle.lit[row][col];
                this.solvedCells[row][col] = game.board.puzzle.solved[row][col];
            }
        }

        if (game.state == 8) {
            this.elapsedMillis = System.currentTimeMillis() - game.frameStart;
            return;
        }

        this.elapsedMillis = 0L;
    }

    public SaveData(String saveFileName) {
        RecordStore store = null;
        int nameLength = 0;
        byte[] record = null;
        try {
            store = RecordStore.openRecordStore(saveFileName, false);
            record = store.getRecord(1);

            int i = 0;
            for (int player = 0; player < 3; ++player) {
                scores[player] = SaveManager.readInt(record, i);
                i += 4;

                bonuses[player] = SaveManager.readInt(record, i);
                i += 4;

                prizes[player] = SaveManager.readInt(record, i);
                i += 4;

                isHuman[player] = SaveManager.readBoolean(record, i++);

                isActive[player] = SaveManager.readBoolean(record, i++);

                skills[player] = SaveManager.readByte(record, i++);
                types[player] = SaveManager.readByte(record, i++);
                levels[player] = SaveManager.readByte(record, i++);
                styles[player] = SaveManager.readByte(record, i++);
                paces[player] = SaveManager.readByte(record, i++);

                nameLength = SaveManager.readByte(record, i++);
                playerNames[player] = "";

                for (int letter = 0; letter < nameLength; ++letter) {
                    playerNames[player] = new StringBuffer().append(playerNames[player]).append((char) SaveManager.readByte(record, i++)).toString();
                }

                playerNames[0] = WoFApp.message;
            }

            for (int letter = 0; letter < 26; ++letter) {
                usedLetters[letter] = SaveManager.readBoolean(record, i++);
            }

            state = SaveManager.readByte(record, i++);

            timeLimit = SaveManager.readInt(record, i);
            i += 4;

            puzzleIndex = SaveManager.readInt(record, i);
            i += 4;

            categoryIndex = SaveManager.readInt(record, i);
            i += 4;

            maxRounds = SaveManager.readInt(record, i);
            i += 4;

            soundOn = SaveManager.readBoolean(record, i++);

            musicOn = SaveManager.readBoolean(record, i++);

            fastMode = SaveManager.readBoolean(record, i++);

            showTips = SaveManager.readBoolean(record, i++);

            gameMode = SaveManager.readByte(record, i++);

            currentRound = SaveManager.readByte(record, i++);

            currentPlayer = SaveManager.readByte(record, i++);

            roundStart = SaveManager.readByte(record, i++);

            hasSaved = SaveManager.readBoolean(record, i++);

            spinMode = SaveManager.readByte(record, i++);

            subState = SaveManager.readByte(record, i++);

            direction = SaveManager.readByte(record, i++);

            hasPlayed = SaveManager.readBoolean(record, i++);

            player1Wins = SaveManager.readInt(record, i);
            i += 4;

            player1Losses = SaveManager.readInt(record, i);
            i += 4;

            player1Ties = SaveManager.readInt(record, i);
            i += 4;

            player2Wins = SaveManager.readInt(record, i);
            i += 4;

            player2Losses = SaveManager.readInt(record, i);
            i += 4;

            player2Ties = SaveManager.readInt(record, i);
            i += 4;

            for (int row = 0; row < 4; ++row) {
                for (int col = 0; col < 14; ++col) {

                    litCells[row][col] = SaveManager.readBoolean(record, i++);

                    solvedCells[row][col] = SaveManager.readBoolean(record, i++);
                }
            }

            elapsedMillis = SaveManager.readInt(record, i);

            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    public final boolean save(String saveFileName) {
        byte[] data = new byte[360];
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(saveFileName, true);

            int i = 0;
            for (int player = 0; player < 3; ++player) {
                SaveManager.writeInt(data, i, scores[player]);
                i += 4;

                SaveManager.writeInt(data, i, bonuses[player]);
                i += 4;

                SaveManager.writeInt(data, i, prizes[player]);
                i += 4;

                SaveManager.writeBoolean(data, i++, isHuman[player]);

                SaveManager.writeBoolean(data, i++, isActive[player]);

                SaveManager.writeByte(data, i++, skills[player]);
                SaveManager.writeByte(data, i++, types[player]);
                SaveManager.writeByte(data, i++, levels[player]);
                SaveManager.writeByte(data, i++, styles[player]);
                SaveManager.writeByte(data, i++, paces[player]);

                SaveManager.writeByte(data, i++, (byte) playerNames[player].length());
                for (int name = 0; name < playerNames[player].length(); ++name) {
                    SaveManager.writeByte(data, i++, (byte) playerNames[player].charAt(name));
                }
            }

            for (int letter = 0; letter < 26; ++letter) {
                SaveManager.writeBoolean(data, i++, usedLetters[letter]);
            }

            SaveManager.writeByte(data, i++, state);

            SaveManager.writeInt(data, i, timeLimit);
            i += 4;

            SaveManager.writeInt(data, i, puzzleIndex);
            i += 4;

            SaveManager.writeInt(data, i, categoryIndex);
            i += 4;

            SaveManager.writeInt(data, i, maxRounds);
            i += 4;

            SaveManager.writeBoolean(data, i++, soundOn);

            SaveManager.writeBoolean(data, i++, musicOn);

            SaveManager.writeBoolean(data, i++, fastMode);

            SaveManager.writeBoolean(data, i++, showTips);

            SaveManager.writeByte(data, i++, gameMode);
            SaveManager.writeByte(data, i++, currentRound);
            SaveManager.writeByte(data, i++, currentPlayer);
            SaveManager.writeByte(data, i++, roundStart);

            SaveManager.writeBoolean(data, i++, hasSaved);

            SaveManager.writeByte(data, i++, spinMode);
            SaveManager.writeByte(data, i++, subState);
            SaveManager.writeByte(data, i++, direction);

            SaveManager.writeBoolean(data, i++, hasPlayed);

            SaveManager.writeInt(data, i, player1Wins);
            i += 4;

            SaveManager.writeInt(data, i, player1Losses);
            i += 4;

            SaveManager.writeInt(data, i, player1Ties);
            i += 4;

            SaveManager.writeInt(data, i, player2Wins);
            i += 4;

            SaveManager.writeInt(data, i, player2Losses);
            i += 4;

            SaveManager.writeInt(data, i, player2Ties);
            i += 4;

            for (int row = 0; row < 4; ++row) {
                for (int col = 0; col < 14; ++col) {
                    SaveManager.writeBoolean(data, i++, litCells[row][col]);

                    SaveManager.writeBoolean(data, i++, solvedCells[row][col]);
                }
            }

            SaveManager.writeInt(data, i, (int) elapsedMillis);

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
