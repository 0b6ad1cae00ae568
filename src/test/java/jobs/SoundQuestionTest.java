package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

import Main.GameAssets;
import Main.My;

/** Job 2: Yes turns the sound on at volume 60 and starts the menu music. */
public class SoundQuestionTest {
    @Test
    public void yesTurnsSoundOnAndStartsMenuMusic() {
        toMainMenu(true);
        assertTrue(GameAssets.soundEnabled);
        // Yes sets volume 60, one step below the maximum reached in steps of 20.
        assertEquals(60, My.display.volume);
        // A player under menu shows the menu music was started.
        assertTrue(((Hashtable<?, ?>) get(My.display, "players")).containsKey("menu"));
    }
}
