/*
 * Finishes the last level twice on the live host. The first finish unlocks Advanced mode, turns it
 * on and shows its option checked. The second finish, with advanced levels unlocked, sets
 * advancedFinished and shows the advanced congratulations.
 */
package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import Main.GameAssets;
import game.Windows;

/** Job 9: the last level leads to the congratulations; the first time unlocks Advanced mode, whose finish shows the second text. */
public class LastLevelTest {
    /**
     * Collects the three coins at (2,7), (7,2) and (9,9), then lands on (9,5) to complete the
     * level. Left soft on the level complete window then leads to winMenu.
     */
    private static void finishLastLevel() {
        placeBall(col(2), row(7));
        waitFor("a coin", () -> hud("progressLabel").equals("1/3"));
        placeBall(col(7), row(2));
        waitFor("a coin", () -> hud("progressLabel").equals("2/3"));
        placeBall(col(9), row(9));
        waitFor("a coin", () -> hud("progressLabel").equals("3/3"));
        placeBall(col(9), row(5));
        waitFor("the level complete window", Windows::isLevelCompleteWindowOpen);
        press(SOFT_LEFT);
        waitFor("the congratulations", () -> showing("winMenu"));
    }

    @Test
    public void congratulationsUnlockAdvancedThenSecondText() {
        toMainMenu(false);
        // Three unlocked levels make level index 2 selectable.
        GameAssets.unlockedLevels = 3;
        play(2);
        finishLastLevel();
        assertTrue(GameAssets.advancedUnlocked);
        assertTrue(GameAssets.advancedMode);
        assertTrue(String.join(" ", items(layer(0), 0)).contains("advanced mode is now open"));
        press(FIRE);
        waitFor("the main menu", () -> showing("mainMenu"));
        // Options is main-menu entry 2; its first check box is "advanced", now ticked.
        open(2, "optionsMenu");
        assertEquals("advanced", items(layer(0), 3).get(0));
        assertTrue(((game.graphics.Menu) layer(0)).isItemChecked(0));
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> showing("mainMenu"));

        // Three unlocked advanced levels let level index 2 be chosen again with Advanced mode on.
        GameAssets.unlockedAdvancedLevels = 3;
        play(2);
        // Tileset 0 for level index 2 in Advanced mode matches what TileMapTest expects.
        assertEquals(0, game().board.tilesetIndex);
        finishLastLevel();
        assertTrue(GameAssets.advancedFinished);
        assertTrue(String.join(" ", items(layer(0), 0)).contains("in advanced mode"));
    }
}
