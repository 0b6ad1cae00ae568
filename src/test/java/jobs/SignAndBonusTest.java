/*
 * Plays level 1, moving the ball with the four diagonal number keys, then placing it straight onto
 * the bonus cell and then the sign cell. The sign's ScrollTextWindow is read through its private
 * fields.
 */
package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.bitmapfont.TextRenderer;
import game.ScrollTextWindow;

/** Job 5, level 1: 1/3/7/9 steer diagonally; the bonus adds 100 points; a sign opens its text, which scrolls and closes with fire. */
public class SignAndBonusTest {
    @Test
    public void bonusPointsAndSignWindow() {
        toMainMenu(false);
        play(0);
        // Each hold keeps the key down until the ball stands on the named cell.
        hold('9', "down-right", () -> ballX() == col(2) && ballY() == row(4));
        hold('1', "up-left", () -> ballX() == col(1) && ballY() == row(5));
        hold('3', "up-right", () -> ballX() == col(2) && ballY() == row(6));
        hold('7', "down-left", () -> ballX() == col(1) && ballY() == row(5));
        placeBall(col(5), row(7));
        waitFor("the bonus", () -> hud("scoreLabel").equals("100$"));

        placeBall(col(1), row(7));
        waitFor("the sign", () -> layer(1) instanceof ScrollTextWindow && (Boolean) get(layer(1), "opened"));
        ScrollTextWindow sign = (ScrollTextWindow) layer(1);
        assertTrue(game().paused);
        TextRenderer text = (TextRenderer) get(sign, "messageText");
        // Line breaks become spaces so the prefix still matches when the text contains them.
        assertTrue(text.getText().replace('\n', ' ').startsWith("welcome to jumpmania!"));
        hold(DOWN, "the text to scroll", () -> (Integer) get(sign, "scrollOffset") > 0);
        press(FIRE);
        waitFor("the sign to close", () -> layer(1) == null && !game().paused);
    }
}
