/*
 * Draws one frame of an image sequence at a fixed-point position and, while animating, steps
 * through a playback order of frame indices once per draw call rather than by a clock. Positions
 * go through GameCanvas.toScreenX/Y unless absolute is set, so relative sprites move with the
 * current layer's offset. startAnimation resets the timer and the order position, and isFinished
 * reports once playback has reached the last entry of the order.
 */
package game.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.util.FixedDecimal;

public final class AnimatedSprite {
	private Image[] frames;
	public FixedDecimal posX;
	public FixedDecimal posY;

	public boolean absolute = false;
	public boolean useTopAnchor = false;

	private boolean visible = false;
	private int frameIndex;

	/**
	 * Each entry indexes frames; its length, not the number of images, sets how many steps one
	 * cycle has.
	 */
	private int[] frameOrder;
	private boolean animating = false;
	private boolean finished = false;

	public int frameDelay;
	private int frameTimer;

	public AnimatedSprite(Image singleFrame) {
		frames = new Image[1];
		frameOrder = new int[1];
		frames[0] = singleFrame;
		initialize();
	}

	public AnimatedSprite(Image[] spriteFrames) {
		frames = new Image[1];
		frameOrder = new int[1];
		if (spriteFrames.length == 1) {
			frames[0] = spriteFrames[0];
		} else {
			frames = spriteFrames;
			frameOrder = new int[frames.length];

			for (int i = 0; i < frameOrder.length; i++) {
				frameOrder[i] = i;
			}
		}
		initialize();
	}

	private void initialize() {
		posX = new FixedDecimal(0);
		posY = new FixedDecimal(0);

		frameIndex = 0;
	}

	public final void draw(Graphics graphics) {
		if (visible) {
			// When useTopAnchor is true the image is centred on the position; otherwise the
			// position is its top-left corner.
			int anchor = useTopAnchor ? Graphics.HCENTER | Graphics.VCENTER
					: Graphics.TOP | Graphics.LEFT;

			int screenX;
			int screenY;

			if (!absolute) {
				screenX = GameCanvas.toScreenX(posX.toWhole());
				screenY = GameCanvas.toScreenY(posY.toWhole());
			} else {
				screenX = posX.toWhole();
				screenY = posY.toWhole();
			}

			graphics.drawImage(frames[frameOrder[frameIndex]], screenX, screenY,
					anchor);

			// Timing only runs while visible, since it sits inside that check, and a delay of -1
			// freezes the frame. With delay 3 the first step comes on the fourth draw after
			// startAnimation and then on every third, because the timer is reset to 0 and
			// incremented in the same call.
			if (frameDelay != -1 && animating) {
				if (frameTimer >= frameDelay) {
					advanceFrame();
					frameTimer = 0;

					// finished stays set once a step lands on the last order entry; looping
					// continues and only startAnimation clears it.
					if (frameIndex == frameCount() - 1) {
						finished = true;
					}
				}
				frameTimer++;
			}
		}
	}

	public final void startAnimation(int frameDelay) {
		this.frameDelay = frameDelay;
		frameTimer = 0;
		finished = false;
		setFrameIndex(0);
		animating = true;
	}
	
	public final void setAnimating(boolean animating) {
		this.animating = animating;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final void setFrameOrder(int[] frameOrder) {
		this.frameOrder = frameOrder;
	}

	public final int[] getFrameOrder() {
		return frameOrder;
	}
	
	private int frameCount() {
		return frameOrder.length;
	}

	public final void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}

	public final int getFrameIndex() {
		return frameIndex;
	}

	private void advanceFrame() {
		frameIndex = (frameIndex + 1) % frameOrder.length;
	}

	public final Image[] getFrames() {
		return frames;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
}
