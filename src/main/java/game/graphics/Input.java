/*
 * Holds key and pointer state in static fields shared across the game. Key flags are indexed by
 * action: 0 up, 1 down, 2 left, 3 right, 4 fire, and 16 and 17 for the soft keys. Each consume
 * method returns a flag and clears it when consume is true, so a press is handled once; passing
 * false only reads it.
 */
package game.graphics;

public final class Input { 
    public static boolean pointerDown;
    public static int pointerX, pointerY;
    public static boolean keyStates[] = new boolean[0x13];
    
    public static boolean consumeUp(boolean consume) {
        boolean state = keyStates[0];
        if (consume) keyStates[0] = false;
            
        return state;
    }

    public static boolean consumeDown(boolean consume) {
        boolean state = keyStates[1];
        if (consume) keyStates[1] = false;
             
        return state;
    }
    
    public static boolean consumeLeft(boolean consume) {
        boolean state = keyStates[2];
        if (consume) keyStates[2] = false;
             
        return state;
    }

    public static boolean consumeRight(boolean consume) {
        boolean state = keyStates[3];
        if (consume) keyStates[3] = false;
              
        return state;
    }
   
    public static boolean consumeFire(boolean consume) {
        boolean state = keyStates[4];
        if (consume) keyStates[4] = false;
              
        return state;
    }
    
    public static boolean consumeLeftSoftKey(boolean consume) {
        boolean state = keyStates[16];
        if (consume) keyStates[16] = false;
             
        return state;
    }

    public static boolean consumeRightSoftKey(boolean consume) {
        boolean state = keyStates[17];
        if (consume) keyStates[17] = false;
             
        return state;
    }
  
    /**
     * Clears every key flag; the pointer fields are left unchanged.
     */
    public static void clearKeys() {
        for (int i = 0; i < keyStates.length; i++) {
            keyStates[i] = false;
        }
    }
    
    /**
     * Bounds are inclusive on all sides, so x 0 and w 10 accept pointerX 0 to 10; the test always
     * fails while the pointer is up.
     */
    public static boolean isPointerIn(int x, int y, int w, int h) {
        return (pointerX >= x && pointerY >= y && pointerX <= x + w && pointerY <= y + h && pointerDown);
    }
}
