/*
 * Paints the frames of a four-seat animation onto a Graphics canvas and copies seat values between
 * seatTable and the pathA and enemyStats tables. Positions come from static tables on Board, and
 * frames come from the sprites and tileSprites sheets. Each draw method takes a step counter (j or
 * l) and picks sprites and offsets for that step, so callers advance the counter across repaints.
 * drawRound and drawResults rebuild the whole scene from drawBackground2 on every call. drawCell
 * writes the shared col field, whose parity later picks a blinking frame. updatePaths fills the
 * tables and applyPaths copies them back into seatTable rows 1..3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * All draw coordinates are relative to Board.offsetX and Board.offsetY, so the whole scene moves
 * when those change.
 */
public final class GameScreen extends BaseCanvas {

    /**
     * i is the frame drawn at (72, 0) and j is the step. The top seats start at x -84 and 240, and
     * the bottom seats also start at -84 and 240. Once j enters a seat's window, its x comes from
     * a Board wave table. For example, j = 10 gives word0 = waveDeltas[8], word1 = waveXs[3],
     * word2 = -84 and word3 = 240.
     */
    private void drawRound(Graphics g, int i, int j)
    {
        drawBackground2(g);
        Board.paintOverlay(g);
        sprites[7].draw(g, i, Board.offsetX + 72, Board.offsetY);
        short word0 = -84;
        short word1 = 240;
        short word2 = -84;
        short word3 = 240;
        // Seat 0 moves from step 0 and is held at waveDeltas[8] after step 8. A negative j would
        // index waveDeltas out of range.
        if(j <= 8)
            word0 = Board.waveDeltas[j];
        else
        if(j > 8)
            word0 = Board.waveDeltas[8];
        // For steps 7..16 the index is j - 7, so waveXs needs at least ten entries for j = 16.
        if(j >= 7 && j <= 16)
            word1 = Board.waveXs[j - 7];
        else
        if(j > 16)
            word1 = Board.waveXs[8];
        // Seat 2 moves during steps 12..17 via waveYs[0..5], then stays on waveYs[5].
        if(j >= 12 && j <= 17)
            word2 = Board.waveYs[j - 12];
        else
        if(j > 17)
            word2 = Board.waveYs[5];
        // Seat 3 moves last, during steps 14..18 via waveHeights[0..4], then stays on
        // waveHeights[4].
        if(j >= 14 && j <= 18)
            word3 = Board.waveHeights[j - 14];
        else
        if(j > 18)
            word3 = Board.waveHeights[4];
        // Each seat draws frame 24 six pixels right of its x, then its tile 108 pixels higher. The
        // top pair sits at y 126/18 and the bottom pair at 216/108. seatTable[s][0] picks the
        // tileSprites sheet.
        sprites[7].draw(g, 24, Board.offsetX + word0 + 6 + 0, Board.offsetY + 126);
        tileSprites[seatTable[0][0]].draw(g, 0, Board.offsetX + word0 + 0, Board.offsetY + 18);
        sprites[7].draw(g, 24, Board.offsetX + word1 + 6 + 0, Board.offsetY + 126);
        tileSprites[seatTable[1][0]].draw(g, 0, Board.offsetX + word1 + 0, Board.offsetY + 18);
        sprites[7].draw(g, 24, Board.offsetX + word2 + 6 + 0, Board.offsetY + 216);
        tileSprites[seatTable[2][0]].draw(g, 0, Board.offsetX + word2 + 0, Board.offsetY + 108);
        sprites[7].draw(g, 24, Board.offsetX + word3 + 6 + 0, Board.offsetY + 216);
        tileSprites[seatTable[3][0]].draw(g, 0, Board.offsetX + word3 + 0, Board.offsetY + 108);
        // Nothing is drawn here before step 17. Step 17 shows frame 4. Steps 18..24 show frame 5,
        // alternating between y 144 on even steps and 150 on odd steps, and frame 5 stays at 144
        // afterwards.
        if(j == 17)
            sprites[7].draw(g, 4, Board.offsetX + 84 + 0, Board.offsetY + 0 + 144);
        else
        if(j > 17 && j <= 24 && j % 2 == 0)
            sprites[7].draw(g, 5, Board.offsetX + 84 + 0, Board.offsetY + 0 + 144);
        else
        if(j > 17 && j <= 24 && j % 2 == 1)
            sprites[7].draw(g, 5, Board.offsetX + 84 + 0, Board.offsetY + 6 + 144);
        else
        if(j > 24)
            sprites[7].draw(g, 5, Board.offsetX + 84 + 0, Board.offsetY + 0 + 144);
    }

    /**
     * Static, so it only touches Board and the shared sprite sheets. Frames 11..13 appear only
     * while BaseCanvas.getState(0, 2) returns 0. The loop lays ten frame-20 sprites 24 px apart,
     * covering x 0..216 at y 120.
     */
    private static void drawBackground2(Graphics g)
    {
        Board.paintBackground(g);
        sprites[7].draw(g, 14, Board.offsetX + 0, Board.offsetY + 54);
        sprites[7].draw(g, 19, Board.offsetX + 0, Board.offsetY + 96);
        if(BaseCanvas.getState(0, 2) == 0)
            sprites[7].draw(g, 11, Board.offsetX + 0, Board.offsetY + 30);
        if(BaseCanvas.getState(0, 2) == 0)
            sprites[7].draw(g, 12, Board.offsetX + 72, Board.offsetY + 18);
        if(BaseCanvas.getState(0, 2) == 0)
            sprites[7].draw(g, 13, Board.offsetX + 162, Board.offsetY + 30);
        for(int i = 0; i < 10; i++)
            sprites[7].draw(g, 20, Board.offsetX + 24 * i, Board.offsetY + 120);

        Board.paintFrame(g, 50);
    }

    /**
     * values holds one code per seat, so it needs at least four entries. From step 13 the first
     * seat whose code is 1 is flagged, from step 25 the first with code 2, and from step 34 the
     * first with code 3. On the first and third step of each stage the flagged tile is lifted 6
     * px, which gives a two-frame hop. For example, values {2,1,3,1} at j = 26 flags seat 1 (not
     * seat 3) and then seat 0, with no lift because 26 is neither 25 nor 27.
     */
    private void drawResults(Graphics g, int values[], int j)
    {
        // These ints act as booleans, and a seat flagged in an earlier stage stays flagged in
        // later ones.
        int flag = 0;
        int flag1 = 0;
        int flag2 = 0;
        int flag3 = 0;
        // Vertical lift per seat; it is 0 unless the current step is a hop step.
        int[] ai1 = {
            0, 0, 0, 0
        };
        if(j >= 13)
        {
            for(int k = 0; k <= 3; k++)
            {
                // The break statements below mean each stage flags at most one seat: the
                // lowest-numbered one with the matching code.
                if(values[k] != 1)
                    continue;
                if(k == 0)
                {
                    flag = 1;
                    if(j != 13 && j != 15)
                        break;
                    ai1[0] = -6;
                    break;
                }
                if(k == 1)
                {
                    flag1 = 1;
                    if(j != 13 && j != 15)
                        break;
                    ai1[1] = -6;
                    break;
                }
                if(k == 2)
                {
                    flag2 = 1;
                    if(j != 13 && j != 15)
                        break;
                    ai1[2] = -6;
                    break;
                }
                // Only k == 3 reaches this point, because every earlier branch breaks.
                flag3 = 1;
                if(j != 13 && j != 15)
                    break;
                ai1[3] = -6;
                break;
            }

        }
        if(j >= 25)
        {
            for(int l = 0; l <= 3; l++)
            {
                if(values[l] != 2)
                    continue;
                if(l == 0)
                {
                    flag = 1;
                    if(j != 25 && j != 27)
                        break;
                    ai1[l] = -6;
                    break;
                }
                if(l == 1)
                {
                    flag1 = 1;
                    if(j != 25 && j != 27)
                        break;
                    ai1[l] = -6;
                    break;
                }
                if(l == 2)
                {
                    flag2 = 1;
                    if(j != 25 && j != 27)
                        break;
                    ai1[l] = -6;
                    break;
                }
                if(l == 3)
                {
                    flag3 = 1;
                    if(j != 25 && j != 27)
                        break;
                    ai1[l] = -6;
                    break;
                }
            }

        }
        if(j >= 34)
        {
            for(int i1 = 0; i1 <= 3; i1++)
            {
                if(values[i1] != 3)
                    continue;
                if(i1 == 0)
                {
                    flag = 1;
                    if(j != 34 && j != 36)
                        break;
                    ai1[i1] = -6;
                    break;
                }
                if(i1 == 1)
                {
                    flag1 = 1;
                    if(j != 34 && j != 36)
                        break;
                    ai1[i1] = -6;
                    break;
                }
                if(i1 == 2)
                {
                    flag2 = 1;
                    if(j != 34 && j != 36)
                        break;
                    ai1[i1] = -6;
                    break;
                }
                if(i1 == 3)
                {
                    flag3 = 1;
                    if(j != 34 && j != 36)
                        break;
                    ai1[i1] = -6;
                    break;
                }
            }

        }
        // The background is drawn after the flags are computed but before anything else, so every
        // later sprite is drawn over it.
        drawBackground2(g);
        for(int j1 = 0; j1 <= 6; j1++)
            sprites[7].draw(g, 23, Board.offsetX + 0, Board.offsetY + j1 * 36);

        sprites[7].draw(g, 24, Board.offsetX + (36 + 6) + 0, Board.offsetY + 120);
        sprites[7].draw(g, 24, Board.offsetX + 126 + 0, Board.offsetY + 120);
        sprites[7].draw(g, 24, Board.offsetX + 6 + 0, Board.offsetY + 210);
        sprites[7].draw(g, 24, Board.offsetX + 162 + 0, Board.offsetY + 210);
        // Before step 11, j % 4 cycles frames 15..18 through the four seat positions, one position
        // per step.
        if(j < 11)
            if(j % 4 == 0)
            {
                sprites[7].draw(g, 15, Board.offsetX + 36 + 0, Board.offsetY + -24);
                sprites[7].draw(g, 16, Board.offsetX + 36 + 0, Board.offsetY + 60);
            } else
            if(j % 4 == 1)
            {
                sprites[7].draw(g, 15, Board.offsetX + 0 + 0, Board.offsetY + 66);
                sprites[7].draw(g, 16, Board.offsetX + 0 + 0, Board.offsetY + 150);
            } else
            if(j % 4 == 2)
            {
                sprites[7].draw(g, 17, Board.offsetX + 162 + 0, Board.offsetY + -24);
                sprites[7].draw(g, 18, Board.offsetX + 126 + 0, Board.offsetY + 60);
            } else
            if(j % 4 == 3)
            {
                sprites[7].draw(g, 17, Board.offsetX + 198 + 0, Board.offsetY + 66);
                sprites[7].draw(g, 18, Board.offsetX + 162 + 0, Board.offsetY + 150);
            }
        // A flagged seat gets the same overlay pair drawn 1 px left of the cycling position, and
        // it stays there after step 11.
        if(flag != 0)
        {
            sprites[7].draw(g, 15, Board.offsetX + (36 - 1) + 0, Board.offsetY + -24);
            sprites[7].draw(g, 16, Board.offsetX + (36 - 1) + 0, Board.offsetY + 60);
        }
        // The tile is drawn after its overlay pair but before the marker sprites, so the markers
        // appear on top of it.
        tileSprites[seatTable[0][0]].draw(g, 0, Board.offsetX + 36 + 0, Board.offsetY + ai1[0] + 12);
        if(flag != 0)
        {
            sprites[7].draw(g, 0, Board.offsetX + 18 + 0, Board.offsetY + 90);
            // The seat's code doubles as the frame index, so codes 1..3 show frames 1..3 beside
            // frame 0.
            sprites[7].draw(g, values[0], Board.offsetX + 60 + 0, Board.offsetY + 84);
        }
        if(flag1 != 0)
        {
            sprites[7].draw(g, 17, Board.offsetX + (162 - 1) + 0, Board.offsetY + -24);
            sprites[7].draw(g, 18, Board.offsetX + (126 - 1) + 0, Board.offsetY + 60);
        }
        tileSprites[seatTable[1][0]].draw(g, 0, Board.offsetX + 120 + 0, Board.offsetY + ai1[1] + 12);
        if(flag1 != 0)
        {
            sprites[7].draw(g, 0, Board.offsetX + 108 + 0, Board.offsetY + 90);
            sprites[7].draw(g, values[1], Board.offsetX + 150 + 0, Board.offsetY + 84);
        }
        if(flag2 != 0)
        {
            sprites[7].draw(g, 15, Board.offsetX + (0 - 1) + 0, Board.offsetY + 66);
            sprites[7].draw(g, 16, Board.offsetX + (0 - 1) + 0, Board.offsetY + 150);
        }
        tileSprites[seatTable[2][0]].draw(g, 0, Board.offsetX + 0 + 0, Board.offsetY + ai1[2] + 102);
        if(flag2 != 0)
        {
            sprites[7].draw(g, 0, Board.offsetX + -12 + 0, Board.offsetY + 180);
            sprites[7].draw(g, values[2], Board.offsetX + 30 + 0, Board.offsetY + 174);
        }
        if(flag3 != 0)
        {
            sprites[7].draw(g, 17, Board.offsetX + (198 - 1) + 0, Board.offsetY + 66);
            sprites[7].draw(g, 18, Board.offsetX + (162 - 1) + 0, Board.offsetY + 150);
        }
        tileSprites[seatTable[3][0]].draw(g, 0, Board.offsetX + 156 + 0, Board.offsetY + ai1[3] + 102);
        if(flag3 != 0)
        {
            sprites[7].draw(g, 0, Board.offsetX + 138 + 0, Board.offsetY + 180);
            sprites[7].draw(g, values[3], Board.offsetX + 180 + 0, Board.offsetY + 174);
        }
    }

    /**
     * i selects a kind, j indexes Board.slotCoords and slotCoords2, k is the seat passed to the
     * late panel, and l is the step. Steps up to 3 draw markers, steps 4..13 draw a panel, and
     * later steps set col to 25 or 26 rather than drawing. The method reads animFrame and both
     * reads and writes col.
     */
    private void drawCell(Graphics g, int i, int j, int k, int l)
    {
        // Kind 9 skips the base frame 16.
        if(l <= 3 && i != 9)
            sprites[1].draw(g, 16, Board.offsetX + Board.slotCoords[j][0], Board.offsetY + Board.slotCoords[j][1]);
        int i1 = 0;
        // For kinds 6 and 8, i1 shifts both their extra sprite and the marker below 12 px left.
        if(i == 6 || i == 8)
        {
            i1 = -12;
            if(i == 6)
                sprites[1].draw(g, 15, (Board.offsetX + Board.slotCoords2[j][0]) - 12, Board.offsetY + Board.slotCoords2[j][1]);
            else
            if(col <= 3)
                sprites[1].draw(g, 14, (Board.offsetX + Board.slotCoords2[j][0]) - 12, Board.offsetY + Board.slotCoords2[j][1]);
        }
        // Kinds 0..4 map to frames 6..10, kind 7 to frame 8 and kind 8 to frame 14. Kinds 5, 6 and
        // 9 draw no marker here.
        if(l <= 3)
            if(i == 0)
                sprites[1].draw(g, i + 6, Board.offsetX + Board.slotCoords2[j][0] + i1, Board.offsetY + Board.slotCoords2[j][1]);
            else
            if(i == 1)
                sprites[1].draw(g, i + 6, Board.offsetX + Board.slotCoords2[j][0] + i1, Board.offsetY + Board.slotCoords2[j][1]);
            else
            if(i == 2)
                sprites[1].draw(g, i + 6, Board.offsetX + Board.slotCoords2[j][0] + i1, Board.offsetY + Board.slotCoords2[j][1]);
            else
            if(i == 3)
                sprites[1].draw(g, i + 6, Board.offsetX + Board.slotCoords2[j][0] + i1, Board.offsetY + Board.slotCoords2[j][1]);
            else
            if(i == 4)
                sprites[1].draw(g, i + 6, Board.offsetX + Board.slotCoords2[j][0] + i1, Board.offsetY + Board.slotCoords2[j][1]);
            else
            if(i == 7)
                sprites[1].draw(g, i + 1, Board.offsetX + Board.slotCoords2[j][0] + i1, Board.offsetY + Board.slotCoords2[j][1]);
            else
            if(i == 8)
                sprites[1].draw(g, 14, Board.offsetX + Board.slotCoords2[j][0] + i1, Board.offsetY + Board.slotCoords2[j][1]);
        // This sets col to 26 when RoundState.roundActive is false; the branches below may still
        // overwrite it with 25.
        if(!RoundState.roundActive && l >= 3)
            col = 26;
        // Kinds 0..4 show panel i during steps 4..13. Kind 3 then sets col to 25. The other kinds
        // show panel i + 5 for seat k during steps 15..24, so step 14 draws nothing.
        if(i < 5)
        {
            if(l > 3 && l <= 13)
                drawPanel(g, i, j);
            if(i == 3 && l > 13)
                col = 25;
            if(l > 14 && l < 25 && i != 3)
                drawPanel(g, i + 5, k);
        }
        if(i == 7)
        {
            if(l > 3 && l <= 13)
                drawPanel(g, 2, j);
            if(l > 13)
                col = 25;
        }
        if(i == 8)
        {
            if(l > 3 && l <= 13)
                drawPanel(g, 4, j);
            if(l > 13)
                col = 25;
            // While animFrame is 0 in the early steps, the parity of col alternates frames 7 and 8
            // at x 210.
            if(l <= 3 && animFrame == 0)
                if(col % 2 == 0)
                    sprites[9].draw(g, 7, Board.offsetX + 210 + 0, Board.offsetY + 0);
                else
                    sprites[9].draw(g, 8, Board.offsetX + 210 + 0, Board.offsetY + 0);
        }
        // Kind 9 acts only while RoundState.roundActive is true: steps 0..9 show panel 10, and
        // later steps set col to 26.
        if(i == 9 && RoundState.roundActive)
            if(l >= 0 && l < 10)
                drawPanel(g, i + 1, j);
            else
            if(l >= 10)
                col = 26;
    }

    /**
     * j must be a seat 0..3, because seatTable has four rows. It places one of sprites[9] frames
     * 0..3 at that seat's spot and picks the Board.stageTiles1 entry through seatTable[j][0]. Row
     * i of that entry supplies 11 frames: entry 0 is drawn from Board.sprites[3] at (60, 108), and
     * entries 1..10 from Board.sprites[4] at Board.buttonCoords[1..10]. drawCell passes i values
     * up to 10.
     */
    private static void drawPanel(Graphics g, int i, int j)
    {
        sprites[9].draw(g, 4, Board.offsetX + 36 + 0, Board.offsetY + 90);
        if(j == 0)
            sprites[9].draw(g, 0, Board.offsetX + 138 + 0, Board.offsetY + 180);
        else
        if(j == 1)
            sprites[9].draw(g, 1, Board.offsetX + 198 + 0, Board.offsetY + 96);
        else
        if(j == 2)
            sprites[9].draw(g, 2, Board.offsetX + 84 + 0, Board.offsetY + 72);
        else
        if(j == 3)
            sprites[9].draw(g, 3, Board.offsetX + 24 + 0, Board.offsetY + 96);
        Board.sprites[3].draw(g, Board.stageTiles1[seatTable[j][0]][i][0], Board.offsetX + 60 + 0, Board.offsetY + 108);
        for(int k = 1; k <= 10; k++)
            Board.sprites[4].draw(g, Board.stageTiles1[seatTable[j][0]][i][k], Board.offsetX + Board.buttonCoords[k][0], Board.offsetY + Board.buttonCoords[k][1]);

    }

    /**
     * Indices 12 and above draw nothing. Below 12, three layers are drawn at
     * Board.unitCoords[0..2][i], and the middle one shows the face from slots[16][0].
     */
    private void drawSlot(Graphics g, int i)
    {
        if(i < 12)
        {
            sprites[9].draw(g, 5, Board.offsetX + Board.unitCoords[0][i][0], Board.offsetY + Board.unitCoords[0][i][1]);
            drawTileFaceBig(g, slots[16][0], Board.offsetX + Board.unitCoords[1][i][0], Board.offsetY + Board.unitCoords[1][i][1], 0);
            sprites[9].draw(g, 6, (Board.offsetX + Board.unitCoords[2][i][0]) - 0, Board.offsetY + Board.unitCoords[2][i][1]);
        }
    }

    /**
     * The loop runs for i = 0..13 with a BaseCanvas.pause(100L) call before each increment, so
     * tick ends at 14 unless other code writes it meanwhile.
     */
    private void resetTicks()
    {
        tick = 0;
        for(int i = 0; i <= 13; i++)
        {
            BaseCanvas.pause(100L);
            tick++;
        }

    }
/**
 * Column 0 of each row starts as the seat number 0..3 and is used as an index into tileSprites and
 * Board.stageTiles1. applyPaths rewrites it for rows 1..3.
 */
public static int seatTable[][] = {
	{
		0, 0, 0, 0, 0, 0
	}, {
		1, 0, 0, 0, 0, 0
	}, {
		2, 0, 0, 0, 0, 0
	}, {
		3, 0, 0, 0, 0, 0
	}
};
/**
 * Both arrays must be filled before any draw method runs. Here sprites[1], sprites[7] and
 * sprites[9] are read, and tileSprites is indexed by seatTable values.
 */
public static SpriteSheet[] sprites;
public static SpriteSheet[] tileSprites;
private int mode = 2;
private int cells[] = new int[145];
private int remaining;
/**
 * Row 16 is the only row read in this code, by drawSlot.
 */
private int slots[][] = new int[17][4];
private int columnStart[] = new int[4];
/**
 * Written by drawCell as 25 or 26, and its parity selects the blinking frame in drawCell.
 */
private int col;
private int tick;
private int buffer2[];
private int animFrame;
public boolean enabled = false;
private int phase;
private boolean canKong;
/**
 * Selects the branches in updatePaths (6, 7, 9, 10 when flag is true; 6 and 7 otherwise) and in
 * applyPaths (7..10). Any other value leaves the tables unchanged.
 */
public static int gameType = 6;

/**
 * Two 3x4 tables that updatePaths writes and applyPaths reads back. The column index matches a
 * seat number 1..3, and column 0 holds seat 0.
 */
public static int pathA[][] = new int[3][4];
public static int enemyStats[][] = new int[3][4];

// Stores the current seat assignments into the path tables for the active game type.
private static void updatePaths(boolean flag, int ai[])
{
    // ai holds a code for each of seats 1..3, and ai[0] is never read. Codes 23 to 26 decide which
    // table cell receives that seat's seatTable value.
    if(flag)
    {
        if(gameType == 6)
        {
            pathA[1][0] = seatTable[0][0];
            // There is no break here, so if several seats carry code 23 or 24, the
            // highest-numbered one ends up in pathA[1][1].
            for(int i = 1; i <= 3; i++)
                if(ai[i] == 23 || ai[i] == 24)
                    pathA[1][1] = seatTable[i][0];
                else
                if(ai[i] == 25)
                    enemyStats[2][0] = seatTable[i][0];
                else
                if(ai[i] == 26)
                    enemyStats[2][1] = seatTable[i][0];

        } else
        if(gameType == 7)
        {
            pathA[0][0] = seatTable[0][0];
            // This loop breaks, so the lowest-numbered seat with code 23 or 24 wins.
            for(int j = 1; j <= 3; j++)
                if(ai[j] == 23 || ai[j] == 24)
                {
                    pathA[0][1] = seatTable[j][0];
                    break;
                }

            // Columns 2 and 3 are copied from enemyStats[2] rather than taken from seats.
            pathA[0][2] = enemyStats[2][2];
            pathA[0][3] = enemyStats[2][3];
        } else
        if(gameType == 9)
        {
            enemyStats[1][0] = seatTable[0][0];
            for(int k = 1; k <= 3; k++)
                if(ai[k] == 23 || ai[k] == 24)
                {
                    enemyStats[1][1] = seatTable[k][0];
                    break;
                }

            // Columns 2 and 3 are copied from pathA[1], so they must already hold values from an
            // earlier call.
            enemyStats[1][2] = pathA[1][2];
            enemyStats[1][3] = pathA[1][3];
        } else
        if(gameType == 10)
        {
            pathA[0][0] = seatTable[0][0];
            for(int l = 1; l <= 3; l++)
                if(ai[l] == 23 || ai[l] == 24)
                {
                    pathA[0][1] = seatTable[l][0];
                    break;
                }

        }
    } else
    if(gameType == 6)
    {
        enemyStats[2][0] = seatTable[0][0];
        // With flag false, code 23 writes pathA[0][2] and code 24 writes pathA[0][3], so the two
        // codes fill separate cells.
        for(int i1 = 1; i1 <= 3; i1++)
            if(ai[i1] == 23)
                pathA[0][2] = seatTable[i1][0];
            else
            if(ai[i1] == 24)
                pathA[0][3] = seatTable[i1][0];
            else
            if(ai[i1] == 25 || ai[i1] == 26)
                enemyStats[2][1] = seatTable[i1][0];

    } else
    if(gameType == 7)
    {
        enemyStats[1][0] = seatTable[0][0];
        for(int j1 = 1; j1 <= 3; j1++)
        {
            if(ai[j1] == 23)
                pathA[0][2] = seatTable[j1][0];
            else
            if(ai[j1] == 24)
                pathA[0][3] = seatTable[j1][0];
            // This is a separate if, but a seat's code cannot be both 23/24 and 25/26, so at most
            // one cell is written per seat.
            if(ai[j1] == 25 || ai[j1] == 26)
                enemyStats[1][1] = seatTable[j1][0];
        }

        enemyStats[1][2] = enemyStats[2][2];
        enemyStats[1][3] = enemyStats[2][3];
    }
}

// Restores seats 1..3 from the path table that belongs to the active game type.
private static void applyPaths()
{
    // Each game type reads a different row. Type 7 reads pathA[1], type 8 pathA[0], type 9
    // enemyStats[2] and type 10 enemyStats[1]. Column 0 is never read back, so seat 0 keeps its
    // value.
    if(gameType == 7)
    {
        for(int i = 1; i <= 3; i++)
            seatTable[i][0] = pathA[1][i];

    } else
    if(gameType == 8)
    {
        for(int j = 1; j <= 3; j++)
            seatTable[j][0] = pathA[0][j];

    } else
    if(gameType == 9)
    {
        for(int k = 1; k <= 3; k++)
            seatTable[k][0] = enemyStats[2][k];

    } else
    if(gameType == 10)
    {
        for(int l = 1; l <= 3; l++)
            seatTable[l][0] = enemyStats[1][l];

    }
}

    /**
     * Delegates to sortColumn, passing 16 as its third argument.
     */
    private void advance(int i, int j)
    {
        sortColumn(i, j, 16);
    }
}
