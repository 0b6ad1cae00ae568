/*
 * Runs the game loop on its own thread: each pass repaints, waits for the paint to be serviced,
 * then sleeps to hold frameRate, while paint draws the layer array in index order into either the
 * platform surface or a private off-screen buffer. The layer at currentIndex is mirrored in the
 * static currentLayer, whose offset drives the toScreenX/Y conversion that sprites use. Key and
 * pointer events are written into the static Input state, and sound keeps one current Player plus
 * a cache of created players by name. hideNotify stops the loop by clearing gameThread, and
 * showNotify starts a fresh one.
 */
package game.graphics;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

import app.util.FixedDecimal;

public final class GameCanvas extends Canvas implements Runnable {
	public static Display display;
	public static Screen currentLayer;
	private int currentIndex;
	private Image buffer;
	private Graphics bufferGraphics;
	private boolean doubleBuffered;
	public static int screenWidth;
	public static int screenHeight;
	// where the screen sits in the canvas
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Nothing in the class sets this back to true, so the white fill and grey frame are painted
	 * only on the first paint.
	 */
	private boolean needsBorder = true;
	private long lastFrameTime;
	private long now;
	private int sleepTime;
	public static int frameRate = 0;
	private Thread gameThread;
	private static MIDlet midlet;
	private Screen[] layers = null;
	public boolean running;
	public int volume = 100;
	private static Random random = new Random();
	/**
	 * Raised by setLayer while it swaps a slot, so that paint returns without drawing a
	 * half-updated layer array.
	 */
	private boolean suspendPaint = false;
	private Graphics activeGraphics;
	public boolean showOkButton = false;

	private Hashtable players = new Hashtable();
	private Player player;
	private static final String audioMime_wav = "audio/x-wav";
	private static final String audioMime_ext_wav = ".wav";
	private static final String audioMime_midi = "audio/midi";
	private static final String audioMime_ext_midi = ".mid";
	private static final String audioMime_amr = "audio/amr";
	private static final String audioMime_ext_amr = ".amr";

	public GameCanvas(MIDlet midlet, int numLayers) {
		// The logical screen is fixed at 176 by 208 whatever the real canvas size; offsetX and
		// offsetY place it inside the canvas.
		screenWidth = 176;
		screenHeight = 208;
		setFullScreenMode(true);
		layers = new Screen[numLayers];
		GameCanvas.midlet = midlet;
		display = Display.getDisplay(midlet);
		display.setCurrent(this);
		// An own buffer is used only when the platform does not double-buffer, so frames are
		// composed there and copied out with one drawImage.
		doubleBuffered = !isDoubleBuffered();

		if (doubleBuffered) {
			buffer = Image.createImage(screenWidth, screenHeight);
			bufferGraphics = buffer.getGraphics();
		}

		running = true;
		// The loop starts during construction, while all layers are still null; paint shows that
		// state as the loading screen.
		gameThread = new Thread(this);
		gameThread.start();
	}

	public static void setFrameRate(int rate) {
		frameRate = rate;
	}

	public final synchronized void setLayer(Screen layer, int layerIndex) {
		suspendPaint = true;
		layers[layerIndex] = layer;
		if (layers[layerIndex] != null) {
			layers[layerIndex].layerIndex = layerIndex;
		}
		// Only the slot that is current updates currentLayer, so replacing another layer leaves
		// toScreenX/Y unaffected.
		if (layerIndex == currentIndex) {
			currentLayer = layer;
		}
		suspendPaint = false;
	}

	public final Screen getLayer(int layerIndex) {
		// Indexes past the end give null; negative ones still throw.
		if (layerIndex > layers.length - 1) {
			return null;
		}
		return layers[layerIndex];
	}

	public final void setCurrentLayer(int layerIndex) {
		currentIndex = layerIndex;
		currentLayer = layers[layerIndex];
	}

	public final void setLayerVisible(int layerIndex, boolean visible) {
		layers[layerIndex].enabled = visible;
	}

	public final void setAllLayersVisible(boolean visible) {
		for (int i = 0; i < layers.length; i++) {
			if (layers[i] != null) {
				layers[i].enabled = visible;
			}
		}
	}

	public final void paint(Graphics g) {
		if (suspendPaint) {
			return;
		}

		if (doubleBuffered) {
			activeGraphics = bufferGraphics;
		} else {
			activeGraphics = g;
		}
		if (needsBorder) {
			activeGraphics.setColor(0xffffff);
			activeGraphics.fillRect(0, 0, getWidth(), getHeight());

			// Five nested rectangles just outside the screen area, shades 42, 84, 126, 168 and 210
			// from inside out; for i = 1 the colour is 0x2a2a2a and the rectangle spans offsetX-1
			// to offsetX+screenWidth, since drawRect covers width+1 pixels.
			for (int i = 1; i < 6; ++i) {
				int shade = 42 * i;
				activeGraphics.setColor(shade << 16 | shade << 8 | shade);
				activeGraphics.drawRect(offsetX - i, offsetY - i, screenWidth
						+ (i * 2) - 1, screenHeight + (i * 2) - 1);
			}

			needsBorder = false;
		}

		// Layers are clipped to a screenWidth by screenHeight area at the origin.
		activeGraphics.setClip(0, 0, screenWidth, screenHeight);
		if (layers != null) {
			try {
				byte layerCount = 0;
				// Lower indices paint first, so higher layers appear on top. layerCount counts
				// non-null slots even when disabled, so a populated but fully hidden stack draws
				// nothing rather than the loading screen.
				for (int i = 0; i < layers.length; i++) {
					if (layers[i] != null) {
						if (layers[i].enabled) {
							layers[i].paint(activeGraphics);
							// Rechecked because the slot can be set to null while the layer
							// paints.
							if (layers[i] != null) {
								layers[i].paintSoftKeys(activeGraphics);
							}
						}
						++layerCount;
					}
				}

				if (layerCount == 0) {
					activeGraphics.setColor(0x000000);
					activeGraphics.fillRect(0, 0, screenWidth, screenHeight);
					activeGraphics.setColor(0xffffff);
					activeGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
							Font.STYLE_BOLD, Font.SIZE_MEDIUM));
					activeGraphics.drawString(
							Main.GameAssets.strings.lookup("loading"), screenWidth / 2,
							screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
					if (showOkButton) {
						activeGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
								Font.STYLE_PLAIN, Font.SIZE_LARGE));
						drawShadowedText(activeGraphics, "OK", screenWidth / 2, 24,
								0xffffff, 0x737373, 1, Graphics.HCENTER
										| Graphics.BOTTOM);
					}
				}

			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}

		}

		if (doubleBuffered) {
			g.drawImage(buffer, 0, 0, 0);
		}

	}

	public final void run() {
		boolean exitRequested = false;

		while (gameThread == Thread.currentThread() && running) {
			lastFrameTime = System.currentTimeMillis();
			// serviceRepaints blocks until paint has run, so the elapsed time below includes
			// drawing.
			repaint();
			serviceRepaints();

			if (frameRate > 0) {
				now = System.currentTimeMillis();
				// Sleeps for what is left of the frame budget: at frameRate 20 the budget is
				// 1000/20 = 50 ms, so a pass that took 12 ms sleeps 38; an overrun clamps to 0,
				// and a rate of 0 skips sleeping.
				sleepTime = (int) ((1000 / frameRate) - (now - lastFrameTime));
				if (sleepTime < 0) {
					sleepTime = 0;
				}
				try {
					Thread.sleep(sleepTime);
				} catch (Exception e) {
				}
			}
			// Separates a shutdown from hideNotify clearing gameThread: only a cleared running
			// flag leads to notifyDestroyed.
			if (!running) {
				exitRequested = true;
			}
		}

		if (exitRequested) {
			gameThread = null;
			midlet.notifyDestroyed();
		}
	}

	public final void exit() {
		// While the canvas is showing, the loop is asked to finish and destroys the MIDlet itself;
		// otherwise it is destroyed at once.
		if (display.getCurrent() == this) {
			running = false;
		} else {
			midlet.notifyDestroyed();
		}
	}

	protected final void hideNotify() {
		if (layers != null) {
			for (int i = 0; i < layers.length; i++) {
				if (layers[i] != null) {
					layers[i].onHidden();
				}
			}
		}
		// Clearing the reference makes the running loop fail its identity check and end without
		// destroying the MIDlet.
		gameThread = null;
	}

	protected final void showNotify() {
		if (layers != null && running) {
			for (int i = 0; i < layers.length; i++) {
				if (layers[i] != null) {
					layers[i].onShown();
				}
			}
		}
		// A new thread replaces the one hideNotify stopped, and lastFrameTime is reset so pacing
		// measures from now.
		gameThread = new Thread(this);
		gameThread.start();
		lastFrameTime = System.currentTimeMillis();
	}

	protected final void keyPressed(int keyCode) {
		handleKey(keyCode, true);
	}

	protected final void keyReleased(int keyCode) {
		handleKey(keyCode, false);
	}

	protected final void pointerPressed(int x, int y) {
		Input.pointerDown = true;
		// Pointer coordinates are stored relative to the logical screen's top-left corner.
		Input.pointerX = x - offsetX;
		Input.pointerY = y - offsetY;
	}

	protected final void pointerReleased(int x, int y) {
		Input.pointerDown = false;
	}

	private void handleKey(int keyCode, boolean isDown) {
		switch (keyCode) {
		case KEY_POUND: // '#' key, also sets the state of soft key -7
			Input.keyStates[15] = isDown;
		case -7:
			Input.keyStates[17] = isDown;
			break;
		case KEY_STAR: // '*' key, also sets the state of soft key -6
			Input.keyStates[14] = isDown;
		case -6:
			Input.keyStates[16] = isDown;
			break;
		case KEY_NUM0:
			Input.keyStates[18] = isDown;
			break;
		case KEY_NUM1:
			Input.keyStates[5] = isDown;
			break;
		case KEY_NUM3:
			Input.keyStates[7] = isDown;
			break;
		case KEY_NUM5:
			Input.keyStates[4] = isDown;
			break;
		case KEY_NUM7:
			Input.keyStates[11] = isDown;
			break;
		case KEY_NUM9:
			Input.keyStates[13] = isDown;
		}

		// Every key also goes through the game-action mapping, so one press can set two slots; a
		// key mapped to FIRE sets slot 4, the same slot KEY_NUM5 sets above.
		switch (getGameAction(keyCode)) {
		case LEFT:
			Input.keyStates[2] = isDown;
			break;
		case RIGHT:
			Input.keyStates[3] = isDown;
			break;
		case FIRE:
			Input.keyStates[4] = isDown;
			break;
		case DOWN:
			Input.keyStates[1] = isDown;
			break;
		case UP:
			Input.keyStates[0] = isDown;
		}
	}

	public final void playSound(String soundName, int loop, String type) {
		try {

			if (player != null) {
				player.stop();
			}
			// Players are cached by sound name and reused, so each resource is opened once; the
			// previous current player is stopped, not closed.
			player = (Player) players.get(soundName);
			if (player == null) {
				String audioExt = "";
				// Type strings are compared with ==, which matches when the caller passes one of
				// these constants or an equal string literal; any other type adds no extension to
				// the resource path.
				if (type == audioMime_wav) {
					audioExt = audioMime_ext_wav;
				} else if (type == audioMime_midi) {
					audioExt = audioMime_ext_midi;
				} else if (type == audioMime_amr) {
					audioExt = audioMime_ext_amr;
				}
				player = Manager.createPlayer(getClass().getResourceAsStream(
						"/" + soundName + audioExt), type);
				players.put(soundName, player);
			}

			// realize runs on every play and is a no-op once realized; VolumeControl takes a level
			// from 0 to 100, and a loop count of -1 repeats without end.
			player.realize();
			((VolumeControl) player.getControl("VolumeControl"))
					.setLevel(volume);
			player.setLoopCount(loop);
			player.start();

		} catch (MediaException mex) {
			System.out.println("Sound '" + soundName + "' error");
			mex.printStackTrace();
		} catch (IOException ex) {
			System.out.println("Sound '" + soundName + "' error");
			ex.printStackTrace();
		}
	}

	public final void stopSound() {
		try {
			try {
				if (player != null) {
					// Only the current reference is dropped; the instance stays in players for
					// reuse.
					player.stop();
					player = null;
				}

			} catch (MediaException e) {
				System.out.println("Error while stop sound");
				e.printStackTrace();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns a non-negative random value smaller than mod.
	 **/
	public static int randomInt(int mod) {
		// Java's % keeps the sign of the dividend, so a negative result is negated: nextInt -17
		// with mod 5 gives -2, returned as 2.
		int val = random.nextInt() % mod;
		return val < 0 ? -val : val;
	}

	public static int countLines(String text) {
		// Counts newline characters plus one: the text a, newline, b gives 2, and an empty string
		// gives 1.
		int lines = 1;
		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == '\n') {
				++lines;
			}
		}
		return lines;
	}

	public static String getLine(String text, int targetLine) {
		int strArrayIndex = 0;
		String[] lines = new String[countLines(text)];
		String currentLine = "";

		for (int i = 0; i < text.length(); ++i) {
			char ch;
			if ((ch = text.charAt(i)) == '\n') {
				lines[strArrayIndex] = currentLine;
				currentLine = "";
				++strArrayIndex;
			} else {
				currentLine = currentLine + ch;
			}
		}

		// Text ending with a newline leaves the last slot null, so asking for that line returns
		// null; an index at or above the count throws.
		if (currentLine.length() > 0) {
			lines[strArrayIndex] = currentLine;
		}

		return lines[targetLine];
	}

	public static void drawShadowedText(Graphics g, String text, int x, int y,
			int textColor, int shadowColor, int shadowOffset, int align) {

		// Shadow
		g.setColor(shadowColor);
		g.drawString(text, x + shadowOffset, y + shadowOffset, align);

		// Text on top
		g.setColor(textColor);
		g.drawString(text, x, y, align);
	}

	public static void drawImageClipped(Graphics g, Image image, int srcX,
			int srcY, int destW, int destH, int destX, int destY) {

		g.setClip(destX, destY, destW, destH);
		// Shifts the whole image so its point (srcX, srcY) lands at (destX, destY), and the clip
		// keeps only the destW by destH window: srcX 32 with destX 10 draws the image at x = -22.
		// The clip is left set for the caller to restore.
		g.drawImage(image, destX - srcX, destY - srcY, Graphics.TOP
				| Graphics.LEFT);
	}

	public static boolean dragTo(int targetX, int targetY, FixedDecimal factor) {
		// Updates the current layer's offsets in place; the result is always false.
		currentLayer.offsetX.add(FixedDecimal.product(FixedDecimal.wholeMinus(
				targetX, currentLayer.offsetX), factor));
		currentLayer.offsetY.add(FixedDecimal.product(FixedDecimal.wholeMinus(
				targetY, currentLayer.offsetY), factor));
		return false;
	}

	public static int toScreenX(int worldX) {
		// Subtracts the current layer's whole-number offset: world x 100 with offset 40 gives
		// screen x 60. currentLayer must be set first, or this throws.
		return worldX - currentLayer.offsetX.toWhole();
	}

	public static int toScreenY(int worldY) {
		return worldY - currentLayer.offsetY.toWhole();
	}
}
