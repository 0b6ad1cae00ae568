/*
 * MIDlet entry point: startApp loads the string table, creates the canvas and opens the data files
 * before the splash screen reads from them, and the static helpers swap the scene on display layer
 * 0.
 */
package Main;

import game.MainMenu;
import game.PlayScene;
import game.SplashScreen;

import game.graphics.GameCanvas;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class My extends MIDlet {

    protected final void startApp() throws MIDletStateChangeException {
        if (display != null) return; // resumed after pauseApp: the game goes on
        GameAssets.strings = new StringTable("/lang.dat");
        display = new GameCanvas(this, 3);
        GameCanvas.setFrameRate(20);
        GameAssets.openDataFiles();
        new SplashScreen();
    }

    /**
     * Layer 0 is cleared before the new scene is built, and the scene is installed only after
     * restart and a collection pass.
     */
    public static void startLevel(int level) {
        display.setLayer(null, 0);
        currentGame = new PlayScene(level);
        currentGame.restart();
        System.gc();
        display.setLayer(currentGame, 0);
    }

    public static void startScreen(int screen) {
        GameAssets.instance.loadMenuImages();
        new MainMenu(screen);
    }

    protected final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        try {
            // gameStarted is set only after LoadingScreen has loaded the saved state, so quitting
            // earlier does not overwrite the save with defaults.
            if (gameStarted) {
                display.stopSound();
                GameAssets.saveGame();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        display.exit();
    }

    public My() {
        instance = this;
    }
    public static GameCanvas display;
    public static My instance;
    public static PlayScene currentGame;
    public static boolean gameStarted = false;

}
