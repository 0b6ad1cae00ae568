/*
 * Runs a fixed pool of particles that spawn at driftX, driftY, travel straight along random
 * angles, die after a set number of steps and then respawn. Each update moves every live particle
 * by the sine and cosine of its angle times scaleFactor and counts down its life. Each dead
 * particle counts down a delay before it respawns, and paint draws only the live ones. In
 * finiteBurst mode spawning stops after particleCount spawns, and the emitter finishes once all
 * particles are dead. Nothing moves until start sets running.
 */
package game.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.util.FixedDecimal;
import app.util.Trig;

public final class Emitter {    
    private Particle particles[];
    
    private Image particleImage;
    private AnimatedSprite particleTemplate;
    
    /**
     * respawnDelay is the life, in updates, that each spawn receives. staggerStep spaces the first
     * spawns and is the wait after a death. spawnedCount and liveCount decide when a finite burst
     * is complete.
     */
    private int particleCount, liveCount, spawnedCount, respawnDelay, staggerStep;
   
    public int driftX, driftY;
    public FixedDecimal scaleFactor = new FixedDecimal(1);
    
    public boolean mirrored, finiteBurst, finished;
    public boolean running = false;

    public Emitter (AnimatedSprite template, int count, int respawn, int stagger) {
        particleCount = count;
        spawnedCount = 0;
        
        respawnDelay = respawn;
        staggerStep = stagger;
        
        // The template is built before initParticles runs, so createParticle copies its frames
        // instead of using particleImage.
        particleTemplate = new AnimatedSprite (template.getFrames());
        particleTemplate.setFrameOrder(template.getFrameOrder());
        particleTemplate.startAnimation(template.frameDelay);

        initParticles();
    }

    private void initParticles() {
        driftX = 0;
        driftY = 0;
        mirrored = false;
        finiteBurst = false;
        
        particles = new Particle[particleCount];
        
        for (int i = 0; i < particles.length; i++) {
            particles[i] = createParticle();
            // Initial delays are 0, s, 2s and so on. With stagger 1, particles 0 and 1 spawn on
            // the first update (their delays drop to -1 and 0), particle 2 on the second update
            // and particle 3 on the third.
            particles[i].delay = staggerStep * i;
        }
    }

    /**
     * Only clears the counters; particles keep their current life and delay.
     */
    public final void start() {
        running = true;
        spawnedCount = 0;
        liveCount = 0;
        finished = false;
    }

    public final void randomizeDirections() {
        for (int i = 0; i < particles.length; i++) {
            particles[i].direction.setValue(GameCanvas.randomInt((int) Trig.TWO_PI.getValue()));
        }
    }

    public final void update() {
        if (running) {
            for (int i = 0; i < particles.length; i++) {
                if (particles[i].lifeLeft > 0) {
                    // Sine drives x and cosine drives y, so angle 0 moves straight along +y; each
                    // step moves a particle scaleFactor units along its angle.
                    FixedDecimal shift = Trig.sin(particles[i].direction);
                    particles[i].image.posX.add(FixedDecimal.product(shift, scaleFactor)); 

                    shift = Trig.cos(particles[i].direction);
                    particles[i].image.posY.add(FixedDecimal.product(shift, scaleFactor));

                    particles[i].lifeLeft--;
                    
                    // A particle also dies when its animation finishes, even if it has life left.
                    if (particles[i].lifeLeft <= 0 || particles[i].image.isFinished()) {
                        particles[i].lifeLeft = 0;
                        // With staggerStep 1, a dead particle respawns on the very next update,
                        // since its delay drops to 0 there.
                        particles[i].delay = staggerStep;
                        
                        particles[i].image.setVisible(false);
                        liveCount--;
                    }
                } else if (finiteBurst && spawnedCount >= particleCount) {
                    // do nothing
                } else {
                    particles[i].delay--;
                  
                    if (particles[i].delay <= 0) {
                        particles[i].lifeLeft = respawnDelay;
                        particles[i].image.setVisible(true);
                        
                        if (particleTemplate != null) {
                            particles[i].image.startAnimation(particleTemplate.frameDelay);  
                        }
                        
                        // Respawn reads the current drift point, so moving driftX, driftY
                        // relocates only future spawns.
                        particles[i].image.posX.setWhole(driftX);
                        particles[i].image.posY.setWhole(driftY);

                        spawnedCount++;
                        liveCount++;
                    }
                }
            }

            // Finishing needs every allowed spawn used and every particle dead; without
            // finiteBurst the emitter runs until running is cleared.
            if (finiteBurst && spawnedCount >= particleCount && liveCount <= 0) {
                finished = true;
                running = false;
            }
        }
    }
    
    public final void paint(Graphics g) {
        if (!finished && running) {
            for (int i = 0; i < particles.length; i++) {
                if (particles[i].lifeLeft > 0) {
                    particles[i].image.absolute = mirrored;
                    particles[i].image.draw(g); 
                }
            }
        }
    }

    /**
     * New particles start dead, with delay 0 and a random angle from 0 up to the raw fixed-point
     * value of two pi.
     */
    private Particle createParticle() {
        Particle p = new Particle();

        if (particleTemplate == null) {
            p.image = new AnimatedSprite(particleImage);
        } else {
            p.image = new AnimatedSprite(particleTemplate.getFrames());
            p.image.setFrameOrder(particleTemplate.getFrameOrder());
            p.image.startAnimation(particleTemplate.frameDelay);
        }

        p.image.posX.setWhole(driftX);
        p.image.posY.setWhole(driftY);
        p.lifeLeft = 0;
        
        int angle = GameCanvas.randomInt((int) Trig.TWO_PI.getValue());
        p.direction = new FixedDecimal();
        p.direction.setValue(angle);
        p.delay = 0;
        
        return p;
    }
}
