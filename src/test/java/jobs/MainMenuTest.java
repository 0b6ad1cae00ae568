/*
 * Checks the main menu: it reads the six entry labels, steps the selection past both ends with up
 * and down, then fires on the second entry and waits for the high scores menu.
 */
package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import game.graphics.Menu;

/** Job 3: the main menu's six entries; up/down wrap; fire takes the selection. */
public class MainMenuTest {
    @Test
    public void selectionWrapsAndFireTakesIt() {
        toMainMenu(false);
        Menu menu = (Menu) layer(0);
        assertEquals(Arrays.asList("new game", "high scores", "options", "help", "credits", "exit"), items(menu, 2));
        assertEquals(0, menu.getSelectedId());
        // From entry 0, up wraps round to the last entry, id 5.
        press(UP);
        assertEquals(5, menu.getSelectedId());
        press(DOWN);
        assertEquals(0, menu.getSelectedId());
        press(DOWN);
        assertEquals(1, menu.getSelectedId());
        press(FIRE);
        waitFor("the high scores", () -> showing("highscoresMenu"));
    }
}
