/*
 * Holds the table state of a four-player tile game and paints it. Tiles are drawn at random from
 * m_wall, and each player's hand is a column of m_hands with exposed melds packed at the front.
 * performKong rewrites those meld slots with the markers -1, -10 and -11 and then re-sorts the
 * concealed tiles. The paint methods read the same arrays together with the static scores and
 * dealer in RoundState and the static sprite tables, which must be loaded before any paint call.
 * Both drawFromWall and performKong end a round by setting m_state to 11 and clearing
 * m_stateTimer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends GameScreen
{
	public boolean m_fastDrop = false;
	public static Sprite[] m_sprites;
	public static Sprite[] m_tileSprites;
	/**
	 * In paintHand, value 8 draws the concealed slots only up to 15; any other value also draws
	 * slot 16.
	 */
	public static short m_gameMode = 0;
	/**
	 * Starts at 2; 11 is set when a round ends, and 14 makes paintHand add the dealer marker, seat
	 * frame and score.
	 */
	private int m_state = 2;
	/**
	 * Sign per player; paintScores draws the delta in style 2 when it is positive and in style 3
	 * otherwise.
	 */
	private int[] m_deltaSigns = new int[4];
	// m_wall[0] holds the number of tiles left, the tiles follow from index 1
	private int[] m_wall = new int[145];
	/**
	 * Kept apart from m_wall[0]; both drawFromWall and performKong decrement it, and drawFromWall
	 * ends the round once it is 1 or less.
	 */
	private int m_wallRemaining;
	// m_hands[slot][player]; the first m_meldCounts[player] slots are exposed melds
	private int[][] m_hands = new int[17][4];
	// m_bonusTiles[0][player] holds the count, the tiles follow from index 1
	public static int[][] m_bonusTiles = new int[9][4];
	private int[] m_tileBuffer = new int[17];
	/**
	 * Number of leading m_hands slots per player that hold exposed melds; performKong always
	 * raises it by 3, and concealed tiles start at this index.
	 */
	private int[] m_meldCounts = new int[4];
	private boolean m_discardPending;
	private boolean m_claimPending;
	private boolean m_kongPending;
	private boolean m_winPending;
	private int m_selectedTile;
	/**
	 * performKong sets this to -1 when the meld slots hold four -10 or -11 markers.
	 */
	private int m_claimResult;
	private int m_tick;
	private int[] m_claimOptions = new int[5];
	/**
	 * Seat of the local player; with RoundState.dealer it picks a frame as 10 + (seat + k -
	 * dealer) % 4, e.g. seat 0, dealer 1 and k 5 give frame 10.
	 */
	private int m_seat = 0;
	/**
	 * paintResultPage shows entries 0 to m_resultCount - 2 and treats the last entry as the total.
	 */
	private int m_resultCount;
	private int[] m_resultIcons = new int[20];
	private int[] m_resultValues = new int[20];
	/**
	 * Column 0 of each row selects that player's avatar sprite set in drawAvatars and a frame of
	 * m_tileSprites[8] in paintAllHands.
	 */
	public static int[][] m_players = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
	private int m_stateTimer;
	/**
	 * A value of 1 draws marker frame 18 beside that player's row; it must be assigned before
	 * painting, as the declaration leaves it null.
	 */
	private int[] m_tingFlags;
	/**
	 * 0 shows the m_players frames, 1 shows the seat frames with dealer and own-seat markers, and
	 * 2 shows the scores.
	 */
	private int m_infoMode;
	private int[] m_totals;
	private int[] m_deltaValues;
	private boolean m_showBonus;
	/**
	 * paintBonusMarkers reveals more as this grows: second markers from 4, a column overlay from
	 * 10, result marks from 14 and the right mark from 18.
	 */
	private int m_animStep;
	/**
	 * Vertical offset of the left result mark, in 6-pixel units.
	 */
	private int m_leftMarkerRow;
	private int m_rightMarkerRow;
	/**
	 * Pairs {x, y} per player in 6-pixel units for the animated markers; must be assigned before
	 * paintBonusMarkers runs.
	 */
	private int[][] m_markerPositions;
	private int m_firstMarkerFrame;
	private int m_secondMarkerFrame;
	/**
	 * Index 1 picks the marker style in paintBonusMarkers, and a value of 1 there also turns the
	 * markers on in paintScores.
	 */
	public static int[] m_options = new int[3];
	private int[] m_bonusFrames;
	/**
	 * Values 7 to 10 also turn on the markers in paintScores.
	 */
	public static int gameType = 6;

	// Turns four of a kind in the hand, or an exposed triple plus its fourth tile, into a kong
	private void performKong(int player)
	{
		// Stays -1 when no concealed four of a kind exists; the else branch then looks for an
		// exposed triple instead.
		int tile = -1;
		boolean found = false;
		// Only concealed slots are scanned, so a tile is taken when countTile reports 4 copies
		// over slots m_meldCounts to 16.
		for (int i = m_meldCounts[player]; i < 14; i++) {
			if (countTile(player, m_hands[i][player], m_meldCounts[player], 16) == 4) {
				tile = m_hands[i][player];
				found = true;
				break;
			}
		}
		if (found) {
			// Each of the four loops overwrites one copy of the tile: the first three take the
			// values from slots m_meldCounts, +1 and +2, which are freed for the meld, and the
			// fourth takes the value from slot 16. The net effect is that all four copies leave
			// the concealed area and slot 16's tile joins it.
			for (int i = m_meldCounts[player]; i < 16; i++) {
				if (m_hands[i][player] == tile) {
					m_hands[i][player] = m_hands[m_meldCounts[player]][player];
					break;
				}
			}
			for (int i = m_meldCounts[player] + 1; i < 16; i++) {
				if (m_hands[i][player] == tile) {
					m_hands[i][player] = m_hands[m_meldCounts[player] + 1][player];
					break;
				}
			}
			for (int i = m_meldCounts[player] + 2; i < 16; i++) {
				if (m_hands[i][player] == tile) {
					m_hands[i][player] = m_hands[m_meldCounts[player] + 2][player];
					break;
				}
			}
			for (int i = m_meldCounts[player] + 3; i < 16; i++) {
				if (m_hands[i][player] == tile) {
					m_hands[i][player] = m_hands[16][player];
					break;
				}
			}
			// A concealed kong fills three meld slots as -1, tile, -11. Painting then shows the
			// middle slot as a face-down tile with the tile on top for the local player, and as
			// two face-down tiles for opponents.
			m_hands[m_meldCounts[player]][player] = -1;
			m_hands[m_meldCounts[player] + 1][player] = tile;
			m_hands[m_meldCounts[player] + 2][player] = -11;
			m_meldCounts[player] += 3;
		} else {
			// Exposed melds sit in groups of three, so only every third slot is tested for three
			// equal values whose fourth copy is still concealed.
			for (int i = 0; i <= m_meldCounts[player]; i += 3) {
				if (m_hands[i][player] == m_hands[i + 1][player] && m_hands[i][player] == m_hands[i + 2][player]
						&& countTile(player, m_hands[i][player], m_meldCounts[player], 16) == 1) {
					tile = m_hands[i][player];
					found = true;
					break;
				}
			}
			if (found) {
				// The middle slot of the matched triple becomes -10, which painting draws as the
				// preceding slot's tile stacked twice; the concealed copy is then replaced by the
				// tile from slot 16.
				m_hands[findTile(player, tile, 0, m_meldCounts[player] - 2) + 1][player] = -10;
				for (int i = m_meldCounts[player]; i <= 15; i++) {
					if (m_hands[i][player] == tile) {
						m_hands[i][player] = m_hands[16][player];
						break;
					}
				}
			}
		}
		// Re-sorts the concealed slots so that the tile moved in from slot 16 lands in order.
		sortHand(player, m_meldCounts[player], 15);
		m_tick = 0;
		// Counts one more tile off the wall; m_wall itself and m_wall[0] are left unchanged here.
		m_wallRemaining--;
		// Four kong markers in the meld slots set m_claimResult to -1 and return before checkWin
		// is consulted.
		if (countTile(player, -10, 0, m_meldCounts[player]) + countTile(player, -11, 0, m_meldCounts[player]) == 4) {
			m_claimResult = -1;
			return;
		}
		// A winning hand ends the round at once, counting it in both RoundState totals.
		if (checkWin()) {
			RoundState.roundsPlayed++;
			RoundState.totalRounds++;
			m_state = 11;
			m_stateTimer = 0;
		}
	}

	// Takes a random tile out of the wall; ends the round when the wall runs out
	private int drawFromWall()
	{
		// The round is flagged as over here, but the method still goes on to take and return a
		// tile.
		if (m_wallRemaining <= 1) {
			RoundState.roundsPlayed++;
			RoundState.totalRounds++;
			m_state = 11;
			m_stateTimer = 0;
			m_tick = 0;
		}
		// The offset of 1 skips the count held in slot 0.
		int index = GameScreen.randomInt(0, m_wall[0]) + 1;
		int tile = m_wall[index];
		m_wall[0]--;
		m_wallRemaining--;
		// Shifts the later tiles left so the wall stays packed in slots 1 to m_wall[0]; e.g. with
		// a count of 5 and index 2, slots 3 to 5 move to 2 to 4 and the count becomes 4.
		for (int i = index; i <= m_wall[0]; i++) {
			m_wall[i] = m_wall[i + 1];
		}
		return tile;
	}

	/**
	 * Draws the full table: opponents in rows at y 0, 54 and 108, and the local player at 162
	 * through paintHand.
	 */
	private void paintAllHands(Graphics g)
	{
		Assets.drawFrame(g);
		drawAvatars(g);
		if (m_infoMode == 0) {
			m_tileSprites[8].draw(g, m_players[1][0], Assets.offsetX + 54, Assets.offsetY);
			m_tileSprites[8].draw(g, m_players[2][0], Assets.offsetX + 54, Assets.offsetY + 54);
			m_tileSprites[8].draw(g, m_players[3][0], Assets.offsetX + 54, Assets.offsetY + 108);
			m_tileSprites[8].draw(g, m_players[0][0], Assets.offsetX + 54, Assets.offsetY + 186);
		} else if (m_infoMode == 1) {
			// The added constants 5, 6 and 7 rotate the seat frame for opponents 1 to 3 relative
			// to the dealer, and 4 is used for the local player.
			m_sprites[2].draw(g, 10 + (m_seat + 5 - RoundState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY);
			m_sprites[2].draw(g, 10 + (m_seat + 6 - RoundState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY + 54);
			m_sprites[2].draw(g, 10 + (m_seat + 7 - RoundState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY + 108);
			m_sprites[2].draw(g, 10 + (m_seat + 4 - RoundState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY + 186);
			// dealer marker
			switch (RoundState.dealer) {
				case 0:
					m_sprites[2].draw(g, 16, Assets.offsetX + 84, Assets.offsetY + 186);
					break;
				case 1:
					m_sprites[2].draw(g, 16, Assets.offsetX + 84, Assets.offsetY);
					break;
				case 2:
					m_sprites[2].draw(g, 16, Assets.offsetX + 84, Assets.offsetY + 54);
					break;
				case 3:
					m_sprites[2].draw(g, 16, Assets.offsetX + 84, Assets.offsetY + 108);
					break;
				default:
					break;
			}
			// own seat marker
			switch (m_seat) {
				case 0:
					m_sprites[2].draw(g, 17, Assets.offsetX + 108, Assets.offsetY + 186);
					break;
				case 1:
					m_sprites[2].draw(g, 17, Assets.offsetX + 108, Assets.offsetY);
					break;
				case 2:
					m_sprites[2].draw(g, 17, Assets.offsetX + 108, Assets.offsetY + 54);
					break;
				case 3:
					m_sprites[2].draw(g, 17, Assets.offsetX + 108, Assets.offsetY + 108);
					break;
				default:
					break;
			}
		} else if (m_infoMode == 2) {
			drawNumber(g, RoundState.score1, 60, 0, 1);
			drawNumber(g, RoundState.score2, 60, 54, 1);
			drawNumber(g, RoundState.score3, 60, 108, 1);
			drawNumber(g, RoundState.score0, 60, 186, 1);
		}
		if (m_tingFlags[1] == 1) {
			m_sprites[2].draw(g, 18, Assets.offsetX + 192, Assets.offsetY + 24);
		}
		if (m_tingFlags[2] == 1) {
			m_sprites[2].draw(g, 18, Assets.offsetX + 192, Assets.offsetY + 78);
		}
		if (m_tingFlags[3] == 1) {
			m_sprites[2].draw(g, 18, Assets.offsetX + 192, Assets.offsetY + 132);
		}
		if (m_tingFlags[0] == 1) {
			m_sprites[2].draw(g, 18, Assets.offsetX + 192, Assets.offsetY + 210);
		}
		// For each opponent, bonus tiles are drawn 11 pixels apart from x 150, meld slots are
		// drawn face up, and concealed slots are drawn only as backs.
		for (int player = 1; player < 4; player++) {
			for (int i = 1; i <= m_bonusTiles[0][player]; i++) {
				drawTileFace(g, m_bonusTiles[i][player], Assets.offsetX + 150 + (i - 1) * 11, Assets.offsetY + 6 + (player - 1) * 6 * 9);
			}
			for (int i = 0; i < m_meldCounts[player]; i++) {
				// Slot i sits at offsetX + 49 + 11 * i, since the formula subtracts one slot
				// width.
				int x = Assets.offsetX + 60 + 0 + (i - 1) * 11;
				int rowY = 54 - 19 + (player - 1) * 6 * 9;
				// A slot after a -1 marker is hidden from opponents as two stacked backs 5 pixels
				// apart.
				if (i != 0 && m_hands[i - 1][player] == -1) {
					drawTileFace(g, -1, x, Assets.offsetY + rowY);
					drawTileFace(g, -1, x, Assets.offsetY - 5 + rowY);
				} else if (m_hands[i][player] == -10) {
					drawTileFace(g, m_hands[i - 1][player], x, Assets.offsetY + rowY);
					drawTileFace(g, m_hands[i - 1][player], x, Assets.offsetY - 5 + rowY);
				} else {
					drawTileFace(g, m_hands[i][player], x, Assets.offsetY + rowY);
				}
			}
			for (int i = m_meldCounts[player]; i < 16; i++) {
				drawTileFace(g, -1, Assets.offsetX + 60 + 0 + (i - 1) * 11, Assets.offsetY + 54 - 19 + (player - 1) * 6 * 9);
			}
		}
		paintHand(g, 0, 162);
	}

	/**
	 * Every tile row sits at y + 59, and bonus tiles sit at y + 29.
	 */
	private void paintHand(Graphics g, int player, int y)
	{
		for (int i = 1; i <= m_bonusTiles[0][player]; i++) {
			drawTileFace(g, m_bonusTiles[i][player], Assets.offsetX + 150 + (i - 1) * 11, Assets.offsetY + y + 30 - 1);
		}
		for (int i = 0; i < m_meldCounts[player]; i++) {
			// Unlike paintAllHands, the local player's concealed kong shows the real tile above
			// the face-down one.
			if (i != 0 && m_hands[i - 1][player] == -1) {
				drawTileFace(g, -1, Assets.offsetX + 54 + 0 + (i - 1) * 11, Assets.offsetY + y + 78 - 19);
				drawTileFace(g, m_hands[i][player], Assets.offsetX + 54 + (i - 1) * 11, Assets.offsetY - 5 + y + 78 - 19);
			} else if (m_hands[i][player] == -10) {
				drawTileFace(g, m_hands[i - 1][player], Assets.offsetX + 54 + 0 + (i - 1) * 11, Assets.offsetY + y + 78 - 19);
				drawTileFace(g, m_hands[i - 1][player], Assets.offsetX + 54 + 0 + (i - 1) * 11, Assets.offsetY - 5 + y + 78 - 19);
			} else {
				drawTileFace(g, m_hands[i][player], Assets.offsetX + 54 + 0 + (i - 1) * 11, Assets.offsetY + y + 78 - 19);
			}
		}
		if (m_gameMode == 8) {
			for (int i = m_meldCounts[player]; i < 16; i++) {
				drawTileFace(g, m_hands[i][player], Assets.offsetX + 60 + 0 + (i - 1) * 11, Assets.offsetY + y + 78 - 19);
			}
		} else {
			for (int i = m_meldCounts[player]; i < 17; i++) {
				drawTileFace(g, m_hands[i][player], Assets.offsetX + 60 + 0 + (i - 1) * 11, Assets.offsetY + y + 78 - 19);
			}
		}
		if (m_tingFlags[player] == 1) {
			m_sprites[2].draw(g, 18, Assets.offsetX + 192, Assets.offsetY + y + 48);
		}
		// Overlays drawn only in state 14; a player outside 0 to 3 returns before the score is
		// drawn.
		if (m_state == 14) {
			if (player == RoundState.dealer) {
				m_sprites[2].draw(g, 16, Assets.offsetX + 84, Assets.offsetY);
			}
			if (m_tingFlags[player] == 1) {
				m_sprites[2].draw(g, 18, Assets.offsetX + 192, Assets.offsetY + y + 48);
			}
			int score;
			switch (player) {
				case 0:
					m_sprites[2].draw(g, 10 + (m_seat + 4 - RoundState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY);
					score = RoundState.score0;
					break;
				case 1:
					m_sprites[2].draw(g, 10 + (m_seat + 5 - RoundState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY);
					score = RoundState.score1;
					break;
				case 2:
					m_sprites[2].draw(g, 10 + (m_seat + 6 - RoundState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY);
					score = RoundState.score2;
					break;
				case 3:
					m_sprites[2].draw(g, 10 + (m_seat + 7 - RoundState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY);
					score = RoundState.score3;
					break;
				default:
					return;
			}
			drawNumber(g, score, 144, 0, 1);
		}
	}

	// Shows three result lines per page and the total on the last line
	private void paintResultPage(Graphics g, int page)
	{
		m_sprites[10].draw(g, 0, Assets.offsetX, Assets.offsetY + 78);
		for (int i = 0; i <= 4; i++) {
			m_sprites[10].draw(g, 2, Assets.offsetX, Assets.offsetY + 90 + 30 * i);
		}
		m_sprites[10].draw(g, 1, Assets.offsetX, Assets.offsetY + 192);
		m_sprites[10].draw(g, 1, Assets.offsetX, Assets.offsetY + 228);
		// Each line is shown only while its index stays at or below m_resultCount - 2. For
		// example, with a count of 5, page 0 shows entries 0 to 2, page 1 shows entry 3, and entry
		// 4 is the total.
		if (page * 3 <= m_resultCount - 2) {
			m_sprites[12].draw(g, m_resultIcons[page * 3], Assets.offsetX + 6, Assets.offsetY + 96);
			m_sprites[12].draw(g, 35, Assets.offsetX + 138, Assets.offsetY + 96);
			drawTwoDigits(g, m_resultValues[page * 3], 108, 102);
		}
		if (page * 3 + 1 <= m_resultCount - 2) {
			m_sprites[12].draw(g, m_resultIcons[page * 3 + 1], Assets.offsetX + 6, Assets.offsetY + 126);
			m_sprites[12].draw(g, 35, Assets.offsetX + 138, Assets.offsetY + 126);
			drawTwoDigits(g, m_resultValues[page * 3 + 1], 108, 132);
		}
		if (page * 3 + 2 <= m_resultCount - 2) {
			m_sprites[12].draw(g, m_resultIcons[page * 3 + 2], Assets.offsetX + 6, Assets.offsetY + 156);
			m_sprites[12].draw(g, 35, Assets.offsetX + 138, Assets.offsetY + 156);
			drawTwoDigits(g, m_resultValues[page * 3 + 2], 108, 162);
		}
		m_sprites[12].draw(g, 0, Assets.offsetX + 6, Assets.offsetY + 210);
		drawTwoDigits(g, m_resultValues[m_resultCount - 1], 108, 216);
	}

	/**
	 * For values 0 to 99, e.g. 47 draws frame 4 at x and 7 at x + 24; values below 10 draw only
	 * the units digit at x + 24.
	 */
	private static void drawTwoDigits(Graphics g, int value, int x, int y)
	{
		if (value >= 10) {
			m_sprites[2].draw(g, value / 10, Assets.offsetX + x, Assets.offsetY + y);
		}
		m_sprites[2].draw(g, value % 10, Assets.offsetX + x + 24, Assets.offsetY + y);
	}

	/**
	 * m_players[p][0] picks which m_tileSprites entry draws the avatar; opponents use frame 2, and
	 * the local player uses frame 0 shifted 12 pixels left.
	 */
	private static void drawAvatars(Graphics g)
	{
		m_tileSprites[m_players[1][0]].draw(g, 2, Assets.offsetX, Assets.offsetY);
		m_tileSprites[m_players[2][0]].draw(g, 2, Assets.offsetX, Assets.offsetY + 54);
		m_tileSprites[m_players[3][0]].draw(g, 2, Assets.offsetX, Assets.offsetY + 108);
		m_tileSprites[m_players[0][0]].draw(g, 0, Assets.offsetX - 12, Assets.offsetY + 162);
	}

	private void paintScores(Graphics g, int unused)
	{
		// Six 48-pixel strips per row, starting 12 pixels left of the frame edge, form the score
		// table background.
		for (int i = 0; i <= 5; i++) {
			Assets.sprites[2].draw(g, 31, Assets.offsetX + 48 * i - 12, Assets.offsetY + 6);
			Assets.sprites[2].draw(g, 32, Assets.offsetX + 48 * i - 12, Assets.offsetY + 60);
			Assets.sprites[2].draw(g, 33, Assets.offsetX + 48 * i - 12, Assets.offsetY + 114);
			Assets.sprites[2].draw(g, 34, Assets.offsetX + 48 * i - 12, Assets.offsetY + 186);
		}
		drawAvatars(g);
		drawNumber(g, m_totals[1], 66, 12, 0);
		drawNumber(g, m_totals[2], 66, 66, 0);
		drawNumber(g, m_totals[3], 66, 120, 0);
		drawNumber(g, m_totals[0], 66, 192, 0);
		// A delta of zero draws nothing, so a player with no change shows only the total.
		if (m_deltaValues[1] != 0) {
			drawNumber(g, m_deltaValues[1], 144, 12, m_deltaSigns[1] > 0 ? 2 : 3);
		}
		if (m_deltaValues[2] != 0) {
			drawNumber(g, m_deltaValues[2], 144, 66, m_deltaSigns[2] > 0 ? 2 : 3);
		}
		if (m_deltaValues[3] != 0) {
			drawNumber(g, m_deltaValues[3], 144, 120, m_deltaSigns[3] > 0 ? 2 : 3);
		}
		if (m_deltaValues[0] != 0) {
			drawNumber(g, m_deltaValues[0], 144, 192, m_deltaSigns[0] > 0 ? 2 : 3);
		}
		if (m_showBonus) {
			Assets.sprites[2].draw(g, 22, Assets.offsetX + 162, Assets.offsetY + 12);
			Assets.sprites[2].draw(g, m_bonusFrames[1], Assets.offsetX + 186, Assets.offsetY + 12);
			Assets.sprites[2].draw(g, 27, Assets.offsetX + 210, Assets.offsetY + 12);
			Assets.sprites[2].draw(g, 22, Assets.offsetX + 162, Assets.offsetY + 66);
			Assets.sprites[2].draw(g, m_bonusFrames[2], Assets.offsetX + 186, Assets.offsetY + 66);
			Assets.sprites[2].draw(g, 27, Assets.offsetX + 210, Assets.offsetY + 66);
			Assets.sprites[2].draw(g, 22, Assets.offsetX + 162, Assets.offsetY + 120);
			Assets.sprites[2].draw(g, m_bonusFrames[3], Assets.offsetX + 186, Assets.offsetY + 120);
			Assets.sprites[2].draw(g, 27, Assets.offsetX + 210, Assets.offsetY + 120);
			Assets.sprites[2].draw(g, 22, Assets.offsetX + 162, Assets.offsetY + 192);
			Assets.sprites[2].draw(g, m_bonusFrames[0], Assets.offsetX + 186, Assets.offsetY + 192);
			Assets.sprites[2].draw(g, 27, Assets.offsetX + 210, Assets.offsetY + 192);
			if (m_options[1] == 1) {
				paintBonusMarkers(g, m_bonusFrames);
			}
			if (gameType == 7 || gameType == 8 || gameType == 9 || gameType == 10) {
				paintBonusMarkers(g, m_bonusFrames);
			}
		}
	}

	// Animated markers, revealed step by step as m_animStep grows
	private void paintBonusMarkers(Graphics g, int[] frames)
	{
		// Frame 23 shows the first marker at once, while frame 24 waits until m_animStep reaches
		// 4.
		for (int i = 0; i < 4; i++) {
			if (frames[i] == 23) {
				Assets.sprites[2].draw(g, m_firstMarkerFrame, Assets.offsetX + 6 * m_markerPositions[i][0], Assets.offsetY + 6 * m_markerPositions[i][1]);
			}
		}
		if (m_animStep >= 4) {
			for (int i = 0; i < 4; i++) {
				if (frames[i] == 24) {
					Assets.sprites[2].draw(g, m_secondMarkerFrame, Assets.offsetX + 6 * m_markerPositions[i][0], Assets.offsetY + 6 * m_markerPositions[i][1]);
				}
			}
		}
		if (m_animStep >= 10) {
			for (int i = 0; i <= 6; i++) {
				m_sprites[7].draw(g, 23, Assets.offsetX, Assets.offsetY + 36 * i);
			}
		}
		if (m_animStep >= 14) {
			// When the local player's frame is neither 23 nor 24, fixed marks are drawn; otherwise
			// the marks move with the marker rows, and in style 0 the right mark waits until step
			// 18.
			if (frames[0] != 23 && frames[0] != 24) {
				if (m_options[1] == 0) {
					Assets.sprites[2].draw(g, 37, Assets.offsetX + 72, Assets.offsetY + 96);
					Assets.sprites[2].draw(g, 38, Assets.offsetX + 120, Assets.offsetY + 96);
				} else {
					Assets.sprites[5].draw(g, 1, Assets.offsetX + 30, Assets.offsetY + 96);
				}
			} else if (m_options[1] == 0) {
				Assets.sprites[2].draw(g, 35, Assets.offsetX + 72, Assets.offsetY + 96 + 6 * m_leftMarkerRow);
				if (m_animStep < 18) {
					return;
				}
				Assets.sprites[2].draw(g, 36, Assets.offsetX + 120, Assets.offsetY + 96 + 6 * m_rightMarkerRow);
			} else {
				if (m_options[1] != 1) {
					return;
				}
				Assets.sprites[5].draw(g, 0, Assets.offsetX + 30, Assets.offsetY + 96 + 6 * m_leftMarkerRow);
			}
		}
	}
}
