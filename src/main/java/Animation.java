/*
 * Plays a sequence of images as an intro and draws a loading bar under it. Callers fill slots with
 * setFrame, set playing to allow one frame step, and call render each tick. advanceFrame moves at
 * most one frame per playing flag, and only after the current frame's delay has passed. render
 * repaints the whole clip only when needsRedraw is set, but it draws the progress bar on every
 * call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Plays the intro animation frames and draws the loading progress bar.
public final class Animation {
	public long lastFrameTime;
	public int frameIndex;
	public boolean finished;
	public int frameCount;
	public boolean started;
	public boolean playing;
	/**
	 * Display time for each frame in milliseconds, compared against the time elapsed since the
	 * last advance.
	 */
	public int[] frameDelays;
	public Image[] frames;
	public boolean needsRedraw;

	public Animation(int len) {
		playing = false;
		needsRedraw = true;
		frameCount = len;
		frames = new Image[frameCount];
		frameDelays = new int[frameCount];
		frameIndex = 0;
		finished = false;
		started = false;
	}

	public final void render(Graphics g, int progress) {
		// The bar is drawn before the early return so progress still moves when the frame is
		// unchanged; the second call at the end redraws it after the full-clip clear has wiped it.
		advanceFrame();
		drawProgress(g, progress);
		if (!needsRedraw) {
			return;
		}
		needsRedraw = false;
		int width = g.getClipWidth();
		int height = g.getClipHeight();
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		if (!WoFApp.restarted) {
			g.drawImage(frames[frameIndex], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
			// Frame 2 gets the title image laid over it whenever the language index is not 0.
			if (frameIndex == 2 && WoFApp.getLanguageIndex() != 0) {
				g.drawImage(MenuScreen.titleImage, width / 2, height / 2 - MenuScreen.titleImage.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
			}
		} else {
			int xOffset = (GameCanvas.screenWidth - TextRenderer.measureWidth(LanguageHelper.getLoadingText(), 9)) / 2;
			TextRenderer.drawText(g, LanguageHelper.getLoadingText(), 9, xOffset,
					height * 7 / 8 - TextRenderer.getLineHeight(9) - 2, false, false, null, 0, 0, 0);
			g.setClip(0, 0, width, height);
		}
		drawProgress(g, progress);
	}

	public final void requestRedraw() {
		needsRedraw = true;
	}

	public final void setFrame(String path, int index, int delay) {
		frameDelays[index] = delay;
		try {
			// Only paths ending in "png" are loaded; any exception is ignored, so the slot keeps
			// its previous image, which is null for a fresh slot.
			if (path.endsWith("png")) {
				frames[index] = Image.createImage(path);
			}
		} catch (Exception e) {
		}
	}

	private void advanceFrame() {
		// The first call stamps the clock, so the first frame's delay is measured from the first
		// render rather than from construction.
		if (!started) {
			lastFrameTime = System.currentTimeMillis();
			started = true;
		}
		if (playing && System.currentTimeMillis() - lastFrameTime >= frameDelays[frameIndex]) {
			frameIndex++;
			// Clearing playing means every frame step needs the flag set again from outside.
			playing = false;
			lastFrameTime = System.currentTimeMillis();
			// Frees the frame just left unless the new frame is the last: with 4 frames, moving to
			// 1 frees 0 and moving to 2 frees 1, but moving to 3 keeps 2.
			if (frameIndex < frameCount - 1) {
				frames[frameIndex - 1] = null;
			}
			// Stepping past the end clamps to the last frame and marks the sequence finished.
			if (frameIndex == frameCount) {
				frameIndex = frameCount - 1;
				finished = true;
			}
			needsRedraw = true;
		}
	}

	private static void drawProgress(Graphics g, int completion) {
		int width = g.getClipWidth();
		int height = g.getClipHeight();
		g.setColor(16777215);
		g.fillRect(width / 2 - width / 4, height * 7 / 8, width / 2, 2);
		g.setColor(5592490);
		// The fill scales completion out of 100: on a 176-wide clip the track starts at x 44 and
		// spans 88 px, so 50 fills 44 px.
		g.fillRect(width / 2 - width / 4, height * 7 / 8, completion * (width / 2) / 100, 2);
	}
}
