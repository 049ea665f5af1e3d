/*
 * Shows one of three texts word-wrapped into lines and paged by screen rows: the game title
 * left-aligned (mode 0), or a progress text (mode 1) or string-table entry (mode 2), both centred.
 * The constructor wraps the text. update sets the command labels, then polls input every 100 ms
 * until OK, back or action 8 ends it, and returns null so the caller's state resumes. paint draws
 * nothing until update has run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextScreen extends GameApp {
	private volatile int doneFlag;
	public int scrollOffset;
	public final int lineHeight;
	public final int visibleRows;
	private String[] lines;
	private boolean ready;
	private int mode;
	private int alignment;
	private int tickCount;

	public TextScreen(int mode) {
		this.ready = false;
		this.lineHeight = Task.lineHeight;
		// Rows that fit in 150 pixels: a line height of 14 gives 10 rows.
		this.visibleRows = 150 / this.lineHeight;
		this.mode = mode;
		String content = "";
		switch (this.mode) {
		case 0:
			content = Task.gameData.getTitle();
			this.alignment = 0;
			break;
		case 1:
			content = Progress.texts[1];
			this.alignment = 1;
			break;
		case 2:
			content = Task.stringTable[0];
			this.alignment = 1;
			break;
		}
		this.lines = wrapText(content);
	}

	public final void paint(Graphics g) {
		if (!this.ready) {
			return;
		}
		Task.drawGameBoard(g, 15, false, 4, 1);
		Task.clipToScreen(g);
		Task.spriteSets[0].drawFrame(g, 10, Task.offsetX, Task.offsetY);
		drawLines(g, this.lines);
		System.out.println(" ");
	}

	/**
	 * Breaks only after a space, the listed punctuation, '*', a character of code 256 or above, or
	 * the last character, so ASCII words stay whole. Lines are limited to 192 pixels, null returns
	 * null, and "" returns one empty line.
	 */
	public static String[] wrapText(String text) {
		String[] result = null;
		if (text != null) {
			StringBuffer buffer = new StringBuffer();
			Vector lines = new Vector();
			int lastIndex = text.length() - 1;
			int lineWidth = 0;
			int start = 0;
			for (int i = 0; i <= lastIndex; i++) {
				int code = text.charAt(i);
				// Lines may break after wide characters and punctuation; '*' forces a new line
				if ((i != lastIndex) && (code < 256) && (code != '*') && (code != ' ') && (code != '-') && (code != ',')
						&& (code != '.') && (code != '?') && (code != '!') && (code != ':') && (code != ';')) {
					continue;
				}
				// The space or '*' itself is left out of the word; a space is added after the
				// width check, and '*' ends the line without being drawn.
				String word = text.substring(start, i + (((code == '*') || (code == ' ')) ? 0 : 1));
				int wordWidth = GameApp.stringWidth(GameApp.getDefaultFont(), word);
				if ((lineWidth += wordWidth) > 192) {
					lineWidth = wordWidth;
					lines.addElement(buffer.toString());
					buffer.setLength(0);
				}
				buffer.append(word);
				if (code == ' ') {
					buffer.append(' ');
					lineWidth += GameApp.defaultFont.charWidth(' ');
				}
				if (code == '*') {
					lineWidth = 0;
					lines.addElement(buffer.toString());
					buffer.setLength(0);
				}
				start = i + 1;
			}
			lines.addElement(buffer.toString());
			buffer.setLength(0);
			result = new String[lines.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = (String) lines.elementAt(i);
			}
		}
		return result;
	}

	private void drawLines(Graphics g, String[] lines) {
		GameApp.clipToScreen(g);
		GameApp.setColor(g, 0);
		for (int i = 0; i < this.visibleRows; i++) {
			if (this.scrollOffset + i < lines.length) {
				// Mode 0 starts at offsetX + 18; the others are centred on the screen width. Both
				// are then shifted right by 6.
				int textX = (this.alignment == 0) ? Task.offsetX + 30 - 12
						: (GameApp.getScreenWidth()
								- GameApp.stringWidth(GameApp.getDefaultFont(), lines[this.scrollOffset + i])) / 2;
				GameApp.drawString(g, lines[this.scrollOffset + i], textX + 6, Task.offsetY + 19 + 8 + i * lineHeight);
			}
		}
	}

	private void handleInput() {
		// Input is cleared after each call, so one press moves at most one page.
		if ((GameApp.inputCode == -6) || (GameApp.inputCode == -7)) {
			this.doneFlag = 1;
		} else {
			switch (GameApp.inputAction) {
			case 1:
			case 2:
				// Pages back by one screen: offset 25 with 10 rows goes to 15, and offset 10 goes
				// to 0.
				this.scrollOffset = (this.scrollOffset > this.visibleRows ? this.scrollOffset - this.visibleRows : 0);
				break;
			case 5:
			case 6:
				// Moves forward only if the next page starts inside the text: with 25 lines and 10
				// rows, 0 goes to 10, then 20, then stays.
				this.scrollOffset = (this.scrollOffset + this.visibleRows < this.lines.length
						? this.scrollOffset + this.visibleRows
						: this.scrollOffset);
				break;
			case 8:
				GameApp.waitFrame(500L);
				GameApp.waitFrame(300L);
				this.doneFlag = 1;
			}
		}
		GameApp.resetInput();
	}

	public final GameApp update() throws Exception {
		switch (this.mode) {
		case 2:
			// Mode 2 offers only the OK label and the other modes only back; the empty string
			// removes the other label.
			setLabels(Task.stringTable[11], "");
			break;
		default:
			setLabels("", Task.stringTable[8]);
		}
		this.ready = true;
		// Each run of update starts again from the first page.
		this.scrollOffset = 0;
		this.doneFlag = 0;
		while (this.doneFlag != 1) {
			this.tickCount += 1;
			GameApp.waitFrame(100L);

			if ((GameApp.inputAction != 0) || (GameApp.inputCode != 0)) {

				handleInput();
			}
		}
		return null;
	}
}
