/*
 * A GameApp state that draws a centred prompt on a filled band across the screen. It waits in
 * update until any input arrives, then starts the optional music with play(0) and returns null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends GameApp {

    private Sound music;

    private String prompt;

    private int promptX;

    private int promptY;

    private int width;

    private int height;

    private int textColor;

    private int backColor;

    public SplashScreen(final Sound music) {
        // The music is stored only when a non-null sound is passed in; otherwise it stays null and
        // update plays nothing.
        this.music = null;
        this.prompt = "請按任意鍵繼續";
        this.textColor = 0xffffff;
        this.backColor = 0;
        if (music != null) {
            this.music = music;
        }
        this.width = getScreenWidth();
        this.height = getLineHeight(true);
        this.promptY = (getScreenHeight() - getLineHeight(true)) / 2;
        this.promptX = (getScreenWidth() - stringWidth(getDefaultFont(), prompt)) / 2;
    }

    public final void paint(final Graphics g) {
        setColor(g, backColor);
        g.fillRect(0, promptY, width, height);
        setColor(g, textColor);
        drawString(g, prompt, promptX, promptY);
    }

    public final GameApp update() throws Exception {
        resetInput();
        Sound.stopCurrent();
        // Polls every 100 ms; resetInput just before this ensures an earlier key press does not
        // end the wait at once.
        while (inputCode == 0) {
            waitFrame(100L);
        }
        if (this.music != null) {
            this.music.play(0);
        }
        return null;
    }
}
