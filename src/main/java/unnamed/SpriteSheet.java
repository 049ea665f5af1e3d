package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {

	public Image image;
	public int[] srcX;
	public int[] srcY;
	public int[] srcWidth;
	public int[] srcHeight;

    public final void drawFrame(Graphics g, int frame, int x, int y) {
        g.drawRegion(this.image, srcX[frame], srcY[frame],
				srcWidth[frame], srcHeight[frame], Sprite.TRANS_NONE,
				x, y, Graphics.TOP | Graphics.LEFT);
	}

    public static SpriteSheet load(String path, short[][] data, Callback callback) throws IOException {
		SpriteSheet ss = new SpriteSheet();
		ss.image = Storage.loadImage(path);
		ss.srcX = new int[data.length];
		ss.srcY = new int[data.length];
		ss.srcWidth = new int[data.length];
		ss.srcHeight = new int[data.length];
		
		for(int i = 0; i < data.length; i++) {
			ss.srcX[i] = data[i][2];
			ss.srcY[i] = data[i][3];
			ss.srcWidth[i] = data[i][0];
			ss.srcHeight[i] = data[i][1];
		}

		if(callback != null) {
			callback.update();
		}
		return ss;
	}

	private SpriteSheet() {
	}
}
