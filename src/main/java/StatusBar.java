/*
 * Paints the bottom bar of the game screen each frame. It shows either the current player's label
 * and score or a timed message shown one wrapped line at a time. showMessage splits the text and
 * nextLine shows each line for 3000 ms through the DelayTimer; drawStatus moves to the next line
 * when the timer reports expiry. The bar also updates the final-round countdown, setting the
 * game's timeUp flag when it reaches 0:00, and overlays the jackpot in round 2 and the current
 * player's avatar.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Manages footer rendering, countdown display, and transient status messages.
public final class StatusBar {
	public int barTop;
	public String text;
	public int height;
	public int width;
	public int slotWidth;
	public int padding;
	public int valueX;
	public boolean showingMessage;
	private String currentMessage;
	private String[] messageLines;
	private int lineIndex;
	public Image logo;
	public Image underlay;
	public DelayTimer messageTimer;
	public GameScreen game;
	public long startTime;
	public int minutes;
	public int seconds;

	public StatusBar(int top, GameScreen gameRef) {
		text = "";
		showingMessage = false;
		currentMessage = "";
		game = gameRef;
		messageTimer = new DelayTimer();
		barTop = top;
		width = GameScreen.screenWidth;
		height = GameScreen.screenHeight;
		slotWidth = width / 3;
		padding = 2;
		// The score slot sits one third of the width in from the right edge, less the padding and
		// 29 px.
		valueX = width - slotWidth - padding - 29;
		// A failed load is ignored, leaving that image null.
		try {
			logo = Image.createImage("/fsi_" + WoFApp.getLanguage() + ".png");
			underlay = Image.createImage("/jackpot_underlay.png");
		} catch (Exception e) {
		}
	}

	public final void paint(Graphics g, boolean isActive) {
		if (!isActive)
			return;
		drawStatus(g);
	}

	private void drawStatus(Graphics g) {
		// Limits drawing to the bottom 36 px while the bar is painted.
		g.setClip(0, height - 36, width, 36);
		// The bar colours follow the current player: index 1, index 2, and any other index each
		// have their own set.
		if (game.currentPlayer == 1) {
			g.setColor(16179720);
		} else if (game.currentPlayer == 2) {
			g.setColor(15597568);
		} else {
			g.setColor(5375);
		}
		g.fillRect(0, barTop, width, height - barTop);
		if (game.currentPlayer == 1) {
			g.setColor(16577699);
		} else if (game.currentPlayer == 2) {
			g.setColor(16754856);
		} else {
			g.setColor(2731263);
		}
		g.drawLine(0, barTop - 1, width, barTop - 1);
		if (game.currentPlayer == 1) {
			g.setColor(16757275);
		} else if (game.currentPlayer == 2) {
			g.setColor(12124160);
		} else {
			g.setColor(1573024);
		}
		g.drawLine(0, barTop + 2, width, barTop + 2);
		g.setColor(0);
		g.drawLine(0, barTop - 2, width, barTop - 2);
		g.fillRect(0, barTop + 3, width, height - barTop - 4);
		// On expiry, shows the next wrapped line if one remains. After the last line, a message
		// that starts with the text of string 31 up to its '%' is followed by string 66; any other
		// message ends.
		if (messageTimer.checkExpired()) {
			if (messageLines.length - 1 > lineIndex) {
				nextLine();
			} else {
				if (currentMessage
				        .startsWith(Localizer.strings[31].substring(0, Localizer.strings[31].indexOf('%')))) {
					showMessage(Localizer.strings[66]);
				} else {
					showingMessage = false;
				}
			}
		}
		if (!showingMessage) {
			if (game.singlePlayer) {
				if (game.players[0].turnsLeft != 1) {
					text = TextRenderer.replace(Localizer.strings[67], "%%", game.players[0].turnsLeft);
				} else {
					text = Localizer.strings[68];
				}
			} else {
				text = game.players[game.currentPlayer].label;
			}
			if (game.finalRound && game.currentPlayer == 0) {
				if (game.timeUp) {
					text = TextRenderer.replace(Localizer.strings[69], "%%", "0:00");
				} else {
					text = TextRenderer.replace(Localizer.strings[69], "%%", "2:00");
				}
			}
			// While state is 8, startTime follows the clock; in state 18 it keeps its last state-8
			// value, so the shown time stays fixed. Remaining time is frameStart + 120000 ms −
			// startTime.
			if (game.currentPlayer == 0 && (game.state == 8 || game.state == 18)) {
				if (game.state == 8) {
					startTime = System.currentTimeMillis();
				}
				minutes = (int) Math.max(0, (game.frameStart + 120000L - startTime) / 1000L / 60L);
				// For example, 75000 ms left gives 1 minute and 15 seconds, shown as 1:15, and
				// 65000 ms shows as 1:05 with a padded zero. max(0, …) keeps the minutes and
				// seconds from going negative.
				seconds = (int) Math.max(0, (game.frameStart + 120000L - startTime) / 1000L - minutes * 60);
				if (seconds > 9) {
					text = TextRenderer.replace(Localizer.strings[69], "%%", "" + minutes + ":" + seconds);
				} else {
					text = TextRenderer.replace(Localizer.strings[69], "%%", "" + minutes + ":0" + seconds);
				}
				if (minutes == 0 && seconds == 0) {
					game.timeUp = true;
				}
			}
			TextRenderer.drawText(g, text, 9, padding + 2,
					barTop + (height - barTop) / 2 - TextRenderer.getLineHeight(9) / 2 + 2, false, false, null, 0, 0, 0);
			// Game mode 8 leaves the score slot blank.
			if (game.gameMode != 8) {
				text = "" + game.players[game.currentPlayer].totalScore;
			} else {
				text = "";
			}
			TextRenderer.drawText(g, text, 9, valueX + (slotWidth - TextRenderer.measureWidth(text, 9)) / 2 + 8,
					barTop + (height - barTop) / 2 - TextRenderer.getLineHeight(9) / 2 + 2, false, false, null, 0, 0, 0);
			// The free-spin logo is hidden only while state is 3 and player 0 is current.
			if (game.players[game.currentPlayer].hasFreeSpin && (game.state != 3 || game.currentPlayer != 0)) {
				g.drawImage(logo, width / 2 + 8, barTop - 1, Graphics.TOP | Graphics.HCENTER);
			}
		} else {
			TextRenderer.drawText(g, currentMessage, 9, width / 2 - TextRenderer.measureWidth(currentMessage, 9) / 2 - 15,
					barTop + (height - barTop) / 2 - TextRenderer.getLineHeight(9) / 2 + 2, false, false, null, 0, 0, 0);
		}
		if (game.currentRound == 2) {
			text = TextRenderer.replace(Localizer.strings[83], "%%", game.jackpot);
			g.drawImage(underlay, 0, 0, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawParagraph(g, text, 10, -1, 0, 176, false, false, 0, 0, 0);
		}
		// The full clip is restored first so the avatar, drawn at height − 40 above the 36 px
		// band, is not cut off; force = true redraws it on every paint.
		g.setClip(0, 0, width, height);
		game.players[game.currentPlayer].avatar.draw(g, width - 37, height - 40, true);
	}

	public final void showMessage(String msg) {
		messageLines = TextRenderer.wrapText(msg, GameCanvas.screenWidth - 40, 9);
		lineIndex = -1;
		nextLine();
	}

	private void nextLine() {
		lineIndex++;
		// Reset comes before start because start ignores calls while the timer is still running.
		messageTimer.reset();
		currentMessage = messageLines[lineIndex];
		showingMessage = true;
		messageTimer.start(3000L);
	}
}
