/*
 * Full-screen canvas that hands painting and key events to GameApp.currentState and reports
 * visibility and size changes to GameApp. paint fills the screen plus a 2-pixel margin with the
 * state's backgroundColor unless that is -1. It then paints any parentState first, so a nested
 * state appears over it, and swallows exceptions. Key events OR the bit for their game action into
 * pressedKeys or releasedKeys before notifying the state.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
	public int pressedKeys;
	public int releasedKeys;

	public final void paint(Graphics g) {
		try {
			if (GameApp.currentState.backgroundColor != -1){
				g.setClip(-2, -2, GameApp.canvas.getWidth() + 4, GameApp.canvas.getHeight() + 4);
				g.setColor(GameApp.currentState.backgroundColor);
				g.fillRect(-2, -2, GameApp.canvas.getWidth() + 4, GameApp.canvas.getHeight() + 4);
			}
			g.setFont(GameApp.defaultFont);
			if (GameApp.currentState.parentState != null) {
				GameApp.currentState.parentState.paint(g);
			}
			GameApp.currentState.paint(g);
		} catch (Exception e) {
		}
	}

	public final void keyPressed(int code) {
		int action;
		try {
			action = super.getGameAction(code);
		} catch (Exception e) {
			action = 0;
		}

		// Action 8 sets bit 256; a failed lookup uses action 0, which sets bit 1.
		this.pressedKeys |= 1 << action;
		GameApp.currentState.setInput(code, action);
	}

	public final void keyReleased(int code) {
		int action;
		try {
			action = super.getGameAction(code);
		} catch (Exception e) {
			action = 0;
		}

		this.releasedKeys |= 1 << action;
		GameApp.currentState.clearInput();
	}

	public final void hideNotify() {
		if (GameApp.getCanvas() == this) {
			GameApp.setRunState(2);
		}

	}

	public final void showNotify() {
		GameApp.setRunState(1);
	}

	public final void sizeChanged(int w, int h) {
		GameApp.resize(w, h);
	}

	public GameView() {
		super(false);
		super.setFullScreenMode(true);
	}
}
