/*
 * Puts a known table in place, enters level index 0 and leaves through the in-game menu. It then
 * opens high scores from main-menu entry 1, checks the heading and the five rows, and goes back
 * with right soft.
 */
package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import Main.GameAssets;
import game.GameMenu;

/** Job 12: the high-score table lists the five best scores; right soft goes back. */
public class HighScoresTest {
    @Test
    public void fiveBestScoresThenBack() {
        toMainMenu(false);
        // The table is replaced before play, since the high-score screen shows the table as it is
        // when the screen opens.
        GameAssets.highScores = new int[] {500, 400, 300, 200, 100};
        play(0);
        press(SOFT_LEFT);
        waitFor("the in-game menu", () -> layer(1) instanceof GameMenu);
        // Two RIGHTs from "resume" reach "main menu", the order InGameMenuTest walks through.
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        waitFor("the main menu", () -> showing("mainMenu"));
        open(1, "highscoresMenu");
        // Each row is its place, a dot, two spaces and the score.
        assertEquals(Arrays.asList("high scores", "1.  500", "2.  400", "3.  300", "4.  200", "5.  100"),
                items(layer(0), 0));
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> showing("mainMenu"));
    }
}
