/*
 * Mutable state of one emitter particle: sprite, angle, life, delay.
 */
package game.graphics;

import app.util.FixedDecimal;

final class Particle {
    public AnimatedSprite image;
    public FixedDecimal direction;
    public int lifeLeft;
    public int delay; 
}
