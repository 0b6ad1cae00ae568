package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import Main.GameAssets;
import game.Windows;
import game.graphics.AnimatedSprite;

/** Job 5, level 3: object 11 kills on its first landing; the trap kills unless retracted. */
public class DeadlyObjectsTest {
    private static AnimatedSprite object(int col, int row) {
        return (AnimatedSprite) get(((Object[][]) get(game().board, "objectCells"))[col][row], "sprite");
    }

    private static void restart() {
        waitFor("the restart", Windows::isReadyWindowOpen);
        press(SOFT_LEFT);
        waitFor("play", () -> !game().paused && layer(1) == null);
    }

    @Test
    public void objectElevenAndTheTrap() {
        toMainMenu(false);
        GameAssets.levelIndex = 3;
        play(2);
        placeBall(col(3), row(3));
        waitFor("the death", () -> (Integer) get(game(), "state") == 1);
        restart();

        waitFor("the trap to retract", () -> object(col(5), row(5)).getFrameIndex() == 2);
        placeBall(col(5), row(5));
        landing();
        assertEquals(0, get(game(), "state"));

        waitFor("the trap to come out", () -> object(col(5), row(5)).getFrameIndex() == 7);
        landing();
        waitFor("the death", () -> (Integer) get(game(), "state") == 1);
    }
}
