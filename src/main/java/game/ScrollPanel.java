package game;

import Main.GameAssets;
import Main.My;

import game.graphics.GameCanvas;
import game.graphics.Input;
import game.graphics.Screen;

import app.bitmapfont.TextRenderer;
import app.util.FixedDecimal;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Slide-in / slide-out panel. Composes an optional backdrop image,
 * up to {@code labels.length} positioned text labels, and a sliding
 * offset that animates open until it covers the screen and animates
 * closed back to zero. Labels are set up via
 * {@link #addLabel(int, String, int, int)} +
 * {@link #setLabelPosition(int, int, int)}.
 */
public class ScrollPanel extends Screen {

    public static class Label {
        public int y, x;
        public TextRenderer renderer;
    }
    /** Background image drawn anchored left / vertical center for the slide animation. */
    private Image backdrop;
    /** Positioned text labels (one slot per panel line). */
    public ScrollPanel.Label[] labels;
    /** Current horizontal slide offset in pixels (0 = closed, screenWidth = open). */
    protected int scrollX;
    /** The close completes only while this is zero or less. */
    protected int pendingCount;
    /** Pixels moved per frame while opening/closing. */
    protected int scrollSpeed;
    /** True once the panel's slide-out has started. */
    protected boolean closing = false;
    /** True once the panel has finished its slide-in. */
    protected boolean opened = false;
    /** Cleared when the slide-out completes. */
    protected boolean active = true;
    /** When true, the panel does not change the visibility of other layers. */
    protected boolean noHiding = false;

    /**
     * Builds the panel and clears any lingering input state.
     *
     * @param backdrop image painted at the slide origin, or {@code null}.
     * @param numLabels number of label slots to allocate.
     * @param noHiding when {@code true}, the panel does not hide other layers.
     */
    public ScrollPanel(Image backdrop, int numLabels, boolean noHiding) {
        // Keys still held when the panel appears are dropped, so they are not read by it.
        Input.clearKeys();
        scrollX = 0;
        pendingCount = 0;
        this.backdrop = backdrop;
        labels = new ScrollPanel.Label[numLabels];
        this.noHiding = noHiding;
    }

    /**
     * Allocates a label in {@code slot} using the given font and effect mode.
     * The label is centered horizontally and starts an effect with state 2.
     */
    public final void addLabel(int slot, String text, int fontIndex, int effectType) {
        // slot must be below the numLabels given to the constructor.
        labels[slot] = new ScrollPanel.Label();
        labels[slot].renderer = new TextRenderer(GameAssets.instance.fonts[fontIndex], text);
        labels[slot].renderer.setCenterWidth(GameCanvas.screenWidth);
        labels[slot].renderer.startEffect(effectType, 2, new FixedDecimal(1));
    }

    /** Sets the on-screen offset for the label in {@code slot}. */
    public final void setLabelPosition(int slot, int x, int y) {
        // addLabel() must have filled this slot first, or labels[slot] is null.
        labels[slot].x = x;
        labels[slot].y = y;
    }

    /** Sets the per-frame slide speed in pixels. */
    public final void setScrollSpeed(int speed) {
        scrollSpeed = speed;
    }

    /**
     * Each frame paints: backdrop at the slide offset, every visible label
     * relative to that offset, then advances or retreats {@link #scrollX}
     * by {@link #scrollSpeed}. On close-complete, calls {@link #onClosed()}.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (!closing && scrollX >= GameCanvas.screenWidth) {
            scrollX = GameCanvas.screenWidth;
            // Other layers are hidden once, on the first frame the panel is fully open.
            if (!opened && !noHiding) {
                My.display.setAllLayersVisible(false);
                My.display.setLayerVisible(layerIndex, true);
            }
            opened = true;
        }
        if (backdrop != null) {
            // The backdrop slides in from the left: x runs from -screenWidth at scrollX 0 to 0
            // when open.
            g.drawImage(backdrop, -GameCanvas.screenWidth + scrollX, GameCanvas.screenHeight / 2 + 2, Graphics.VCENTER | Graphics.LEFT);
        }
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                if (labels[i] != null && labels[i].renderer != null) {
                    // Labels slide in from the right: they are shifted by screenWidth when closed
                    // and sit at their own x when open.
                    labels[i].renderer.setOffset(labels[i].x + GameCanvas.screenWidth - scrollX, labels[i].y);
                    labels[i].renderer.paint(g);
                }
            }
        }
        if (!closing) {
            // An open panel that is not closing stops moving here.
            if (opened) return;
        } else {
            scrollX -= scrollSpeed;
            // The close completes only once both the slide and pendingCount reach 0 or below.
            // Until then scrollX keeps falling below 0.
            if (scrollX <= 0 && pendingCount <= 0) {
                onClosed();
                active = false;
            }
            return;
        }
        // Input is cleared on every frame of the slide-in, so keys are ignored until the panel is
        // open.
        Input.clearKeys();
        scrollX += scrollSpeed;
    }

    /** Begins the panel's slide-out animation. */
    public final void close() {
        if (!noHiding) {
            // All layers become visible again as the slide-out starts, not when it ends.
            My.display.setAllLayersVisible(true);
        }
        closing = true;
        Input.clearKeys();
    }

    /**
     * Subclass hook invoked when the close animation completes.
     * Default implementation sets the layer to no screen.
     */
    protected void onClosed() {
        My.display.setLayer(null, layerIndex);
    }
}
