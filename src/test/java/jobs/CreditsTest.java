/*
 * Opens the credits from main-menu entry 4 on the live host, checks its text items, and goes back
 * with right soft.
 */
package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 15: the credit lines; right soft goes back. */
public class CreditsTest {
    @Test
    public void creditLinesThenBack() {
        toMainMenu(false);
        open(4, "creditsMenu");
        assertEquals("credits", items(layer(0), 0).get(0));
        // Seven text items: the "credits" heading, then the credit lines, all lower-cased.
        assertEquals(7, items(layer(0), 0).size());
        assertEquals("jumpmania", items(layer(0), 0).get(1));
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> showing("mainMenu"));
    }
}
