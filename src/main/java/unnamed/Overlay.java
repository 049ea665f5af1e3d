/*
 * Draws Texts.message in white at the top left of the canvas. It first undoes the caller's
 * translation and clip so the position is measured from the canvas corner. Both are restored
 * afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Overlay {

	private static final char[] FPS_PREFIX = {
		'f', 'p', 's', '=',
		'0', '0', '0'};

	private static final char[] MEM_SUFFIX = {
		'0', '0', '0', '0',
		'|',
		'0', '0', '0', '0'};

	private static final StringBuffer buffer = new StringBuffer(1024);

	/**
	 * Returns rows after drawing, or 0 when there is no text. The text is anchored at its
	 * baseline, so passing the line height as y keeps the first line on screen.
	 */
	private static int drawText(Graphics g, int x, int y, int rows, String str) {
		if(str == null) {
			return 0;
		}
        
		g.drawString(str, x, y, Graphics.BASELINE | Graphics.LEFT);
		return rows;
	}

	public static void drawOverlay(Graphics g) {
		int translateX = g.getTranslateX();
		int translateY = g.getTranslateY();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// Translating by the negative of the current translation puts the origin at the canvas
		// corner. The saved values are applied again at the end in the same order.
		g.translate(-translateX, -translateY);
		g.setClip(0, 0, GameApp.canvas.getWidth(), GameApp.canvas
				.getHeight());
		int lineHeight = GameApp.getDefaultFont().getHeight();
		int beginRow = lineHeight;
		GameApp.setColor(g, 0xffffff);

		beginRow = drawText(g, 4, lineHeight, beginRow, Texts.message);

		g.translate(translateX, translateY);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	private Overlay() {
	}
}
