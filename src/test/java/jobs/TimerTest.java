package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import game.Windows;

/** Job 6: the HUD timer counts down; at 0 the timeout window opens and left soft kills the ball. */
public class TimerTest {
    @Test
    public void countsDownThenTimeoutKills() {
        toMainMenu(false);
        play(0);
        assertEquals("60", hud("timeLabel"));
        // One tick takes the HUD from 60 to 59.
        waitFor("a second", () -> hud("timeLabel").equals("59"));
        set(game(), "timeLeft", 0);
        // Zeroing timeLeft skips the countdown; the timeout window follows.
        waitFor("the timeout window", Windows::isTimeoutWindowOpen);
        assertEquals("0", hud("timeLabel"));
        press(SOFT_LEFT);
        // Left soft sets state 1 and hides the ball at once, with no wait.
        assertEquals(1, get(game(), "state"));
        assertFalse(((game.graphics.AnimatedSprite) get(game(), "ball")).isVisible());
    }
}
