/**
 * Keeps the first four given rounds in a new four-slot array.
 */
public final class PlayerSlots {
	public PuzzleRound[] puzzles;

	public PlayerSlots(int a, int b, PuzzleRound[] rounds) {
		this.puzzles = new PuzzleRound[4];
		for (int i = 0; i < 4; i++) {
			this.puzzles[i] = rounds[i];
		}
	}
}
