package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import Main.GameAssets;
import game.LoadingScreen;
import game.PlayScene;
import game.Windows;

/** Job 4: one row per unlocked level; fire starts it through the loading screen; right soft goes back. */
public class LevelSelectTest {
    @Test
    public void rowPerUnlockedLevelAndFireStartsIt() {
        // Advanced mode first: with two advanced levels reached and levelIndex 2, the menu opens
        // with row 1 selected.
        toMainMenu(false);
        // Advanced mode turned on with two of its levels reached, after the third level of the normal mode
        GameAssets.advancedMode = true;
        GameAssets.unlockedAdvancedLevels = 2;
        PlayScene.levelIndex = 2;
        press(FIRE);
        waitFor("the level select", () -> showing("levelMenu"));
        assertEquals(1, ((game.graphics.Menu) layer(0)).getSelectedId());
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> showing("mainMenu"));
        // These statics stay set between openings, so advanced mode is turned off before the
        // normal list is checked.
        GameAssets.advancedMode = false;
        PlayScene.levelIndex = 0;
        GameAssets.unlockedLevels = 3;
        press(FIRE);
        waitFor("the level select", () -> showing("levelMenu"));
        // unlockedLevels 3 gives exactly three rows.
        assertEquals(Arrays.asList("level 1", "level 2", "level 3"), items(layer(0), 2));
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> showing("mainMenu"));
        press(FIRE);
        waitFor("the level select", () -> showing("levelMenu"));
        // Two downs from row 0 select level 3, index 2.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor("the loading screen", () -> layer(2) instanceof LoadingScreen);
        waitFor("level 3", () -> game() != null && Windows.isReadyWindowOpen());
        // levelIndex counts from 0 while the HUD shows 3.
        assertEquals(2, PlayScene.levelIndex);
        assertEquals("3", hud("levelLabel"));
    }
}
