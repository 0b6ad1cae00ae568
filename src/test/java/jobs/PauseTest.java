/*
 * Plays level 1 and checks three ways of pausing: the right soft key toggling the pause window,
 * the game canvas losing and regaining the display, and the host calling pauseApp then startApp.
 */
package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import Main.My;
import game.Windows;

/** Job 11: right soft pauses and resumes; hiding the game pauses it, showing it resumes. */
public class PauseTest {
    @Test
    public void rightSoftAndHidingPause() throws Exception {
        toMainMenu(false);
        play(0);
        press(SOFT_RIGHT);
        waitFor("the pause window", Windows::isPauseWindowOpen);
        assertTrue(game().paused);
        String time = hud("timeLabel");
        // A running countdown would change the label within 1.2 seconds, so an equal label shows
        // the timer is stopped.
        sleep(1200);
        assertEquals(time, hud("timeLabel"));
        press(SOFT_RIGHT);
        waitFor("play", () -> !game().paused && layer(1) == null);

        Display display = Display.getDisplay(My.instance);
        // Making another Displayable current hides the game canvas.
        display.setCurrent(new Form("call"));
        waitFor("the pause on hiding", () -> game().paused && Windows.isPauseWindowOpen());
        display.setCurrent(My.display);
        waitFor("the resume on showing", () -> !game().paused && !Windows.isPauseWindowOpen());

        // the host pauses the MIDlet and starts it again: the game goes on
        Object game = layer(0);
        MIDletAccess access = MIDletBridge.getMIDletAccess(My.instance);
        access.pauseApp();
        access.startApp();
        sleep(500);
        // The same object in layer 0 shows that startApp after pauseApp keeps the running game
        // rather than building a new screen.
        assertSame(game, layer(0));
    }
}
