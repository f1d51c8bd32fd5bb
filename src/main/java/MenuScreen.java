/*
 * Drives a numbered menu system on a Graphics surface. setScreen picks a screen, loads its title,
 * soft-key labels and items from the app's menu tables, then trims or rewrites the list for that
 * screen. paint redraws logo, title, items or message box each frame, using timers for the
 * selection blink and for the delayed exit from avatar editing. keyPressed maps key codes to
 * selection moves, text scrolling, back navigation and item actions, which either call setScreen
 * again or hand work to the game canvas through GameCanvas.command. The constructor must run first
 * because it assigns the static app used by every static helper.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen {
   /**
    * A copy of arrowImage transformed with TRANS_MIRROR_ROT180; drawItems shows it as the second
    * arrow beside arrowImage.
    */
   public static Image flippedArrow;
   public static Image arrowImage;
   /**
    * Set by keyPressed and cleared by keyReleased; each picks which frame of its arrow strip
    * drawItems shows.
    */
   private boolean downPressed;
   private boolean upPressed;
   /**
    * Language index picked on screen 29 when re-choosing from options, held until changeLanguage
    * applies it.
    */
   private int savedSelection = 0;
   /**
    * Length of the sound item's text before the on/off suffix is added. It is measured only while
    * still 0, so each toggle cuts back to this prefix and appends the new suffix instead of
    * stacking suffixes.
    */
   private int editLength = 0;
   public static WoFApp app;
   public int width;
   public int height;
   public int selectedIndex;
   /**
    * previousScreen is updated only by the screens that set it in setScreen, so back from screens
    * 8, 12, 17 or 18 returns to the last of those.
    */
   public byte currentScreen;
   public byte previousScreen;
   /**
    * Set to 8 when screen 29 is opened from the options list; keyPressed then asks for
    * confirmation instead of applying the language at once.
    */
   public byte mode;
   public int itemCount;
   public String[] items;
   public String okLabel;
   public String backLabel;
   public String title;
   public MessageBox messageBox;
   public int scrollOffset = 0;
   /**
    * True on text-only screens, where drawItems skips the highlighted redraw of the selected row.
    */
   public boolean selectionHidden = false;
   public boolean messageShown = false;
   public int itemX;
   /**
    * Vertical cursor reset by paint each frame and pushed down by the title, the avatar and each
    * drawn row.
    */
   public int drawY;
   public int lastUsedIndex = 0;
   /**
    * When true, dismissing the last queued message calls launchGame with pendingGameMode.
    */
   public boolean hasPending = false;
   public byte pendingGameMode = 0;
   /**
    * Counts 0 to 99 in 50 ms steps and is reset whenever the selection moves; passed as the phase
    * of the highlighted row.
    */
   public int blinkCounter;
   /**
    * Cycles through 2 to 9 every 100 ms: from 9, (9 + 1) % 10 is 0 and Math.max raises it to 2.
    */
   public int pulseFrame = 2;
   public DelayTimer blinkTimer;
   /**
    * Runs the two-stage delay after committing an avatar; while it runs, keyPressed ignores input
    * on screen 11.
    */
   public DelayTimer holdTimer;
   public DelayTimer pulseTimer;
   /**
    * Working copy of player 0's avatar on screen 11; its seeds are copied back only when item 4
    * commits.
    */
   public Avatar editedAvatar;
   public boolean editFinished = false;
   /**
    * When true, paint clears the screen and redraws the background and logo once, then clears the
    * flag.
    */
   public boolean needsRedraw = true;
   public static Image titleImage;
   public static Image backImage;
   public static Image okImage;
   /**
    * Game mode stored by requestGame for whoever handles GameCanvas.command 3.
    */
   public static byte nextGameMode = 0;
   /**
    * Arguments stored by requestSavedGame; they match the parameters of loadSavedGame.
    */
   public static int pendingIndex;
   public static boolean pendingFlag;

   /**
    * Stores the app statically, loads the menu tables and inserts the MIDlet-Version property into
    * the shared string menuStrings[22][0] at a fixed character offset. It then loads the images
    * and builds the message box.
    */
   public MenuScreen(WoFApp application, int width, int height) {
      this.blinkTimer = new DelayTimer();
      this.holdTimer = new DelayTimer();
      this.pulseTimer = new DelayTimer();
      app = application;
      this.width = width;
      this.height = height;
      application.loadMenus(33);
      StringBuffer buffer = new StringBuffer(application.menuStrings[22][0]);
      // put the version number into the about text
      if(WoFApp.languageIndex == 2) {
         // With language index 2 the version goes one character later than for other languages.
         buffer.insert(9, application.getAppProperty("MIDlet-Version"));
      } else {
         buffer.insert(8, application.getAppProperty("MIDlet-Version"));
      }

      application.menuStrings[22][0] = buffer.toString();
      this.blinkTimer = new DelayTimer();
      this.holdTimer = new DelayTimer();
      this.pulseTimer = new DelayTimer();
      this.loadImages();
   }

   /**
    * Loads the logo for the current language, the soft-key images and the arrow strip with its
    * transformed copy, and builds the message box 105 pixels shorter than the screen, placed 5
    * pixels from the left and above the bottom by its alignment plus 16. Any exception silently
    * skips every later step, leaving those images and messageBox unset.
    */
   private void loadImages() {
      try {
         titleImage = Image.createImage("/wof_logo_" + WoFApp.getLanguage() + ".png");
         backImage = Image.createImage("/menu_back.png");
         okImage = Image.createImage("/menu_ok.png");
         this.messageBox = new MessageBox(app.gameCanvas, this.height - 105);
         this.messageBox.setPosition(5, this.height - this.messageBox.alignment - 16);
         arrowImage = Image.createImage("/arrowV.png");
         flippedArrow = Image.createImage(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR_ROT180);
      } catch (Exception e) {
      }
   }

   /**
    * Resets highlight and blink state, restarts the blink timer, selects item 0 and loads labels,
    * title and items for the screen from the app tables; the switch then adjusts them per screen.
    * itemCount is taken from whatever list is left at the end.
    */
   public final void setScreen(byte screen) {
      this.selectionHidden = false;
      this.blinkCounter = 0;
      this.blinkTimer.start(50L);
      this.currentScreen = screen;
      this.selectedIndex = 0;
      this.itemX = -1;
      TextRenderer.resetScroll();
      this.okLabel = app.menuResponses[screen][0][0];
      this.backLabel = app.menuResponses[screen][1][0];
      this.title = app.menuNames[screen];
      this.items = app.menuStrings[screen];
      switch(screen) {
      case 0:
         // Item 0 is offered only when slots[0] is not -1. Item 8 appears only when options are
         // disabled, and item 6 is dropped when options are enabled and moreGamesMode is 0.
         // keyPressed matches entries by reference against menuStrings[0][n], so these subsets
         // keep working whatever position an item lands in.
         if(app.slots[0] != -1) {
            if(!app.options.enabled) {
               this.items = new String[]{app.menuStrings[0][0], app.menuStrings[0][1], app.menuStrings[0][2], app.menuStrings[0][3], app.menuStrings[0][4], app.menuStrings[0][5], app.menuStrings[0][6], app.menuStrings[0][7], app.menuStrings[0][8]};
            } else if(WoFApp.moreGamesMode == 0) {
               this.items = new String[]{app.menuStrings[0][0], app.menuStrings[0][1], app.menuStrings[0][2], app.menuStrings[0][3], app.menuStrings[0][4], app.menuStrings[0][5], app.menuStrings[0][7]};
            } else {
               this.items = new String[]{app.menuStrings[0][0], app.menuStrings[0][1], app.menuStrings[0][2], app.menuStrings[0][3], app.menuStrings[0][4], app.menuStrings[0][5], app.menuStrings[0][6], app.menuStrings[0][7]};
            }
         } else if(!app.options.enabled) {
            this.items = new String[]{app.menuStrings[0][1], app.menuStrings[0][2], app.menuStrings[0][3], app.menuStrings[0][4], app.menuStrings[0][5], app.menuStrings[0][6], app.menuStrings[0][7], app.menuStrings[0][8]};
         } else if(WoFApp.moreGamesMode == 0) {
            this.items = new String[]{app.menuStrings[0][1], app.menuStrings[0][2], app.menuStrings[0][3], app.menuStrings[0][4], app.menuStrings[0][5], app.menuStrings[0][7]};
         } else {
            this.items = new String[]{app.menuStrings[0][1], app.menuStrings[0][2], app.menuStrings[0][3], app.menuStrings[0][4], app.menuStrings[0][5], app.menuStrings[0][6], app.menuStrings[0][7]};
         }

         // currentScreen already holds the new screen, so this records the screen itself as the
         // target for later back navigation.
         this.previousScreen = this.currentScreen;
         break;
      case 1:
      case 7:
      case 24:
         this.previousScreen = this.currentScreen;
         break;
      case 2:
         // Builds a two-entry list from the main menu's first string and this screen's own first
         // string.
         this.items = new String[2];
         this.items[0] = app.menuStrings[0][0];
         this.items[1] = app.menuStrings[2][0];
         this.previousScreen = this.currentScreen;
         break;
      case 3:
      case 5:
      case 12:
      case 17:
      case 18:
      default:
         break;
      case 4:
         this.items = new String[2];
         this.items[0] = app.menuStrings[0][0];
         this.items[1] = app.menuStrings[4][0];
         this.previousScreen = this.currentScreen;
         break;
      case 6:
         // Shows recordScore in place of "%%" in the message. With messageShown set, paint draws
         // the box instead of the item list.
         this.messageBox.setText(TextRenderer.replace(Localizer.strings[82], "%%", app.gameCanvas.game.recordScore));
         this.messageShown = true;
         break;
      case 8:
         // Item 3 is offered only when languageSelectable; without it, index 3 holds item 4 and
         // keyPressed sends both to screen 9.
         if(WoFApp.languageSelectable) {
            this.items = new String[]{app.menuStrings[8][0], app.menuStrings[8][1], app.menuStrings[8][2], app.menuStrings[8][3], app.menuStrings[8][4]};
         } else {
            this.items = new String[]{app.menuStrings[8][0], app.menuStrings[8][1], app.menuStrings[8][2], app.menuStrings[8][4]};
         }

         if(this.editLength == 0) {
            this.editLength = this.items[2].length();
         }

         // The suffix is strings[70] when sound is on and strings[71] when it is off.
         if(app.soundPlayer.soundEnabled) {
            this.items[2] = this.items[2].substring(0, this.editLength) + Localizer.strings[70];
         } else {
            this.items[2] = this.items[2].substring(0, this.editLength) + Localizer.strings[71];
         }

         // Opened from screen 24, the list shrinks to the sound item alone, which keyPressed
         // handles as index 0 in its previousScreen == 24 branch.
         if(this.previousScreen == 24) {
            this.items = new String[]{this.items[2]};
         }
         break;
      case 9:
      case 10:
      case 13:
      case 14:
      case 15:
      case 16:
      case 19:
      case 20:
      case 21:
      case 22:
      case 28:
      case 30:
         // These text-only screens hide the highlight; drawItems also renders them in style 9.
         this.selectionHidden = true;
         break;
      case 11:
         app.assetLoader.saveSettings();
         this.editFinished = false;
         // Builds a separate avatar from player 0's three seeds so edits can be discarded on back.
         this.editedAvatar = new Avatar(app.gameCanvas.game.players[0].avatar.seedA, app.gameCanvas.game.players[0].avatar.seedB, app.gameCanvas.game.players[0].avatar.seedC);
         break;
      case 23:
         // In game modes 6 and 7 the first entry of this list is left out.
         if(app.gameCanvas.game.gameMode == 7 || app.gameCanvas.game.gameMode == 6) {
            this.items = new String[]{app.menuStrings[23][1], app.menuStrings[23][2], app.menuStrings[23][3], app.menuStrings[23][4]};
         } else {
            this.items = new String[]{app.menuStrings[23][0], app.menuStrings[23][1], app.menuStrings[23][2], app.menuStrings[23][3], app.menuStrings[23][4]};
         }

         this.previousScreen = this.currentScreen;
         break;
      case 25:
      case 26:
         // Preselects the last entry; keyPressed treats the last index on screens 25 and 26 as the
         // choice that goes back instead of acting.
         this.selectedIndex = this.items.length - 1;
         break;
      case 29:
         if(!WoFApp.languageChosen) {
            // Hides the back soft key until a language has been chosen; the back handler for
            // screen 29 also does nothing until then.
            this.backLabel = null;
         }
         break;
      case 31:
      case 32:
         this.messageBox.setText("");
         this.messageShown = false;
      }

      this.itemCount = this.items.length;
      this.needsRedraw = true;
   }

   /**
    * Picks the text style, draws the avatar editor on screen 11, computes which window of rows is
    * visible, draws the scroll arrows and then draws each visible row.
    */
   private void drawItems(Graphics graphics, int offset) {
      int style = TextRenderer.blueStyle;
      switch(this.currentScreen) {
      case 9:
      case 10:
      case 13:
      case 14:
      case 15:
      case 16:
      case 19:
      case 20:
      case 21:
      case 22:
      case 28:
      case 30:
         style = 9;
         break;
      case 11:
         if(!this.editFinished) {
            this.editedAvatar.draw(graphics, 68, 61, true);
            // Moves the row cursor below the avatar, overlapping it by 3 pixels.
            this.drawY += this.editedAvatar.getHeight() - 3;
            if(this.holdTimer.running) {
               // While the commit delay runs, a hint line is drawn one line height above the
               // bottom of the screen.
               TextRenderer.drawParagraph(graphics, Localizer.strings[96], 9, -1, this.height - TextRenderer.getLineHeight(9), this.width, false, false, 0, 0, 0);
            }
         }
      }

      int visible = this.itemCount;
      int first = 0;
      boolean showArrows = false;
      // long lists show a window of rows around the selection
      if(this.itemCount > 6 || this.currentScreen == 11) {
         showArrows = true;
         visible = 6;
         if(this.currentScreen == 11) {
            visible = 4;
         }

         // The window keeps the selection centred. Example: 9 items, 6 visible, selection 7: half
         // is 3, so first is 4; 4 + 6 exceeds 9, so first becomes 3 and rows 3 to 8 are drawn.
         if(this.selectedIndex > visible >> 1) {
            first = this.selectedIndex - (visible >> 1);
            if(first + visible > this.itemCount) {
               first = this.itemCount - visible;
            }
         }
      }

      if(showArrows) {
         int centerX = (GameCanvas.screenWidth >> 1) - 7;
         int arrowY = GameCanvas.screenHeight - arrowImage.getHeight() - 15;
         // Each arrow image holds two frames side by side. The clip shows one frame-wide slot, and
         // shifting the image left by one frame while the key is held shows the second frame.
         int frameWidth = arrowImage.getWidth() / 2;
         graphics.setClip(centerX - frameWidth / 2, arrowY, frameWidth, arrowImage.getHeight());
         if(this.downPressed) {
            graphics.drawImage(arrowImage, centerX - frameWidth / 2 - frameWidth, arrowY, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.drawImage(arrowImage, centerX - frameWidth / 2, arrowY, Graphics.TOP | Graphics.LEFT);
         }

         graphics.setClip(centerX + frameWidth / 2, arrowY, frameWidth, flippedArrow.getHeight());
         if(this.upPressed) {
            graphics.drawImage(flippedArrow, centerX + frameWidth / 2 - frameWidth, arrowY, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.drawImage(flippedArrow, centerX + frameWidth / 2, arrowY, Graphics.TOP | Graphics.LEFT);
         }
      }

      // On screen 11 rows are skipped once editFinished is set, during the second stage of the
      // commit delay.
      if(!this.editFinished || this.currentScreen != 11) {
         for(int row = first; row < first + visible; ++row) {
            // Every row is drawn in the base style; the selected row is drawn again on top in
            // white with the blink phase. drawY then moves down by the returned height minus 2.
            int lineHeight = this.drawLine(graphics, this.items[row], style, false, offset, 0);
            if(!this.selectionHidden && row == this.selectedIndex) {
               this.drawLine(graphics, this.items[this.selectedIndex], TextRenderer.whiteStyle, true, offset, this.blinkCounter);
            }

            this.drawY += lineHeight - 2;
         }
      }

   }

   /**
    * Draws one frame in a fixed order: timers, background, commit-delay handling, title, then
    * either the message box or the items, an optional overlay, and soft keys last so they sit on
    * top.
    */
   public final void paint(Graphics graphics) {
      // Places the title 8 pixels below the logo, which is drawn 3 pixels from the top.
      this.drawY = titleImage.getHeight() + 3 + 5;
      if(this.blinkTimer.checkExpired()) {
         ++this.blinkCounter;
         if(this.blinkCounter == 100) {
            this.blinkCounter = 0;
         }

         this.blinkTimer.start(50L);
      }

      if(this.pulseTimer.checkExpired()) {
         // While app.waiting is set, the pulse step is skipped once to clear the flag and the
         // timer is not restarted.
         if(!app.waiting) {
            this.pulseFrame = Math.max(2, (this.pulseFrame + 1) % 10);
            this.pulseTimer.start(100L);
         } else {
            app.waiting = false;
         }
      }

      if(this.needsRedraw) {
         graphics.fillRect(0, 0, this.width, this.height);
         graphics.drawImage(WoFApp.bottomImage, 0, this.height, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawImage(titleImage, this.width / 2, 3, Graphics.TOP | Graphics.HCENTER);
         this.needsRedraw = false;
      }

      // Two-stage delay after an avatar commit. The first expiry sets editFinished and waits 25 ms
      // more; the second goes to returnScreen. For returnScreen 0 it opens the main menu and feeds
      // it confirm key -20, which acts on the newly selected index 0.
      if(this.holdTimer.checkExpired()) {
         if(this.editFinished) {
            if(app.returnScreen == 0) {
               this.setScreen((byte)0);
               this.keyPressed(-20);
            } else {
               this.setScreen(app.returnScreen);
            }
         } else {
            this.editFinished = true;
            this.holdTimer.start(25L);
         }

         this.needsRedraw = true;
      }

      if(this.title != null) {
         int style = TextRenderer.orangeStyle;
         if(WoFApp.demo) {
            style = 9;
         }

         int y = this.drawY;
         // The title is wrapped to the screen width and drawn line by line with 1 pixel between
         // lines; drawY ends 5 pixels below the last line.
         String[] lines = TextRenderer.wrapText(this.title, GameCanvas.screenWidth, style);

         for(int i = 0; i < lines.length; ++i) {
            TextRenderer.drawText(graphics, lines[i], style, -1, y, false, false, null, 0, 0, 0);
            y += TextRenderer.getLineHeight(style) + 1;
         }

         this.drawY = y + 5;
      }

      if(this.messageShown) {
         // The box is marked dirty every frame because the background may have just been cleared
         // under it.
         this.messageBox.dirty = true;
         this.messageBox.paint(graphics, true);
      } else {
         this.drawItems(graphics, 0);
      }

      // On screen 27 with moreGamesMode 2, the whole screen is painted black and an image is
      // loaded and drawn over the menu each frame; a load failure leaves the black screen.
      if(this.currentScreen == 27 && WoFApp.moreGamesMode == 2) {
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, this.width, this.height);

         try {
            Image image = Image.createImage("/de_jeux.png");
            graphics.drawImage(image, 0, 0, 0);
         } catch (Exception e) {
         }
      }

      this.drawSoftKeys(graphics);
   }

   /**
    * The back image is hidden while a message shows, but the OK image appears whenever a message
    * shows even without an OK label, because either confirm key dismisses a message.
    */
   private void drawSoftKeys(Graphics graphics) {
      if(this.backLabel != null && !this.messageShown) {
         graphics.drawImage(backImage, 2, this.height - 2, Graphics.BOTTOM | Graphics.LEFT);
      }

      if(this.okLabel != null || this.messageShown) {
         graphics.drawImage(okImage, this.width - 2, this.height - 1, Graphics.BOTTOM | Graphics.RIGHT);
      }

   }

   /**
    * Moving above the top wraps to itemCount - step; with 5 items and step 1, index 0 becomes 4. A
    * null entry is skipped by recursing one more step up.
    */
   private void moveUp(int step) {
      this.needsRedraw = true;
      this.selectedIndex -= step;
      if(this.selectedIndex < 0) {
         this.selectedIndex = this.itemCount - step;
      }

      if(this.scrollOffset > 0) {
         --this.scrollOffset;
      }

      this.blinkCounter = 0;
      if(this.items[this.selectedIndex] == null) {
         this.moveUp(1);
      }

   }

   /**
    * Moving past the last item wraps to 0 and resets scrollOffset; null entries are skipped by
    * recursing one step down.
    */
   private void moveDown(int step) {
      this.needsRedraw = true;
      this.selectedIndex += step;
      if(this.selectedIndex > this.itemCount - 1) {
         this.selectedIndex = 0;
         this.scrollOffset = 0;
      }

      this.blinkCounter = 0;
      if(this.items[this.selectedIndex] == null) {
         this.moveDown(1);
      }

   }

   /**
    * Clears the arrow press flags for the same two key codes that keyPressed uses to set them.
    */
   public final void keyReleased(int key) {
      switch(key) {
      case -6:
         this.downPressed = false;
         break;
      case -1:
         this.upPressed = false;
      }

   }

   public final void keyPressed(int key) {
      // Input is ignored on screen 11 for the whole commit delay, so the avatar cannot be changed
      // after it is committed.
      if(this.holdTimer.running && this.currentScreen == 11) {
         return;
      }

      // Outside screen 6, a shown message takes over input: each confirm key shows the next queued
      // text or, once the queue is empty, closes the box and starts any pending game; every other
      // key is dropped. On screen 6 the message stays up while keys reach the switch.
      if(this.currentScreen != 6) {
         if(this.messageShown && (key == -22 || key == -20)) {
            if(!this.messageBox.queue.isEmpty()) {
               this.messageBox.setText((String)this.messageBox.queue.elementAt(0));
               this.messageBox.queue.removeElementAt(0);
            } else {
               this.messageShown = false;
               this.messageBox.setText("");
               if(this.hasPending) {
                  launchGame(this.pendingGameMode);
                  this.hasPending = false;
               }
            }

            this.needsRedraw = true;
            return;
         }

         if(this.messageShown) {
            return;
         }
      }

      switch(key) {
      case -22:
      case -20:
         switch(this.currentScreen) {
         case 0:
            // Entries are identified by String reference rather than index, since setScreen builds
            // different subsets of the main menu.
            if(this.items[this.selectedIndex] == app.menuStrings[0][0]) {
               // Loading is deferred through requestSavedGame; the flag is true when the slot
               // number is 3 or more.
               requestSavedGame(app.slots[0], app.slots[0] >= 3);
            }

            if(this.items[this.selectedIndex] == app.menuStrings[0][1]) {
               app.returnScreen = 1;
               // An empty player label sets GameCanvas.command 7 and returns before needsRedraw.
               // An active player goes to the avatar editor, with returnScreen 1 so finishing
               // returns here.
               if(app.gameCanvas.game.players[0].label.compareTo("") == 0) {
                  GameCanvas.command = 7;
                  return;
               }

               if(app.gameCanvas.game.players[0].active) {
                  this.setScreen((byte)11);
                  return;
               }

               this.setScreen((byte)1);
            }

            if(this.items[this.selectedIndex] == app.menuStrings[0][2]) {
               this.setScreen((byte)7);
            }

            if(this.items[this.selectedIndex] == app.menuStrings[0][3]) {
               this.setScreen((byte)8);
            }

            if(this.items[this.selectedIndex] == app.menuStrings[0][4]) {
               this.setScreen((byte)18);
            }

            if(this.items[this.selectedIndex] == app.menuStrings[0][5]) {
               this.setScreen((byte)22);
            }

            if(this.items[this.selectedIndex] == app.menuStrings[0][6]) {
               if(WoFApp.moreGamesMode == 1) {
                  app.openMoreGames();
               } else {
                  this.setScreen((byte)27);
               }
            }

            if(this.items[this.selectedIndex] == app.menuStrings[0][7]) {
               if(WoFApp.demo) {
                  this.setScreen((byte)32);
               } else {
                  this.setScreen((byte)26);
               }
            }
            break;
         case 1:
            // Index 0 goes to screen 2 when assetLoader.isRecent(0) holds, otherwise to screen 3.
            // Index 1 does the same with record 2 and screens 4 or 5.
            GameCanvas.keepSoundPlayer = false;
            switch(this.selectedIndex) {
            case 0:
               if(app.assetLoader.isRecent(0)) {
                  this.setScreen((byte)2);
               } else {
                  this.setScreen((byte)3);
               }
               break;
            case 1:
               if(app.assetLoader.isRecent(2)) {
                  this.setScreen((byte)4);
               } else {
                  this.setScreen((byte)5);
               }
            }
            break;
         case 2:
            switch(this.selectedIndex) {
            case 0:
               requestSavedGame(0, false);
               break;
            case 1:
               if(app.assetLoader.isRecent(0)) {
                  // Screen 28 asks first; on confirm it deletes a record and goes on to screen 3
                  // or 5.
                  this.setScreen((byte)28);
               } else {
                  this.setScreen((byte)3);
               }
            }
            break;
         case 3:
            switch(this.selectedIndex) {
            case 0:
               // Maps list positions to game modes: 0 to 3, 1 to 0, 2 to 1, 3 to 2.
               requestGame((byte)3);
               break;
            case 1:
               requestGame((byte)0);
               break;
            case 2:
               requestGame((byte)1);
               break;
            case 3:
               requestGame((byte)2);
               break;
            default:
               break;
            }
            break;
         case 4:
            switch(this.selectedIndex) {
            case 0:
               requestSavedGame(2, false);
               break;
            case 1:
               if(app.assetLoader.isRecent(2)) {
                  this.setScreen((byte)28);
               } else {
                  this.setScreen((byte)5);
               }
            }
            break;
         case 5: {
            int upper = 0;
            int lower = 0;
            switch(this.selectedIndex) {
            case 0:
               upper = app.midLow;
               lower = app.low;
               break;
            case 1:
               upper = app.midHigh;
               lower = app.midLow;
               break;
            case 2:
               upper = app.high;
               lower = app.midHigh;
            }

            // random amount in the range, pulled a third of the way toward its middle, rounded down to 50
            int value;
            // Draws a value from lower upward and pulls it a third of the way toward the midpoint.
            // Example: range 1000 to 2000, midpoint 1500; 1900 becomes 1900 - 133 = 1767 and 1100
            // becomes 1233. The result is then rounded down to a multiple of 50, giving 1750 and
            // 1200.
            if((value = FixedMath.randomBelow(upper - lower) + lower) > (upper + lower) / 2) {
               value -= (value - (upper + lower) / 2) / 3;
            } else {
               value += ((upper + lower) / 2 - value) / 3;
            }

            // Screen 6 shows this value through its "%%" placeholder, and confirming there
            // requests mode 6.
            app.gameCanvas.game.recordScore = value / 50 * 50;
            this.setScreen((byte)6);
            break;
         }
         case 6:
            requestGame((byte)6);
            break;
         case 7:
            switch(this.selectedIndex) {
            case 0:
               this.setScreen((byte)12);
               SaveManager.performance.refreshTotals();
               break;
            case 1:
               this.setScreen((byte)17);
               break;
            case 2:
               System.gc();
               app.gameCanvas.setState((byte)4);
            }
            break;
         case 8:
            // With the sound-only list from screen 24, index 0 toggles sound. Enabling here sets
            // the flag without playing a sound, and the item text is rebuilt from the editLength
            // prefix.
            if(this.previousScreen == 24) {
               switch(this.selectedIndex) {
               case 0:
                  if(this.editLength == 0) {
                     this.editLength = this.items[0].length();
                  }

                  if(app.soundPlayer.soundEnabled) {
                     app.soundPlayer.soundEnabled = false;
                     app.soundPlayer.stop();
                     this.items[0] = this.items[0].substring(0, this.editLength) + Localizer.strings[71];
                  } else {
                     app.soundPlayer.soundEnabled = true;
                     GameCanvas.keepSoundPlayer = false;
                     this.items[0] = this.items[0].substring(0, this.editLength) + Localizer.strings[70];
                  }

                  app.assetLoader.saveSettings();
                  this.needsRedraw = true;
               }
            } else {
               switch(this.selectedIndex) {
               case 0:
                  // returnScreen 8 makes both finishing and backing out of the avatar editor
                  // return to options.
                  app.returnScreen = 8;
                  this.setScreen((byte)11);
                  break;
               case 1:
                  app.returnScreen = 8;
                  // Leaves through GameCanvas.command 7 and returns early, so needsRedraw is not
                  // set here.
                  WoFApp.spareFlag = true;
                  GameCanvas.command = 7;
                  return;
               case 2:
                  if(this.editLength == 0) {
                     this.editLength = this.items[2].length();
                  }

                  // Turning sound off stops the player; turning it on plays sound 0 as feedback.
                  // The setting is saved right away.
                  if(app.soundPlayer.soundEnabled) {
                     app.soundPlayer.soundEnabled = false;
                     app.soundPlayer.stop();
                     this.items[2] = this.items[2].substring(0, this.editLength) + Localizer.strings[71];
                  } else {
                     app.soundPlayer.soundEnabled = true;
                     GameCanvas.keepSoundPlayer = false;
                     app.soundPlayer.play((byte)0);
                     this.items[2] = this.items[2].substring(0, this.editLength) + Localizer.strings[70];
                  }

                  app.assetLoader.saveSettings();
                  this.needsRedraw = true;
                  break;
               case 3:
                  // When the language item is absent, index 3 holds the last item, so both
                  // branches reach screen 9 just as index 4 does.
                  if(WoFApp.languageSelectable) {
                     this.setScreen((byte)29);
                     this.mode = 8;
                  } else {
                     this.setScreen((byte)9);
                  }
                  break;
               case 4:
                  this.setScreen((byte)9);
               }
            }
            break;
         case 9:
            GameCanvas.command = 5;
            break;
         case 10:
            this.setScreen((byte)8);
            break;
         case 11:
            switch(this.selectedIndex) {
            case 0:
               // Adding 4 modulo 8 switches seedB between the ranges 0 to 3 and 4 to 7 while
               // keeping its position; for example 6 becomes 2.
               this.editedAvatar.seedB = (byte)(this.editedAvatar.seedB + 4);
               this.editedAvatar.seedB = this.editedAvatar.seedB >= 8?(byte)(this.editedAvatar.seedB - 8):this.editedAvatar.seedB;
               this.editedAvatar.drawer.load(this.editedAvatar, 1);
               break;
            case 1:
               // Cycles within the current range, 0 to 3 back to 0 or 4 to 7 back to 4, so item
               // 0's range choice is kept.
               switch(this.editedAvatar.seedB) {
               case 0:
               case 1:
               case 2:
               case 4:
               case 5:
               case 6:
                  ++this.editedAvatar.seedB;
                  break;
               case 3:
                  this.editedAvatar.seedB = 0;
                  break;
               case 7:
                  this.editedAvatar.seedB = 4;
               }

               this.editedAvatar.drawer.load(this.editedAvatar, 1);
               break;
            case 2:
               // seedA and seedC each cycle through 0, 1 and 2. Each edit reloads only the drawer
               // part tied to that seed: 1 for seedB, 2 for seedA, 3 for seedC.
               ++this.editedAvatar.seedA;
               this.editedAvatar.seedA = this.editedAvatar.seedA == 3?0:this.editedAvatar.seedA;
               this.editedAvatar.drawer.load(this.editedAvatar, 2);
               break;
            case 3:
               ++this.editedAvatar.seedC;
               this.editedAvatar.seedC = this.editedAvatar.seedC == 3?0:this.editedAvatar.seedC;
               this.editedAvatar.drawer.load(this.editedAvatar, 3);
               break;
            case 4:
               // Commits the edit: clears player 0's active flag so the main menu skips the editor
               // next time, copies only changed seeds and reloads their parts, saves, and starts
               // the 1000 ms delay that paint turns into the return.
               app.gameCanvas.game.players[0].active = false;
               if(app.gameCanvas.game.players[0].avatar.seedB != this.editedAvatar.seedB) {
                  app.gameCanvas.game.players[0].avatar.seedB = this.editedAvatar.seedB;
                  app.gameCanvas.game.players[0].avatar.drawer.load(app.gameCanvas.game.players[0].avatar, 1);
               }

               if(app.gameCanvas.game.players[0].avatar.seedA != this.editedAvatar.seedA) {
                  app.gameCanvas.game.players[0].avatar.seedA = this.editedAvatar.seedA;
                  app.gameCanvas.game.players[0].avatar.drawer.load(app.gameCanvas.game.players[0].avatar, 2);
               }

               if(app.gameCanvas.game.players[0].avatar.seedC != this.editedAvatar.seedC) {
                  app.gameCanvas.game.players[0].avatar.seedC = this.editedAvatar.seedC;
                  app.gameCanvas.game.players[0].avatar.drawer.load(app.gameCanvas.game.players[0].avatar, 3);
               }

               app.assetLoader.saveSettings();
               this.holdTimer.start(1000L);
            }
            break;
         case 12: {
            // setScreen runs first, so this.items is the new screen's array. For these screens
            // that is the menu table's own array, so the built text replaces its first entry. Each
            // line reads "label: value" from matching slices of textLines: 0 to 9 for totals, 10
            // to 12, 13 to 15 and 16 to 18 for the three count arrays.
            String text = "";
            switch(this.selectedIndex) {
            case 0:
               this.setScreen((byte)13);

               for(int i = 0; i <= 9; ++i) {
                  text = text + SaveManager.performance.textLines[i] + ": " + SaveManager.performance.totals[i] + "\n";
               }
               break;
            case 1:
               this.setScreen((byte)14);

               for(int i = 0; i <= 2; ++i) {
                  text = text + SaveManager.performance.textLines[10 + i] + ": " + SaveManager.performance.sessionCounts[i] + "\n";
               }
               break;
            case 2:
               this.setScreen((byte)15);

               for(int i = 0; i <= 2; ++i) {
                  text = text + SaveManager.performance.textLines[13 + i] + ": " + SaveManager.performance.roundCounts[i] + "\n";
               }
               break;
            case 3:
               this.setScreen((byte)16);

               for(int i = 0; i <= 2; ++i) {
                  text = text + SaveManager.performance.textLines[16 + i] + ": " + SaveManager.performance.lifetimeCounts[i] + "\n";
               }
            }

            this.items[0] = text;
            break;
         }
         case 17:
            // Remembers the chosen row in lastUsedIndex, then frees memory before switching the
            // canvas to state 3.
            this.lastUsedIndex = this.selectedIndex;
            System.gc();
            app.gameCanvas.setState((byte)3);
            break;
         case 18:
            switch(this.selectedIndex) {
            case 0:
               this.setScreen((byte)19);
               break;
            case 1:
               this.setScreen((byte)20);
               break;
            case 2:
               this.setScreen((byte)21);
            }
            break;
         case 19:
         case 20:
         case 21:
         case 22:
         case 27:
         default:
            break;
         case 23:
            // Entries are matched by reference because modes 6 and 7 drop the first one. It
            // requests a new game in the current mode only for modes 0 to 4 and 6.
            if(this.items[this.selectedIndex] == app.menuStrings[23][0]) {
               switch(app.gameCanvas.game.gameMode) {
               case 0:
               case 1:
               case 2:
               case 3:
               case 4:
               case 6:
                  requestGame(app.gameCanvas.game.gameMode);
                  break;
               default:
                  break;
               }
            }

            if(this.items[this.selectedIndex] == app.menuStrings[23][1]) {
               this.setScreen((byte)12);
               SaveManager.performance.refreshTotals();
            }

            if(this.items[this.selectedIndex] == app.menuStrings[23][2]) {
               System.gc();
               this.setScreen((byte)17);
            }

            if(this.items[this.selectedIndex] == app.menuStrings[23][3]) {
               System.gc();
               app.gameCanvas.setState((byte)4);
            }

            if(this.items[this.selectedIndex] == app.menuStrings[23][4]) {
               this.setScreen((byte)0);
            }
            break;
         // Index 1 opens options from here, which makes setScreen(8) show only the sound item.
         case 24:
            switch(this.selectedIndex) {
            case 0:
               app.gameCanvas.resumeGame();
               break;
            case 1:
               this.setScreen((byte)8);
               break;
            case 2:
               this.setScreen((byte)18);
               break;
            case 3:
               this.setScreen((byte)25);
            }
            break;
         case 25:
            switch(this.selectedIndex) {
            case 0:
               // Frees memory before returning to the main menu; index 1 goes back to screen 24
               // instead.
               WoFApp.collectGarbage();
               this.setScreen((byte)0);
               break;
            case 1:
               this.setScreen((byte)24);
            }
            break;
         case 26:
            switch(this.selectedIndex) {
            case 0:
               try {
                  // Any exception from destroyApp is ignored and the menu stays as it is.
                  app.destroyApp(true);
               } catch (Exception e) {
               }
               break;
            case 1:
               this.setScreen((byte)0);
            }
            break;
         case 28:
            // Which record is deleted depends on the screen this confirmation came from: record 3
            // for screen 2, otherwise record 6 and screen 5.
            if(this.previousScreen == 2) {
               app.assetLoader.deleteRecord(3);
               this.setScreen((byte)3);
            } else {
               app.assetLoader.deleteRecord(6);
               this.setScreen((byte)5);
            }
            break;
         case 29:
            // When re-choosing from options, picking the current language just returns; another
            // choice is saved in savedSelection and screen 30 asks for confirmation. On first
            // choice the language is applied and saved immediately, and setGameActive(true) is
            // called only when the new index is not 0.
            if(this.mode == 8) {
               if(WoFApp.getLanguageIndex() == this.selectedIndex) {
                  this.setScreen((byte)8);
                  break;
               }

               this.savedSelection = this.selectedIndex;
               this.setScreen((byte)30);
               break;
            } else {
               WoFApp.languageChosen = true;
               WoFApp.setLanguageIndex(this.selectedIndex);
               app.assetLoader.saveSettings();
               if(WoFApp.getLanguageIndex() != 0) {
                  app.setGameActive(true);
               }

               this.setScreen((byte)0);
               break;
            }
         case 30:
            GameCanvas.command = 6;
            break;
         case 31:
         case 32:
            if(this.selectedIndex == 0) {
               app.openMoreGames();
               break;
            }

            try {
               app.destroyApp(true);
            } catch (Exception e) {
            }
            break;
         }

         // Every confirm action that did not return early forces a full background redraw.
         this.needsRedraw = true;
         break;
      // On text screens this key scrolls the text; elsewhere it moves the selection down. The
      // other arrow key below does the reverse, and both also set their arrow press flag.
      case -6:
         this.downPressed = true;
         switch(this.currentScreen) {
         case 13:
         case 14:
         case 15:
         case 16:
         case 19:
         case 20:
         case 21:
         case 22:
            TextRenderer.scrollDown();
            this.needsRedraw = true;
            return;
         default:
            this.moveDown(1);
            break;
         }
         break;
      case -1:
         this.upPressed = true;
         switch(this.currentScreen) {
         case 13:
         case 14:
         case 15:
         case 16:
         case 19:
         case 20:
         case 21:
         case 22:
            TextRenderer.scrollUp();
            this.needsRedraw = true;
            return;
         default:
            this.moveUp(1);
         }
      default:
         return;
      // Back navigation: each screen returns to a fixed parent, and screens 8, 12, 17, 18 and 28
      // return to previousScreen. Back from screen 11 drops the edited avatar, discarding
      // uncommitted changes.
      case -21:
      case -104:
         switch(this.currentScreen) {
         case 1:
         case 7:
         case 22:
         case 27:
            this.setScreen((byte)0);
            return;
         case 2:
         case 4:
            this.setScreen((byte)1);
            return;
         case 3:
         case 5:
            this.setScreen((byte)1);
            return;
         case 6:
            if(this.messageShown) {
               // Screen 6 opens with its message shown, so back stays ignored here until the
               // message is dismissed.
               return;
            }

            this.setScreen((byte)0);
            return;
         case 8:
         case 12:
         case 17:
         case 18:
            this.messageBox.setText("");
            this.setScreen(this.previousScreen);
            return;
         case 9:
            this.setScreen((byte)8);
            return;
         case 11:
            this.editedAvatar = null;
            if(app.returnScreen == 8) {
               this.setScreen((byte)8);
            } else {
               this.setScreen((byte)0);
            }

            return;
         case 13:
         case 14:
         case 15:
         case 16:
            this.setScreen((byte)12);
            return;
         case 19:
         case 20:
         case 21:
            this.setScreen((byte)18);
            return;
         case 26:
         case 32:
            this.setScreen((byte)0);
            return;
         case 28:
            this.setScreen(this.previousScreen);
            return;
         case 29:
            if(WoFApp.languageChosen) {
               this.setScreen((byte)8);
            }
            return;
         case 30:
            this.setScreen((byte)29);
            return;
         default:
            return;
         }
      }
   }

   /**
    * Resets the asset loader, badges, trophies and performance records; changeLanguage begins with
    * the same four steps.
    */
   public static void clearState() {
      app.assetLoader.reset();
      SaveManager.badges.clear();
      SaveManager.trophies.reset();
      SaveManager.performance.resetRecords();
   }

   /**
    * Defers the start: the mode is stored and GameCanvas.command 3 is set for the canvas to act
    * on, while launchGame is the direct path.
    */
   private static void requestGame(byte gameMode) {
      nextGameMode = gameMode;
      GameCanvas.command = 3;
   }

   /**
    * Sets the mode before startGame. Mode 4 additionally gets subState 0 first, and memory is
    * collected before the game is built.
    */
   public static void launchGame(byte gameMode) {
      app.gameCanvas.keepFrameStart = false;
      if(gameMode == 4) {
         app.gameCanvas.game.subState = 0;
      }

      WoFApp.collectGarbage();
      app.gameCanvas.game.setMode(gameMode);
      app.gameCanvas.game.startGame();
      app.gameCanvas.setState((byte)1);
   }

   /**
    * Same deferral as requestGame, using GameCanvas.command 4 with the slot and flag kept in
    * static fields.
    */
   private static void requestSavedGame(int slot, boolean flag) {
      pendingIndex = slot;
      pendingFlag = flag;
      GameCanvas.command = 4;
   }

   /**
    * Only when assetLoader.isRecent(slot) holds does this open the record, restore the game from
    * assetLoader.savedGame and switch the canvas to state 1, returning true. Otherwise nothing
    * changes and it returns false.
    */
   public static boolean loadSavedGame(int slot, boolean flag) {
      if(app.assetLoader.isRecent(slot)) {
         WoFApp.collectGarbage();
         app.assetLoader.openRecord(slot);
         app.gameCanvas.game.restoreGame(app.assetLoader.savedGame, flag);
         System.out.println("loading saved");
         app.gameCanvas.setState((byte)1);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Starts mode 8 for player 0 with clearScreen set, using the same setMode, startGame and
    * setState order as launchGame.
    */
   public static void startNameEntry() {
      app.gameCanvas.game.currentPlayer = 0;
      app.gameCanvas.game.clearScreen = true;
      app.gameCanvas.game.setMode((byte)8);
      app.gameCanvas.game.startGame();
      app.gameCanvas.setState((byte)1);
   }

   /**
    * Draws at the shared itemX and current drawY across the full width, and returns the height
    * drawParagraph reports, which drawItems uses to advance drawY.
    */
   private int drawLine(Graphics graphics, String text, int style, boolean selected, int offset, int phase) {
      return TextRenderer.drawParagraph(graphics, text, style, this.itemX, this.drawY, this.width, false, selected, offset, 0, phase);
   }

   /**
    * Wipes saved progress the same way as clearState, applies the language stored in
    * savedSelection, saves settings, calls setGameActive(true) whatever the new index is, and
    * returns to the main menu.
    */
   public final void changeLanguage() {
      app.assetLoader.reset();
      SaveManager.badges.clear();
      SaveManager.trophies.reset();
      SaveManager.performance.resetRecords();
      WoFApp.setLanguageIndex(this.savedSelection);
      app.assetLoader.saveSettings();
      app.setGameActive(true);
      this.setScreen((byte)0);
   }
}
