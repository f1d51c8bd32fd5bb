/*
 * Moves a chain of thirteen 4-pixel segments around a closed loop of twelve corner points and
 * draws them. advance steps every segment one pixel at a time and turns it when it lands exactly
 * on a corner, which also starts a short fade timer. draw shows each segment as its own 4-pixel
 * column of one image strip, plus a copy at its last corner while the timer runs. In mode 2,
 * segments vanish near the middle of the bottom row, and draw reports true once none is left.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Marquee
{

	// Flow map data
	// { x, y }
	public static final int path[][] = {
		{161, 13},
		{161, 29},
		{174, 29},
		{174, 72},
		{161, 72},
		{161, 89},
		{9, 89},
		{9, 72},
		{-2, 72},
		{-2, 29},
		{9, 29},
		{9, 13}
	};

	public final static int LENGTH = 13;
	public Image image;
	public int mode;
	public int[] xs = new int[LENGTH];
	public int[] ys = new int[LENGTH];
	public int[] directions = new int[LENGTH];
	public int[] fadeTimers = new int[LENGTH];
	public int[] pathIndex = new int[LENGTH];

	/**
	 * Only direction 0 or 1 spreads the segments 4 pixels apart behind segment 0. For example,
	 * startX 100 moving right gives xs 100, 96, 92 and so on.
	 */
	public Marquee(int startX, int startY, int direction, int vertical) {
		
		mode = vertical;

		try {
			image = Image.createImage("/blip4.png");	
		} catch(Exception ex) { }
		/*
		* 0: 'right'
		* 1: 'left'
		* 2: 'down'
		* 3: 'up'  
		*/

		for (int i = 0; i < LENGTH; ++i) {				
			if (direction == 0) {
				xs[i] = startX - i * 4;												
			} else if (direction == 1) {
				xs[i] = startX + i * 4; 								
			}
			ys[i] = startY; 			
			directions[i] = direction;
		}
	}    

	/**
	 * moveSegment runs before each one-pixel move, so a segment on a corner leaves it already in
	 * its new direction. A turn sets the timer to 4, and it then drops once per step. It is still
	 * above zero after the six steps only if the turn came in step 3, 4 or 5; for example, a turn
	 * in step 4 leaves 2.
	 */
	public final void advance()
	{
		// move each part of the marquee six steps
		for (int step = 0; step < 6; step++)
		{
			for (int i = 0; i < LENGTH; i++)
			{		
				moveSegment(i);					

				switch (directions[i]) {
				case 0:
					xs[i]++;
					break;
				case 1:
					xs[i]--;
					break;
				case 2:
					ys[i]++;
					break;
				case 3:
					ys[i]--;			
					break;
				default:
					break;
				}
								
				if (fadeTimers[i] > 0) {
					fadeTimers[i]--;
				}	
			}
		}			
	}

	/**
	 * At a matching corner, the ternary keeps a segment going round in the sense it arrived. At
	 * (161,13), a segment moving right turns down and one moving up turns left. Away from corners,
	 * nothing changes.
	 */
	private void moveSegment(int index)
	{
		int oldDirection = directions[index];
		
		////////////////////////
		// Turn Marquee
		////////////////////////	
		if ((xs[index] == path[0][0]) && (ys[index] == path[0][1])) {
			directions[index] = (directions[index] == 0) ? 2 : 1;
			pathIndex[index] = 0;
		} else if ((xs[index] == path[1][0]) && (ys[index] == path[1][1])) {
			directions[index] = (directions[index] == 2) ? 0 : 3;
			pathIndex[index] = 1;
		} else if ((xs[index] == path[2][0]) && (ys[index] == path[2][1])) {
			directions[index] = (directions[index] == 0) ? 2 : 1;
			pathIndex[index] = 2;
		} else if ((xs[index] == path[3][0]) && (ys[index] == path[3][1])) {
			directions[index] = (directions[index] == 2) ? 1 : 3;
			pathIndex[index] = 3;
		} else if ((xs[index] == path[4][0]) && (ys[index] == path[4][1])) {
			directions[index] = (directions[index] == 1) ? 2 : 0;
			pathIndex[index] = 4;
		} else if ((xs[index] == path[5][0]) && (ys[index] == path[5][1])) {
			directions[index] = (directions[index] == 2) ? 1 : 3;
			pathIndex[index] = 5;
		} else if ((xs[index] == path[6][0]) && (ys[index] == path[6][1])) {
			directions[index] = (directions[index] == 1) ? 3 : 0;
			pathIndex[index] = 6;
		} else if ((xs[index] == path[7][0]) && (ys[index] == path[7][1])) {
			directions[index] = (directions[index] == 3) ? 1 : 2;
			pathIndex[index] = 7;
		} else if ((xs[index] == path[8][0]) && (ys[index] == path[8][1])) {
			directions[index] = (directions[index] == 1) ? 3 : 0;
			pathIndex[index] = 8;
		} else if ((xs[index] == path[9][0]) && (ys[index] == path[9][1])) {
			directions[index] = (directions[index] == 3) ? 0 : 2;
			pathIndex[index] = 9;
		} else if ((xs[index] == path[10][0]) && (ys[index] == path[10][1])) {
			directions[index] = (directions[index] == 0) ? 3 : 1;
			pathIndex[index] = 10;
		} else if ((xs[index] == path[11][0]) && (ys[index] == path[11][1])) {
			directions[index] = (directions[index] == 3) ? 0 : 2;
			pathIndex[index] = 11;
		}

		// mark segment for 'fading'
		if (oldDirection != directions[index]) {
			fadeTimers[index] = 4;
		}
			
	}



	/**
	 * Returns true only when every segment is hidden, which can happen only in mode 2, so in any
	 * other mode it returns false.
	 */
	public final boolean draw(Graphics g)
	{
		int shown = 0;
		boolean hidden = false;

		for (int i = 0; i < LENGTH; i++)
		{	
			// draw segments that recently turned at their corner point
			if (fadeTimers[i] > 0) {
				// The clip and the -i*4 shift leave only this segment's column of the strip
				// visible at the corner.
				g.setClip(path[pathIndex[i]][0], path[pathIndex[i]][1], 4, 4);
				g.drawImage(image, path[pathIndex[i]][0] - i * 4, path[pathIndex[i]][1], Graphics.TOP | Graphics.LEFT);			
			}

			if (mode == 2) {
				// in mode 2, segments inside the gap on the bottom row are hidden
				if (directions[i] == 1) {
					if (xs[i] < 85 && ys[i] == 89) {
						hidden = true;
					}
				} else if (directions[i] == 0){
					if (xs[i] > 87 && ys[i] == 89) {
						hidden = true;
					}
				}
			}
				
			if (!hidden) {
				// clip segments at the edges of the gap
				if (mode == 2 && xs[i] < 87 && ys[i] == 89 && directions[i] == 1) {
					g.setClip(88, ys[i], 87 - xs[i], 4);
				} else if (mode == 2 && xs[i] > 85 && ys[i] == 89 &&  directions[i] == 0) {
					// For a segment moving right at x 86 the clip is 1 pixel wide (86-85); at x 87
					// it is 2.
					g.setClip(xs[i], ys[i], xs[i] - 85, 4);									
				} else {
					g.setClip(xs[i], ys[i], 4, 4);	
				}
					
				g.drawImage(image, xs[i] - i * 4, ys[i], Graphics.TOP | Graphics.LEFT);
				
				// Resets the clip to the full 176x208 area for whatever is drawn next.
				g.setClip(0, 0, 176, 208);
					
			}	
			
			if (!hidden) {
				shown++;
			}
			// Cleared for each segment, so one hidden segment does not hide those after it.
			hidden = false;
		}

		if (shown == 0) {
			return true;						
		}
		else {
			return false;
		}
	}

}
