/**
 * Holds one puzzle: its display text and a 4-by-14 grid of letter bytes, with three parallel flag
 * grids the board sets during play. Layout bytes fill cells left to right, a space byte starts the
 * next row, and unfilled cells stay 0.
 */
public final class PuzzleRound {
    public byte[][]  letters = new byte[4][14];
    public boolean[][] lit;
    public boolean[][] solved;
    public boolean[][] matched;
    public String    text;

    public PuzzleRound(byte[] puzzleText, byte[] layout) {
        int row = 0;
        int col = 0;

        this.lit     = new boolean[4][14];
        this.solved  = new boolean[4][14];
        this.matched = new boolean[4][14];

        int len = 0;
        while (puzzleText[len] != 0) len++;

        try { text = new String(puzzleText, 0, len, "ISO-8859-1"); }
        catch (Exception ex) { ex.printStackTrace(); }

        for (int i = 0; i < layout.length; i++) {
            if (layout[i] == ' ') { row++; col = 0; }
            else                  letters[row][col++] = layout[i];
        }
    }

    public PuzzleRound(String puzzleText, byte[] layout) {
        int row = 0;
        int col = 0;

        this.lit     = new boolean[4][14];
        this.solved  = new boolean[4][14];
        this.matched = new boolean[4][14];

        text = new String(puzzleText);

        // Reads exactly 59 layout bytes: 4 rows of 14 plus 3 row breaks.
        for (int i = 0; i < 59; i++) {
            if (layout[i] == ' ') { row++; col = 0; }
            else                  letters[row][col++] = layout[i];
        }
    }
}
