/*
 * Checks TextRenderer.wrapText at an 80-pixel width with the title font: a line breaks at the last
 * space that fits, and a word longer than a line is cut inside it.
 */
package app.bitmapfont;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import Main.GameAssets;
import jobs.Host;

public class TextRendererTest {
    @Test
    public void wrapTextBreaksAtTheLastSpaceOrInsideALongWord() {
        // The title font is loaded by the running game, so the headless host is brought up to the
        // sound question before the font is used.
        Host.toSoundQuestion();
        TextRenderer renderer = new TextRenderer(GameAssets.instance.titleFont, "");
        renderer.wrapText(80, "Jump over the gaps to the exit");
        // The wrapped text comes back lower-cased, and its height is the line count times the
        // glyph height.
        assertEquals("jump over\nthe gaps\nto the\nexit", renderer.getText());
        assertEquals(4 * renderer.getGlyphHeight(), renderer.getTextHeight());
        renderer.wrapText(80, "abcdefghijklmn");
        assertEquals("abcdefghij\nklmn", renderer.getText());
    }
}
