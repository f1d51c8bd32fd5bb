/*
 * Animates a bar in the bottom 12 pixels whose fill point bounces between 0 and 137 by 9 pixels
 * per tick. start and stop toggle motion, and stop converts the fill point to a value;
 * paintIfDirty draws only after a tick flagged a redraw.
 */
import javax.microedition.lcdui.Graphics;

public final class SlidingBar {
	public int screenWidth;
	public int screenHeight;
	public int position;
	public int x;
	public int barY;
	public boolean animating;
	public int left;
	public int right;
	public int step;
	public boolean needsRedraw;
	public int indicatorY;
	
	public SlidingBar(int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;
		try {
			this.x = 0;
			this.barY = this.screenHeight - 12;
			this.left = this.x;
			this.right = this.x + 137;
			this.indicatorY = 24;
			this.position = left;
			this.step = 9;
		} catch (Exception ex) {
		}
	}
	
	public final void start() {
		this.animating = true;
	}
	
	public final int stop() {
		this.animating = false;
		// A fill point of 130 gives 24 + 130/3 = 67; the range is 24 to 69.
		this.indicatorY = 24 + ((this.position - this.left) / 3);
		return this.indicatorY;
	}
	
	public final void paintIfDirty(Graphics graphics, boolean repaint) {
		if (!repaint || !this.needsRedraw) {
			return;
		}
		paintBar(graphics);
	}
	
	private void paintBar(Graphics graphics) {
		this.needsRedraw = false;
		graphics.setClip(this.x, this.barY - 1, this.right, this.screenHeight - this.barY + 1);
		graphics.setColor(0);
		graphics.fillRect(this.left, this.barY, this.right, (this.screenHeight - this.barY) - 1);
		graphics.setColor(0xA87D7);
		graphics.fillRect(this.left, this.barY + 1, this.position - this.left, 9);
		graphics.setColor(0x50D6F3);
		graphics.fillRect(this.left, this.barY + 4, this.position - this.left, 3);
		graphics.drawLine(this.left, this.barY - 1, this.position - 1, this.barY - 1);
		graphics.drawLine(this.left, this.screenHeight - 1, this.position - 1, this.screenHeight - 1);
		graphics.setColor(0x5CE9FF);
		// Once a segment starts at or past the fill point, it and all later ones are grey.
		for (int i = this.left; i < this.right; i += 3) {
			if (i >= this.position - this.left) {
				graphics.setColor(0x5A535A);
			}
			graphics.fillRect(i, this.barY + 2, 2, 7);
		}
		// Resets to the full screen, not to any earlier clip.
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
	}
	
	public final void tick() {
		if (this.animating) {
			this.position += this.step;
			if (this.position <= this.left) {
				this.position = this.left + (this.left - this.position);
				this.step = 9;
			}
			if (this.position >= this.right) {
				// Overshoot reflects: 135 + 9 = 144 becomes 137 - 7 = 130, with step -9.
				this.position = this.right - (this.position - this.right);
				this.step = -9;
			}
		}
		// Set even when not animating.
		this.needsRedraw = true;
	}
	
	public final void reset() {
		this.position = this.left;
		this.animating = false;
	}
}
