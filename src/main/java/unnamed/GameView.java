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
			if (GameScreen.current.clearColor != -1){
				// Clip and fill reach two pixels past every edge so no strip of the previous frame
				// survives, and a clear color of -1 skips the fill entirely.
				g.setClip(-2, -2, GameScreen.display.getWidth() + 4, GameScreen.display.getHeight() + 4);
				g.setColor(GameScreen.current.clearColor);
				g.fillRect(-2, -2, GameScreen.display.getWidth() + 4, GameScreen.display.getHeight() + 4);
			}
			g.setFont(GameScreen.font);
			if (GameScreen.current.parent != null) {
				GameScreen.current.parent.paint(g);
			}
			GameScreen.current.paint(g);
		} catch (Exception e) {
		}
	}

	/**
	 * Each press sets the bit for its game action, so codes with no game action all land on bit 0;
	 * bits build up until something else clears the mask.
	 */
	public final void keyPressed(int code) {
		int action;
		try {
			action = super.getGameAction(code);
		} catch (Exception e) {
			action = 0;
		}

		this.pressedKeys |= 1 << action;
		GameScreen.current.handleKey(code, action);
	}

	public final void keyReleased(int code) {
		int action;
		try {
			action = super.getGameAction(code);
		} catch (Exception e) {
			action = 0;
		}

		this.releasedKeys |= 1 << action;
		GameScreen.current.keyReleased();
	}

	/**
	 * Only pauses when this canvas is still the active one, so hiding a view that was already
	 * replaced never pauses the current screen.
	 */
	public final void hideNotify() {
		if (GameScreen.activeCanvas() == this) {
			GameScreen.setState(2);
		}

	}

	public final void showNotify() {
		GameScreen.setState(1);
	}

	public final void sizeChanged(int w, int h) {
		GameScreen.resize(w, h);
	}

	public GameView() {
		super(false);
		super.setFullScreenMode(true);
	}
}
