/*
 * A GameApp state that shows one page of text, chosen by the constructor's mode, word-wrapped by
 * wrapText into lines. update sets the soft-key labels, enables painting and polls input every 100
 * ms. handleKey pages through the lines by linesPerPage, or sets finished to end the loop. onEnter
 * may raise startRequested, and the update loop answers it by switching to a SplashScreen built
 * with the player data's title sound. paint draws the scene, the visible lines and extra artwork
 * when highlight is 10.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPage extends GameApp {

    /**
     * Written by handleKey and read by the update loop; reaching 1 ends the loop.
     */
    private volatile int finished;

    /**
     * Index in lines of the first line shown; each step moves it a whole page.
     */
    public int scrollOffset;

    public final int lineHeight;


    /**
     * With a lineHeight of 15 this gives 150 / 15 = 10 lines per page.
     */
    public final int linesPerPage;

    private String[] lines;
    private boolean ready;
    private int mode;
    private int align;
    /**
     * Only mode 0 sets this to 10, which makes paint also draw the extra artwork.
     */
    private int highlight;
    private int tickCount;
    private SplashScreen pendingScreen;
    public boolean startRequested;

    public TextPage(final int pageMode) {
        this.ready = false;
        this.startRequested = false;
        this.lineHeight = Assets.lineHeight;
        this.linesPerPage = 150 / lineHeight;
        this.mode = pageMode;
        this.highlight = -1;

        String text = "";
        // Any mode other than 0 to 2 keeps the empty text, which wraps to a single empty line.
        switch (mode) {
            case 0:
                text = Assets.playerData.getTitle();
                this.align = 0;
                this.highlight = 10;
                break;
            case 1:
                text = MainMenu.labels[1];
                this.align = 1;
                break;
            case 2:
                text = Assets.stringHeaders[0];
                this.align = 1;
                break;
        }
        lines = wrapText(text);
    }

    public final void paint(final Graphics g) {
        // Nothing is drawn until update has set its footer text, so early repaints show a blank
        // frame.
        if (ready) {
            Assets.drawScene(g, 15, false, 4, 1);
            Assets.clipToScreen(g);
            Assets.sprites[0].drawFrame(g, 10, Assets.offsetX, Assets.offsetY);
            drawLines(g, lines);
            System.out.println(" ");
            Assets.drawStage(g, 10);
            if (highlight == 10) {
                Assets.drawExtras(g, 4);
            }
            Assets.drawFrame(g);
        }
    }

    // Breaks text into lines of at most 192 pixels; '*' forces a line break
    public static String[] wrapText(final String text) {
        // Text is cut into tokens at each break character: every character at or above 256 ends
        // its own token, space and '*' are left out of the token, and other punctuation stays
        // attached. Tokens are appended to the current line until the running width passes 192.
        // Null text gives a null result.
        String[] result = null;
        if (text != null) {
            final StringBuffer buffer = new StringBuffer();
            final Vector lines = new Vector();
            final int lastIndex = text.length() - 1;
            int width = 0;
            int start = 0;
            for (int index = 0; index <= lastIndex; ++index) {
                final char ch = text.charAt(index);
                if (index == lastIndex || ch >= 256 || ch == '*' || ch == ' ' || ch == '-' || ch == ',' || ch == '.' || ch == '?' || ch == '!' || ch == ':' || ch == ';') {
                    // Example: in "ab cd" the space at index 2 yields "ab", and the last index 4
                    // yields "cd" including its final character.
                    final String word = text.substring(start, index + ((ch == '*' || ch == ' ') ? 0 : 1));
                    final int wordWidth = stringWidth(getDefaultFont(), word);
                    width += wordWidth;
                    // The word that overflows starts the next line, so the new width is just that
                    // word's width.
                    if (width > 192) {
                        width = wordWidth;
                        lines.addElement(buffer.toString());
                        buffer.setLength(0);
                    }
                    buffer.append(word);
                    if (ch == ' ') {
                        // The space counts toward the width after the word, so it can push the
                        // next word onto a new line.
                        width += GameApp.defaultFont.charWidth(' ');
                        buffer.append(' ');
                    }
                    // A forced break flushes the line even if it is short, and restarts the width
                    // at 0.
                    if (ch == '*') {
                        width = 0;
                        lines.addElement(buffer.toString());
                        buffer.setLength(0);
                    }
                    start = index + 1;
                }
            }
            // The last line is always added, so "" gives one empty line and a trailing '*' gives a
            // trailing empty line.
            lines.addElement(buffer.toString());
            buffer.setLength(0);
            final int size = lines.size();
            result = new String[size];
            for (int i = 0; i < size; ++i) {
                result[i] = (String) lines.elementAt(i);
            }
        }
        return result;
    }

    private void drawLines(final Graphics g, final String[] lines) {
        clipToScreen(g);
        setColor(g, 0);
        // Draws at most linesPerPage lines starting at scrollOffset, and stops early on the last
        // page.
        for (int i = 0; i < linesPerPage; ++i) {
            if (scrollOffset + i < lines.length) {
                // Left-aligned text starts at offsetX + 24; centred text adds the same 6 px shift
                // after centring.
                drawString(g, lines[scrollOffset + i], ((align == 0) ? (Assets.offsetX + 30 - 12) : ((getScreenWidth() - stringWidth(getDefaultFont(), lines[scrollOffset + i])) / 2)) + 6, Assets.offsetY + 27 + i * lineHeight);
            }
        }
    }

    private void handleKey() {
        // Input codes -6 and -7 close the page right away, before any action is checked.
        if (inputCode == -6 || inputCode == -7) {
            finished = 1;
        } else {
            switch (inputAction) {
                case 1:
                case 2: // UP/LEFT
                    // Paging back clamps at 0: with 10 lines per page, an offset of 8 or of 10
                    // both become 0.
                    scrollOffset = ((scrollOffset > linesPerPage) ? (scrollOffset - linesPerPage) : 0);
                    break;
                case 5:
                case 6: // DOWN/RIGHT
                    // Moves forward only if the next page has a line to show: with 25 lines,
                    // offset 20 stays at 20 because 30 is not below 25.
                    scrollOffset = ((scrollOffset + linesPerPage < lines.length) ? (scrollOffset + linesPerPage) : scrollOffset);
                    break;
                case 8: // FIRE/SELECT
                    // Selecting waits a total of 800 ms before closing.
                    waitFrame(500L);
                    waitFrame(300L);
                    finished = 1;
                    break;
            }
        }
        // Clears the input so the update loop does not handle the same key again on its next tick.
        resetInput();
    }

    public final GameApp update() throws Exception {
        // Mode 2 sets only the first label, to header 11; other modes set only the second, to
        // header 8.
        setLabels(mode == 2 ? Assets.stringHeaders[11] : "", (mode == 2) ? "" : Assets.stringHeaders[8]);
        // paint draws nothing until this is set.
        ready = true;
        scrollOffset = 0;
        finished = 0;
        while (finished != 1) {
            // The splash is shown from this loop, not from onEnter, so the UI thread never
            // blocks in show.
            if (startRequested) {
                if (pendingScreen == null) {
                    pendingScreen = new SplashScreen(Assets.playerData.getTitleSound());
                }
                this.startRequested = false;
                // The parent is set before changeState so the splash has this page as its
                // parentState.
                pendingScreen.parentState = this;
                changeState(pendingScreen);
                // Cleared so a later request builds a new splash screen.
                pendingScreen = null;
            }
            ++tickCount;
            waitFrame(100L);
            // Ticks with no action and no input code skip handleKey.
            if (inputAction == 0 && inputCode == 0) {
                continue;
            }
            handleKey();
        }
        return null;
    }

    public final void onEnter() {
        // Only mode 0 accepts the request, and only when the run state is 2.
        if (getRunState() == 2 && mode == 0) {
            startRequested = true;
        }
    }
}
