/*
 * Draws several layouts for a screen onto a Graphics target: a seat panel with wrapped text and
 * neighbouring seats, three seat markers, one row of tiles from discardTable, frame and background
 * decorations, and the player's tile area with highlights, other seats, a two-digit counter and
 * indicators. All drawing is relative to Assets.offsetX and Assets.offsetY, and the static sprite
 * arrays must be loaded before any method runs. Blinking comes from a frame counter such as tick
 * or inaccuarte: an item shows, or takes one frame, when the counter modulo 4 is 0 or 1, and the
 * other frame or nothing for the next two steps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends GameBase {

	public static String[] labels;
	public static Sprite[] sprites;

	public static Sprite[] tileSprites;

	private int[] tileValues = new int[145];

	private int counter;

	private int[][] slots = new int[17][4];

	private int[] columnStart = new int[4];

	private boolean active;
	private int phase;

	private int turn;

	private int cursor;
	private int busy2;

	private int index = -1;

	private int[] extraTiles = new int[5];

	public static int[][] seatTable = new int[][] {
		{0, 0, 0, 0, 0, 0},
		{1, 0, 0, 0, 0, 0},
		{2, 0, 0, 0, 0, 0},
		{3, 0, 0, 0, 0, 0},
	};

	private static int[] blockedSlots = { -1, -1, -1, -1 };

	private int scroll;

	private String[] labels2;

	private int tick;

	private int[] flags2;

	private int[][] discardTable;

	private boolean frozen;

	public boolean dialogOpen;

	private void drawBoard(Graphics g, int dir, int speed, boolean warrior,
			int inaccuarte) throws Exception {

		// Text comes from labels starting at index 14, so directions 0 to 7 read labels[14] to
		// labels[21].
		String text = labels[14 + dir];

		// When Assets.isReady is set and Shop.unlockStage is 1, odd directions show
		// Shop.promptText instead of their label.
		if (Assets.isReady && Shop.unlockStage == 1 && dir % 2 == 1) {
			text = Shop.promptText;
		}

		String[] as = TextUtil.splitLines(text);
		// The same lines are also kept in labels2, but only the local array as is drawn below.
		this.labels2 = TextUtil.splitLines(text);
		Assets.drawRowsC(g);
		Assets.drawPillars(g);

		sprites[8].draw(g, 3, Assets.offsetX, Assets.offsetY + 36);

		Assets.drawStage(g, 20);

		if (!warrior) {
			sprites[8].draw(g, 1, Assets.offsetX + 36,
					Assets.offsetY + 102);
			sprites[8].draw(g, 2, Assets.offsetX + 144,
					Assets.offsetY + 102);
		}

		fillTiles(g, sprites[3], 0, Assets.offsetX,
				Assets.offsetY + 162, 240, 72);

		// scroll picks the arrow: frame 13 near the bottom when at 0, otherwise frame 12 higher
		// up, and either only while inaccuarte % 4 is 0 or 1.
		if (scroll == 0) {
			if (inaccuarte % 4 == 0 || inaccuarte % 4 == 1) {
				Assets.sprites[1].draw(g, 13, Assets.offsetX + 222 - 6,
						Assets.offsetY + 216);
			}
		} else {
			if (inaccuarte % 4 == 0 || inaccuarte % 4 == 1) {
				Assets.sprites[1].draw(g, 12, Assets.offsetX + 222 - 6,
						Assets.offsetY + 168);
			}
		}

		if (!warrior) {
			resetClip(g);
			setColor(g, 0);
			// Rows that fit in 60 pixels: with lineHeight 15 this shows as[scroll] to as[scroll +
			// 3], and any row past the end of as is skipped.
			for (int i = 0; i < 60 / Assets.lineHeight; i++) {
				if (scroll + i < as.length) {
					drawText(g, as[scroll + i], Assets.offsetX + 30 - 12,
							Assets.offsetY + 144 + 27 + i * Assets.lineHeight);
				}
			}
		}

		Assets.sprites[0].draw(g, 12, Assets.offsetX,
				Assets.offsetY);

		boolean shopMode = Assets.isReady && Shop.unlockStage == 1;

		// The neighbouring seats skip over the blocked seat.
		int left = (dir - 1 + 8) % 8 != blockedSlots[0] ? (dir - 1 + 8) % 8
				: (dir - 2 + 8) % 8;
		// Only blockedSlots[0] is checked and the result wraps modulo 8: for dir 7, right is 0, or
		// 1 when seat 0 is blocked; for dir 0, left is 7, or 6 when seat 7 is blocked.
		int right = (dir + 1) % 8 != blockedSlots[0] ? (dir + 1) % 8
				: (dir + 2) % 8;

		Sprite sprite;

		// Without warrior, the left, current and right seats go at fixed positions and the method
		// returns before the animated layout.
		if (!warrior) {
			// In shop mode every odd seat uses Shop.sprites[0] instead of its own tileSprites
			// entry.
			sprite = shopMode && left % 2 != 0 ? Shop.sprites[0]
					: tileSprites[left];
			sprite.draw(g, 0, Assets.offsetX - 36, Assets.offsetY + 6);

			sprite = shopMode && dir % 2 != 0 ? Shop.sprites[0]
					: tileSprites[dir];
			sprite.draw(g, 0, Assets.offsetX + 78, Assets.offsetY + 24);

			sprite = shopMode && right % 2 != 0 ? Shop.sprites[0]
					: tileSprites[right];
			sprite.draw(g, 0, Assets.offsetX + 186, Assets.offsetY + 6);

			if (!shopMode || dir % 2 == 0) {
				tileSprites[8].draw(g, dir, Assets.offsetX + 72,
						Assets.offsetY + 144);
			}

			// Entries 1 to 3 of blockedSlots are compared with dir, and each match draws the same
			// marker at the same spot.
			for (int i = 1; i <= 3; i++) {
				if (blockedSlots[i] == dir) {
					sprites[8].draw(g, 0, Assets.offsetX + 120,
							Assets.offsetY + 36);
				}
			}
			return;
		}

		// With warrior, speed 1 draws the left and current seats from cardPositions rows 0 and 1,
		// and -1 draws the current and right seats from rows 2 and 3, with inaccuarte as the frame
		// index. Any other speed draws no seats.
		if (speed == 1) {
			sprite = shopMode && left % 2 != 0 ? Shop.sprites[0]
					: tileSprites[left];
			sprite.draw(g, 0,
					Assets.offsetX + Assets.cardPositions[0][inaccuarte][0],
					Assets.offsetY + Assets.cardPositions[0][inaccuarte][1]);

			sprite = shopMode && dir % 2 != 0 ? Shop.sprites[0]
					: tileSprites[dir];
			sprite.draw(g, 0,
					Assets.offsetX + Assets.cardPositions[1][inaccuarte][0],
					Assets.offsetY + Assets.cardPositions[1][inaccuarte][1]);
		} else if (speed == -1) {
			sprite = shopMode && dir % 2 != 0 ? Shop.sprites[0]
					: tileSprites[dir];
			sprite.draw(g, 0,
					Assets.offsetX + Assets.cardPositions[2][inaccuarte][0],
					Assets.offsetY + Assets.cardPositions[2][inaccuarte][1]);

			sprite = shopMode && right % 2 != 0 ? Shop.sprites[0]
					: tileSprites[right];
			sprite.draw(g, 0,
					Assets.offsetX + Assets.cardPositions[3][inaccuarte][0],
					Assets.offsetY + Assets.cardPositions[3][inaccuarte][1]);
		}
	}

	private static void drawMarkers(Graphics g, int elapsedTime)
			throws Exception {
		// num is 0 to 29, and each marker shows its second frame only on a tick where its own
		// randomInt(0, 30) draw equals num.
		int num = elapsedTime % 30;

		// Column 0 of seatTable rows 3, 2 and 1 picks the sprites for the left, top and right
		// markers; row 0 is not used here.
		tileSprites[seatTable[3][0]].draw(g, 0, Assets.offsetX - 18,
				Assets.offsetY + 48);
		if (num == GameBase.randomInt(0, 30)) {
			tileSprites[seatTable[3][0]].draw(g, 1, Assets.offsetX - 18
					+ 24, Assets.offsetY + 78);
		}

		tileSprites[seatTable[2][0]].draw(g, 0, Assets.offsetX + 78,
				Assets.offsetY + 12);
		if (num == GameBase.randomInt(0, 30)) {
			tileSprites[seatTable[2][0]].draw(g, 1, Assets.offsetX + 78
					+ 24, Assets.offsetY + 42);
		}

		tileSprites[seatTable[1][0]].draw(g, 0, Assets.offsetX + 180,
				Assets.offsetY + 48);
		if (num == GameBase.randomInt(0, 30)) {
			tileSprites[seatTable[1][0]].draw(g, 1, Assets.offsetX + 180
					+ 24, Assets.offsetY + 78);
		}
	}

	private void drawHand(Graphics g, int dir) throws Exception {

		fillTiles(g, sprites[3], 0, Assets.offsetX,
				Assets.offsetY + 60, 240, 72);
		sprites[3].draw(g, 13, Assets.offsetX + 6, Assets.offsetY + 60);

		// n2 equals 98 - 14 * count for counts 1 to 9, which keeps the row centred on x 112. For
		// example, a count of 2 gives n2 70, so the tiles land at 98 and 126. Any other count
		// leaves n2 at 0.
		int n2 = 0;
		if (discardTable[slots[dir][0]][0] == 1) {
			n2 = 42 * 2;
		} else if (discardTable[slots[dir][0]][0] == 2) {
			n2 = 35 * 2;
		} else if (discardTable[slots[dir][0]][0] == 3) {
			n2 = 28 * 2;
		} else if (discardTable[slots[dir][0]][0] == 4) {
			n2 = 21 * 2;
		} else if (discardTable[slots[dir][0]][0] == 5) {
			n2 = 14 * 2;
		} else if (discardTable[slots[dir][0]][0] == 6) {
			n2 = 7 * 2;
		} else if (discardTable[slots[dir][0]][0] == 7) {
			n2 = 0;
		} else if (discardTable[slots[dir][0]][0] == 8) {
			n2 = -7 * 2;
		} else if (discardTable[slots[dir][0]][0] == 9) {
			n2 = -14 * 2;
		}

		// The row of discardTable is chosen by slots[dir][0]. Element 0 holds the count and
		// elements 1 to count hold the tile values, drawn 28 pixels apart.
		for (int i = 1; i <= discardTable[slots[dir][0]][0]; i++) {

			drawTileFaceBig(g, discardTable[slots[dir][0]][i],
					Assets.offsetX + n2 + i * 14 * 2, Assets.offsetY + 96,
					5 * 2);
		}

	}

	private static void drawFrame(Graphics g, int tile, int tile2)
			throws Exception {

		Assets.drawPillars(g);

		// tile and tile2 pick frames 10 + value, with fixed frames 14 and 15 placed after each of
		// them.
		sprites[2].draw(g, 10 + tile, Assets.offsetX + 6, Assets.offsetY);
		sprites[2].draw(g, 14, Assets.offsetX + 6 + 24, Assets.offsetY);
		sprites[2]
				.draw(g, 10 + tile2, Assets.offsetX + 6 + 48, Assets.offsetY);
		sprites[2].draw(g, 15, Assets.offsetX + 6 + 72, Assets.offsetY);

		sprites[1].draw(g, 17, Assets.offsetX, Assets.offsetY + 24);
		sprites[1].draw(g, 18, Assets.offsetX + 60, Assets.offsetY + 24);
		sprites[1].draw(g, 18, Assets.offsetX + 60 + 60, Assets.offsetY + 24);
		sprites[1].draw(g, 19, Assets.offsetX + 60 + 60 + 60,
				Assets.offsetY + 24);
		sprites[1].draw(g, 20, Assets.offsetX, Assets.offsetY + 12 + 84);
		sprites[1].draw(g, 20, Assets.offsetX + (60 + 60 + 60 + 12),
				Assets.offsetY + 12 + 84);

		Assets.drawStage(g, 30);

	}

	private static void drawBackground(Graphics g) throws Exception {
		sprites[1].draw(g, 21, Assets.offsetX, Assets.offsetY + 12 + 84);
		// Frame 22 fills the gap between the end pieces at x 48, 96 and 144.
		for (int i = 1; i <= 3; i++) {
			sprites[1].draw(g, 22, Assets.offsetX + 48 * i, Assets.offsetY + 12
					+ 84);
		}
		sprites[1].draw(g, 23, Assets.offsetX + (60 + 60 + 60 + 12),
				Assets.offsetY + 12 + 84);

		for (int i = 0; i <= 4; i++) {
			sprites[1].draw(g, 24, Assets.offsetX + 48 * i, Assets.offsetY + 12
					+ 84 + 12 + 60);
		}

		sprites[11].draw(g, 0, Assets.offsetX + 30, Assets.offsetY + 126);

	}

	private void drawPlayerArea(Graphics g) throws Exception {
		// gap grows by 6 at every third tile, so tiles 0 to 2 use 6, tiles 3 to 5 use 12, and so
		// on, which leaves a space between groups of three.
		int gap = 6;
		if (flags2[0] == 1) {
			for (int i = 0; i < 4; i++) {
				sprites[1].draw(g, tick % 4 != 0 && tick % 4 != 1 ? 26 : 25,
						Assets.offsetX + 84 * i - 12, Assets.offsetY + 198 - 4);
			}
		}

		// Tiles already laid out; every third one starts a new group.
		for (int i = 0; i < columnStart[0]; i++) {
			if (i != 0 && i % 3 == 0) {
				gap += 6;
			}
			// A tile that follows a -1 slot is drawn raised by 5 above a face drawn with -1. A -10
			// slot draws two copies of the previous tile, one raised by 5.
			if (i != 0 && slots[i - 1][0] == -1) {
				drawTileFace(g, -1, Assets.offsetX + gap + i * 11,
						Assets.offsetY + 240 - 19 - 2);
				drawTileFace(g, slots[i][0], Assets.offsetX + gap + i * 11,
						Assets.offsetY - 5 + 240 - 19 - 2);
			} else if (slots[i][0] == -10) {
				drawTileFace(g, slots[i - 1][0], Assets.offsetX + gap + i * 11,
						Assets.offsetY + 240 - 19 - 2);
				drawTileFace(g, slots[i - 1][0], Assets.offsetX + gap + i * 11,
						Assets.offsetY - 5 + 240 - 19 - 2);
			} else {
				drawTileFace(g, slots[i][0], Assets.offsetX + gap + i * 11,
						Assets.offsetY + 240 - 19 - 2);
			}
		}

		boolean firstPending = true;
		boolean secondPending = true;
		// Loose tiles run from columnStart[0] to slot 15 at 14-pixel steps; slot 16 is handled
		// separately below.
		for (int i = columnStart[0]; i < 16; i++) {
			if (!dialogOpen) {
				drawTileFaceBig(g, slots[i][0], Assets.offsetX + i * 14,
						Assets.offsetY + 218, 0);
			}
			if (cursor == i && turn == 0 && busy2 == 1) {
				sprites[4].draw(g, tick % 4 != 0 && tick % 4 != 1 ? 45 : 44,
						Assets.offsetX + i * 14, Assets.offsetY + 213);
			}
			// When index is above 0, the first slot matching extraTiles[index] and the first
			// matching extraTiles[index + 1] are each marked once. Because of the else-if, one
			// slot takes at most one of the two marks, and index + 1 must stay below 5.
			if (index > 0 && firstPending && extraTiles[index] == slots[i][0]) {
				sprites[4].draw(g, tick % 4 != 0 && tick % 4 != 1 ? 45 : 44,
						Assets.offsetX + i * 14, Assets.offsetY + 213);
				firstPending = false;
			} else if (index > 0 && secondPending
					&& extraTiles[index + 1] == slots[i][0]) {
				sprites[4].draw(g, tick % 4 != 0 && tick % 4 != 1 ? 45 : 44,
						Assets.offsetX + i * 14, Assets.offsetY + 213);
				secondPending = false;
			}
		}

		// Slot 16 appears at the right edge only while turn is 0, busy2 is 1 and the area is not
		// frozen.
		if (turn == 0 && busy2 == 1 && !frozen) {
			drawTileFaceBig(g, slots[16][0], Assets.offsetX + 226,
					Assets.offsetY + 218, 0);
			if (cursor == 16 && !frozen) {
				sprites[4].draw(g, tick % 4 != 0 && tick % 4 != 1 ? 45 : 44,
						Assets.offsetX + 226, Assets.offsetY + 213);
			}
		}

		// The other seats are drawn after the player's tiles, in this fixed order.
		drawWestTiles(g);
		drawHandBacks(g, 1);
		drawNorthTiles(g);
		drawHandBacks(g, 2);
		drawHandBacks(g, 3);
		drawEastTiles(g);

		sprites[4].draw(g, 48, Assets.offsetX + 6 - 1, Assets.offsetY + 198);
		if (GameOptions.mode == 0) {
			sprites[2].draw(g, 16, Assets.offsetX + 36, Assets.offsetY + 192);
		}

		// Negative values are clamped to 0 and the value is split into two digit frames, so 37
		// draws frames 3 and 7. A value above 99 gives a tens frame above 9.
		if (counter < 0) {
			counter = 0;
		}
		int tens = counter / 10;
		int ones = counter % 10;
		sprites[2].draw(g, tens, Assets.offsetX + 12, Assets.offsetY + 198);
		sprites[2].draw(g, ones, Assets.offsetX + 24, Assets.offsetY + 198);

		// flags2 needs at least four entries; each entry set to 1 draws its own indicator.
		if (flags2[0] == 1) {
			sprites[2].draw(g, 18, Assets.offsetX + 60, Assets.offsetY + 204);
		}
		if (flags2[1] == 1) {
			sprites[4].draw(g, 62, Assets.offsetX + 179, Assets.offsetY + 101);
		}
		if (flags2[2] == 1) {
			sprites[4].draw(g, 60, Assets.offsetX + 60, Assets.offsetY + 99);
		}
		if (flags2[3] == 1) {
			sprites[4].draw(g, 61, Assets.offsetX + 5, Assets.offsetY + 180);
		}
	}

}
