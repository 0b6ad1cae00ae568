/*
 * Answers No to the sound question and checks that sound stays off at volume 0 and that no "menu"
 * player exists in the display's player table.
 */
package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Hashtable;

import org.junit.Test;

import Main.GameAssets;
import Main.My;

/** Job 2: No turns the sound off (volume 0) and plays nothing. */
public class SoundOffTest {
    @Test
    public void noTurnsSoundOff() {
        toMainMenu(false);
        assertFalse(GameAssets.soundEnabled);
        assertEquals(0, My.display.volume);
        assertFalse(((Hashtable<?, ?>) get(My.display, "players")).containsKey("menu"));
    }
}
