package jobs;

import static jobs.Host.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import Main.GameAssets;
import Main.My;

/** Job 16: Exit saves progress, sound, volume, modes and scores to "JumpMania10"; the next start restores them. */
public class ExitTest {
    @Test
    public void exitSavesAndNextStartRestores() throws Exception {
        // Passing true answers yes to sound, which is checked after loading.
        toMainMenu(true);
        GameAssets.unlockedLevels = 3;
        GameAssets.unlockedAdvancedLevels = 2;
        GameAssets.advancedUnlocked = true;
        GameAssets.advancedMode = true;
        GameAssets.waterEnabled = false;
        GameAssets.highScores = new int[] {90, 70, 50, 0, 0};
        My.display.volume = 40;
        // One press up from the first main-menu entry selects Exit.
        press(UP);
        press(FIRE);
        waitFor("the exit", () -> !My.display.running);
        RecordStore store = RecordStore.openRecordStore("JumpMania10", false);
        // Everything is saved in a single record.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();

        // the next start: LoadingScreen(3) sets the defaults, then loads
        GameAssets.initNewGame();
        My.display.volume = 100;
        GameAssets.loadGame();
        assertEquals(3, GameAssets.unlockedLevels);
        assertEquals(2, GameAssets.unlockedAdvancedLevels);
        assertTrue(GameAssets.soundEnabled);
        assertTrue(GameAssets.advancedUnlocked);
        assertTrue(GameAssets.advancedMode);
        assertFalse(GameAssets.waterEnabled);
        assertArrayEquals(new int[] {90, 70, 50, 0, 0}, GameAssets.highScores);
        assertEquals(40, My.display.volume);

        // the first save ever: there is no record store to delete yet
        RecordStore.deleteRecordStore("JumpMania10");
        GameAssets.saveGame();
        GameAssets.initNewGame();
        GameAssets.loadGame();
        // The progress survives a save that found no store to delete.
        assertEquals(3, GameAssets.unlockedLevels);
    }
}
