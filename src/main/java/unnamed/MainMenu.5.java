/*
 * Keeps a four-seat table of tile slots and draws it: each seat's slot column, the meld markers,
 * the entries of cellOwners, the dealt hand and the call buttons. slots is indexed [slot][seat],
 * and columnStart[seat] marks where that seat's unmelded slots begin, so everything below it is
 * melded in groups of three. initDeck fills slots 0 to 15 of every seat. chooseOption and claimPon
 * take the newest cellOwners entry into a seat's column, advance that seat's columnStart and hand
 * the turn to it. The draw methods read the same fields (turn, busy2, canHu, canKong, columnStart)
 * to decide how many backs and buttons to show, so their output follows whichever claim ran last.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Table state and drawing of the hand columns, melds, counters and call buttons.
public final class MainMenu extends GameBase {
    /**
     * Only screens[1] is used in the code shown, to play a sound when a seat's hand starts to be
     * revealed in drawRoundInfo.
     */
    public static unnamed.Sound[] screens;

    /**
     * Frame sheets indexed by role in the code shown: 1 for buttons and markers, 3 and 6 for
     * overlays, 4 for large tiles and backs, 5 for small tiles.
     */
    public static unnamed.Sprite[] sprites;

    /**
     * Starts at 2; claimPon sets it to 11 when isReady holds after a claim.
     */
    private int mode = 2;
    /**
     * Entry 0 is read as a total in initDeck, which keeps it minus 16 in remaining.
     */
    private int[] cells = new int[145];
    private int remaining;
    /**
     * Seventeen slots per seat, with slot 16 used as an overflow slot. Dealing fills only 0 to 15,
     * and chooseOption parks a displaced tile in slot 16.
     */
    private int[][] slots = new int[17][4];
    /**
     * drawRoundInfo checks row 0 of this table and skips a seat's reveal when its entry is zero or
     * negative.
     */
    public static int[][] handCodes = new int[9][4];
    private int[] buffer = new int[17];

    /**
     * Entry 0 holds the count, and entries 1 to that count hold tile codes. The newest code is at
     * index cellOwners[0], which is the one both claim methods take.
     */
    private int[] cellOwners = new int[90];
    /**
     * Per seat, the index of the first unmelded slot. Each claim adds 3, so slots below it form
     * finished groups of three.
     */
    private int[] columnStart = new int[4];
    private boolean canHu, active, canKong, canPass;
    /**
     * claimPon sets activeColumn to the seat whose turn it was, read before turn is reassigned.
     */
    private int phase, activeColumn;
    private int turn;

    private int busy2;
    private int highlightIndex;
    private int counter;
    private int[] extraTiles = new int[5];
    public static int[][] seatTable = { {0,0,0,0,0,0}, {1,0,0,0,0,0}, {2,0,0,0,0,0}, {3,0,0,0,0,0} };
    private int tick;
    private int blinkTimer, levelScore, highScore, rollC;

    private int animFrame;
    private boolean autoPlay;

    // One meld marker per group of three column slots, chosen by what the group holds.
    private void drawHandBacks(Graphics g, int p) {
        // The number of finished groups is (columnStart + 1) / 3. For example, a columnStart of 6
        // gives 2 groups, built from slots 0 to 2 and 3 to 5.
        int m = (columnStart[p] + 1) / 3;
        int[] flags = {0,0,0,0,0};

        int idx = 0;
        for (int j = 0; j < m; j++) {
            // A group holding a -1 slot is marked first, ahead of a -10 slot, so a group holding
            // both takes the -1 marker.
            if (findIndex(p, -1, idx, idx + 2) != -1)
                flags[j] = -1;
            else if (findIndex(p, -10, idx, idx + 2) != -1)
                flags[j] = -10;
            else
                flags[j] = 1;
            idx += 3;
        }

        if (p == 1) {
            // Seat 1's markers are drawn from the last group to the first, stepping 8 pixels left
            // and 13 up per group.
            for (int j = m - 1; j >= 0; j--) {
                if (flags[j] == -1)
                    sprites[4].draw(g, 59, Assets.offsetX + 225 - 8 * j, Assets.offsetY + 171 - 13 * j);
                else if (flags[j] == -10)
                    sprites[4].draw(g, 58, Assets.offsetX + 225 - 8 * j, Assets.offsetY + 171 - 13 * j);
                else if (flags[j] == 1)
                    sprites[4].draw(g, 57, Assets.offsetX + 225 - 8 * j, Assets.offsetY + 171 - 13 * j);
            }
        }
        if (p == 2) {
            for (int j = 0; j < m; j++) {
                if (flags[j] == -1)
                    sprites[4].draw(g, 51, Assets.offsetX + 159 - 21 * j, Assets.offsetY + 93 - 6);
                else if (flags[j] == -10)
                    sprites[4].draw(g, 50, Assets.offsetX + 159 - 21 * j, Assets.offsetY + 93 - 6);
                else if (flags[j] == 1)
                    sprites[4].draw(g, 49, Assets.offsetX + 159 - 21 * j, Assets.offsetY + 93);
            }
        }
        if (p == 3) {
            for (int j = 0; j < m; j++) {
                if (flags[j] == -1)
                    sprites[4].draw(g, 55, Assets.offsetX + 36 - 8 * j, Assets.offsetY + 101 + 13 * j);
                else if (flags[j] == -10)
                    sprites[4].draw(g, 54, Assets.offsetX + 36 - 8 * j, Assets.offsetY + 101 + 13 * j);
                else if (flags[j] == 1)
                    sprites[4].draw(g, 53, Assets.offsetX + 36 - 8 * j, Assets.offsetY + 101 + 13 * j);
            }
        }
    }

    private void drawRoundInfo(Graphics g, int m) {
        int cnt = 0;

        // laneTypes is read only for steps up to 9. Past that the tile value is 0 and never drawn,
        // because every branch that uses it needs a step of 8 or less.
        short tile = (m <= 9) ? Assets.laneTypes[0][m] : 0;
        if (m <= 5)
            sprites[6].draw(g, tile, Assets.offsetX + Assets.spawnCoords[0][m][0], Assets.offsetY + Assets.spawnCoords[0][m][1]);
        else if (m <= 20)
            sprites[6].draw(g, levelScore, Assets.offsetX + 66, Assets.offsetY + 108);
        if (m <= 7)
            sprites[6].draw(g, tile, Assets.offsetX + Assets.spawnCoords[1][m][0], Assets.offsetY + Assets.spawnCoords[1][m][1]);
        else if (m <= 20)
            sprites[6].draw(g, highScore, Assets.offsetX + 102, Assets.offsetY + 156);
        if (m <= 8)
            sprites[6].draw(g, tile, Assets.offsetX + Assets.spawnCoords[2][m][0], Assets.offsetY + Assets.spawnCoords[2][m][1]);
        else if (m <= 20)
            sprites[6].draw(g, rollC, Assets.offsetX + 138, Assets.offsetY + 114);

        // The number of dealt tiles shown grows in steps of four every three steps from 21. For
        // example, step 25 gives 8, so slots 0 to 7 of seat 0 are drawn as large faces 14 pixels
        // apart, with 8 backs for each other seat.
        if (m >= 21 && m <= 23) cnt = 4;
        else if (m >= 24 && m <= 26) cnt = 8;
        else if (m >= 27 && m <= 29) cnt = 12;
        else if (m >= 30) cnt = 16;

        if (m >= 21 && m <= 100) {
            for (int j = 0; j < cnt; j++)
                drawTileFaceBig(g, slots[j][0], Assets.offsetX + j * 14, Assets.offsetY + 218, 0);
            for (int j = cnt - 1; j >= 0; j--)
                sprites[4].draw(g, 56, Assets.offsetX + 232 + -3 * j, Assets.offsetY + 173 + -5 * j);
            for (int j = 0; j < cnt; j++)
                sprites[4].draw(g, 48, Assets.offsetX + 173 + -7 * j, Assets.offsetY + 87 + 0 * j);
            for (int j = 0; j < cnt; j++)
                sprites[4].draw(g, 52, Assets.offsetX + 48 + -3 * j, Assets.offsetY + 93 + 5 * j);
        }

        // Steps 31 to 42 reveal seats 0 to 3 in turn, three steps each. A seat whose handCodes[0]
        // entry is zero or less returns early.
        if (m >= 31 && m <= 33) {
            if (handCodes[0][0] <= 0) return;
            drawCell(g, 6, 0, 0, animFrame);
            // The sound plays only on the first step of each three. For example, step 35 draws
            // seat 1's cell and returns before reaching the sound.
            if (m != 31) return;
        } else if (m >= 34 && m <= 36) {
            if (handCodes[0][1] <= 0) return;
            drawCell(g, 6, 1, 0, animFrame);
            if (m != 34) return;
        } else if (m >= 37 && m <= 39) {
            if (handCodes[0][2] <= 0) return;
            drawCell(g, 6, 2, 0, animFrame);
            if (m != 37) return;
        } else if (m >= 40 && m <= 42) {
            if (handCodes[0][3] <= 0) return;
            drawCell(g, 6, 3, 0, animFrame);
            if (m != 40) return;
        } else {
            return;
        }
        screens[1].play(1);
    }

    // Draws the entries of cellOwners in rows; each row starts further left and lower.
    private void drawPointTiles(Graphics g) throws Exception {
        int dx = 0, dy = 0, base = 0;
        // Rows hold 9, 11, 13 and 15 entries, then the rest. Each row starts 11 pixels further
        // left and 19 lower than the one above.
        int total = cellOwners[0];
        for (int k = 1; k <= total; k++) {
            // base is the number of entries in earlier rows, so k - 1 - base is the column within
            // the row. For example, k = 12 is column 2 of row two, drawn at x offset 60 + 22 = 82.
            if (k <= 9) {
                dx = 71; dy = 102; base = 0;
            } else if (k <= 20) {
                dx = 60; dy = 121; base = 9;
            } else if (k <= 33) {
                dx = 49; dy = 140; base = 20;
            } else if (k <= 48) {
                dx = 38; dy = 159; base = 33;
            } else {
                dx = 27; dy = 178; base = 48;
            }
            // The tens digit of a code picks the frame block starting at 0, 9, 18, 27 or 34, and
            // the ones digit is added to it. Code 15 gives frame 14; codes of 50 and above draw
            // nothing.
            if (cellOwners[k] < 10)
                sprites[5].draw(g, 0 + cellOwners[k], Assets.offsetX + dx + (k - 1 - base) * 11, Assets.offsetY + dy);
            else if (cellOwners[k] < 20)
                sprites[5].draw(g, 9 + cellOwners[k] - 10, Assets.offsetX + dx + (k - 1 - base) * 11, Assets.offsetY + dy);
            else if (cellOwners[k] < 30)
                sprites[5].draw(g, 18 + cellOwners[k] - 20, Assets.offsetX + dx + (k - 1 - base) * 11, Assets.offsetY + dy);
            else if (cellOwners[k] < 40)
                sprites[5].draw(g, 27 + cellOwners[k] - 30, Assets.offsetX + dx + (k - 1 - base) * 11, Assets.offsetY + dy);
            else if (cellOwners[k] < 50)
                sprites[5].draw(g, 34 + cellOwners[k] - 40, Assets.offsetX + dx + (k - 1 - base) * 11, Assets.offsetY + dy);
        }
    }

    // ---- large tile: background frame, then the tile face ----
    private static void drawTileFaceBig(Graphics g, int tile, int x, int y, int mode) {
        if (sprites[4] != null) {
            // Outside mode 10 the backing frame is always placed at offsetY + 213 whatever y is
            // passed in. Mode 10 places it 20 pixels below y instead.
            if (mode != 10) sprites[4].draw(g, 47, x, Assets.offsetY + 213);
            else            sprites[4].draw(g, 46, x, y + 20);
            // The tile codes map to frames the same way as in drawPointTiles, with -1 shown as
            // frame 42.
            if (tile == -1)          sprites[4].draw(g, 42, x, y + 0);
            else if (tile < 10)      sprites[4].draw(g, 0 + tile, x, y + 0);
            else if (tile < 20)      sprites[4].draw(g, 9 + tile - 10, x, y + 0);
            else if (tile < 30)      sprites[4].draw(g, 18 + tile - 20, x, y + 0);
            else if (tile < 40)      sprites[4].draw(g, 27 + tile - 30, x, y + 0);
            else if (tile < 50)      sprites[4].draw(g, 34 + tile - 40, x, y + 0);
        }
    }

    // ---- small tile face; negative codes show the hidden face ----
    private static void drawTileFace(Graphics g, int tile, int x, int y) {
        // -1, -10 and -11 all share frame 42, which is how melded slots marked -10 by claimPon
        // show up in a column.
        if (tile == -1 || tile == -11 || tile == -10)
            sprites[5].draw(g, 42, x, y + 0);
        else if (tile < 10)
            sprites[5].draw(g, 0 + tile, x, y + 0);
        else if (tile < 20)
            sprites[5].draw(g, 9 + tile - 10, x, y + 0);
        else if (tile < 30)
            sprites[5].draw(g, 18 + tile - 20, x, y + 0);
        else if (tile < 40)
            sprites[5].draw(g, 27 + tile - 30, x, y + 0);
        else if (tile < 50)
            sprites[5].draw(g, 34 + tile - 40, x, y + 0);
    }

    // ---- EastColumn backs ----
    private void drawEastTiles(Graphics g) {
        int end;
        // The seat whose turn it is gets one extra back while busy2 is 1 and neither hu nor kong
        // is offered.
        if (turn == 3 && busy2 == 1 && !canHu && !canKong)
            end = 17;
        else
            end = 16;
        for (int j = columnStart[3]; j < end; j++)
            sprites[4].draw(g, 52, Assets.offsetX + 48 + -3 * j, Assets.offsetY + 93 + 5 * j);
    }

    // ---- WestColumn backs ----
    private void drawWestTiles(Graphics g) {
        int end;
        if (turn == 1 && busy2 == 1 && !canHu && !canKong)
            end = 16;
        else
            end = 15;
        // West is drawn from the high index down to columnStart[1], so lower slots, placed further
        // right and lower, are painted last and overlap the higher ones. The end is inclusive
        // here, so the count matches the other seats.
        for (int j = end; j >= columnStart[1]; j--)
            sprites[4].draw(g, 56, Assets.offsetX + 232 + -3 * j, Assets.offsetY + 173 + -5 * j);
    }

    // ---- NorthColumn backs ----
    private void drawNorthTiles(Graphics g) {
        int end;
        if (turn == 2 && busy2 == 1 && !canHu && !canKong)
            end = 17;
        else
            end = 16;
        for (int j = columnStart[2]; j < end; j++)
            sprites[4].draw(g, 48, Assets.offsetX + 173 + -7 * j, Assets.offsetY + 87 + 0 * j);
    }

    // ---- one or two markers, each raised or lowered by the given state ----
    private static void drawWindIndicator(Graphics g, int wind) {
        // y1 and y2 are offsets in 6-pixel steps. For example, wind 4 draws the first marker at
        // offsetY + 96 and the second at offsetY + 108. A value outside 0 to 7 leaves both offsets
        // at 0.
        int y1 = 0, y2 = 0;
        int gx1 = 72, gx2 = 120;
        switch (wind) {
            case 0:  y1 = 2;  break;
            case 1:  y1 = 0;  break;
            case 2:  y1 = -1; break;
            case 3:  y1 = 0;  y2 = 0;  break;
            case 4:  y1 = 0;  y2 = 2;  break;
            case 5:  y1 = 0;  y2 = 0;  break;
            case 6:  y1 = 0;  y2 = -1; break;
            case 7:  y1 = 0;  y2 = 0;  break;
        }
        sprites[1].draw(g, 27, Assets.offsetX + gx1, Assets.offsetY + 96 + 6 * y1);
        // Only values of 3 and above draw the second marker, at x offset 120.
        if (wind >= 3)
            sprites[1].draw(g, 28, Assets.offsetX + gx2, Assets.offsetY + 96 + 6 * y2);
    }

    // ==== call buttons ====
    private void drawCallButtons(Graphics g) {
        // The claimed tile is shown large (mode 10) only for codes up to 39, and only while busy2
        // is 0 or entry 4 is highlighted.
        if (counter <= 39 && (busy2 == 0 || highlightIndex == 4)) {
            sprites[3].draw(g, 14, Assets.offsetX + 84, Assets.offsetY + 84);
            drawTileFaceBig(g, counter, Assets.labelX, Assets.labelY, 10);
        }
        // Counts the offered buttons, and is also the next free column in btnStates, so buttons
        // appear in the order hu, kong, active, the seat-0 option, pass.
        int confirmState = 0;
        // row 0: normal frame of each offered button, row 1: its highlighted frame
        int[][] btnStates = {{0,0,0,0,0}, {0,0,0,0,0}};
        if (canHu)    { btnStates[0][confirmState] = 0; btnStates[1][confirmState] = 6;  confirmState++; }
        if (canKong)  { btnStates[0][confirmState] = 1; btnStates[1][confirmState] = 7;  confirmState++; }
        if (active)     { btnStates[0][confirmState] = 2; btnStates[1][confirmState] = 8;  confirmState++; }
        // This option is offered only to seat 0 on its own turn with busy2 at 1 and autoPlay off,
        // and only when seatTable[0][1] is 1.
        if (seatTable[0][1] == 1 && turn == 0 && busy2 == 1 && !autoPlay) {
                            btnStates[0][confirmState] = 3; btnStates[1][confirmState] = 9;  confirmState++; }
        if (canPass)    { btnStates[0][confirmState] = 4; btnStates[1][confirmState] = 10; confirmState++; }

        int h = Assets.offsetY + 156;
        // blinkTimer drops by one per draw, and each layout shifts right by its step times
        // blinkTimer. The row therefore slides left and settles when the timer reaches 0.
        if (blinkTimer > 0) blinkTimer--;
        // Each button uses its highlighted frame when highlightIndex equals its normal frame
        // number. For example, with hu and pass offered, btnStates[0] is {0, 4}, so a
        // highlightIndex of 4 draws the second button with frame 10.
        if (confirmState == 1) {
            int x = 18 * blinkTimer;
            sprites[1].draw(g, 12, Assets.offsetX + 78 + 6 * 15 + x, h);
            sprites[1].draw(g, highlightIndex == 5 ? 11 : 5, Assets.offsetX + 78 + 6 * 6 + 6 * 15 + x, h + 6);
            sprites[1].draw(g, highlightIndex == btnStates[0][confirmState - 1] ? btnStates[1][confirmState - 1] : btnStates[0][confirmState - 1], Assets.offsetX + 78 + 6 * 2 + 6 * 15 + x, h + 6);
            return;
        } else if (confirmState == 2) {
            // With two or more buttons, each sits 24 pixels after the previous one. The row start
            // moves 24 pixels left per added button (66, 42, then 18).
            int x = 24 * blinkTimer;
            sprites[1].draw(g, 12, Assets.offsetX + 78 + 6 * 11 + x, h);
            sprites[1].draw(g, 13, Assets.offsetX + 78 + 78 + 66 + x, h);
            sprites[1].draw(g, highlightIndex == 5 ? 11 : 5, Assets.offsetX + 78 + 4 * 6 + 6 * 6 + 66 + x, h + 6);
            for (int j = 0; j < confirmState; j++)
                sprites[1].draw(g, highlightIndex == btnStates[0][j] ? btnStates[1][j] : btnStates[0][j], Assets.offsetX + 78 + 12 + 4 * 6 * j + 66 + x, h + 6);
            return;
        } else if (confirmState == 3) {
            int x = 30 * blinkTimer;
            sprites[1].draw(g, 12, Assets.offsetX + 78 + 7 * 6 + x, h);
            for (int j = 0; j <= 1; j++)
                sprites[1].draw(g, 13, Assets.offsetX + 78 + 78 + 4 * 6 * j + 42 + x, h);
            sprites[1].draw(g, highlightIndex == 5 ? 11 : 5, Assets.offsetX + 78 + 8 * 6 + 6 * 6 + 42 + x, h + 6);
            for (int j = 0; j < confirmState; j++)
                sprites[1].draw(g, highlightIndex == btnStates[0][j] ? btnStates[1][j] : btnStates[0][j], Assets.offsetX + 78 + 12 + 4 * 6 * j + 42 + x, h + 6);
            return;
        } else if (confirmState == 4) {
            int x = 36 * blinkTimer;
            sprites[1].draw(g, 12, Assets.offsetX + 78 + 18 + x, h);
            for (int j = 0; j <= 2; j++)
                sprites[1].draw(g, 13, Assets.offsetX + 78 + 78 + 4 * 6 * j + 18 + x, h);
            sprites[1].draw(g, highlightIndex == 5 ? 11 : 5, Assets.offsetX + 78 + 12 * 6 + 6 * 6 + 18 + x, h + 6);
            // When confirmState is 0 or 5, no branch runs and only the claimed tile drawn above
            // appears.
            for (int j = 0; j < confirmState; j++)
                sprites[1].draw(g, highlightIndex == btnStates[0][j] ? btnStates[1][j] : btnStates[0][j], Assets.offsetX + 78 + 12 + 4 * 6 * j + 18 + x, h + 6);
        }
    }

    // ---- Deal ----
    private void initDeck() {
        // remaining starts as the cells total less 16.
        int packs = cells[0] - 16;
        remaining = packs;
        // Seats 1 to 3 are dealt before seat 0, so the order of drawPiece calls decides which
        // pieces each seat receives. Slot 16 is never dealt.
        for (int i = 1; i < 4; i++)
            for (int j = 0; j < 16; j++)
                slots[j][i] = drawPiece();
        for (int j = 0; j < 16; j++)
            slots[j][0] = drawPiece();
    }

    // Takes the last entry of cellOwners into the player's column as three equal slots.
    private void chooseOption(int player) {
        // The claimed code is the newest cellOwners entry. cellOwners[0] is decremented at the end
        // to drop it.
        this.counter = cellOwners[cellOwners[0]];
        for (int i = columnStart[player]; i < 16; i++)
            if (slots[i][player] == this.counter) {
                // Storing the slot at columnStart over the match, and later writing the code into
                // columnStart, amounts to swapping the first matching tile to the front of the
                // free slots.
                slots[i][player] = slots[columnStart[player]][player];
                break;
            }
        for (int i = columnStart[player] + 1; i < 16; i++)
            if (slots[i][player] == this.counter) {
                slots[i][player] = slots[columnStart[player] + 1][player];

                break;
            }
        // The tile at columnStart + 2 is kept in slot 16 so it is not lost when that slot becomes
        // part of the group. For example, with columnStart 3, code 25 found at slots 7 and 10:
        // slot 7 takes slot 3, slot 10 takes slot 4, slot 16 takes slot 5, slots 3 to 5 become 25,
        // and columnStart becomes 6.
        slots[16][player] = slots[columnStart[player] + 2][player];
        slots[columnStart[player]][player] = slots[columnStart[player] + 1][player] = slots[columnStart[player] + 2][player] = this.counter;
        columnStart[player] += 3;
        // Sorting runs up to 16, so the parked tile rejoins the free slots.
        sortColumn(player, columnStart[player], 16);
        busy2 = 1;
        cellOwners[0]--;
        // Setting busy2 to 1 with turn on the claiming seat is what lets the draw methods give
        // that seat its extra back.
        this.turn = player;
    }

    // ==== Pon ====
    private void claimPon(int player) {
        counter = cellOwners[cellOwners[0]];
        // Three matching tiles are swapped to the front of the free slots in turn, using the same
        // swap as chooseOption but searching only up to slot 15.
        for (int idx = columnStart[player]; idx <= 15; idx++) {
            if (slots[idx][player] == counter) {
                slots[idx][player] = slots[columnStart[player]][player];
                break;
            }
        }
        for (int idx = columnStart[player] + 1; idx <= 15; idx++) {
            if (slots[idx][player] == counter) {
                slots[idx][player] = slots[columnStart[player] + 1][player];
                break;
            }
        }
        for (int idx = columnStart[player] + 2; idx <= 15; idx++) {
            if (slots[idx][player] == counter) {
                slots[idx][player] = slots[columnStart[player] + 2][player];
                break;
            }
        }
        slots[columnStart[player]][player] = slots[columnStart[player] + 2][player] = counter;
        // The middle slot of the group is stored as -10, which drawTileFace shows hidden and
        // drawHandBacks counts when choosing the group's marker.
        slots[columnStart[player] + 1][player] = -10;

        columnStart[player] += 3;
        sortColumn(player, columnStart[player], 15);
        busy2 = 0;
        // Counts the -10 and -11 groups already below the new columnStart.
        int kongMeldCount = countMatches(player, -10, 0, columnStart[player])
                + countMatches(player, -11, 0, columnStart[player]);
        // Four such groups record the previous turn's seat in activeColumn. Otherwise, when
        // isReady holds, the streak counters rise and mode switches to 11 with tick reset.
        if (kongMeldCount == 4)
            activeColumn = this.turn;
        else if (isReady()) {
            RoundState.streak++;
            RoundState.repeats++;
            mode = 11;
            tick = 0;
        }
        cellOwners[0]--;
        // turn moves to the claiming seat only after activeColumn has read the old value.
        this.turn = player;
    }

}
