// One palette entry of an indexed PNG (see PaletteImage).
public final class ColorEntry {
	public int red;
	public int green;
	public int blue;

	/**
	 * Sets all three channels at once; no range is checked here.
	 */
	public final void set(int r, int g, int b) {
		red = r;
		green = g;
		blue = b;
	}
}
