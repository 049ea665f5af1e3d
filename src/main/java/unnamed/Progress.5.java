/*
 * Runs the table for a four-seat tile game: it deals the wall into four hands, moves claimed
 * discards and declared kongs into a hand's meld rows, and paints the table, the player's hand and
 * the claim buttons. The wall lives in cells with its count at index 0, and each hand is a column
 * of grid whose rows below columnSizes are melds and whose later rows are concealed tiles. The
 * discard pile also keeps its count at index 0, with the top tile at that index. dealInitialTiles
 * must run before any claim; addPong, claimKong and declareKong rewrite one column in place and
 * re-sort its concealed rows, and the draw methods read the same arrays every frame. Emptying the
 * wall or a full board ends the round as a draw by setting phase 11 and bumping the shared round
 * counters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Progress extends GameApp {
	/**
	 * Sheet 1 holds the action buttons, sheet 2 the wind, dealer and block markers, and sheet 3
	 * the frame behind the offered discard.
	 */
	public static SpriteSheet[] sprites;
	/**
	 * Only sheet 8 is used here, for the per-seat character frames in display mode 0.
	 */
	public static SpriteSheet[] tileSprites;
	/**
	 * Starts at 2; every draw-ending path sets 11, and drawHand adds seat details only in phase
	 * 14.
	 */
	private int phase = 2;
	/**
	 * Wall: cells[0] is the tile count and cells[1..count] the tiles; every removal shifts later
	 * entries left so the live range stays packed.
	 */
	private int[] cells = new int[145];
	/**
	 * Set to wall count minus 16 at the deal; every wall removal lowers both this and the count,
	 * so the round ends by draw while about 16 tiles are still in the wall.
	 */
	private int remaining;
	/**
	 * Indexed [row][seat]. Rows below columnSizes[seat] are melds in groups of three, rows up to
	 * 15 concealed tiles, and row 16 holds a seventeenth tile taken in by a claim. In meld rows
	 * -1, value, -11 is a concealed kong and -10 in the middle of a triple marks a kong.
	 */
	private int[][] grid = new int[17][4];
	/**
	 * Row 0 holds a count per seat and rows 1..count tiles drawn to the right of that seat's hand.
	 */
	public static int[][] blockStats = new int[9][4];
	private int[] cardCounts = new int[17];
	/**
	 * Index 0 is the count and the top discard sits at that index; each claim reads it and then
	 * lowers the count.
	 */
	private int[] discardPile = new int[90];
	/**
	 * Meld rows per seat; every claim adds exactly 3, so it stays a multiple of three.
	 */
	private int[] columnSizes = new int[4];
	private boolean canDraw;
	private boolean canClosedKong;
	private boolean declared;
	private boolean canWin;
	/**
	 * Set to the previously current seat when a claimed kong is the fourth kong of a hand, and to
	 * -1 when a declared one is.
	 */
	private int counter;
	private int activePile;
	/**
	 * Seat that made the last claim.
	 */
	private int currentColumn;
	/**
	 * Set to 1 by addPong and to 0 by the kong paths; drawActions uses it to show the offered
	 * discard and action 3.
	 */
	private int busy;
	/**
	 * Selected action id 0..4, or 5 for the fixed button at the right end of the bar.
	 */
	private int cursor2;
	/**
	 * The discard being offered or claimed.
	 */
	private int cardValue;
	private int[] choices = new int[5];
	private int seatWind = 0;
	/**
	 * Chooses how many prearranged sets dealInitialTiles gives seats 1 to 3: 4 gives three, 3 two,
	 * 2 one, anything else none.
	 */
	private int animPhase = 0;
	private int[] buffer = new int[20];
	/**
	 * Column 0 is each seat's character frame; row 0 column 1 equal to 1 enables action 3.
	 */
	public static int[][] characterFrames = { { 0, 0, 0, 0, 0, 0 },
			{ 1, 0, 0, 0, 0, 0 }, { 2, 0, 0, 0, 0, 0 },
			{ 3, 0, 0, 0, 0, 0 } };
	private int colorPhase;
	/**
	 * Slide-in countdown for the action bar, lowered once per drawActions call until it reaches 0.
	 */
	private int maxRetries;
	/**
	 * A 1 at a seat draws marker frame 18 beside that seat's row.
	 */
	private int[] blockedColumns;
	/**
	 * 0 shows character frames, 1 winds with dealer and seat markers, 2 score panels.
	 */
	private int displayMode;
	private boolean canAddedKong;

	private void drawActions(final Graphics graphics) {
		// The discard is shown only while busy is 0 or action 4 is selected.
		if (busy == 0 || cursor2 == 4) {
			Progress.sprites[3].drawFrame(graphics, 14, GameCanvas.offsetX + 84, GameCanvas.offsetY + 84);
			drawDiscardTile(graphics, cardValue, GameCanvas.iconX, GameCanvas.iconY, 10);
		}
		// Counts offered actions and doubles as the next free slot, so buttons stay packed in the
		// fixed order 0 to 4.
		int n = 0;
		// Row 0 holds the normal frame of each offered action, row 1 its highlighted frame
		int[][] array = { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
		if (canDraw) {
			array[0][0] = 0;
			array[1][0] = 6;
			++n;
		}
		if (declared) {
			array[0][n] = 1;
			array[1][n] = 7;
			++n;
		}
		if (canClosedKong) {
			array[0][n] = 2;
			array[1][n] = 8;
			++n;
		}
		// Action 3 is offered only to seat 0 right after its pong, when no added kong is possible.
		if (characterFrames[0][1] == 1 && currentColumn == 0 && busy == 1
				&& !canAddedKong) {
			array[0][n] = 3;
			array[1][n] = 9;
			++n;
		}
		if (canWin) {
			array[0][n] = 4;
			array[1][n] = 10;
			++n;
		}
		final int n2 = GameCanvas.offsetY + 156;
		// Lowered before use, so the bar starts shifted right and settles one step per frame; with
		// two buttons and maxRetries 3 the first offset is 24 * 2 = 48 pixels.
		if (maxRetries > 0) {
			--maxRetries;
		}
		// Each extra button moves the layout base left by 24 (90, 66, 42, 18) while the right
		// button stays at offsetX + 204, e.g. 78 + 36 + 90 for one and 78 + 60 + 66 for two, so
		// the bar grows leftward.
		if (n == 1) {
			final int n3 = 18 * maxRetries;
			Progress.sprites[1].drawFrame(graphics, 12, GameCanvas.offsetX + 78 + 90 + n3, n2);
			Progress.sprites[1].drawFrame(graphics, (cursor2 == 5) ? 11 : 5, GameCanvas.offsetX + 78 + 36 + 90 + n3, n2 + 6);
			// A button uses its highlighted frame when cursor2 equals its action id, which is also
			// its normal frame number.
			Progress.sprites[1]
					.drawFrame(
							graphics,
							(cursor2 == array[0][n - 1]) ? array[1][n - 1]
									: array[0][n - 1],
							GameCanvas.offsetX + 78 + 12 + 90 + n3, n2 + 6);
		} else if (n == 2) {
			final int n4 = 24 * maxRetries;
			Progress.sprites[1].drawFrame(graphics, 12, GameCanvas.offsetX + 78 + 66 + n4, n2);
			Progress.sprites[1].drawFrame(graphics, 13, GameCanvas.offsetX + 78 + 78 + 66 + n4, n2);
			Progress.sprites[1].drawFrame(graphics, (cursor2 == 5) ? 11 : 5, GameCanvas.offsetX
					+ 78 + 24 + 36 + 66 + n4, n2 + 6);
			for (int i = 0; i < n; ++i) {
				Progress.sprites[1]
						.drawFrame(
								graphics,
								(cursor2 == array[0][i]) ? array[1][i]
										: array[0][i],
								GameCanvas.offsetX + 78 + 12 + 24 * i + 66
										+ n4, n2 + 6);
			}
		} else if (n == 3) {
			final int n5 = 30 * maxRetries;
			Progress.sprites[1].drawFrame(graphics, 12, GameCanvas.offsetX + 78 + 42 + n5, n2);
			for (int j = 0; j <= 1; ++j) {
				Progress.sprites[1].drawFrame(graphics, 13, GameCanvas.offsetX + 78 + 78 + 24 * j + 42 + n5, n2);
			}
			Progress.sprites[1].drawFrame(graphics, (cursor2 == 5) ? 11 : 5, GameCanvas.offsetX
					+ 78 + 48 + 36 + 42 + n5, n2 + 6);
			for (int k = 0; k < n; ++k) {
				Progress.sprites[1]
						.drawFrame(
								graphics,
								(cursor2 == array[0][k]) ? array[1][k]
										: array[0][k],
								GameCanvas.offsetX + 78 + 12 + 24 * k + 42
										+ n5, n2 + 6);
			}
		} else if (n == 4) {
			final int n6 = 36 * maxRetries;
			Progress.sprites[1].drawFrame(graphics, 12, GameCanvas.offsetX + 78 + 18 + n6, n2);
			for (int l = 0; l <= 2; ++l) {
				Progress.sprites[1].drawFrame(graphics, 13, GameCanvas.offsetX + 78 + 78 + 24 * l + 18 + n6, n2);
			}
			Progress.sprites[1].drawFrame(graphics, (cursor2 == 5) ? 11 : 5, GameCanvas.offsetX
					+ 78 + 72 + 36 + 18 + n6, n2 + 6);
			for (int n7 = 0; n7 < n; ++n7) {
				Progress.sprites[1]
						.drawFrame(
								graphics,
								(cursor2 == array[0][n7]) ? array[1][n7]
										: array[0][n7],
								GameCanvas.offsetX + 78 + 12 + 24 * n7 + 18
										+ n6, n2 + 6);
			}
		}
	}

	private void dealInitialTiles() {
		// Every removal during the deal lowers both this and the wall count, so this stays 16
		// below the count.
		this.remaining = this.cells[0] - 16;
		int n = 0;
		for (int i = 1; i < 4; ++i) {
			// n keeps the number of prefilled rows, the same for every seat since animPhase does
			// not change in the loop.
			switch (this.animPhase) {
			case 4: {
				n = 9;
				pickSequence(i, 0);
				pickSequence(i, 3);
				pickSequence(i, 6);
				continue;
			}
			case 3: {
				n = 6;
				pickSequence(i, 0);
				pickSequence(i, 3);
				continue;
			}
			case 2: {
				n = 3;
				pickSequence(i, 0);
				continue;
			}
			}
		}
		// Rows from n to 15 of seats 1 to 3 are filled at random, giving each 16 tiles; row 16
		// stays untouched.
		for (int j = 1; j < 4; ++j) {
			for (int k = n; k < 16; ++k) {
				this.grid[k][j] = drawPoolTile();
			}
		}
		// The player's seat gets no prearranged sets.
		for (int l = 0; l < 16; ++l) {
			this.grid[l][0] = drawPoolTile();
		}
	}

	// Deals either a run or a triplet into three rows of the given column
	private void pickSequence(final int n, final int n2) {
		// A result of 2 forces a triplet; other results try a run.
		final int nextRandom = GameApp.nextRandom(0, 4);
		boolean b = true;
		while (b) {
			// Retries with fresh random picks until one fits, removing nothing from the wall on a
			// miss.
			final int n3 = GameApp.nextRandom(8, this.cells[0]) - 8;
			final int n4 = this.cells[n3];
			// Tiles above 29 can only form triplets; a triplet needs countInLog to report more
			// than two copies.
			if (nextRandom == 2 || n4 > 29) {
				if (countInLog(this.cells[n3]) > 2) {
					this.grid[n2][n] = removeTile(n4);
					this.grid[1 + n2][n] = removeTile(n4);
					this.grid[2 + n2][n] = removeTile(n4);
					b = false;
				}
			} else {
				// Only tiles whose last digit is 1 to 7 can be the middle of a run, and both
				// neighbours must be available: a pick of 24 deals 23, 24, 25 into rows n2 to n2 +
				// 2.
				if (n4 % 10 <= 0 || n4 % 10 >= 8) {
					continue;
				}
				if (countInLog(n4 - 1) <= 0) {
					continue;
				}
				if (countInLog(n4 + 1) <= 0) {
					continue;
				}
				this.grid[n2][n] = removeTile(n4 - 1);
				this.grid[1 + n2][n] = removeTile(n4);
				this.grid[2 + n2][n] = removeTile(1 + n4);
				b = false;
			}
		}
	}

	private void addPong(final int n) {
		this.cardValue = this.discardPile[this.discardPile[0]];
		// Swaps the first copy of the discard into row columnSizes, then the next copy into the
		// row after it.
		for (int i = this.columnSizes[n]; i < 16; ++i) {
			if (this.grid[i][n] == this.cardValue) {
				this.grid[i][n] = this.grid[this.columnSizes[n]][n];
				break;
			}
		}
		for (int j = 1 + this.columnSizes[n]; j < 16; ++j) {
			if (this.grid[j][n] == this.cardValue) {
				this.grid[j][n] = this.grid[1 + this.columnSizes[n]][n];
				break;
			}
		}
		// The hand gains the claimed tile, so the tile at the third meld row is kept in spare row
		// 16 before that row is overwritten.
		this.grid[16][n] = this.grid[2 + this.columnSizes[n]][n];
		this.grid[this.columnSizes[n]][n] = (this.grid[1 + this.columnSizes[n]][n] = (this.grid[2 + this.columnSizes[n]][n] = this.cardValue));
		this.columnSizes[n] += 3;
		// Re-sorts only the concealed rows, now including row 16.
		sortColumn(n, this.columnSizes[n], 16);
		this.busy = 1;
		final int[] discardPile = this.discardPile;
		final int n2 = 0;
		--discardPile[n2];
		this.currentColumn = n;
	}

	private void claimKong(final int n) {
		this.cardValue = this.discardPile[this.discardPile[0]];
		// Three copies are swapped into the three meld rows; no spare row is used since four tiles
		// become three rows.
		for (int i = this.columnSizes[n]; i <= 15; ++i) {
			if (this.grid[i][n] == this.cardValue) {
				this.grid[i][n] = this.grid[this.columnSizes[n]][n];
				break;
			}
		}
		for (int j = 1 + this.columnSizes[n]; j <= 15; ++j) {
			if (this.grid[j][n] == this.cardValue) {
				this.grid[j][n] = this.grid[1 + this.columnSizes[n]][n];
				break;
			}
		}
		for (int k = 2 + this.columnSizes[n]; k <= 15; ++k) {
			if (this.grid[k][n] == this.cardValue) {
				this.grid[k][n] = this.grid[2 + this.columnSizes[n]][n];
				break;
			}
		}
		// Outer rows keep the value and the middle becomes -10, which the draw methods render as
		// two stacked copies, showing four tiles in three rows.
		this.grid[2 + this.columnSizes[n]][n] = (this.grid[this.columnSizes[n]][n] = this.cardValue);
		this.grid[1 + this.columnSizes[n]][n] = -10;
		this.columnSizes[n] += 3;
		sortColumn(n, this.columnSizes[n], 15);
		this.busy = 0;
		// Counts kong markers in the meld rows; four means counter takes the seat current before
		// this claim, since currentColumn is reassigned only at the end.
		if (countRows(n, -10, 0, this.columnSizes[n])
				+ countRows(n, -11, 0, this.columnSizes[n]) == 4) {
			this.counter = this.currentColumn;
		} else if (isBoardFull()) {
			final PlayerState playerState = GameCanvas.playerState;
			++playerState.roundsPlayed;
			final PlayerState playerState2 = GameCanvas.playerState;
			++playerState2.drawRounds;
			this.phase = 11;
			this.colorPhase = 0;
		}
		final int[] discardPile = this.discardPile;
		final int n2 = 0;
		--discardPile[n2];
		this.currentColumn = n;
	}

	private void declareKong(final int n) {
		int n2 = -1;
		boolean b = false;
		// Looks for a value with four copies among the concealed rows, including row 16.
		for (int i = this.columnSizes[n]; i < 14; ++i) {
			if (countRows(n, this.grid[i][n], this.columnSizes[n], 16) == 4) {
				n2 = this.grid[i][n];
				b = true;
				break;
			}
		}
		if (b) {
			for (int j = this.columnSizes[n]; j < 16; ++j) {
				if (this.grid[j][n] == n2) {
					this.grid[j][n] = this.grid[this.columnSizes[n]][n];
					break;
				}
			}
			for (int k = 1 + this.columnSizes[n]; k < 16; ++k) {
				if (this.grid[k][n] == n2) {
					this.grid[k][n] = this.grid[1 + this.columnSizes[n]][n];
					break;
				}
			}
			for (int l = 2 + this.columnSizes[n]; l < 16; ++l) {
				if (this.grid[l][n] == n2) {
					this.grid[l][n] = this.grid[2 + this.columnSizes[n]][n];
					break;
				}
			}
			// The fourth copy is overwritten by the spare row 16 tile, so seventeen concealed
			// tiles shrink to rows up to 15 after the meld.
			for (int n3 = 3 + this.columnSizes[n]; n3 < 16; ++n3) {
				if (this.grid[n3][n] == n2) {
					this.grid[n3][n] = this.grid[16][n];
					break;
				}
			}
			// Stored as -1, value, -11: the opponent view shows the value row face down, while the
			// player's own view shows it on a face-down tile.
			this.grid[1 + this.columnSizes[n]][n] = n2;
			this.grid[this.columnSizes[n]][n] = -1;
			this.grid[2 + this.columnSizes[n]][n] = -11;
			this.columnSizes[n] += 3;
		} else {
			// Otherwise tries an added kong: a meld triple whose value occurs once among the
			// concealed tiles.
			for (int n4 = 0; n4 <= this.columnSizes[n]; n4 += 3) {
				if (this.grid[n4][n] == this.grid[1 + n4][n]
						&& this.grid[n4][n] == this.grid[2 + n4][n]
						&& countRows(n, this.grid[n4][n], this.columnSizes[n], 16) == 1) {
					n2 = this.grid[n4][n];
					b = true;
					break;
				}
			}
			if (b) {
				// The pong's middle row becomes -10, and the single hand copy is replaced by the
				// row 16 tile.
				this.grid[1 + findRow(n, n2, 0, this.columnSizes[n] - 2)][n] = -10;
				for (int n5 = this.columnSizes[n]; n5 <= 15; ++n5) {
					if (this.grid[n5][n] == n2) {
						this.grid[n5][n] = this.grid[16][n];
						break;
					}
				}
			}
		}
		sortColumn(n, this.columnSizes[n], 15);
		this.busy = 0;
		// Counts the replacement draw against the remaining tiles.
		--this.remaining;
		if (countRows(n, -10, 0, this.columnSizes[n])
				+ countRows(n, -11, 0, this.columnSizes[n]) == 4) {
			this.counter = -1;
		} else if (isBoardFull()) {
			final PlayerState playerState = GameCanvas.playerState;
			++playerState.roundsPlayed;
			final PlayerState playerState2 = GameCanvas.playerState;
			++playerState2.drawRounds;
			this.phase = 11;
			this.colorPhase = 0;
		}
	}

	private int drawPoolTile() {
		// At one tile left the round is marked as a draw, but this call still takes a tile.
		if (this.remaining <= 1) {
			final PlayerState playerState = GameCanvas.playerState;
			++playerState.roundsPlayed;
			final PlayerState playerState2 = GameCanvas.playerState;
			++playerState2.drawRounds;
			this.phase = 11;
			this.colorPhase = 0;
			this.busy = 0;
		}
		// 1 + index must fall in 1..count. With count 5 and index 2, cells[3] is taken, the count
		// drops to 4 and cells[4] and cells[5] shift into cells[3] and cells[4].
		final int nextRandom = GameApp.nextRandom(0, this.cells[0]);
		final int n = this.cells[1 + nextRandom];
		int[] cells = this.cells;
		final int n2 = 0;
		--cells[n2];
		--this.remaining;
		for (int i = 1 + nextRandom; i <= this.cells[0]; ++i) {
			this.cells[i] = this.cells[1 + i];
		}
		return n;
	}

	private int removeTile(final int n) {
		if (this.remaining <= 1) {
			final PlayerState playerState = GameCanvas.playerState;
			++playerState.roundsPlayed;
			final PlayerState playerState2 = GameCanvas.playerState;
			++playerState2.drawRounds;
			this.phase = 11;
			this.colorPhase = 0;
			this.busy = 0;
		}
		int n2 = 0;
		// Keeps the last index holding the value, and the loop also checks index 0.
		for (int i = 0; i <= this.cells[0]; ++i) {
			if (this.cells[i] == n) {
				n2 = i;
			}
		}
		int[] cells = this.cells;
		final int n3 = 0;
		--cells[n3];
		--this.remaining;
		for (int j = n2; j <= this.cells[0]; ++j) {
			this.cells[j] = this.cells[1 + j];
		}
		// Returns the requested value, not a value read from the wall.
		return n;
	}

	private void drawTable(final Graphics graphics) {
		GameCanvas.drawTopAndBottomRows(graphics);
		drawLabels(graphics);
		// Seats 1, 2 and 3 use rows at y 0, 54 and 108, and seat 0 the row at y 186.
		if (this.displayMode == 0) {
			Progress.tileSprites[8].drawFrame(graphics, Progress.characterFrames[1][0], GameCanvas.offsetX + 54, GameCanvas.offsetY);
			Progress.tileSprites[8].drawFrame(graphics, Progress.characterFrames[2][0], GameCanvas.offsetX + 54, GameCanvas.offsetY + 54);
			Progress.tileSprites[8].drawFrame(graphics, Progress.characterFrames[3][0], GameCanvas.offsetX + 54, GameCanvas.offsetY + 108);
			Progress.tileSprites[8].drawFrame(graphics, Progress.characterFrames[0][0], GameCanvas.offsetX + 54, GameCanvas.offsetY + 186);
		} else if (this.displayMode == 1) {
			// Adding 4 to 7 keeps the remainder non-negative: with seatWind 0 and dealerSeat 3,
			// seat 0 gets 10 + (4 - 3) % 4 = frame 11.
			Progress.sprites[2].drawFrame(graphics, 10 + (5 + this.seatWind - GameCanvas.playerState.dealerSeat) % 4, GameCanvas.offsetX + 60, GameCanvas.offsetY);
			Progress.sprites[2].drawFrame(graphics, 10 + (6 + this.seatWind - GameCanvas.playerState.dealerSeat) % 4, GameCanvas.offsetX + 60, GameCanvas.offsetY + 54);
			Progress.sprites[2].drawFrame(graphics, 10 + (7 + this.seatWind - GameCanvas.playerState.dealerSeat) % 4, GameCanvas.offsetX + 60, GameCanvas.offsetY + 108);
			Progress.sprites[2].drawFrame(graphics, 10 + (4 + this.seatWind - GameCanvas.playerState.dealerSeat) % 4, GameCanvas.offsetX + 60, GameCanvas.offsetY + 186);
			switch (GameCanvas.playerState.dealerSeat) {
			case 0: {
				Progress.sprites[2].drawFrame(graphics, 16, GameCanvas.offsetX + 84, GameCanvas.offsetY + 186);
				break;
			}
			case 1: {
				Progress.sprites[2].drawFrame(graphics, 16, GameCanvas.offsetX + 84, GameCanvas.offsetY);
				break;
			}
			case 2: {
				Progress.sprites[2].drawFrame(graphics, 16, GameCanvas.offsetX + 84, GameCanvas.offsetY + 54);
				break;
			}
			case 3: {
				Progress.sprites[2].drawFrame(graphics, 16, GameCanvas.offsetX + 84, GameCanvas.offsetY + 108);
				break;
			}
			}
			switch (this.seatWind) {
			case 0: {
				Progress.sprites[2].drawFrame(graphics, 17, GameCanvas.offsetX + 108, GameCanvas.offsetY + 186);
				break;
			}
			case 1: {
				Progress.sprites[2].drawFrame(graphics, 17, GameCanvas.offsetX + 108, GameCanvas.offsetY);
				break;
			}
			case 2: {
				Progress.sprites[2].drawFrame(graphics, 17, GameCanvas.offsetX + 108, GameCanvas.offsetY + 54);
				break;
			}
			case 3: {
				Progress.sprites[2].drawFrame(graphics, 17, GameCanvas.offsetX + 108, GameCanvas.offsetY + 108);
				break;
			}
			}
		} else if (this.displayMode == 2) {
			drawPanel(graphics, GameCanvas.playerState.score1, 60, 0, 1);
			drawPanel(graphics, GameCanvas.playerState.score2, 60, 54, 1);
			drawPanel(graphics, GameCanvas.playerState.score3, 60, 108, 1);
			drawPanel(graphics, GameCanvas.playerState.score0, 60, 186, 1);
		}
		if (this.blockedColumns[1] == 1) {
			Progress.sprites[2].drawFrame(graphics, 18, GameCanvas.offsetX + 192, GameCanvas.offsetY + 24);
		}
		if (this.blockedColumns[2] == 1) {
			Progress.sprites[2].drawFrame(graphics, 18, GameCanvas.offsetX + 192, GameCanvas.offsetY + 24 + 54);
		}
		if (this.blockedColumns[3] == 1) {
			Progress.sprites[2].drawFrame(graphics, 18, GameCanvas.offsetX + 192, GameCanvas.offsetY + 24 + 108);
		}
		if (this.blockedColumns[0] == 1) {
			Progress.sprites[2].drawFrame(graphics, 18, GameCanvas.offsetX + 192, GameCanvas.offsetY + 24 + 186);
		}
		// Opponent hands: meld rows start at x 49 (row 0 at offset -11), concealed rows are face
		// down, and row 16 is never drawn.
		for (int i = 1; i < 4; ++i) {
			for (int j = 1; j <= Progress.blockStats[0][i]; ++j) {
				drawTile(graphics, Progress.blockStats[j][i], GameCanvas.offsetX + 150 + (j - 1) * 11, GameCanvas.offsetY + 6 + (i - 1) * 6 * 9);
			}
			for (int k = 0; k < this.columnSizes[i]; ++k) {
				// The value row of a concealed kong is drawn as two stacked face-down tiles.
				if (k != 0 && this.grid[k - 1][i] == -1) {
					drawTile(graphics, -1, GameCanvas.offsetX + 60 + 0 + (k - 1) * 11, GameCanvas.offsetY + 54 - 19 + (i - 1) * 6 * 9);
					drawTile(graphics, -1, GameCanvas.offsetX + 60 + 0 + (k - 1) * 11, GameCanvas.offsetY - 5 + 54 - 19 + (i - 1) * 6 * 9);
				} else if (this.grid[k][i] == -10) {
					drawTile(graphics, this.grid[k - 1][i], GameCanvas.offsetX + 60 + 0 + (k - 1) * 11, GameCanvas.offsetY + 54 - 19 + (i - 1) * 6 * 9);
					drawTile(graphics, this.grid[k - 1][i], GameCanvas.offsetX + 60 + 0 + (k - 1) * 11, GameCanvas.offsetY - 5 + 54 - 19 + (i - 1) * 6 * 9);
				} else {
					drawTile(graphics, this.grid[k][i], GameCanvas.offsetX + 60 + 0 + (k - 1) * 11, GameCanvas.offsetY + 54 - 19 + (i - 1) * 6 * 9);
				}
			}
			for (int l = this.columnSizes[i]; l < 16; ++l) {
				drawTile(graphics, -1, GameCanvas.offsetX + 60 + 0 + (l - 1) * 11, GameCanvas.offsetY + 54 - 19 + (i - 1) * 6 * 9);
			}
		}
		drawHand(graphics, 0, 162);
	}

	private void drawHand(final Graphics graphics, final int n, final int n2) {
		for (int i = 1; i <= Progress.blockStats[0][n]; ++i) {
			drawTile(graphics, Progress.blockStats[i][n], GameCanvas.offsetX + 150 + (i - 1) * 11, GameCanvas.offsetY + n2 + 30 - 1);
		}
		// Melds start 6 pixels left of the concealed tiles, leaving a gap between them.
		for (int j = 0; j < this.columnSizes[n]; ++j) {
			// The player's own concealed kong shows its value on top of a face-down tile.
			if (j != 0 && this.grid[j - 1][n] == -1) {
				drawTile(graphics, -1, GameCanvas.offsetX + 54 + 0 + (j - 1) * 11, GameCanvas.offsetY + n2 + 78 - 19);
				drawTile(graphics, this.grid[j][n], GameCanvas.offsetX + 54 + (j - 1) * 11, GameCanvas.offsetY - 5 + n2 + 78 - 19);
			} else if (this.grid[j][n] == -10) {
				drawTile(graphics, this.grid[j - 1][n], GameCanvas.offsetX + 54 + 0 + (j - 1) * 11, GameCanvas.offsetY + n2 + 78 - 19);
				drawTile(graphics, this.grid[j - 1][n], GameCanvas.offsetX + 54 + 0 + (j - 1) * 11, GameCanvas.offsetY - 5 + n2 + 78 - 19);
			} else {
				drawTile(graphics, this.grid[j][n], GameCanvas.offsetX + 54 + 0 + (j - 1) * 11, GameCanvas.offsetY + n2 + 78 - 19);
			}
		}
		// The player's concealed rows run through row 16, so a tile held after a pong is shown.
		for (int k = this.columnSizes[n]; k < 17; ++k) {
			drawTile(graphics, this.grid[k][n], GameCanvas.offsetX + 60 + 0 + (k - 1) * 11, GameCanvas.offsetY + n2 + 78 - 19);
		}
		if (this.blockedColumns[n] == 1) {
			Progress.sprites[2].drawFrame(graphics, 18, GameCanvas.offsetX + 192, GameCanvas.offsetY + n2 + 48);
		}
		// Phase 14 adds the dealer mark, wind frame and score panel for seat n at the top of the
		// screen, whatever n2 is.
		if (this.phase == 14) {
			if (n == GameCanvas.playerState.dealerSeat) {
				Progress.sprites[2].drawFrame(graphics, 16, GameCanvas.offsetX + 84, GameCanvas.offsetY);
			}
			if (this.blockedColumns[n] == 1) {
				Progress.sprites[2].drawFrame(graphics, 18, GameCanvas.offsetX + 192, GameCanvas.offsetY + n2 + 48);
			}
			switch (n) {
			case 0: {
				Progress.sprites[2].drawFrame(graphics, 10 + (4 + this.seatWind - GameCanvas.playerState.dealerSeat) % 4, GameCanvas.offsetX + 60, GameCanvas.offsetY);
				drawPanel(graphics, GameCanvas.playerState.score0, 144, 0, 1);
				break;
			}
			case 1: {
				Progress.sprites[2].drawFrame(graphics, 10 + (5 + this.seatWind - GameCanvas.playerState.dealerSeat) % 4, GameCanvas.offsetX + 60, GameCanvas.offsetY);
				drawPanel(graphics, GameCanvas.playerState.score1, 144, 0, 1);
				break;
			}
			case 2: {
				Progress.sprites[2].drawFrame(graphics, 10 + (6 + this.seatWind - GameCanvas.playerState.dealerSeat) % 4, GameCanvas.offsetX + 60, GameCanvas.offsetY);
				drawPanel(graphics, GameCanvas.playerState.score2, 144, 0, 1);
				break;
			}
			case 3: {
				Progress.sprites[2].drawFrame(graphics, 10 + (7 + this.seatWind - GameCanvas.playerState.dealerSeat) % 4, GameCanvas.offsetX + 60, GameCanvas.offsetY);
				drawPanel(graphics, GameCanvas.playerState.score3, 144, 0, 1);
				break;
			}
			}
		}
	}

}
