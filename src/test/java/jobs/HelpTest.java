/*
 * Opens help from main-menu entry 3 and checks that its wrapped lines fit the screen. Holding down
 * and up moves the FixedDecimal scrollOffset, then right soft returns to the main menu.
 */
package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import app.util.FixedDecimal;
import game.graphics.GameCanvas;
import game.graphics.Menu;

/** Job 14: the help text wrapped to the screen scrolls with up/down; right soft goes back. */
public class HelpTest {
    @Test
    public void wrappedHelpScrollsThenBack() {
        toMainMenu(false);
        open(3, "helpMenu");
        Menu help = (Menu) layer(0);
        List<String> lines = items(help, 0);
        assertTrue(lines.size() > 10);
        for (String line : lines) {
            // Each character is counted as 8 pixels, so a line's length times 8 must not exceed
            // screenWidth.
            assertTrue(line, line.length() * 8 <= GameCanvas.screenWidth);
        }
        assertTrue(String.join(" ", lines).contains("take every coin"));
        // Holding DOWN must push the offset past 20, and holding UP must bring it back under 10.
        hold(DOWN, "the scroll", () -> ((FixedDecimal) get(help, "scrollOffset")).toWhole() > 20);
        hold(UP, "the scroll back", () -> ((FixedDecimal) get(help, "scrollOffset")).toWhole() < 10);
        // One more UP at the top leaves item 0 selected.
        press(UP);
        assertEquals(0, help.getSelectedId());
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> showing("mainMenu"));
    }
}
