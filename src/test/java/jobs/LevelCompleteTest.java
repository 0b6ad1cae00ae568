/*
 * Completes level index 0 on the live host by taking both coins and landing on (8,5). It checks
 * the time bonus, and that left soft loads level index 1 with the score kept and the level
 * unlocked.
 */
package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import Main.GameAssets;
import game.PlayScene;
import game.ScrollPanel;
import game.Windows;

/** Job 8: the level complete window shows the time bonus; left soft goes on to the next level, now unlocked. */
public class LevelCompleteTest {
    @Test
    public void timeBonusThenNextLevelUnlocked() {
        toMainMenu(false);
        play(0);
        placeBall(col(3), row(5));
        waitFor("a coin", () -> hud("progressLabel").equals("1/2"));
        placeBall(col(5), row(5));
        waitFor("both coins", () -> hud("progressLabel").equals("2/2"));
        placeBall(col(8), row(5));
        waitFor("the level complete window", Windows::isLevelCompleteWindowOpen);
        // timeLeft is read while the window is open, when the bonus shown is based on it.
        int timeLeft = (Integer) get(game(), "timeLeft");
        String bonus = text(((ScrollPanel) Windows.levelCompleteWindow).labels[1].renderer);
        // The bonus is 20 per second left; with 45 seconds left it reads "time bonus: 900".
        assertEquals("time bonus: " + timeLeft * 20, bonus);
        // Two coins at 10 each plus the bonus: with 45 seconds left the score is 920$.
        assertEquals((20 + timeLeft * 20) + "$", hud("scoreLabel"));
        press(SOFT_LEFT);
        // Left soft starts level index 1, which opens at its ready window.
        waitFor("level 2", () -> game() != null && PlayScene.levelIndex == 1 && Windows.isReadyWindowOpen());
        assertEquals(2, GameAssets.unlockedLevels);
        // The score carries over into the next level, and level index 1 uses tileset 1.
        assertEquals((20 + timeLeft * 20) + "$", hud("scoreLabel"));
        assertTrue(game().board.tilesetIndex == 1);
    }
}
