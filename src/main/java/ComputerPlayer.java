// Computer opponent controller that chooses actions and letters based on difficulty.
public final class ComputerPlayer {
	public boolean active = true;
	public int roundScore;
	public int totalScore;
	public int counter;
	public boolean hasFreeSpin;
	public boolean hasMysteryPrize;
	public boolean hasJackpot;
	public boolean canSolve;

	public byte turnsLeft;
	public byte risk;
	public byte caution;
	public byte level;
	public byte patience;
	
	public String label;
	
	public Avatar avatar;
	/**
	 * Base weight for each letter, indexed A=0 through Z=25 as letterIndex computes it.
	 */
	private byte[] letterFreq = {
		(byte) 28, (byte) 11, (byte) 23, (byte) 17, (byte) 37, 
		(byte) 9, (byte) 13, (byte) 15, (byte) 18, (byte) 1, 
		(byte) 6, (byte) 28, (byte) 15, (byte) 34, (byte) 17, 
		(byte) 16, (byte) 1, (byte) 36, (byte) 30, (byte) 35, 
		(byte) 9, (byte) 5, (byte) 7, (byte) 2, (byte) 9, 
		(byte) 1
	};
	/**
	 * Working score for each letter. chooseLetter refills it from perturbedFrequencies, and
	 * scorePattern then raises entries.
	 */
	private byte[] letterScores;

	public ComputerPlayer() {
		turnsLeft = 5;
		letterScores = new byte[26];
		totalScore = 0;
		label = "";
		avatar = new Avatar();
	}

	public ComputerPlayer(int skill, int seedA, int seedB, int seedC, int index) {
		letterScores = new byte[26];
		roundScore = 0;
		totalScore = 0;
		// Fills "%p" with a one-based number, so index 0 becomes player 1.
		label = TextRenderer.replace(Localizer.strings[19], "%p", index + 1);
		// Each skill sets a base for the four traits and adds a random offset; skill 2 has the
		// highest level and risk bases. Any other skill leaves all traits at 0.
		switch (skill) {
			case 0:
				level = (byte) (1 + FixedMath.randomBelow(4));
				caution = (byte) (1 + FixedMath.randomBelow(4));
				risk = (byte) (3 + FixedMath.randomBelow(4));
				patience = (byte) (7 + FixedMath.randomBelow(4));
				break;
			case 1:
				level = (byte) (4 + FixedMath.randomBelow(4));
				caution = (byte) (3 + FixedMath.randomBelow(4));
				risk = (byte) (5 + FixedMath.randomBelow(4));
				patience = (byte) (3 + FixedMath.randomBelow(6));
				break;
			case 2:
				level = (byte) (8 + FixedMath.randomBelow(3));
				caution = (byte) (5 + FixedMath.randomBelow(5));
				risk = (byte) (8 + FixedMath.randomBelow(3));
				patience = (byte) (1 + FixedMath.randomBelow(7));
				break;
			default:
				patience = 0;
				caution = 0;
				level = 0;
				risk = 0;
				break;
		}
		avatar = null;
		// Drops the avatar reference and asks for a collection before the new avatar's images are
		// allocated.
		System.gc();
		avatar = new Avatar(seedA, seedB, seedC);
	}

	/**
	 * Scores three options and returns 0, 2 or 1 for the winner. For example, with 6 letters
	 * revealed, 14 hidden, patience 5, risk 4 and level 5, guessScore is 1400/20 + 30 + 16 = 116
	 * and spinScore is 480/20 + 10 + 4 = 38. If solveScore is below 116, the result is 0.
	 */
	public final byte chooseAction(GameScreen screen) {
		canSolve = false;
		int guessScore = 0,
				solveScore = 0,
				spinScore = 0;
		int solved = screen.board.countRevealedLetters();
		int unrevealed = screen.board.countHidden();
		if (!screen.onlyVowelsLeft) {
			guessScore += (unrevealed * 100) / (solved + unrevealed);
			guessScore += patience * 6 + risk * 4;
		}
		if (!screen.noVowelsLeft && totalScore >= 250) {
			// Weights the first unused vowel's table value against 37, adds more as risk falls,
			// and adds 4 for every full 250 points held.
			solveScore += (unguessedVowelWeight(screen.board) * 100) / 37;
			solveScore += (10 - risk) * 4;
			solveScore += (totalScore / 250) * 4;
		}
		spinScore += (solved * 80) / (solved + unrevealed);
		spinScore += level * 2 + risk;
		perturbedFrequencies();
		// Sets canSolve once enough of the board is revealed; higher levels lower the threshold by
		// 2 per level. canSolve also blocks the 2 result below.
		if (spinScore >= 80 - (2 * level)) {
			canSolve = true;
		}
		// Ties go to guessScore first, then to solveScore, and spin is the fallback.
		if (guessScore >= spinScore && guessScore >= solveScore) {
			return 0;
		} else if (solveScore >= spinScore && solveScore >= guessScore && !canSolve && totalScore >= 250) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * Checks the vowels in the fixed order E, A, I, O, U and returns the table weight of the first
	 * one not yet used, or 0 when all five are used.
	 */
	private int unguessedVowelWeight(BoardState board) {
		if (!board.usedLetters[letterIndex('E')]) {
			return letterFreq[letterIndex('E')];
		} else if (!board.usedLetters[letterIndex('A')]) {
			return letterFreq[letterIndex('A')];
		} else if (!board.usedLetters[letterIndex('I')]) {
			return letterFreq[letterIndex('I')];
		} else if (!board.usedLetters[letterIndex('O')]) {
			return letterFreq[letterIndex('O')];
		} else if (!board.usedLetters[letterIndex('U')]) {
			return letterFreq[letterIndex('U')];
		} else {
			return 0;
		}
	}

	/**
	 * Maps an uppercase letter to 0–25 by subtracting 'A' (65).
	 */
	private static byte letterIndex(char letter) {
		return (byte) (letter - 65);
	}

	/**
	 * Slides a window of `level` consecutive slots around the 24-slot wheel, wrapping at the end.
	 * Codes -1 to -4 and 0 get fixed penalties or bonuses, and other slots add their own value. At
	 * level 0 the window is empty and every total is 0.
	 */
	public final int chooseSpinValue(WheelView wheel) {
		int i = 0;
		int bestSpin = 0;
		int bestValue = 0;
		byte spinLength = level;
		for (i = 0; i < 24; i++) {
			int currentValue = 0;
			for (int j = 0; j < spinLength; j++) {
				switch (wheel.slotValues[(i + j) % 24]) {
					case -1:
						currentValue -= 5000;
						break;
					case -2:
						currentValue += 1000;
						break;
					case -3:
						currentValue -= 2000;
						break;
					case -4:
						currentValue += 500;
						break;
					case 0:
						currentValue += 5000;
						break;
					default:
						currentValue += wheel.slotValues[(i + j) % 24];
				}
			}
			// A strictly greater test keeps the earliest best start; if no total is above 0,
			// bestSpin stays 0.
			if (currentValue > bestValue) {
				bestValue = currentValue;
				bestSpin = i;
			}
		}
		// Aims at the middle of the best window, then moves a random distance forward or back;
		// higher caution shrinks the 11 - caution range. Adding 24 keeps the backward case
		// non-negative before the modulo.
		if (1 + FixedMath.randomBelow(10) > 5) {
			bestSpin = (bestSpin + spinLength / 2 + FixedMath.randomBelow(11 - caution)) % 24;
		} else {
			bestSpin = (bestSpin + 24 + spinLength / 2 - FixedMath.randomBelow(11 - caution)) % 24;
		}
		// Turns slot index 0–23 into a return value from 28 down to 5: index 0 gives 28 and index
		// 23 gives 5.
		bestSpin = 24 - bestSpin + 4;
		return bestSpin;
	}
	
	/**
	 * Returns an uppercase character code. letterType 1 limits the pick to vowels and 2 to
	 * consonants, as fallbackLetter enforces.
	 */
	public final byte chooseLetter(BoardState screen, byte letterType) {
		letterScores = perturbedFrequencies();
		// When the puzzle ends in an unused S, players above level 5 return 83 ('S') at once,
		// unless only vowels are asked for.
		if (screen.puzzle.text.endsWith("S")
		      && level > 5 && !screen.usedLetters[letterIndex('S')] && letterType != 1) {
			return 83;
		}
		// The tiers add up: a player above level 8 runs every pattern list below, while one at
		// level 5 or lower runs none.
		if (level > 8) {
			scorePattern(screen, "IES", (byte) 3);
			scorePattern(screen, "VES", (byte) 3);
			scorePattern(screen, "GING", (byte) 3);
			scorePattern(screen, "CHES", (byte) 3);
			scorePattern(screen, "IEVE", (byte) 3);
		}
		if (level > 7) {
			scorePattern(screen, "CHR", (byte) 3);
			scorePattern(screen, "OUGH", (byte) 3);
			scorePattern(screen, "OUND", (byte) 3);
			scorePattern(screen, "OULD", (byte) 3);
			scorePattern(screen, "IGHT", (byte) 3);
		}
		if (level > 6) {
			scorePattern(screen, "ING", (byte) 2);
			scorePattern(screen, "ATE", (byte) 2);
			scorePattern(screen, "FY", (byte) 2);
			scorePattern(screen, "EN", (byte) 2);
			scorePattern(screen, "ENT", (byte) 2);
			scorePattern(screen, "ITY", (byte) 2);
			scorePattern(screen, "ER", (byte) 2);
			scorePattern(screen, "OR", (byte) 2);
			scorePattern(screen, "AL", (byte) 2);
			scorePattern(screen, "ISE", (byte) 2);
			scorePattern(screen, "OUS", (byte) 2);
			scorePattern(screen, "FUL", (byte) 2);
			scorePattern(screen, "NCE", (byte) 2);
			scorePattern(screen, "NESS", (byte) 2);
			scorePattern(screen, "ABLE", (byte) 2);
			scorePattern(screen, "TION", (byte) 2);
			scorePattern(screen, "ARY", (byte) 2);
			scorePattern(screen, "DOM", (byte) 2);
			scorePattern(screen, "SHIP", (byte) 2);
			scorePattern(screen, "BILE", (byte) 2);
			scorePattern(screen, "CIAN", (byte) 2);
			scorePattern(screen, "SION", (byte) 2);
		}
		if (level > 5) {
			scorePattern(screen, "SUB", (byte) 1);
			scorePattern(screen, "INTER", (byte) 1);
			scorePattern(screen, "DE", (byte) 1);
			scorePattern(screen, "CO", (byte) 1);
			scorePattern(screen, "BE", (byte) 1);
			scorePattern(screen, "OUT", (byte) 1);
			scorePattern(screen, "OVER", (byte) 1);
			scorePattern(screen, "UNDER", (byte) 1);
			scorePattern(screen, "RE", (byte) 1);
			scorePattern(screen, "TRI", (byte) 1);
			scorePattern(screen, "MIS", (byte) 1);
			scorePattern(screen, "PRE", (byte) 1);
			scorePattern(screen, "IN", (byte) 1);
			scorePattern(screen, "UN", (byte) 1);
			scorePattern(screen, "DIS", (byte) 1);
			scorePattern(screen, "TRANS", (byte) 1);
		}
		if (level > 4) {
			scorePattern(screen, "OF", (byte) 0);
			scorePattern(screen, "THE", (byte) 0);
			scorePattern(screen, "AND", (byte) 0);
			scorePattern(screen, "AN", (byte) 0);
			scorePattern(screen, "IN", (byte) 0);
			scorePattern(screen, "ON", (byte) 0);
			scorePattern(screen, "TO", (byte) 0);
			scorePattern(screen, "FOR", (byte) 0);
			scorePattern(screen, "AS", (byte) 0);
			scorePattern(screen, "THAT", (byte) 0);
			scorePattern(screen, "WHO", (byte) 0);
		}
		// Adds 65 to turn the 0–25 index back into a character code.
		return (byte) (fallbackLetter(screen, letterType) + 65);
	}

	/**
	 * Finds places on the 4×14 grid where a pattern fits the revealed letters, then adds 10 to
	 * each of the pattern's letters for every fit. positionRule sets where a fit counts: 0 means a
	 * whole word, 1 the start of a word, 2 the end of a word, and 3 anywhere.
	 */
	private void scorePattern(BoardState screen, String pattern, byte positionRule) {
		byte matches = 0;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 14; j++) {
				boolean matchesPattern = false;
				for (int k = 0; k < pattern.length(); k++) {
					// Pattern cells carry over from column 13 into the next row; a pattern that
					// would pass row 3 is dropped.
					int rowIndex = i + (j + k) / 14;
					int colIndex = (j + k) % 14;
					if (rowIndex >= 4) {
						matchesPattern = false;
						break;
					}
					// Hidden cells act as wildcards and keep the previous result. A fit needs at
					// least one revealed matching letter and no cell holding 37 or a revealed
					// mismatch.
					if (screen.puzzle.letters[rowIndex][colIndex] == pattern.charAt(k)
							&& screen.puzzle.solved[rowIndex][colIndex]) {
						matchesPattern = true;
					} else if (screen.puzzle.letters[rowIndex][colIndex] == 37
							|| screen.puzzle.solved[rowIndex][colIndex]) {
						if (screen.puzzle.letters[rowIndex][colIndex] != 37) {
							matchesPattern = false;
							break;
						}
						matchesPattern = false;
						break;
					}
				}
				if (matchesPattern) {
					boolean blocked = false;
					// Skips a fit when one of its hidden cells expects a letter already guessed,
					// since that letter would have been shown there. This check runs only when the
					// span ends before column 13.
					if (j + pattern.length() < 14) {
						for (int m = 0; m < pattern.length(); m++) {
							if (!screen.puzzle.solved[i][j + m] && screen.usedLetters[letterIndex(pattern.charAt(m))]) {
								blocked = true;
								break;
							}
						}
					}
					if (blocked) {
						continue;
					}
					// Because && binds tighter than ||, each case accepts a fit at a row edge or
					// one whose neighbours on both sides meet the 37 test.
					switch (positionRule) {
						case 0:
							if (j == 0 || j + pattern.length() == 14 || j <= 0 || j + pattern.length() - 1 >= 14
									|| screen.puzzle.letters[i][j - 1] == 37
									&& screen.puzzle.letters[i][j + pattern.length()] == 37) {
								matches++;
							}
							break;
						case 1:
							if (j == 0 || j <= 0 || j + pattern.length() >= 14
									|| screen.puzzle.letters[i][j - 1] == 37
									&& screen.puzzle.letters[i][j + pattern.length()] != 37) {
								matches++;
							}
							break;
						case 2:
							if (j + pattern.length() == 14 || j <= 0 || j + pattern.length() - 1 >= 14
									|| screen.puzzle.letters[i][j - 1] != 37
									&& screen.puzzle.letters[i][j + pattern.length()] == 37) {
								matches++;
							}
							break;
						case 3:
							matches++;
					}
				}
			}
		}
		// Each fit adds 10 per letter, capped at 127 so the byte cannot wrap negative; two "ING"
		// fits raise I, N and G by 20 each.
		for (int i = 0; i < matches; i++) {
			for (int j = 0; j < pattern.length(); j++) {
				letterScores[letterIndex(pattern.charAt(j))] = (byte) Math.min(127, letterScores[letterIndex(pattern.charAt(j))]
						+ 10);
			}
		}
	}

	/**
	 * Returns a 0–25 letter index.
	 */
	private int fallbackLetter(BoardState screen, byte letterType) {
		byte bestCount = 0;
		int bestIndex = 0;
		// While canSolve holds and consonants are allowed, returns the first hidden consonant in
		// row-major order, read straight from the puzzle.
		if (canSolve && letterType != 1) {
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 14; j++) {
					if (!screen.puzzle.solved[i][j] && !LetterBoard.isVowel(screen.puzzle.letters[i][j])
							&& screen.puzzle.letters[i][j] != 37) {
						return letterIndex((char) screen.puzzle.letters[i][j]);
					}
				}
			}
		}
		for (int i = 0; i < letterScores.length; i++) {
			// letterType 1 allows only vowels, 2 only consonants, and any other value both. Ties
			// keep the lower index, and if no unused allowed letter scores above 0 the result is 0
			// ('A').
			if (letterScores[i] > bestCount && !screen.usedLetters[i] && (letterType != 2 && LetterBoard.isVowel((byte) (i + 65)) || letterType != 1 && !LetterBoard.isVowel((byte) (i + 65)))) {
				bestCount = letterScores[i];
				bestIndex = i;
			}
		}
		return bestIndex;
	}

	/**
	 * Each weight becomes max(0, base − (1 + r1)·r2 + (11 − level)), where r1 and r2 are random
	 * draws and higher levels shrink both the noise and the flat boost. For example, at level 8
	 * with base 37 and draws 2 and 3: 37 − 9 + 3 = 31.
	 */
	private byte[] perturbedFrequencies() {
		byte[] scores = new byte[26];
		for (int i = 0; i < 26; i++) {
			scores[i] = (byte) Math.max(0, letterFreq[i]
					- (1 + FixedMath.randomBelow(11 - level)) * FixedMath.randomBelow(5)
					+ (11 - level));
		}
		return scores;
	}
}
