/*
 * Shows an in-game pause menu on a scrolling panel, with a title label and one caption label that
 * cycles through four choices. Each paint call both draws the panel and polls input. Left and
 * right move the selection, wrapping at the ends. Fire or the left soft key hide the window and
 * keep the current choice, while the right soft key sets choice 0 first. The chosen action runs
 * only in onClosed, after the window is hidden.
 */
package game;

import Main.My;

import game.graphics.GameCanvas;
import game.graphics.Input;
import app.util.FixedDecimal;

import javax.microedition.lcdui.Graphics;

public final class GameMenu extends ScrollPanel {
	
	/**
	 * Order matters: onClosed switches on the index into this array, with 0 resume, 1 restart, 2
	 * main menu and 3 exit.
	 */
	private String[] captions = new String[]{Main.GameAssets.strings.lookup("button_resume"), 
	Main.GameAssets.strings.lookup("button_restart"), Main.GameAssets.strings.lookup("button_mainmenu"), 
		Main.GameAssets.strings.lookup("button_exit")};
	
	private int selected = 0;
	private int tickCounter;
	
	int centerY = GameCanvas.screenHeight/2;
	
	public GameMenu() {
		super(Main.GameAssets.instance.levelBackground, 2, true);
		addLabel(0, Main.GameAssets.strings.lookup("gameMenu_title"), 0, 2);
		addLabel(1, "", 0, 0);
		labels[0].y = 60;
		labels[0].x = 20;
		labels[1].y = centerY;
		labels[1].x = 0;
		updateLabel();
	}
	
	public final void paint(Graphics g) {
		super.paint(g);
		g.drawImage(Main.GameAssets.instance.spinFrames[0], scrollX - GameCanvas.screenWidth + 8, centerY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(Main.GameAssets.instance.spinFrames[1], scrollX - 8, centerY, Graphics.TOP | Graphics.RIGHT);
		// Selection wraps at both ends, so left from 0 goes to 3 and right from 3 goes to 0.
		if (Input.consumeLeft(true)) {
			selected--;
			if (selected < 0) selected = captions.length - 1;
			updateLabel();
			Main.GameAssets.playSound("click", 1);
		}
		if (Input.consumeRight(true)) {
			selected++;
			if (selected > captions.length - 1) selected = 0;
			updateLabel();
			Main.GameAssets.playSound("click", 1);
		}
		if (Input.consumeFire(true) || Input.consumeLeftSoftKey(true)) {
			Windows.hideMenuWindow();
			Main.GameAssets.playSound("click", 1);
		}
		if (Input.consumeRightSoftKey(true)) {
			selected = 0;
			Windows.hideMenuWindow();
			Main.GameAssets.playSound("click", 1);
		}
		// restart the title effect every 2 * frameRate ticks
		if (tickCounter % (GameCanvas.frameRate * 2) == 0) {
			labels[0].renderer.setStopCount(1);
			labels[0].renderer.startEffect(2, 2, new FixedDecimal(1));
			// tickCounter starts at 0, so the effect also starts on the first paint, and resetting
			// it here keeps the counter small.
			tickCounter = 0;
		}
		tickCounter++;
	}
	
	private void updateLabel() {
		labels[1].renderer.setText(captions[selected]);
	}
	
	protected final void onLeftSoftKey() {
		
	}
	
	protected final void onRightSoftKey() {
		
	}
	
	protected final void onClosed() {
		super.onClosed();
		switch (selected) {
			case 0: My.currentGame.paused = false; break;
			case 1: Main.GameAssets.lastScore = 0; My.currentGame.restart(); break;
			case 2: new LoadingScreen(1); break;
			case 3: My.instance.destroyApp(true); break;
		}
	}
}
