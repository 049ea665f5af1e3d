/*
 * Renders the screen of a card-and-column game onto a MIDP Graphics, with every position measured
 * from Task.offsetX and Task.offsetY. Instance state (slots, columnSizes, blockedColumns, cursor,
 * busy, currentColumn, choice, colorPhase) is read by drawPlayField. drawPlayField draws the
 * primary row, then hands the three other columns to helpers that draw their empty places and
 * per-group markers. Card values become sprite frames through one banded mapping shared by
 * drawPickedCard, drawCardSprite and drawDiscardPile. The static sprite arrays must be filled
 * before any draw method runs, since every method indexes them directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Progress extends GameApp {


    /**
     * Shared by every instance; sheet 2 supplies digit frames 0 to 9 for the counter, and sheets 4
     * and 5 hold the large and small card frames.
     */
    public static SpriteSheet[] sprites;
    public static SpriteSheet[] tileSprites;

    private static final byte PHASE_SCROLL = 2;

    private static final int TILE_SIZE = 12;
    private static final int BORDER_STEP = 48;
    private static final int SLOT_WIDTH = 14;

    private static final byte COL_PRIMARY = 0;
    private static final byte COL_LEFT_CHAIN = 1;
    private static final byte COL_CENTER = 2;
    private static final byte COL_RIGHT_CHAIN = 3;

    private static final byte SLOT_EMPTY = -1;
    private static final byte SLOT_HAND = -10;
    private static final byte SLOT_DRAW = -11;

    private int phase = PHASE_SCROLL;

    private int[] cells = new int[145];

    private int remaining;
    /**
     * Entries 0 to 15 form the primary row, and 16 holds the extra card shown while the primary
     * column is active; drawing reads only column 0 of each entry.
     */
    private int[][] slots = new int[17][4];
    /**
     * Row 0 is read by drawStatusValues, one entry for each column 0 to 3, matching status bands
     * 31 to 42.
     */
    public static int[][] blockStats = new int[9][4];
    private int[] cardCounts = new int[17];
    /**
     * Entry 0 holds the count and entries 1 to count hold the values, so at most 89 values fit.
     */
    private int[] discardPile = new int[90];

    /**
     * Indexed by the COL_ constants; in each column the places from this size upward are drawn as
     * empty places.
     */
    private int[] columnSizes = new int[4];

    private boolean locked;
    private boolean finished;
    private boolean dirty;


    private int activePile;
    private int currentColumn;
    private int cursor;
    private int busy;

    /**
     * Both choices[choice] and choices[choice + 1] are read, so with five entries a positive
     * choice must be at most 3; zero or -1 turns the highlight off.
     */
    private int choice = -1;
    private int[] choices = new int[5];
    private int[] buffer = new int[20];

    /**
     * Blinking elements use colorPhase % 4, showing one frame for 0 and 1 and the other for 2 and
     * 3, so each frame holds for two steps.
     */
    private int colorPhase;

    private int[] blockedColumns;

    private int dealA;
    private int dealB;
    private int dealC;

    private int animStep;
    /**
     * Row n holds a count in entry 0, followed by that many card values, as read by drawHandCard.
     */
    private int[][] cardTable;

    private boolean done;

    /**
     * Draws the hand panel for primary slot y: a 240 by 72 tiled strip at offsetY + 60, then the
     * cards of cardTable row slots[y][0], 28 px apart. With a count of 3 the start offset is 56,
     * so the cards land at x 84, 112 and 140. A count outside 1 to 9 leaves the offset at 0.
     */
    private void drawHandCard(Graphics g, int y) throws Exception {
        GameApp.drawTiledImage(
                g, sprites[3], 0, Task.offsetX, Task.offsetY + 60, 240, 72);
        sprites[3].drawFrame(g, 13, Task.offsetX + 6, Task.offsetY + 60);

        // the fewer cards in the row, the further right it starts, so the row stays centred
        int startOff = 0;
        if(cardTable[slots[y][0]][0] == 1) startOff = 84;
        else if(cardTable[slots[y][0]][0] == 2) startOff = 70;
        else if(cardTable[slots[y][0]][0] == 3) startOff = 56;
        else if(cardTable[slots[y][0]][0] == 4) startOff = 42;
        else if(cardTable[slots[y][0]][0] == 5) startOff = 28;
        else if(cardTable[slots[y][0]][0] == 6) startOff = 14;
        else if(cardTable[slots[y][0]][0] == 7) startOff = 0;
        else if(cardTable[slots[y][0]][0] == 8) startOff = -14;
        else if(cardTable[slots[y][0]][0] == 9) startOff = -28;
        for(int i = 1; i <= cardTable[slots[y][0]][0]; ++i) {
            // Flag 10 makes drawPickedCard place its backing frame 20 px below y, here at offsetY
            // + 116.
            drawPickedCard(g, cardTable[slots[y][0]][i], Task.offsetX + startOff + i * 14 * 2, Task.offsetY + 96, 10);
        }
    }

    /**
     * Draws energy and alt as frames 10 + value, spaced 24 px with frames 14 and 15 after them.
     * The top border at offsetY + 24 is built from four 60 px pieces. The two frame-20 pieces at x
     * 0 and 192 close the sides of the band at offsetY + 96.
     */
    private static void drawHud(Graphics g, int energy, int alt) throws Exception {
        Task.drawIconRow(g);
        sprites[2].drawFrame(g, 10 + energy, Task.offsetX + 6, Task.offsetY);
        sprites[2].drawFrame(g, 14, Task.offsetX + 6 + 24, Task.offsetY);
        sprites[2].drawFrame(g, 10 + alt, Task.offsetX + 6 + 48, Task.offsetY);
        sprites[2].drawFrame(g, 15, Task.offsetX + 6 + 72, Task.offsetY);
        sprites[1].drawFrame(g, 17, Task.offsetX, Task.offsetY + 24);
        sprites[1].drawFrame(g, 18, Task.offsetX + 60, Task.offsetY + 24);
        sprites[1].drawFrame(g, 18, Task.offsetX + 60 * 2, Task.offsetY + 24);
        sprites[1].drawFrame(g, 19, Task.offsetX + 60 * 3, Task.offsetY + 24);
        sprites[1].drawFrame(g, 20, Task.offsetX, Task.offsetY + BORDER_STEP * 2);
        sprites[1].drawFrame(g, 20, Task.offsetX + BORDER_STEP * 4, Task.offsetY + BORDER_STEP * 2);
    }

    /**
     * Fills the band at offsetY + 96 with five 48 px pieces: a left end, three middles and a right
     * end. It lays a second row of five at offsetY + 168 (48 * 3 + 24) and places sheet 11's frame
     * at (30, 126).
     */
    private static void drawBackdrop(Graphics g) throws Exception {
        sprites[1].drawFrame(g, 21, Task.offsetX, Task.offsetY + BORDER_STEP * 2);
        for(int i = 1; i <= 3; ++i)
            sprites[1].drawFrame(g, 22, Task.offsetX + BORDER_STEP * i, Task.offsetY + BORDER_STEP * 2);
        sprites[1].drawFrame(g, 23, Task.offsetX + BORDER_STEP * 4, Task.offsetY + BORDER_STEP * 2);
        for(int i = 0; i <= 4; ++i)
            sprites[1].drawFrame(g, 24, Task.offsetX + BORDER_STEP * i, Task.offsetY + BORDER_STEP * 3 + 24);
        sprites[11].drawFrame(g, 0, Task.offsetX + 30, Task.offsetY + BORDER_STEP * 2 + 30);
    }

    /**
     * Composes the play area in a fixed order: primary row, its empty places and highlights, then
     * the left, centre and right columns, then the counter and the blocked-column marks. Later
     * draws paint over earlier ones, so each column's markers sit on top of the empty places drawn
     * just before them.
     */
    private void drawPlayField(Graphics g) {
        int extraShift = 6;
        // When the primary column is blocked, three blinking pieces 84 px apart are drawn along
        // offsetY + 194.
        if (blockedColumns[COL_PRIMARY] == 1) {
            for(int i = 0; i < 3; ++i) {
                sprites[1].drawFrame(g, (colorPhase % 4 == 0 || colorPhase % 4 == 1) ? 25 : 26, Task.offsetX + (SLOT_WIDTH * 6) * i, Task.offsetY + 198 - 4);
            }
        }
        for(int i = 0; i < columnSizes[COL_PRIMARY]; ++i) {
            // Every third card adds 6 px of gap, so card 4 lands at 12 + 4 * 11 = 56 px from
            // offsetX.
            if(i != 0 && i % 3 == 0) extraShift += 6;
            // After an empty slot, the card is drawn raised 5 px above an empty frame. A SLOT_HAND
            // entry repeats the previous slot's card at both heights. Both branches read slots[i -
            // 1].
            if(i != 0 && slots[i-1][0] == SLOT_EMPTY){
                drawCardSprite(g, -1, Task.offsetX + extraShift + i * 11, Task.offsetY + 240 - 19 - 2);
                drawCardSprite(g, slots[i][0], Task.offsetX + extraShift + i * 11, Task.offsetY - 5 + 240 - 19 - 2);
            }
            else if(slots[i][0] == SLOT_HAND){
                drawCardSprite(g, slots[i-1][0], Task.offsetX + extraShift + i * 11, Task.offsetY + 240 - 19 - 2);
                drawCardSprite(g, slots[i-1][0], Task.offsetX + extraShift + i * 11, Task.offsetY - 5 + 240 - 19 - 2);
            }
            else drawCardSprite(g, slots[i][0], Task.offsetX + extraShift + i * 11, Task.offsetY + 240 - 19 - 2);
        }

        // These flags stop after the first match of each choice value, so repeated values get only
        // one highlight.
        boolean firstCard = true;
        boolean secondCard = true;

        // Places from the primary size up to 15 are drawn 14 px apart at offsetY + 218. While the
        // primary column is busy, the cursor frame marks the place the cursor points at.
        for(int i = columnSizes[COL_PRIMARY]; i < 16; ++i) {
            drawPickedCard(g, slots[i][0], Task.offsetX + SLOT_WIDTH * i, Task.offsetY + 218, 0);
            if(cursor == i && currentColumn == COL_PRIMARY && busy == 1){
                sprites[4].drawFrame(g, (colorPhase % 4 == 0 || colorPhase % 4 == 1) ? 44 : 45, Task.offsetX + SLOT_WIDTH * i, Task.offsetY + 213);
            }
            // highlight the first card matching each of the two current choices
            if (choice > 0 && firstCard && (choices[choice] == slots[i][0])) {
                sprites[4].drawFrame(g, (colorPhase % 4 == 0 || colorPhase % 4 == 1) ? 44 : 45, Task.offsetX + SLOT_WIDTH * i, Task.offsetY + 213);
                firstCard = false;
            } else if ((choice > 0 && secondCard && (choices[choice + 1] == slots[i][0]))) {
                sprites[4].drawFrame(g, (colorPhase % 4 == 0 || colorPhase % 4 == 1) ? 44 : 45, Task.offsetX + SLOT_WIDTH * i, Task.offsetY + 213);
                secondCard = false;
            }
        }

        // Slot 16 is drawn at x 226 only while the primary column is active and done is false.
        if(currentColumn == COL_PRIMARY && busy == 1 && !done) {
            drawPickedCard(g, slots[16][0], Task.offsetX + 226, Task.offsetY + 218, 0);
            if (cursor == 16 && !done) {
                sprites[4].drawFrame(g, (colorPhase % 4 == 0 || colorPhase % 4 == 1) ? 44 : 45, Task.offsetX + 226, Task.offsetY + 213);
            }
        }


        drawBorderBars(g);
        drawSectionCards(g, COL_LEFT_CHAIN);
        drawRightRows(g);
        drawSectionCards(g, COL_CENTER);
        drawSectionCards(g, COL_RIGHT_CHAIN);
        drawLockedRows(g);

        sprites[4].drawFrame(g, 48, Task.offsetX + 6-1, Task.offsetY + 198);
        if (Task.playerState.stage == 0) sprites[2].drawFrame(g, 16, Task.offsetX + 36, Task.offsetY + 192);
        // A negative remaining is clamped to 0 and written back to the field; 37 then shows as
        // frames 3 and 7.
        if(remaining < 0) remaining = 0;
        int tensDigit = remaining / 10;
        int onesDigit = remaining % 10;

        sprites[2].drawFrame(g, tensDigit, Task.offsetX + 12, Task.offsetY + 198);
        sprites[2].drawFrame(g, onesDigit, Task.offsetX + 24, Task.offsetY + 198);

        // One mark per blocked column, each drawn near its own column.
        if (blockedColumns[COL_PRIMARY] == 1) sprites[2].drawFrame(g, 18, Task.offsetX + 60, Task.offsetY + 204);
        if (blockedColumns[COL_LEFT_CHAIN] == 1) sprites[4].drawFrame(g, 62, Task.offsetX + 179, Task.offsetY + 101);
        if (blockedColumns[COL_CENTER] == 1) sprites[4].drawFrame(g, 60, Task.offsetX + 60, Task.offsetY + 99);
        if (blockedColumns[COL_RIGHT_CHAIN] == 1) sprites[4].drawFrame(g, 61, Task.offsetX + 5, Task.offsetY + 180);
    }

    /**
     * Splits a side column into groups of three and draws one marker per group. rows is (size + 1)
     * / 3, so size 7 gives 2 groups and size 8 gives 3; markers has room for five groups.
     */
    private void drawSectionCards(Graphics g, int side) {
        int rows = (columnSizes[side] + 1) / 3;
        int[] markers = {0, 0, 0, 0, 0};
        int start = 0;

        // one marker per group of three cards: empty, hand or filled
        for(int i = 0; i < rows; ++i) {
            // A group containing SLOT_EMPTY is marked -1 even if it also contains SLOT_HAND,
            // because the empty check runs first.
            if(findRow(side, SLOT_EMPTY, start, start + 2) != -1) markers[i] = -1;
            else if(findRow(side, SLOT_HAND, start, start + 2) != -1) markers[i] = -10;
            else markers[i] = 1;
            start += 3;
        }

        // Left chain markers climb up and left, 8 px by 13 px per group, and are drawn from the
        // last group to the first. Centre markers run left 21 px per group, with empty and hand
        // markers raised 6 px. Right chain markers step down and left.
        if (side == COL_LEFT_CHAIN) {
            for(int i = rows - 1; i >= 0; --i) {
                if(markers[i] == -1) sprites[4].drawFrame(g, 59, Task.offsetX + 225 - 8 * i, Task.offsetY + 171 - 13 * i);
                else if(markers[i] == -10) sprites[4].drawFrame(g, 58, Task.offsetX + 225 - 8 * i, Task.offsetY + 171 - 13 * i);
                else if(markers[i] == 1) sprites[4].drawFrame(g, 57, Task.offsetX + 225 - 8 * i, Task.offsetY + 171 - 13 * i);
            }
        }

        if (side == COL_CENTER) {
            for(int i = 0; i < rows; ++i) {
                if(markers[i] == -1) sprites[4].drawFrame(g, 51, Task.offsetX + 159 - 21 * i, Task.offsetY + 93 - 6);
                else if(markers[i] == -10) sprites[4].drawFrame(g, 50, Task.offsetX + 159 - 21 * i, Task.offsetY + 93 - 6);
                else if(markers[i] == 1) sprites[4].drawFrame(g, 49, Task.offsetX + 159 - 21 * i, Task.offsetY + 93);
            }
        }

        if (side == COL_RIGHT_CHAIN) {
            for(int i = 0; i < rows; ++i) {
                if(markers[i] == -1) sprites[4].drawFrame(g, 55, Task.offsetX + 36 - 8 * i, Task.offsetY + 101 + 13 * i);
                else if(markers[i] == -10) sprites[4].drawFrame(g, 54, Task.offsetX + 36 - 8 * i, Task.offsetY + 101 + 13 * i);
                else if(markers[i] == 1) sprites[4].drawFrame(g, 53, Task.offsetX + 36 - 8 * i, Task.offsetY + 101 + 13 * i);
            }
        }

    }

    /**
     * Draws one step of a status-driven sequence. For status 0 to 20, lane 0 follows
     * levelSpawnPoints[0] up to status 5, lane 1 up to 7 and lane 2 up to 8. After that, each lane
     * rests at a fixed spot with frame dealA, dealB or dealC until status 20. All three lanes use
     * the frame laneLayouts[0][status], which becomes 0 once status passes 9.
     */
    private void drawStatusValues(Graphics g, int status) {
        int bs1 = status, bs4 = status, bs5, bm1 = 0;
        if (bs1 <= 9) bm1 = Task.laneLayouts[0][bs1];
        if (bs4 <= 5) sprites[6].drawFrame(g, bm1, Task.offsetX + Task.levelSpawnPoints[0][bs4][0], Task.offsetY + Task.levelSpawnPoints[0][bs4][1]);
        else if (bs4 <= 20) sprites[6].drawFrame(g, dealA, Task.offsetX + 66, Task.offsetY + 108);
        bs5 = status;
        if (bs5 <= 7) sprites[6].drawFrame(g, bm1, Task.offsetX + Task.levelSpawnPoints[1][bs5][0], Task.offsetY + Task.levelSpawnPoints[1][bs5][1]);
        else if (bs5 <= 20) sprites[6].drawFrame(g, dealB, Task.offsetX + 102, Task.offsetY + 156);
        if (bs1 <= 8) sprites[6].drawFrame(g, bm1, Task.offsetX + Task.levelSpawnPoints[2][bs1][0], Task.offsetY + Task.levelSpawnPoints[2][bs1][1]);
        else if (bs1 <= 20) sprites[6].drawFrame(g, dealC, Task.offsetX + 138, Task.offsetY + 114);

        // Status 21 to 29 adds four places every three steps, so status 25 gives height 8; 30 or
        // more gives all 16.
        int height = 0;
        if(status >= 21 && status <= 23) height = 4;
        else if(status >= 24 && status <= 26) height = 8;
        else if(status >= 27 && status <= 29) height = 12;
        else if(status >= 30) height = 16;
        if(status >= 21 && status <= 100){
            for(int i = 0; i < height; ++i)
                drawPickedCard(g, slots[i][0], Task.offsetX + i * SLOT_WIDTH, Task.offsetY + 218, 0);
            // These loops draw the same places that drawBorderBars, drawRightRows and
            // drawLockedRows use, up to height.
            for(int i = height - 1; i >= 0; --i)
                sprites[4].drawFrame(g, 56, Task.offsetX + 232 - 3 * i, Task.offsetY + 173 - 5 * i);
            for(int i = 0; i < height; ++i)
                sprites[4].drawFrame(g, 48, Task.offsetX + 173 - 7 * i, Task.offsetY + 87 + 0 * i);
            for(int i = 0; i < height; ++i)
                sprites[4].drawFrame(g, 52, Task.offsetX + 48 - 3 * i, Task.offsetY + 93 + 5 * i);
        }



        // Status 31 to 42 falls into four bands of three, each picking column 0 to 3 of
        // blockStats[0]; drawSlot is skipped when that entry is 0 or less.
        if (bs1 >= 31 && bs1 <= 33) {
            if(blockStats[0][0]<=0) return;
            drawSlot(g, 6, 0, 0, animStep);
        } else if (bs1 >= 34 && bs1 <= 36) {
            if(blockStats[0][1]<=0) return;
            drawSlot(g, 6, 1, 0, animStep);
        } else if (bs1 >= 37 && bs1 <= 39) {
            if(blockStats[0][2]<=0) return;
            drawSlot(g, 6, 2, 0, animStep);
        } else if (bs1 >= 40 && bs1 <= 42) {
            if(blockStats[0][3]<=0) return;
            drawSlot(g, 6, 3, 0, animStep);
        }
    }

    /**
     * Lays out the values as a pyramid of five rows 19 px apart, holding 9, 11, 13, 15 and then
     * the rest, each row starting 11 px further left. shift counts the cards in earlier rows, so
     * card 10 gets x 60 + (10 - 1 - 9) * 11 = 60, the start of the second row.
     */
    private void drawDiscardPile(Graphics g) {
        int chars = 0, shift = 0, vertical = 0;
        for(int i = 1; i <= discardPile[0]; ++i) {
            if(i <= 9) {
                chars = 71;
                vertical = 102;
            }
            else if(i <= 20) {
                chars = 60;
                vertical = 121;
                shift = 9;
            }
            else if(i <= 33) {
                chars = 49;
                vertical = 140;
                shift = 20;
            }
            else if(i <= 48) {
                chars = 38;
                vertical = 159;
                shift = 33;
            }
            else {
                chars = 27;
                vertical = 178;
                shift = 48;
            }

            // Values map to frames by band: under 10 unchanged, 10 to 19 minus 1, 20 to 29 minus
            // 2, 30 to 39 minus 3, 40 to 49 minus 6. So 15 becomes 14 and 42 becomes 36, while 50
            // or more draws nothing.
            if(discardPile[i] < 10)
                sprites[5].drawFrame(g, 0 + discardPile[i], Task.offsetX + chars + (i - 1 - shift) * 11, Task.offsetY + vertical);
            else if(discardPile[i] < 20)
                sprites[5].drawFrame(g, 9 + discardPile[i] - 10, Task.offsetX + chars + (i - 1 - shift) * 11, Task.offsetY + vertical);
            else if(discardPile[i] < 30)
                sprites[5].drawFrame(g, 18 + discardPile[i] - 20, Task.offsetX + chars + (i - 1 - shift) * 11, Task.offsetY + vertical);
            else if(discardPile[i] < 40)
                sprites[5].drawFrame(g, 27 + discardPile[i] - 30, Task.offsetX + chars + (i - 1 - shift) * 11, Task.offsetY + vertical);
            else if(discardPile[i] < 50)
                sprites[5].drawFrame(g, 34 + discardPile[i] - 40, Task.offsetX + chars + (i - 1 - shift) * 11, Task.offsetY + vertical);
        }
    }

    /**
     * Uses the same value mapping on the large sheet, and -1 shows frame 42. Flag 10 puts backing
     * frame 46 20 px below y; any other flag puts frame 47 at offsetY + 213, whatever y is.
     */
    private static void drawPickedCard(Graphics g, int val, int x, int y, int flag) {
        if(flag != 10) sprites[4].drawFrame(g, 47, x, Task.offsetY + 213);
        else sprites[4].drawFrame(g, 46, x, y - 0 + 20);
        if(val == -1) sprites[4].drawFrame(g, 42, x, y - 0);
        else if(val < 10) sprites[4].drawFrame(g, 0 + val, x, y - 0);
        else if(val < 20) sprites[4].drawFrame(g, 9 + val - 10, x, y - 0);
        else if(val < 30) sprites[4].drawFrame(g, 18 + val - 20, x, y - 0);
        else if(val < 40) sprites[4].drawFrame(g, 27 + val - 30, x, y - 0);
        else if(val < 50) sprites[4].drawFrame(g, 34 + val - 40, x, y - 0);
    }

    /**
     * Same mapping on the small sheet; -1, SLOT_DRAW and SLOT_HAND all show frame 42.
     */
    private static void drawCardSprite(Graphics g, int val, int x, int y) {
        if(val == -1 || val == SLOT_DRAW || val == SLOT_HAND) sprites[5].drawFrame(g, 42, x, y - 0);
        else if(val < 10) sprites[5].drawFrame(g, 0 + val, x, y - 0);
        else if(val < 20) sprites[5].drawFrame(g, 9 + val - 10, x, y - 0);
        else if(val < 30) sprites[5].drawFrame(g, 18 + val - 20, x, y - 0);
        else if(val < 40) sprites[5].drawFrame(g, 27 + val - 30, x, y - 0);
        else if(val < 50) sprites[5].drawFrame(g, 34 + val - 40, x, y - 0);
    }

    /**
     * Draws the right chain's empty places from its size up to 15, each 3 px left and 5 px down
     * from the last. While that column is active and neither locked nor finished, one more place
     * is drawn, so size 10 gives 6 places, or 7.
     */
    private void drawLockedRows(Graphics g){
        int cap = 16;
        if(currentColumn == COL_RIGHT_CHAIN && busy == 1 && !locked && !finished) cap = 17;
        for(int i = columnSizes[COL_RIGHT_CHAIN]; i < cap; ++i) sprites[4].drawFrame(g, 52, Task.offsetX + 48 - 3 * i, Task.offsetY + 93 + 5 * i);
    }

    /**
     * The loop runs from cap down to the size inclusive, so cap 15 draws places 15 down to size.
     * Higher places are drawn first and lie under lower ones, each stepping 3 px left and 5 px up.
     */
    private void drawBorderBars(Graphics g){
        int cap = 15;
        if(currentColumn == COL_LEFT_CHAIN && busy == 1 && !locked && !finished) cap = 16;
        for(int i = cap; i >= columnSizes[COL_LEFT_CHAIN]; --i) sprites[4].drawFrame(g, 56, Task.offsetX + 232 - 3 * i, Task.offsetY + 173 - 5 * i);
    }

    /**
     * Centre places run leftwards 7 px apart on one line at offsetY + 87; the cap rule matches
     * drawLockedRows.
     */
    private void drawRightRows(Graphics g){
        int cap = 16;
        if(currentColumn == COL_CENTER && busy == 1 && !locked && !finished) cap = 17;
        for(int i = columnSizes[COL_CENTER]; i < cap; ++i) sprites[4].drawFrame(g, 48, Task.offsetX + 173 - 7 * i, Task.offsetY + 87 + 0 * i);
    }

    /**
     * Modes 0 to 2 shift the first piece by dy1 * 6 px (TILE_SIZE / 2), so mode 0 drops it 12 px
     * and mode 2 lifts it 6 px. Modes 3 to 7 leave the first piece unshifted and add a second
     * piece at x 120, shifted the same way by dy2. Other modes draw only the first piece,
     * unshifted.
     */
    private static void drawIndicator(Graphics g, int mode) {
        int dy1 = 0, dy2 = 0;

        if (mode == 0) dy1 = 2;
        else if (mode == 1) dy1 = 0;
        else if (mode == 2) dy1 = -1;
        else if (mode == 3) { dy1 = 0; dy2 = 0; }
        else if (mode == 4) dy2 = 2;
        else if (mode == 5) dy2 = 0;
        else if (mode == 6) dy2 = -1;
        else if (mode == 7) dy2 = 0;

        sprites[1].drawFrame(g, 27, Task.offsetX + 72, Task.offsetY + BORDER_STEP * 2 + dy1 * TILE_SIZE / 2);
        if(mode >= 3) sprites[1].drawFrame(g, 28, Task.offsetX + BORDER_STEP * 2 + 24, Task.offsetY + BORDER_STEP * 2 + dy2 * TILE_SIZE / 2);
    }

}
