package game.graphics;

import app.util.FixedDecimal;

final class Particle {
    public AnimatedSprite image;
    public FixedDecimal position;
    public int lifeLeft;
    public int delay; 
}
