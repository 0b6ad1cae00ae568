/*
 * Holds a position as two whole-pixel integer coordinates.
 */
package game.graphics;

final class Point {
    public int pixelX, pixelY; 
}
