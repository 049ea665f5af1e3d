/*
 * Full-screen canvas that routes painting and key events to GameApp.currentState and maps
 * visibility changes to run states. Painting layers the parent state, then the current state, then
 * the overlay. Key events set bitmasks and are forwarded to the current state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class Texts extends GameCanvas {

    public Texts() {
        super(false);
        setFullScreenMode(true);
    }

    /**
     * Paints the current game state, preceded by an optional full-screen
     * background fill.
     */
    public final void paint(Graphics g) {
        // Any exception during painting is dropped, so one failing frame does not stop later
        // paints.
        try {
            if (GameApp.currentState.backgroundColor != -1) {
                // The clip and fill extend 2 pixels past each edge so the background covers the
                // whole screen.
                g.setClip(-2, -2, GameApp.canvas.getWidth() + 4, GameApp.canvas.getHeight() + 4);
                g.setColor(GameApp.currentState.backgroundColor);
                g.fillRect(-2, -2, GameApp.canvas.getWidth() + 4, GameApp.canvas.getHeight() + 4);
            }

            g.setFont(GameApp.defaultFont);
            if (GameApp.currentState.parentState != null) {
                GameApp.currentState.parentState.paint(g);
            }

            GameApp.currentState.paint(g);
            Overlay.drawOverlay(g);
        } catch (Exception e) {
        }
    }

    /**
     * Records and forwards key-down events to the current state.
     */
    public final void keyPressed(int key) {
        int action = 0;

        try {
            // getGameAction can throw for keys it cannot map; action then stays 0.
            action = getGameAction(key);
        } catch (Exception ex) {
        }

        // One bit per game action, so action 8 sets 0x100; bits only accumulate here.
        pressedKeys |= 1 << action;

        GameApp.currentState.setInput(key, action);
        // Key codes -6 and -7 latch softKeyUsed, which nothing here resets.
        if (!softKeyUsed && (key == -6 || key == -7)) {
            softKeyUsed = true;
        }
    }

    /**
     * Records and forwards key-up events to the current state.
     */
    public final void keyReleased(int key) {
        int action = 0;

        try {
            action = getGameAction(key);
        } catch (Exception e) {
        }

        releasedKeys |= 1 << action;

        // Input is cleared on any release, regardless of which key went up.
        GameApp.currentState.clearInput();
    }

    public final void pointerPressed(int x, int y) {
    }

    /**
     * Pauses the game when this canvas is hidden while it is the current one.
     */
    public final void hideNotify() {
        if (GameApp.getCanvas() == this) {
            GameApp.setRunState(2);
        }
    }

    /**
     * Resumes the game when the canvas is shown again.
     */
    public final void showNotify() {
        GameApp.setRunState(1);
    }

    public int pressedKeys;
    public int releasedKeys;
    public static String message = "";
    public boolean softKeyUsed = false;
    public boolean locked = false;
}
