/*
 * Holds a cols-by-rows grid of tile numbers, where 0 leaves a cell unpainted and n draws the n-th
 * cell of the tileset, counted from 1 in row-major order. In cached mode the grid is rendered into
 * one off-screen image that draw blits at the offset; if that image cannot be allocated, every
 * cell is drawn on each call instead. setTile only stores a value and needs refresh to reach the
 * cache, while updateTile paints its single cell into the cache at once.
 */
package game.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile-based map: stores tiles, caches into an image, and draws to screen.
 */
public final class TileMap {

	private int cols, rows;
	private int offsetX, offsetY;
	private Image sourceImage;
	private int[][] tiles;
	private boolean enabled = true;
	private Point[] tileRects;
	private Image cacheImage;
	private int selectedTile = -1;
	private Image selectedImage;
	private int renderMode;
	private int tileWidth;
	private int tileHeight;

	public TileMap(int cols, int rows, Image tileset, int tileWidth,
			int tileHeight) {
		sourceImage = tileset;
		this.cols = cols;
		this.rows = rows;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		// Indexed [col][row], so callers pass the column first.
		tiles = new int[cols][rows];
		renderMode = MODE_CACHED;
		try {
			cacheImage = Image.createImage(cols * this.tileWidth, rows
					* this.tileHeight);
		} catch (OutOfMemoryError ex) {
			// Too little memory for the full-map image falls back to per-frame drawing instead of
			// failing.
			renderMode = MODE_DIRECT;
		}
		int sourceX = 0, sourceY = 0;
		// The tileset must divide exactly into tiles; a 64 by 32 image with 16 by 16 tiles yields
		// 4 by 2 = 8 rects, and entry 5 sits at (16, 16).
		if (sourceImage.getWidth() % this.tileWidth == 0
				&& sourceImage.getHeight() % this.tileHeight == 0) {
			int numTilesX = sourceImage.getWidth() / this.tileWidth;
			int numTilesY = sourceImage.getHeight() / this.tileHeight;
			tileRects = new Point[numTilesX * numTilesY];
			int rectIndex = 0;

			for (int y = 0; y < numTilesY; y++) {
				for (int x = 0; x < numTilesX; x++) {
					tileRects[rectIndex] = new Point();
					tileRects[rectIndex].pixelX = x * this.tileWidth;
					tileRects[rectIndex].pixelY = y * this.tileHeight;
					rectIndex++;
				}
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Draws the map.
	 **/
	public final void draw(Graphics g) {
		if (enabled) {
			switch (renderMode) {
			case MODE_CACHED:
				g.drawImage(cacheImage, offsetX, offsetY, Graphics.TOP
						| Graphics.LEFT);
				break;
			case MODE_DIRECT:
				drawTilesDirect(g);
				break;
			}
		}
	}

	private void drawTilesDirect(Graphics g) {
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				drawTile(g, tiles[col][row], col * tileWidth + offsetX, row
						* tileHeight + offsetY);
			}
		}

		// drawTile leaves the clip on the last cell, so it is widened back to the screen here.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	public final void refresh() {
		switch (renderMode) {
		case MODE_CACHED:
			paintCache();
			break;
		case MODE_DIRECT:
			break;
		}
	}

	public final void selectTile(int tileIndex) {
		selectedTile = tileIndex;
		// Takes a 0-based index into the tileset, unlike grid tile numbers, which count from 1;
		// the copied tile is then drawn beneath every cell.
		selectedImage = Image.createImage(tileWidth, tileHeight);
		GameCanvas.drawImageClipped(selectedImage.getGraphics(), sourceImage,
				tileRects[selectedTile].pixelX,
				tileRects[selectedTile].pixelY, tileWidth, tileHeight, 0, 0);
	}

	private void paintCache() {
		Graphics g = cacheImage.getGraphics();
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				drawTile(g, tiles[col][row], col * tileWidth, row * tileHeight);
			}
		}
	}

	private void drawTile(Graphics g, int tileType, int tileX, int tileY) {
		if (selectedImage != null) {
			g.setClip(tileX, tileY, tileWidth, tileHeight);
			g.drawImage(selectedImage, tileX, tileY, Graphics.TOP
					| Graphics.LEFT);
		}
		// Type n maps to rect n-1; 0 and negative values draw only the selected background, if
		// any.
		if (tileType > 0) {
			int i = tileType - 1;
			GameCanvas.drawImageClipped(g, sourceImage,
					tileRects[i].pixelX, tileRects[i].pixelY, tileWidth,
					tileHeight, tileX, tileY);
		
		}
	}

	public final void setTile(int col, int row, int tileType) {
		tiles[col][row] = tileType;
	}

	public final int getTile(int col, int row) {
		return tiles[col][row];
	}

	public final void updateTile(int col, int row, int tileType) {
		if (renderMode == MODE_CACHED) {
			// Cached mode repaints just this cell, so no full refresh is needed.
			drawTile(cacheImage.getGraphics(), tileType, col * tileWidth, row
					* tileHeight);
		}
		tiles[col][row] = tileType;
	}

	public final int getPixelHeight() {
		return rows * tileHeight;
	}

	public final void setOffset(int ox, int oy) {
		offsetX = ox;
		offsetY = oy;
	}

	public final void dispose() {
		cacheImage = null;
		tileRects = null;
		// After this the map must not be drawn or refreshed in cached mode, since both read
		// cacheImage.
		System.gc();
	}

	// Constants
	private static final int MODE_CACHED = 1;
	private static final int MODE_DIRECT = 0;
}
