/*
 * Static holders for the in-game popups, all placed on display layer 1. Each show method builds a
 * panel, sets its labels, sets the game's soft-key message and usually the paused flag, and
 * installs it; the is-open checks read the panel's active flag, and the close methods either run
 * the panel's close or only drop the reference.
 */
package game;

import Main.GameAssets;
import Main.My;

import game.graphics.GameCanvas;

public final class Windows
{
    public static void showReadyWindow()
    {
        // The count passed here matches the labels added to the panel, one for this window.
        readyWindow = new ScrollPanel(GameAssets.instance.windowBackground, 1, true);
        readyWindow.setScrollSpeed(30);
        readyWindow.addLabel(0, GameAssets.strings.lookup("window_ready_text"), 0, 0);
        readyWindow.setLabelPosition(0, 10, GameCanvas.screenHeight / 2);
        My.currentGame.showRetryMessage();
        My.currentGame.paused = true;
        My.display.setLayer(readyWindow, 1);
    }

    public static boolean isReadyWindowOpen()
    {
        return isWindowOpen(readyWindow);
    }

    /**
     * With true only the reference is cleared, so isReadyWindowOpen then reports false; with false
     * the panel's own close runs and the reference stays.
     */
    public static void closeReadyWindow(boolean removeLayer)
    {
        if(removeLayer)
            readyWindow = null;
        else
            readyWindow.close();
    }

    /**
     * Unlike the other show methods this one leaves the paused flag as it is and sets the right
     * soft-key image to menuFrames[4].
     */
    public static void showPauseWindow()
    {
        pauseWindow = new ScrollPanel(GameAssets.instance.windowBackground, 1, true);
        pauseWindow.setScrollSpeed(30);
        pauseWindow.addLabel(0, GameAssets.strings.lookup("window_pause_text"), 0, 2);
        pauseWindow.setLabelPosition(0, 10, GameCanvas.screenHeight / 2);
        My.currentGame.setSoftKeyImages(null, GameAssets.instance.menuFrames[4]);
        My.display.setLayer(pauseWindow, 1);
    }

    public static boolean isPauseWindowOpen()
    {
        return isWindowOpen(pauseWindow);
    }

    public static void hidePauseWindow()
    {
        // The reference is kept, so isPauseWindowOpen follows the panel's active flag.
        pauseWindow.close();
        My.currentGame.showStartMessage();
    }

    public static void showLevelCompleteWindow(int score)
    {
        levelCompleteWindow = new ScrollPanel(GameAssets.instance.levelBackground, 2, true);
        levelCompleteWindow.setScrollSpeed(30);
        levelCompleteWindow.addLabel(0, GameAssets.strings.lookup("window_levelComplete_title"), 0, 2);
        levelCompleteWindow.setLabelPosition(0, 0, GameCanvas.screenHeight / 2 - 12);
        levelCompleteWindow.addLabel(1, GameAssets.strings.lookup("window_levelComplete_text") + score, 0, -1);
        levelCompleteWindow.setLabelPosition(1, 0, GameCanvas.screenHeight / 2 + 12);
        My.currentGame.showExitMessage();
        My.currentGame.paused = true;
        My.display.setLayer(levelCompleteWindow, 1);
    }

    public static boolean isLevelCompleteWindowOpen()
    {
        return isWindowOpen(levelCompleteWindow);
    }

    public static void closeLevelCompleteWindow(boolean removeLayer)
    {
        if(removeLayer)
            levelCompleteWindow = null;
        else
            levelCompleteWindow.close();
    }

    public static void showTimeoutWindow()
    {
        timeoutWindow = new ScrollPanel(GameAssets.instance.levelBackground, 1, true);
        timeoutWindow.setScrollSpeed(30);
        timeoutWindow.addLabel(0, GameAssets.strings.lookup("window_timeout_text"), 0, 2);
        timeoutWindow.setLabelPosition(0, 0, GameCanvas.screenHeight / 2);
        My.currentGame.showExitMessage();
        My.currentGame.paused = true;
        My.display.setLayer(timeoutWindow, 1);
    }

    public static boolean isTimeoutWindowOpen()
    {
        return isWindowOpen(timeoutWindow);
    }

    public static void closeTimeoutWindow(boolean removeLayer)
    {
        if(removeLayer)
            timeoutWindow = null;
        else
            timeoutWindow.close();
    }

    public static void showNewScoreWindow(int score)
    {
        newScoreWindow = new ScrollPanel(GameAssets.instance.levelBackground, 2, true);
        newScoreWindow.setScrollSpeed(30);
        newScoreWindow.addLabel(0, GameAssets.strings.lookup("window_newScore_title"), 0, 2);
        newScoreWindow.setLabelPosition(0, 0, GameCanvas.screenHeight / 2 - 12);
        // Here the score comes before the looked-up text, while the level-complete line puts it
        // after.
        newScoreWindow.addLabel(1, score + GameAssets.strings.lookup("window_newScore_text"), 0, -1);
        newScoreWindow.setLabelPosition(1, 0, GameCanvas.screenHeight / 2 + 12);
        My.currentGame.paused = true;
        My.currentGame.showExitMessage();
        My.display.setLayer(newScoreWindow, 1);
    }

    public static boolean isNewScoreWindowOpen()
    {
        return isWindowOpen(newScoreWindow);
    }

    public static void closeNewScoreWindow(boolean removeLayer)
    {
        if(removeLayer)
            newScoreWindow = null;
        else
            newScoreWindow.close();
    }

    public static void showMenuWindow()
    {
        menuWindow = new GameMenu();
        menuWindow.setScrollSpeed(30);
        My.currentGame.paused = true;
        My.currentGame.showRetryMessage();
        My.display.setLayer(menuWindow, 1);
    }

    public static void hideMenuWindow()
    {
        menuWindow.close();
        My.currentGame.showStartMessage();
    }

    public static void showTextWindow(String text)
    {
        // ScrollTextWindow pauses the game and sets the soft keys in its own constructor, so only
        // the layer is set here.
        textWindow = new ScrollTextWindow(text);
        My.display.setLayer(textWindow, 1);
    }

    /**
     * Only drops the references before collecting; panels still installed on layer 1 are not
     * closed here.
     */
    public static void clearWindows()
    {
        readyWindow = null;
        pauseWindow = null;
        levelCompleteWindow = null;
        timeoutWindow = null;
        newScoreWindow = null;
        textWindow = null;
        menuWindow = null;
        System.gc();
    }

    /**
     * A window never shown or already dropped counts as closed.
     */
    private static boolean isWindowOpen(ScrollPanel window)
    {
        if(window == null)
            return false;
        return window.active;
    }

    /**
     * One panel per kind; showing a kind again replaces its reference.
     */
    public static ScrollPanel readyWindow;
    public static ScrollPanel pauseWindow;
    public static ScrollPanel levelCompleteWindow;
    public static ScrollPanel timeoutWindow;
    public static ScrollPanel newScoreWindow;
    public static GameMenu menuWindow;
    public static ScrollTextWindow textWindow;
}
