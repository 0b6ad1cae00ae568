/*
 * Central store for loaded art, level data, settings and high scores, shared through static fields
 * and the single instance. openDataFiles must run first, since the constructor and every image
 * loader read from the three packed files it opens; initNewGame then builds the instance, resets
 * progress and loads fonts, which needs strings already set, and loadGame overwrites those
 * defaults from the record store. Menu and game image sets are read on demand in a fixed order and
 * released by nulling, and saveGame writes the settings back in the same field order loadGame
 * reads them.
 */
package Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import app.util.FixedDecimal;
import app.util.ImageLoader;
import app.util.ResourceReader;
import app.bitmapfont.GlyphSet;

public final class GameAssets {
    public GlyphSet bodyFont = null;
    public GlyphSet titleFont = null;
    public GlyphSet[] fonts = null;
    public Image menuLogo;
    public Image menuBackground;
    public Image menuButtonA;
    public Image menuButtonB;
    public Image menuButtonC;
    public Image hudTop;
    public Image hudBottom;
    public Image timePanel;
    public Image[] sparkleFrames;
    public Image levelBackground;
    public Image windowBackground;
    public Image popupImage;
    public Image coinIcon;
    public Image shieldIcon;
    public Image boostIcon;
    public Image shadowImage;
    public Image[] ballFrames;
    public Image[] burstFrames;
    public Image[] splashFrames;
    public Image[] springFrames;
    public Image signImage;
    public Image heartImage;
    public Image bonusImage;
    public Image shieldImage;
    public Image boostImage;
    public Image spikeImage;
    public Image ropeImage;
    public Image flagImage;
    public Image[] bounceFrames;
    public Image[] trapFrames;
    public Image[] coinFrames;
    public Image[] bonusFrames;
    public Image[] shieldFrames;
    public Image[] boostFrames;
    public Image[] spinFrames;
    public Image[] menuFrames;
    /**
     * One reader per level, each holding that level's bytes from /levels.dat, indexed from zero.
     */
    public ByteReader[] levels;
    public static StringTable strings;
    public static int tileSize = 22;
    public static final FixedDecimal speedFactor = new FixedDecimal("0.15");
    public static int lastScore = 0;
    /**
     * Both counts stay at least one: resetState sets them to one and loadGame raises a stored zero
     * back to one.
     */
    public static int unlockedLevels = 1;
    public static int unlockedAdvancedLevels = 1;

    public static boolean advancedFinished = false;
    public static boolean advancedUnlocked;
    public static boolean advancedMode;
    public static boolean levelUnlocked;
    public static boolean soundEnabled;
    public static boolean waterEnabled;

    public static ImageLoader menuData;
    public static ImageLoader gameData;
    public static ImageLoader textData;
    /**
     * Five scores kept in descending order by insertHighScore; allocated by resetState, so it is
     * null until initNewGame runs.
     */
    public static int[] highScores;
    public static GameAssets instance;
    /**
     * Saves are found by this name, so changing it leaves earlier saves unread.
     */
    private static final String RECORD_STORE = "JumpMania10";

    /**
     * Reads count consecutive images from the loader's current position, leaving it just past the
     * last one.
     */
    private static Image[] loadImageArray(int count, ImageLoader loader) {
        Image[] images = new Image[count];
        for (int i = 0; i < count; i++) {
            images[i] = loader.readImage();
        }
        return images;
    }

    /**
     * Needs openDataFiles to have run. /levels.dat holds a level count byte, then for each level
     * an unsigned 16-bit size followed by that many bytes; each level's bytes go into its own
     * ByteReader.
     */
    public GameAssets() {
        menuData.open();
        menuData.skipChunks(2);
        menuBackground = menuData.readImage();
        menuData.close();

        ResourceReader resourceReader = new ResourceReader("/levels.dat");
        byte levelCount = resourceReader.readByte();
        levels = new ByteReader[levelCount];
        for (int i = 0; i < levelCount; i++) {
            int levelSize = resourceReader.readUnsignedShort();
            levels[i] = new ByteReader();
            levels[i].data = resourceReader.readBytes(levelSize);
        }
        resourceReader.close();
    }

    /**
     * Only creates the loaders; each load method opens and closes its file around the reads, so
     * these objects are reused for the whole run.
     */
    public static void openDataFiles() {
        gameData = new ImageLoader("/datag.dat");
        textData = new ImageLoader("/datat.dat");
        menuData = new ImageLoader("/datam.dat");
    }

    /**
     * Needs GameAssets.strings loaded, since the two template strings passed to GlyphSet.load come
     * from it; fonts[0] becomes the title font and fonts[1] the body font. Settings are set to
     * defaults here and later overwritten by loadGame.
     */
    public static void initNewGame() {
        instance = new GameAssets();
        resetState();
        levelUnlocked = false;
        soundEnabled = true;
        waterEnabled = true;
        advancedUnlocked = false;
        advancedMode = false;
        String[] chars = new String[2];
        chars[0] = strings.lookup("template");
        chars[1] = strings.lookup("template2");
        instance.fonts = GlyphSet.load("/fonts.dat", chars);
        instance.titleFont = instance.fonts[0];
        instance.bodyFont = instance.fonts[1];
    }

    /**
     * Layer 1 is where Windows places every in-game popup, so a non-null layer there means one is
     * showing.
     */
    public static boolean isWindowShown() {
        if (My.display.getLayer(1) != null) {
            return true;
        }
        return false;
    }

    /**
     * Index n skips n chunks of the text file and reads the next image, for n from 0 to 2; any
     * other index returns null, and the file is opened and closed on every call.
     */
    public static Image loadImageByIndex(int imageIndex) {
        Image image = null;
        textData.open();
        switch (imageIndex) {
            case 0:
                image = textData.readImage();
                break;
            case 1:
                textData.skipChunks(1);
                image = textData.readImage();
                break;
            case 2:
                textData.skipChunks(2);
                image = textData.readImage();
                break;
        }
        textData.close();
        return image;
    }

    /**
     * Does nothing while sound is disabled; a NullPointerException from the display is printed and
     * swallowed, so callers never see one from here.
     */
    public static void playSound(String name, int loop) throws NullPointerException {
        try {
            if (soundEnabled) {
                My.display.playSound(name, loop, "audio/midi");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the descending table and answers at the first entry that is equal (false) or lower
     * (true). With {500, 300, 0, 0, 0}: 400 passes 500 and beats 300, so true; 300 hits the equal
     * entry first, so false; 0 matches the third entry, so false.
     */
    public static boolean isHighScore(int score) {
        for (int i = 0; i < highScores.length; i++) {
            if (score == highScores[i]) {
                return false;
            }
            if (score > highScores[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Inserts at the first entry the score beats, shifting lower entries down one and dropping the
     * last. With {500, 300, 100, 0, 0} and 400, i is 1; the inner loop runs from the bottom up so
     * each value is copied before being overwritten, giving {500, 400, 300, 100, 0}. A score that
     * beats nothing leaves the table unchanged.
     */
    public static void insertHighScore(int score) {
        for (int i = 0; i < highScores.length; i++) {
            if (score > highScores[i]) {
                for (int j = highScores.length - 1; j >= 0; j--) {
                    if (j >= i && j + 1 <= highScores.length - 1) {
                        highScores[j + 1] = highScores[j];
                    }
                }
                highScores[i] = score;
                break;
            }
        }
    }

    /**
     * Allocates a fresh five-entry table of zeros, which loadGame then fills; levelUnlocked,
     * soundEnabled, waterEnabled and advancedFinished are not touched here.
     */
    public static void resetState() {
        highScores = new int[5];
        for (int i = 0; i < highScores.length; i++) {
            highScores[i] = 0;
        }
        unlockedLevels = 1;
        unlockedAdvancedLevels = 1;
        advancedUnlocked = false;
        advancedMode = false;
    }

    /**
     * Deleting first makes the new record record 1 of a fresh store, the one loadGame reads. On
     * the first save the store does not exist yet, so the delete fails and the exception is only
     * printed.
     */
    public static void saveGame() {
        RecordStore recordStore = null;
        try {
            RecordStore.deleteRecordStore(RECORD_STORE);
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
            try {
                if (recordStore != null)
                    recordStore.closeRecordStore();
            }
            catch (RecordStoreException ignored) {
            }
        }
        try {
            recordStore = RecordStore.openRecordStore(RECORD_STORE, true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);

            // Field order here is the save format; loadGame reads back exactly this sequence, so
            // any change must be made in both.
            dataStream.writeBoolean(levelUnlocked);
            dataStream.writeBoolean(soundEnabled);
            dataStream.writeInt(unlockedLevels);
            for (int i = 0; i < highScores.length; i++) {
                dataStream.writeInt(highScores[i]);
            }
            dataStream.writeBoolean(waterEnabled);
            dataStream.writeBoolean(advancedUnlocked);
            dataStream.writeInt(unlockedAdvancedLevels);
            dataStream.writeBoolean(advancedFinished);
            dataStream.writeBoolean(advancedMode);
            dataStream.writeByte(My.display.volume);
            byte data[] = byteStream.toByteArray();
            recordStore.addRecord(data, 0, data.length);
            byteStream.close();
            dataStream.close();
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
            try {
                recordStore.closeRecordStore();
            }
            catch (RecordStoreException ignored) {
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            try {
                recordStore.closeRecordStore();
            }
            catch (RecordStoreException ignored) {
            }
        }
    }

    /**
     * Volume starts at zero so it stays zero if reading fails. The store is opened with create
     * set, so on a first run it is created empty, getRecord(1) fails, and the values from
     * initNewGame remain. Needs highScores allocated by resetState before it runs.
     */
    public static void loadGame() {
        RecordStore recordStore;
        byte data[];
        recordStore = null;
        My.display.volume = 0;
        try {
            try {
                recordStore = RecordStore.openRecordStore(RECORD_STORE, true);
                data = recordStore.getRecord(1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                DataInputStream dataStream = new DataInputStream(byteStream);

                levelUnlocked = dataStream.readBoolean();
                soundEnabled = dataStream.readBoolean();
                unlockedLevels = dataStream.readInt();
                for (int i = 0; i < highScores.length; i++) {
                    highScores[i] = dataStream.readInt();
                }
                waterEnabled = dataStream.readBoolean();
                advancedUnlocked = dataStream.readBoolean();
                unlockedAdvancedLevels = dataStream.readInt();
                advancedFinished = dataStream.readBoolean();
                advancedMode = dataStream.readBoolean();
                // Advanced mode is only kept on when advanced levels are unlocked.
                if (!advancedUnlocked) {
                    advancedMode = false;
                }
                My.display.volume = dataStream.readByte();
                if (My.display.volume == -1) {
                    My.display.volume = 0;
                }
            }
            catch (RecordStoreException e) {
                try {
                    recordStore.closeRecordStore();
                }
                catch (RecordStoreException ignored) {
                }
            }
            catch (IOException e) {
                try {
                    recordStore.closeRecordStore();
                }
                catch (RecordStoreException ignored) {
                }
            }
            // Runs after either catch too, so the store may be closed a second time; any error
            // from that is ignored.
            try {
                recordStore.closeRecordStore();
            }
            catch (RecordStoreException ignored) {
            }
            if (unlockedLevels == 0) {
                unlockedLevels = 1;
            }
            if (unlockedAdvancedLevels == 0) {
                unlockedAdvancedLevels = 1;
            }
        }
        catch (Exception exception) {
            // unreadable save data leaves the values read so far
        }
    }

    /**
     * Skips three chunks to reach the logo and then reads the three buttons. menuFrames is loaded
     * only once and unloadMenuImages leaves it, since in-game windows use its frames for soft
     * keys.
     */
    public final void loadMenuImages() {
        menuData.open();
        menuData.skipChunks(3);
        menuLogo = menuData.readImage();
        menuButtonA = menuData.readImage();
        menuButtonB = menuData.readImage();
        menuButtonC = menuData.readImage();
        if (menuFrames == null) {
            menuFrames = loadImageArray(5, menuData);
        }
        menuData.close();
    }

    public final void unloadMenuImages() {
        menuLogo = null;
        menuButtonA = null;
        menuButtonB = null;
        menuButtonC = null;
    }

    /**
     * Images are read in the fixed order of the game data file; inserting or moving a read shifts
     * every later image into the wrong field.
     */
    public final void loadGameImages() {
        gameData.open();
        hudTop = gameData.readImage();
        hudBottom = gameData.readImage();
        levelBackground = gameData.readImage();
        windowBackground = gameData.readImage();
        popupImage = gameData.readImage();
        timePanel = gameData.readImage();
        signImage = gameData.readImage();
        ballFrames = loadImageArray(3, gameData);
        shadowImage = gameData.readImage();
        coinIcon = gameData.readImage();
        shieldIcon = gameData.readImage();
        boostIcon = gameData.readImage();
        coinFrames = loadImageArray(4, gameData);
        bonusFrames = loadImageArray(4, gameData);
        shieldFrames = loadImageArray(2, gameData);
        boostFrames = loadImageArray(2, gameData);
        springFrames = loadImageArray(2, gameData);
        bounceFrames = loadImageArray(2, gameData);
        spinFrames = loadImageArray(2, gameData);
        burstFrames = loadImageArray(5, gameData);
        // splashFrames holds the same Image objects as the first four burst frames, not copies.
        splashFrames = new Image[4];
        System.arraycopy(burstFrames, 0, splashFrames, 0, 4);
        bonusImage = gameData.readImage();
        spikeImage = gameData.readImage();
        flagImage = gameData.readImage();
        ropeImage = gameData.readImage();
        heartImage = gameData.readImage();
        shieldImage = gameData.readImage();
        boostImage = gameData.readImage();
        sparkleFrames = loadImageArray(3, gameData);
        trapFrames = loadImageArray(3, gameData);
        gameData.close();
    }

    /**
     * Drops every reference loadGameImages sets so the images can be collected; LoadingScreen runs
     * System.gc after calling this.
     */
    public final void unloadGameImages() {
        hudTop = null;
        hudBottom = null;
        timePanel = null;
        levelBackground = null;
        windowBackground = null;
        popupImage = null;
        coinIcon = null;
        shieldIcon = null;
        boostIcon = null;
        shadowImage = null;
        signImage = null;
        heartImage = null;
        bonusImage = null;
        shieldImage = null;
        boostImage = null;
        spikeImage = null;
        ropeImage = null;
        flagImage = null;
        sparkleFrames = null;
        ballFrames = null;
        burstFrames = null;
        splashFrames = null;
        springFrames = null;
        bounceFrames = null;
        trapFrames = null;
        coinFrames = null;
        bonusFrames = null;
        shieldFrames = null;
        boostFrames = null;
        spinFrames = null;
    }
}
