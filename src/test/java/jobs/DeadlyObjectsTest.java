/*
 * Plays level index 2 on the live host. Landing on the object at (3,3) sets the game state to 1,
 * which the tests treat as a death. A landing on the trap leaves state 0 while it is retracted, at
 * frame 2, and kills when it is out, at frame 7.
 */
package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import Main.GameAssets;

/** Job 5, level 3: object 11 kills on its first landing; the trap kills unless retracted. */
public class DeadlyObjectsTest {
    @Test
    public void objectElevenAndTheTrap() {
        toMainMenu(false);
        // Three unlocked levels make level index 2 selectable in the level menu.
        GameAssets.unlockedLevels = 3;
        play(2);
        placeBall(col(3), row(3));
        waitFor("the death", () -> (Integer) get(game(), "state") == 1);
        // After the death, play goes on only after the ready window is accepted.
        startFromReadyWindow();

        waitFor("the trap to retract", () -> objectSprite(game().board, col(5), row(5)).getFrameIndex() == 2);
        placeBall(col(5), row(5));
        landing();
        assertEquals(0, get(game(), "state"));

        waitFor("the trap to come out", () -> objectSprite(game().board, col(5), row(5)).getFrameIndex() == 7);
        landing();
        waitFor("the death", () -> (Integer) get(game(), "state") == 1);
    }
}
