public final class PlayerSlots {
	public PuzzleRound[] players;

	public PlayerSlots(int a, int b, PuzzleRound[] ros) {
		this.players = new PuzzleRound[4];
		for (int i = 0; i < 4; i++) {
			this.players[i] = ros[i];
		}
	}
}
