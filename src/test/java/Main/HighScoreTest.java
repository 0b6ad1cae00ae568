/*
 * Checks GameAssets' five-entry high-score table, kept best first in the static highScores array.
 * isHighScore decides whether a score would enter the table, and insertHighScore puts it in place.
 * Each test assigns a fresh array first, so results never depend on which test ran before.
 */
package Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoreTest {
    @Test
    public void onlyAScoreAboveAnEntryWithNoEqualBeforeItCounts() {
        GameAssets.highScores = new int[] {50, 40, 30, 20, 10};
        assertTrue(GameAssets.isHighScore(45));
        assertTrue(GameAssets.isHighScore(11));
        // 30 beats the 20 below it but only ties an earlier 30, so it is refused; a tie never
        // earns a place.
        assertFalse(GameAssets.isHighScore(30));
        assertFalse(GameAssets.isHighScore(10));
        assertFalse(GameAssets.isHighScore(5));
        // A new int[5] holds five zeros, so a score of 0 is above none of them and is refused.
        GameAssets.highScores = new int[5];
        assertFalse(GameAssets.isHighScore(0));
    }

    @Test
    public void insertAtTopMiddleAndEndShiftsTheRestDown() {
        GameAssets.highScores = new int[] {50, 40, 30, 20, 10};
        // 60 goes to the top, every entry moves down one place and the old last entry, 10, drops
        // off.
        GameAssets.insertHighScore(60);
        assertArrayEquals(new int[] {60, 50, 40, 30, 20}, GameAssets.highScores);
        GameAssets.insertHighScore(35);
        assertArrayEquals(new int[] {60, 50, 40, 35, 30}, GameAssets.highScores);
        GameAssets.insertHighScore(31);
        assertArrayEquals(new int[] {60, 50, 40, 35, 31}, GameAssets.highScores);
        // A second 31 only ties the last entry, so it is refused and the array stays as it was,
        // the same rule isHighScore applies.
        GameAssets.insertHighScore(31);
        assertArrayEquals(new int[] {60, 50, 40, 35, 31}, GameAssets.highScores);
    }
}
