/*
 * Startup sequence on layer 0 in three phases: a still logo, the logo drawn as slices that swing
 * and settle, and two full-screen images, after which it starts the first-load LoadingScreen. Each
 * phase ends after a set time or on fire or either soft key; phaseStart and phaseDone carry timing
 * between paint and drawWaves.
 */
package game;

import Main.GameAssets;
import Main.My;

import app.util.FixedDecimal;
import app.util.Trig;

import game.graphics.GameCanvas;
import game.graphics.Input;
import game.graphics.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen
{
    private Image logoImage;
    private Image waveImage;
    private Image lightImage;
    private Image flashImage;
    private int phase;
    private long phaseStart;
    private boolean phaseDone;
    private int waveX;
    private int waveY;
    private int waveStep;
    private FixedDecimal waveSpeed;
    private FixedDecimal waveDecay;

    public final void paint(Graphics graphics)
    {
        super.paint(graphics);
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        switch(phase)
        {
        case 0:
            graphics.drawImage(logoImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            // Keys are only checked while the three seconds have not run out.
            if((System.currentTimeMillis() - phaseStart < 3000L && !Input.consumeFire(true) && !Input.consumeLeftSoftKey(true) && !Input.consumeRightSoftKey(true)) || phaseDone)
                break;
            phase = 1;
            phaseDone = false;
            Input.clearKeys();
            phaseStart = System.currentTimeMillis();
            break;

        case 1:
            drawWaves(graphics);
            if(phaseDone)
            {
                if(System.currentTimeMillis() - phaseStart < 2000L && !Input.consumeFire(true) && !Input.consumeLeftSoftKey(true) && !Input.consumeRightSoftKey(true))
                    break;
                phase = 2;
                phaseDone = false;
                Input.clearKeys();
                phaseStart = System.currentTimeMillis();
            } else
            {
                // While the slices still move phaseStart follows the current time, so the
                // two-second hold and the key check begin only once they settle.
                phaseStart = System.currentTimeMillis();
            }
            break;

        case 2:
            graphics.drawImage(lightImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(flashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            if((System.currentTimeMillis() - phaseStart < 3000L && !Input.consumeFire(true) && !Input.consumeLeftSoftKey(true) && !Input.consumeRightSoftKey(true)) || phaseDone)
                break;
            // phaseDone stays true so later paints of this layer do not create a second
            // LoadingScreen.
            phaseDone = true;
            new LoadingScreen(3);
            Input.clearKeys();
            break;
        }
    }

    // Draws the logo in horizontal slices that swing in opposite directions and settle over time
    private void drawWaves(Graphics graphics)
    {
        int x = 1;
        for(int i = 0; i < 11; i++)
        {
            // Each lower slice swings less: with waveX 120, slice 0 moves up to 120 pixels and
            // slice 3 up to 30; x flips the direction of every other slice.
            int offset = FixedDecimal.timesWhole(Trig.cos(waveSpeed), waveX / (i + 1)).toWhole();
            // Slices are a tenth of the image high and eleven are drawn, so the remainder is
            // covered: a 95-pixel image gives ten 9-pixel slices plus one covering the last rows.
            graphics.setClip(0, waveY + i * waveStep, GameCanvas.screenWidth, waveStep);
            graphics.drawImage(waveImage, GameCanvas.screenWidth / 2 - offset * x, waveY, Graphics.TOP | Graphics.HCENTER);
            x = -x;
        }

        waveSpeed.add(waveDecay);
        // waveX falls by 4 per paint, so from 120 the slices settle after 31 paints.
        waveX -= 4;
        if(waveX < 0)
        {
            waveX = 0;
            phaseDone = true;
            if(phaseStart == 0L)
                phaseStart = System.currentTimeMillis();
        }
    }

    public SplashScreen()
    {
        phaseDone = false;
        waveSpeed = new FixedDecimal("0.1");
        waveDecay = new FixedDecimal("0.8");
        GameAssets.menuData.open();
        logoImage = GameAssets.menuData.readImage();
        waveImage = GameAssets.menuData.readImage();
        flashImage = GameAssets.menuData.readImage();
        lightImage = GameAssets.menuData.readImage();
        GameAssets.menuData.close();
        phase = 0;
        waveX = GameCanvas.screenWidth / 2;
        waveY = GameCanvas.screenHeight / 2 - waveImage.getHeight() / 2;
        waveStep = waveImage.getHeight() / 10;
        My.display.setLayer(this, 0);
        phaseStart = System.currentTimeMillis();
    }
}
