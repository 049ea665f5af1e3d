/*
 * Keeps one image and a source rectangle for each frame in parallel arrays. load fills the image
 * through Storage and the rectangles from the given rows. drawFrame copies one rectangle
 * untransformed with its top-left corner at the given point.
 */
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

    public static SpriteSheet load(String path, short[][] rects, Callback callback) throws IOException {
		SpriteSheet sheet = new SpriteSheet();
		sheet.image = Storage.loadImage(path);
		sheet.srcX = new int[rects.length];
		sheet.srcY = new int[rects.length];
		sheet.srcWidth = new int[rects.length];
		sheet.srcHeight = new int[rects.length];
		
		// Each row is ordered width, height, x, y. For example, {16,24,32,0} makes a 16x24 frame
		// taken from (32,0).
		for(int i = 0; i < rects.length; i++) {
			sheet.srcX[i] = rects[i][2];
			sheet.srcY[i] = rects[i][3];
			sheet.srcWidth[i] = rects[i][0];
			sheet.srcHeight[i] = rects[i][1];
		}

		// The callback may be null. It runs only after the image and every frame rectangle are
		// set.
		if(callback != null) {
			callback.update();
		}
		return sheet;
	}

	/**
	 * Instances come only from load, which fills every field.
	 */
	private SpriteSheet() {
	}
}
