package game;

import Main.GameAssets;
import Main.My;

import game.graphics.AnimatedSprite;
import game.graphics.Emitter;
import game.graphics.GameCanvas;
import game.graphics.Input;
import game.graphics.Screen;

import app.bitmapfont.TextRenderer;
import app.util.FixedDecimal;
import app.util.Trig;

import javax.microedition.lcdui.Graphics;

/**
 * Renders and runs the main gameplay loop.
 * Owns the {@link TileMap}, all on-screen sprites, score/timer labels,
 * and the in-game window logic.
 *
 * Top-level scene: builds the board, sprites, and labels, then per-frame
 * paints layers (board, shadow, popups, player), polls input, integrates
 * velocity, resolves collisions with bonus/floor triggers, ticks the
 * level timer, and handles win/death/window soft-keys.
 */
public final class PlayScene extends Screen {

    /** Board of the current level. */
    public TileMap board;

    /** Currently active level index across the whole run. */
    public static int levelIndex = 0;

    private AnimatedSprite ball;
    private AnimatedSprite shadow;
    private AnimatedSprite flash;
    private AnimatedSprite indicator;

    private Emitter popupTop;
    private Emitter popupBottom;

    // velocity / motion scratch fields
    private FixedDecimal bouncePhase = new FixedDecimal(0);
    private FixedDecimal pushX = new FixedDecimal(0);
    private FixedDecimal pushY = new FixedDecimal(0);
    private FixedDecimal phaseStep;
    private FixedDecimal lift;
    private int height = 0, bounceHeight = 15;
    private int savedX, savedY;

    // gameplay state
    private int state;
    private boolean shielded, boosted;
    private int score, coinsTaken, tick, timeLeft;
    private long deathTime;
    private int shieldTimer, boostTimer;

    // hud labels
    private TextRenderer scoreLabel, progressLabel, levelLabel, timeLabel;
    public TextRenderer shieldLabel, boostLabel;

    /** True while the game is paused. */
    public boolean paused;

    private final FixedDecimal fadeFactor = new FixedDecimal("0.75");
    private final FixedDecimal maxSpeed = new FixedDecimal("2.9");
    private final FixedDecimal brakeFactor = new FixedDecimal("1.5");
    private final FixedDecimal bounceStep = FixedDecimal
        .product(FixedDecimal.divideByWhole(Trig.PI, 3 * GameAssets.tileSize),
                 FixedDecimal.fraction(45, GameCanvas.frameRate));
    private final FixedDecimal springStep = FixedDecimal
        .product(FixedDecimal.divideByWhole(Trig.PI, 5 * GameAssets.tileSize),
                 FixedDecimal.fraction(45, GameCanvas.frameRate));

    /**
     * Builds the scene for the given level index. Wires up the
     * {@link TileMap}, every gameplay sprite (ball, shadow, popups,
     * indicator), the HUD labels, and shows the start message.
     * Also scales the launch steps by 1.375.
     *
     * @param levelIndex zero-based level to load.
     */
    public PlayScene(int levelIndex) {
        // Both steps are per-instance fields, so each new scene applies this 1.375 scaling exactly
        // once. At a frame rate of 45 the second factor is 1, and the bounce step becomes 1.375 *
        // PI / (3 * tileSize) per frame.
        bounceStep.multiply(new FixedDecimal("1.375"));
        springStep.multiply(new FixedDecimal("1.375"));

        My.display.setCurrentLayer(0);

        PlayScene.levelIndex = levelIndex;
        board = new TileMap(levelIndex);

        // gameplay sprites
        ball = new AnimatedSprite(GameAssets.instance.ballFrames);
        shadow = new AnimatedSprite(GameAssets.instance.shadowImage);
        flash = new AnimatedSprite(GameAssets.instance.splashFrames);
        flash.useTopAnchor = true;

        AnimatedSprite spk;
        (spk = new AnimatedSprite(GameAssets.instance.burstFrames)).useTopAnchor = true;
        spk.startAnimation(2);
        popupTop = new Emitter(spk, 5, 8, 1);
        popupTop.scaleFactor.setFromString("1.5");
        popupTop.finiteBurst = true;

        indicator = new AnimatedSprite(GameAssets.instance.sparkleFrames);
        indicator.startAnimation(5);
        popupBottom = new Emitter(indicator, 5, 8, 5);
        popupBottom.scaleFactor.setFromString("1.75");

        createLabels();
        showStartMessage();
    }

    /** Builds the score / coin / time / shield / boost labels. */
    private void createLabels() {
        scoreLabel = new TextRenderer(GameAssets.instance.bodyFont, "0");
        progressLabel = new TextRenderer(GameAssets.instance.bodyFont, "0");
        progressLabel.setOffset(14, 24);

        levelLabel = new TextRenderer(GameAssets.instance.bodyFont, "" + (levelIndex + 1));
        levelLabel.setOffset(18, 2);

        timeLabel = new TextRenderer(GameAssets.instance.bodyFont, "" + board.timeLimit);
        timeLabel.setOffset(90, GameCanvas.screenHeight - 15);

        shieldLabel = new TextRenderer(GameAssets.instance.bodyFont, "x");
        shieldLabel.setOffset(14, 24 + scoreLabel.getGlyphHeight() * 2);

        boostLabel = new TextRenderer(GameAssets.instance.bodyFont, "x");
        boostLabel.setOffset(14, 24 + scoreLabel.getGlyphHeight() * 3);
    }

    /** Resets gameplay state to the current level's spawn (replay or next-level start). */
    public final void restart() {
        board.stopEmitter();
        board.update();
        ball.posX.setWhole(board.spawnX);
        ball.posY.setWhole(board.spawnY);
        ball.setVisible(true);
        shadow.setVisible(true);
        shielded = false;
        boosted = false;
        // A phase of HALF_PI puts sin at 1, so each spawn starts at the top of an arc at full
        // bounceHeight.
        bouncePhase = Trig.HALF_PI.copy();
        phaseStep = bounceStep.copy();
        bounceHeight = 15;
        updateShadow();
        flash.setVisible(false);
        // lastScore carries the score across levels. die() zeroes it and winLevel() sets it.
        score = GameAssets.lastScore;
        loadScore();
        coinsTaken = 0;
        refreshCoins();
        tick = 0;
        timeLeft = board.timeLimit;
        refreshTime();
        state = 0;
        Windows.showReadyWindow();
    }

    /** Per-frame paint: drives updates, draws board + sprites, ticks emitters, draws HUD. */
    public final void paint(Graphics g) {
        super.paint(g);

        // While paused nothing moves, but the scene is still drawn every frame.
        if (!paused) {
            update();
        }

        board.paint(g);
        shadow.draw(g);
        if (flash.isVisible()) {
            flash.draw(g);
        }

        if (popupTop.running) {
            popupTop.update();
            popupTop.paint(g);
        }

        ball.draw(g);
        if (indicator.isVisible()) {
            indicator.draw(g);
        }

        board.paintEffects(g);

        if (popupBottom.running) {
            // This emitter follows the ball every frame. It stops after the first frame in which
            // neither shield nor boost is active.
            popupBottom.driftX = ball.posX.toWhole();
            popupBottom.driftY = ball.posY.toWhole();
            popupBottom.update();
            popupBottom.paint(g);
            if (!boosted && !shielded) {
                popupBottom.running = false;
            }
        }

        if (flash.isFinished()) {
            flash.setVisible(false);
        }
        if (indicator.isFinished()) {
            indicator.setVisible(false);
        }

        drawHud(g);
        // The camera moves after drawing, so the new offset only shows on the next frame.
        clampCamera();
    }

    /**
     * Drives the per-frame update based on {@link #state}:
     * <ul>
     * <li>{@code 0} &rarr; normal play: input, ball, shadow, timer.</li>
     * <li>{@code 1} &rarr; death pause: waits ~1s then either records a
     *     high score or {@link #restart}s.</li>
     * </ul>
     */
    private void update() {
        switch (state) {
            case 0:
                steerFromInput();
                updateBall();
                updateShadow();
                tickTimer();
                break;

            case 1:
                // This is wall-clock time, so time spent paused during the death pause still
                // counts toward the 1000 ms.
                if (System.currentTimeMillis() - deathTime >= 1000) {
                    if (GameAssets.isHighScore(score)) {
                        GameAssets.insertHighScore(score);
                        Windows.showNewScoreWindow(score);
                    } else {
                        restart();
                    }
                }
                break;
        }
    }

    /** Reads key state and integrates the directional push into ball position. */
    private void steerFromInput() {
        // Push is rebuilt from scratch every frame, so the ball has no momentum and moves only
        // while a key is down.
        pushX.setWhole(0);
        pushY.setWhole(0);

        // Later checks overwrite earlier ones: down beats up and right beats left.
        if (Input.consumeUp(false)) pushY = maxSpeed.negate().copy();
        if (Input.consumeDown(false)) pushY = maxSpeed.copy();
        if (Input.consumeLeft(false)) pushX = maxSpeed.negate().copy();
        if (Input.consumeRight(false)) pushX = maxSpeed.copy();

        // These direct key states set both axes at once and override the single-direction result.
        // Later indices win.
        if (Input.keyStates[5]) {
            pushX = maxSpeed.copy().negate();
            pushY = maxSpeed.copy().negate();
        }
        if (Input.keyStates[7]) {
            pushX = maxSpeed.copy();
            pushY = maxSpeed.copy().negate();
        }
        if (Input.keyStates[11]) {
            pushX = maxSpeed.copy().negate();
            pushY = maxSpeed.copy();
        }
        if (Input.keyStates[13]) {
            pushX = maxSpeed.copy();
            pushY = maxSpeed.copy();
        }

        // Diagonal speed is cut per axis: 2.9 / 1.5 is about 1.93 per axis, about 2.73 combined.
        if (Trig.abs(pushX.toWhole()) > 0 && Trig.abs(pushY.toWhole()) > 0) {
            pushX.divideBy(brakeFactor);
            pushY.divideBy(brakeFactor);
        }

        // Whole-pixel positions saved before the move are used to undo it here and in
        // updateBall(). Restoring them drops any fractional part.
        savedX = ball.posX.toWhole();
        savedY = ball.posY.toWhole();

        ball.posX.add(pushX);
        ball.posY.add(pushY);

        // A step reaching 0 or below is undone rather than clamped, so the ball stays above 0
        // whenever it starts there. The far edges instead clamp to one tile short of the map size.
        if (ball.posX.toWhole() <= 0) ball.posX.setWhole(savedX);
        if (ball.posY.toWhole() <= 0) ball.posY.setWhole(savedY);

        if (ball.posX.toWhole() >= board.pixelWidth - GameAssets.tileSize) {
            ball.posX.setWhole(board.pixelWidth - GameAssets.tileSize);
        }
        if (ball.posY.toWhole() >= board.pixelHeight - GameAssets.tileSize) {
            ball.posY.setWhole(board.pixelHeight - GameAssets.tileSize);
        }
    }

    /** Resolves bonus / floor / object triggers under the ball tile each frame. */
    private void updateBall() {
        int bonus;

        // Any nonzero trigger plays the bonus sound and shows the indicator, whatever its type.
        if ((bonus = board.triggerAt(ballTileX(), ballTileY())) != 0) {
            GameAssets.playSound("bonus", 1);
            switch (bonus) {
                case 1:
                    if (GameAssets.advancedMode) addScore(20);
                    else addScore(10);
                    collectCoin();
                    break;
                case 2:
                    if (GameAssets.advancedMode) addScore(50);
                    else addScore(100);
                    break;
                case 3:
                    shielded = true;
                    // tickTimer() lowers this by one per second.
                    shieldTimer = board.triggerValue;
                    popupBottom.start();
                    refreshTimers();
                    break;
                case 4:
                    boosted = true;
                    boostTimer = board.triggerValue;
                    popupBottom.start();
                    refreshTimers();
                    break;
            }
            indicator.startAnimation(2);
            indicator.posX.setWhole(ballTileX() * GameAssets.tileSize);
            indicator.posY.setWhole(ballTileY() * GameAssets.tileSize);
            indicator.setVisible(true);
        }

        // This runs every frame regardless of height, so a -1 object kills even while the ball is
        // in the air.
        if (board.objectAction(ballTileX(), ballTileY(), false) == -1) {
            die();
        }

        // Floor action 4 undoes this frame's move, so the ball cannot enter that tile.
        if (board.floorAction(ballTileX(), ballTileY(), false) == 4) {
            ball.posX.setWhole(savedX);
            ball.posY.setWhole(savedY);
        }

        // A negative height means the phase has passed PI and the ball has landed. Landing
        // triggers fire once, and the phase then resets to 0.
        if (height < 0) {
            boolean lethal = false;
            boolean wins = false;
            boolean fell = false;
            int bounce = board.floorAction(ballTileX(), ballTileY(), true);
            // Every landing resets to the normal hop. Only a spring object (case 3 below)
            // overrides it, and only for the next hop.
            bounceHeight = 15;
            phaseStep = bounceStep.copy();

            switch (bounce) {
                case 0:
                    lethal = true;
                    break;
                case 2:
                    GameAssets.playSound("hole", 1);
                    ball.posX.setWhole(board.getTargetX());
                    ball.posY.setWhole(board.getTargetY());
                    fell = true;
                    break;
                case 3:
                    placePopup(ballTileX() * GameAssets.tileSize, ballTileY() * GameAssets.tileSize);
                    break;
                case 5:
                    // The exit works only after every coin is taken. Otherwise it acts as a plain
                    // bounce.
                    if (coinsTaken == board.coinCount) {
                        winLevel();
                        wins = true;
                    }
                    break;
            }

            // Object results are read after the floor result and can override it. Cases 1 and 3
            // clear a lethal floor 0, while -2 kills only on landing.
            switch (board.objectAction(ballTileX(), ballTileY(), true)) {
                case -1:
                case -2:
                    lethal = true;
                    break;
                case 1:
                    lethal = false;
                    break;
                case 2:
                    Windows.showTextWindow(board.signText);
                    break;
                case 3:
                    bounceHeight = 30;
                    phaseStep = springStep.copy();
                    lethal = false;
                    break;
            }

            if (lethal) {
                die();
            } else if (!wins && !fell) {
                GameAssets.playSound("bounce", 1);
            }

            bouncePhase.setWhole(0);
            flash.startAnimation(2);
            flash.setVisible(true);
            flash.posX.setWhole(ball.posX.toWhole() + GameAssets.tileSize / 2);
            flash.posY.setWhole(ball.posY.toWhole() + GameAssets.tileSize / 2);
        }
    }

    /** Advances the ball's bounce phase and height and updates the ground shadow to match. */
    private void updateShadow() {
        lift = Trig.sin(bouncePhase);
        // A negative sin is treated as ground level, so the shadow never overshoots the ball.
        if (lift.isNegative()) lift.setWhole(0);
        shadow.posX.setWhole(ball.posX.toWhole()
                             - Trig.abs(FixedDecimal.timesWhole(lift, bounceHeight * 2).toWhole()));
        shadow.posY.setWhole(ball.posY.toWhole() - Trig.abs(FixedDecimal.timesWhole(lift, 12).toWhole()));

        // Frames follow the absolute height in steps of 6 px: 0-5 gives frame 2, 6-11 gives frame
        // 1, and 12-17 gives frame 0. Spring heights of 18 and above keep the previous frame.
        height = FixedDecimal.timesWhole(Trig.sin(bouncePhase), bounceHeight).toWhole();
        switch (Trig.abs(height) / 6) {
            case 0: ball.setFrameIndex(2); break;
            case 1: ball.setFrameIndex(1); break;
            case 2: ball.setFrameIndex(0); break;
        }

        // While boosted, the phase is held at the peak, so the ball hovers and no landing triggers
        // fire.
        if (bouncePhase.getValue() >= Trig.HALF_PI.getValue() && boosted) {
            bouncePhase = Trig.HALF_PI.copy();
        } else {
            bouncePhase.add(phaseStep);
        }
    }

    /** Kills the player (unless shielded), starts the death popup, and switches to {@code state=1}. */
    private void die() {
        // A shield blocks every death, including a lethal landing and the timeout path in
        // onLeftSoftKey().
        if (shielded) return;
        GameAssets.playSound("death", 1);
        state = 1;
        ball.setVisible(false);
        shadow.setVisible(false);
        placePopup(ball.posX.toWhole(), ball.posY.toWhole());
        // This makes the next restart() begin from score 0.
        GameAssets.lastScore = 0;
        deathTime = System.currentTimeMillis();
    }

    /** Starts the top popup emitter at the given pixel position, if not already running. */
    private void placePopup(int x, int y) {
        if (!popupTop.running) {
            popupTop.driftX = x - GameAssets.tileSize / 4;
            popupTop.driftY = y - GameAssets.tileSize / 4;
            popupTop.start();
            popupTop.randomizeDirections();
        }
    }

    /**
     * 1Hz countdown. Decrements {@link #timeLeft}, refreshes the timer label,
     * and decays the shield/boost timers if active. When time runs out opens the
     * timeout window.
     */
    private void tickTimer() {
        tick++;
        // tick counts frames, and one second passes every frameRate frames. Resetting tick to 0
        // means the modulo only matches at exactly frameRate.
        if (tick % GameCanvas.frameRate == 0) {
            timeLeft--;
            tick = 0;

            // The label shows 0 for a full second. The window opens on the following tick, with
            // timeLeft clamped back to 0.
            if (timeLeft < 0) {
                timeLeft = 0;
                Windows.showTimeoutWindow();
            }
            refreshTime();

            // Both counters tick together while either one is active. A timer of 3 keeps its flag
            // through four ticks, showing 2, 1, 0 and then switching off.
            if (boosted || shielded) {
                if (shieldTimer <= 0) shielded = false;
                else shieldTimer--;
                if (boostTimer <= 0) boosted = false;
                else boostTimer--;
                refreshTimers();
            }
        }
    }

    /** Slowly drags the camera toward the ball and clamps it inside the map bounds. */
    private void clampCamera() {
        GameCanvas.dragTo(ball.posX.toWhole() - GameCanvas.screenWidth / 2,
                          ball.posY.toWhole() - GameCanvas.screenHeight / 2,
                          GameAssets.speedFactor);
        // The maximum clamps run last and win. On a map narrower than the screen, offsetX ends up
        // negative.
        if (offsetX.toWhole() <= 0) offsetX.setWhole(0);
        // The view may run 9 px above the map top and 18 px past its bottom.
        if (offsetY.toWhole() <= -9) offsetY.setWhole(-9);
        if (offsetX.toWhole() >= board.pixelWidth - GameCanvas.screenWidth) {
            offsetX.setWhole(board.pixelWidth - GameCanvas.screenWidth);
        }
        if (offsetY.toWhole() >= board.pixelHeight - GameCanvas.screenHeight + 18) {
            offsetY.setWhole(board.pixelHeight - GameCanvas.screenHeight + 18);
        }
    }

    /** Awards the win bonus, shows the level-complete window, plays the win sting. */
    private void winLevel() {
        // The bonus is paid per remaining second. For example, 12 seconds left gives 240 in normal
        // mode and 480 in advanced mode.
        int bonus = GameAssets.advancedMode ? timeLeft * 40 : timeLeft * 20;
        addScore(bonus);
        GameAssets.lastScore = score;
        Windows.showLevelCompleteWindow(bonus);
        // Sound errors are swallowed, so the level-complete window stays up even if the sound
        // fails.
        try {
            GameAssets.playSound("win", 1);
        } catch (Exception e) {
            // sound failures are ignored
        }
    }

    /**
     * Advances to the next level after the level-complete window closes.
     * Unlocks the next stage if needed and opens the matching loading screen.
     */
    private static void nextLevel() {
        levelIndex++;
        if (!GameAssets.advancedMode) {
            // Unlock counters only ever rise, to one past the level just reached.
            if (levelIndex >= GameAssets.unlockedLevels) GameAssets.unlockedLevels = levelIndex + 1;
        } else {
            if (levelIndex >= GameAssets.unlockedAdvancedLevels) GameAssets.unlockedAdvancedLevels = levelIndex + 1;
        }
        // Past the last level, the unlock counter is capped at the level count. The loading screen
        // is then chosen from the advanced flags.
        if (levelIndex >= GameAssets.instance.levels.length) {
            if (!GameAssets.advancedMode) GameAssets.unlockedLevels = GameAssets.instance.levels.length;
            else GameAssets.unlockedAdvancedLevels = GameAssets.instance.levels.length;

            if ((!GameAssets.advancedMode && !GameAssets.advancedUnlocked)
                || (GameAssets.advancedMode && GameAssets.advancedUnlocked && !GameAssets.advancedFinished)) {
                new LoadingScreen(4);
            } else {
                new LoadingScreen(1);
            }
        } else {
            new LoadingScreen(2);
        }
    }

    /** Draws HUD background panels, score/coin/time labels, and active shield/boost panels. */
    private void drawHud(Graphics g) {
        g.drawImage(GameAssets.instance.hudTop, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameAssets.instance.hudBottom, 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        scoreLabel.paint(g);
        g.drawImage(GameAssets.instance.coinIcon, 2, 24, Graphics.TOP | Graphics.LEFT);
        progressLabel.paint(g);
        levelLabel.paint(g);
        g.drawImage(GameAssets.instance.timePanel, 75, GameCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        timeLabel.paint(g);
        if (shielded) {
            // Labels sit at 24 plus 2 or 3 glyph heights, so they line up with these icons at y 48
            // and 60 only when the glyph height is 12.
            g.drawImage(GameAssets.instance.shieldIcon, 2, 48, Graphics.TOP | Graphics.LEFT);
            shieldLabel.paint(g);
        }
        if (boosted) {
            g.drawImage(GameAssets.instance.boostIcon, 2, 60, Graphics.TOP | Graphics.LEFT);
            boostLabel.paint(g);
        }
    }

    /** Adds points to the score and refreshes the HUD. */
    private void addScore(int add) {
        score += add;
        refreshScore();
    }

    /** Pushes the current {@link #score} value to the score label and re-flashes it. */
    private void refreshScore() {
        scoreLabel.setText(score + "$");
        // This right-aligns the score 5 px from the edge, assuming fixed-width glyphs. With 7 px
        // glyphs, "120$" starts at screenWidth - 33.
        scoreLabel.setOffset(-5 + (GameCanvas.screenWidth - scoreLabel.getGlyphWidth() * scoreLabel.getText().length()), 2);
        scoreLabel.setStopCount(1);
        scoreLabel.startEffect(2, 3, fadeFactor);
    }

    /** Restores the score from {@link GameAssets#lastScore} when a level starts. */
    private void loadScore() {
        score = GameAssets.lastScore;
        refreshScore();
    }

    /** Counts a taken coin and starts the board's emitter when all are taken. */
    private void collectCoin() {
        coinsTaken++;
        if (coinsTaken == board.coinCount) board.startEmitter();
        refreshCoins();
    }

    /** Updates the coin progress label ({@code 2/5}) and flags completion with a flash. */
    private void refreshCoins() {
        progressLabel.setText("" + coinsTaken + "/" + board.coinCount);
        if (coinsTaken == board.coinCount) {
            // A completed count uses a stop count of -1, where the score label uses 1.
            progressLabel.setStopCount(-1);
            progressLabel.startEffect(2, 2, fadeFactor);
        } else {
            progressLabel.startEffect(-1, 0, null);
        }
    }

    /** Updates the on-screen time label. */
    private void refreshTime() {
        timeLabel.setText("" + timeLeft);
    }

    /** Updates the shield/boost countdown labels in the HUD. */
    private void refreshTimers() {
        shieldLabel.setText("" + shieldTimer);
        boostLabel.setText("" + boostTimer);
    }

    /** Same as the left soft key while a window is shown. */
    protected final void onAction() {
        if (GameAssets.isWindowShown()) {
            onLeftSoftKey();
        }
    }

    /** Soft-key 1: opens the menu window or dismisses the active window. */
    protected final void onLeftSoftKey() {
        if (!GameAssets.isWindowShown()) {
            Windows.showMenuWindow();
        }
        // These checks are independent ifs, not else-ifs, so one press can act on more than one
        // window. The closing checks skip windows already sliding out.
        if (Windows.isTimeoutWindowOpen() && !Windows.timeoutWindow.closing) {
            Windows.closeTimeoutWindow(false);
            Input.clearKeys();
            setSoftKeyImages(null, null);
            paused = false;
            // If shielded, die() returns and play resumes with timeLeft at 0, so the timeout
            // window reopens on the next second.
            die();
        }
        if (Windows.isReadyWindowOpen() && !Windows.readyWindow.closing) {
            Windows.closeReadyWindow(false);
            paused = false;
            showStartMessage();
        }
        if (Windows.isLevelCompleteWindowOpen() && !Windows.levelCompleteWindow.closing) {
            Windows.closeLevelCompleteWindow(false);
            nextLevel();
        }
        if (Windows.isNewScoreWindowOpen() && !Windows.newScoreWindow.closing) {
            Windows.closeNewScoreWindow(true);
            GameAssets.lastScore = 0;
            restart();
        }
        // The click sound plays on every press, even when no branch fired.
        GameAssets.playSound("click", 1);
    }

    /** Soft-key 2: toggles pause / dismisses windows. */
    protected final void onRightSoftKey() {
        GameAssets.playSound("click", 1);
        if (Windows.isReadyWindowOpen()) {
            Windows.closeReadyWindow(true);
            Windows.showMenuWindow();
        }
        // The pause toggles only when no window is shown or the shown window is the pause window.
        if (GameAssets.isWindowShown() && !Windows.isPauseWindowOpen()) {
            return;
        }
        paused = !paused;
        if (paused) Windows.showPauseWindow();
        else Windows.hidePauseWindow();
    }

    /** Pauses the game and shows the pause window if not already paused. */
    protected final void onHidden() {
        if (!paused) {
            paused = true;
            Windows.showPauseWindow();
        }
    }

    /** Hides the pause window and resumes if it is open. */
    protected final void onShown() {
        // Any open pause window is closed here, including one the player opened.
        if (Windows.isPauseWindowOpen()) {
            Windows.hidePauseWindow();
            paused = false;
        }
    }

    /** @return the column index the ball currently sits inside. */
    private int ballTileX() {
        // This rounds to the nearest tile. With tileSize 16, posX 40 gives (40 + 8) / 16 = 3.
        return (ball.posX.toWhole() + GameAssets.tileSize / 2) / GameAssets.tileSize;
    }

    /** @return the row index the ball currently sits inside. */
    private int ballTileY() {
        return (ball.posY.toWhole() + GameAssets.tileSize / 2) / GameAssets.tileSize;
    }

    /** Sets the soft-key images for the regular gameplay state. */
    public final void showStartMessage() {
        setSoftKeyImages(GameAssets.instance.menuFrames[3], GameAssets.instance.menuFrames[2]);
    }

    /** Sets the soft-key images to menu frames 0 and 1. */
    public final void showRetryMessage() {
        setSoftKeyImages(GameAssets.instance.menuFrames[0], GameAssets.instance.menuFrames[1]);
    }

    /** Sets only the left soft-key image (menu frame 0). */
    public final void showExitMessage() {
        setSoftKeyImages(GameAssets.instance.menuFrames[0], null);
    }

    /** Releases the board, sprites, labels, and any open window. */
    public final void dispose() {
        // All references are dropped, so paint() must not run on this scene after dispose.
        board.dispose();
        board = null;
        popupTop = null;
        flash = null;
        ball = null;
        shadow = null;
        indicator = null;
        popupBottom = null;
        progressLabel = null;
        levelLabel = null;
        scoreLabel = null;
        timeLabel = null;
        boostLabel = null;
        shieldLabel = null;
        Windows.clearWindows();
    }
}
