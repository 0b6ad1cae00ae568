/*
 * Loads the shipped levels through new TileMap(index) and checks the header fields, then the codes
 * returned by floorAction, objectAction and triggerAt. Cells are given in level coordinates and
 * mapped by Host.col (x + 1) and Host.row (10 - y). Level index 0 is (1,5), for example, so col 2
 * and row 5. Tests that change the static GameAssets flags or the shared level bytes restore them
 * in finally, because every later test reads the same state.
 */
package game;

import static jobs.Host.col;
import static jobs.Host.get;
import static jobs.Host.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import Main.GameAssets;
import game.graphics.AnimatedSprite;
import jobs.Host;

/** The shipped levels as game.TileMap reads them, and its floor, object and trigger rules. */
public class TileMapTest {
    /**
     * Pixel size of one tile; a pixel position is a cell index times this.
     */
    private static final int TILE = GameAssets.tileSize;

    @BeforeClass
    public static void loadAssets() {
        // loadGameImages needs the running host, which is reached at the sound question;
        // @BeforeClass runs this once for the whole class.
        Host.toSoundQuestion();
        GameAssets.instance.loadGameImages();
    }

    /**
     * Each call builds a new map and runs update once, so every test starts from a just-loaded,
     * updated map.
     */
    private static TileMap level(int index) {
        TileMap map = new TileMap(index);
        map.update();
        return map;
    }

    @Test
    public void levelDataIsReadBottomUp() {
        TileMap map = level(0);
        assertEquals(0, map.tilesetIndex);
        assertEquals(60, map.timeLimit);
        assertEquals(12 * TILE, map.pixelWidth);
        // Spawn cell (1,5) maps to column 2 and row 5, so spawnX is 2 * TILE and spawnY is 5 *
        // TILE.
        assertEquals(col(1) * TILE, map.spawnX);
        assertEquals(row(5) * TILE, map.spawnY);
        assertEquals(2, map.coinCount);
        assertEquals(5, map.floorAction(col(8), row(5), true));
        assertEquals(1, map.floorAction(col(8), row(4), true));
    }

    @Test
    public void floorActions() {
        TileMap map = level(1);
        // x 0 is the border column left of level column 0, which maps to map column 1; it gives 0.
        assertEquals(0, map.floorAction(0, row(5), true));
        assertEquals(0, map.floorAction(col(0), row(9), true));
        assertEquals(4, map.floorAction(col(7), row(5), false));
        assertEquals(5, map.floorAction(col(9), row(8), true));
        assertEquals(1, map.floorAction(col(1), row(1), false));
        // The same cell gives 1 when the flag is false and 2 when it is true; the call with true
        // also sets getTargetX/Y to column 9, row 2.
        assertEquals(2, map.floorAction(col(1), row(1), true));
        assertEquals(col(8) * TILE, map.getTargetX());
        assertEquals(row(8) * TILE, map.getTargetY());
        // The first call at (2,5) gives 3 and an immediate second call gives 0; after the next
        // update it gives 3 again.
        assertEquals(3, map.floorAction(col(2), row(5), true));
        assertEquals(0, map.floorAction(col(2), row(5), true));
        map.update();
        assertEquals(3, map.floorAction(col(2), row(5), true));
    }

    @Test
    public void teleportTargetsFollowTheLevelHeight() {
        // The ByteReader is shared, so a clone of level 1's bytes is patched and the original
        // array is put back in finally.
        Main.ByteReader reader = GameAssets.instance.levels[1];
        byte[] data = reader.data;
        reader.data = data.clone();
        // Raising byte 3 by one moves every expected row down by one: the teleport source cell and
        // the target y alike.
        reader.data[3]++;
        try {
            TileMap map = level(1);
            assertEquals(2, map.floorAction(col(1), row(1) + 1, true));
            assertEquals((row(8) + 1) * TILE, map.getTargetY());
        } finally {
            reader.data = data;
        }
    }

    @Test
    public void objectActions() {
        TileMap map = level(1);
        // -1, 0 and 2 come from different cells and flags; at the sign cell a 2 also sets signText
        // to the translated "sign_2".
        assertEquals(3, map.objectAction(col(5), row(5), true));
        assertEquals(-1, map.objectAction(col(3), row(0), false));
        assertEquals(0, map.objectAction(col(0), row(7), false));
        assertEquals(2, map.objectAction(col(0), row(7), true));
        assertEquals(GameAssets.strings.lookup("sign_2"), map.signText);
        // Staying on the sign gives 0. Stepping off to (0,6) and back gives 2 again, so a sign
        // reports once for each arrival.
        assertEquals(0, map.objectAction(col(0), row(7), true));
        assertEquals(0, map.objectAction(col(0), row(6), true));
        assertEquals(2, map.objectAction(col(0), row(7), true));

        map = level(2);
        // The object at (3,3) gives -2 on the first call and 11 on the next.
        assertEquals(-2, map.objectAction(col(3), row(3), true));
        assertEquals(11, map.objectAction(col(3), row(3), true));
        // The trap's result depends on its sprite frame, set here through reflection: frame 0
        // gives -1, while frame 4 gives 1 with the flag true and 12 with it false.
        AnimatedSprite trap = Host.objectSprite(map, col(5), row(5));
        trap.setFrameIndex(0);
        assertEquals(-1, map.objectAction(col(5), row(5), true));
        trap.setFrameIndex(4);
        assertEquals(1, map.objectAction(col(5), row(5), true));
        assertEquals(12, map.objectAction(col(5), row(5), false));
    }

    @Test
    public void triggersGiveTheirTypeOnceWithTheirValueOrFive() {
        TileMap map = level(1);
        // A trigger returns its type once, 3 here with triggerValue 8, and returns 0 on later
        // calls. A trigger with no value of its own, type 1 at (3,5), reports 5.
        assertEquals(3, map.triggerAt(col(4), row(7)));
        assertEquals(8, map.triggerValue);
        assertEquals(0, map.triggerAt(col(4), row(7)));
        assertEquals(1, map.triggerAt(col(3), row(5)));
        assertEquals(5, map.triggerValue);
        assertEquals(0, map.triggerAt(col(3), row(6)));
    }

    @Test
    public void advancedModeTakesTheNextTilesetLessTimeAndNoSigns() {
        // In advanced mode, level index 2 takes tileset 0 with a 77-second limit and level index 0
        // takes tileset 1. The sign at (0,2) gives 0.
        GameAssets.advancedMode = true;
        try {
            TileMap map = level(2);
            assertEquals(0, map.tilesetIndex);
            assertEquals(77, map.timeLimit);
            assertEquals(0, map.objectAction(col(0), row(2), true));
            assertEquals(1, level(0).tilesetIndex);
        } finally {
            GameAssets.advancedMode = false;
        }
    }

    @Test
    public void waterOffDrawsThePlainTileMap() {
        // With water off, the map builds simpleLayer instead of mapLayer, and the crumbling floor
        // at (2,5) still gives 3 once, then 0.
        GameAssets.waterEnabled = false;
        try {
            TileMap map = level(1);
            assertNull(get(map, "mapLayer"));
            assertNotNull(get(map, "simpleLayer"));
            assertEquals(3, map.floorAction(col(2), row(5), true));
            assertEquals(0, map.floorAction(col(2), row(5), true));
        } finally {
            GameAssets.waterEnabled = true;
        }
    }
}
