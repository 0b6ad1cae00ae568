/*
 * Walks the in-game menu on the live host. Right soft at the ready window opens it and pauses the
 * game. Left and right step through resume, restart, main menu and exit, wrapping at both ends,
 * and fire takes the choice shown.
 */
package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.GameMenu;
import game.Windows;

/** Job 10: the in-game menu: left/right choose, right soft resumes, fire takes the choice. */
public class InGameMenuTest {
    /**
     * The current choice is the text of the menu window's second label.
     */
    private static String choice() {
        return text(Windows.menuWindow.labels[1].renderer);
    }

    @Test
    public void chooseResumeAndGoToMainMenu() {
        toMainMenu(false);
        press(FIRE);
        waitFor("the level select", () -> showing("levelMenu"));
        press(FIRE);
        waitFor("the ready window", () -> layer(2) == null && game() != null && Windows.isReadyWindowOpen());
        press(SOFT_RIGHT);
        waitFor("the in-game menu", () -> layer(1) instanceof GameMenu);
        assertTrue(game().paused);
        assertEquals("resume", choice());
        press(RIGHT);
        assertEquals("restart", choice());
        // Two LEFTs from "restart" pass "resume" and wrap to "exit"; the RIGHT after that wraps
        // back to "resume".
        press(LEFT);
        press(LEFT);
        assertEquals("exit", choice());
        press(RIGHT);
        press(SOFT_RIGHT);
        waitFor("play", () -> layer(1) == null && !game().paused);

        // During play, left soft also opens the menu.
        press(SOFT_LEFT);
        waitFor("the in-game menu", () -> layer(1) instanceof GameMenu);
        press(RIGHT);
        press(RIGHT);
        assertEquals("main menu", choice());
        press(FIRE);
        waitFor("the main menu", () -> showing("mainMenu"));
    }
}
