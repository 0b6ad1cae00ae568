package jobs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import Main.GameAssets;
import Main.My;
import app.bitmapfont.TextRenderer;
import game.PlayScene;
import game.Windows;
import game.graphics.Screen;

/** Runs Main.My in MicroEmulator's headless host in this JVM and presses its keys. */
public final class Host {
    /**
     * Raw key codes, handed to the emulated display as they are.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * The emulator starts once per JVM, so every test shares the one running game and its static
     * state.
     */
    private static boolean started;

    public static void start() {
        if (!started) {
            started = true;
            // With the system class loader the game and the tests see the same classes, so static
            // fields set by a test reach the game.
            Headless.main(new String[] {"--usesystemclassloader", "Main.My"});
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 20 ms and fails after 20 seconds.
     */
    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // fail throws an Error, which passes this catch; an exception from the condition ends
            // the wait at once, wrapped with the name of what was awaited.
            throw new AssertionError(what, e);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(My.instance).getDisplayAccess();
    }

    public static void down(int key) {
        display().keyPressed(key);
    }

    public static void up(int key) {
        display().keyReleased(key);
    }

    /** Presses and releases a key, each held for a few frames. */
    public static void press(int key) {
        DisplayAccess display = display();
        display.keyPressed(key);
        // Each half lasts 150 ms so the game's loop sees the key both down and up.
        sleep(150);
        display.keyReleased(key);
        sleep(150);
    }

    /** Holds a key until the condition holds. */
    public static void hold(int key, String what, Condition condition) {
        down(key);
        try {
            waitFor(what, condition);
        } finally {
            // The key is released in finally, so a timeout never leaves it down for the next test.
            up(key);
        }
    }

    public static Object get(Object target, String name) {
        try {
            // A Class target reads a static field; otherwise the search climbs the superclasses,
            // and a field found nowhere fails with its name.
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            while (true) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target instanceof Class ? null : target);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) {
                        throw e;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(name, e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            // Looks only at the runtime class's own fields, unlike get.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(name, e);
        }
    }

    public static Object call(Object target, String name) {
        try {
            // Finds only a declared method with no parameters on the runtime class.
            Method method = target.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(name, e);
        }
    }

    public static Screen layer(int index) {
        return My.display.getLayer(index);
    }

    /** The MainMenu whose menu is on screen, or null. */
    public static Object mainMenu() {
        Screen screen = layer(0);
        // A Menu's listener is the MainMenu that owns it.
        return screen instanceof game.graphics.Menu ? get(screen, "listener") : null;
    }

    /** True when the named menu of MainMenu (mainMenu, levelMenu, optionsMenu ...) is on screen. */
    public static boolean showing(String menu) {
        Object owner = mainMenu();
        // Layer 2 must hold no window, and layer 0 must be that very menu object.
        return owner != null && layer(2) == null && get(owner, menu) == layer(0);
    }

    /** Starts the game and skips the splash up to the sound question; fire goes only to the splash, which takes it. */
    public static void toSoundQuestion() {
        start();
        waitFor("the sound question", () -> {
            Screen screen = layer(0);
            // Fire is pressed only while the splash is before phase 2 or its phase is not done, so
            // no press reaches the sound menu.
            if (screen instanceof game.SplashScreen && layer(2) == null
                    && ((Integer) get(screen, "phase") < 2 || !(Boolean) get(screen, "phaseDone"))) {
                press(FIRE);
            }
            return showing("soundsMenu");
        });
    }

    /** Starts the game, skips the splash and answers the sound question. */
    public static void toMainMenu(boolean sound) {
        toSoundQuestion();
        if (sound) {
            // Down picks the second answer, which turns sound on.
            press(DOWN);
        }
        press(FIRE);
        waitFor("the main menu", () -> showing("mainMenu"));
    }

    /** From the main menu: moves down to an entry, takes it and waits for its menu. */
    public static void open(int entry, String menu) {
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(menu, () -> showing(menu));
    }

    public static PlayScene game() {
        return My.currentGame;
    }

    /** From the main menu: opens the level select, picks the level and starts it past the ready window. */
    public static void play(int level) {
        press(FIRE);
        waitFor("the level select", () -> showing("levelMenu"));
        // This loop has no time limit, so the level must be selectable in the list.
        while (((game.graphics.Menu) layer(0)).getSelectedId() != level) {
            press(DOWN);
        }
        press(FIRE);
        startFromReadyWindow();
    }

    /** Waits for the level's ready window and starts the play with left soft. */
    public static void startFromReadyWindow() {
        // Layer 2 must be empty, the game must exist, and its ready window must be open.
        waitFor("the ready window", () -> layer(2) == null && game() != null && Windows.isReadyWindowOpen());
        press(SOFT_LEFT);
        // Play means the game is not paused and layer 1 is empty.
        waitFor("play", () -> !game().paused && layer(1) == null);
    }

    /** The sprite of the object at a map cell of a board. */
    public static game.graphics.AnimatedSprite objectSprite(game.TileMap board, int col, int row) {
        // objectCells is indexed by column, then row.
        return (game.graphics.AnimatedSprite) get(((Object[][]) get(board, "objectCells"))[col][row], "sprite");
    }

    public static int ballX() {
        return (Integer) call(game(), "ballTileX");
    }

    public static int ballY() {
        return (Integer) call(game(), "ballTileY");
    }

    /** Puts the ball over a tile (map column and row, 0-based with the border) and waits for its next landing there. */
    public static void placeBall(int col, int row) {
        game.graphics.AnimatedSprite ball = (game.graphics.AnimatedSprite) get(game(), "ball");
        // Only the pixel position is set; the check confirms the game maps it back to the same
        // cell.
        ball.posX.setWhole(col * GameAssets.tileSize);
        ball.posY.setWhole(row * GameAssets.tileSize);
        assertTrue(ballX() == col && ballY() == row);
    }

    /** Waits until the ball has landed once more. */
    public static void landing() {
        // An array lets the lambda write to it; a landing counts only after the ball has been
        // above ground and is then back at or below it with bouncePhase under 0.3, so a landing
        // already under way when this is called is skipped.
        int[] seen = {0};
        waitFor("a landing", () -> {
            int height = (Integer) get(game(), "height");
            if (height > 0) {
                seen[0] = 1;
            }
            return seen[0] == 1 && height <= 0 && ((app.util.FixedDecimal) get(game(), "bouncePhase")).getValue() < 300;
        });
    }

    /** The texts of a menu's items of one kind (0 text, 2 button, 3 check box), in order. */
    public static java.util.List<String> items(Screen menu, int kind) {
        java.util.List<String> texts = new java.util.ArrayList<String>();
        for (Object item : (Object[]) get(menu, "items")) {
            // Items of the kind that have no renderer are left out.
            if ((Integer) get(item, "kind") == kind && get(item, "renderer") != null) {
                texts.add(text(get(item, "renderer")));
            }
        }
        return texts;
    }

    public static String text(Object renderer) {
        return ((TextRenderer) renderer).getText();
    }

    public static String hud(String label) {
        return text(get(game(), label));
    }

    /** Map column/row of a level cell given in level coordinates (x from the left, y from the bottom). */
    public static int col(int x) {
        // Adds one column for the border on the left.
        return x + 1;
    }

    public static int row(int y) {
        // Level y counts up from the bottom: y 0 is map row 10 and y 5 is map row 5.
        return 10 - y;
    }
}
