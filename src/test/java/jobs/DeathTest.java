package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import Main.GameAssets;
import game.Windows;

/** Job 7: a death with a table score opens the new-score window first; then the level restarts with the score cleared. */
public class DeathTest {
    @Test
    public void newScoreWindowThenRestartWithScoreCleared() {
        toMainMenu(false);
        play(0);
        // One coin scores 10.
        hold(RIGHT, "a coin", () -> hud("scoreLabel").equals("10$"));
        // Column 0 is the border, where the ball dies.
        hold(LEFT, "the edge", () -> ballX() == 0);
        waitFor("the new-score window", Windows::isNewScoreWindowOpen);
        // The 10 already heads the table while the window is open.
        assertArrayEquals(new int[] {10, 0, 0, 0, 0}, GameAssets.highScores);
        // Left soft closes the new-score window and restarts the level.
        press(SOFT_LEFT);
        waitFor("the restart", Windows::isReadyWindowOpen);
        // The restart clears the score and coins and puts the ball back on the spawn cell.
        assertEquals("0$", hud("scoreLabel"));
        assertEquals("0/2", hud("progressLabel"));
        assertEquals(col(1), ballX());
        assertEquals(row(5), ballY());

        // no score for the table: straight back to the start
        startFromReadyWindow();
        // This death scores 0, which cannot beat the zeros left in the table, so no window opens
        // and the table stays the same.
        hold(LEFT, "the edge", () -> ballX() == 0);
        waitFor("the death", () -> (Integer) get(game(), "state") == 1);
        waitFor("the restart", Windows::isReadyWindowOpen);
        assertFalse(Windows.isNewScoreWindowOpen());
        assertArrayEquals(new int[] {10, 0, 0, 0, 0}, GameAssets.highScores);
    }
}
