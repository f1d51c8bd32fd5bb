/*
 * Draws a text box of up to two parts, a caption in the blue style above a wrapped body in style
 * 9, placed by layoutMode. setText and setCaption mark the box dirty, and paint redraws only when
 * it is active and dirty. setText also flags the canvas menu and the game screen for a full
 * redraw. During some final-round states the box first draws a shape taken from the game's last
 * wedge coordinates.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Renders modal gameplay prompts and informational text overlays.
public final class MessageBox {
	public int top;
	public String caption;
	public String text;
	public Vector queue;
	public int width;
	public int extraHeight;

	public int alignment;
	public int layoutMode;
	public boolean dirty;
	public int captionOffset;
	public GameCanvas screen;

	public MessageBox(GameCanvas screenRef, int layout) {
		extraHeight = 0;
		captionOffset = 0;
		queue = new Vector();
		screen = screenRef;
		text = "";
		width = GameCanvas.screenWidth - 10;
		layoutMode = layout;
		layout();
	}

	public final void setPosition(int left, int newTop) {
		top = newTop;
	}

	/**
	 * Mode 0 pins the box at y 125. Any other value is used as a pixel height: with a 208-high
	 * screen and 40, top = 104 + 32 − 6 = 130.
	 */
	public final void layout() {
		alignment = layoutMode;
		if (alignment == 0) {
			top = 125;
		} else {
			top = GameCanvas.screenHeight / 2 + (GameCanvas.screenHeight / 2 - alignment) / 2 - 6;
		}
	}

	public final void setText(String newText) {
		int previousBreak = 0;
		extraHeight = 0;
		text = newText;
		for (int i = 0; i < newText.length(); i++) {
			if (newText.charAt(i) == '\n') {
				// For each line ended by '\n', adds the width left unused on its last wrapped row,
				// so the line-count estimate in drawText sees the break as a filled row. With 156
				// usable px, a 100 px line adds 56 and a 200 px line adds 112.
				extraHeight +=
				        width - 10
				                - TextRenderer.measureWidth(newText.substring(previousBreak, i), 9) % (width - 10);
				previousBreak = i + 1;
			}
		}
		GameScreen game = screen.game;
		screen.menu.needsRedraw = true;
		game.redrawAll = true;
		dirty = true;
	}

	public final void append(String addenda) {
		// Empty current text means the addition is shown at once; otherwise it waits in queue.
		if (text.compareTo("") == 0) {
			setText(addenda);
			return;
		}
		queue.addElement(addenda);
	}

	public final void setCaption(String newCaption) {
		caption = newCaption;
		// An empty caption gives an offset of half a blue line, which shifts the body up in the
		// non-zero layout.
		if (newCaption.compareTo("") == 0) {
			captionOffset = TextRenderer.getLineHeight(TextRenderer.blueStyle) / 2;
		} else {
			captionOffset = 0;
		}
		dirty = true;
	}

	public final void paint(Graphics g, boolean active) {
		if (active && dirty) {
			drawText(g);
			return;
		}
	}
	
	private void drawText(Graphics g) {
		dirty = false;
		// In the final round, states 11 and 9 fill the last wedge quadrilateral 3 px higher as two
		// triangles sharing the diagonal from point 0 to point 4.
		if (screen.game.finalRound && (screen.game.state == 11 || screen.game.state == 9)) {
			g.setColor(10650703);
			g.fillTriangle(
					GameScreen.wedgeCoordsB[GameScreen.wedgeCoordsB.length - 1][0],
					GameScreen.wedgeCoordsB[GameScreen.wedgeCoordsB.length - 1][1] - 3,
					GameScreen.wedgeCoordsB[GameScreen.wedgeCoordsB.length - 1][2],
					GameScreen.wedgeCoordsB[GameScreen.wedgeCoordsB.length - 1][3] - 3,
					GameScreen.wedgeCoordsB[GameScreen.wedgeCoordsB.length - 1][4],
					GameScreen.wedgeCoordsB[GameScreen.wedgeCoordsB.length - 1][5] - 3);
			g.fillTriangle(
					GameScreen.wedgeCoordsB[GameScreen.wedgeCoordsB.length - 1][0],
					GameScreen.wedgeCoordsB[GameScreen.wedgeCoordsB.length - 1][1] - 3,
					GameScreen.wedgeCoordsB[GameScreen.wedgeCoordsB.length - 1][4],
					GameScreen.wedgeCoordsB[GameScreen.wedgeCoordsB.length - 1][5] - 3,
					GameScreen.wedgeCoordsB[GameScreen.wedgeCoordsB.length - 1][6],
					GameScreen.wedgeCoordsB[GameScreen.wedgeCoordsB.length - 1][7] - 3);
		}
		if (alignment == 0) {
			TextRenderer.drawParagraph(g, text, 9, -1, caption.compareTo("") == 0 ? 120 : top, width - 4, false,
			        false, 0, 0, 0);
		} else {
			// Centers the body vertically. The line count is estimated as (text width +
			// extraHeight + half a row) / row width, which rounds to the nearest row; half that
			// many line heights are then subtracted. With 162 px rows and 300 px of text: (300 +
			// 81) / 162 = 2 lines.
			TextRenderer.drawParagraph(g, text, 9, -1,
			        top + alignment / 2 - captionOffset
			                - (TextRenderer.measureWidth(text, 9) + extraHeight + (width - 4) / 2) / (width - 4)
			                        * TextRenderer.getLineHeight(9) / 2,
			        width - 4, false, false, 0, 0, 0);
		}
		TextRenderer.drawParagraph(g, caption, TextRenderer.blueStyle, -1,
		        top - captionOffset - TextRenderer.getLineHeight(TextRenderer.blueStyle) + 6, width - 4, false, false, 0,
		        0, 0);
	}
}
