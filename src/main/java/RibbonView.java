/*
 * Draws and navigates an awards screen for badges (category 0) or trophies (category 1). Awards
 * are grouped into levels of itemCount entries: index picks the level, offset picks the entry
 * inside it, and position is the flat index of the selected entry in SaveManager's earned or
 * unlocked arrays. handleKey must keep all three in step. paint shows the level title, the
 * selected award with its text, and a centred row of small icons with the selected one
 * highlighted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RibbonView {
	
private WoFApp app;

/**
 * Both categories share these image fields; for trophies they hold the trophy images.
 */
private Image ribbonImage;
private Image smallRibbonImage;
private Image smallRibbonHighlight;
private Image arrowLeftImage;
private Image arrowRightImage;
private Image smallRibbonGold;
private Image ribbonBlankImage;
private Image trophyHighlightImage;
private Image trophyLayerImage;
/**
 * Holds trophy.png so the constructor can build recoloured variants for some trophy levels.
 */
private PaletteImage compositor = new PaletteImage();

/**
 * The sizes of all earlier levels (and, for badges, earlier sets) plus offset; every array read in
 * paint is based on it.
 */
private int position;

public int	    setIndex;
/**
 * Current level, kept in 0..levelCount-1.
 */
private int 	index;
/**
 * Selected entry within the current level, kept in 0..itemCount-1.
 */
private int     offset;
public int	     category;
/**
 * levelCount and itemCount are static, so every RibbonView shares them and the latest constructor
 * or key press sets them for all instances. The constructor replaces 4 and 12 only for category 0
 * or 1.
 */
private static int levelCount = 4;
private static int itemCount = 12;

/**
 * Set by handleKey; the next paint then clears the screen and redraws the bottom bar before
 * anything else.
 */
public boolean  needsRedraw;
/**
 * These four flags select the alternate half of an arrow image and the text styles in paint;
 * handleKey sets them and clearAnimation clears them.
 */
public boolean 	prevTransition = false;
public boolean 	nextTransition = false;
public boolean 	leftArrowActive = false;
public boolean  rightArrowActive = false;

public RibbonView(WoFApp app, int category, int setIndex) {
	this.category = category;
	this.setIndex = setIndex;
	index = 0;
	offset = 0;
	position = 0;
	this.app = app;
	
	// Setup for levels
	switch (this.category)
	{
	// Badge levels
	case 0:
		// For badges, the level sizes come from this set's row of badgeThresholds, and itemCount
		// starts at level 0's size.
		levelCount = BadgeManager.badgeThresholds[setIndex].length;
		itemCount = BadgeManager.badgeThresholds[setIndex][index];
		
		// Skips past every earlier set. For example, if each earlier set had levels of 5, 7 and 3
		// and setIndex is 2, position starts at 30. Each set is summed over the level count of set
		// 0.
		for (int set = 0; set < setIndex; set++)
		{
			for (int level = 0; level < BadgeManager.badgeThresholds[0].length; level++)
			{
				position += BadgeManager.badgeThresholds[set][level];
			}
		}
		// Ribbon images
		try {
			ribbonImage = Image.createImage("/ribbon.png");
			ribbonBlankImage = Image.createImage("/ribbon_blank.png");
			
			smallRibbonImage = Image.createImage("/smallribbons.png");
			smallRibbonHighlight = Image.createImage("/smallribbon_h.png");
			
			smallRibbonGold  = Image.createImage("/smallribbon_g.png");
			
		} catch (Exception ex) { }
		break;
	// Stats levels
	case 1:
		// With tierSizes {3, 3, 3, 2} this gives 4 levels, itemCount 3, and positions 0-2, 3-5,
		// 6-8 and 9-10. setIndex does not move position for trophies.
		levelCount = TrophyStore.tierSizes.length;
		itemCount = TrophyStore.tierSizes[index];
		
		// Trophy images
		try 
		{
			ribbonImage = Image.createImage("/trophy.png");
			ribbonBlankImage = Image.createImage("/trophy_blank.png");
			
			smallRibbonImage = Image.createImage("/smalltrophies.png");
			smallRibbonHighlight = Image.createImage("/smalltrophy_h.png");
			
			smallRibbonGold  = Image.createImage("/smalltrophy_g.png");
			
			// Loads the same trophy.png into the PaletteImage, whose recoloured results become the
			// extra trophy images.
			compositor.loadResource(1, "/trophy.png");
			
			// Recolour the trophy palette
			compositor.updateEntry(63, 62, 60, 124, 92, 4);
			compositor.updateEntry(136, 137, 137, 184, 163, 45);
			compositor.updateEntry(173, 174, 175, 208, 193, 89);
			compositor.updateEntry(206, 208, 209, 228, 220, 146);
			compositor.updateEntry(105, 102, 100, 173, 149, 26);
			
			compositor.createImage();
			
			// Used for the third level
			trophyLayerImage = Image.createImage(compositor.image);
			
			// Recolour the already recoloured palette again
			compositor.updateEntry(124, 92, 4, 127, 37, 14);
			compositor.updateEntry(184, 163, 45, 186, 109, 74);
			compositor.updateEntry(208, 193, 89, 210, 151, 120);
			compositor.updateEntry(228, 220, 146, 229, 193, 171);
			compositor.updateEntry(173, 149, 26, 176, 74, 51);
			
			compositor.createImage();
			
			// Used for the first level
			trophyHighlightImage = Image.createImage(compositor.image);
			
		} catch (Exception ex) {  }
		break;
	}
	
	try {
		arrowLeftImage = Image.createImage("/arrowH.png");
		// The right arrow is the left arrow mirrored with Sprite.TRANS_MIRROR, so only arrowH.png
		// is loaded.
		arrowRightImage = Image.createImage(arrowLeftImage,0,0,
			arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), Sprite.TRANS_MIRROR);
	} catch (Exception ex) { }
}

public final void paint(Graphics g) {
	// 0 when the entry is earned or unlocked and 6 otherwise; only zero versus non-zero matters,
	// choosing smallRibbonImage for earned entries and smallRibbonGold for the rest.
	int smallRibbonFlags;
	
	// Clear the screen
	if (needsRedraw) {
		needsRedraw = false;
		// Fills the whole screen with the current colour, then redraws the bottom image and bar
		// with two coloured separator lines, ending with white set.
		g.fillRect(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
		g.drawImage(WoFApp.bottomImage,0,GameCanvas.screenHeight,Graphics.BOTTOM | Graphics.LEFT);
		g.fillRect(0,GameCanvas.screenHeight - 25,GameCanvas.screenWidth,25);
		g.setColor(0x2B3FA8);
		g.drawLine(0,GameCanvas.screenHeight - 26, GameCanvas.screenWidth, GameCanvas.screenHeight - 26);
		g.setColor(0x0563DD);
		g.drawLine(0,GameCanvas.screenHeight - 27, GameCanvas.screenWidth, GameCanvas.screenHeight - 27);
		g.setColor(0xffffff);
	}
	
	// Titles turn orange while a level-change flag is set, and entry text turns white while a
	// page-arrow flag is set; otherwise both are blue.
	int categoryStyle = !prevTransition && !nextTransition ? TextRenderer.blueStyle : TextRenderer.orangeStyle;
	int nameStyle = !leftArrowActive && !rightArrowActive ? TextRenderer.blueStyle : TextRenderer.whiteStyle;
	
	// First holds the title's distance above the bottom edge: 23 for a one-line title, or 22 plus
	// one line height when it wraps. With a 14-pixel line, the title top is screenHeight - 37, or
	// screenHeight - 50 when wrapped. It is later reused as the next-level arrow's y.
	int textOffset;
	// Render the category name
	if (this.category==0)
	{
		// If last string wraps to more than one line, offset by one line
		textOffset = TextRenderer.wrapText(SaveManager.badges.titles[index], GameCanvas.screenWidth, categoryStyle).length == 1 ? 23 : 23 + TextRenderer.getLineHeight(categoryStyle) - 1;
     	// (Badges)
     	TextRenderer.drawParagraph(g, 
                SaveManager.badges.titles[index],
                categoryStyle,
                -1,
                GameCanvas.screenHeight - textOffset - TextRenderer.getLineHeight(categoryStyle), // y offset from top
                GameCanvas.screenWidth, false, false, 0, 0, 0);
	} else if (this.category==1)
	{
		// If last string wraps to more than one line, offset by one line
		textOffset = TextRenderer.wrapText(SaveManager.trophies.categoryNames[index], GameCanvas.screenWidth, categoryStyle).length == 1 ? 23 : 23 + TextRenderer.getLineHeight(categoryStyle) - 1;
		// (Stats)
		TextRenderer.drawParagraph(g,
				SaveManager.trophies.categoryNames[index],
				categoryStyle,
				-1,
				GameCanvas.screenHeight - textOffset - TextRenderer.getLineHeight(categoryStyle), // y offset from top
				GameCanvas.screenWidth, false, false, 0, 0, 0);
	}

	// Render the previous-level arrow
	if (index > 0) {
		// The clip exposes only the left half of the arrow image at x 160. Drawing it half a width
		// further left while prevTransition is set brings its right half into view instead.
		g.setClip(160, 145 - MenuScreen.flippedArrow.getHeight(), MenuScreen.flippedArrow.getWidth()/2, MenuScreen.flippedArrow.getHeight());
		if (prevTransition == true)	g.drawImage(MenuScreen.flippedArrow, 160 - MenuScreen.flippedArrow.getWidth()/2, 145, Graphics.BOTTOM | Graphics.LEFT);
		else						g.drawImage(MenuScreen.flippedArrow, 160, 145, Graphics.BOTTOM | Graphics.LEFT);
		// Restoring the full-screen clip keeps later drawing from being cut off.
		g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
	}
	
	// Render the next-level arrow
	textOffset = (145 + MenuScreen.flippedArrow.getHeight()) + 1;
	// Shown only when a later level exists. It sits one pixel below the previous-level arrow's
	// slot and switches halves with nextTransition in the same way.
	if (index < (levelCount - 1)) {
		g.setClip(160, textOffset, MenuScreen.arrowImage.getWidth()/2, MenuScreen.arrowImage.getHeight());
		if (nextTransition == true)	g.drawImage(MenuScreen.arrowImage, 160 - MenuScreen.flippedArrow.getWidth()/2, textOffset, Graphics.LEFT | Graphics.TOP);
		else						g.drawImage(MenuScreen.arrowImage, 160, textOffset, Graphics.LEFT | Graphics.TOP);
		g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
	}
	
	if (category==0) {
		// The large image reflects whether the selected entry, position, is earned.
		if (SaveManager.badges.earned[position]) 
			g.drawImage(ribbonImage,GameCanvas.screenWidth/2, 50, Graphics.HCENTER | Graphics.TOP);
		else											
			g.drawImage(ribbonBlankImage,GameCanvas.screenWidth/2, 50, Graphics.HCENTER | Graphics.TOP);
	} else if (category==1) {
		// Levels 1 and 3 show the plain trophy.png; levels 0 and 2 use the recoloured images built
		// in the constructor.
		if (SaveManager.trophies.unlocked[position]) {
			if (index == 0) g.drawImage(trophyHighlightImage,GameCanvas.screenWidth/2,50,Graphics.HCENTER | Graphics.TOP);
			if (index == 1 || index == 3) g.drawImage(ribbonImage,GameCanvas.screenWidth/2,50,Graphics.HCENTER | Graphics.TOP);
			if (index == 2) g.drawImage(trophyLayerImage, GameCanvas.screenWidth/2, 50, Graphics.HCENTER | Graphics.TOP);
		} else {
			g.drawImage(ribbonBlankImage,GameCanvas.screenWidth/2, 50, Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	// Render the navigation arrows for pages of ribbons
	if (offset > 0) { 
		// Page arrows use the same trick vertically: the clip exposes the top half, and drawing
		// half a height higher while the flag is set shows the bottom half.
		g.setClip(35,63,arrowLeftImage.getWidth(),arrowLeftImage.getHeight()/2);
		if (leftArrowActive == true) g.drawImage(arrowLeftImage,35,63 - arrowLeftImage.getHeight()/2, Graphics.LEFT | Graphics.TOP);
		else g.drawImage(arrowLeftImage,35,63, Graphics.LEFT | Graphics.TOP);
		g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
	}
	
	// Shown while another entry lies to the right. The image is right-anchored 35 pixels in from
	// the screen edge.
	if (offset < (itemCount - 1)) { 
		g.setClip(GameCanvas.screenWidth - 35 - arrowRightImage.getWidth(),63,arrowRightImage.getWidth(),arrowRightImage.getHeight()/2);
		if (rightArrowActive == true) g.drawImage(arrowRightImage,GameCanvas.screenWidth - 35,63 - arrowRightImage.getHeight()/2, Graphics.RIGHT | Graphics.TOP);
		else g.drawImage(arrowRightImage,GameCanvas.screenWidth - 35, 63, Graphics.RIGHT | Graphics.TOP);
		g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
	}
	
	// Draws the selected entry's text at y 10: its description for badges, its name for trophies.
	if (category==0)
	{
		// Now the scrollable ribbon name and description text
		TextRenderer.drawParagraph(g, 
                SaveManager.badges.descriptions[position],
                nameStyle,
                -1,
                10,
                GameCanvas.screenWidth, false, false, 0, 0, 0);
	} else if (category==1)
	{
		TextRenderer.drawParagraph(g,
				SaveManager.trophies.trophyNames[position],
				nameStyle,
				-1,
				10,
				GameCanvas.screenWidth, false, false, 0, 0, 0);
	}

	// Draw scrollable row of small ribbons
	if ((itemCount % 2) == 1)
	{
		// Odd case
		for (int t = 0; t < (itemCount/2) + 1; t++)
		{
			if (category==0)
			{
				// position - offset is the level's first entry, so first + itemCount/2 is the
				// middle one. Step t draws the entries t places left and right of it, at t pitches
				// of width + 2, and t 0 draws the middle entry twice in one spot. With itemCount
				// 3, t 0 draws entry 1 at the centre and t 1 draws entries 0 and 2 one pitch to
				// either side.
				if (SaveManager.badges.earned[(position-offset)+(itemCount/2)-t]) smallRibbonFlags = 0;
				else smallRibbonFlags = 6;
				g.drawImage(smallRibbonFlags == 0? smallRibbonImage : smallRibbonGold, (GameCanvas.screenWidth >> 1) - t*(smallRibbonImage.getWidth() + 2), GameCanvas.screenHeight - smallRibbonImage.getHeight() - 3, Graphics.HCENTER | Graphics.TOP);
				if (SaveManager.badges.earned[(position-offset)+(itemCount/2)+t]) smallRibbonFlags = 0;
				else smallRibbonFlags = 6;
				g.drawImage(smallRibbonFlags == 0? smallRibbonImage : smallRibbonGold, (GameCanvas.screenWidth >> 1) + t*(smallRibbonImage.getWidth() + 2), GameCanvas.screenHeight - smallRibbonImage.getHeight() - 3, Graphics.HCENTER | Graphics.TOP);
			} else
			{
				if (SaveManager.trophies.unlocked[(position-offset)+(itemCount/2)-t]) smallRibbonFlags = 0;
				else smallRibbonFlags = 6;
				g.drawImage(smallRibbonFlags == 0? smallRibbonImage : smallRibbonGold, (GameCanvas.screenWidth >> 1) - t*(smallRibbonImage.getWidth() + 2), GameCanvas.screenHeight - smallRibbonImage.getHeight() - 3, Graphics.HCENTER | Graphics.TOP);
				if (SaveManager.trophies.unlocked[(position-offset)+(itemCount/2)+t]) smallRibbonFlags = 0;
				else smallRibbonFlags = 6;
				g.drawImage(smallRibbonFlags == 0? smallRibbonImage : smallRibbonGold, (GameCanvas.screenWidth >> 1) + t*(smallRibbonImage.getWidth() + 2), GameCanvas.screenHeight - smallRibbonImage.getHeight() - 3, Graphics.HCENTER | Graphics.TOP);
			}
		}
		
		// The highlight starts at the leftmost slot, itemCount/2 pitches left of centre, and moves
		// one pitch right per offset. With 3 items and offset 2 it lands one pitch right of
		// centre.
		g.drawImage(smallRibbonHighlight, (GameCanvas.screenWidth >> 1) - (itemCount/2)*(smallRibbonImage.getWidth() + 2) + (smallRibbonImage.getWidth() + 2)*(offset), GameCanvas.screenHeight - smallRibbonImage.getHeight() - 3, Graphics.HCENTER | Graphics.TOP);
	} else
	{
		// Even case
		for (int t = 0; t < (itemCount/2); t++)
		{
			if (category==0)
			{
				// With an even count no entry sits at the centre. Step t pairs entry first +
				// itemCount/2 - 1 - t on the left with first + itemCount/2 + t on the right, each
				// half a width plus 1 pixel out plus t pitches. With itemCount 2, entries 0 and 1
				// land at centre minus and plus width/2 + 1.
				if (SaveManager.badges.earned[(position-offset)+(itemCount/2)-1-t]) smallRibbonFlags = 0;
				else smallRibbonFlags = 6;
				g.drawImage(smallRibbonFlags == 0? smallRibbonImage : smallRibbonGold,(GameCanvas.screenWidth >> 1) - t*(smallRibbonImage.getWidth() + 2) - smallRibbonImage.getWidth()/2 - 1, GameCanvas.screenHeight - smallRibbonImage.getHeight() - 3, Graphics.HCENTER | Graphics.TOP);
				if (SaveManager.badges.earned[(position-offset)+(itemCount/2)+t]) smallRibbonFlags = 0;
				else smallRibbonFlags = 6;
				g.drawImage(smallRibbonFlags == 0? smallRibbonImage : smallRibbonGold,(GameCanvas.screenWidth >> 1) + t*(smallRibbonImage.getWidth() + 2) + smallRibbonImage.getWidth()/2 + 1, GameCanvas.screenHeight - smallRibbonImage.getHeight() - 3, Graphics.HCENTER | Graphics.TOP);
			} else
			{
				if (SaveManager.trophies.unlocked[(position-offset)+(itemCount/2)-1-t]) smallRibbonFlags = 0;
				else smallRibbonFlags = 6;
				g.drawImage(smallRibbonFlags == 0? smallRibbonImage : smallRibbonGold,(GameCanvas.screenWidth >> 1) - t*(smallRibbonImage.getWidth() + 2) - smallRibbonImage.getWidth()/2 - 1, GameCanvas.screenHeight - smallRibbonImage.getHeight() - 3, Graphics.HCENTER | Graphics.TOP);
				if (SaveManager.trophies.unlocked[(position-offset)+(itemCount/2)+t]) smallRibbonFlags = 0;
				else smallRibbonFlags = 6;
				g.drawImage(smallRibbonFlags == 0? smallRibbonImage : smallRibbonGold,(GameCanvas.screenWidth >> 1) + t*(smallRibbonImage.getWidth() + 2) + smallRibbonImage.getWidth()/2 + 1, GameCanvas.screenHeight - smallRibbonImage.getHeight() - 3, Graphics.HCENTER | Graphics.TOP);
			}
		}
		// Starts near the leftmost slot, itemCount/2 - 1 pitches plus half a width left of centre,
		// and again moves one pitch per offset.
		g.drawImage(smallRibbonHighlight, (GameCanvas.screenWidth >> 1) - (itemCount/2 - 1)*(smallRibbonImage.getWidth() + 2) - smallRibbonImage.getWidth()/2 + (smallRibbonImage.getWidth() + 2)*(offset), GameCanvas.screenHeight - smallRibbonImage.getHeight() - 3, Graphics.HCENTER | Graphics.TOP);
	}
	
	// The back image is always drawn in the bottom-left corner, over the bar.
	g.drawImage(MenuScreen.backImage,2,GameCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
}

/**
 * Clears only the flag that handleKey sets for the same key code; other codes are ignored.
 */
public final void clearAnimation(int key) {
	switch (key) {
		case -1:
			prevTransition = false;
			break;
		case -6:
			nextTransition = false;
			break;
		case -2:
			leftArrowActive = false;
			break;
		case -5:
			rightArrowActive = false;
			break;
	}
}

public final void handleKey(int key) {
	switch(key) {
		// Leaves this view: the canvas is set to state 0 and the menu is marked for a full redraw.
		case -21:
			app.gameCanvas.menu.needsRedraw = true;
			app.gameCanvas.setState((byte)0);
			break;
		
		case -1:
			if (index > 0) 
			{
				// Subtracting the previous level's size plus offset lands on that level's first
				// entry. For example, trophies at level 1 with offset 2 (position 5) go to 5 - (3
				// + 2) = 0.
				if (category==0) position -= BadgeManager.badgeThresholds[setIndex][index-1] + offset;
				else if (category==1) position -= TrophyStore.tierSizes[index-1] + offset;
				offset = 0;
				prevTransition = true;
			}
			// The clamp and the itemCount refresh also run at level 0, where a press only forces a
			// redraw.
			index = Math.max(0, index - 1);
			if (category==0) itemCount = BadgeManager.badgeThresholds[setIndex][index];
			else if (category==1) itemCount = TrophyStore.tierSizes[index];
			needsRedraw = true;
			break;
		case -6:
			if (index < (levelCount - 1))
			{
				// Adding the current level's size minus offset lands on the next level's first
				// entry. For example, trophies at level 0 with offset 1 (position 1) go to 1 + (3
				// - 1) = 3.
				if (category==0) position += (BadgeManager.badgeThresholds[setIndex][index] - offset);
				else if (category==1) position += (TrophyStore.tierSizes[index] - offset);
				offset = 0;
				nextTransition = true;
			}
			index = Math.min(levelCount - 1, index + 1);
			if (category==0) itemCount = BadgeManager.badgeThresholds[setIndex][index];
			else if (category==1) itemCount = TrophyStore.tierSizes[index];
			needsRedraw = true;
			break;
		case -2:
			if (offset > 0)
			{
				// position moves with offset so it keeps pointing at the selected entry; at either
				// end of a level both stay put.
				position--;
				leftArrowActive = true;
			}
			offset = Math.max(0, offset - 1);
			needsRedraw = true;
			break;
		case -5:
			if (offset < (itemCount - 1))
			{
				position++;
				rightArrowActive = true;
			}
			offset = Math.min(itemCount - 1, offset + 1);
			needsRedraw = true;
			break;
	}
}

}
