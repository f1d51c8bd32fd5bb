/*
 * Keeps three seed bytes for a player figure and hands sizing and drawing to an AvatarLayers built
 * from this object.
 */
import javax.microedition.lcdui.Graphics;

// Describes and draws a player avatar from three seed values.
public final class Avatar {
	public byte seedA = 0;
	public byte seedB = 0;
	public byte seedC = 0;

	public boolean dirty = false;
	public AvatarLayers drawer;

	public Avatar() {
		drawer = new AvatarLayers(this, 0);
	}

	public Avatar(int seedA, int seedB, int seedC) {
		// The casts keep only the low 8 bits of each seed.
		this.seedA = (byte) seedA;
		this.seedB = (byte) seedB;
		this.seedC = (byte) seedC;
		drawer = new AvatarLayers(this, 0);
	}

	public final void reset() {
		drawer = new AvatarLayers(this, 0);
	}

	/**
	 * Draws only when dirty or forced, and clears dirty in both cases.
	 */
	public final void draw(Graphics g, int x, int y, boolean force) {
		if (dirty || force) {
			drawer.draw(g, x, y);
		}
		dirty = false;
	}

	public final int getHeight() {
		return drawer.getHeight();
	}
}
