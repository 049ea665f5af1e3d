/*
 * Keeps tiles for four columns of a tile game in a 17-row grid and turns the selected menu option
 * into moves on them. Tile values below 30 can form runs of consecutive values, and value % 10 is
 * the rank. The top of discardPile goes to findMatches, placeGroup or tryMoveToNeighbor. The first
 * two move that tile and two partners to the front of a column's free rows and grow columnSizes by
 * three. handleKey moves cursor2 over the options that the five flags locked, finished, animating,
 * blocked and active enable, then runs the chosen one. searchSolution, wrapped by checkMoveSafe,
 * splits a column into groups of three and a pair and records that split in cardCounts.
 */
package unnamed;

public final class Progress extends GameApp {
    public static Sound[] effects;
    public static SpriteSheet[] tileSprites;
    /**
     * Holds the game phase; the code sets 5 after a move and 8 from tryMoveToNeighbor, and
     * handleKey leaves 11 unchanged.
     */
    private int phase = 2;
    private int[] blockCounts = new int[4];
    private int[] cells = new int[145];
    private int remaining;
    /**
     * Indexed [row][column]: rows 0 to columnSizes[column]-1 hold fixed groups, rows
     * columnSizes[column] to 15 are free, and row 16 is a spare that takes the tile displaced when
     * a column gains a tile.
     */
    private int[][] grid = new int[17][4];
    /**
     * Row 0 holds a per-column count and rows 1 to 8 hold the values recorded for that column, so
     * a column can record at most eight values.
     */
    public static int[][] blockStats = new int[9][4];
    /**
     * Filled by searchSolution: slots 0 to 14 take five groups of three in order and slots 15 and
     * 16 take the pair.
     */
    private int[] cardCounts = new int[17];
    /**
     * Slot 0 is the count and the top tile sits at discardPile[discardPile[0]], so a pop is just a
     * decrement of slot 0.
     */
    private int[] discardPile = new int[90];
    /**
     * Per-column count of fixed rows; it always grows in steps of three.
     */
    private int[] columnSizes = new int[4];
    /**
     * locked, finished, animating, blocked and active enable menu options 0 to 4 in handleKey, and
     * confirming any option clears all five.
     */
    private boolean locked;
    private boolean blocked;
    private boolean animating;
    private boolean finished;
    private boolean active;
    private boolean dirty;
    private int pendingAction;
    private int counter;
    private int activePile;
    private int currentColumn;
    private int cursor;
    /**
     * Set to 1 once a group has been placed; handleKey then offers declareKong instead of drawTile
     * on option 2 and also allows option 3.
     */
    private int busy;
    /**
     * Menu selection from 0 to 5; option 5 is never skipped, so every key path ends with it
     * selected again.
     */
    private int cursor2;
    private int hoverIndex;
    private int choice = -1;
    /**
     * Slot 0 is the number of offered partner values and slots 1 onward hold them; handleKey opens
     * the choice when slot 0 is non-zero.
     */
    private int[] choices = new int[5];
    /**
     * Slot 0 counts the recorded values, so at most five fit.
     */
    private int[] matchedCells = new int[6];
    private int[] buffer = new int[20];
    private int[][] cellHits;
    /**
     * One row per column; handleKey reads index 1, and tryMoveToNeighbor reads indexes 2 and 4 of
     * the next column, each as a 0/1 flag.
     */
    public static int[][] characterFrames = new int[][] { { 0, 0, 0, 0, 0, 0 }, { 1, 0, 0, 0, 0, 0 }, { 2, 0, 0, 0, 0, 0 }, { 3, 0, 0, 0, 0, 0 } };
    private String[] labels2;
    private int maxRetries;
    private int[] blockedColumns;
    private boolean animating2;
    private int animFrame;
    private int actionCode;
    private boolean isHintShown;
    private int[][] cardTable;
    private boolean bonusAllowed;
    public static int defaultSetting = 6;

    /**
     * Commits the top discard into a three-tile group at the front of the column's free rows. The
     * partners are picked by what the free rows hold below the tile.
     */
    private void placeGroup(final int column) {
        final int tile = this.discardPile[this.discardPile[0]];
        int hasGapPair = 0;
        int hasAdjacent = 0;
        for (int pos = this.columnSizes[column]; pos < 16; ++pos) {
            final int value = this.grid[pos][column];
            // The rank guards stop a run from crossing into the next ten; tile 21 (rank 1) never
            // looks for 19.
            if (tile % 10 > 1 && tile - value == 2) {
                hasGapPair = 1;
            }
            if (tile % 10 > 0 && tile - value == 1) {
                hasAdjacent = 1;
            }
        }
        if (hasAdjacent != 0) {
            if (hasGapPair != 0) {
                for (int k = this.columnSizes[column]; k < 16; ++k) {
                    if (this.grid[k][column] == tile - 2) {
                        // This overwrite is half of a swap: the front value moves into the
                        // partner's row, and the partner value is then written to the front row
                        // below.
                        this.grid[k][column] = this.grid[this.columnSizes[column]][column];
                        break;
                    }
                }
                for (int k = this.columnSizes[column] + 1; k < 16; ++k) {
                    if (this.grid[k][column] == tile - 1) {
                        this.grid[k][column] = this.grid[this.columnSizes[column] + 1][column];
                        break;
                    }
                }
                // The old third front value goes to the spare row before it is overwritten,
                // because the column now holds one extra tile.
                this.grid[16][column] = this.grid[this.columnSizes[column] + 2][column];
                // Example: tile 15 with 13 and 14 free gives front rows 13, 15, 14 in this order.
                this.grid[this.columnSizes[column]][column] = tile - 2;
                this.grid[this.columnSizes[column] + 1][column] = tile;
                this.grid[this.columnSizes[column] + 2][column] = tile - 1;
            }
            else {
                // Only tile-1 was seen, so the group is built as tile-1, tile, tile+1.
                for (int k = this.columnSizes[column]; k < 16; ++k) {
                    if (this.grid[k][column] == tile - 1) {
                        this.grid[k][column] = this.grid[this.columnSizes[column]][column];
                        break;
                    }
                }
                for (int k = this.columnSizes[column] + 1; k < 16; ++k) {
                    if (this.grid[k][column] == tile + 1) {
                        this.grid[k][column] = this.grid[this.columnSizes[column] + 1][column];
                        break;
                    }
                }
                this.grid[16][column] = this.grid[this.columnSizes[column] + 2][column];
                this.grid[this.columnSizes[column]][column] = tile - 1;
                this.grid[this.columnSizes[column] + 1][column] = tile;
                this.grid[this.columnSizes[column] + 2][column] = tile + 1;
            }
        }
        else {
            // No lower partner was found, so the group extends upward as tile, tile+1, tile+2.
            for (int k = this.columnSizes[column]; k < 16; ++k) {
                if (this.grid[k][column] == tile + 1) {
                    this.grid[k][column] = this.grid[this.columnSizes[column]][column];
                    break;
                }
            }
            for (int k = this.columnSizes[column] + 1; k < 16; ++k) {
                if (this.grid[k][column] == tile + 2) {
                    this.grid[k][column] = this.grid[this.columnSizes[column] + 1][column];
                    break;
                }
            }
            this.grid[16][column] = this.grid[this.columnSizes[column] + 2][column];
            this.grid[this.columnSizes[column]][column] = tile + 1;
            this.grid[this.columnSizes[column] + 1][column] = tile;
            this.grid[this.columnSizes[column] + 2][column] = tile + 2;
        }
        // The three new front rows become fixed, and only the rows after them are sorted.
        this.columnSizes[column] += 3;
        this.sortColumn(column, this.columnSizes[column], 16);
        this.busy = 1;
        final int[] discardPile = this.discardPile;
        final int n = 0;
        // Pops the discard that is now part of the column.
        --discardPile[n];
        this.currentColumn = column;
    }

    /**
     * Works out which run the top discard can complete in the column. If one run fits, it is
     * written and committed. If several fit, the partner values are listed in choices and nothing
     * is committed.
     */
    private void findMatches(final int column) {
        // Stays 1 unless a choice list is built, so a tile of 30 or more, or a column with no
        // partners, still goes through the commit at the end.
        int advance = 1;
        int tile;
        if ((tile = this.discardPile[this.discardPile[0]]) < 30) {
            int pairLow = 0;
            int adjLow = 0;
            int adjHigh = 0;
            int gapHigh = 0;
            for (int pos = this.columnSizes[column]; pos < 16; ++pos) {
                final int value = this.grid[pos][column];
                // Four flags: tile-2, tile-1, tile+1 and tile+2 present in the free rows, each
                // guarded by rank so the run stays within one ten.
                if (tile % 10 > 1 && tile - value == 2) {
                    pairLow = 1;
                }
                if (tile % 10 > 0 && tile - value == 1) {
                    adjLow = 1;
                }
                if (tile % 10 < 8 && value - tile == 1) {
                    adjHigh = 1;
                }
                if (tile % 10 < 7 && value - tile == 2) {
                    gapHigh = 1;
                }
            }
            if ((pairLow & adjLow) != 0) {
                // With tile-2, tile-1 and tile+1 all free, both tile-2..tile and tile-1..tile+1
                // are possible. Example: tile 15 with 13, 14 and 16 free lists 13, 14, 16, and 17
                // too if it is free, raising the count to 4.
                if (adjHigh != 0) {
                    // several sequences are possible: offer them as choices
                    this.choices[0] = 3;
                    this.choices[1] = tile - 2;
                    this.choices[2] = tile - 1;
                    this.choices[3] = tile + 1;
                    if (gapHigh != 0) {
                        final int[] choices = this.choices;
                        final int n = 0;
                        ++choices[n];
                        this.choices[4] = tile + 2;
                    }
                    advance = 0;
                }
                else {
                    // makeRoom opens the front slot and pulls both partners up behind it; the
                    // three writes then lay the run in rising order.
                    this.makeRoom(column, tile - 2, tile - 1);
                    this.grid[this.columnSizes[column]][column] = tile - 2;
                    this.grid[this.columnSizes[column] + 1][column] = tile - 1;
                    this.grid[this.columnSizes[column] + 2][column] = tile;
                }
            }
            else if ((adjLow & adjHigh) != 0) {
                if (gapHigh != 0) {
                    this.choices[0] = 3;
                    this.choices[1] = tile - 1;
                    this.choices[2] = tile + 1;
                    this.choices[3] = tile + 2;
                    advance = 0;
                }
                else {
                    this.makeRoom(column, tile - 1, tile + 1);
                    this.grid[this.columnSizes[column]][column] = tile - 1;
                    this.grid[this.columnSizes[column] + 1][column] = tile;
                    this.grid[this.columnSizes[column] + 2][column] = tile + 1;
                }
            }
            else if ((adjHigh & gapHigh) != 0) {
                this.makeRoom(column, tile + 1, tile + 2);
                this.grid[this.columnSizes[column]][column] = tile;
                this.grid[this.columnSizes[column] + 1][column] = tile + 1;
                this.grid[this.columnSizes[column] + 2][column] = tile + 2;
            }
        }
        // Same commit as in placeGroup; phase 5 follows the move.
        if (advance != 0) {
            this.columnSizes[column] += 3;
            this.sortPile(column, this.columnSizes[column]);
            this.busy = 1;
            final int[] discardPile = this.discardPile;
            final int n2 = 0;
            --discardPile[n2];
            this.currentColumn = column;
            this.phase = 5;
        }
    }

    // shifts the column down by one slot and moves the two given tiles next to the open slot
    private void makeRoom(final int column, final int first, final int second) {
        // Copies each row into the one below, from row 16 up to columnSizes+1, so the front free
        // row is left duplicated for the caller to overwrite.
        for (int slot = 16; slot > this.columnSizes[column]; --slot) {
            this.grid[slot][column] = this.grid[slot - 1][column];
        }
        for (int slot = this.columnSizes[column] + 1; slot < 17; ++slot) {
            if (this.grid[slot][column] == first) {
                // Assigning 100 ends the loop after the first hit, so only one copy of a duplicate
                // value moves; the partner row only takes the displaced value, and the caller
                // writes the three front rows.
                this.grid[slot][column] = this.grid[this.columnSizes[column] + 1][column];
                slot = 100;
            }
        }
        for (int slot = this.columnSizes[column] + 2; slot < 17; ++slot) {
            if (this.grid[slot][column] == second) {
                this.grid[slot][column] = this.grid[this.columnSizes[column] + 2][column];
                slot = 100;
            }
        }
    }

    /**
     * Replaces every value above 39 in rows 0 to 15 with a drawn tile and records the replaced
     * value for its column in blockStats. Row 16 is not scanned.
     */
    private void normalizeGrid() {
        boolean clean = true;
        for (int col = 0; col < 4; ++col) {
            for (int row = 0; row < 16; ++row) {
                if (this.grid[row][col] > 39) {
                    ++Progress.blockStats[0][col];
                    Progress.blockStats[Progress.blockStats[0][col]][col] = this.grid[row][col];
                    this.grid[row][col] = this.drawPoolTile();
                    clean = false;
                }
            }
        }
        // Columns are sorted only after a full pass with no replacement. A drawn tile can itself
        // be above 39, so any replacement triggers a new pass by recursion.
        if (clean) {
            this.sortColumn(0, 0, 15);
            this.sortColumn(1, 0, 15);
            this.sortColumn(2, 0, 15);
            this.sortColumn(3, 0, 15);
        }
        else {
            this.normalizeGrid();
        }
    }

    private void handleKey() {
        // Input 2 moves the selection down and input 5 moves it up. Input 8 confirms it.
        switch (GameApp.inputAction) {
            case 2: {
                // Wraps from 0 to 5, then skips disabled options in descending order. Each check
                // moves at most one step, so the checks chain: from 5 with only blocked set, the
                // cursor stops at 3.
                --this.cursor2;
                if (this.cursor2 < 0) {
                    this.cursor2 = 5;
                }
                if (this.cursor2 == 4 && !this.active) {
                    --this.cursor2;
                }
                if (this.cursor2 == 3 && !this.blocked) {
                    --this.cursor2;
                }
                if (this.cursor2 == 2 && !this.animating) {
                    --this.cursor2;
                }
                if (this.cursor2 == 1 && !this.finished) {
                    --this.cursor2;
                }
                // Option 0 disabled as well leaves nothing to select, and the break leads to
                // resetting to 5.
                if (this.cursor2 == 0 && !this.locked) {
                    break;
                }
                return;
            }
            case 5: {
                // Mirror of the downward walk. Landing on a disabled option 4 breaks out to reset
                // the selection to 5.
                ++this.cursor2;
                if (this.cursor2 > 5) {
                    this.cursor2 = 0;
                }
                if (this.cursor2 == 0 && !this.locked) {
                    ++this.cursor2;
                }
                if (this.cursor2 == 1 && !this.finished) {
                    ++this.cursor2;
                }
                if (this.cursor2 == 2 && !this.animating) {
                    ++this.cursor2;
                }
                if (this.cursor2 == 3 && !this.blocked) {
                    ++this.cursor2;
                }
                if (this.cursor2 == 4 && !this.active) {
                    break;
                }
                return;
            }
            case 8: {
                // The option flags are cleared before the action runs, so a handler that enables
                // an option again keeps it enabled.
                this.animFrame = 0;
                if (this.cursor2 != 5 && this.cursor2 != 3) {
                    this.animating2 = true;
                }
                final boolean blocked = false;
                this.blocked = blocked;
                this.animating = blocked;
                this.locked = blocked;
                this.finished = blocked;
                this.active = blocked;
                if (this.cursor2 == 0) {
                    // findMatches works on column 0 only. A non-zero count in choices[0] opens the
                    // choice with the first offer selected; otherwise the column moves on to
                    // chooseDiscard.
                    this.findMatches(0);
                    if (this.choices[0] != 0) {
                        this.choice = 1;
                    }
                    else {
                        this.choice = -1;
                    }
                    this.actionCode = 0;
                    if (this.choice == -1) {
                        this.chooseDiscard(this.currentColumn);
                        final int spare = 0;
                        // When the current column's flag at index 1 is 1, option 3 is enabled
                        // again and the frame waits 100 ms.
                        if (Progress.characterFrames[this.currentColumn][1] == 1) {
                            this.blocked = true;
                            GameApp.waitFrame(100L);
                        }
                    }
                }
                else {
                    if (this.cursor2 == 5 && this.busy == 0) {
                        // Only when no group is pending does option 5 hand the turn on, cycling 0,
                        // 1, 2, 3, 0.
                        this.currentColumn = ((this.currentColumn >= 3) ? 0 : (this.currentColumn + 1));
                    }
                    else if (this.cursor2 == 1) {
                        this.addPong(0);
                        this.actionCode = 1;
                        this.chooseDiscard(this.currentColumn);
                        final int unusedFlag = 0;
                        if (Progress.characterFrames[this.currentColumn][1] == 1) {
                            this.blocked = true;
                            GameApp.waitFrame(100L);
                        }
                    }
                    else if (this.cursor2 == 2 && this.busy == 0) {
                        this.drawTile(0);
                        this.actionCode = 2;
                    }
                    else if (this.cursor2 == 2 && this.busy == 1) {
                        this.declareKong(0);
                        this.actionCode = 7;
                    }
                    else if (this.cursor2 == 3 && this.busy == 1) {
                        this.isHintShown = true;
                        this.scanFirstColumn();
                        // When column 0's entry for the cursor's tile has a zero in cardTable, the
                        // cursor steps back row by row. It wraps from columnSizes[0] to 16 and
                        // stops at the first tile with a positive entry, giving up after 17 steps.
                        if (this.cardTable[this.grid[this.cursor][0]][0] == 0) {
                            for (int step = 0; step <= 16; ++step) {
                                this.cursor = ((this.cursor > this.columnSizes[0]) ? (this.cursor - 1) : 16);
                                if (this.cardTable[this.grid[this.cursor][0]][0] > 0) {
                                    break;
                                }
                            }
                        }
                    }
                    // Every branch except option 0 sets phase 5 here, unless phase 11 is in
                    // effect.
                    if (this.phase != 11) {
                        this.phase = 5;
                    }
                    if (this.cursor2 == 4) {
                        Sound.stopCurrent();
                        Progress.effects[2].play(1);
                        if (Task.vibrationOn) {
                            Sound.vibrate(1200);
                        }
                        // actionCode is 8 when a group is pending and 4 otherwise; finishRound is
                        // called for column 0.
                        this.actionCode = ((this.busy == 1) ? 8 : 4);
                        this.finishRound(0);
                    }
                }
                this.cursor2 = 5;
                this.maxRetries = 5;
                return;
            }
            default: {
                return;
            }
        }
        this.cursor2 = 5;
    }

    /**
     * Lists in matchedCells the values of the current column that qualify for a four. It checks
     * free rows where countRows from that row to 16 returns 4, and fixed equal triples whose value
     * gives countRows 1 over the free rows.
     */
    private boolean collectMatches() {
        if (this.remaining == 0) {
            return false;
        }
        this.matchedCells[0] = 0;
        boolean found = false;
        for (int pos = this.columnSizes[this.currentColumn]; pos <= 14; ++pos) {
            if (this.countRows(this.currentColumn, this.grid[pos][this.currentColumn], pos, 16) == 4) {
                found = true;
                final int[] matchedCells = this.matchedCells;
                final int n4 = 0;
                ++matchedCells[n4];
                this.matchedCells[this.matchedCells[0]] = this.grid[pos][this.currentColumn];
            }
        }
        // Fixed rows come in threes, so stepping by 3 visits the start of each fixed group.
        for (int pos = 0; pos < this.columnSizes[this.currentColumn]; pos += 3) {
            if (this.grid[pos][this.currentColumn] == this.grid[pos + 1][this.currentColumn] && this.grid[pos][this.currentColumn] == this.grid[pos + 2][this.currentColumn] && this.countRows(this.currentColumn, this.grid[pos][this.currentColumn], this.columnSizes[this.currentColumn], 16) == 1) {
                found = true;
                final int[] matchedCells2 = this.matchedCells;
                final int n5 = 0;
                ++matchedCells2[n5];
                this.matchedCells[this.matchedCells[0]] = this.grid[pos][this.currentColumn];
            }
        }
        return found;
    }

    /**
     * Same tests as collectMatches but stops at the first hit and records nothing. The free-row
     * test always counts over the whole free range.
     */
    private boolean hasPossibleMatch() {
        if (this.remaining == 0) {
            return false;
        }
        for (int pos = this.columnSizes[this.currentColumn]; pos <= 14; ++pos) {
            if (this.countRows(this.currentColumn, this.grid[pos][this.currentColumn], this.columnSizes[this.currentColumn], 16) == 4) {
                return true;
            }
        }
        for (int pos = 0; pos < this.columnSizes[this.currentColumn]; pos += 3) {
            if (this.grid[pos][this.currentColumn] == this.grid[pos + 1][this.currentColumn] && this.grid[pos][this.currentColumn] == this.grid[pos + 2][this.currentColumn] && this.countRows(this.currentColumn, this.grid[pos][this.currentColumn], this.columnSizes[this.currentColumn], 16) == 1) {
                return true;
            }
        }
        return false;
    }

    // runs the solution search on a copy so the column is left unchanged
    private boolean checkMoveSafe() {
        // searchSolution reorders and overwrites rows, so all 17 rows, including spare row 16, are
        // restored afterwards; cardCounts is not restored and keeps the split found.
        final int[] saved = new int[17];
        for (int row = 0; row <= 16; ++row) {
            saved[row] = this.grid[row][this.currentColumn];
        }
        final boolean safe = this.searchSolution(this.currentColumn, this.columnSizes[this.currentColumn], false);
        for (int row = 0; row <= 16; ++row) {
            this.grid[row][this.currentColumn] = saved[row];
        }
        return safe;
    }

    /**
     * Tests whether the top discard, when below 30, would give the next column (cyclic) a run. If
     * so, it enables option 0 or records a pending action for that column.
     */
    private boolean tryMoveToNeighbor() {
        final int tile;
        if ((tile = this.discardPile[this.discardPile[0]]) >= 30) {
            return false;
        }
        final int neighbor = (this.currentColumn >= 3) ? 0 : (this.currentColumn + 1);
        int hasGapPair = 0;
        int hasAdjacent = 0;
        int hasAdjHigh = 0;
        int hasGapHigh = 0;
        int matchesTile = 0;
        for (int k = this.columnSizes[neighbor]; k < 16; ++k) {
            final int value = this.grid[k][neighbor];
            if (tile % 10 > 1 && tile - value == 2) {
                hasGapPair = 1;
            }
            if (tile % 10 > 0 && tile - value == 1) {
                hasAdjacent = 1;
            }
            if (tile % 10 < 8 && value - tile == 1) {
                hasAdjHigh = 1;
            }
            if (tile % 10 < 7 && value - tile == 2) {
                hasGapHigh = 1;
            }
            if (tile == value) {
                matchesTile = 1;
            }
        }
        // Needs two partners that form a run with the tile: both below, one on each side, or both
        // above.
        if ((hasGapPair & hasAdjacent) == 0 && (hasAdjacent & hasAdjHigh) == 0 && (hasAdjHigh & hasGapHigh) == 0) {
            return false;
        }
        // Column 3's neighbor is column 0, the column handleKey acts on; setting locked enables
        // option 0 there, which runs findMatches(0).
        if (this.currentColumn == 3) {
            if (this.bonusAllowed) {
                return false;
            }
            this.phase = 8;
            this.locked = true;
            return true;
        }
        else {
            // Here the neighbor is currentColumn + 1. It is refused when it already holds the same
            // tile, when its flags at indexes 2 and 4 are both 1, or when blockedColumns marks it.
            if (matchesTile == 0) {
                if (this.currentColumn != 3 && Progress.characterFrames[(this.currentColumn + 1) % 4][2] == 1 && Progress.characterFrames[(this.currentColumn + 1) % 4][4] == 1) {
                    return false;
                }
                if (this.blockedColumns[(this.currentColumn + 1) % 4] == 1) {
                    return false;
                }
                this.pendingAction = 4;
                this.hoverIndex = this.currentColumn + 1;
                return true;
            }
            return false;
        }
    }

    /**
     * Looks for a column whose blockStats count is 7, stores it in activePile and resets counter.
     */
    private boolean checkWinCondition() {
        for (int suit = 0; suit < 4; ++suit) {
            if (Progress.blockStats[0][suit] == 7) {
                while (Progress.blockStats[0][0] != 1) {
                    ++suit;
                }
                this.activePile = suit;
                this.counter = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the countRows results for -10 and -11 over every column's fixed rows and returns true
     * when they reach 4 in total.
     */
    private boolean isBoardFull() {
        int total = 0;
        for (int col = 0; col < 4; ++col) {
            total += this.countRows(col, -10, 0, this.columnSizes[col]) + this.countRows(col, -11, 0, this.columnSizes[col]);
        }
        if (total >= 4) {
            return true;
        }
        return false;
    }

    // recursively tries to split the column from the given row into a pair and groups of three,
    // recording the found arrangement in cardCounts
    private boolean searchSolution(final int column, int row, final boolean fromEnd) {
        // Success without splitting: eight recorded values in this column, seven with any column
        // having recorded exactly one, or the -10/-11 counts over the fixed rows reaching 4.
        if (Progress.blockStats[0][column] == 8) {
            return true;
        }
        if (Progress.blockStats[0][column] == 7 && (Progress.blockStats[0][0] == 1 || Progress.blockStats[0][1] == 1 || Progress.blockStats[0][2] == 1 || Progress.blockStats[0][3] == 1)) {
            return true;
        }
        if (this.countRows(column, -10, 0, this.columnSizes[column]) + this.countRows(column, -11, 0, this.columnSizes[column]) == 4) {
            return true;
        }
        this.sortPile(column, row);
        // The pair is only tried while no pair is taken (fromEnd false). row + 2 == 17 means the
        // pair is rows 15 and 16, with nothing after it. Otherwise the rest must split with
        // fromEnd true.
        if (!fromEnd && this.grid[row][column] == this.grid[row + 1][column] && (row + 2 == 17 || this.searchSolution(column, row + 2, true))) {
            this.cardCounts[15] = this.grid[row][column];
            this.cardCounts[16] = this.grid[row][column];
            return true;
        }
        if (row < 15 && this.grid[row][column] == this.grid[row + 1][column] && this.grid[row][column] == this.grid[row + 2][column]) {
            // A group starting at row 14 takes rows 14 to 16; this is the last group, stored in
            // slots 12 to 14.
            if (row == 14) {
                this.cardCounts[14] = (this.cardCounts[13] = (this.cardCounts[12] = this.grid[row][column]));
                return true;
            }
            if (this.searchSolution(column, row + 3, fromEnd)) {
                // After a front pair, every group sits two rows later than its slot: rows 2 to 4
                // fill cardCounts 0 to 2, keeping 15 and 16 for the pair.
                if (fromEnd) {
                    this.cardCounts[row - 2] = this.grid[row][column];
                    this.cardCounts[row - 1] = this.grid[row][column];
                    this.cardCounts[row] = this.grid[row][column];
                }
                else {
                    this.cardCounts[row] = this.grid[row][column];
                    this.cardCounts[row + 1] = this.grid[row][column];
                    this.cardCounts[row + 2] = this.grid[row][column];
                }
                return true;
            }
        }
        if (this.grid[row][column] < 30) {
            // Looks for value+1 and value+2 anywhere after this row; rank bounds are not checked,
            // so the pair of values found decides the run.
            final int firstSlot = this.findRow(column, this.grid[row][column] + 1, row + 1, 16);
            final int secondSlot = this.findRow(column, this.grid[row][column] + 2, row + 1, 16);
            if (firstSlot != -1 && secondSlot != -1) {
                if (row == 14) {
                    this.cardCounts[12] = this.grid[row][column];
                    this.cardCounts[13] = this.grid[row][column] + 1;
                    this.cardCounts[14] = this.grid[row][column] + 2;
                    return true;
                }
                // Swaps both partners next to the current row so the run takes rows row to row+2
                // before the rest is searched. The swaps stay in place if the search fails.
                this.grid[firstSlot][column] = this.grid[row + 1][column];
                this.grid[row + 1][column] = this.grid[row][column] + 1;
                this.grid[secondSlot][column] = this.grid[row + 2][column];
                this.grid[row + 2][column] = this.grid[row][column] + 2;
                if (this.searchSolution(column, row + 3, fromEnd)) {
                    if (fromEnd) {
                        this.cardCounts[row - 2] = this.grid[row][column];
                        this.cardCounts[row - 1] = this.grid[row][column] + 1;
                        this.cardCounts[row] = this.grid[row][column] + 2;
                    }
                    else {
                        this.cardCounts[row] = this.grid[row][column];
                        this.cardCounts[row + 1] = this.grid[row][column] + 1;
                        this.cardCounts[row + 2] = this.grid[row][column] + 2;
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
