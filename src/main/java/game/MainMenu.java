/*
 * Builds and switches the front-end menus: sound prompt, main menu, high scores, options, help,
 * credits, level select and win text. The constructor builds every list menu it needs and shows
 * one, chosen by its screen argument. After that, onMenuAction is the single listener for all of
 * them. It reads the selected id and either shows another menu, starts a level, changes settings
 * in GameAssets and the display, or quits. The options and level menus are built on demand rather
 * than in the constructor. Both depend on headerHeight, which the help menu sets.
 */
package game;

import Main.My;

import game.graphics.GameCanvas;
import game.graphics.Input;
import game.graphics.Menu;
import game.graphics.Screen;
import app.bitmapfont.GlyphSet;
import app.bitmapfont.TextRenderer;

public final class MainMenu {
	
	private static final GlyphSet textStyle = Main.GameAssets.instance.titleFont;
	
	private Menu soundsMenu;
	
	private Menu mainMenu;
	private Menu highscoresMenu;
	private Menu optionsMenu;
	private Menu helpMenu;
	private Menu creditsMenu;
	private Menu levelMenu;
	private Menu winMenu;
	
	/**
	 * A scratch value reused by every list builder: the first row after the header is added with a
	 * larger spacing and the following rows with a small one.
	 */
	private int rowSpacing;
	
	/**
	 * Height of the help menu's first two items. The credits, options and level menus reuse it for
	 * their clip regions, so it must be set before buildOptionsMenu or buildLevelMenu runs.
	 */
	private int headerHeight;
	
	private int lineCount;
	
	// shifts the option indices down by one when the advanced entry is absent
	private int optionsOffset = 0;
	
	public MainMenu(int screen) {
		// A win, given as screen 2, first unlocks advanced mode; a later win with it already
		// unlocked marks it finished.
		if (screen == 2) {
			if (!Main.GameAssets.advancedUnlocked) Main.GameAssets.advancedUnlocked = true;
			else Main.GameAssets.advancedFinished = true;
		}
			
		
		mainMenu = new Menu(Main.GameAssets.instance.menuLogo);
		mainMenu.addItem(1, "", 0, 
			Main.GameAssets.instance.menuBackground, null, false, true, false); 
		mainMenu.addItem(2, Main.GameAssets.strings.lookup("button_newgame"), 
			1, null, textStyle, true, false, true);
		mainMenu.addItem(2, Main.GameAssets.strings.lookup("button_highscores"), 
			1, null, textStyle, true, false, true);
		mainMenu.addItem(2, Main.GameAssets.strings.lookup("button_options"), 
			1, null, textStyle, true, false, true);
		mainMenu.addItem(2, Main.GameAssets.strings.lookup("button_help"), 
			1, null, textStyle, true, false, true);
		mainMenu.addItem(2, Main.GameAssets.strings.lookup("button_credits"), 
			1, null, textStyle, true, false, true);
		mainMenu.addItem(2, Main.GameAssets.strings.lookup("button_exit"), 
			4, null, textStyle, true, false, true);
		
		// The list is clipped to the band below the top background image and above the soft key
		// image.
		mainMenu.setClipRegion(Main.GameAssets.instance.menuBackground.getHeight(), 
			GameCanvas.screenHeight 
			- (Main.GameAssets.instance.menuBackground.getHeight() 
			+ Main.GameAssets.instance.menuFrames[0].getHeight()));
		mainMenu.setListener(this);
		setBackButton(mainMenu);
		
		highscoresMenu = new Menu(Main.GameAssets.instance.menuLogo);
		
		highscoresMenu.addItem(1, "", 0, 
			Main.GameAssets.instance.menuButtonA, null, false, true, false); 
		highscoresMenu.addItem(0, Main.GameAssets.strings.lookup("highscores_title"), 
				0, null, textStyle, false, true, false);
		
		rowSpacing = 20;
		// Each high score gets a numbered row; only the first row is added with spacing 20, and
		// the rest with 4.
		for (int i = 0; i < Main.GameAssets.highScores.length; i++) {
			highscoresMenu.addItem(0, (i + 1) + ". " + " " + Main.GameAssets.highScores[i], 
				rowSpacing, null, textStyle, false, false, true);
			rowSpacing = 4;
		}
		
		highscoresMenu.setListener(this);
		setNextButton(highscoresMenu);
		
		helpMenu = new Menu(Main.GameAssets.instance.menuLogo);
		
		helpMenu.addItem(1, "", 0, 
			Main.GameAssets.instance.menuButtonA, null, false, true, false); 
		helpMenu.addItem(0, Main.GameAssets.strings.lookup("help_title"), 
				0, null, textStyle, false, true, false);
		
		TextRenderer tr = new TextRenderer(Main.GameAssets.instance.titleFont, "");
		// The help text is wrapped to the screen width and then split by line, so each wrapped
		// line becomes its own row.
		tr.wrapText(GameCanvas.screenWidth, Main.GameAssets.strings.lookup("help_text"));
		String helpText = tr.getText();
		rowSpacing = 20;
		lineCount = GameCanvas.countLines(helpText);
		for (int j = 0; j < lineCount; j++) {
			String caption = GameCanvas.getLine(helpText, j);
			helpMenu.addItem(0, caption, rowSpacing, null, textStyle, true, false, true);
			rowSpacing = 1;
		}
		
		headerHeight = helpMenu.itemHeight(0) + helpMenu.itemHeight(1);
		helpMenu.loopSelection = false;
		helpMenu.acceptsInput = false;
		
		helpMenu.setClipRegion(headerHeight, GameCanvas.screenHeight 
			- (headerHeight + Main.GameAssets.instance.menuFrames[0].getHeight()));
		helpMenu.setListener(this);
		setNextButton(helpMenu);
		
		if (screen == 2) {
			winMenu = new Menu(Main.GameAssets.instance.menuLogo);
			
			winMenu.addItem(1, "", 0, 
				Main.GameAssets.instance.menuButtonA, null, false, true, false); 
			winMenu.addItem(0, Main.GameAssets.strings.lookup("gratulation_title"), 
					0, null, textStyle, false, true, false);
			
			TextRenderer tr1 = new TextRenderer(Main.GameAssets.instance.titleFont, "");
			// With advanced mode off, the win shows the first text and switches advanced mode on;
			// otherwise it shows the second text.
			if (!Main.GameAssets.advancedMode) {
				tr1.wrapText(GameCanvas.screenWidth, Main.GameAssets.strings.lookup("gratulation_text"));
				Main.GameAssets.advancedMode = true;
			}
			else tr1.wrapText(GameCanvas.screenWidth, Main.GameAssets.strings.lookup("gratulation_text2"));
			String gratulationText = tr1.getText();
			rowSpacing = 20;
			lineCount = GameCanvas.countLines(gratulationText);
			for (int j = 0; j < lineCount; j++) {
				String caption = GameCanvas.getLine(gratulationText, j);
				winMenu.addItem(0, caption, rowSpacing, null, textStyle, false, false, true);
				rowSpacing = 1;
			}
			
			winMenu.addItem(2, Main.GameAssets.strings.lookup("button_mainmenu"), 
				20, null, textStyle, true, false, true);
			
			winMenu.loopSelection = false;
			winMenu.acceptsInput = false;
			winMenu.setListener(this);
			setBackButton(winMenu);
		}
		
		creditsMenu = new Menu(Main.GameAssets.instance.menuLogo);
		
		creditsMenu.addItem(1, "", 0, 
			Main.GameAssets.instance.menuButtonA, null, false, true, false); 
		creditsMenu.addItem(0, Main.GameAssets.strings.lookup("credits_title"), 
				0, null, textStyle, false, true, false);
		
		String credits = Main.GameAssets.strings.lookup("credits");
		
		lineCount = GameCanvas.countLines(credits);
		rowSpacing = 20;
		for (int j = 0; j < lineCount; j++) {
			String caption = GameCanvas.getLine(credits, j);
			creditsMenu.addItem(0, caption, 
				rowSpacing, null, textStyle, true, false, true);
			rowSpacing = 1;
		}
		creditsMenu.loopSelection = false;
		creditsMenu.acceptsInput = false;
		
		creditsMenu.setClipRegion(headerHeight, GameCanvas.screenHeight 
			- (headerHeight + Main.GameAssets.instance.menuFrames[0].getHeight()));
		creditsMenu.setListener(this);
		setNextButton(creditsMenu);
		
		// Only screen 0 asks about sound. Its options menu is built later, in onMenuAction, after
		// the answer.
		if (screen == 0) {
			soundsMenu = new Menu(Main.GameAssets.instance.menuLogo);
			
			soundsMenu.addItem(1, "", 0, 
				Main.GameAssets.instance.menuButtonA, null, false, true, false); 
			soundsMenu.addItem(0, Main.GameAssets.strings.lookup("sounds_title"), 
					0, null, textStyle, false, true, false);
			
			soundsMenu.addItem(2, Main.GameAssets.strings.lookup("button_no"), 
				20, null, textStyle, true, false, true);
			soundsMenu.addItem(2, Main.GameAssets.strings.lookup("button_yes"), 
				5, null, textStyle, true, false, true);
			soundsMenu.setListener(this);
			setBackButton(soundsMenu);
		}
		// Screen 0 shows the sound prompt, 1 starts the menu music and shows the main menu, and 2
		// shows the win text; any other value shows nothing.
		switch (screen) {
			case 0:
				showMenu(soundsMenu);
				break;
			case 1:
				Main.GameAssets.playSound("menu", -1);
				buildOptionsMenu();
				showMenu(mainMenu);
				break;
			case 2:
				buildOptionsMenu();
				showMenu(winMenu);
				break;
		}
	}
	
	private void buildOptionsMenu() {
		optionsMenu = new Menu(Main.GameAssets.instance.menuLogo);
		optionsMenu.setClipRegion(headerHeight, GameCanvas.screenHeight 
			- (headerHeight + Main.GameAssets.instance.menuFrames[0].getHeight()));
		optionsMenu.addItem(1, "", 0, 
			Main.GameAssets.instance.menuButtonA, null, false, true, false); 
		optionsMenu.addItem(0, Main.GameAssets.strings.lookup("options_title"), 
				0, null, textStyle, false, true, false);
		// optionsOffset ends at 0 with the advanced entry present and at -1 without it. Volume,
		// water and the last entry are therefore addressed as 1, 2 and 3 plus the offset, giving
		// ids 1, 2, 3 or 0, 1, 2.
		if (Main.GameAssets.advancedUnlocked) {
			optionsMenu.addItem(3, Main.GameAssets.strings.lookup("button_advenced"), 
				20, null, textStyle, true, false, true);
			optionsMenu.setItemChecked(0, Main.GameAssets.advancedMode);
			optionsOffset = 1;
		}
		optionsOffset--;
		// The volume is shown in steps of 20, so a display volume of 60 shows as 3.
		optionsMenu.addItem(2, Main.GameAssets.strings.lookup("button_volume") + " " 
			+ My.display.volume / 20, 1, 
			null, textStyle, true, false, true);
		optionsMenu.addItem(3, Main.GameAssets.strings.lookup("button_water"), 
			1, null, textStyle, true, false, true);
		optionsMenu.addItem(2, Main.GameAssets.strings.lookup("button_null"), 
			1, null, textStyle, true, false, true);
		optionsMenu.setItemChecked(1 + optionsOffset, Main.GameAssets.soundEnabled);
		optionsMenu.setItemChecked(2 + optionsOffset, Main.GameAssets.waterEnabled);
		
		optionsMenu.setListener(this);
		applyButtons(optionsMenu);
	}
	
	private void buildLevelMenu() {
    	// The number of level rows is the unlocked count for the current mode, advanced or normal.
    	int levelsLen = Main.GameAssets.advancedMode ? Main.GameAssets.unlockedAdvancedLevels : Main.GameAssets.unlockedLevels;
		levelMenu = new Menu(Main.GameAssets.instance.menuLogo);
		levelMenu.setClipRegion((headerHeight + 10), GameCanvas.screenHeight 
			- (10 + headerHeight + Main.GameAssets.instance.menuFrames[0].getHeight()));
		levelMenu.addItem(1, "", 0, 
			Main.GameAssets.instance.menuButtonA, null, false, true, false); 
		
		levelMenu.addItem(0, Main.GameAssets.strings.lookup("selectLevel_title"), 
			0, null, textStyle, false, true, false);
			
		rowSpacing = 15;
		for (int i = 0; i < levelsLen; i++) {
			levelMenu.addItem(2, "Level " + (i + 1), 
				rowSpacing, null, textStyle, true, false, true);
			rowSpacing = 1;
		}
		// Preselects the last played level if it is below both the unlocked count and the level
		// array length, otherwise the last unlocked level. For example, 3 unlocked with levelIndex
		// 5 gives index 2.
		levelMenu.setInitialIndex(PlayScene.levelIndex < levelsLen && PlayScene.levelIndex < Main.GameAssets.instance.levels.length ? PlayScene.levelIndex : levelsLen - 1);
		levelMenu.setListener(this);
		applyButtons(levelMenu);
	}
	
	public final void onMenuAction(final Screen screen, final int action) {
		// Actions are ignored while display layer 2 is occupied, and keys are not cleared in that
		// case.
		if (My.display.getLayer(2) != null) return;
		// Id 0 is the No entry: it disables sound and sets volume to 0. Yes enables sound and sets
		// volume to 60 only if it was 0, so a nonzero setting is kept.
		if (screen == soundsMenu && action == 0) { 
			if (soundsMenu.getSelectedId() == 0) {
				Main.GameAssets.soundEnabled = false;
				My.display.volume = 0;
			}
			else {
				Main.GameAssets.soundEnabled = true;
				if (My.display.volume == 0) My.display.volume = 60;
			}
			Main.GameAssets.playSound("menu", -1);
			
			buildOptionsMenu();
			
			showMenu(mainMenu);
		}
		if (screen == mainMenu && action == 0) {
			// Ids follow the order the buttons were added: new game, high scores, options, help,
			// credits, exit.
			switch (mainMenu.getSelectedId()) {
				case 0: 
					buildLevelMenu();
					showMenu(levelMenu);
					break;
				case 1: showMenu(highscoresMenu); break;
				case 2: showMenu(optionsMenu); break;
				case 3: showMenu(helpMenu); break;
				case 4: showMenu(creditsMenu); break;
				case 5: My.instance.destroyApp(true); break;
			}
		}
		if (screen == highscoresMenu && action == 1) showMenu(mainMenu);
		if (screen == optionsMenu) {
			
			if (action == 0) {
				// The last options entry resets saved state and the level index, then restarts
				// with screen 1. Any other entry except volume toggles its check mark when
				// selected.
				if (optionsMenu.getSelectedId() == 3 + optionsOffset) { 
					Main.GameAssets.resetState();
					PlayScene.levelIndex = 0;
					My.startScreen(1);
				} else {
					if (optionsMenu.getSelectedId() != 1 + optionsOffset) {
						optionsMenu.setItemChecked(optionsMenu.getSelectedId(), 
							!optionsMenu.isItemChecked(optionsMenu.getSelectedId()));
					}
				}
			} else {
				if (action == 1) {
					// Closing the options with action 1 copies the check marks back into
					// GameAssets before returning to the main menu.
					Main.GameAssets.levelUnlocked = optionsMenu.isItemChecked(0 + optionsOffset);
					Main.GameAssets.waterEnabled = optionsMenu.isItemChecked(2 + optionsOffset);
					if (Main.GameAssets.advancedUnlocked) Main.GameAssets.advancedMode = optionsMenu.isItemChecked(0);
					showMenu(mainMenu);
				} else {
					// Other actions on the volume entry step it by 20: action 4 raises it and the
					// rest lower it, clamped to 0 to 100. For example, 60 raised becomes 80 and
					// shows as 4. Reaching 0 stops playback and disables sound; any other value
					// enables sound and restarts the menu music.
					if (optionsMenu.getSelectedId() == 1 + optionsOffset) {
						if (action == 4) {
							My.display.volume += 20;
							if (My.display.volume > 100) My.display.volume = 100;
						}
						else {
							My.display.volume -= 20;
							if (My.display.volume < 0) My.display.volume = 0;
						}
						if (My.display.volume == 0) {
							My.display.stopSound();
							Main.GameAssets.soundEnabled = false;
						} else {
							Main.GameAssets.soundEnabled = true;
							Main.GameAssets.playSound("menu", -1);
						}
						optionsMenu.setItemText(1 + optionsOffset,
							Main.GameAssets.strings.lookup("button_volume") + " " 
							+ My.display.volume / 20);
					}
				}
			}
		}
		if (screen == levelMenu) {
			if (action == 0) {
				// The selected id is used directly as the level index, and the score is cleared
				// before loading.
				PlayScene.levelIndex = levelMenu.getSelectedId();
				Main.GameAssets.lastScore = 0;
				
				new LoadingScreen(0);
			}
			else {
				showMenu(mainMenu);
			}
		}
		// Any action on the credits, help or win screen returns to the main menu.
		if (screen == creditsMenu || screen == helpMenu || screen == winMenu) showMenu(mainMenu);
		Input.clearKeys();
	}
	
	private static void showMenu(final Menu menu) {
		// Every show resets the menu before placing it on display layer 0, including menus shown
		// before.
		menu.reset();
		My.display.setLayer(menu, 0); 
	}

	private static void applyButtons(final Screen screen) {
		// Frame 0 is passed as the first soft key image and frame 1 as the second. Back-only
		// screens get the first, next-only screens get the second, and this helper gets both.
		screen.setSoftKeyImages(Main.GameAssets.instance.menuFrames[0], Main.GameAssets.instance.menuFrames[1]);
	}
	
	private static void setBackButton(final Screen screen) {
		screen.setSoftKeyImages(Main.GameAssets.instance.menuFrames[0], null);
	}
	
	private static void setNextButton(final Screen screen) {
		screen.setSoftKeyImages(null, Main.GameAssets.instance.menuFrames[1]);
	}
}
