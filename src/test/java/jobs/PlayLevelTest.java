package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import game.Windows;

/** Job 5: the ready window starts the level; steering right takes both coins and opens the exit, which wins. */
public class PlayLevelTest {
    @Test
    public void coinsCountUpThenTheExitWins() {
        toMainMenu(false);
        play(0);
        assertEquals("0/2", hud("progressLabel"));
        // The first coin makes the count 1/2; the level is not complete yet.
        hold(RIGHT, "the first coin", () -> hud("progressLabel").equals("1/2"));
        assertFalse(Windows.isLevelCompleteWindowOpen());
        // The exit at column 8 only wins after both coins, worth 10 each: 20$.
        hold(RIGHT, "the exit", () -> ballX() == col(8));
        assertEquals("2/2", hud("progressLabel"));
        assertEquals("20$", hud("scoreLabel"));
        waitFor("the level complete window", Windows::isLevelCompleteWindowOpen);
    }
}
