/*
 * Launches the MIDlet and walks the splash screen through its phases by key presses, reading its
 * private phase fields, then waits for the loading screen and the sound question.
 */
package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import game.LoadingScreen;
import game.SplashScreen;
import game.graphics.Screen;

/** Job 1: splash (logo, waves, flash), loading screen, then the sound question. */
public class StartTest {
    @Test
    public void splashPhasesSkipToLoadingThenSoundQuestion() {
        start();
        waitFor("the splash", () -> layer(0) instanceof SplashScreen);
        Screen splash = layer(0);
        assertEquals(0, get(splash, "phase"));
        press(FIRE);
        waitFor("the waves", () -> (Integer) get(splash, "phase") == 1);
        // Right soft is sent only after phaseDone turns true in phase 1.
        waitFor("the waves to settle", () -> (Boolean) get(splash, "phaseDone"));
        press(SOFT_RIGHT);
        waitFor("the flash", () -> (Integer) get(splash, "phase") == 2);
        press(SOFT_LEFT);
        waitFor("the loading screen", () -> layer(2) instanceof LoadingScreen);
        waitFor("the sound question", () -> showing("soundsMenu"));
    }
}
