/*
 * Runs a MIDP game as a chain of screen states, sharing the display, canvas, screen size and the
 * latest command input through static fields. init must run first: it creates the canvas and the
 * root state. The first changeState call starts run on a new thread, which calls update on the
 * current state and moves to whatever state it returns until update returns null or runState drops
 * to 0. Commands reach inputCode and inputAction through commandAction, and states poll those
 * fields while waitFrame paces frames, repaints and blocks during a pause.
 */
package unnamed;

import au.Authorize;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameApp implements Runnable, CommandListener {
	/**
	 * Set by the error paths in run and showFatalError; exit skips its closing message once it is
	 * true.
	 */
	public static boolean errorOccurred = false;
	public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * End time of the previous waitFrame call, used to subtract time already spent from the next
	 * frame's delay.
	 */
	private static volatile long lastFrameTime;
	public static Display display;
	public static MIDlet midlet;
	public static Canvas canvas;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * currentState is the state whose update is running; rootState, made by init, is the Runnable
	 * that changeState starts and the listener for dialog commands.
	 */
	public static GameApp currentState;
	public static GameApp rootState;
	/**
	 * 0 stops the state loops and makes waitFrame return false, run sets 1, and 2 pauses waitFrame
	 * and requests a full redraw.
	 */
	public static volatile int runState;
	public static Command okCommand;
	public static Command backCommand;
	public String okLabel;
	public String backLabel;
	public GameApp parentState;
	public int backgroundColor;
	/**
	 * Last command received: -6 for OK, -7 for back, 0 when none is waiting.
	 */
	public static volatile int inputCode = 0;
	public static volatile int inputAction = 0;
	/**
	 * inputPending and resetPending let requestReset, called while input is being handled, defer
	 * the clearing until clearInput.
	 */
	private volatile boolean inputPending;
	private static volatile boolean resetPending;
	private static Random random = new Random(System.currentTimeMillis());
	private static boolean dialogDone;

	/**
	 * Marks input as pending and cancels any deferred reset, so the new values survive until
	 * clearInput.
	 */
	public final void setInput(int code, int action) {
		this.inputPending = true;
		resetPending = false;
		inputCode = code;
		inputAction = action;
	}

	public final void clearInput() {
		this.inputPending = false;
		if (resetPending) {
			resetInput();
		}
	}

	public static void resetInput() {
		inputCode = 0;
		inputAction = 0;
	}

	public final void requestReset() {
		resetPending = true;
		if (!this.inputPending) {
			resetInput();
		}
	}

	public void onEnter() {
	}

	public void paint(Graphics g) {
	}

	public GameApp update() throws Exception {
		return null;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Blocks the calling thread, polling every 100 ms, until the display reports the screen as
	 * current.
	 */
	public static void showScreen(Displayable screen) {
		display.setCurrent(screen);
		while (display.getCurrent() != screen) {
			sleep(100L);
		}
	}

	public static void showMessage(String text) {
		showDialog("訊息", text, "確定", null);
	}

	/**
	 * Without onConfirm, adds an OK command routed to rootState and polls dialogDone every 200 ms;
	 * with onConfirm, runs it on this thread once the form is shown. Both paths then restore the
	 * previous screen.
	 */
	public static void showDialog(String title, String text, String okLabel, Runnable onConfirm) {
		Displayable previous = display.getCurrent();
		sleep(200L);
		Form form = new Form(title);
		form.append(text);
		if (onConfirm == null) {
			form.addCommand(new Command(okLabel, Command.OK, 1));
			form.setCommandListener(rootState);
			showScreen(form);
			// Cleared only after the form is shown; any command handled by commandAction sets it
			// again and ends the wait.
			dialogDone = false;
			while (!dialogDone) {
				sleep(200L);
			}
		} else {
			showScreen(form);
			onConfirm.run();
		}
		showScreen(previous);
	}

	/**
	 * Screen size is read once here from the new canvas; only resize changes it later.
	 */
	public static void init(MIDlet midlet) {
		display = Display.getDisplay(midlet);
		GameApp.midlet = midlet;
		canvas = new Texts();
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		currentState = rootState = new GameApp();
	}

	public static int getRunState() {
		return runState;
	}

	public static void setRunState(int state) {
		runState = state;
		currentState.onEnter();
		if (state == 2) {
			Callback.setRedrawAll(true);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Pauses to keep frames ms apart: with ms 100 and 30 ms already spent since the last frame, it
	 * sleeps 70 ms; after 120 ms it does not sleep.
	 */
	public static boolean waitFrame(long ms) {
		if (runState == 0) {
			return false;
		}
		if (runState == 2) {
			// Input is dropped before the pause, so a key press that arrived before it is not
			// acted on afterward.
			currentState.clearInput();
			resetInput();
			Sound saved = Sound.current;
			// A missing sound counts as loop count 1, so nothing is resumed after the pause.
			int loopCount = (saved == null ? 1 : saved.loopCount);
			Sound.stopCurrent();
			while (runState == 2) {
				sleep(150L);
			}
			// Only a sound whose loop count was 0 (endless) before the pause is restarted.
			if ((saved != null) && (loopCount == 0)) {
				try {
					saved.play(0);
				} catch (Exception e) {
				}
			}
		}
		repaintCanvas();
		Thread.yield();
		long delay = ms - (System.currentTimeMillis() - lastFrameTime);
		if (delay > 0L) {
			sleep(delay);
		}
		lastFrameTime = System.currentTimeMillis();
		return true;
	}

	public static void clipToScreen(Graphics g) {
		// Undoes the current translation so the clip covers the whole screen from its top-left
		// corner.
		g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth, canvas.getHeight());
	}

	public static void repaintCanvas() {
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public static Displayable getCanvas() {
		return canvas;
	}

	/**
	 * A null label leaves that label as it is; an empty string clears it to null.
	 */
	public final void setLabels(String okLabel, String backLabel) {
		if (okLabel != null) {
			this.okLabel = (okLabel.length() == 0 ? null : okLabel);
		}
		if (backLabel != null) {
			this.backLabel = (backLabel.length() == 0 ? null : backLabel);
		}
		if (currentState == this) {
			refreshCommands();
		}
	}

	/**
	 * Clears pending input and brings the canvas back to the front if a dialog or other screen is
	 * showing.
	 */
	public final void refreshCommands() {
		resetInput();
		// The command labels are compared, but the result is not used
		if ((okCommand == null ? this.okLabel == null : okCommand.getLabel().equals(this.okLabel))
				&& (backCommand == null ? this.backLabel == null
						: backCommand.getLabel().equals(this.backLabel))) {
		}
		if (display.getCurrent() != canvas) {
			showScreen(canvas);
		}
	}

	/**
	 * The first call, made while the root state is current, hands next to a new thread and returns
	 * at once. Later calls run the nested states on the caller's thread, then restore the caller
	 * as current.
	 */
	public static void changeState(GameApp next) throws Exception {
		if (currentState == rootState) {
			currentState = next;
			new Thread(rootState).start();
		} else {
			GameApp current = currentState;
			do {
				next.refreshCommands();
				currentState = next;
				next = next.update();
			} while ((runState != 0) && (next != null));
			current.refreshCommands();
			currentState = current;
		}
	}

	/**
	 * Any Throwable ends the loop, shows two messages, marks the error, and then the program
	 * exits.
	 */
	public void run() {
		runState = 1;
		try {
			GameApp next = currentState;
			do {
				next.refreshCommands();
				currentState = next;
				next = next.update();
			} while ((runState != 0) && (next != null));
			currentState = rootState;
		} catch (Throwable e) {
			showMessage("記憶體不足, 無法繼續執行程式");
			errorOccurred = true;
			showMessage("範例遊戲公司\n客服電話：\n02-55550100\n服務時間：\nAM10:00~PM7:00");
		}
		exit();
	}

	public static boolean isAuthorized() throws Exception {
		// A result above 9 counts as not authorized; 9 or less returns true.
		if (Authorize.authorize() > 9) {
			return false;
		}
		return true;
	}

	public void commandAction(Command c, Displayable d) {
		// OK and back become codes -6 and -7 unless the canvas is locked; every command also ends
		// a waiting dialog.
		if ((c == okCommand) && (!((Texts) canvas).locked)) {
			setInput(-6, 0);
		} else if ((c == backCommand) && (!((Texts) canvas).locked)) {
			setInput(-7, 0);
		}
		dialogDone = true;
	}

	public static void setColorRgb(Graphics g, int red, int green, int blue) {
		// Each channel is shifted and then masked to 8 bits: (255, 128, 0) gives 0xFF8000, and a
		// red of 256 contributes nothing.
		g.setColor(16711680 & red << 16 | 65280 & green << 8 | 255 & blue);
	}

	public static void setColor(Graphics g, int rgb) {
		g.setColor(rgb);
	}

	public static Font getDefaultFont() {
		return defaultFont;
	}

	public static void showFatalError(int[] codes, String message) {
		String msg;
		if (message != null) {
			msg = message;
		} else {
			msg = "打的不過癮嗎? 快到\"示範遊戲城\", 快去下載最超值好玩的遊戲.";
		}
		// Blocks on the message dialog, then asks the platform to open the URL that Authorize
		// builds from codes.
		openUrl(Authorize.getUrl(1, codes), msg);
		errorOccurred = true;
		exit();
	}

	public static void openUrl(String url, String message) {
		if (message != null) {
			showMessage(message);
		}
		try {
			// Failures of the platform request are ignored, so exit still follows.
			midlet.platformRequest(url);
		} catch (Throwable e) {
		}
	}

	public static void exit() {
		// runState is set to 0 before the closing dialog, so state loops and waitFrame stop.
		runState = 0;
		Sound.stopCurrent();
		if ((!errorOccurred) && (Authorize.getStatus() == 1)) {
			showMessage("打的不過癮嗎? 快到\"示範遊戲城\", 快去下載最超值好玩的遊戲.");
		}
		midlet.notifyDestroyed();
	}

	public static void drawString(Graphics g, String text, int x, int y) {
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws a 3x3 frame set stretched over an area using corner, edge and middle frames. Tile size
	 * comes from baseFrame, and counts round down: width 50 with 16-pixel tiles gives 3 columns
	 * using frame offsets 0, 1, 2, and the 2 spare pixels are left undrawn.
	 */
	public static void drawTiledImage(Graphics g, SpriteSheet sprite, int baseFrame, int x, int y, int width,
			int height) {
		int tileWidth = sprite.srcWidth[baseFrame];
		int tileHeight = sprite.srcHeight[baseFrame];
		int cols = width / tileWidth;
		int rows = height / tileHeight;
		// Frames form a 3x3 grid: row offset 0/3/6, column offset 0/1/2
		for (int row = 0; row < rows; row++) {
			// The first row is checked first, so a single row uses only the top frames.
			int rowOffset = (row == 0 ? 0 : (row == rows - 1 ? 6 : 3));
			for (int col = 0; col < cols; col++) {
				int frame = baseFrame + (col == 0 ? 0 : (col == cols - 1 ? 2 : 1)) + rowOffset;
				sprite.drawFrame(g, frame, x + col * tileWidth, y + row * tileHeight);
			}
		}
	}

	/**
	 * Returns a value from min to max-1: min 1 and max 4 give 1 plus a value from 0 to 2.
	 */
	public static int nextRandom(int min, int max) {
		int value = random.nextInt();
		if (value < 0) {
			value = -value;
		}
		return min + value % (max - min);
	}

	/**
	 * Swaps element 0 with a random element from index 1 up, between 0 and 7*length-1 times.
	 */
	public static void shuffle(int[] arr) {
		int iterations = nextRandom(0, arr.length * 7);
		while (true) {
			if (iterations-- <= 0) {
				break;
			}
			int index = nextRandom(1, arr.length);
			int temp = arr[index];
			arr[index] = arr[0];
			arr[0] = temp;
		}
	}

	public static int stringWidth(Font f, String str) {
		if (f == null) {
			return 0;
		}
		if ((str == null) || (str.length() == 0)) {
			return 0;
		}
		return f.stringWidth(str);
	}

	/**
	 * Keeps empty fields: "a,,b" gives "a", "" and "b", a trailing separator adds an empty last
	 * field, and "" gives a single empty string.
	 */
	public static final String[] split(String str, char sep) {
		if (str == null) {
			return null;
		}
		Vector parts = new Vector();
		int start = 0;
		while (start != -1) {
			int end = str.indexOf(sep, start);
			if (end == -1) {
				parts.addElement(str.substring(start));
				start = -1;
			} else {
				parts.addElement(str.substring(start, end));
				start = end + 1;
			}
		}
		String[] result = new String[parts.size()];
		for (int i = 0; i < parts.size(); i++) {
			result[i] = ((String) parts.elementAt(i));
		}
		return result;
	}

	// Base-class members that the other versions' screens call and that nothing above provides.

	public static int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Height of one text line in the default font; withSpacing adds the 2 pixels kept between
	 * lines, as Task.lineHeight and Assets.lineHeight do.
	 */
	public static int getLineHeight(boolean withSpacing) {
		return getDefaultFont().getHeight() + (withSpacing ? 2 : 0);
	}

	public static void drawImage(Graphics g, javax.microedition.lcdui.Image img, int x, int y) {
		g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Debug output only: the phone shows nothing, the emulator's console gets the line.
	 */
	public static void log(String text) {
		System.out.println(text);
	}

	public static void logError(String text) {
		System.err.println(text);
	}

	/**
	 * Follows a canvas size change. Offsets that classes computed from the old size when they
	 * were loaded keep their values.
	 */
	public static void resize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}
}
