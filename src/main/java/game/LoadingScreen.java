/*
 * Transition overlay on display layer 2: each paint closes black bars from the top and bottom,
 * starts a worker thread once they meet, and reopens them after the worker has swapped scenes and
 * assets for the chosen mode, then removes itself. Paint and worker communicate only through
 * state, and the thread starts only once paints have run.
 */
package game;

import Main.GameAssets;
import Main.My;

import game.graphics.GameCanvas;
import game.graphics.Screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Screen implements Runnable
{
    private int progress;
    /**
     * 0 while closing, 1 while the worker runs, 2 while opening; volatile since the worker thread
     * sets it to 2.
     */
    private volatile int state;
    private int barHeight;
    private int mode;
    private Thread thread;
    private int scrollX;
    private static final int GRID_STEP = 5;

    public final void paint(Graphics graphics)
    {
        super.paint(graphics);
        graphics.setColor(0);
        // At progress 100 each bar is half the screen high, e.g. 160 pixels on a 320-pixel screen.
        barHeight = (GameCanvas.screenHeight * progress) / 200;
        graphics.fillRect(0, 0, GameCanvas.screenWidth, barHeight);
        graphics.fillRect(0, GameCanvas.screenHeight - barHeight, GameCanvas.screenWidth, barHeight);
        switch(state)
        {
        case 0:
            // Progress rises 0, 12, ..., 96, then is capped at 100, and the thread starts on the
            // following paint, when the bars fully cover the screen; moving to state 1 keeps start
            // from running twice.
            if(progress == 100)
            {
                state = 1;
                drawLoadingBar(graphics);
                thread.start();
            }
            progress += 12;
            if(progress >= 100)
                progress = 100;
            break;
        case 1:
            drawLoadingBar(graphics);
            break;
        case 2:
            progress -= 12;
            // Once the bars have opened fully the overlay removes itself from layer 2.
            if(progress <= 0)
                My.display.setLayer(null, 2);
            break;
        }
    }

    private void drawLoadingBar(Graphics graphics)
    {
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        GameCanvas.drawShadowedText(graphics, GameAssets.strings.lookup("loading"), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0xffffff, 0x737373, 1, Graphics.HCENTER | Graphics.BOTTOM);
        // Only modes that start a level show its number.
        if(mode == 0 || mode == 2)
        {
            graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            GameCanvas.drawShadowedText(graphics, "Level " + (PlayScene.levelIndex + 1), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 24, 0xffffff, 0x737373, 1, Graphics.HCENTER | Graphics.BOTTOM);
        }
        graphics.setColor(0x0e354d);
        graphics.fillRect(0, GameCanvas.screenHeight - GRID_STEP - 1, GameCanvas.screenWidth, GRID_STEP + 1);
        graphics.setColor(0xffffff);
        int scrollOffset = 0;
        // Five white blocks of widths 1 to 5 at offsets 0, 2, 5, 9 and 14, each one pixel apart,
        // moving 5 pixels right per paint and wrapping at the screen edge.
        for(int i = 0; i < GRID_STEP; i++)
        {
            graphics.fillRect(scrollX + scrollOffset, GameCanvas.screenHeight - GRID_STEP, i + 1, GRID_STEP - 1);
            scrollOffset += i + 2;
        }

        scrollX += GRID_STEP;
        if(scrollX >= GameCanvas.screenWidth)
            scrollX = 0;
    }

    public final void run()
    {
        switch(mode)
        {
        case 0:
            My.display.stopSound();
            My.display.setLayer(null, 0);
            // Menu images are dropped and collected before the game images load, so both sets are
            // never held together.
            GameAssets.instance.unloadMenuImages();
            System.gc();
            GameAssets.instance.loadGameImages();
            My.startLevel(PlayScene.levelIndex);
            break;

        case 1:
            My.currentGame.dispose();
            My.currentGame = null;
            GameAssets.instance.unloadGameImages();
            My.display.setLayer(null, 0);
            System.gc();
            My.startScreen(1);
            break;

        case 2:
            My.currentGame.dispose();
            My.currentGame = null;
            My.display.setLayer(null, 0);
            System.gc();
            My.startLevel(PlayScene.levelIndex);
            break;

        case 3:
            My.display.setLayer(null, 0);
            System.gc();
            // initNewGame allocates the state that loadGame then fills, so this order is required.
            GameAssets.initNewGame();
            GameAssets.loadGame();
            System.gc();
            My.gameStarted = true;
            My.startScreen(0);
            break;

        case 4:
            My.currentGame.dispose();
            My.currentGame = null;
            GameAssets.instance.unloadGameImages();
            My.display.setLayer(null, 0);
            System.gc();
            My.startScreen(2);
            break;
        }
        // keep the loading screen up for at least half a second
        long startTime = System.currentTimeMillis();
        while(System.currentTimeMillis() - startTime < 500L) ;
        // Signals paint to open the bars.
        state = 2;
        thread = null;
    }

    public LoadingScreen(int mode)
    {
        progress = 0;
        state = 0;
        scrollX = 0;
        this.mode = mode;
        My.display.setLayer(this, 2);
        thread = new Thread(this);
    }
}
