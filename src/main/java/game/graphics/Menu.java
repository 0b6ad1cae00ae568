/*
 * Draws a vertical list of menu items over a background image and moves a selection among the
 * selectable ones. addItem stacks items by their accumulated height and numbers the selectable
 * ones from 0. reset must run before the first paint, because it creates the slide-in values. Each
 * paint first lets Screen dispatch soft key and fire input. It then draws the items sliding in
 * from alternating sides, eases a scroll offset toward the selection when the clip region is
 * shorter than the content, and finally handles up and down.
 */
package game.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Main.GameAssets;
import app.bitmapfont.GlyphSet;
import app.bitmapfont.TextRenderer;
import app.util.FixedDecimal;
import app.util.Trig;

public final class Menu extends Screen {
    /**
     * loopSelection wraps the selection past either end. acceptsInput only decides whether the up
     * and down flags are cleared when read; the selection moves either way.
     */
    public boolean loopSelection = true;
    public boolean acceptsInput = true;

    private Image background;

    /**
     * selectedIndex indexes items, while selectedId is the selectable number reported to callers;
     * firstSelectableIndex stays -1 until a selectable item is added.
     */
    private int selectedIndex = 0, selectedId = 0, firstSelectableIndex = -1, initialIndex = 0;
    private FixedDecimal slideInOffset, slideVelocity;
    
    private boolean slideDone;
	
    private MenuItem items[] = new MenuItem[0];
    
    /**
     * Per-item drawing state set in paint and read by the paint helpers; direction is +1 for even
     * items and -1 for odd ones.
     */
    private int direction, drawY, drawX;
    /**
     * clipTop and clipHeight bound the visible list area, and a height of 0 means no clipping or
     * scrolling; totalHeight sums selectable items only.
     */
    private int clipTop, clipHeight, totalHeight, selectableCount = 0;

    private FixedDecimal scrollOffset = new FixedDecimal(0);
	
    /**
     * Read from GameAssets.instance when the class initializes, so assets must be loaded before
     * Menu is first used.
     */
    public static final Image checkedIcon = GameAssets.instance.menuFrames[0];
    public static final Image uncheckedIcon = GameAssets.instance.menuFrames[1];
    public static final Image arrowIcon = GameAssets.instance.menuButtonB;
    public static final Image selectedIcon = GameAssets.instance.menuButtonC;
    
    /**
     * scrollSpeed is the fraction of the remaining distance scrolled per paint; fullSpeed is
     * passed to the selected item's text effect.
     */
    public static final FixedDecimal scrollSpeed = new FixedDecimal("0.3");
    public static final FixedDecimal fullSpeed = new FixedDecimal("1.0");

    public Menu (Image background) {
        this.background = background;
    }

    /**
     * Appends an item at a y equal to its own gap plus the full height of every earlier item, each
     * of which already includes its gap. For example, a first text item with glyph height 10 and
     * gap 4 sits at y 4 and is 14 tall, so a second item with gap 4 sits at 4 + 14 = 18.
     */
    public final void addItem (int kind, String text, int gap, 
                               Image icon, GlyphSet glyphSet, 
                               boolean selectable, boolean fixedPos, 
                               boolean slides) {
        int offset = gap;

        for (int i = 0; i < items.length; i++) {
            offset += itemHeight(i);
        }

        // The array grows by one element per call, by copying.
        MenuItem old[] = new MenuItem[items.length];
        
        System.arraycopy(items, 0, old, 0, items.length);
        
        items = new MenuItem[old.length + 1];
        
        System.arraycopy(old, 0, items, 0, old.length);
        
        MenuItem item = new MenuItem();
        item.kind = kind;
        
        // A text renderer, centred across the screen, is created only when a glyph set is given;
        // kinds 2 and 3 need one, because painting them reads it.
        if ((text != "" || kind == 0) && glyphSet != null) {
            item.renderer = new TextRenderer(glyphSet, text);
            item.renderer.setCenterWidth(GameCanvas.screenWidth);
        }

        item.slides = slides;
        item.fixed = fixedPos;
        item.selectable = selectable;
        item.icon = icon;
        item.gap = gap;
        item.y = offset;
        
        // Selectable items are numbered 0, 1, 2 in insertion order; the others keep id -1.
        if (selectable) { 
            item.id = selectableCount;
        }

        if (firstSelectableIndex == -1 && selectable) {
            firstSelectableIndex = items.length - 1;
        }
        
        items[items.length - 1] = item;

        if (selectable) {
            selectableCount++;
            // Adds the height plus the gap once more, on top of the gap that itemHeight already
            // includes.
            totalHeight += itemHeight(items.length - 1) + gap;
        }
    }

    /**
     * Changes the text of the item whose id matches; that item must have a renderer.
     */
    public final void setItemText(int id, String text) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == id) {
                items[i].renderer.setText(text);
            }
        }
    }

    /**
     * Layout height: the icon if there is one, otherwise a kind 0 text line, otherwise the arrow
     * image for kinds 2 and 3, each plus the gap. Anything else counts as 0, with no gap.
     */
    public final int itemHeight(int index) {
        if (items[index].icon != null) {
            return items[index].icon.getHeight() + items[index].gap;
        }
        
        if (items[index].renderer != null && items[index].kind == 0) {
            return items[index].renderer.getGlyphHeight() + items[index].gap;
        }
        
        if (items[index].kind == 2 || 
        	items[index].kind == 3) {
            return arrowIcon.getHeight() + items[index].gap;
        }
        
        return 0;
    }

    public final int getSelectedId() {
        return selectedId;
    }

    public final boolean isItemChecked (int id) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == id) {
                return items[i].checked;
            }
        }

        return false;
    }

    public final void setItemChecked (int id, boolean state) {
        int i;
        
        for (i = 0; i < items.length; i++) {
            if (items[i].id == id) {
                items[i].checked = state;
                break;
            }
        }
    }

    /**
     * index counts selectable items, not entries in items. reset maps it to
     * items[firstSelectableIndex + index], which lands on the right item only when the selectable
     * items are consecutive.
     */
    public final void setInitialIndex(int index) {
        initialIndex = index;
        selectedIndex = index;
    }

    /**
     * Walks from selectedIndex in the given direction (0 forward, 1 backward) until it reaches a
     * selectable item; without looping it turns back at an end. It needs at least one selectable
     * item, which paint ensures by checking firstSelectableIndex.
     */
    private void moveSelection(int direction) {
        while (!items[selectedIndex].selectable) {
            if (direction == 0) {
                selectedIndex++;
                
                if (selectedIndex >= items.length) {
                    if (loopSelection) {
                        selectedIndex = 0;
                    } 
                    else {
                        selectedIndex = items.length - 1;
                        direction = 1;
                    }
                }
            } else {
                selectedIndex--;
                
                if (selectedIndex < 0) {
                    if (loopSelection) {
                        selectedIndex = items.length - 1; 
                    } 
                    else {
                        selectedIndex = 0;
                        direction = 0;
                    }
                }
            }
        }
    }

    /**
     * y and height are in screen pixels; a height of 0 turns clipping and scrolling off.
     */
    public final void setClipRegion (int y, int height) {
        clipTop = y;
        clipHeight = height;
    }

    /**
     * Restarts the slide-in from one screen width off screen: with width 240 the offset goes -240,
     * -210 and so on, reaching 0 on the eighth paint.
     */
    public final void reset() {
        slideInOffset = new FixedDecimal(-GameCanvas.screenWidth);
        slideVelocity = new FixedDecimal(0);
        selectedIndex = firstSelectableIndex + initialIndex;
        selectedId = initialIndex;
        slideDone = false;
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
       
        graphics.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
        
        for (int i = 0; i < items.length; i++) {
            // Even items slide in from the left and odd items from the right, and their vertical
            // offsets move in opposite directions.
            direction = (i % 2 == 0) ? 1 : -1;
            
            if (clipHeight > 0 && !items[i].fixed) {
                graphics.setClip(0, clipTop, GameCanvas.screenWidth, clipHeight);
            }
            
            if (items[i].slides) {
                drawY = items[i].y - slideVelocity.toWhole() * direction;
                drawX = slideInOffset.toWhole() * direction;
            } else {
                drawY = items[i].y;
                drawX = 0;
            }

            if (!items[i].fixed) {
                drawY -= scrollOffset.toWhole();
            }

            // When clipping is on, non-fixed items lying wholly above or below the clip area are
            // not drawn.
            if ((drawY < clipTop - itemHeight(i) ||
                drawY > clipTop + clipHeight) && clipHeight != 0 && 
                !items[i].fixed) {
                // do nothing    
            } else {
                switch (items[i].kind) {
                    case 0:
                        paintItemText(graphics, i);
                        break;
                    case 1: 
                        graphics.drawImage(items[i].icon, drawX + GameCanvas.screenWidth / 2, drawY, Graphics.TOP|Graphics.HCENTER);
                        break;
                    case 2: 
                        paintSelectableItem(graphics, i);
                        break;
                    case 3:
                        paintSelectableItem(graphics, i);
                        graphics.drawImage( items[i].checked ? checkedIcon : 
                                            uncheckedIcon, drawX + GameCanvas.screenWidth / 2 + 
                                            arrowIcon.getWidth() / 2, 
                                            drawY, Graphics.TOP|Graphics.RIGHT);
                        break;
                }
            }
            
            // The clip is restored after every item, so fixed items and any later drawing are not
            // cut off.
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

        if (totalHeight > clipHeight && clipHeight > 0) {
            // The scroll target grows linearly with selectedId, and each paint covers 0.3 of the
            // remaining gap. For example, totalHeight 300, clipHeight 200, 5 selectables and
            // selectedId 3 give a target of 60, so from 0 the offset first moves by 18.
            FixedDecimal targetY = FixedDecimal.timesWhole(FixedDecimal.fraction(totalHeight - clipHeight, selectableCount), selectedId);
            FixedDecimal deltaY = FixedDecimal.difference(targetY, scrollOffset);
            FixedDecimal adjust = FixedDecimal.product(deltaY, scrollSpeed);
            
            scrollOffset.add(adjust);
        }

        if (!slideDone) {
            slideInOffset.addWhole(30);
            
            if (slideInOffset.toWhole() >= 0) {
                slideInOffset.setWhole(0);
                slideDone = true;
            }
            
            // The angle runs from pi to two pi as the offset goes from -width to 0, so the
            // vertical offset is 0 at both ends and -30 halfway. At offset -120 with width 240 the
            // angle is 3π/2 and its sine is -1.
            FixedDecimal angle = FixedDecimal.sum(Trig.TWO_PI, FixedDecimal.product(FixedDecimal.divideByWhole(Trig.PI, GameCanvas.screenWidth), slideInOffset));
            slideVelocity = FixedDecimal.timesWhole(Trig.sin(angle), 30);
        }
        
        if (firstSelectableIndex >= 0) {
            // Up steps back (wrapping or clamping at the ends), then skips non-selectable items
            // upward; the down branch below does the same going forward.
            if (Input.consumeUp(acceptsInput)) {
                selectedIndex--;

                if (selectedIndex < 0) {
                    if (loopSelection) {
                        selectedIndex = items.length - 1;
                    } else {
                        selectedIndex = 0;
                    }
                }

                moveSelection(1);
            }

            if (Input.consumeDown(acceptsInput)) {
                selectedIndex++;

                if (selectedIndex >= items.length) {
                    if (loopSelection) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex = items.length - 1;
                    }
                }

                moveSelection(0);
            }

            // selectedId follows the highlighted item on every paint.
            selectedId = items[selectedIndex].id;
        }
    }

    /**
     * Draws the button image, using the highlighted one when selected. It starts the text effect
     * once on selection and stops it once on deselection. The text is then centred vertically on
     * the button: a 24-pixel arrow with 12-pixel glyphs moves it 6 pixels down.
     */
    private void paintSelectableItem (Graphics g, int idx) {
        if (selectedIndex == idx) {
            g.drawImage(selectedIcon, drawX + GameCanvas.screenWidth / 2, drawY, Graphics.TOP|Graphics.HCENTER);
            
            if (items[idx].renderer.getEffectMode() == -1) {
                items[idx].renderer.startEffect(2, 2, fullSpeed);
            }
        } else {
            g.drawImage(arrowIcon, drawX + GameCanvas.screenWidth / 2, drawY, Graphics.TOP|Graphics.HCENTER);
            
            if (items[idx].renderer.getEffectMode() != -1) {
                items[idx].renderer.startEffect(-1, 0, null);
            }
        }
        
        drawY += (arrowIcon.getHeight() - items[idx].renderer.getGlyphHeight()) / 2;
        paintItemText(g, idx);
    }

    private void paintItemText(Graphics g, int idx) {
        items[idx].renderer.setOffset(drawX, drawY);
        items[idx].renderer.paint(g);   
    }

    /**
     * kind is 0 for text, 1 for an image, 2 for a button and 3 for a button with a check box;
     * fixed items ignore clipping and scrolling, and slides controls the slide-in.
     */
    private static final class MenuItem {
        public int kind, gap, y, id;
        public TextRenderer renderer;
        public Image icon;
        public boolean checked = false, fixed = false, selectable = false, slides = true;

        public MenuItem() {
            id = -1;
        }
    }

}
