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

	public Avatar(int unique1, int unique2, int unique3) {
		seedA = (byte) unique1;
		seedB = (byte) unique2;
		seedC = (byte) unique3;
		drawer = new AvatarLayers(this, 0);
	}

	public final void reset() {
		drawer = new AvatarLayers(this, 0);
	}

	public final void draw(Graphics g, int x, int y, boolean force) {
		if (dirty || force) {
			drawer.draw(g, x, y);
		}
		dirty = false;
	}

	public final int advance() {
		return drawer.getHeight();
	}
}
