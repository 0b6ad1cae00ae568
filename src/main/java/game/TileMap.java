/*
 * Loads one level into three sparse grids (floor, object and trigger entries, indexed by column
 * and row) and builds the matching tile layer and sprites. Which layer is built depends on
 * waterEnabled: a TiledLayer with an animated background when it is set, or game.graphics.TileMap
 * when it is not. update writes the floor tiles and resets every sprite, and paint draws the level
 * each frame. floorAction, objectAction and triggerAt answer collision queries with integer codes
 * and may change tiles, visibility, targetX/targetY, signText or triggerValue. A particle emitter
 * sparkles at the exit and is started by update when there are no coins, or by startEmitter. After
 * dispose, no other method may be called.
 */
package game;

import Main.ByteReader;
import Main.GameAssets;
import Main.My;

import app.util.FixedDecimal;

import game.graphics.AnimatedSprite;
import game.graphics.Emitter;
import game.graphics.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class TileMap {   
    /**
     * Layer used when waterEnabled is false; the constructor creates exactly one of simpleLayer
     * and mapLayer.
     */
    private game.graphics.TileMap simpleLayer;
    /**
     * mapLayer holds the floor tiles and animLayer the animated background drawn beneath them;
     * both exist only when waterEnabled is true.
     */
    private TiledLayer mapLayer, animLayer;
    
    /**
     * Tileset indices that paint cycles through the single animated tile of animLayer.
     */
    private final int animFrames[] = {21, 22, 23, 24};
    /**
     * frameIndex selects from animFrames, and frameTick lets the frame advance only on every
     * second paint; animTile is the handle returned by createAnimatedTile.
     */
    private int frameIndex = 0, animTile, frameTick = 0;
    
    private int mapPixelHeight;

    /**
     * Pixel positions of the exit floor tile (tile 20) and the spawn object (type 1); if the level
     * data has several, the last entry wins.
     */
    public int exitX, exitY, spawnX, spawnY;
    /**
     * Teleport destination in pixels, set when floorAction returns 2; both are -1 until then.
     */
    private int targetX = -1, targetY = -1;
    /**
     * Cell of the last object landed on; objectAction uses it so a type 2 object reports only once
     * per landing, and resets it to -1 when a query finds an empty cell.
     */
    private int lastX = -1, lastY = -1;
    
    /**
     * Sparse grids indexed [col][row], where null means nothing is in that cell; no method checks
     * bounds, so callers must pass in-range indices.
     */
    private FloorCell floorCells[][];
    private ObjectCell objectCells[][];
    private TriggerCell triggerCells[][];

    private Emitter emitter;
    
    /**
     * coinCount counts type 1 triggers; triggerValue and signText carry extra results of the last
     * triggerAt and objectAction calls.
     */
    public int coinCount = 0, tilesetIndex, timeLimit, pixelWidth, pixelHeight, triggerValue;
    public String signText;
    
    private final int doorFrames[] = {0, 1};
    private final int gateFrames[] = {0, 1};
    /**
     * Frame orders for the animated object and trigger sprites; the trap order holds frame 2 for
     * five steps.
     */
    private final int trapFrames[] = {0, 1, 2, 2, 2, 2, 2, 1, 0, 0, 0};
    private final int wideFrames[] = {0, 1, 2, 3};
    private final int mediumFrames[] = {0, 1};
    private final int smallFrames[] = {0, 1};
    /**
     * Grid size, including a one-cell border added on each side of the stored size.
     */
    private int cols, rows;

    /**
     * Parses level idx from the start of its reader: tileset, time limit, width, height, one
     * skipped byte, then three count-prefixed sections (floor, object, trigger). Each entry in a
     * section is a type byte, a data string and x, y bytes.
     */
    public TileMap (int idx) {
        ByteReader sub = GameAssets.instance.levels[idx];
        // Rewinding lets the same shared reader be parsed again when a level is reloaded.
        sub.rewind();

        tilesetIndex = sub.readByte();
        timeLimit = sub.readByte();
        cols = sub.readByte() + 2;
        rows = sub.readByte() + 2;

        // Advanced mode moves to the next tileset (0 to 1, 1 to 2, 2 back to 0) and cuts the time
        // limit by 15 percent: a limit of 60 loses 0.6 × 15 = 9 and becomes 51.
        if (GameAssets.advancedMode) {
            tilesetIndex += 1;
            if (tilesetIndex > 2) {
                tilesetIndex = 0;
            }

            FixedDecimal percent = FixedDecimal.fraction(timeLimit, 100);
            timeLimit -= FixedDecimal.timesWhole(percent, 15).toWhole();
        }
        
        sub.readByte(); 

        pixelWidth = cols * GameAssets.tileSize;
        pixelHeight = rows * GameAssets.tileSize;

        if (GameAssets.waterEnabled) {
            mapLayer = new TiledLayer (cols, rows, GameAssets.loadImageByIndex(tilesetIndex), GameAssets.tileSize, GameAssets.tileSize);
            mapPixelHeight = mapLayer.getHeight();
        } else {
            simpleLayer = new game.graphics.TileMap (cols, rows, GameAssets.loadImageByIndex(tilesetIndex), GameAssets.tileSize, GameAssets.tileSize);
            mapPixelHeight = simpleLayer.getPixelHeight();
        }
        
        byte count = sub.readByte();
        // The floor grid is two cells larger in each direction than the other grids, but only its
        // first cols × rows cells are ever read.
        floorCells = new FloorCell[cols + 2][rows + 2];

        for (int i = 0; i < count; i++) {
            FloorCell entry = new FloorCell();
            entry.tile = sub.readByte();
            entry.data = sub.readString();

            // The stored x is shifted right by one to skip the border column.
            int gx = 1 + sub.readByte();
            byte rawY = sub.readByte();
            // rows are stored bottom-up in the level data
            int gy = rows - rawY - 2;

            // Tile 20 marks the exit; its pixel position also becomes the emitter's drift point
            // below.
            if (entry.tile == 20) {
                exitX = gx * GameAssets.tileSize;
                exitY = gy * GameAssets.tileSize;
            }

            floorCells[gx][gy] = entry;
        }
        
        count = sub.readByte();
        objectCells = new ObjectCell[cols][rows];
        
        for (int i = 0; i < count; i++) {
            ObjectCell e = new ObjectCell();
            e.type = sub.readByte();
            e.data = sub.readString();
           
            int gx = 1 + sub.readByte();
            int gy = rows - sub.readByte() - 2;

            // Type 1 records the spawn point and is still stored, with a null sprite. Type 2
            // entries are dropped entirely in advanced mode, so objectAction never sees them.
            switch (e.type) {
                case 1: spawnX = gx * GameAssets.tileSize;
                        spawnY = gy * GameAssets.tileSize; break;
                case 2: 
                    if (GameAssets.advancedMode) {
                        continue;
                    } 
                    break;
            }

            objectCells[gx][gy] = e;
            objectCells[gx][gy].sprite = createObjectSprite(e.type, gx, gy);
        }

        count = sub.readByte();
        triggerCells = new TriggerCell[cols][rows];
        
        for (int i = 0; i < count; i++) {
            TriggerCell el = new TriggerCell();
            el.type = sub.readByte();
            el.data = sub.readString();

            int gx = 1 + sub.readByte();
            int gy = rows - sub.readByte() - 2;
            
            // Type 1 triggers are coins; when there are none, update starts the exit emitter at
            // once.
            if (el.type == 1) {
                coinCount++;
            }

            triggerCells[gx][gy] = el;
            triggerCells[gx][gy].sprite = createTriggerSprite(el.type, gx, gy);
        }

        // Every cell gets the same animated tile, so changing that tile's frame in paint animates
        // the whole background together.
        if (GameAssets.waterEnabled) {
            animLayer = new TiledLayer (cols, rows, GameAssets.loadImageByIndex(tilesetIndex), GameAssets.tileSize, GameAssets.tileSize);
            
            if (GameAssets.waterEnabled) {
                animTile = animLayer.createAnimatedTile(21);
            }
            
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    if (GameAssets.waterEnabled) {
                        animLayer.setCell(col, row, animTile);
                    } else {
                        animLayer.setCell(col, row, animFrames[0]);
                    } 
                } 
            } 
        }
        
        // Sparkles at the exit: 5 particles, each living 8 emitter updates, with spawns staggered
        // one update apart and moving at twice the unit step.
        AnimatedSprite ptlSprite = new AnimatedSprite (GameAssets.instance.sparkleFrames);
        ptlSprite.useTopAnchor = true;
        ptlSprite.startAnimation(5);
        
        emitter = new Emitter (ptlSprite, 5, 8, 1);
        // The drift point is set after construction because the Emitter constructor resets driftX
        // and driftY to zero.
        emitter.driftX = exitX;
        emitter.driftY = exitY;
        emitter.scaleFactor.setWhole(2);    
    }
    

    /**
     * Copies each floor entry's tile into whichever layer is active; cells with no entry keep
     * their current tile. In the non-water path the layer is refreshed once, after all writes.
     */
    private void fillFloorLayer() {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (floorCells[col][row] != null) {
                    if (GameAssets.waterEnabled) {
                        mapLayer.setCell(col, row, floorCells[col][row].tile);
                    } else {
                        simpleLayer.setTile(col, row, floorCells[col][row].tile);
                    }
                }
            }
        }

        if (!GameAssets.waterEnabled) {
            simpleLayer.selectTile(20);
            simpleLayer.refresh();
        }
    }

    /**
     * Resets the level's visuals. Rewriting the floor restores tiles that floorAction cleared, and
     * every object and trigger sprite returns to frame 0 and becomes visible, so collected
     * triggers reappear. The floor layer stays empty until the first call.
     */
    public final void update() {
        fillFloorLayer();
        
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (objectCells[col][row] != null && objectCells[col][row].sprite != null) {
                    objectCells[col][row].sprite.setFrameIndex(0);
                    objectCells[col][row].sprite.setVisible(true);
                }
            }
        }

        for (int row = 0; row < rows; row++) {
             for (int col = 0; col < cols; col++) {
                  if (triggerCells[col][row] != null && triggerCells[col][row].sprite != null) {
                      triggerCells[col][row].sprite.setFrameIndex(0);
                      triggerCells[col][row].sprite.setVisible(true);
                  }
             }
        }
        
        // With no coins to collect, the exit sparkles start immediately.
        if (coinCount == 0) {
            startEmitter();
        }
    }

    /**
     * Draws back to front: animated background, floor tiles, objects, then triggers, all placed at
     * the canvas's screen position for world origin 0,0.
     */
    public final void paint(Graphics g) {
        if (GameAssets.waterEnabled) {
            animLayer.setPosition(GameCanvas.toScreenX(0), GameCanvas.toScreenY(0));             
            animLayer.paint(g);
            
            if (GameAssets.waterEnabled) {
                // The new frame is set after this paint, so it appears on the next one; advancing
                // every second call gives a full four-frame cycle every eight paints.
                animLayer.setAnimatedTile(animTile, animFrames[frameIndex]);
                
                if (frameTick >= 1) {
                    frameIndex = (frameIndex + 1) % animFrames.length;
                    frameTick = 0;
                } else {
                    frameTick++;
                }
            }
        }
        
        if (GameAssets.waterEnabled) {
            mapLayer.setPosition(GameCanvas.toScreenX(0), GameCanvas.toScreenY(0));
            mapLayer.paint(g);
        } else {
            simpleLayer.setOffset(GameCanvas.toScreenX(0), GameCanvas.toScreenY(0));
            simpleLayer.draw(g);
        }
             
        for (int row = 0; row < rows; row++) {
             for (int col = 0; col < cols; col++) {
                  if (objectCells[col][row] != null && objectCells[col][row].sprite != null) {
                      objectCells[col][row].sprite.draw(g);
                      // Object animation freezes while the game is paused; the flag is set after
                      // drawing, so it takes effect from the next frame.
                      objectCells[col][row].sprite.setAnimating(!My.currentGame.paused);
                  }
             }    
        }

        for (int row = 0; row < rows; row++) {
             for (int col = 0; col < cols; col++) {
                  if (triggerCells[col][row] != null && triggerCells[col][row].sprite != null) {
                      triggerCells[col][row].sprite.draw(g);
                  }
             }
        }
    }
    
    /**
     * Each call advances the particles by one step, so how often this is called sets their speed.
     */
    public final void paintEffects(Graphics g) {
        if (emitter.running) {
            emitter.update();
            emitter.paint(g);
        }
    }

    public final void startEmitter() {
        emitter.start();
    }

    /**
     * Stops movement and drawing at once without resetting particles; startEmitter clears the
     * counters again.
     */
    public final void stopEmitter() {
        emitter.running = false;    
    }

    /**
     * Collects a visible trigger once. It hides the sprite, stores the data parsed as an integer
     * in triggerValue (5 when the data is empty) and returns the type. An empty cell, or a trigger
     * already collected and not yet shown again by update, returns 0; non-numeric data makes
     * Integer.valueOf throw.
     */
    public final int triggerAt(int col, int row) {
        if (triggerCells[col][row] != null && triggerCells[col][row].sprite.isVisible()) {
            triggerCells[col][row].sprite.setVisible(false);
                
            if (triggerCells[col][row].data.length() != 0) {
                triggerValue = Integer.valueOf(triggerCells[col][row].data).intValue();
            } else {
                triggerValue = 5;
            }
                
            return triggerCells[col][row].type;
        }
        return 0;
    }
    
    /**
     * Builds the sprite for an object at grid cell cx, cy, placed at that cell's pixel position.
     * Type 1 gets no sprite; types 3, 11 and 12 are animated with a frame order, and the other
     * types show a single image.
     */
    private AnimatedSprite createObjectSprite (int type, int cx, int cy) {
        AnimatedSprite sprite;
        Image frames[] = new Image[1];
            
        int order[] = null;
        int defaultFrame = 0;

        switch (type) {
            case 1:
                return null;
            case 2:
                frames[0] = GameAssets.instance.signImage;
                break;
            case 3:
                frames = GameAssets.instance.springFrames;
                order = doorFrames;
                defaultFrame = 0;
                break;
            case 4:
                frames[0] = GameAssets.instance.bonusImage;
                break;
            case 5:
                frames[0] = GameAssets.instance.spikeImage;
                break;
            case 6:
                frames[0] = GameAssets.instance.flagImage;
                break;
            case 7:
                frames[0] = GameAssets.instance.ropeImage;
                break;
            case 8:
                frames[0] = GameAssets.instance.heartImage;
                break;
            case 9:
                frames[0] = GameAssets.instance.shieldImage;
                break;
            case 10:
                frames[0] = GameAssets.instance.boostImage;
                break;
            case 11:
                frames = GameAssets.instance.bounceFrames;
                order = gateFrames;
                defaultFrame = 10;
                break;
            case 12:
                frames = GameAssets.instance.trapFrames;
                order = trapFrames;
                defaultFrame = 10;
                break;
            default:
                break;
        }
            
        if (order == null) {
            sprite = new AnimatedSprite(frames[0]);
        } else {
            sprite = new AnimatedSprite(frames);
            sprite.setFrameOrder(order);
            sprite.startAnimation(defaultFrame);
        }

        sprite.posX.setWhole(cx * GameAssets.tileSize);
        sprite.posY.setWhole(cy * GameAssets.tileSize);
        sprite.setVisible(true);
            
        return sprite;
    }

    /**
     * Builds an animated sprite for trigger types 1 to 4 at the cell's pixel position. Unlike
     * createObjectSprite it leaves visibility alone; update makes every trigger sprite visible.
     */
    private AnimatedSprite createTriggerSprite (int type, int cx, int cy) {
        Image frames[] = null;
        int order[] = null;
            
        int defaultFrame = 0;
        
        switch (type) {
            case 1:
                frames = GameAssets.instance.coinFrames;
                order = wideFrames;
                defaultFrame = 2;
                break;
            case 2:
                frames = GameAssets.instance.bonusFrames;
                order = wideFrames;
                defaultFrame = 2;
                break;
            case 3:
                frames = GameAssets.instance.shieldFrames;
                order = mediumFrames;
                defaultFrame = 2;
                break;
            case 4:
                frames = GameAssets.instance.boostFrames;
                order = smallFrames;
                defaultFrame = 2;
                break;
        }

        AnimatedSprite sprite = new AnimatedSprite(frames);
        sprite.setFrameOrder(order);
        sprite.startAnimation(defaultFrame);
        sprite.posX.setWhole(cx * GameAssets.tileSize);
        sprite.posY.setWhole(cy * GameAssets.tileSize);
            
        return sprite;
    }
    
    /**
     * Reports what the floor cell at col, row does; landed tells whether it was landed on. Returns
     * 0 when there is no floor entry, 3 when a type 17 tile is removed, 2 for a type 18 tile with
     * data, 4 for tile 19, 5 for the exit tile 20, and 1 otherwise.
     */
    public final int floorAction (int col, int row, boolean landed) {
        if (floorCells[col][row] != null) {
            switch (floorCells[col][row].tile) {
                case 17:
                    if (landed) {
                        // Only one layer exists, so the null checks select the active one; a tile
                        // already cleared by an earlier landing counts as no floor.
                        if ((mapLayer != null && mapLayer.getCell(col, row) == 0) || 
                            (simpleLayer != null && simpleLayer.getTile(col, row) == 0)) {
                            return 0;
                        }

                        if (GameAssets.waterEnabled) {
                            mapLayer.setCell(col, row, 0);
                        } else {
                            simpleLayer.updateTile(col, row, 0);
                        }

                        return 3;
                    }   
                    break;
                case 18:
                    String data;
                    
                    if (landed) {
                        data = floorCells[col][row].data;
                        
                        if (data.length() != 0) {
                            // The data holds single digits for x at index 0 and y at index 2, in
                            // the level's bottom-up cell units, and they are converted the same
                            // way the constructor converts entry positions. With tileSize 16, data
                            // "3,4" and mapPixelHeight 160: targetX = (3 + 1) × 16 = 64 and
                            // targetY = 160 − (4 + 2) × 16 = 64.
                            targetX = (Integer.valueOf(String.valueOf(data.charAt(0))).intValue() + 1)     * GameAssets.tileSize;
                            targetY = mapPixelHeight - (Integer.valueOf(String.valueOf(data.charAt(2))).intValue() + 2) * GameAssets.tileSize;
                            
                            return 2;
                        }   
                    }
                    break;
                case 19:
                    return 4;
                case 20:
                    return 5;
            }
            
            // Any other tile reports plain floor, including 17 and 18 when their conditions above
            // fail.
            return 1;
        }
        
        return 0;
    }

    /**
     * Reports the object at col, row. Returns 0 for none, -1 for types 4 to 10, and -2 the first
     * time a visible type 11 is landed on (it is then hidden). A landed type 12 returns 1 or -1
     * depending on its animation frame. Everything else returns its type and sets signText to its
     * data.
     */
    public final int objectAction(int col, int row, boolean landed) {
        if (objectCells[col][row] != null) {
            // A type 2 object answers only when landed on, and not again for the cell last landed
            // on, so staying on it does not repeat it.
            if (objectCells[col][row].type == 2 && 
               (lastX == col && lastY == row || !landed)) {
                return 0;
            }
                
            // Every landed object is remembered, not just type 2; the memory clears only when a
            // query finds an empty cell.
            if (landed) {
                lastX = col;
                lastY = row;
            }
                
            switch (objectCells[col][row].type) {
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10: return  -1;
                case 11: 
                    if (landed && objectCells[col][row].sprite.isVisible()) {
                       objectCells[col][row].sprite.setVisible(false);
                       return -2;
                    }
                    break;
                case 12:
                    if (landed) {
                        // Frame indices 2 to 6 return 1; any other frame returns -1.
                        switch (objectCells[col][row].sprite.getFrameIndex()) {
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6: return 1;
                        }
                        return  -1;   
                    }
                    break;
            }
            
            // Reached by every type without an earlier return, including 11 and 12 when their
            // conditions fail; each such call overwrites signText.
            signText = objectCells[col][row].data;
            
            return objectCells[col][row].type;
        }
        
        lastX = -1;
        lastY = -1;
        
        return 0;
    }

    /**
     * Meaningful after floorAction returned 2; the value is -1 before any teleport.
     */
    public final int getTargetX() {
        return targetX;
    }

    public final int getTargetY() {
        return targetY;
    }

    /**
     * Nulls the grids, mapLayer, simpleLayer and the emitter, then requests collection; other
     * methods would then dereference null fields.
     */
    public final void dispose() {
        if (mapLayer != null) {
            mapLayer = null;
        }
        
        floorCells = null;
        triggerCells = null;
        objectCells = null;
        
        emitter = null;
        
        if (simpleLayer != null) {
            simpleLayer.dispose();
        }
        simpleLayer = null;

        System.gc();
    }
    
    /**
     * Floor entry: the tile index written to the layer and a data string, which holds the
     * destination for tile 18.
     */
    private static final class FloorCell {
        public int tile;
        public String data;
    }

    /**
     * Object entry: type code, data string copied into signText, and its sprite, which is null for
     * type 1.
     */
    private static final class ObjectCell {
        public AnimatedSprite sprite;
        public int type;
        public String data;
    }

    /**
     * Trigger entry: type code, data string parsed by triggerAt, and its sprite.
     */
    private static final class TriggerCell {
        public AnimatedSprite sprite;
        public int type;
        public String data;
    }
}
