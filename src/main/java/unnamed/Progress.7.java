/*
 * Runs the automatic turn loop and hand bookkeeping of a four-seat tile game, plus the tile and
 * panel drawing used by its animations. Each seat's hand is one column of grid: rows from
 * columnSizes[seat] to 15 hold the sortable tiles and row 16 holds the tile just drawn or offered,
 * while discardPile keeps its length in element 0. update2 advances the current seat one step: it
 * draws, checks for a win, or discards through recordMove and then asks findPlayablePile,
 * hasThreat and hasOpponentThreat whether another seat takes the discard before play passes on.
 * finishRound closes a hand and updates the shared Task.playerState counters, and advanceRound
 * rotates the dealer and round wind. The static tables characterFrames, tableA, tableB and
 * emptySlots hold per-seat settings that shuffleRules, assignSlots and loadPileRules rewrite, with
 * defaultRank choosing the branch.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Progress extends GameApp {

    public static boolean bonusFlag;
    public static Sound[] effects;
    public static SpriteSheet[] tileSprites;
    public static SpriteSheet[] sprites;
    /**
     * State code read outside this code; this code sets 6 or 7 for a claim by seat 0, 9 when seat
     * 0 can use a discard, 11 when remaining hits zero and 12 when a hand ends.
     */
    private int phase = 2;
    /**
     * countInLog treats element 0 as the number of entries and scans elements 1 up to that count.
     */
    private int[] cells = new int[145];
    /**
     * At zero, update2 ends the hand with phase 11 after a drawn tile above 39, and
     * hasOpponentThreat stops looking for claims.
     */
    private int remaining;
    /**
     * Seventeen rows by four seats; row 16 is each seat's drawn or offered tile slot.
     */
    private int[][] grid = new int[17][4];
    /**
     * Per column, row 0 counts the drawn values above 39 stored in rows 1 to 8; a count of 8 ends
     * the hand in update2.
     */
    public static int[][] blockStats = new int[9][4];
    /**
     * Read by findRow and countRows instead of grid when they are passed column 5.
     */
    private int[] cardCounts = new int[17];
    /**
     * Element 0 is the number of discards, so the newest one is discardPile[discardPile[0]].
     */
    private int[] discardPile = new int[90];
    /**
     * First row of a seat's sortable tiles; rows below it are left out of sorting, counting and
     * solution search.
     */
    private int[] columnSizes = new int[4];
    private boolean locked, blocked, animating, finished, active, dirty;
    private int pendingAction, counter, activePile, lastCard;
    /**
     * busy is 0 while the current seat still has to draw and 1 once row 16 holds its new tile.
     */
    private int currentColumn, busy, hoverIndex, cardValue;
    private int animPhase = 0;
    private int[] buffer = new int[20];
    /**
     * Per-seat log of discards for seats 1 to 3, written at the positions countOne, countTwo and
     * countThree.
     */
    private int[][] cellHits;
    private int countOne, countTwo, countThree;

    /**
     * One row of six settings per seat: element 0 indexes Task.tileIdGridA, and elements 1, 2, 4
     * and 5 are tested against 1 as flags.
     */
    public static int[][] characterFrames = {{0,0,0,0,0,0},{1,0,0,0,0,0},{2,0,0,0,0,0}, {3,0,0,0,0,0}};
    /**
     * Element 0 is the value shuffleRules must not deal; each element picks the Task.itemDefaults
     * row copied into characterFrames.
     */
    private static int[] emptySlots = {-1, -1, -1, -1};
    private String[] labels2;
    private int colorPhase;
    /**
     * A seat marked 1 here can't claim a discard, and recordMove sets the mark.
     */
    private int[] blockedColumns;
    /**
     * Element 0 gates automatic wins: 0 needs nextRandom(0, 6) to return 0, 1 needs nextRandom(0,
     * 3) to return 0, and any other value always lets the win through.
     */
    public static int[] bonusCounts = new int[3];
    private boolean animating2;
    private int animFrame;
    private int previousPile;
    private int actionCode;
    private int animStep;
    private boolean bonusAllowed;

    /**
     * defaultRank selects the branch taken by assignSlots (6, 7, 9, 10) and loadPileRules (7 to
     * 10).
     */
    public static int boardSize = 8, activeTeam = 0, defaultRank = 6, count2 = 0;
    /**
     * Rows of seat settings that assignSlots fills from characterFrames and loadPileRules copies
     * back.
     */
    public static int[][] tableA = new int[3][4], tableB = new int[3][4];

    /**
     * Draws one frame of the animation for action idx at step animPhase: steps up to 3 show the
     * label sprites, steps 4 to 13 show a tile panel through drawTile, and later steps set the
     * field animStep to 25 or 26. The animPhase parameter hides the field of that name, so every
     * test here reads the argument. Example: idx 2 at step 8 draws only drawTile(graphics, 2,
     * slotIndex).
     */
    private void drawSlot(final Graphics graphics, final int idx, final int slotIndex, final int gridRow, final int animPhase) {
        int tileId = 0;
        if (animPhase <= 3 && idx != 9) {
            tileSprites[1].drawFrame(graphics, 16, Task.offsetX + Task.tileCoordsA[slotIndex][0], Task.offsetY + Task.tileCoordsA[slotIndex][1]);
        }
        // For idx 6 and 8 the label sits 12 pixels further left, and tileId carries that shift
        // into the label drawn below.
        if (idx == 6 || idx == 8) {
            tileId = -12;
            if (idx == 6) {
                tileSprites[1].drawFrame(graphics, 15, Task.offsetX + Task.tileCoordsB[slotIndex][0] - 12, Task.offsetY + Task.tileCoordsB[slotIndex][1]);
            } else if (animStep <= 3) {
                tileSprites[1].drawFrame(graphics, 14, Task.offsetX + Task.tileCoordsB[slotIndex][0] - 12, Task.offsetY + Task.tileCoordsB[slotIndex][1]);
            }
        }
        if (animPhase <= 3) {
            if (idx == 0) tileSprites[1].drawFrame(graphics, idx + 6, Task.offsetX + Task.tileCoordsB[slotIndex][0] + tileId, Task.offsetY + Task.tileCoordsB[slotIndex][1]);
            else if (idx == 1) tileSprites[1].drawFrame(graphics, idx + 6, Task.offsetX + Task.tileCoordsB[slotIndex][0] + tileId, Task.offsetY + Task.tileCoordsB[slotIndex][1]);
            else if (idx == 2) tileSprites[1].drawFrame(graphics, idx + 6, Task.offsetX + Task.tileCoordsB[slotIndex][0] + tileId, Task.offsetY + Task.tileCoordsB[slotIndex][1]);
            else if (idx == 3) tileSprites[1].drawFrame(graphics, idx + 6, Task.offsetX + Task.tileCoordsB[slotIndex][0] + tileId, Task.offsetY + Task.tileCoordsB[slotIndex][1]);
            else if (idx == 4) tileSprites[1].drawFrame(graphics, idx + 6, Task.offsetX + Task.tileCoordsB[slotIndex][0] + tileId, Task.offsetY + Task.tileCoordsB[slotIndex][1]);
            else if (idx ==  7) tileSprites[1].drawFrame(graphics, idx + 1, Task.offsetX + Task.tileCoordsB[slotIndex][0] + tileId, Task.offsetY + Task.tileCoordsB[slotIndex][1]);
            else if (idx == 8) tileSprites[1].drawFrame(graphics, 14, Task.offsetX + Task.tileCoordsB[slotIndex][0] + tileId, Task.offsetY + Task.tileCoordsB[slotIndex][1]);
        }
        // With hints off, every step from 3 on sets animStep to 26; branches further down may
        // still change it to 25.
        if (!Task.hintsOn && animPhase >= 3) {
            animStep = 26;
        }
        if (idx < 5) {
            if (animPhase > 3 && animPhase <= 13) {
                drawTile(graphics, idx, slotIndex);
            }
            if (idx == 3 && animPhase > 13) {
                animStep = 25;
            }
            // Steps 15 to 24 show a second panel in the shifted colour idx + 5 at gridRow; idx 3
            // has already set 25 by then.
            if (animPhase > 14 && animPhase < 25 && idx != 3) {
                drawTile(graphics, idx + 5, gridRow);
            }
        }
        if (idx == 7) {
            if (animPhase > 3 && animPhase <= 13) drawTile(graphics, 2, slotIndex);
            if (animPhase > 13) animStep = 25;
        }
        if (idx == 8) {
            if (animPhase > 3 && animPhase <= 13) drawTile(graphics, 4, slotIndex);
            if (animPhase > 13) animStep = 25;
            // During the early steps, with activePile 0, the sprite alternates between frames 7
            // and 8 as animStep goes from even to odd.
            if (animPhase <= 3 && activePile == 0) {
                tileSprites[9].drawFrame(graphics, (animStep % 2 == 0) ? 7 : 8, Task.offsetX + 210, Task.offsetY);
            }
        }
        if (idx == 9 && Task.hintsOn) {
            if (animPhase >= 0 && animPhase < 10) drawTile(graphics, idx + 1, slotIndex);
            if (animPhase >= 10) animStep = 26;
        }
    }

    /**
     * Draws a backdrop, a marker at one of four fixed spots chosen by tileIndex, then eleven panel
     * frames from Task.tileIdGridA[characterFrames[tileIndex][0]][colorIdx]. tileIndex has to be 0
     * to 3 because it also indexes characterFrames.
     */
    private static void drawTile(final Graphics graphics, final int colorIdx, final int tileIndex) {
        tileSprites[9].drawFrame(graphics, 4, Task.offsetX + 36, Task.offsetY + 90);
        switch (tileIndex) {
            case 0:
                tileSprites[9].drawFrame(graphics, 0, Task.offsetX + 138, Task.offsetY + 180);
                break;
            case 1:
                tileSprites[9].drawFrame(graphics, 1, Task.offsetX + 198, Task.offsetY + 96);
                break;
            case 2:
                tileSprites[9].drawFrame(graphics, 2, Task.offsetX + 84, Task.offsetY + 72);
                break;
            case 3:
                tileSprites[9].drawFrame(graphics, 3, Task.offsetX + 24, Task.offsetY + 96);
                break;
        }
        // Entry 0 uses panelSprites[3] at a fixed spot; entries 1 to 10 use panelSprites[4] at
        // Task.panelPositions[c].
        Task.panelSprites[3].drawFrame(graphics, Task.tileIdGridA[characterFrames[tileIndex][0]][colorIdx][0], Task.offsetX + 60, Task.offsetY + 108);
        int c = 1;
        do {
            if (c > 10) return;
            Task.panelSprites[4].drawFrame(graphics, Task.tileIdGridA[characterFrames[tileIndex][0]][colorIdx][c], Task.offsetX + Task.panelPositions[c][0], Task.offsetY + Task.panelPositions[c][1]);
            ++c;
        } while (true);
    }

    /**
     * For frames 0 to 11, moves three pieces along the paths in Task.tileIdGridB[0..2][frame], the
     * middle one being seat 0's drawn tile; from frame 12 on it draws nothing.
     */
    private void drawCounter(final Graphics graphics, final int frame) {
        if (frame < 12) {
            tileSprites[9].drawFrame(graphics, 5, Task.offsetX + Task.tileIdGridB[0][frame][0], Task.offsetY + Task.tileIdGridB[0][frame][1]);
            drawPickedCard(graphics, grid[16][0], Task.offsetX + Task.tileIdGridB[1][frame][0], Task.offsetY + Task.tileIdGridB[1][frame][1], 0);
            tileSprites[9].drawFrame(graphics, 6, Task.offsetX + Task.tileIdGridB[2][frame][0], Task.offsetY + Task.tileIdGridB[2][frame][1]);
        }
    }

    /**
     * Blocks through fourteen waitFrame(100L) calls, so colorPhase runs from 0 up to 14 for any
     * drawing that reads it meanwhile.
     */
    private void waitSeconds() {
        colorPhase = 0;
        int i = 0;
        while (true) {
            if (i > 13) {
                return;
            }
            GameApp.waitFrame(100L);
            ++colorPhase;
            ++i;
        }
    }

    /**
     * Copies seat settings from characterFrames[..][0] into tableA and tableB cells, chosen by
     * defaultRank and by the codes 23 to 26 in codes[1..3]; codes[0] is never read and seat 0
     * always goes to a fixed cell. Example: rank 6, b23_24 true, codes[2] = 25 puts
     * characterFrames[2][0] into tableB[2][0].
     */
    private static void assignSlots(final boolean b23_24, final int[] codes) {
        if (b23_24) {
            if (defaultRank == 6) {
                tableA[1][0] = characterFrames[0][0];
                // No break here, so a later seat matching 23 or 24 overwrites an earlier one; the
                // rank 7, 9 and 10 loops keep the first match.
                for (int i = 1; i <= 3; ++i) {
                    if (codes[i] == 23 || codes[i] == 24) {
                        tableA[1][1] = characterFrames[i][0];
                    } else if (codes[i] == 25) {
                        tableB[2][0] = characterFrames[i][0];
                    } else if (codes[i] == 26) {
                        tableB[2][1] = characterFrames[i][0];
                    }
                }
            } else if (defaultRank == 7) {
                tableA[0][0] = characterFrames[0][0];
                for (int i = 1; i <= 3; ++i) {
                    if (codes[i] == 23 || codes[i] == 24) {
                        tableA[0][1] = characterFrames[i][0];
                        break;
                    }
                }
                tableA[0][2] = tableB[2][2];
                tableA[0][3] = tableB[2][3];
            } else if (defaultRank == 9) {
                tableB[1][0] = characterFrames[0][0];
                for (int i = 1; i <= 3; ++i) {
                    if (codes[i] == 23 || codes[i] == 24) {
                        tableB[1][1] = characterFrames[i][0];
                        break;
                    }
                }
                tableB[1][2] = tableA[1][2];
                tableB[1][3] = tableA[1][3];
            } else if (defaultRank == 10) {
                tableA[0][0] = characterFrames[0][0];
                for (int i = 1; i <= 3; ++i) {
                    if (codes[i] == 23 || codes[i] == 24) {
                        tableA[0][1] = characterFrames[i][0];
                        break;
                    }
                }
            }
        } else if (defaultRank == 6) {
            tableB[2][0] = characterFrames[0][0];
            for (int i = 1; i <= 3; ++i) {
                if (codes[i] == 23) {
                    tableA[0][2] = characterFrames[i][0];
                } else if (codes[i] == 24) {
                    tableA[0][3] = characterFrames[i][0];
                } else if (codes[i] == 25 || codes[i] == 26) {
                    tableB[2][1] = characterFrames[i][0];
                }
            }
        } else if (defaultRank == 7) {
            tableB[1][0] = characterFrames[0][0];
            for (int i = 1; i <= 3; ++i) {
                if (codes[i] == 23) {
                    tableA[0][2] = characterFrames[i][0];
                } else if (codes[i] == 24) {
                    tableA[0][3] = characterFrames[i][0];
                }
                if (codes[i] == 25 || codes[i] == 26) {
                    tableB[1][1] = characterFrames[i][0];
                }
            }
            tableB[1][2] = tableB[2][2];
            tableB[1][3] = tableB[2][3];
        }
    }

    /**
     * Sets element 0 of seats 1 to 3 from one table row picked by defaultRank; seat 0 is never
     * changed, and ranks outside 7 to 10 change nothing.
     */
    private static void loadPileRules() {
        if (defaultRank == 7) {
            characterFrames[1][0] = tableA[1][1];
            characterFrames[2][0] = tableA[1][2];
            characterFrames[3][0] = tableA[1][3];
        } else if (defaultRank == 8) {
            characterFrames[1][0] = tableA[0][1];
            characterFrames[2][0] = tableA[0][2];
            characterFrames[3][0] = tableA[0][3];
        } else if (defaultRank == 9) {
            characterFrames[1][0] = tableB[2][1];
            characterFrames[2][0] = tableB[2][2];
            characterFrames[3][0] = tableB[2][3];
        } else if (defaultRank == 10) {
            characterFrames[1][0] = tableB[1][1];
            characterFrames[2][0] = tableB[1][2];
            characterFrames[3][0] = tableB[1][3];
        }
    }

    /**
     * Sorts the column up to and including row 16, so the drawn tile is sorted in with the rest.
     */
    private void sortPile(final int column, final int from) {
        this.sortColumn(column, from, 16);
    }

    /**
     * Exchange sort, ascending, over rows from to to inclusive: each row is swapped with every
     * larger-valued... lower-valued later row, so rows 3, 1, 2 become 1, 2, 3. Passing 15 leaves
     * the drawn slot in row 16 where it is.
     */
    private void sortColumn(final int column, final int from, final int to) {
        int row = from;
        while (row < to) {
            for (int other = row + 1; other < to + 1; ++other) {
                if (grid[row][column] > grid[other][column]) {
                    final int swap = grid[row][column];
                    grid[row][column] = grid[other][column];
                    grid[other][column] = swap;
                }
            }
            ++row;
        }
    }

    /**
     * Returns the first row in from..to holding value, reading cardCounts when column is 5, or -1
     * when none matches.
     */
    private int findRow(final int column, final int value, final int from, final int to) {
        int i;
        if (column == 5) {
            i = from;
            while (i <= to) {
                if (cardCounts[i] == value) {
                    return i;
                }
                ++i;
            }
        } else {
            i = from;
            while (i <= to) {
                if (grid[i][column] == value) {
                    return i;
                }
                ++i;
            }
        }
        return -1;
    }

    /**
     * Counts matches in from..to inclusive; column 5 reads cardCounts, columns 0 up to 4 read
     * grid, and any other column gives 0.
     */
    private int countRows(final int column, final int value, final int from, final int to) {
        int total = 0;
        if (column == 5) {
            for (int i = from; i <= to; ++i) {
                if (cardCounts[i] == value) {
                    ++total;
                }
            }
        } else if (column < 5 && column >= 0) {
            for (int j = from; j <= to; ++j) {
                if (grid[j][column] == value) {
                    ++total;
                }
            }
        }
        return total;
    }

    /**
     * Counts only the first run of equal entries: with cells = {5, 2, 7, 7, 3, 7} and val 7 it
     * counts rows 2 and 3, sees 3 after them and returns 2, leaving out the last 7.
     */
    private int countInLog(final int val) {
        int count = 0;
        int i = 1;
        while (i <= cells[0]) {
            if (cells[i] == val) {
                ++count;
                if (cells[i + 1] != val) {
                    return count;
                }
            }
            ++i;
        }
        return count;
    }

    /**
     * One step for the current seat. Each call does one of these: draw into row 16, try to win, or
     * discard and hand the turn on. busy and dirty carry state between calls.
     */
    private void update2() {
        // A drawn value above 39 sets dirty and returns with busy 1; this next call clears dirty
        // and then falls through to busy = 0 at the end, so the call after that draws a
        // replacement tile.
        if (this.dirty) {
            this.dirty = false;
        }
        else {
            if (this.busy == 0) {
                this.busy = 1;
                this.grid[16][this.currentColumn] = this.drawPoolTile();
                this.cardValue = this.grid[16][this.currentColumn];
                if (this.grid[16][this.currentColumn] > 39) {
                    ++blockStats[0][this.currentColumn];
                    blockStats[blockStats[0][this.currentColumn]][this.currentColumn] = this.grid[16][this.currentColumn];
                    this.dirty = true;
                    if (blockStats[0][this.currentColumn] == 8) {
                        this.finishRound(this.currentColumn);
                        this.counter = -1;
                        return;
                    }
                    if (checkWinCondition()) {
                        this.finishRound(this.currentColumn);
                        return;
                    }
                    if (this.remaining == 0) {
                        this.phase = 11;
                        this.colorPhase = 0;
                        return;
                    }
                }
                return;
            }
            else {
                // A failed random roll returns before busy is cleared, so the next call comes back
                // here and rolls again.
                if (checkMoveSafe()) {
                    if (Progress.bonusCounts[0] == 0) {
                        if (GameApp.nextRandom(0, 6) == 0) {
                            this.finishRound(this.currentColumn);
                            this.counter = -1;
                        }
                        return;
                    }
                    if (bonusCounts[0] == 1) {
                        if (GameApp.nextRandom(0, 3) == 0) {
                            this.finishRound(this.currentColumn);
                            this.counter = -1;
                        }
                        return;
                    }
                    this.finishRound(this.currentColumn);
                    this.counter = -1;
                    return;
                }
                else {
                    // Returning here also leaves busy at 1, so the seat stays in its discard step
                    // while action 3 is handled.
                    if (this.hasPossibleMatch()) {
                        this.pendingAction = 3;
                        return;
                    }
                    if (!this.bonusAllowed) {
                        Sound.stopCurrent();
                    }
                    // counter keeps the discarding seat so finishRound can tell a win on a discard
                    // from one on the wall.
                    this.recordMove();
                    this.previousPile = this.currentColumn;
                    this.counter = this.currentColumn;
                    final int foundPile = this.findPlayablePile();
                    boolean moved = false;
                    // Seat 0 isn't handled here because findPlayablePile has already set phase 9
                    // for it; seats 1 to 3 win through gated random rolls.
                    if (foundPile != -1 && foundPile != 0) {
                        if (Progress.characterFrames[foundPile][5] == 1 && Progress.characterFrames[foundPile][1] == 1) {
                            // With flags 5 and 1 both set, six or more useful draws blocks the win
                            // entirely, exactly five wins when the roll is even, and fewer falls
                            // back to the bonusCounts[0] gate.
                            if (this.countUsefulDraws(foundPile) < 6) {
                                if (this.countUsefulDraws(foundPile) == 5) {
                                    if (GameApp.nextRandom(0, 10) % 2 == 0) {
                                        this.finishRound(foundPile);
                                    }
                                }
                                else if (Progress.bonusCounts[0] == 0) {
                                    if (GameApp.nextRandom(0, 6) == 0) {
                                        this.finishRound(foundPile);
                                    }
                                }
                                else if (Progress.bonusCounts[0] == 1) {
                                    if (GameApp.nextRandom(0, 3) == 0) {
                                        this.finishRound(foundPile);
                                    }
                                }
                                else {
                                    this.finishRound(foundPile);
                                }
                            }
                        }
                        else if (GameApp.nextRandom(0, 6) == 0) {
                            this.finishRound(foundPile);
                        }
                    }
                    // finishRound sets phase 12, so a win ends the step here with busy left at 1.
                    if (this.phase == 12) {
                        return;
                    }
                    final boolean threat = this.hasThreat(foundPile);
                    final boolean opponentThreat = this.hasOpponentThreat(foundPile);
                    // Parsed as (seat 3 and finished) or no two-copy claim.
                    if (this.currentColumn == 3 && this.finished || !threat) {
                        moved = this.tryMoveToNeighbor();
                    }
                    // Any pending claim, animation or move keeps currentColumn where it is, so the
                    // turn doesn't pass.
                    if (this.locked || this.animating) {
                        return;
                    }
                    if (this.finished) {
                        return;
                    }
                    if (this.active) {
                        return;
                    }
                    if (this.blocked) {
                        return;
                    }
                    if (threat || opponentThreat || moved) {
                        return;
                    }
                    // Hands the turn on, wrapping seat 3 back to 0, and clears the highlighted
                    // seat.
                    ++this.currentColumn;
                    this.currentColumn %= 4;
                    this.hoverIndex = -1;
                }
            }
        }
        // Reached after the dirty reset or a full pass, so the next call begins by drawing.
        this.busy = 0;
    }

    /**
     * Looks for another seat holding exactly two copies of the newest discard among its sortable
     * rows; the first such seat is the claimer. Seat 0 is handed to the player through phase 6.
     * Seats 1 to 3 claim only when seat 0 isn't taking the tile and no seat can win with it. It
     * also overwrites cardValue. Example: discard 12 and seat 2 holding two 12s makes seat 2 the
     * claimer, with pendingAction 1.
     */
    private boolean hasThreat(final int playablePile) {
        int claimer = -1;
        this.cardValue = this.discardPile[this.discardPile[0]];
        int i = 0;
        while (i <= 3) {
            if (i != this.currentColumn && this.countRows(i, this.cardValue, this.columnSizes[i], 15) == 2) {
                claimer = i;
                break;
            }
            ++i;
        }
        if (claimer != -1 && this.blockedColumns[claimer] == 1) {
            return false;
        }
        if (claimer == 0) {
            this.phase = 6;
            this.finished = true;
            return true;
        }
        if (!this.active && claimer != -1 && playablePile == -1) {
            // A seat with no fixed rows and flags 2 and 4 set passes on the claim.
            if (this.columnSizes[claimer] == 0 && Progress.characterFrames[claimer][2] == 1 && Progress.characterFrames[claimer][4] == 1) {
                return false;
            }
            this.pendingAction = 1;
            this.hoverIndex = claimer;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same test as hasThreat but for exactly three copies, with pendingAction 2 and phase 7 for
     * seat 0. The loop has no break, so when several seats match, the highest seat number wins.
     */
    private boolean hasOpponentThreat(final int playablePile) {
        if (this.remaining == 0) {
            return false;
        }
        int claimer = -1;
        this.cardValue = this.discardPile[this.discardPile[0]];
        int i = 0;
        while (i <= 3) {
            if (i != this.currentColumn && this.countRows(i, this.cardValue, this.columnSizes[i], 15) == 3) {
                claimer = i;
            }
            ++i;
        }
        if (claimer != -1 && this.blockedColumns[claimer] == 1) {
            return false;
        }
        if (claimer == 0) {
            this.phase = 7;
            this.animating = true;
            this.finished = true;
            return true;
        }
        if (!this.active && claimer != -1 && playablePile == -1) {
            if (this.columnSizes[claimer] == 0 && Progress.characterFrames[claimer][2] == 1 && Progress.characterFrames[claimer][4] == 1) {
                return false;
            }
            this.pendingAction = 2;
            this.hoverIndex = claimer;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Tries seats 0 to 3 in that order, skipping the discarder, so seat 0 comes first; only seat 0
     * sets active, and active is cleared first because hasThreat and hasOpponentThreat read it.
     */
    private int findPlayablePile() {
        this.active = false;
        this.cardValue = this.discardPile[this.discardPile[0]];
        if (this.currentColumn != 0 && this.canPlace(0, this.cardValue)) {
            this.phase = 9;
            this.active = true;
            return 0;
        }
        if (this.currentColumn != 1 && this.canPlace(1, this.cardValue)) {
            return 1;
        }
        if (this.currentColumn != 2 && this.canPlace(2, this.cardValue)) {
            return 2;
        }
        if (this.currentColumn != 3 && this.canPlace(3, this.cardValue)) {
            return 3;
        }
        return -1;
    }

    private boolean canPlace(final int column, final int value) {
        // Row 16 is written before the copy is taken, so after the restore it still holds value.
        this.grid[16][column] = value;
        // Keep a copy of the column so the check below cannot change it
        final int[] saved = new int[17];
        for (int i = 0; i <= 16; i++) {
            saved[i] = this.grid[i][column];
        }
        boolean result = this.searchSolution(column, this.columnSizes[column], false);
        // Put the column back as it was before the check
        for (int i = 0; i <= 16; i++) {
            this.grid[i][column] = saved[i];
        }
        return result;
    }

    /**
     * Ends the hand for seat winner. busy 0 means the win is on a discard, so the newest discard
     * goes into the winner's row 16; otherwise counter -1 marks a win on a drawn tile. The column
     * is copied before rebuildTiles and written back after, so that column leaves this method as
     * it entered.
     */
    private void finishRound(final int winner) {
        final int[] saved = new int[17];
        if (winner != 0) {
            this.pendingAction = 5;
        }
        this.phase = 12;
        this.animating2 = true;
        if (this.busy == 0) {
            this.grid[16][winner] = this.discardPile[this.discardPile[0]];
            this.cardValue = this.grid[16][winner];
        }
        else {
            this.counter = -1;
        }
        int i = 0;
        while (i < 17) {
            saved[i] = this.grid[i][winner];
            ++i;
        }
        this.activePile = winner;
        this.currentColumn = winner;
        this.busy = 1;
        this.rebuildTiles();
        ++Task.playerState.handsPlayed;
        // Example: seat 0 winning on its own draw adds to wins and drawWins; seat 2 winning on
        // seat 0's discard, with counter 0, adds to discardLosses.
        if (this.activePile == 0) {
            ++Task.playerState.wins;
            if (this.counter == -1) {
                ++Task.playerState.drawWins;
            }
        }
        else if (this.counter == 0) {
            ++Task.playerState.discardLosses;
        }
        int k = 0;
        while (k < 17) {
            this.grid[k][winner] = saved[k];
            ++k;
        }
    }

    /**
     * Counts a hand, clears repeatCount and passes the dealer on, so dealer 3 becomes 0. After
     * four hands handInRound goes back to 0, roundWind steps through 0 to 3 and back to 0, and
     * activeTeam goes up.
     */
    private static void advanceRound() {
        ++Task.playerState.handInRound;
        Task.playerState.repeatCount = 0;
        Task.playerState.dealer = (Task.playerState.dealer + 1) % 4;
        if (Task.playerState.handInRound >= 4) {
            Task.playerState.handInRound = 0;
            Task.playerState.roundWind = Task.playerState.roundWind >= 3 ? 0 : Task.playerState.roundWind + 1;
            ++Progress.activeTeam;
        }
    }

    /**
     * Discards for the current seat. Without flag 1 it sorts the hand and lets chooseDiscard pick
     * a row; otherwise, or when that pick is negative, it discards the drawn tile in row 16. The
     * drawn tile fills the emptied row. Example: row 9 holding 21 with 14 drawn pushes 21 onto
     * discardPile and puts 14 in row 9 before the re-sort.
     */
    private void recordMove() {
        this.cardValue = this.grid[16][this.currentColumn];
        int discardRow = -1;
        if (Progress.characterFrames[this.currentColumn][1] != 1) {
            this.sortColumn(this.currentColumn, this.columnSizes[this.currentColumn], 16);
            discardRow = this.chooseDiscard(this.currentColumn);
        }
        if (discardRow < 0) {
            discardRow = 16;
        }
        // Seat 0 takes the default case, so its discards aren't logged in cellHits.
        switch (this.currentColumn) {
            case 1: {
                this.cellHits[this.currentColumn][this.countOne] = this.grid[discardRow][this.currentColumn];
                ++this.countOne;
                break;
            }
            case 2: {
                this.cellHits[this.currentColumn][this.countTwo] = this.grid[discardRow][this.currentColumn];
                ++this.countTwo;
                break;
            }
            case 3: {
                this.cellHits[this.currentColumn][this.countThree] = this.grid[discardRow][this.currentColumn];
                ++this.countThree;
                break;
            }
            default: {
                break;
            }
        }
        this.discardPile[0] = this.discardPile[0] + 1;
        this.discardPile[this.discardPile[0]] = this.grid[discardRow][this.currentColumn];
        this.grid[discardRow][this.currentColumn] = this.grid[16][this.currentColumn];
        // busy 0 means the next update2 draws for whichever seat is current then.
        this.busy = 0;
        this.sortColumn(this.currentColumn, this.columnSizes[this.currentColumn], 15);
        // Only a seat with flag 1 that isn't yet blocked goes on: with at least one useful draw it
        // gets blocked and starts animation code 3, otherwise flag 1 is cleared.
        if (Progress.characterFrames[this.currentColumn][1] != 1 || this.blockedColumns[this.currentColumn] != 0) {
            return;
        }
        if (this.countUsefulDraws(this.currentColumn) >= 1) {
            this.blockedColumns[this.currentColumn] = 1;
            this.animFrame = this.currentColumn;
            this.animating2 = true;
            this.actionCode = 3;
            return;
        }
        Progress.characterFrames[this.currentColumn][1] = 0;
    }

    /**
     * Shuffles the values 0 to 7 and deals them, skipping the one equal to emptySlots[0], into
     * emptySlots[1..3] and, when bonusCounts[1] is 0, into four tableA and tableB cells. The eight
     * values are distinct, so at most one is skipped and next never goes past 7. Example:
     * emptySlots[0] = 3 and order starting 5, 3, 0 gives emptySlots[1] = 5 and emptySlots[2] = 0.
     */
    private static void shuffleRules() {
        final int[] order = { 0, 1, 2, 3, 4, 5, 6, 7 };
        int next = 0;
        GameApp.shuffle(order);
        for (int i = 1; i <= 7; ++i) {
            if (i <= 3) {
                if (order[next] != Progress.emptySlots[0]) {
                    Progress.emptySlots[i] = order[next];
                }
                else {
                    Progress.emptySlots[i] = order[++next];
                }
            }
            else if (Progress.bonusCounts[1] == 0) {
                if (order[next] != Progress.emptySlots[0]) {
                    if (i == 4) {
                        Progress.tableA[1][2] = order[next];
                    }
                    else if (i == 5) {
                        Progress.tableA[1][3] = order[next];
                    }
                    else if (i == 6) {
                        Progress.tableB[2][2] = order[next];
                    }
                    else if (i == 7) {
                        Progress.tableB[2][3] = order[next];
                    }
                }
                else if (i == 4) {
                    Progress.tableA[1][2] = order[++next];
                }
                else if (i == 5) {
                    Progress.tableA[1][3] = order[++next];
                }
                else if (i == 6) {
                    Progress.tableB[2][2] = order[++next];
                }
                else if (i == 7) {
                    Progress.tableB[2][3] = order[++next];
                }
            }
            // next moves on once per slot even when bonusCounts[1] blocks the table writes, so
            // those shuffled values are passed over.
            ++next;
        }
        // Overwrites all six settings of every seat from Task.itemDefaults, element 0 included, so
        // any values loadPileRules put there are replaced, and emptySlots[0] must already name a
        // valid row.
        int row = 0;
        while (row <= 3) {
            int col = 0;
            while (col <= 5) {
                Progress.characterFrames[row][col] = Task.itemDefaults[Progress.emptySlots[row]][col];
                ++col;
            }
            ++row;
        }
    }
}
