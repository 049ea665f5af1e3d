/*
 * Runs the turn loop of a four-seat tile game in which each seat is one column of the slots grid:
 * rows columnStart up to 15 hold that seat's concealed tiles, and row 16 holds a freshly drawn or
 * claimed tile. update draws into row 16 on one call, and on the next it discards through
 * settlePiece and asks pickMove, isBlocked and isBlockedUp whether another seat can finish with
 * the discard or claim it. handleKey carries out the option seat 0 confirms. Discards stack up in
 * cellOwners, and a claim moves tiles into a meld at the front of the seat's area, raises
 * columnStart by three and pops that stack. lockPiece ends a hand, and busy2 tells every step
 * whether the seat to move has already drawn (1) or not (0).
 */
package unnamed;

public final class MainMenu extends GameBase {
    /**
     * Selected prompt option, 0 to 5; 5 is the one option handleKey never skips, and every confirm
     * resets the highlight to it.
     */
    private int highlightIndex;
    public boolean fastDrop = false;
    private int tick;
    public static MidiPlayer[] screens;
    public static String[] labels;
    private int animationStep;
    private boolean canWin;

    /**
     * Seat 0 to 3 that is currently moving.
     */
    private int turn;
    private int blinkTimer;
    private int lastColumn;

    /**
     * Numeric state; this code sets 5, 6, 7, 9, 11 and 12, and update stops a round when lockPiece
     * has set 12.
     */
    private int mode = 2;

    private int[] cells = new int[145];


    /**
     * Discard stack: element 0 counts the discards and elements 1..count hold them, so
     * cellOwners[cellOwners[0]] is always the latest one; a claim decrements the count.
     */
    private int[] cellOwners = new int[90];
    /**
     * 1 once the seat to move has drawn into row 16, 0 while it still has to draw.
     */
    private int busy2;


    /**
     * -1 when no run choice is pending; handleKey sets 1 when extraTiles holds candidates.
     */
    private int index = -1;
    public static int[][] pathA = new int[3][4];

    private boolean dropPending = false;

    private boolean active;
    private boolean flagT;
    private boolean animating;
    private int dealCount;
    public static int[][] enemyStats = new int[3][4];


    /**
     * Element 0 counts the candidate run tiles and elements 1 to 4 hold them; rearrangePair fills
     * it only when more than one run is possible.
     */
    private int[] extraTiles = new int[5];

    private int col;

    public static int debugLevel = 0;
    private int phase;

    public static int exchangeCount = 0;


    private int nextMove;

    /**
     * One column per seat: row 0 counts the values above 39 the seat has drawn, and rows 1 to 8
     * hold them, since update ends the hand at eight.
     */
    public static int[][] handCodes = new int[9][4];

    /**
     * Row index into Assets.stageRows for each seat; element 0 must be set before either setup
     * method runs.
     */
    private static int[] blockedSlots = {-1, -1, -1, -1};
    private int[][] boardGrid;
    public static int[] counts = new int[3];

    private boolean declared;
    /**
     * The tile examined most recently, either the drawn value or the top of the discard stack.
     */
    private int counter;
    private int hoverX;
    /**
     * Per seat; set to 1 by settlePiece when a flagged seat discards with countOfColumn at least
     * 1, after which isBlocked and isBlockedUp never let that seat claim.
     */
    private int[] flags2;

    private boolean canPass;
    /**
     * First concealed row of each seat; rows below it are melds, and each claim adds 3.
     */
    private int[] columnStart = new int[4];
    private boolean canKong;
    private int[] buffer2;
    private int boardCols;


    /**
     * Per-seat row copied from Assets.stageRows by the setup methods; column 1 set makes
     * settlePiece discard the drawn tile itself.
     */
    public static int[][] seatTable = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};


    private int cursor;



    private boolean canHu;
    private int cursorX;
    private int[][] discardTable;

    /**
     * Read in place of the slots grid when findIndex or countMatches is given column 5.
     */
    private int[] buffer = new int[17];
    private int cursorY;
    private boolean autoPlay;
    /**
     * Seat that made the latest discard, or -1 when the hand was won on a seat's own draw.
     */
    private int activeColumn;
    private int remaining;

    private int[][] slots = new int[17][4];
/**
 * Exchange sort, ascending, of one seat's rows from through to inclusive; the inner bound to + 1
 * is what includes row to, so sortColumn(seat, columnStart[seat], 16) also orders the spare row
 * into the hand.
 */
private void sortColumn(int column, int from, int to) {
        for (int row = from; row < to; row++) {
            for (int other = row + 1; other < to + 1; other++) {
                if (slots[row][column] > slots[other][column]) {
                    int tmp = slots[row][column];
                    slots[row][column] = slots[other][column];
                    slots[other][column] = tmp;
                }
            }
        }
    }

    // Column 5 searches the buffer instead of the slot grid.
private int findIndex(int column, int value, int from, int to) {
        // Returns the first row in from..to inclusive whose value matches, or -1 when none matches
        // or when from is past to.
        if (column == 5) {
            for (int k = from; k <= to; k++) {
                if (buffer[k] == value) {
                    return k;
                }
            }
        } else {
            for (int k = from; k <= to; k++) {
                if (slots[k][column] == value) {
                    return k;
                }
            }
        }
        return -1;
    }

private int countMatches(int column, int value, int from, int to) {
        int count = 0;
        // Counts over from..to inclusive; column 5 reads buffer, columns below 5 read slots, and
        // any other column gives 0 without reading anything.
        if (column == 5) {
            for (int k = from; k <= to; k++) {
                if (buffer[k] == value) {
                    count++;
                }
            }
        } else if (column < 5 && column >= 0) {
            for (int k = from; k <= to; k++) {
                if (slots[k][column] == value) {
                    count++;
                }
            }
        }
        return count;
    }

/**
 * Called repeatedly, it alternates between a draw (busy2 0) and a discard-and-claim round (busy2
 * 1), returning early whenever the step must wait for input, a claim or an animation.
 */
private void update() {
        if (declared) {
            // After a value above 39 was drawn, this call only clears declared and then falls
            // through to busy2 = 0, so the following call draws a replacement.
            declared = false;
        } else {
            if (busy2 == 0) {
                busy2 = 1;
                // The draw always goes to row 16, so rows columnStart..15 stay untouched until
                // settlePiece runs.
                slots[16][turn] = drawPiece();
                counter = slots[16][turn];
                // Values above 39 are not kept as playable tiles: they are appended to the seat's
                // handCodes column, and declared makes a replacement draw happen two calls later.
                if (slots[16][turn] > 39) {
                    handCodes[0][turn]++;
                    handCodes[handCodes[0][turn]][turn] = slots[16][turn];
                    declared = true;
                    // The eighth such value ends the hand for the drawing seat at once;
                    // activeColumn -1 makes lockPiece count a seat-0 win as a self-draw.
                    if (handCodes[0][turn] == 8) {
                        lockPiece(turn);
                        activeColumn = -1;
                    } else if (checkFinalPosition()) {
                        lockPiece(turn);
                    }
                    if (remaining == 0) {
                        mode = 11;
                        tick = 0;
                        return;
                    }
                }
                // Returning here keeps busy2 at 1, so the next call goes on to the discard half
                // below.
                return;
            }
            // The drawn tile may complete the hand, and counts[0] decides whether the seat takes
            // the win: with 0 it needs randomInt(0, 4) to give 0, with 1 it needs randomInt(0, 2)
            // to give 0, and any other value always wins.
            if (canCompleteSet()) {
                if (counts[0] == 0) {
                    if (GameBase.randomInt(0, 4) == 0) {
                        lockPiece(turn);
                        activeColumn = -1;
                        return;
                    }
                    return;
                }
                if (counts[0] == 1) {
                    if (GameBase.randomInt(0, 2) == 0) {
                        lockPiece(turn);
                        activeColumn = -1;
                        return;
                    }
                    return;
                }
                lockPiece(turn);
                activeColumn = -1;
                return;
            }
            if (hasMatch()) {
                // An early return with phase 3 leaves busy2 at 1, which holds the seat on its
                // drawn tile.
                phase = 3;
                return;
            }
            if (!autoPlay) {
                MidiPlayer.stopCurrent();
                screens[8].play(1);
            }
            // settlePiece discards and clears busy2; activeColumn then records the discarding
            // seat, which lockPiece uses to tell a win on a discard from a self-draw.
            settlePiece();
            lastColumn = turn;
            activeColumn = turn;
            int pick = pickMove();
            boolean claimed = false;
            int first = 0;
            int second = 0;
            // Seat 0 is left out here because its win waits for the prompt through canPass. Seats
            // 1 to 3 take the tile by chance: with seatTable columns 5 and 1 both set and
            // countOfColumn below 6, a count of 5 needs an even randomInt(0, 10) and a lower count
            // lets counts[0] decide as above; without both flags, randomInt(0, 4) must give 0.
            if (pick != -1 && pick != 0) {
                MainMenu target;
                if (seatTable[pick][5] == 1 && seatTable[pick][1] == 1) {
                    if (countOfColumn(pick) < 6) {
                        if (countOfColumn(pick) == 5) {
                            if (GameBase.randomInt(0, 10) % 2 == 0) {
                                target = this;
                                target.lockPiece(pick);
                            }
                        } else if (counts[0] == 0) {
                            if (GameBase.randomInt(0, 4) == 0) {
                                target = this;
                                target.lockPiece(pick);
                            }
                        } else if (counts[0] != 1) {
                            target = this;
                            target.lockPiece(pick);
                        } else if (GameBase.randomInt(0, 2) == 0) {
                            target = this;
                            target.lockPiece(pick);
                        }
                    }
                } else if (GameBase.randomInt(0, 4) == 0) {
                    target = this;
                    target.lockPiece(pick);
                }
            }
            // lockPiece sets mode 12, so a hand won on this discard stops the round here.
            if (mode == 12) {
                return;
            }
            boolean blocked = isBlocked(pick);
            boolean blockedUp = isBlockedUp(pick);
            // shouldClaimDiscard is asked only when no two-copy claim was found, or when seat 3 is
            // in turn with canKong set.
            if (turn == 3 && canKong || !blocked) {
                claimed = shouldClaimDiscard();
            }
            // Any option flag means the prompt for seat 0 is open, so the turn must not advance
            // until handleKey resolves it.
            if (canHu || active || canKong || canPass) {
                return;
            }
            if (canWin) {
                return;
            }
            if (blocked || blockedUp || claimed) {
                return;
            }
            // The increment happens before the modulo, so seat 3 passes to seat 0; nextMove -1
            // clears any pending claimant.
            turn = ++turn % 4;
            nextMove = -1;
        }
        busy2 = 0;
    }

/**
 * Ends the hand with seat as the winner and updates the RoundState tallies; phase 5 is set only
 * for seats other than 0.
 */
private void lockPiece(int seat) {
        int[] saved = new int[17];
        if (seat != 0) {
            phase = 5;
        }
        mode = 12;
        animating = true;
        // busy2 0 means the winning tile is the latest discard, so it is copied into row 16; busy2
        // 1 means the seat drew it, and activeColumn -1 records that.
        if (busy2 == 0) {
            slots[16][seat] = cellOwners[cellOwners[0]];
            counter = slots[16][seat];
        } else {
            activeColumn = -1;
        }
        // The column is copied before resetCursor and written back after it, so the seat's rows
        // end exactly as they were, whatever resetCursor changes.
        for (int k = 0; k < 17; k++) {
            saved[k] = slots[k][seat];
        }
        this.col = seat;
        turn = seat;
        busy2 = 1;
        resetCursor();
        RoundState.handsPlayed++;
        // A seat-0 win adds to playerWins, and to selfDrawWins when activeColumn is -1; a win by
        // another seat on a tile that seat 0 discarded (activeColumn 0) adds to dealInCount.
        if (this.col == 0) {
            RoundState.playerWins++;
            if (activeColumn == -1) {
                RoundState.selfDrawWins++;
            }
        } else if (activeColumn == 0) {
            RoundState.dealInCount++;
        }
        for (int k = 0; k < 17; k++) {
            slots[k][seat] = saved[k];
        }
    }

/**
 * Passes the deal to the next seat mod 4; after four passes dealerTurns resets, roundWind steps 0
 * to 1 to 2 to 3 and back to 0, and debugLevel rises by one. Example: dealerTurns 3 and roundWind
 * 3 become dealerTurns 0 and roundWind 0.
 */
private static void nextRound() {
        RoundState.dealerTurns++;
        RoundState.consecutiveDeals = 0;
        RoundState.dealerSeat = (RoundState.dealerSeat + 1) % 4;
        if (RoundState.dealerTurns >= 4) {
            RoundState.dealerTurns = 0;
            RoundState.roundWind = RoundState.roundWind >= 3 ? 0 : RoundState.roundWind + 1;
            debugLevel++;
        }
    }

/**
 * Discards one tile for the seat in turn, moves the drawn tile from row 16 into the freed row, and
 * pushes the discard onto cellOwners.
 */
private void settlePiece() {
        counter = slots[16][turn];
        int slot = -1;
        // Unless seatTable column 1 is set, the seat sorts its concealed rows together with row 16
        // and chooseDiscard picks a row; a negative pick, or the flag, discards the drawn tile
        // itself.
        if (seatTable[turn][1] != 1) {
            sortColumn(turn, columnStart[turn], 16);
            slot = chooseDiscard(turn);
        }
        if (slot < 0) {
            slot = 16;
        }
        // Only seats 1 to 3 record their discards in boardGrid, each with its own counter; seat 0
        // writes nothing here.
        switch (turn) {
            case 1:
                boardGrid[turn][boardCols] = slots[slot][turn];
                boardCols++;
                break;
            case 2:
                boardGrid[turn][cursorX] = slots[slot][turn];
                cursorX++;
                break;
            case 3:
                boardGrid[turn][cursorY] = slots[slot][turn];
                cursorY++;
                break;
            default:
                break;
        }
        cellOwners[0]++;
        cellOwners[cellOwners[0]] = slots[slot][turn];
        // When slot is 16 this copies the row onto itself, which leaves the hand as it was before
        // the draw.
        slots[slot][turn] = slots[16][turn];
        busy2 = 0;
        // Row 16 is left out of the sort because the hand is back to rows columnStart..15.
        sortColumn(turn, columnStart[turn], 15);
        // The first time a flagged seat discards, countOfColumn decides: at least 1 sets flags2
        // and starts animation step 3, while 0 clears the seatTable flag instead.
        if (seatTable[turn][1] == 1 && flags2[turn] == 0) {
            if (countOfColumn(turn) >= 1) {
                flags2[turn] = 1;
                hoverX = turn;
                animating = true;
                animationStep = 3;
                if (!autoPlay) {
                    screens[1].play(1);
                    return;
                }
            } else {
                seatTable[turn][1] = 0;
            }
        }
    }

private static void randomizePieces() {
        // Shuffled entries go out in seat order, one per seat; an entry equal to blockedSlots[0]
        // is skipped by one extra deckPos++. The eight entries are distinct, so at most one skip
        // happens and seven seats never read past index 7. Example: a shuffle starting {3, 5, ...}
        // with blockedSlots[0] 3 gives seat 1 the value 5.
        int[] deck = {0, 1, 2, 3, 4, 5, 6, 7};
        int deckPos = 0;
        GameBase.shuffle(deck);
        for (int seat = 1; seat <= 7; seat++) {
            int[] target;
            int targetIndex;
            if (seat <= 3) {
                if (deck[deckPos] != blockedSlots[0]) {
                    target = blockedSlots;
                    targetIndex = seat;
                } else {
                    deckPos++;
                    target = blockedSlots;
                    targetIndex = seat;
                }
                target[targetIndex] = deck[deckPos];
            } else {
                // Seats 4 to 7 fill pathA[1][2], pathA[1][3], enemyStats[2][2] and
                // enemyStats[2][3], and only while counts[1] is 0; otherwise they use no deck
                // entry.
                if (counts[1] != 0) {
                    continue;
                }
                if (deck[deckPos] != blockedSlots[0]) {
                    int[] path;
                    int pathIndex;
                    if (seat == 4) {
                        path = pathA[1];
                        pathIndex = 2;
                        path[pathIndex] = deck[deckPos];
                    } else {
                        int[][] table;
                        int tableIndex;
                        if (seat == 5) {
                            table = pathA;
                            tableIndex = 1;
                            path = table[tableIndex];
                            pathIndex = 3;
                            path[pathIndex] = deck[deckPos];
                        } else if (seat == 6) {
                            path = enemyStats[2];
                            pathIndex = 2;
                            path[pathIndex] = deck[deckPos];
                        } else if (seat == 7) {
                            table = enemyStats;
                            tableIndex = 2;
                            path = table[tableIndex];
                            pathIndex = 3;
                            path[pathIndex] = deck[deckPos];
                        }
                    }
                    // The continue skips the shared increment at the end of the loop, so this
                    // branch also advances deckPos exactly once.
                    deckPos++;
                    continue;
                }
                deckPos++;
                if (seat == 4) {
                    target = pathA[1];
                    targetIndex = 2;
                    target[targetIndex] = deck[deckPos];
                } else {
                    int[][] table;
                    int tableIndex;
                    if (seat == 5) {
                        table = pathA;
                        tableIndex = 1;
                        target = table[tableIndex];
                        targetIndex = 3;
                        target[targetIndex] = deck[deckPos];
                    } else if (seat == 6) {
                        target = enemyStats[2];
                        targetIndex = 2;
                        target[targetIndex] = deck[deckPos];
                    } else if (seat == 7) {
                        table = enemyStats;
                        tableIndex = 2;
                        target = table[tableIndex];
                        targetIndex = 3;
                        target[targetIndex] = deck[deckPos];
                    }
                }
            }
            deckPos++;
        }
        // Seat 0's row is copied too, so blockedSlots[0] must already be a valid stageRows index.
        for (int seat = 0; seat <= 3; seat++) {
            for (int k = 0; k <= 5; k++) {
                seatTable[seat][k] = Assets.stageRows[blockedSlots[seat]][k];
            }
        }
    }

private static void setupFourPieces() {
        // Does the same as randomizePieces with only the four even rows and only seats 1 to 3;
        // when blockedSlots[0] is one of them, the other three fill the seats exactly. No pathA or
        // enemyStats entry is written.
        int[] deck = {0, 2, 4, 6};
        int deckPos = 0;
        GameBase.shuffle(deck);
        for (int seat = 1; seat <= 3; seat++) {
            if (seat <= 3) {
                if (deck[deckPos] == blockedSlots[0]) {
                    deckPos++;
                }
                blockedSlots[seat] = deck[deckPos];
                deckPos++;
            }
        }
        for (int seat = 0; seat <= 3; seat++) {
            for (int k = 0; k <= 5; k++) {
                seatTable[seat][k] = Assets.stageRows[blockedSlots[seat]][k];
            }
        }
    }

    // Moves the last discarded tile and two neighbours into a run at the start of the seat's open area.
private void rearrangeTriple(int seat) {
        // The claimed tile is the top of the discard stack.
        int tile = cellOwners[cellOwners[0]];
        int has2 = 0;
        int has1 = 0;
        for (int row = columnStart[seat]; row < 16; row++) {
            int value = slots[row][seat];
            // The tile % 10 guards keep each neighbour in the same ten: tile 21 has units digit 1,
            // so a 19 is never taken as tile - 2.
            if (tile % 10 > 1 && tile - value == 2) {
                has2 = 1;
            }
            if (tile % 10 > 0 && tile - value == 1) {
                has1 = 1;
            }
        }
        int[] is;
        int i4;
        int i5;
        int i6;
        int i7;
        // The lower run is preferred: tile-2 and tile-1 when both are held, else tile-1 and
        // tile+1, else tile+1 and tile+2. The claimed tile always goes to the middle row, so tile
        // 23 with 21 and 22 held stores 21, 23, 22 from columnStart.
        if (has1 != 0) {
            if (has2 != 0) {
                // Each neighbour found is overwritten with the tile now in its target row, which
                // moves that tile out of the way; the second search starts one row later, so the
                // first placement is not found again.
                for (int k = columnStart[seat]; k < 16; k++) {
                    if (slots[k][seat] == tile - 2) {
                        slots[k][seat] = slots[columnStart[seat]][seat];
                        break;
                    }
                }
                for (int k = columnStart[seat] + 1; k < 16; k++) {
                    if (slots[k][seat] == tile - 1) {
                        slots[k][seat] = slots[columnStart[seat] + 1][seat];
                        break;
                    }
                }
                // Row 16 keeps the tile about to be overwritten at columnStart + 2, so no tile is
                // lost.
                slots[16][seat] = slots[columnStart[seat] + 2][seat];
                slots[columnStart[seat]][seat] = tile - 2;
                slots[columnStart[seat] + 1][seat] = tile;
                is = slots[columnStart[seat] + 2];
                i4 = seat;
                i5 = tile - 1;
            } else {
                for (int k = columnStart[seat]; k < 16; k++) {
                    if (slots[k][seat] == tile - 1) {
                        slots[k][seat] = slots[columnStart[seat]][seat];
                        break;
                    }
                }
                for (int k = columnStart[seat] + 1; k < 16; k++) {
                    if (slots[k][seat] == tile + 1) {
                        slots[k][seat] = slots[columnStart[seat] + 1][seat];
                        break;
                    }
                }
                slots[16][seat] = slots[columnStart[seat] + 2][seat];
                slots[columnStart[seat]][seat] = tile - 1;
                slots[columnStart[seat] + 1][seat] = tile;
                is = slots[columnStart[seat] + 2];
                i4 = seat;
                i6 = tile;
                i7 = 1;
                i5 = i6 + i7;
            }
        } else {
            for (int k = columnStart[seat]; k < 16; k++) {
                if (slots[k][seat] == tile + 1) {
                    slots[k][seat] = slots[columnStart[seat]][seat];
                    break;
                }
            }
            for (int k = columnStart[seat] + 1; k < 16; k++) {
                if (slots[k][seat] == tile + 2) {
                    slots[k][seat] = slots[columnStart[seat] + 1][seat];
                    break;
                }
            }
            slots[16][seat] = slots[columnStart[seat] + 2][seat];
            slots[columnStart[seat]][seat] = tile + 1;
            slots[columnStart[seat] + 1][seat] = tile;
            is = slots[columnStart[seat] + 2];
            i4 = seat;
            i6 = tile;
            i7 = 2;
            i5 = i6 + i7;
        }
        is[i4] = i5;
        // The three meld rows leave the concealed area, and sorting through row 16 folds the
        // displaced tile back in; busy2 1 makes the claimer discard next, and the decrement pops
        // the claimed tile off the stack.
        columnStart[seat] += 3;
        sortColumn(seat, columnStart[seat], 16);
        busy2 = 1;
        cellOwners[0]--;
        this.turn = seat;
    }

    // When several runs are possible, the candidates are stored in extraTiles and nothing is moved yet.
private void rearrangePair(int seat) {
        // step stays 1 unless the choice is ambiguous; at 0 the meld, columnStart and the stack
        // are left as they are for a later choice.
        int step = 1;
        int tile;
        // Runs are looked for only when the claimed tile is below 30.
        if ((tile = cellOwners[cellOwners[0]]) < 30) {
            int has2a = 0;
            int has1a = 0;
            int has1b = 0;
            int has2b = 0;
            for (int row = columnStart[seat]; row < 16; row++) {
                int value = slots[row][seat];
                // The four flags record whether tile-2, tile-1, tile+1 and tile+2 are held, each
                // limited by the units digit; for tile 17, 17 % 10 is 7, so 18 may count as tile+1
                // but 19 never counts as tile+2.
                if (tile % 10 > 1 && tile - value == 2) {
                    has2a = 1;
                }
                if (tile % 10 > 0 && tile - value == 1) {
                    has1a = 1;
                }
                if (tile % 10 < 8 && value - tile == 1) {
                    has1b = 1;
                }
                if (tile % 10 < 7 && value - tile == 2) {
                    has2b = 1;
                }
            }
            int[] is;
            int i7;
            int i8;
            // When tile-2 and tile-1 are held and tile+1 is too, the candidates go to extraTiles
            // (3, or 4 with tile+2) for the player to choose from; otherwise the low run is built
            // at once.
            if ((has2a & has1a) != 0) {
                if (has1b != 0) {
                    extraTiles[0] = 3;
                    extraTiles[1] = tile - 2;
                    extraTiles[2] = tile - 1;
                    extraTiles[3] = tile + 1;
                    if (has2b != 0) {
                        extraTiles[0]++;
                        extraTiles[4] = tile + 2;
                    }
                    step = 0;
                } else {
                    removeFromQueue(seat, tile - 2, tile - 1);
                    slots[columnStart[seat]][seat] = tile - 2;
                    slots[columnStart[seat] + 1][seat] = tile - 1;
                    is = slots[columnStart[seat] + 2];
                    i7 = seat;
                    i8 = tile;
                    is[i7] = i8;
                }
            } else {
                int i9;
                int i10;
                // Middle run tile-1, tile, tile+1; if tile+2 is also held, the three candidates
                // are stored instead of building it.
                if ((has1a & has1b) != 0) {
                    if (has2b != 0) {
                        extraTiles[0] = 3;
                        extraTiles[1] = tile - 1;
                        extraTiles[2] = tile + 1;
                        extraTiles[3] = tile + 2;
                        step = 0;
                    } else {
                        removeFromQueue(seat, tile - 1, tile + 1);
                        slots[columnStart[seat]][seat] = tile - 1;
                        slots[columnStart[seat] + 1][seat] = tile;
                        is = slots[columnStart[seat] + 2];
                        i7 = seat;
                        i9 = tile;
                        i10 = 1;
                        i8 = i9 + i10;
                        is[i7] = i8;
                    }
                } else if ((has1b & has2b) != 0) {
                    removeFromQueue(seat, tile + 1, tile + 2);
                    slots[columnStart[seat]][seat] = tile;
                    slots[columnStart[seat] + 1][seat] = tile + 1;
                    is = slots[columnStart[seat] + 2];
                    i7 = seat;
                    i9 = tile;
                    i10 = 2;
                    i8 = i9 + i10;
                    is[i7] = i8;
                }
            }
        }
        // Commits the claim: columnStart passes the meld, busy2 1 makes the seat discard next, the
        // stack pops the claimed tile, and mode becomes 5.
        if (step != 0) {
            columnStart[seat] += 3;
            advance(seat, columnStart[seat]);
            busy2 = 1;
            cellOwners[0]--;
            this.turn = seat;
            mode = 5;
        }
    }

private void removeFromQueue(int column, int first, int second) {
        // Opens row columnStart by shifting rows columnStart..15 down one, which overwrites row
        // 16; the caller then writes the meld into rows columnStart to columnStart + 2.
        for (int k = 16; k > columnStart[column]; k--) {
            slots[k][column] = slots[k - 1][column];
        }
        // The found tile takes the occupant of its target row, and k = 100 ends the loop after the
        // first hit. Example: with columnStart 0, first found at row 5 takes row 1's tile, and the
        // caller then overwrites row 1.
        for (int k = columnStart[column] + 1; k < 17; k++) {
            if (slots[k][column] == first) {
                slots[k][column] = slots[columnStart[column] + 1][column];
                k = 100;
            }
        }
        for (int k = columnStart[column] + 2; k < 17; k++) {
            if (slots[k][column] == second) {
                slots[k][column] = slots[columnStart[column] + 2][column];
                k = 100;
            }
        }
    }

    // Replaces every value above 39 in the hands with a new draw, recording it in handCodes, until none remain.
private void checkOverflow() {
        // clean stays 1 only when a whole pass finds nothing above 39; only such a pass sorts all
        // four hands, over rows 0..15 regardless of columnStart.
        int clean = 1;
        for (int seat = 0; seat < 4; seat++) {
            for (int row = 0; row < 16; row++) {
                if (slots[row][seat] > 39) {
                    handCodes[0][seat]++;
                    handCodes[handCodes[0][seat]][seat] = slots[row][seat];
                    slots[row][seat] = drawPiece();
                    clean = 0;
                }
            }
        }
        if (clean != 0) {
            sortColumn(0, 0, 15);
            sortColumn(1, 0, 15);
            sortColumn(2, 0, 15);
            sortColumn(3, 0, 15);
            return;
        }
        // Replacements can themselves be above 39, so the method calls itself until a pass is
        // clean. Example: one such value whose replacement is also above 39 takes three passes and
        // leaves two entries in handCodes.
        checkOverflow();
    }

private void handleKey() throws Exception {
        // Key 2 and key 5 move the highlight, and key 8 carries out the highlighted option.
        // Options 0 to 4 are enabled by canHu, canKong, active, canWin and canPass in that order,
        // and option 5 is always available.
        switch (GameBase.keyCode) {
            case 2:
                // Moving left wraps 0 to 5, and each disabled option then drops one more,
                // cascading 4, 3, 2, 1; landing on a disabled 0 breaks out to the reset to 5.
                // Example: from 5 with canPass and canWin false and active true, the highlight
                // stops at 2.
                highlightIndex--;
                if (highlightIndex < 0) {
                    highlightIndex = 5;
                }
                if (highlightIndex == 4 && !canPass) {
                    highlightIndex--;
                }
                if (highlightIndex == 3 && !canWin) {
                    highlightIndex--;
                }
                if (highlightIndex == 2 && !active) {
                    highlightIndex--;
                }
                if (highlightIndex == 1 && !canKong) {
                    highlightIndex--;
                }
                if (highlightIndex == 0 && !canHu) {
                    break;
                }
                return;
            case 5:
                // Mirror of the left move, cascading 0 to 3; a disabled 4 breaks out to 5.
                highlightIndex++;
                if (highlightIndex > 5) {
                    highlightIndex = 0;
                }
                if (highlightIndex == 0 && !canHu) {
                    highlightIndex++;
                }
                if (highlightIndex == 1 && !canKong) {
                    highlightIndex++;
                }
                if (highlightIndex == 2 && !active) {
                    highlightIndex++;
                }
                if (highlightIndex == 3 && !canWin) {
                    highlightIndex++;
                }
                if (highlightIndex == 4 && !canPass) {
                    break;
                }
                return;
            case 8:
                hoverX = 0;
                if (highlightIndex != 5 && highlightIndex != 3) {
                    animating = true;
                }
                // All five flags are cleared first, so the prompt closes whatever the choice.
                canWin = false;
                active = false;
                canHu = false;
                canKong = false;
                canPass = false;
                // Option 0 claims a run through rearrangePair; extraTiles[0] non-zero means
                // several runs were possible and index 1 starts the choice, while -1 means the
                // meld was built and a discard is chosen at once.
                if (highlightIndex == 0) {
                    screens[1].play(1);
                    rearrangePair(0);
                    MainMenu target;
                    int next;
                    if (extraTiles[0] != 0) {
                        target = this;
                        next = 1;
                    } else {
                        target = this;
                        next = -1;
                    }
                    target.index = next;
                    animationStep = 0;
                    if (index == -1) {
                        chooseDiscard(turn);
                        int unused = 0;
                        if (seatTable[turn][1] == 1) {
                            canWin = true;
                            GameBase.delay(100L);
                        }
                    }
                } else {
                    // Option 5 while a discard is pending passes on it: turn moves to the next
                    // seat, wrapping 3 to 0.
                    if (highlightIndex == 5 && busy2 == 0) {
                        turn = turn >= 3 ? 0 : turn + 1;
                    } else {
                        if (highlightIndex != 3 && highlightIndex != 5 && highlightIndex != 4) {
                            screens[1].play(1);
                        }
                        // Option 1 goes through chooseOption; option 2 claims through claimPon on
                        // a discard or resolveMeld after a draw; option 3 after a draw scans
                        // weights and moves the cursor.
                        if (highlightIndex == 1) {
                            chooseOption(0);
                            animationStep = 1;
                            chooseDiscard(turn);
                            int unused = 0;
                            if (seatTable[turn][1] == 1) {
                                canWin = true;
                                GameBase.delay(100L);
                            }
                        } else if (highlightIndex == 2 && busy2 == 0) {
                            claimPon(0);
                            animationStep = 2;
                        } else if (highlightIndex == 2 && busy2 == 1) {
                            resolveMeld(0);
                            animationStep = 7;
                        } else if (highlightIndex == 3 && busy2 == 1) {
                            flagT = true;
                            scanWeights();
                            // If the tile under the cursor has a zero discardTable entry, the
                            // cursor walks back, wrapping from columnStart[0] to 16, for at most
                            // 17 steps until an entry is positive; with columnStart 3, cursor 3
                            // steps to 16.
                            if (discardTable[slots[cursor][0]][0] == 0) {
                                for (int step = 0; step <= 16; step++) {
                                    cursor = cursor > columnStart[0] ? cursor - 1 : 16;
                                    if (discardTable[slots[cursor][0]][0] > 0) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (mode != 11) {
                        mode = 5;
                    }
                    // Option 4 is a win for seat 0: animation step 8 after its own draw, 4 on a
                    // discard, then lockPiece.
                    if (highlightIndex == 4) {
                        MidiPlayer.stopCurrent();
                        screens[2].play(1);
                        if (RoundState.vibrationOn) {
                            MidiPlayer.vibrate(1200);
                        }
                        MainMenu target;
                        int next;
                        if (busy2 == 1) {
                            target = this;
                            next = 8;
                        } else {
                            target = this;
                            next = 4;
                        }
                        target.animationStep = next;
                        lockPiece(0);
                    }
                }
                // Every confirm returns the highlight to 5 and restarts blinkTimer at 5.
                highlightIndex = 5;
                blinkTimer = 5;
                return;
            default:
                return;
        }
        highlightIndex = 5;
    }

private boolean isBlocked(int column) {
        // Finds the first seat in order 0 to 3, other than the one in turn, that holds exactly two
        // copies of the latest discard in its concealed rows; column is the seat pickMove
        // returned.
        int blocker = -1;
        counter = cellOwners[cellOwners[0]];
        for (int k = 0; k <= 3; k++) {
            if (k != turn && countMatches(k, counter, columnStart[k], 15) == 2) {
                blocker = k;
                break;
            }
        }
        // A seat with flags2 set never claims.
        if (blocker != -1 && flags2[blocker] == 1) {
            return false;
        }
        // For seat 0 the claim is only offered: mode 6 and canKong open the prompt, and the true
        // result stops the turn.
        if (blocker == 0) {
            mode = 6;
            canKong = true;
            return true;
        }
        // Other seats claim only when seat 0 was not offered a win and no seat can finish with the
        // tile (column -1); a seat with no melds and seatTable columns 2 and 4 both set declines.
        if (!canPass && blocker != -1 && column == -1) {
            if (columnStart[blocker] == 0 && seatTable[blocker][2] == 1 && seatTable[blocker][4] == 1) {
                return false;
            }
            // phase 1 and nextMove name the claimant for the next step.
            phase = 1;
            nextMove = blocker;
            return true;
        }
        return false;
    }

private boolean isBlockedUp(int column) {
        // Like isBlocked but for three copies, and it never reports anything when remaining is 0;
        // there is no break, so the last matching seat in order is kept.
        if (remaining == 0) {
            return false;
        }
        int blocker = -1;
        counter = cellOwners[cellOwners[0]];
        for (int k = 0; k <= 3; k++) {
            if (k != turn && countMatches(k, counter, columnStart[k], 15) == 3) {
                blocker = k;
            }
        }
        if (blocker != -1 && flags2[blocker] == 1) {
            return false;
        }
        // For seat 0 this enables both active and canKong, which are prompt options 2 and 1.
        if (blocker == 0) {
            mode = 7;
            active = true;
            canKong = true;
            return true;
        }
        if (!canPass && blocker != -1 && column == -1) {
            if (columnStart[blocker] == 0 && seatTable[blocker][2] == 1 && seatTable[blocker][4] == 1) {
                return false;
            }
            // phase 2 marks a three-copy claim, unlike phase 1 from isBlocked.
            phase = 2;
            nextMove = blocker;
            return true;
        }
        return false;
    }

private int pickMove() {
        // Offers the latest discard to each seat except the one in turn, in order 0 to 3, and
        // returns the first that tryPlace accepts, or -1; canPass is cleared first so an earlier
        // win offer does not carry over.
        canPass = false;
        counter = cellOwners[cellOwners[0]];
        // For seat 0 the win is only offered: mode 9 and canPass enable option 4 of the prompt.
        if (turn != 0 && tryPlace(0, counter)) {
            mode = 9;
            canPass = true;
            return 0;
        }
        if (turn != 1 && tryPlace(1, counter)) {
            return 1;
        }
        if (turn != 2 && tryPlace(2, counter)) {
            return 2;
        }
        if (turn != 3 && tryPlace(3, counter)) {
            return 3;
        }
        return -1;
    }

    // Tests the value in the seat's spare slot; the seat's column is restored afterwards.
private boolean tryPlace(int seat, int value) {
        // The copy is taken after value is written, so row 16 still holds value on return; only
        // the changes canFormSets makes to rows 0..16 are undone.
        slots[16][seat] = value;
        int[] saved = new int[17];
        for (int k = 0; k <= 16; k++) {
            saved[k] = slots[k][seat];
        }
        boolean result = canFormSets(seat, columnStart[seat], false);
        for (int k = 0; k <= 16; k++) {
            slots[k][seat] = saved[k];
        }
        return result;
    }

}
