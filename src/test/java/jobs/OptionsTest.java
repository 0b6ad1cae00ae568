/*
 * Drives the options menu with key presses and checks the static settings in GameAssets and
 * My.display after each step. The first pass changes the volume and water; the second seeds
 * progress and a high score so the reset has something to clear.
 */
package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import Main.GameAssets;
import Main.My;
import game.graphics.Menu;

/** Job 13: volume in steps of 20 (0 turns sound off), water, reset; right soft keeps the choices. */
public class OptionsTest {
    @Test
    public void volumeWaterAndReset() {
        toMainMenu(true);
        open(2, "optionsMenu");
        Menu options = (Menu) layer(0);
        assertEquals(Arrays.asList("volume 3", "reset"), items(options, 2));
        assertEquals(Arrays.asList("water"), items(options, 3));
        // Volume 60 shows as "volume 3" (60 / 20); one step right gives 80 and "volume 4".
        press(RIGHT);
        assertEquals(80, My.display.volume);
        assertEquals("volume 4", items(options, 2).get(0));
        // Four steps left take 80 through 60, 40 and 20 down to 0, which must also clear
        // soundEnabled.
        for (int i = 0; i < 4; i++) {
            press(LEFT);
        }
        assertEquals(0, My.display.volume);
        assertFalse(GameAssets.soundEnabled);
        press(DOWN);
        assertTrue(options.isItemChecked(1));
        press(FIRE);
        assertFalse(options.isItemChecked(1));
        assertTrue(GameAssets.waterEnabled);
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> showing("mainMenu"));
        assertFalse(GameAssets.waterEnabled);

        GameAssets.unlockedLevels = 3;
        GameAssets.highScores[0] = 99;
        open(2, "optionsMenu");
        // Two steps down pass the water item (id 1) and land on reset.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor("the reset", () -> GameAssets.unlockedLevels == 1);
        assertArrayEquals(new int[5], GameAssets.highScores);
        waitFor("the main menu", () -> showing("mainMenu"));
    }
}
