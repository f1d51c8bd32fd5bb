/*
 * Runs the MIDlet lifecycle for the game and loads its text data. startApp calls loadSettings,
 * which reads application properties and then calls setGameActive. The first time, setGameActive
 * builds the GameCanvas, shows it and starts its thread; later calls only flag the current screen
 * for redraw. pauseApp and destroyApp stop sound and tell the canvas to pause or stop. loadMenus
 * and loadDataRecord read '~'-delimited resources named after the current language, using
 * readRecord and the game's parseLevel.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class WoFApp extends MIDlet
{

    /**
     * Null until setGameActive first runs; setGameActive(true) nulls it again so a fresh canvas
     * gets built.
     */
    public Display display = null;
	public GameCanvas gameCanvas = null;
	
	// menu screens
	public static int		languageIndex = 0;
	public static String 	language = "en";
	public static boolean 	languageSelectable = true;
	
	public PlayerSlots 		keptPuzzleSet;	
	public static String 		playerName = "";
	public SoundPlayer soundPlayer = new SoundPlayer();
	public static boolean active = true;
	
	
	public static Image imageG;
    public static Image imageH;
    public static Image imageI;
    public static Image bottomImage;
	
    
	public static byte avatarSeedA = 0;
	public static byte avatarSeedB = 0;
	public static byte avatarSeedC = 0;
	
	
	public static boolean restarted = false;
	public static int moreGamesMode = 0;
	public static String moreGamesUrl = "";
	
	// Menu
	public boolean[][] objectFlags = null;

	public String[] menuNames = null;
	public String[][] menuStrings = null;
	public String[][][] menuResponses = null;
	
	public SaveManager assetLoader;
	public Localizer localizer = new Localizer();
	
	
    public static boolean suppressInput = false;
    
    
	public static long lastTime = 0;
	public static long elapsed = 0;
	
	public byte direction = 0;
	public byte returnScreen = 0;
	
	public int position = 0;
	
	public static String statusText = "";

	
	public boolean waiting = false;
	public boolean testKeys = false;
	
	public int[] slots = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};



	public int low;
	public int midLow;
	public int midHigh;
	public int high;

	public String curMsg = "NULL";
	public OptionFlags options;
	


	
	public static int[] counters = new int[6];
	public static int[] timers = new int[6];
	public static int[] offsets = new int[6];
	public static boolean[] flags = new boolean[6];
	
	
	
	public static boolean dirty = false;
	
	public byte[] rsData = new byte[]{0, 0, 0, 0};
	
	public Vector pending = new Vector();
	
	public static boolean wasPaused = false;

	
	public static boolean spareFlag = false;
	public static int categoryCount = 2;
	public static boolean[] toggles = new boolean[]{false, false};
	public static int[] thresholds = new int[]{40, 36};
	public static int puzzleCategory = 0;
	public static int nextPuzzleSet = 0;

    
	public static byte lastKey = -1;

	public static int tick = 0;
	public static int sliderPos = 0;
	public static int steps = 0;

	public static boolean newGame = false;
	public static boolean languageChosen = false;

    public static int getLanguageIndex() {
    	return languageIndex;
    }
    
    public static String getLanguage() {
    	return language;
    }

	public static boolean demo = false;

    public WoFApp()
    {
        try
        {
			// If the attribute is absent, getAppProperty returns null and the exception is caught,
			// leaving demo false. The test is a case-insensitive prefix match, so "TRUE" also
			// counts.
			String suiteConfig = getAppProperty("WOF-Demo");
			if (suiteConfig.toLowerCase().startsWith("true"))
			{
				demo = true;
			}
        }

        catch (Exception unusedEx)
        {
        }
    }

    /**
     * Absent properties leave low, midLow, midHigh and high at 0. A non-numeric value throws
     * NumberFormatException out of startApp. options must be assigned here, before setGameActive
     * runs.
     */
    private void loadSettings() throws MIDletStateChangeException
    {
	   	options = new OptionFlags(this);
		String testVal;
		if ((testVal = this.getAppProperty("TESTKEYS")) != null) 
		{
			// Only the first character is checked, so both "1" and "10" turn test keys on.
			if (testVal.charAt(0) == '1') 
			{
				testKeys = true;
			}
		}	
		
		if (this.getAppProperty("low") != null)	
		{
			low = Integer.parseInt(this.getAppProperty("low"));
		}	
		if (this.getAppProperty("midlow") != null)
		{
			midLow = Integer.parseInt(this.getAppProperty("midlow"));
		}	
		if (this.getAppProperty("midhigh") != null)
		{
			midHigh = Integer.parseInt(this.getAppProperty("midhigh"));
		}
		if (this.getAppProperty("high") != null)
		{
			high = Integer.parseInt(this.getAppProperty("high"));
		}	
		if (this.getAppProperty("sub") != null)
		{
			Integer.parseInt(this.getAppProperty("sub"));
		}		
		if (this.getAppProperty("carrier") != null)
		{
			Integer.parseInt(this.getAppProperty("carrier"));
		}
						
		
        setGameActive(false);
    }

	public final void pauseApp()
    {
		// Everything below shares one try, so any exception silently ends the rest of the pause
		// handling.
		try
		{
			if (gameCanvas.game.state == 8) 
			{
				gameCanvas.keepFrameStart = true;
			}
			if (gameCanvas.game.state == 4) 
			{
				GameCanvas.keepSoundPlayer = true;
			}
			soundPlayer.stop();
			if (gameCanvas != null)
			{
				gameCanvas.pausedAt = System.currentTimeMillis();
				wasPaused = true;
				if (gameCanvas.state == 1)	{	
					// forward key -22 to the game while input is suppressed
					suppressInput = true;		
					gameCanvas.game.handleKey(-22);
					suppressInput = false;
				}
					
			}
		} 
		catch (Exception exception)
		{
		}
    }

	/**
	 * With restart true, the canvas is told to stop and given 200 ms before it is dropped. Nulling
	 * display makes the branch below build a new canvas and thread. With restart false, a new
	 * SaveManager is made and the images reloaded on every call. The last line is outside the try
	 * and needs options to be set.
	 */
	public final void setGameActive(boolean restart)
	{
		restarted = restart;

		if (restart)
		{
			display = null;
			gameCanvas.stopped = true; 

			try { 
				Thread.sleep(200L);
			}
			catch (Exception ex) { } 
			gameCanvas = null;
		}

		try
		{
			if (!restart)
			{				
				assetLoader = new SaveManager(this);

				try
				{
					Image.createImage("/blip4.png");
					imageG = Image.createImage("/g.png");
					imageH = Image.createImage("/h.png");
					imageI = Image.createImage("/i.png");
					bottomImage = Image.createImage("/bottom.png");																					
				}

				catch (Exception unusedEx)
				{
				}
			}

			loadMoreGames();

			// On resume, display is already set, so the canvas is kept and only asked to repaint:
			// the menu when its state is 0, otherwise the game and ribbon view.
			if (display == null)
			{
				gameCanvas = new GameCanvas(this);
				display = Display.getDisplay(this);
				display.setCurrent(gameCanvas);
				gameCanvas.thread = new Thread(gameCanvas);
				gameCanvas.thread.start();
			} 
			else if (gameCanvas.state == 0)
			{
				gameCanvas.menu.needsRedraw = true;
			}
			else
			{
				gameCanvas.game.redrawAll = true;
				gameCanvas.ribbonView.needsRedraw = true;
			}
		}

		catch (Throwable unusedEx)
		{
		}
		options.enabled = true;
	}

    public final void destroyApp(boolean unconditional)
        throws MIDletStateChangeException
    {
		// Settings are saved first. After requestStop and stopping sound, join waits for the
		// canvas thread to end before notifyDestroyed.
		assetLoader.saveSettings();
		gameCanvas.requestStop();
				
		soundPlayer.stop();
		try
		{
		if (gameCanvas.thread != null)
			gameCanvas.thread.join();
		}
		catch (Exception unusedEx) { }

        try 
        {
            notifyDestroyed(); 
        }

        catch (Exception unusedEx) { }
    }

	/**
	 * menuCount must match the resource, which holds four records per menu in order: name, text
	 * and two response lists. object.txt supplies 25 rows of flags, where "1" means true. A read
	 * or parse error is swallowed, so unfilled slots stay null or false, and localizer.load still
	 * runs.
	 */
	public final void loadMenus(int menuCount)
	{
		// Releasing the old arrays and collecting before reallocating avoids holding two copies at
		// once.
		if (restarted) {
			//unload menu data
			objectFlags = null;
			menuNames = null;
			menuStrings = null;
			menuResponses = null;
			WoFApp.collectGarbage();
		}

		InputStream stream;

		objectFlags = new boolean[25][6];

		menuNames = new String[menuCount];
		menuStrings = new String[menuCount][];
		menuResponses = new String[menuCount][2][];
		try
		{
			if ((stream = getClass().getResourceAsStream("/menu_" + getLanguage() + ".txt")) != null)
			{
				for (int menu = 0; menu < menuCount; menu++)
				{				
					String[] segments;

					// read the key for this menu
					while ((segments = readRecord(stream)) == null) {}
					menuNames[menu] = segments[0];

					// read the actual text
					while ((segments = readRecord(stream)) == null) {}
					menuStrings[menu] = segments;

					// read the first set of links
					while ((segments = readRecord(stream)) == null) {}
					menuResponses[menu][0] = segments;

					// read the second set of links
					while ((segments = readRecord(stream)) == null) {}
					menuResponses[menu][1] = segments;

				}
			}
			stream.close();

			if ((stream = getClass().getResourceAsStream("/object.txt")) != null)
			{
				for (int id = 0; id < 25; id++)
				{				
					String[] segments;

					// read an objects flags
					while ((segments = readRecord(stream)) == null) {}

					for (int i1 = 0; i1 < segments.length; i1++)
					{
						objectFlags[id][i1] = (Integer.valueOf(segments[i1]).intValue() == 1);
					}
				}
			}
			stream.close();
		}

		catch (Exception unusedEx) {}
		
		localizer.load();
	}

	/**
	 * Reads one line byte by byte, turning each byte into one char, so multi-byte text is not
	 * decoded. Text between a pair of '~' is one field and may span newlines, and an empty "~~"
	 * becomes null. For example, ~a~~~ ~b~ gives {"a", null, "b"}. Returns null if the line had no
	 * field, at end of stream, or on a read error.
	 */
	private static String[] readRecord(InputStream stream)
	{
		int val;
		Vector segs = new Vector();
		String[] result = null;

		StringBuffer buffer = new StringBuffer();

		val = 0;

		try
		{
			boolean inField = false;
			
			while (val != -1)
			{
				if ((val = stream.read()) == 10)
				{
					// newline
					if (inField)
						buffer.append((char)val);
					else
						break;
				}
				else if (val == 126)
				{
					// '~' opens or closes a field
					if (inField)
					{
						
						inField = false;
						
						String data;
						if ((data = buffer.toString()).length() > 0)
						{
							segs.addElement(data);
						}
						else
						{
							segs.addElement(null);
						}

						buffer.delete(0, buffer.length());
					}
					else
					{
						inField = true;
					}
				}
				else if (inField)
				{
					buffer.append((char)val);
				}
				else
				{
					if (val == 35)
					{
						// our comment character is '#'
						// move until the next newline
						while ((val != 10) && ((val = stream.read()) != -1)) { }
						// Ending the record here still returns any fields read before the '#'.
						break;
					}

					// other characters outside a field are skipped

				}
			}
			
			if (segs.size() > 0)
			{
				result = new String[segs.size()];

				for (int j = 0; j < segs.size(); j++)
				{
					result[j] = (String)segs.elementAt(j);
				}
			}
		}

		catch (Exception unusedEx)
		{
		}
		
		return result;
	}
	
	/**
	 * Parses levels from the start of the file until the zero-based offset, so offset 2 parses
	 * three levels and returns the third. Returns null if the file has fewer levels. Parsing goes
	 * through gameCanvas.game, so the canvas must exist.
	 */
	public final PlayerSlots loadDataRecord(int offset)
	{
		PlayerSlots data = null;

		InputStream stream;
		int i;

		try
		{
			if ((stream = getClass().getResourceAsStream("/d_" + getLanguage() + ".txt")) != null)
			{
				for (i = 0; (data = gameCanvas.game.parseLevel(stream, false)) != null; i++)
				{
					if (i == offset)
					{
						stream.close();
						return data;
					}
				}

				stream.close();
				return null;
			}
		}

		catch (Exception exception)
		{
			exception.printStackTrace();
		}

		return data;
	}

	/**
	 * languageIndex is not written here; the change goes through LanguageHelper.
	 */
	public static void setLanguageIndex(int value) {
		LanguageHelper.setLanguage(value);
	}


	private void loadMoreGames() {
		// The More-Games property, which may be null, goes straight to LanguageHelper.setStatus.
		LanguageHelper.setStatus(getAppProperty("More-Games"));
	}
	
	public final void openMoreGames() {
		try {   
			// Any exception from platformRequest is ignored.
			platformRequest(moreGamesUrl);
		} catch (Exception e) {		
		}
	}
	
	public static void collectGarbage() {
		System.gc();
	}

		
	
	/**
	 * Runs at launch and on each resume, so loadSettings and setGameActive(false) run every time.
	 * When PlayerManager.isRunning is set, it is cleared before startTimer restarts sound.
	 */
	public final void startApp() throws MIDletStateChangeException
	{
		if (PlayerManager.isRunning) {
			PlayerManager.isRunning = false;
			try {
				PlayerManager.startTimer();
			}
			catch (MediaException e) {
				System.err.println("MediaException on resuming sound in showNotify.");
			}
		}
		loadSettings();
	}
	
}
