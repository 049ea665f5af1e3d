/*
 * Scores four-player tile hands. Each hand is a column of slots: rows before columnStart hold
 * declared groups with marker values, later rows hold free tiles, and row 16 holds one extra tile.
 * scanWeights tries each discard from column 0, and countOfColumn finds which codes would complete
 * the hand and how many copies are still unseen. resetCursor rebuilds buffer from the winning
 * column, runs the pattern tests to fill the parallel faceValues/resultValues lists, and turns
 * their total into point changes applied to the four RoundState scores. resetRound seeds those
 * scores, and drawNumber renders a value as sprite digits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends GameScreen
{
    /**
     * Shared sprite sheets; drawNumber takes its digit frames for styles 0 and 1 from sprites[2].
     */
    public static Sprite[] sprites;

    /**
     * Point change per player worked out in resetCursor. It is copied into declaredTiles and then
     * added to the RoundState scores.
     */
    private int[] flags = new int[4];
    /**
     * isClosed reports true only while this is zero.
     */
    private int remaining;

    /**
     * Indexed [row][column], with one column per player. Rows below columnStart[column] may hold
     * the markers -1, -10 and -11 in place of tile codes, and row 16 takes the tile being tried or
     * added.
     */
    private int[][] slots = new int[17][4];

    /**
     * Row 0 holds how many codes each column has, and rows 1 onward hold the codes.
     * countSeatMatches and hasTerminalSet read the values 40 to 47 from it.
     */
    public static int[][] handCodes = new int[9][4];

    /**
     * Set by countSeatMatches to its match count, then used as the value of entry 29 and to decide
     * how hasTerminalSet adjusts that entry.
     */
    private int frameCounter = 0;

    /**
     * The winning column's tiles with markers replaced by real codes. The pattern tests read it in
     * groups of three starting at index 0.
     */
    private int[] buffer = new int[17];

    /**
     * Index 0 holds a count, and the codes counted as seen start at index 1. isInitialWin needs
     * the count to be at most zero.
     */
    private int[] cellOwners = new int[90];

    /**
     * First free row of each column; 0 means no declared groups, and isFullHand tests for 15.
     */
    private int[] columnStart = new int[4];

    private int phase;
    private int activeColumn;
    /**
     * Column being scored by resetCursor and its helpers.
     */
    private int col;
    private int busy2;
    private int highlightIndex;
    /**
     * countQuads skips a triple of this code unless activeColumn is -1.
     */
    private int nextMove;
    private int counter;
    private int[] matches = new int[6];

    /**
     * Offset added into the seat code in countSeatMatches and into the code tested by
     * hasRoundWind.
     */
    private int missCount = 0;

    /**
     * Points per unit of settlement: baseX + total * minDelay.
     */
    private int minValue;
    /**
     * Number of filled entries in faceValues/resultValues; after resetCursor it includes the
     * closing summary entry.
     */
    private int goalCount;

    /**
     * Pattern code of each entry; resultValues at the same index holds that entry's value.
     */
    private int[] faceValues = new int[20];
    private int[] resultValues = new int[20];

    private int[][] boardGrid;
    /**
     * locked[col][0] and locked[col][1] choose between entries 3 and 6 in resetCursor.
     */
    private int[][] locked;

    /**
     * Column 0 of each row equals its row index; resetCursor adds entry 27 when seatTable[col][1]
     * is 1.
     */
    public static int[][] seatTable = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};

    private boolean flagL;

    private static int[] blockedSlots = { -1, -1, -1, -1 };

    /**
     * Receives the four scores as they were before resetCursor changes them; it must be allocated
     * before resetCursor runs.
     */
    private int[] buffer2;
    /**
     * Receives the four unclamped point changes, so it can differ from what the scores actually
     * gained once they are clamped at zero.
     */
    private int[] declaredTiles;

    private boolean flagM;

    private int[] flagO;

    /**
     * baseX and minDelay keep their last values when counts[1] is nonzero and the shop override
     * does not apply.
     */
    private int baseX;
    private int minDelay;
    private int startScore;

    /**
     * counts[0] picks the Assets.stageCosts row; the row is read only while counts[1] is 0.
     */
    public static int[] counts = new int[3];

    private static boolean debugP = false;
    private static boolean debugQ = false;
    private static boolean debugR = false;

    private boolean animating;

    private boolean flagT;
    /**
     * Indexed by the tested discard code: [0] counts the stored waits and [1..] holds them.
     */
    private int[][] discardTable;
    /**
     * The tile removed by scanWeights for the current trial, used as the row index into
     * discardTable.
     */
    private int currentTile;
    private boolean autoPlay;

    private boolean ended;
    private boolean flagX;

    // Sorts values by their keys in descending order; both arrays are reordered in place.
    private static int[] mergeArrays(int[] values, int[] keys)
    {
        // Exchange sort that swaps only on strict less-than, so equal keys keep their order.
        // Example: keys {1,3,2} with values {a,b,c} ends as keys {3,2,1} with values {b,c,a}.
        // Arrays of length 0 or 1 are returned unchanged.
        for(int i = values.length - 2; i >= 0; --i)
            for(int j = values.length - 1; j >= i + 1; --j)
                if(keys[i] < keys[j])
                {
                    int tmpKey = keys[i];
                    keys[i] = keys[j];
                    keys[j] = tmpKey;
                    int tmpValue = values[i];
                    values[i] = values[j];
                    values[j] = tmpValue;
                }
        // The returned array is the same values array that was passed in.
        return values;
    }

    // Finds the tiles that complete the column's hand and returns how many of them are still unseen.
    private int countOfColumn(int column)
    {
        int[] waits = new int[15];
        int waitCount = 0;
        int total = 0;
        int[] candidates = new int[43];
        int candidateCount = 0;
        // A code becomes a candidate if it equals, or is one more or less than, any free tile in
        // rows columnStart..15. Codes ending in 9 are skipped, which leaves 34 possible codes,
        // within the 43-entry array.
        for(int tile = 0; tile < 37; ++tile)
        {
            if(tile % 10 >= 9)
                continue;
            for(int k = columnStart[column]; k < 16; ++k)
                if(slots[k][column] + 1 == tile || slots[k][column] == tile || slots[k][column] - 1 == tile)
                {
                    candidates[candidateCount] = tile;
                    ++candidateCount;
                    break;
                }
        }
        // The snapshot is restored before each trial and after the loop, so every candidate is
        // tested against the same hand and the column ends up as it began.
        int[] saved = new int[17];
        for(int i = 0; i < 17; ++i)
            saved[i] = slots[i][column];
        for(int index = 0; index < candidateCount; ++index)
        {
            for(int i = 0; i < 17; ++i)
                slots[i][column] = saved[i];
            // The candidate takes row 16, and canFormSets decides whether the column then forms
            // complete groups.
            slots[16][column] = candidates[index];
            if(canFormSets(column, columnStart[column], false))
            {
                waits[waitCount] = candidates[index];
                ++waitCount;
            }
        }
        for(int i = 0; i < 17; ++i)
            slots[i][column] = saved[i];
        // Waits are stored only when flagT is set and this discard's entry is still empty, so the
        // first result stored for a tile is kept.
        if(flagT && discardTable[currentTile][0] == 0)
        {
            for(int i = 0; i < waitCount; ++i)
            {
                discardTable[currentTile][i + 1] = waits[i];
                ++discardTable[currentTile][0];
            }
        }
        // Each wait contributes the copies not yet accounted for. Example: if countOf finds one
        // copy among the seen tiles and two in the hand, that wait adds 4 - 1 - 2 = 1.
        for(int i = 0; i < waitCount; ++i)
            total += 4 - countOf(cellOwners, waits[i], 1, cellOwners[0]) - countOf(saved, waits[i], 0, 16);
        return total;
    }

    // Tries every discard from the first column and records the resulting waits.
    private void scanWeights()
    {
        int[] saved = new int[17];
        for(int i = 0; i < 17; ++i)
            saved[i] = slots[i][0];
        // The loop runs through row 16 inclusive. Each trial removes row i's tile, moves row 16's
        // tile into its place, and re-sorts rows columnStart..15 before measuring the waits.
        for(int i = columnStart[0]; i < 17; ++i)
        {
            for(int j = 0; j < 17; ++j)
                slots[j][0] = saved[j];
            currentTile = slots[i][0];
            slots[i][0] = slots[16][0];
            sortColumn(0, columnStart[0], 15);
            countOfColumn(0);
        }
        // Leaves column 0 exactly as it was before the trials.
        for(int i = 0; i < 17; ++i)
            slots[i][0] = saved[i];
    }

    // Collects the scoring patterns of the winning hand and settles the scores of all four players.
    private void resetCursor()
    {
        // Declared rows are copied to buffer as tile codes. A -1 or -10 marker takes the tile in
        // the next row and a -11 marker takes the tile in the row before.
        for(int i = 0; i < columnStart[col]; ++i)
        {
            if(slots[i][col] == -1 || slots[i][col] == -10)
                buffer[i] = slots[i + 1][col];
            else
                if(slots[i][col] == -11)
                    buffer[i] = slots[i - 1][col];
                else
                    buffer[i] = slots[i][col];
        }
        canFormSets(col, columnStart[col], false);
        goalCount = 0;
        // The first three cases are exclusive: each adds a single entry with value 8 and skips
        // every other pattern test.
        if(handCodes[0][col] == 8)
        {
            faceValues[goalCount] = 5;
            resultValues[goalCount] = 8;
            ++goalCount;
        }  else    
            if(handCodes[0][col] == 7 && (handCodes[0][0] == 1 || handCodes[0][1] == 1 || handCodes[0][2] == 1 || handCodes[0][3] == 1))
            {
                faceValues[goalCount] = 4;
                resultValues[goalCount] = 8;
                ++goalCount;
            }  else    
                if(countMatches(col, -10, 0, columnStart[col]) + countMatches(col, -11, 0, columnStart[col]) == 4)
                {
                    faceValues[goalCount] = 10;
                    resultValues[goalCount] = 8;
                    ++goalCount;
                }  else
                {
                    if(isInitialWin())
                    {
                        faceValues[goalCount] = 1;
                        resultValues[goalCount] = 24;
                        ++goalCount;
                    }
                    // Only one entry from this chain is added. Entry 27 comes from seatTable for
                    // columns other than 0, and from autoPlay for column 0.
                    if(locked[col][0] == 1)
                    {
                        faceValues[goalCount] = 3;
                        resultValues[goalCount] = 16;
                        ++goalCount;
                    }  else    
                        if(locked[col][1] == 1)
                        {
                            faceValues[goalCount] = 6;
                            resultValues[goalCount] = 8;
                            ++goalCount;
                        }  else
                            if(col != 0)
                            {
                                if(seatTable[col][1] == 1)
                                {
                                    faceValues[goalCount] = 27;
                                    resultValues[goalCount] = 1;
                                    ++goalCount;
                                }
                            }  else
                                if(autoPlay)
                                {
                                    faceValues[goalCount] = 27;
                                    resultValues[goalCount] = 1;
                                    ++goalCount;
                                }
                    if(hasWindSet())
                    {
                        faceValues[goalCount] = 2;
                        resultValues[goalCount] = 16;
                        ++goalCount;
                    }  else    
                        if(hasConcealedRun())
                        {
                            faceValues[goalCount] = 7;
                            resultValues[goalCount] = 8;
                            ++goalCount;
                        }
                    int tripletCount;
                    // Three of each of 34..36 gives entry 8. Any copy of each gives entry 14.
                    // Otherwise entry 28 takes as its value the number of those codes held three
                    // times.
                    if(hasTripletSet())
                    {
                        faceValues[goalCount] = 8;
                        resultValues[goalCount] = 8;
                        ++goalCount;
                    }  else    
                        if(hasSequenceSet())
                        {
                            faceValues[goalCount] = 14;
                            resultValues[goalCount] = 4;
                            ++goalCount;
                        }  else
                            if((tripletCount = countTripletSet()) > 0)
                            {
                                faceValues[goalCount] = 28;
                                resultValues[goalCount] = tripletCount;
                                ++goalCount;
                            }
                    int quadCount;
                    // Five triples gives entry 9 and skips the isAllTriplets test; four or three
                    // triples give smaller entries.
                    if((quadCount = countQuads()) == 5)
                    {
                        faceValues[goalCount] = 9;
                        resultValues[goalCount] = 8;
                        ++goalCount;
                    }  else
                    {
                        if(quadCount == 4)
                        {
                            faceValues[goalCount] = 12;
                            resultValues[goalCount] = 5;
                            ++goalCount;
                        }  else
                            if(quadCount == 3)
                            {
                                faceValues[goalCount] = 20;
                                resultValues[goalCount] = 2;
                                ++goalCount;
                            }
                        if(isAllTriplets())
                        {
                            faceValues[goalCount] = 15;
                            resultValues[goalCount] = 4;
                            ++goalCount;
                        }
                    }
                    if(isOneSuit())
                    {
                        faceValues[goalCount] = 11;
                        resultValues[goalCount] = 8;
                        ++goalCount;
                    }  else    
                        if(isHonorMix())
                        {
                            faceValues[goalCount] = 13;
                            resultValues[goalCount] = 4;
                            ++goalCount;
                        }
                    if(isAllSequences())
                    {
                        faceValues[goalCount] = 21;
                        resultValues[goalCount] = 2;
                        ++goalCount;
                    }
                    if(isClosed())
                    {
                        faceValues[goalCount] = 24;
                        resultValues[goalCount] = 1;
                        ++goalCount;
                    }
                    // The value is 1 when activeColumn is -1 and 2 otherwise.
                    if(isFullHand())
                    {
                        if(activeColumn == -1)
                        {
                            faceValues[goalCount] = 18;
                            resultValues[goalCount] = 1;
                        }  else
                        {
                            faceValues[goalCount] = 17;
                            resultValues[goalCount] = 2;
                        }
                        ++goalCount;
                    }
                    if(isPairedWin() && activeColumn == -1)
                    {
                        faceValues[goalCount] = 16;
                        resultValues[goalCount] = 2;
                        ++goalCount;
                    }  else    
                        if(isPairedWin())
                        {
                            faceValues[goalCount] = 31;
                            resultValues[goalCount] = 1;
                            ++goalCount;
                        }  else
                            if(activeColumn == -1)
                            {
                                faceValues[goalCount] = 32;
                                resultValues[goalCount] = 1;
                                ++goalCount;
                            }
                    // countSeatMatches also updates frameCounter, which becomes this entry's
                    // value.
                    if(countSeatMatches() > 0)
                    {
                        faceValues[goalCount] = 29;
                        resultValues[goalCount] = frameCounter;
                        ++goalCount;
                    }
                    // The entry just added is 29. With frameCounter 2 its value drops to 1 before
                    // entry 19 is added; with frameCounter 1 it is removed, and entry 19 takes its
                    // slot.
                    if(frameCounter > 0 && hasTerminalSet())
                    {
                        if(frameCounter > 1)
                            --resultValues[goalCount - 1];
                        else
                            --goalCount;
                        faceValues[goalCount] = 19;
                        resultValues[goalCount] = 1;
                        ++goalCount;
                    }
                    // Both branches store 1 when repeats is 0, since 0 * 2 + 1 = 1. repeats is
                    // then incremented, so the settlement below already uses the new count.
                    if(col == RoundState.dealer || activeColumn == RoundState.dealer)
                    {
                        if(RoundState.repeats == 0)
                        {
                            faceValues[goalCount] = 33;
                            resultValues[goalCount] = 1;
                            ++goalCount;
                        }  else
                        {
                            faceValues[goalCount] = 33;
                            resultValues[goalCount] = RoundState.repeats * 2 + 1;
                            ++goalCount;
                        }
                        ++RoundState.repeats;
                    }
                    // hasSeatWind and hasRoundWind each add their own entry 30, so it can appear
                    // twice.
                    if(hasSeatWind())
                    {
                        faceValues[goalCount] = 30;
                        resultValues[goalCount] = 1;
                        ++goalCount;
                    }
                    if(hasRoundWind())
                    {
                        faceValues[goalCount] = 30;
                        resultValues[goalCount] = 1;
                        ++goalCount;
                    }
                }
        int total = 0;
        // A closing entry is always added: code 34 with value 0 when nothing matched, otherwise
        // the sum of all values. Example: values 8 and 1 give a closing value of 9.
        if(goalCount == 0)
        {
            faceValues[goalCount] = 34;
            resultValues[goalCount] = 0;
        }  else
        {
            for(int i = 0; i < goalCount; ++i)
                total += resultValues[i];
            resultValues[goalCount] = total;
        }
        ++goalCount;
        if(counts[1] == 0)
        {
            baseX = Assets.stageCosts[counts[0]][1];
            minDelay = Assets.stageCosts[counts[0]][2];
        }
        // The shop override replaces the stage values and also applies when counts[1] is nonzero.
        if(Assets.isReady && ShopMenu.unlockStage != 0)
        {
            baseX = 100;
            minDelay = 50;
        }
        // Example: baseX 100, minDelay 50 and total 9 give 100 + 9 * 50 = 550.
        minValue = baseX;
        minValue += total * minDelay;
        // When activeColumn is -1, the winner takes three times minValue and every other player
        // pays minValue, with the dealer's share and a non-dealer winner's gain both raised by
        // (repeats * 2 + 1) * minDelay. Otherwise only activeColumn pays. A payer's entry is
        // decreased from its current value rather than set.
        for(int player = 0; player < 4; ++player)
            if(player == col)
            {
                flags[player] = activeColumn == -1 ? minValue * 3 : minValue;
                if(activeColumn == -1 && col != RoundState.dealer)
                    flags[player] += (RoundState.repeats * 2 + 1) * minDelay;
            }  else    
                if(activeColumn != -1 && activeColumn != player)
                    flags[player] = 0;
                else
                {
                    flags[player] -= minValue;
                    if(activeColumn == -1 && player == RoundState.dealer)
                        flags[player] -= (RoundState.repeats * 2 + 1) * minDelay;
                }
        buffer2[0] = RoundState.score0;
        buffer2[1] = RoundState.score1;
        buffer2[2] = RoundState.score2;
        buffer2[3] = RoundState.score3;
        declaredTiles[0] = flags[0];
        declaredTiles[1] = flags[1];
        declaredTiles[2] = flags[2];
        declaredTiles[3] = flags[3];
        RoundState.score0 += flags[0];
        RoundState.score1 += flags[1];
        RoundState.score2 += flags[2];
        RoundState.score3 += flags[3];
        // Scores are clamped at zero after the change, so the gain actually applied can be smaller
        // than declaredTiles shows.
        if(RoundState.score0 < 0)
            RoundState.score0 = 0;
        if(RoundState.score1 < 0)
            RoundState.score1 = 0;
        if(RoundState.score2 < 0)
            RoundState.score2 = 0;
        if(RoundState.score3 < 0)
            RoundState.score3 = 0;
        // Under the shop condition, player 0's clamped score is saved as coins, and reaching zero
        // coins sets flagX.
        if(Assets.isReady && ShopMenu.unlockStage != 0)
        {
            ShopMenu.coins = RoundState.score0;
            ShopMenu.saveOrLoad(true);
            if(ShopMenu.coins == 0)
                flagX = true;
        }
        // bestScore keeps the largest pattern total won by column 0, not the points gained.
        if(col == 0)
            if(total > RoundState.bestScore)
                RoundState.bestScore = total;
    }

    /**
     * True only for the dealer's column, when cellOwners[0] is at most 0 and no column has any
     * declared rows.
     */
    private boolean isInitialWin()
    {
        if(col == RoundState.dealer && cellOwners[0] <= 0)
        {
            if(columnStart[0] <= 0 && columnStart[1] <= 0 && columnStart[2] <= 0 && columnStart[3] <= 0)
                return true;
        }
        return false;
    }

    /**
     * Requires exactly three each of codes 30 to 33, as counted by countMatches with first
     * argument 5 over rows 0..16.
     */
    private boolean hasWindSet()
    {
        if(countMatches(5, 30, 0, 16) != 3)
            return false;
        if(countMatches(5, 31, 0, 16) != 3)
            return false;
        if(countMatches(5, 32, 0, 16) != 3)
            return false;
        if(countMatches(5, 33, 0, 16) != 3)
            return false;
        return true;
    }

    /**
     * Only needs findIndex to locate each of 30 to 33 once. resetCursor tries it only after
     * hasWindSet fails.
     */
    private boolean hasConcealedRun()
    {
        if(findIndex(5, 30, 0, 16) != -1)
            if(findIndex(5, 31, 0, 16) != -1)
                if(findIndex(5, 32, 0, 16) != -1)
                    if(findIndex(5, 33, 0, 16) != -1)
                        return true;
        return false;
    }

    private boolean hasTripletSet()
    {
        if(countMatches(5, 34, 0, 16) == 3)
            if(countMatches(5, 35, 0, 16) == 3)
                if(countMatches(5, 36, 0, 16) == 3)
                    return true;
        return false;
    }

    private boolean hasSequenceSet()
    {
        if(countMatches(5, 34, 0, 16) != 0)
            if(countMatches(5, 35, 0, 16) != 0)
                if(countMatches(5, 36, 0, 16) != 0)
                    return true;
        return false;
    }

    /**
     * Counts how many of codes 34, 35 and 36 appear exactly three times, from 0 to 3.
     */
    private int countTripletSet()
    {
        int count = 0;
        if(countMatches(5, 34, 0, 16) == 3)
            ++count;
        if(countMatches(5, 35, 0, 16) == 3)
            ++count;
        if(countMatches(5, 36, 0, 16) == 3)
            ++count;
        return count;
    }

    private int countQuads()
    {
        int count = 0;
        // Checks groups of three identical codes from columnStart up to index 14, then adds one
        // for each -11 marker in the declared rows. Example: columnStart 3 examines the groups
        // starting at 3, 6, 9 and 12.
        for(int i = columnStart[col]; i < 15; i += 3)
            if(buffer[i] == buffer[i + 1] && buffer[i] == buffer[i + 2])
                if(activeColumn == -1 || counter != buffer[i])
                    ++count;
        for(int i = 0; i < columnStart[col]; ++i)
            if(slots[i][col] == -11)
                ++count;
        return count;
    }

    private boolean isAllTriplets()
    {
        // True when every group at indices 0, 3, 6, 9 and 12 holds three identical codes.
        for(int i = 0; i < 15; i += 3)
            if(buffer[i] != buffer[i + 1] || buffer[i] != buffer[i + 2])
                return false;
        return true;
    }

    private boolean isOneSuit()
    {
        // The tens digit of a code is its suit, and suit 3 fails at once.
        int suit = buffer[0] / 10;
        if(suit == 3)
            return false;
        // Only the odd indices 1 to 15 are compared with the suit of buffer[0].
        for(int i = 1; i < 17; i += 2)
            if(buffer[i] / 10 != suit)
                return false;
        return true;
    }

    private boolean isHonorMix()
    {
        int suit = -1;
        // The suit comes from the last entry in 0..29; the test fails when no such entry exists.
        for(int i = 0; i < 17; ++i)
            if(buffer[i] < 30 && buffer[i] >= 0)
                suit = buffer[i] / 10;
        if(suit == -1)
            return false;
        // Every entry must be in that suit or have tens digit 3.
        for(int i = 0; i < 17; ++i)
            if(buffer[i] / 10 != suit && buffer[i] / 10 != 3)
                return false;
        return true;
    }

    private boolean isAllSequences()
    {
        // Each group must hold three distinct codes, all of them at most 29; a group with any
        // higher code fails the test.
        for(int i = 0; i < 15; i += 3)
            if(buffer[i] <= 29 && buffer[i + 1] <= 29 && buffer[i + 2] <= 29)
            {
                if(buffer[i] == buffer[i + 1])
                    return false;
                if(buffer[i] == buffer[i + 2])
                    return false;
                if(buffer[i + 1] == buffer[i + 2])
                    return false;
            }  else
                return false;
        return true;
    }

    private boolean isFullHand()
    {
        if(columnStart[col] == 15)
            return true;
        return false;
    }

    /**
     * True with no declared rows, or when the -11 markers in rows 0..columnStart number exactly a
     * third of columnStart. Example: columnStart 6 with two markers.
     */
    private boolean isPairedWin()
    {
        if(columnStart[col] == 0)
            return true;
        int count = 0;
        for(int i = 0; i <= columnStart[col]; ++i)
            if(slots[i][col] == -11)
                ++count;
        if(count * 3 == columnStart[col])
            return true;
        return false;
    }

    private int countSeatMatches()
    {
        int count = 0;
        // Adding 4 keeps the left operand non-negative when col is less than the dealer. Example:
        // missCount 0, col 1, dealer 3 gives (0 + 4 + 1 - 3) % 4 + 40 = 42, so both 42 and 46
        // count as matches.
        int seatCode = (missCount + 4 + col - RoundState.dealer) % 4 + 40;
        // Reads only the handCodes[0][col] codes stored in rows 1 onward.
        for(int i = 0; i < handCodes[0][col]; ++i)
            if(seatCode == handCodes[i + 1][col] || seatCode + 4 == handCodes[i + 1][col])
                ++count;
        frameCounter = count;
        return count;
    }

    private boolean hasTerminalSet()
    {
        int has40 = 0;
        int has41 = 0;
        int has42 = 0;
        int has43 = 0;
        int has44 = 0;
        int has45 = 0;
        int has46 = 0;
        int has47 = 0;
        for(int i = 0; i < handCodes[0][col]; ++i)
            if(40 == handCodes[i + 1][col])
                has40 = 1;
            else
                if(41 == handCodes[i + 1][col])
                    has41 = 1;
                else
                    if(42 == handCodes[i + 1][col])
                        has42 = 1;
                    else
                        if(43 == handCodes[i + 1][col])
                            has43 = 1;
                        else
                            if(44 == handCodes[i + 1][col])
                                has44 = 1;
                            else
                                if(45 == handCodes[i + 1][col])
                                    has45 = 1;
                                else
                                    if(46 == handCodes[i + 1][col])
                                        has46 = 1;
                                    else
                                        if(47 == handCodes[i + 1][col])
                                            has47 = 1;
        // True when all of 40 to 43 are present, or all of 44 to 47.
        if(has40 != 0 && has41 != 0 && has42 != 0 && has43 != 0)
            return true;
        if(has44 != 0 && has45 != 0 && has46 != 0 && has47 != 0)
            return true;
        return false;
    }

    private boolean isClosed()
    {
        if(remaining == 0)
            return true;
        return false;
    }

    private boolean hasSeatWind()
    {
        // The code tested is 30 plus RoundState.wind, and it must appear exactly three times.
        if(countMatches(5, 30 + RoundState.wind, 0, 16) == 3)
            return true;
        return false;
    }

    private boolean hasRoundWind()
    {
        // col % 4 binds first, so the tested code is 30 + missCount + (col % 4).
        if(countMatches(5, 30 + (missCount + col % 4), 0, 16) == 3)
            return true;
        return false;
    }

    private void resetRound()
    {
        // The starting score comes from column 0 of the stage row; when counts[1] is nonzero and
        // no override applies, the previous startScore is reused.
        if(counts[1] == 0)
            startScore = Assets.stageCosts[counts[0]][0];
        if(Assets.isReady && ShopMenu.unlockStage != 0)
            startScore = 500;
        int score = startScore;
        RoundState.score3 = score;
        RoundState.score2 = score;
        RoundState.score1 = score;
        RoundState.score0 = score;
        RoundState.pot = 0;
        RoundState.wind = 0;
        RoundState.dealer = 0;
        // The saved coins are loaded after the reset, so player 0 starts from them while the
        // others start from startScore.
        if(Assets.isReady && ShopMenu.unlockStage != 0)
        {
            ShopMenu.saveOrLoad(false);
            RoundState.score0 = ShopMenu.coins;
        }
    }

    // Draws a number digit by digit; style selects the prefix icon and the digit set.
    public static void drawNumber(Graphics graphics, int value, int x, int y, int style)
    {
        int[] digits = new int[6];
        int position = 0;
        // Style 3 negates the value (v - 2v), so that style expects a negative input.
        if(style == 3)
            value -= value * 2;
        // Only styles 0 and 1 show six digits; for other styles digits[5] stays 0, and the modulo
        // drops anything above five digits.
        if(style <= 1)
            digits[5] = value / 100000;
        value %= 100000;
        digits[4] = value / 10000;
        value %= 10000;
        digits[3] = value / 1000;
        value %= 1000;
        digits[2] = value / 100;
        value %= 100;
        digits[1] = value / 10;
        digits[0] = value % 10;
        // Digits are drawn from most to least significant, 12 pixels apart. Example: 1234 in style
        // 0 draws 0,0,1,2,3,4.
        if(style == 0)
        {
            for(int i = 5; i >= 0; --i)
            {
                sprites[2].drawFrame(graphics, digits[i], Assets.offsetX + x + 12 * position, Assets.offsetY + y + 6);
                ++position;
            }
            return;
        }
        if(style == 1)
        {
            // Styles 1 to 3 draw a prefix frame at x and start the digits 18 pixels to its right.
            Assets.sprites[1].drawFrame(graphics, 10, Assets.offsetX + x, Assets.offsetY + y);
            for(int i = 5; i >= 0; --i)
            {
                sprites[2].drawFrame(graphics, digits[i], Assets.offsetX + x + 18 + 12 * position, Assets.offsetY + y + 6);
                ++position;
            }
            return;
        }
        if(style == 2)
        {
            Assets.sprites[2].drawFrame(graphics, 20, Assets.offsetX + x, Assets.offsetY + y);
            for(int i = 4; i >= 0; --i)
            {
                Assets.sprites[2].drawFrame(graphics, digits[i], Assets.offsetX + x + 18 + 12 * position, Assets.offsetY + y + 6);
                ++position;
            }
            return;
        }
        if(style == 3)
        {
            Assets.sprites[2].drawFrame(graphics, 21, Assets.offsetX + x, Assets.offsetY + y);
            for(int i = 4; i >= 0; --i)
            {
                // Style 3 uses the digit frames 10 positions further along. Styles other than 0 to
                // 3 draw nothing.
                Assets.sprites[2].drawFrame(graphics, digits[i] + 10, Assets.offsetX + x + 18 + 12 * position, Assets.offsetY + y + 6);
                ++position;
            }
        }
    }
}
