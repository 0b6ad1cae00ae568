/*
 * Base class for full-screen views whose paint turns the current input into hook calls and
 * listener notifications. The left soft key, or a tap on its image, calls onLeftSoftKey and
 * reports action 0. The right soft key calls onRightSoftKey and reports 1, and fire calls onAction
 * and reports 0. The left and right keys only report 3 and 4. Flags are read without being
 * cleared, so they fire again on each paint until cleared elsewhere.
 */
package game.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.util.FixedDecimal;
import game.MainMenu;

public class Screen {
    
    public FixedDecimal offsetX = new FixedDecimal(0);
    public FixedDecimal offsetY = new FixedDecimal(0); 

    protected boolean enabled = true;
    
    private Image leftSoftImage;
    private Image rightSoftImage;
    
    protected int layerIndex;
    private MainMenu listener;

    /**
     * The tap areas match where paintSoftKeys draws the images, in the bottom corners of the
     * screen.
     */
    public void paint(Graphics graphics) {
        if (Input.consumeLeftSoftKey(false) || 
           (leftSoftImage != null && Input.isPointerIn(0, 
           GameCanvas.screenHeight - leftSoftImage.getHeight(), 
           leftSoftImage.getWidth(), leftSoftImage.getHeight()))) {
            onLeftSoftKey();
            
            if (listener != null) {
                listener.onMenuAction(this, 0); 
            }
        } 
        
        if (Input.consumeRightSoftKey(false) || 
           (rightSoftImage != null && Input.isPointerIn(GameCanvas.screenWidth -
            rightSoftImage.getWidth(), GameCanvas.screenHeight - 
            rightSoftImage.getHeight(), rightSoftImage.getWidth(), 
            rightSoftImage.getHeight()))) { 
            onRightSoftKey();
            
            if (listener != null) {
                listener.onMenuAction(this, 1);
            }
        }
        
        if (Input.consumeFire(false)) {
            onAction();
            
            if (listener != null) {
                listener.onMenuAction(this, 0);
            }
        }

        if (Input.consumeLeft(false) && listener != null) {
            listener.onMenuAction(this, 3);
        }

        if (Input.consumeRight(false) && listener != null) {
            listener.onMenuAction(this, 4);
        }
    }
    
    /**
     * Empty hooks for subclasses to override.
     */
    protected void onHidden() {}
    protected void onShown() {} 
    protected void onRightSoftKey() {}
    protected void onLeftSoftKey() {}
    protected void onAction() {}
    
    /**
     * Either image may be null, which leaves it undrawn and turns off its tap area.
     */
    public final void setSoftKeyImages(Image left, Image right) {
        leftSoftImage = left;
        rightSoftImage = right;
    }
    
    protected final void paintSoftKeys(Graphics g) {
        if (leftSoftImage != null) {
            g.drawImage(leftSoftImage, 0, GameCanvas.screenHeight, Graphics.BOTTOM|Graphics.LEFT);
        }
        
        if (rightSoftImage != null) {
            g.drawImage(rightSoftImage, GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
        }
    }

    public final void setListener(MainMenu value) {
        listener = value;
    }
}
