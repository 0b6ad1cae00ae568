/*
 * Plays level index 2 live, dropping the ball on chosen cells and checking the game fields and HUD
 * labels that result. Each death sends play back through the ready window before the next cell is
 * tried.
 */
package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Test;

import Main.GameAssets;

/** Job 5, level 2: crumbling floor, obstacles, teleport, wall, spring, shield and boost. */
public class FloorTest {
    /**
     * Deaths reset the level, so every check that kills the ball must restart before the next
     * placement.
     */
    private static void dieAndRestart() {
        waitFor("the death", () -> (Integer) get(game(), "state") == 1);
        startFromReadyWindow();
    }

    @Test
    public void floorsObjectsAndTimers() {
        toMainMenu(false);
        GameAssets.unlockedLevels = 2;
        play(1);
        TiledLayer floor = (TiledLayer) get(game().board, "mapLayer");
        placeBall(col(2), row(5));
        // The crumbling floor turns to cell 0 without killing at once; after the death and
        // restart, the cell is tile 17 again.
        waitFor("the floor to break", () -> floor.getCell(col(2), row(5)) == 0);
        assertEquals(0, get(game(), "state"));
        dieAndRestart();
        assertEquals(17, floor.getCell(col(2), row(5)));

        placeBall(col(5), row(0));
        dieAndRestart();

        placeBall(col(1), row(1));
        waitFor("the teleport", () -> ballX() == col(8) && ballY() == row(8));

        // Holding right for 600 ms at (6,5) leaves the ball in its column, because the wall blocks
        // it.
        placeBall(col(6), row(5));
        down(RIGHT);
        sleep(600);
        up(RIGHT);
        assertEquals(col(6), ballX());

        placeBall(col(5), row(5));
        waitFor("the spring", () -> (Integer) get(game(), "bounceHeight") == 30);

        placeBall(col(4), row(7));
        waitFor("the shield", () -> (Boolean) get(game(), "shielded") && hud("shieldLabel").equals("8"));
        placeBall(col(4), row(3));
        waitFor("the boost", () -> (Boolean) get(game(), "boosted") && hud("boostLabel").equals("6"));
        // The shield and boost counters each drop by one together.
        waitFor("the countdown", () -> hud("shieldLabel").equals("7") && hud("boostLabel").equals("5"));
        // The obstacle that killed the ball earlier leaves it alive while the shield is on.
        placeBall(col(5), row(0));
        sleep(300);
        assertEquals(0, get(game(), "state"));
        assertTrue((Boolean) get(game(), "shielded"));
    }
}
