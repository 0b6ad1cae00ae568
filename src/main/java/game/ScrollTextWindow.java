/*
 * Popup that slides in, shows wrapped text clipped to a fixed band and closes on fire or the right
 * soft key; it pauses the current game while it is up and onClosed resumes it. When the text is
 * taller than the band, up and down keys scroll it.
 */
package game;

import Main.GameAssets;
import Main.My;

import app.util.FixedDecimal;
import app.bitmapfont.TextRenderer;

import game.graphics.GameCanvas;
import game.graphics.Input;

import javax.microedition.lcdui.Graphics;

public final class ScrollTextWindow extends ScrollPanel
{
    private TextRenderer messageText;
    private int scrollOffset;
    /**
     * Left margin that centres the popup: the image is drawn right-anchored at scrollX - startX,
     * so once scrollX reaches the screen width its left edge lands at startX.
     */
    private final int startX;
    private int textX;
    private static final int TEXT_SCROLL_SPEED = 2;
    private static final int WINDOW_HEIGHT = 110;
    private static final int WINDOW_Y = 60;
    private static final int TEXT_Y = 65;

    public final void paint(Graphics graphics)
    {
        super.paint(graphics);
        if(scrollX >= GameCanvas.screenWidth)
            scrollX = GameCanvas.screenWidth;
        textX = GameCanvas.screenWidth - scrollX;
        graphics.drawImage(GameAssets.instance.popupImage, scrollX - startX, GameCanvas.screenHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
        // Text is clipped to the band from y 60 to 170, and the full clip is restored right after.
        graphics.setClip(0, WINDOW_Y, GameCanvas.screenWidth, WINDOW_HEIGHT);
        messageText.setOffset(textX, TEXT_Y - scrollOffset);
        messageText.paint(graphics);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if(messageText.getTextHeight() > WINDOW_HEIGHT)
        {
            if(Input.consumeDown(false))
            {
                scrollOffset += messageText.getGlyphHeight() / TEXT_SCROLL_SPEED;
                // Scrolling stops at text height minus 110 plus one glyph and the line spacing;
                // with 200, 16 and 4 that is 110, reached in steps of 8.
                if(scrollOffset >= (messageText.getTextHeight() - WINDOW_HEIGHT) + messageText.getGlyphHeight() + messageText.getLineSpacing())
                    scrollOffset = (messageText.getTextHeight() - WINDOW_HEIGHT) + messageText.getGlyphHeight() + messageText.getLineSpacing();
                else
                    updateScrollBounds();
            }
            if(Input.consumeUp(false))
            {
                scrollOffset -= messageText.getGlyphHeight() / TEXT_SCROLL_SPEED;
                if(scrollOffset <= 0)
                    scrollOffset = 0;
                else
                    updateScrollBounds();
            }
        }
        if(Input.consumeFire(true))
            close();
    }

    protected final void onRightSoftKey()
    {
        close();
    }

    protected final void onClosed()
    {
        super.onClosed();
        // Pending keys are cleared before the game resumes.
        Input.clearKeys();
        My.currentGame.paused = false;
        My.currentGame.showStartMessage();
        // Sound is played only while the asset instance exists.
        if(GameAssets.instance != null)
            GameAssets.playSound("click", 1);
    }

    private void updateScrollBounds()
    {
        messageText.setStopCount(1);
        messageText.startEffect(2, TEXT_SCROLL_SPEED, new FixedDecimal(TEXT_SCROLL_SPEED));
    }

    public ScrollTextWindow(String text)
    {
        super(null, 0, false);
        scrollOffset = 0;
        startX = (GameCanvas.screenWidth - GameAssets.instance.popupImage.getWidth()) / 2;
        Input.clearKeys();
        scrollSpeed = 20;
        messageText = new TextRenderer(GameAssets.instance.titleFont, "");
        // Wraps to the popup width less two glyph widths: a 200-pixel popup with 8-pixel glyphs
        // gives 184.
        messageText.wrapText(GameCanvas.screenWidth - ((GameCanvas.screenWidth - GameAssets.instance.popupImage.getWidth()) + messageText.getGlyphWidth() * 2), text);
        messageText.setLineSpacing(messageText.getGlyphHeight() / 4);
        messageText.setCenterWidth(GameCanvas.screenWidth);
        messageText.setStopCount(TEXT_SCROLL_SPEED);
        messageText.startEffect(0, TEXT_SCROLL_SPEED, new FixedDecimal(1));
        My.currentGame.paused = true;
        My.currentGame.setSoftKeyImages(null, GameAssets.instance.menuFrames[1]);
    }
}
