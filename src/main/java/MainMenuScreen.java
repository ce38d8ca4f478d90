/*
 * Runs the title and main menu screen as a state machine on the inherited state byte: handleKey
 * sends each key to a per-state handler, draw picks a painter for the state, and onTick moves the
 * timed states on by counting ticks. The logo chain runs 0, -1, -2, then the blink prompt 7; the
 * splash -6 leads to the sound prompt 6, then the intro -7, then 7. States 8 to 13 are short
 * transitions that hand off after six ticks. On every change, onStateChanged frees the old state's
 * images before loading the new state's. Starting a new game (state 11) rebuilds the roster from
 * /bin/g.bin and resets story flags and map records before the map screen takes over.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuScreen extends GameScreen {

    
    public static int introRow = 0; 
    
    
    public static Image backgroundImage;
    
    
    /**
     * Cursor whose meaning depends on state: main menu item 0 to 6 in state 1, sound on (0) or off
     * (1) in states 5 and 6, and the help topic in state 2.
     */
    public byte subState; 
    
    
    int[] slotOffsetsA = { 35, 88, 140 }; 
    /**
     * X centres of the three intro columns used by paintIntro; images 6 and 7 are pinned to the
     * first and third entries whatever column they sit in.
     */
    int[] slotXPositions = { 48, 119, 191 }; 
    int[] slotXAltA = { 51, 103, 156 }; 
    int[] slotXAltB = { 89, 160, 229 }; 
    int[] slotXAltC = { 74, 181, 286 }; 
    
    /**
     * Used by introLayouts as the vertical offset for images other than 8; paintIntro adds it to
     * 134 to get the image's centre y.
     */
    int[] xOffsets = { 16, 14, 5, 1, -3, -2, 2 }; 
    int[] yOffsetsA = { 16, 12, 2, -8, -12 }; 
    /**
     * For image 8 in introLayouts these values act as frame selectors, not offsets: 18 draws image
     * 9, 15 draws image 8, -2 draws image 10 and 0 matches no branch, so nothing is drawn.
     */
    int[] yOffsets = { 18, 15, -2, 0 }; 

    
    int baseY = 72; 
    public static int rowSpacing = 40; 
    /**
     * Number of help pages for the current topic, computed as lines / lineHeights + 1; pageIndex
     * runs from 0 to pageCount - 1.
     */
    int pageCount; 
    int pageIndex;

    // Intro frames: (image index, y offset) for each of the three slots
    public int[][] introLayouts = new int[][] {
	{ 5, xOffsets[6], 3, xOffsets[6], 4, xOffsets[6], 500 },
	{ 5, xOffsets[2], 3, xOffsets[2], 4, xOffsets[2], rowSpacing },
	{ 5, xOffsets[1], 3, xOffsets[1], 4, xOffsets[1], rowSpacing },
	{ 5, xOffsets[0], 3, xOffsets[0], 4, xOffsets[0], rowSpacing, 5 },
	{ -1, yOffsets[0], -1, yOffsets[0], -1, yOffsets[0], rowSpacing },
	{ -1, yOffsets[0], 8, yOffsets[0], -1, yOffsets[0], rowSpacing },
	{ -1, yOffsets[0], 8, yOffsets[1], -1, yOffsets[0], rowSpacing },
	{ -1, yOffsets[0], 8, yOffsets[2], -1, yOffsets[0], rowSpacing },
	{ -1, yOffsets[0], 8, yOffsets[3], -1, yOffsets[0], rowSpacing },
	{ -1, yOffsets[0], 8, yOffsets[0], -1, yOffsets[0], rowSpacing },
	{ -1, yOffsets[0], 8, yOffsets[1], 8, yOffsets[0], rowSpacing, 4 },
	{ -1, yOffsets[0], 8, yOffsets[2], 8, yOffsets[1], rowSpacing },
	{ 8, yOffsets[0], 8, yOffsets[3], 8, yOffsets[2], rowSpacing },
	{ 8, yOffsets[1], 8, yOffsets[0], 8, yOffsets[3], rowSpacing },
	{ 8, yOffsets[2], 8, yOffsets[1], 8, yOffsets[0], rowSpacing },
	{ 8, yOffsets[3], 8, yOffsets[2], 8, yOffsets[1], rowSpacing },
	{ 8, yOffsets[0], 8, yOffsets[3], 8, yOffsets[2], rowSpacing },
	{ 8, yOffsets[1], 8, yOffsets[0], 8, yOffsets[3], rowSpacing },
	{ 8, yOffsets[2], 5, xOffsets[0], 8, yOffsets[0], rowSpacing },
	{ 8, yOffsets[3], 5, xOffsets[1], 8, yOffsets[1], rowSpacing },
	{ 8, yOffsets[0], 5, xOffsets[2], 8, yOffsets[2], rowSpacing },
	{ 8, yOffsets[1], 5, xOffsets[3], 8, yOffsets[3], rowSpacing },
	{ 8, yOffsets[2], 5, xOffsets[4], 8, yOffsets[0], rowSpacing },
	{ 8, yOffsets[3], 5, xOffsets[5], 8, yOffsets[1], rowSpacing },
	{ 6, xOffsets[0], 5, xOffsets[6], 8, yOffsets[2], rowSpacing },
	{ 6, xOffsets[1], 5, xOffsets[6], 8, yOffsets[3], rowSpacing },
	{ 6, xOffsets[2], 5, xOffsets[6], 8, yOffsets[0], rowSpacing },
	{ 6, xOffsets[3], 5, xOffsets[6], 8, yOffsets[1], rowSpacing },
	{ 6, xOffsets[4], 5, xOffsets[6], 8, yOffsets[2], rowSpacing },
	{ 6, xOffsets[5], 5, xOffsets[6], 8, yOffsets[3], rowSpacing },
	{ 7, xOffsets[0], 5, xOffsets[6], 6, xOffsets[6], rowSpacing },
	{ 7, xOffsets[1], 5, xOffsets[6], 6, xOffsets[6], rowSpacing },
	{ 7, xOffsets[2], 5, xOffsets[6], 6, xOffsets[6], rowSpacing },
	{ 7, xOffsets[6], 5, xOffsets[6], 6, xOffsets[6], 1000 }, };

    
    /**
     * Size of the soft-key images drawn in the bottom corners by states -8 and 14, e.g. the right
     * one starts at x 240 - 49 = 191 and y 320 - 22 = 298.
     */
    int buttonWidth = 49, buttonHeight = 22;

    long lastTick = 0;

    public MainMenuScreen() {
	
	screenKind = 1;
    }

    /**
     * A pause overrides the state, so pause keys never reach the per-state handlers.
     */
    public void handleKey(int key) {

	if (inPause) {
	    handlePauseKey(key);
	    return;
	}

	// States missing from this switch, such as the splash -6 and intro -7, ignore keys and move on
	// only through onTick.
	switch (state) {

	case 1:
	    handleMenuKey(key);
	    break;

	
	case 2:
	    handleHelpKey(key);
	    break;

	
	case 3:
	    handleSlotKey(key);
	    break;

	
	case 4:
	    handleAboutKey(key);
	    break;

	
	case 5:
	    handleSoundKey(key);
	    break;

	
	case 6:
	    handleSoundPromptKey(key);
	    break;

	
	case 7:
	    handleIdleKey(key);
	    break;

	
	case 14:
	    handleExitKey(key);
	    break;

	
	case -8:
	    handleQuitKey(key);
	    break;
	}
    }

    public void draw() {

	if (inPause) {
	    drawPauseMenu();
	    return;
	}

	switch (state) {

		// Quit screen: portrait 2 centred on black, with soft-key images 15 and 16 in the bottom
		// corners.
		case -8:
		    fillRectAligned(0, 0, 0, 240, 320, 0);
		    drawImageClipped(portraitImages[2], 120
			    - portraitImages[2].getWidth() / 2, (320 - portraitImages[2]
			    .getHeight()) / 2, portraitImages[2].getWidth(),
			    portraitImages[2].getHeight(), 0, 0);
	
		    drawImageClipped(portraitImages[15], 0, 320 - buttonHeight,
			    buttonWidth, buttonHeight, 0, 0);
		    drawImageClipped(portraitImages[16], 240 - buttonWidth, 320
			    - buttonHeight, buttonWidth, buttonHeight, 0, 0);
		    break;

		case -7:
		    paintIntro();
		    break;
	
		
		case -6:
		    paintSplash();
		    break;
	
		case 7:
		    paintBlinkPrompt();
		    break;
	
		case 1:
		    paintMainMenu();
		    break;
	
		// States 11, 12 and 13 paint the page they leave, then overlay drawScreen or clearScreen
		// until onTick moves them on.
		case 11:
		    paintMainMenu();
		    drawScreen();
		    break;
	
		case 13:
		    paintMainMenu();
		    clearScreen();
		    break;
	
		
		case 3:
		    paintSlotList();
		    break;
	
		case 12:
		    paintSlotList();
		    drawScreen();
		    break;
	
		case 5:
		    paintSettings();
		    break;
	
		case 14:
		    paintExitConfirm();
		    break;
	
		case 6:
		    paintSoundPrompt();
		    break;
	
		case 4:
		    paintAbout(32, 36);
		    break;
		
	
		// The three logo states share one painter; loadStateImages puts a different logo file into
		// portrait slot 0 for each of them.
		case -1:
		case -2:
		case 0:
		    paintBackdrop((240 - portraitImages[0].getWidth()) / 2,
			    (320 - portraitImages[0].getHeight()) / 2);
		    break;
	
		case 2:
		    drawBackgroundFrame();
		    paintPagedList(32, 36);
		    break;
	
		case 8:
		    drawScreen();
		    break;
	
		case 9:
		    clearScreen();
		    break;
	
		case 10:
		    paintCredits();
		    clearScreen();
		    break;
	
	    }
    }

    /**
     * The pre-increment with > 50 fires on the 51st tick after a reset, and > 5 on the 6th; each
     * branch zeroes its counter so the next state starts from 0.
     */
    public void onTick() {

	switch (state) {
	
	
	case 7:
	    break;
	
	case -6:
	    // The splash moves to the sound prompt after 21 ticks.
	    if (++animTick > 20) {
		animTick = 0;
		changeState(state, (byte) 6);
	    }

	    break;
	// The last logo moves to the blink prompt, starting music 0 first if sound is on.
	case -2:
	    if (++frameCounter > 50) {

		frameCounter = 0;
		if (soundEnabled) {
		    playMusic(0, -1);
		}
		changeState(state, (byte) 7);
	    }
	    break;

	// Each logo state hands to the next, so the full logo chain lasts about 153 ticks.
	case -1:
	    if (++frameCounter > 50) {

		frameCounter = 0;
		changeState(state, (byte) -2);
	    }
	    break;

	case 0:

	    if (++frameCounter > 50) {

		frameCounter = 0;
		changeState(state, (byte) -1);
	    }
	    
	    break;

	// State 9 goes through the state manager, not changeState, to reach state 10 on the main menu
	// screen.
	case 9:

	    if (++animTick > 5) {

		animTick = 0;
		game.stateManager.requestState(this, game.mainMenu,
			(byte) 10);
	    }

	    break;

	case 10:
	
	    if (++animTick > 5) {

		animTick = 0;
		// The sound prompt opens with subState 1.
		subState = 1;
		frameCounter = 0;
		changeState(state, (byte) 6);
	    }

	    break;

	case -7:
	    // Row 0 holds for the first 21 ticks, then introRow advances one row per tick because
	    // animTick is not reset. With 34 rows, the last row is reached about 33 ticks later.
	    if (++animTick > 20) {

		introRow++;
	    }
	    // Once on the last row, animTick is zeroed every tick, so introRow stays at length - 1
	    // and paintIntro never indexes past the table. flashTimer then holds that frame for
	    // 51 ticks before the blink prompt.
	    if (introRow >= introLayouts.length - 1) {
		animTick = 0;
		if (++flashTimer > 50) {
		    flashTimer = 0;
		    if (soundEnabled) {
			playMusic(0, -1);
		    }
		    changeState(state, (byte) 7);
		}
	    }
	    break;

	// New game: rebuilds the roster and records, resets play time, enters the map at capacities[0]
	// and [1], then asks for map state 62.
	case 11:
	    if (++animTick > 5) {

		animTick = 0;
		loadGameData();
		playTime = 0;
	
		game.mapScreen.enterMap(StageData.capacities[0], StageData.capacities[1]);

		game.stateManager
			.requestState(this, game.mapScreen, (byte) 62);
	    }
	    break;

	case 12:
	    if (++animTick > 5) {

		animTick = 0;
		subState = 0;
		// Continuing loads the save slot chosen in state 3. A slot that fails to load goes back
		// to the slot list.
		if (!loadSlot(slotCursor)) {
		    changeState(state, (byte) 3);
		    break;
		}
		game.stateManager
			.requestState(this, game.mapScreen, (byte) 63);
	
	    }
	    break;

	case 13:
	    if (++animTick > 5) {

		animTick = 0;
		changeState(state, (byte) 1);
	    }
	    break;

	// State 8 leads to the splash after six ticks.
	case 8:
	    if (++animTick > 5) {

		animTick = 0;
		changeState(state, (byte) -6);
	    }
	    break;

	}
    }

    public void handleKeyRelease(int key) {

    }

    public void setGame(GameEngine game) {

	this.game = game;
    }

    /**
     * Drops the title art loaded for the intro (smallImages 0 to 4) and the slot-list icons loaded
     * for state 3.
     */
    public void releaseImages() {

	backgroundImage = null;
	int[] indices = { 0, 1, 2, 3, 4 };
	clearImages(smallImages, indices);

	indices = new int[] { 1, 7, 11, 19, 20, 21, 22 };
	clearImages(iconImages, indices);
    }

    /**
     * Only the listed states free their images on exit; the splash -6 frees nothing, so portraits
     * 0, 11 and 12 stay loaded for the sound prompt that reuses paintSplash.
     */
    public void onStateChanged(byte fromState, byte toState) {

	switch (fromState) {

	case -8:
	case -7:
	case -6:
	case -2:
	case -1:
	case 0:
	case 1:
	case 2:
	case 7:
	    freeStateImages(fromState);
	    break;
	}

	// Loading runs after freeing, so an image both freed and wanted by the new state is loaded
	// again.
	loadStateImages(toState);

    }

    /**
     * Each list mirrors what loadStateImages loads for that state, except that -7 also drops the
     * splash portraits 11 and 12, and -8 drops 13 and 14, which state 14 loads.
     */
    public void freeStateImages(byte state) {

	switch (state) {

	case 0:
	    portraitImages[0] = null;
	    break;

	
	case -7:
	    int[] indices = { 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
	    clearImages(portraitImages, indices);
	    break;
	case -2:
	case -1:
	case 6:
	    indices = new int[] { 0 };
	    clearImages(portraitImages, indices);
	    break;
	
	case -8:
	    indices = new int[] { 2, 13, 14, 15, 16 };
	    clearImages(portraitImages, indices);
	    break;
	
	case 2:
	    indices = new int[]{5, 12, 15, 19, 27 };
	    clearImages(iconImages, indices);
	    break;
	case 3:
	    indices = new int[] { 1, 7, 11, 19, 20, 21, 22 };
	    clearImages(iconImages, indices);
	    break;
	}
    }

    public void loadStateImages(byte state) {
	// Icons 3 and 8 are requested on every state change; icon 8 is the panel frame used by the
	// help and about pages.
	int[] indices = { 3, 8 };
	loadImages(iconImages, indices, "n");

	switch (state) {

	case 0:
	   
	    // Portrait slot 0 is reused: a different logo for states 0, -1 and -2, and index 0 of the
	    // logo set for the splash.
	    portraitImages[0] = loadImage("/logo/5.png");
	    break;

	case -1:
	    portraitImages[0] = loadImage("/logo/6.png");
	    break;
	case -2:
	    portraitImages[0] = loadImage("/logo/7.png");
	    break;

	case -6:
	    indices = new int[] { 0, 11, 12 };
	    loadImages(portraitImages, indices, "logo");
	    break;
	
	case -7:
	    indices = new int[] { 0, 1, 2, 3, 4 };
	    // The title art is loaded only where the slot is null, so re-entering the intro reuses
	    // images already held.
	    for (int i = 0; i < indices.length; i++) {
		if (smallImages[indices[i]] == null) {
		    smallImages[indices[i]] = loadImage("/sm/" + indices[i]
			    + ".png");
		}
	    }
	    indices = new int[] { 1, 3, 4, 5, 6, 7, 8, 9, 10 };
	    loadImages(portraitImages, indices, "logo");
	    break;
	case -8:
	    indices = new int[] { 2, 15, 16 };
	    loadImages(portraitImages, indices, "logo");
	    break;

	case 2:
	    indices = new int[]{5, 12, 15, 19, 27 };
	    loadImages(iconImages, indices, "n");
	    break;

	case 14:
	    indices = new int[] { 13, 14 };
	    loadImages(portraitImages, indices, "logo");
	    break;

	
	case 3:
	    indices = new int[] { 1, 7, 11, 19, 20, 21, 22 };
	    loadImages(iconImages, indices, "n");
	    break;

	
	}
    }

    // //////////////////////////////////////////////////handleEvent//////////////////////////////////////////////////////////////

    private void handleMenuKey(int keyCode) {

	// Left and right cycle the seven items with wrap; adding 6 instead of subtracting 1 keeps the
	// value non-negative, e.g. 0 becomes 6.
	switch (keyCode) {

	case -4:
	    subState = (byte) ((subState + 1) % 7);
	    break;

	case -3:
	    subState = (byte) ((subState + 6) % 7);
	    break;
	// Items: 0 new game, 1 continue, 2 openUrl, 3 sound, 4 help, 5 about, 6 exit confirm.
	case -5:
	case -6:

	    switch (subState) {

	    case 5:
		changeState(state, (byte) 4);
		break;

	    // Save records are read and the cursor set to the first slot before the slot list paints.
	    case 1:
		loadRecords();
		slotCursor = 0;
		changeState(state, (byte) 3);
		break;

	    case 0:
		changeState(state, (byte) 11);
		break;

	    case 3:
		subState = 0;
		changeState(state, (byte) 5);
		break;

	    // Fills one text block per help topic from the odd entries of texts[16]; pageCount uses
	    // topic 0 because the page opens there, e.g. 25 lines with lineHeights 10 gives 25 / 10 +
	    // 1 = 3 pages.
	    case 4:
		subState = 0;
		allocLines(StageData.capacities[13]);
		for (int i = 0; i < StageData.capacities[13]; i++) {
		    setLine(texts[16][i * 2 + 1],
			    142, 110, i);
		    game.mainMenu.pageCount = textLines[0].length / lineHeights[0] + 1;
		    game.mainMenu.pageIndex = 0;
		}

		changeState(state, (byte) 2);
		break;
	case 2:
		openUrl();
		break;
	case 6:
		changeState(state, (byte) 14);
		break;
	    default:
		break;
	    }

	    break;

	}

    }

    private void handleSlotKey(int keyCode) {

	switch (keyCode) {

	// Back returns to the menu with the cursor on item 1, the entry that opened this list.
	case -7:
	    subState = 1;
	    changeState(state, (byte) 1);
	    break;

	// Only a slot whose status is 0 or more can be loaded; state 12 then does the load.
	case -5:
	case -6:
	    if (slotStatus[slotCursor] > -1) {
		changeState(state, (byte) 12);
	    }
	    break;

	case -2:
	    // slotCursor cycles through the three save slots 0 to 2 in both directions.
	    slotCursor++;
	    if (slotCursor > 2) {
		slotCursor = 0;
	    }
	    break;

	case -1:
	    slotCursor--;
	    if (slotCursor < 0) {
		slotCursor = 2;
	    }
	    break;

	}
    }

    /**
     * Option 0 turns sound on and starts music 0 only if it was off; option 1 turns it off and
     * stops all music. From the pause menu it returns by setting the current screen's state to
     * -20, not through changeState.
     */
    public void handleSoundKey(int keyCode) {

	switch (keyCode) {

	case -7:
	    subState = 3;
	    changeState(state, (byte) 1);
	    break;

	case -5:
	case -6:
	    if (subState == 0) {

		if (!soundEnabled) {
		    soundEnabled = true;
		    playMusic(0, -1);
		}
	    } else {
		soundEnabled = false;
		stopAllMusic();
	    }
	    if (inPause) {
		GameEngine.currentScreen.state = -20;
	    } else {

		subState = 3;
		changeState(state, (byte) 1);
	    }
	    break;

	// With two options, left and right both just toggle between 0 and 1.
	case -4:
	case -3:
	    subState++;
	    subState = (byte) (subState % 2);
	    break;

	}

    }

    public void handleHelpKey(int keyCode) {

	switch (keyCode) {

	// Each topic change recomputes pageCount for the new topic and scrolls it back to its first
	// page.
	case -4:
	    subState = (byte) (++subState % StageData.capacities[13]);
	    pageCount = textLines[subState].length / lineHeights[subState] + 1;
	    pageIndex = 0;
	    lineOffsets[subState] = 0;
	    break;

	case -3:
	    // Adding capacities[13] - 1 steps back one topic without going negative, e.g. with 5
	    // topics, 0 becomes 4.
	    subState = (byte) ((subState + StageData.capacities[13] - 1) % StageData.capacities[13]);
	    pageCount = textLines[subState].length / lineHeights[subState] + 1;
	    pageIndex = 0;
	    lineOffsets[subState] = 0;
	    break;

	// The scroll offset is pageIndex * lineHeights, e.g. page 2 with lineHeights 10 starts at
	// offset 20.
	case -2:
	    pageIndex = (pageIndex + 1) % pageCount;
	    lineOffsets[subState] = pageIndex * lineHeights[subState];
	    break;

	case -1:
	    // Adding pageCount before subtracting keeps the result non-negative, so page 0 wraps to
	    // the last page.
	    pageIndex = (pageIndex + pageCount - 1) % pageCount;
	    lineOffsets[subState] = pageIndex * lineHeights[subState];
	    break;

	case -7:
	case -5:
	case -6:

	    // Opened from the pause menu, leaving sets the map's menuMode to 4 before returning to
	    // state -20; otherwise the menu opens on item 4, the help entry.
	    if (inPause) {
		MapScreen.menuMode = 4;
		GameEngine.currentScreen.state = -20;
	    } else {
		subState = 4;
		changeState(state, (byte) 1);
	    }
	    break;

	}

    }

    /**
     * Any of the three keys returns to the menu; subState keeps the about item's value.
     */
    private void handleAboutKey(int keyCode) {

	switch (keyCode) {

	case -7:
	case -5:
	case -6:
	    changeState(state, (byte) 1);
	    break;

	}

    }

    /**
     * Left soft key declines: sound off and music stopped. Right soft key turns sound on and plays
     * track 14 with argument 1. Either way the intro starts; the subState toggle is not read by
     * these two keys.
     */
    private void handleSoundPromptKey(int keyCode) {

	switch (keyCode) {

	case -7:
	    soundEnabled = false;
	    stopAllMusic();
	    changeState(state, (byte) -7);
	    break;

	case -6:
	    if (!soundEnabled) {
		soundEnabled = true;
		playMusic(14, 1);
	    }
	    changeState(state, (byte) -7);
	    break;

	case -4:
	case -3:
	    subState++;
	    subState = (byte) (subState % 2);
	    break;

	}

    }

    /**
     * -7 goes on to the quit screen; -6 cancels, back to the map (state -20) when paused, else to
     * the menu.
     */
    private void handleExitKey(int keyCode) {

	switch (keyCode) {

	case -7:
	    changeState(state, (byte) -8);
	    break;
	case -6:
	    if (inPause) {
		GameEngine.currentScreen = game.mapScreen;
		GameEngine.currentScreen.state = -20;
	    } else {
		changeState(state, (byte) 1);
		break;
	    }
	    break;

	}
    }

    /**
     * -6 and -5 call openUrl and then fall through into -7's case, so every listed key ends with
     * quitRequested set.
     */
    private void handleQuitKey(int keyCode) {

	switch (keyCode) {
	
	case -6:
	case -5:
	    game.quitRequested = true;
	    openUrl();
	case -7:
	    game.quitRequested = true;
	    break;

	}

    }

    /**
     * Any key on the blink prompt opens the main menu.
     */
    private void handleIdleKey(int keyCode) {

	changeState(state, (byte) 1);

    }

    // //////////////////////////////////////////////////paintEvent//////////////////////////////////////////////////////////////

    private void paintSplash() {

	fillRectAligned(0, 0, 0, 240, 320, 0);

	// Portrait 11 is centred in the top half, y = (160 - h) / 2; portrait 0 starts at y 160,
	// shifted 5 px left of centre.
	drawImageClipped(portraitImages[11], 120 - portraitImages[11].getWidth() / 2,
		(160 - portraitImages[11].getHeight()) / 2, portraitImages[11]
			.getWidth(), portraitImages[11].getHeight(), 0, 0);

	int x = 120 - portraitImages[0].getWidth() / 2;
	int offset = 5;
	x -= offset;
	int y = 160;

	drawImageClipped(portraitImages[0], x, y, portraitImages[0].getWidth(),
		portraitImages[0].getHeight(), 0, 0);

    }

    private void paintIntro() {

	fillRectAligned(0, 0, 0, 240, 320, 0);
	int offsetY = 34;

	drawImageClipped(portraitImages[1], (240 - portraitImages[1].getWidth()) / 2, 0,
		portraitImages[1].getWidth(), portraitImages[1].getHeight(),
		0, 0);
	// Resets the clip to the full 240 by 320 screen before the direct graphics.drawImage calls
	// below.
	graphics.setClip(0, 0, 240, 320);

	// Each layout row holds an (image, offset) pair per column at i*2 and i*2+1; image -1 leaves
	// that column empty for this row.
	for (int i = 0; i < 3; i++) {

	    if (introLayouts[introRow][i * 2] == -1) {

		continue;
	    }

	    int x = slotXPositions[i];
	    if (introLayouts[introRow][i * 2] == 6) {
		x = slotXPositions[0];
	    } else if (introLayouts[introRow][i * 2] == 7) {
		x = slotXPositions[2];
	    }

	    // For image 8 the pair's second value picks a frame: 18 draws image 9 top-anchored at y
	    // 107, 15 draws image 8 centred at y 134, and -2 draws image 10 top-anchored at y 106, the
	    // last two nudged by offsetX.
	    if (introLayouts[introRow][i * 2] == 8) {
		
		int[] offsetX = { 0, -1, -1 };
		if (introLayouts[introRow][i * 2 + 1] == yOffsets[0]) {

		    graphics.drawImage(portraitImages[9], x + offsetX[i], 73
			    + offsetY, Graphics.TOP | Graphics.HCENTER);
		} else if (introLayouts[introRow][i * 2 + 1] == yOffsets[1]) {
		    graphics.drawImage(portraitImages[introLayouts[introRow][i * 2]],
			    x, 100 + offsetY, Graphics.VCENTER | Graphics.HCENTER);
		} else if (introLayouts[introRow][i * 2 + 1] == yOffsets[2]) {
		
		    graphics.drawImage(portraitImages[10], x + offsetX[i], 72
			    + offsetY, Graphics.TOP | Graphics.HCENTER);
		}

	    } else {
	
		// Other images are centred at offset + 134, e.g. image 5 with xOffsets[2] = 2 is centred
		// at y 136.
		graphics.drawImage(portraitImages[introLayouts[introRow][i * 2]], x,
			introLayouts[introRow][i * 2 + 1] + 100 + offsetY, Graphics.VCENTER
				| Graphics.HCENTER);
	    }

	}

    }
    
    public void paintExitConfirm() {
	
	fillRectAligned(0, 0, 0, 240, 320, 0);
	game.showMessage(new String[]{"确认退出"}, 0, 0xffffff, 13, 0, 214, 320, Graphics.TOP | Graphics.HCENTER);
	
	drawImageClipped(portraitImages[13], 0, 320 - buttonHeight,
		buttonWidth, buttonHeight, 0, 0);
	drawImageClipped(portraitImages[14], 240 - buttonWidth, 320
		- buttonHeight, buttonWidth, buttonHeight, 0, 0);
    }

    /**
     * Logo backdrop: white fill with portrait 0 at the given top-left corner.
     */
    private void paintBackdrop(int x, int y) {

	fillRectAligned(0xffffff, 0, 0, 240, 320, 0);
	drawImageClipped(portraitImages[0], x, y, portraitImages[0].getWidth(),
		portraitImages[0].getHeight(), 0, 0);

    }

    private void drawBackgroundFrame() {

	// The tick counts frames drawn here, not onTick calls, so the blink prompt's timing follows
	// the paint rate.
	game.tick++;
	drawImageClipped(smallImages[2], 0, 0, 240, 320, 0, 0);

    }

    private void drawHighlight(int x, int y) {
	textRenderer.drawText(texts[12][7], x, y, 2, 1, 0, 0xe9c200);

    }

    private void paintBlinkPrompt() {

	drawBackgroundFrame();
	// Blink: visible for roughly half of every 25 ticks
	if ((game.tick % 25) / 13 == 0) {
	    // Shown while tick % 25 is 0 to 12, 13 of every 25 frames: tick 37 gives 12 and shows,
	    // tick 38 gives 13 and hides.
	    drawHighlight(120, 277);
	}
    }

    private void paintMainMenu() {

	drawBackgroundFrame();
	drawImageClipped(smallImages[1], 38, 266, smallImages[1].getWidth(),
		smallImages[1].getHeight(), 0, 0);

	int y = 274;
	int outHeight = 19;
	// smallImages[3] is a strip of 19 px rows; the source y 19 * subState selects the row for the
	// current item, e.g. item 4 reads from y 76.
	drawImageClipped(smallImages[3], (240 - smallImages[3].getWidth()) / 2, y,
		smallImages[3].getWidth(), outHeight, 0, outHeight * subState);
	drawWobbleFrame(smallImages[0], 1, 70, 279, 100);
    }

    private void paintSlotList() {

	drawBackgroundFrame();
	drawSaveSlots(slotCursor,0);

    }

    private void paintSettings() {

	drawBackgroundFrame();
	drawImageClipped(smallImages[1], 38, 266, smallImages[1].getWidth(),
		smallImages[1].getHeight(), 0, 0);

	int outWidth = 52, outHeight = 18;
	int x = 94, y = 275;
	// smallImages[4] is a strip of 18 px rows; subState 0 or 1 picks the on or off row.
	drawImageClipped(smallImages[4], x, y, outWidth, outHeight, 0,
		outHeight * subState);
	x = 77;
	drawWobbleFrame(smallImages[0], 1, x, 279, 85);

    }

    public void paintSoundPrompt() {

	paintSplash();
	// The sound prompt is the splash with portrait 12 pinned to the bottom-left corner.
	drawImageClipped(portraitImages[12], 0, 320 - portraitImages[12].getHeight(),
		portraitImages[12].getWidth(), portraitImages[12].getHeight(),
		0, 0);

    }

    public void paintCredits() {

	fillRectAligned(0, 0, 0, 240, 320, 0);
	textRenderer.drawText(texts[6][36], 83, 154, 0, 1, 0xe1be77, 0);

	textRenderer.drawText(texts[6][37], 0, 308, 0, 1, 0xe1be77, 0);
	textRenderer.drawText(texts[6][38], 234, 308, 2, 1,
		0xe1be77, 0);

    }

    public void paintPagedList(int x, int y) {

	setOrigin(32, 58, 176, 204);
	drawFramedPanel(iconImages[8], 0x2f67b7, originX, originY, panelWidth, panelHeight);
	int labelWidth = 106, labelY = 20;
	// The title comes from the even entry texts[16][subState * 2], while handleMenuKey loaded the
	// odd entries as bodies.
	drawTextRow(texts[16][subState * 2], -1, originX
		+ (panelWidth - labelWidth) / 2, originY + labelY, labelWidth, 0x3798d8, true);
	drawAnchoredImage(iconImages[12], 1, originX + (panelWidth - 92) / 2, originY + 24, 92, 12);

	drawBoxPair(0x1d5372, 0x8ac388, originX + 10, originY + 48, panelWidth - 20,
		142);

	if (subState == 1) {
	    drawImageClipped(iconImages[27], x + 36, originY + 75, 104, 109, 0, 0);
	}

	drawTextBox(originX + 17, originY + 48, panelWidth - 20, 120, subState, 0, -1, 0,
		0xffffff);

	// The page counter and its icon appear only when the topic has more than one page.
	if (pageCount > 1) {
	    drawPageCounter(pageIndex + 1, pageCount, originX
		    + panelWidth / 2 - 4, originY + panelHeight - 30);
	    drawAnchoredImage(iconImages[15], 3, originX + panelWidth / 2 - 3, originY + panelHeight
		    - 35, 19, 48);
	}

    }

    private void paintAbout(int x, int y1) {

	drawBackgroundFrame();

	setOrigin(32, 58, 176, 204);
	drawFramedPanel(iconImages[8], 0x2f67b7, originX, originY, panelWidth, panelHeight);
	// Centres the block of 16 px lines in the panel: with 5 lines and a 204 px panel, the first
	// line sits at originY + (204 - 80) / 2 + 2 = originY + 64.
	for (int i = 0; i < texts[15].length; i++) {
	    textRenderer
		    .drawText(texts[15][i], originX + panelWidth / 2, originY
			    + (panelHeight - texts[15].length * 16) / 2
			    + 2 + i * (16), 2, -1, 0,
			    0xffffff);
	}

    }

    // Reads the initial roster definitions from /bin/g.bin
    private void loadGameData() {

	// Fresh units are made first, so a unit the file does not reach keeps PlayerUnit defaults.
	for (int i = 0; i < roster.length; i++) {
	    roster[i] = new PlayerUnit();
	}
	DataInputStream out = new DataInputStream(getClass()
		.getResourceAsStream("/bin/g.bin"));
	try {
	    // Layout: a unit count and an ignored short, then per unit one ignored short followed by
	    // fields read in exactly this order; reordering any read shifts every later field.
	    int length = out.readShort();
	    out.readShort();
	    for (int i = 0; i < length; i++) {
		out.readShort();

		// Class, sprite and portrait row all take the unit's index in the file.
		roster[i].classIndex = roster[i].spriteIndex = roster[i].portraitRow = (short) (byte) i;
		roster[i].statA = out.readShort();
		roster[i].statB = out.readShort();
		roster[i].statC = out.readShort();
		roster[i].statD = out.readShort();
		roster[i].statE = out.readShort();

		roster[i].tier = out.readByte();
		roster[i].exp = out.readInt();
		roster[i].totalXp = roster[i].exp;

		roster[i].hp = roster[i].maxHp = out.readShort();
		roster[i].mp = out.readShort();
		roster[i].maxMp = out.readShort();
		roster[i].curSp = out.readShort();
		roster[i].maxSp = out.readShort();
		roster[i].atkBonus = out.readShort();
		roster[i].defBonus = out.readShort();

		roster[i].weaponSlot = out.readByte();
		roster[i].helmetSlot = out.readByte();
		roster[i].armorSlot = out.readByte();
		roster[i].accessorySlot = out.readByte();
		roster[i].weaponId = out.readShort();
		roster[i].helmetId = out.readShort();
		roster[i].armorId = out.readShort();
		roster[i].accessoryId = out.readShort();
		roster[i].weaponItemId = out.readShort();
		roster[i].helmetItemId = out.readShort();
		roster[i].armorItemId = out.readShort();
		roster[i].accessoryItemId = out.readShort();
		// A negative item id means no separate item, so the base id is used; each of the four
		// slots gets a new Item with that id.
		if (roster[i].weaponItemId < 0) {
		    roster[i].weaponItemId = roster[i].weaponId;
		}
		roster[i].weapon = new Item();
		roster[i].weapon.setId(roster[i].weaponItemId);
		if (roster[i].helmetItemId < 0) {
		    roster[i].helmetItemId = roster[i].helmetId;
		}
		roster[i].helmet = new Item();
		roster[i].helmet.setId(roster[i].helmetItemId);

		if (roster[i].armorItemId < 0) {
		    roster[i].armorItemId = roster[i].armorId;
		}
		roster[i].armor = new Item();
		roster[i].armor.setId(roster[i].armorItemId);

		if (roster[i].accessoryItemId < 0) {
		    roster[i].accessoryItemId = roster[i].accessoryId;
		}
		roster[i].accessory = new Item();
		roster[i].accessory.setId(roster[i].accessoryItemId);

		roster[i].kind = out.readByte();
		// Each unit reads capacities[7] pairs of shorts here. The file must have been written with
		// the same count.
		roster[i].skillSlots = new short[StageData.capacities[7]][2];
		for (int j = 0; j < roster[i].skillSlots.length; j++) {
		    for (int j1 = 0; j1 < roster[i].skillSlots[j].length; j1++) {
			roster[i].skillSlots[j][j1] = out.readShort();
		    }
		}

	    }
	    out.close();
	} catch (Exception e) {
	}
	// Any exception above ends reading silently, and these calls still run. initEntities comes
	// before resetFlags because it sets selectedUnit, which resetFlags reads.
	initEntities();
	initExtra();
	resetFlags();
	resetRecords();
    }

    private void initEntities() {

	// expNext is 20 up to tier 1; above that class 0 uses (100 + 20 * tier) / 2 and others (110 +
	// 20 * tier) / 2, e.g. tier 3 gives 80 or 85.
	for (int i = 0; i < roster.length; i++) {
	    roster[i].setEquipment(roster[i].weapon, roster[i].helmet,
		    roster[i].armor, roster[i].accessory);
	    roster[i].level = 0;

	    if (roster[i].classIndex == 0) {
		roster[i].expNext = (roster[i].tier > 1 ? (100 + 20 * roster[i].tier) / 2
			: 20);
	    } else {
		roster[i].expNext = (roster[i].tier > 1 ? (110 + 20 * roster[i].tier) / 2
			: 20);
	    }

	}

	// The first roster entry becomes the selected unit, first in rosterOrder and active.
	rosterOrder[0] = selectedUnit = roster[0].classIndex;
	roster[rosterOrder[0]].active = true;
	rosterSize++;
	rank++;

    }

    private void initExtra() {

    }

    private void resetRecords() {

	// Clears event timers and the map's pending and active lists, then gives every save slot a
	// fresh SlotData before events are reactivated.
	for (int i = 0; i < game.mapScreen.events.length; i++) {
	    game.mapScreen.events[i].timer = 0;
	}
	game.mapScreen.activeEventIndexes.removeAllElements();
	game.mapScreen.triggerRects.removeAllElements();
	game.mapScreen.pendingIndex = -1;

	for (int i = 0; i < MapScreen.slots.length; i++) {
	    MapScreen.slots[i] = new SlotData();
	}

	// Each id in StageData.itemIds is activated; an event with a slot of 0 or more stores its
	// data, its id and its level minus one in that slot.
	for (int i = 0; i < StageData.itemIds.size(); i++) {
	    int itemId = ((Integer) StageData.itemIds.elementAt(i)).intValue();
	    game.mapScreen.activateEvent(itemId);
	    if (game.mapScreen.events[itemId].slot >= 0) {
		MapScreen.slots[game.mapScreen.events[itemId].slot].setData(
			game.mapScreen.events[itemId].data, (short) itemId,
			(byte) (game.mapScreen.events[itemId].level - 1));
	    }
	}
    }

    private void resetFlags() {

	// Marks the selected unit unlocked, sets every cleared and seen flag to true and every counter
	// to -2.
	roster[selectedUnit].unlocked = true;
	for (int i = 0; i < StoryFlags.cleared.length; i++) {
	    StoryFlags.cleared[i] = true;
	}

	for (int i = 0; i < StoryFlags.seen.length; i++) {
	    StoryFlags.seen[i] = true;
	}

	for (int i = 0; i < StoryFlags.counters.length; i++) {
	    for (int i1 = 0; i1 < StoryFlags.counters[i].length; i1++) {
		StoryFlags.counters[i][i1] = -2;
	    }
	}

    }

}
