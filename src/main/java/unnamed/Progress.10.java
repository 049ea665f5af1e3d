/*
 * Scores the hand held in the active pile and shows the result. rebuildTiles flattens that pile's
 * column of grid into cardCounts, then runs a long chain of pattern checks over cardCounts, grid,
 * blockStats and pairTable, recording a code and weight pair in buffer and eventTimes for each
 * hit. It sums the weights into a multiplier, turns that into per-pile gains and losses in
 * blockCounts, and applies them to Task.playerState. grid, columnSizes, blockStats, pairTable,
 * activePile, counter, balances and bonusValues must all be filled before rebuildTiles runs. The
 * static drawing helpers render numbers and the two selection panels from bonusCounts and
 * mainSelection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Progress extends GameApp {
    public static SpriteSheet[] sprites;
    public static SpriteSheet[] tileSprites;

    public static short state = 0;
    private int phase = 2;
    private int[] blockCounts = new int[4];
    private int remaining;
    /**
     * Holds one column per pile and up to 17 rows of tile values. The negative markers -1, -10 and
     * -11 stand in for a neighbouring row, and rebuildTiles resolves them.
     */
    private int[][] grid = new int[17][4];
    /**
     * Per-pile lists: row 0 of each column holds the entry count (at most 8), and rows 1 to 8 hold
     * the entries.
     */
    public static int[][] blockStats = new int[9][4];
    /**
     * Flattened copy of the active pile's column, rebuilt by rebuildTiles and read by every
     * pattern check.
     */
    private int[] cardCounts = new int[17];
    private int[] discardPile = new int[90];
    /**
     * Number of grid rows in use for each pile; the checks treat cardCounts from this index onward
     * as the rest of the hand.
     */
    private int[] columnSizes = new int[4];
    private boolean dirty;
    private int pendingAction;
    /**
     * -1 makes all three other piles pay; any other value is the index of the single pile that
     * pays.
     */
    private int counter;
    private int activePile;
    private int hoverIndex;
    private int choice = -1;
    private int cardValue;
    private int[] matchedCells = new int[6];
    private int comboStep = 0;
    private int idleTicks2 = 0;
    private int animPhase = 0;
    private int menuOffset;
    private int count;
    /**
     * Event codes found by rebuildTiles, paired index for index with the weights in eventTimes;
     * the slot after the last event holds the total.
     */
    private int[] buffer = new int[20];
    private int[] eventTimes = new int[20];
    private int[][] pairTable;
    /**
     * Column 0 holds the row's own index; column 1 is read as a flag by rebuildTiles, and
     * clearState zeroes columns 1 and 2.
     */
    public static int[][] characterFrames = {
            {0, 0, 0, 0, 0, 0},
            {1, 0, 0, 0, 0, 0},
            {2, 0, 0, 0, 0, 0},
            {3, 0, 0, 0, 0, 0}
    };
    private boolean doneFlag;
    private static int[] emptySlots = {-1, -1, -1, -1};
    private int[] blockedColumns;
    private int displayMode;
    private int[] balances;
    private int[] bonusValues;
    private int lastDamage;
    private int[] buttonStates;
    private int cellWidth;
    private int bonusFrame;
    private int timeLimit;
    private int rewardBase;
    private int maxScore;
    /**
     * Index 0 selects the Task.upgradeCosts row and index 1 gates whether it is reread; both also
     * set the cursor columns in drawSeatPanel.
     */
    public static int[] bonusCounts = new int[3];

    private static int mainSelection = 0;
    private static int activeLayer = 1;
    private boolean animating2;
    private boolean isHintShown;
    private int[][] cardTable;
    private boolean bonusAllowed;
    private boolean finishing;
    private boolean done;

    public static int boardSize = 8;
    public static int activeTeam = 0;

    /**
     * After rebuilding cardCounts, the three checks at the top end scoring on their own; otherwise
     * every later check can add an event. The result is written to blockCounts, balances,
     * bonusValues and Task.playerState, and Task.playerState.speedBonus and rank may change.
     */
    private void rebuildTiles() {
        for (int i = 0; i < columnSizes[activePile]; ++i) {
            // Marker cells take their value from the row below (-1, -10) or the row above (-11),
            // so a marker in the top or bottom row reads past the used rows.
            if (grid[i][activePile] == -1 || grid[i][activePile] == -10) {
                cardCounts[i] = grid[i + 1][activePile];
            } else {
                if (grid[i][activePile] == -11) {
                    cardCounts[i] = grid[i - 1][activePile];
                } else {
                    cardCounts[i] = grid[i][activePile];
                }
            }
        }

        searchSolution(activePile, columnSizes[activePile], false);
        count = 0;
        // The eight-entry case, the seven-entry case with some pile holding one entry, and the
        // case of four -10/-11 markers are exclusive: each scores alone, weight 8.
        if (blockStats[0][activePile] == 8) {
            buffer[count] = 5;
            eventTimes[count] = 8;
            ++count;
        } else {
            if (blockStats[0][activePile] == 7 && (blockStats[0][0] == 1 || blockStats[0][1] == 1 || blockStats[0][2] == 1 || blockStats[0][3] == 1)) {
                buffer[count] = 4;
                eventTimes[count] = 8;
                ++count;
            } else {
                if (countMatches(activePile, -10, 0, columnSizes[activePile]) + countMatches(activePile, -11, 0, columnSizes[activePile]) == 4) {
                    buffer[count] = 10;
                    eventTimes[count] = 8;
                    ++count;
                } else {
                    // From here, checks are independent unless chained by else, so one hand can
                    // collect many codes.
                    if (hasNoTilesLeft()) {
                        buffer[count] = 1;
                        eventTimes[count] = 24;
                        ++count;
                    }

                    if (pairTable[activePile][0] == 1) {
                        buffer[count] = 3;
                        eventTimes[count] = 16;
                        ++count;
                    } else {
                        if (pairTable[activePile][1] == 1) {
                            buffer[count] = 6;
                            eventTimes[count] = 8;
                            ++count;
                        } else if (activePile != 0 ? characterFrames[activePile][1] == 1 : bonusAllowed) {
                            buffer[count] = 27;
                            eventTimes[count] = 1;
                            ++count;
                        }
                    }

                    if (isSeatWindsSet()) {
                        buffer[count] = 2;
                        eventTimes[count] = 16;
                        ++count;
                    } else if (hasSeatSets()) {
                        buffer[count] = 7;
                        eventTimes[count] = 8;
                        ++count;
                    }

                    if (isAllTripletSets()) {
                        buffer[count] = 8;
                        eventTimes[count] = 8;
                        ++count;
                    } else {
                        if (hasPartialSets()) {
                            buffer[count] = 14;
                            eventTimes[count] = 4;
                            ++count;
                        } else {
                            int locality;
                            if ((locality = countTripletRuns()) > 0) {
                                buffer[count] = 28;
                                eventTimes[count] = locality;
                                ++count;
                            }
                        }
                    }

                    int triplets;
                    if ((triplets = countTriplets()) == 5) {
                        buffer[count] = 9;
                        eventTimes[count] = 8;
                        ++count;
                    } else {
                        if (triplets == 4) {
                            buffer[count] = 12;
                            eventTimes[count] = 5;
                            ++count;
                        } else {
                            if (triplets == 3) {
                                buffer[count] = 20;
                                eventTimes[count] = 2;
                                ++count;
                            }
                        }

                        if (isAllPairs()) {
                            buffer[count] = 15;
                            eventTimes[count] = 4;
                            ++count;
                        }
                    }

                    if (isSameSuitPattern()) {
                        buffer[count] = 11;
                        eventTimes[count] = 8;
                        ++count;
                    } else {
                        if (isMixedSuitPattern()) {
                            buffer[count] = 13;
                            eventTimes[count] = 4;
                            ++count;
                        }
                    }

                    if (distinctSets()) {
                        buffer[count] = 21;
                        eventTimes[count] = 2;
                        ++count;
                    }

                    if (isRemainingEmpty()) {
                        buffer[count] = 24;
                        eventTimes[count] = 1;
                        ++count;
                    }

                    // Fifteen used rows score code 18 with weight 1 when everyone pays, or code 17
                    // with weight 2 otherwise.
                    if (fifteenTiles()) {
                        if (counter == -1) {
                            buffer[count] = 18;
                            eventTimes[count] = 1;
                        } else {
                            buffer[count] = 17;
                            eventTimes[count] = 2;
                        }

                        ++count;
                    }

                    // Code 16 needs both allTriplets and counter -1; either condition alone gives
                    // code 31 or 32 with weight 1.
                    if (allTriplets() && counter == -1) {
                        buffer[count] = 16;
                        eventTimes[count] = 2;
                        ++count;
                    } else if (allTriplets()) {
                        buffer[count] = 31;
                        eventTimes[count] = 1;
                        ++count;
                    } else if (counter == -1) {
                        buffer[count] = 32;
                        eventTimes[count] = 1;
                        ++count;
                    }

                    if (countMatchingBonus() > 0) {
                        buffer[count] = 29;
                        eventTimes[count] = countMatchingBonus();
                        ++count;
                    }

                    if (hasWindSets()) {
                        buffer[count] = 19;
                        eventTimes[count] = 1;
                        ++count;
                    }

                    // The weight grows with speedBonus: 0 gives 1, 1 gives 3, 2 gives 5.
                    // speedBonus is incremented after use, so the payout step below sees the new
                    // value.
                    if (activePile == Task.playerState.stage || counter == Task.playerState.stage) {
                        if (Task.playerState.speedBonus == 0) {
                            buffer[count] = 33;
                            eventTimes[count] = 1;
                        } else {
                            buffer[count] = 33;
                            eventTimes[count] = Task.playerState.speedBonus * 2 + 1;
                        }

                        ++count;
                        Task.playerState.speedBonus++;
                    }

                    if (hasPlayerWind()) {
                        buffer[count] = 30;
                        eventTimes[count] = 1;
                        ++count;
                    }

                    if (isSeatWait()) {
                        buffer[count] = 30;
                        eventTimes[count] = 1;
                        ++count;
                    }

                }
            }
        }
        // With no events, code 34 is stored with weight 0 and multiplier stays 0, so only
        // timeLimit is paid.
        int multiplier = 0;
        if (count == 0) {
            buffer[count] = 34;
            eventTimes[count] = 0;
        } else {
            for (int i = 0; i < count; ++i) {
                multiplier += eventTimes[i];
            }

            // The total goes in the slot after the last event, and count is then raised to include
            // it.
            eventTimes[count] = multiplier;
        }

        ++count;
        // When bonusCounts[1] is nonzero, the timeLimit and rewardBase from the previous call are
        // reused.
        if (bonusCounts[1] == 0) {
            timeLimit = Task.upgradeCosts[bonusCounts[0]][1];
            rewardBase = Task.upgradeCosts[bonusCounts[0]][2];
        }

        menuOffset = timeLimit;
        // Example: timeLimit 100, rewardBase 50 and multiplier 3 give menuOffset 250.
        menuOffset += multiplier * rewardBase;

        // With counter -1 the active pile gains 3 times menuOffset and each other pile loses
        // menuOffset. With the numbers above that is +750 against three losses of 250, plus or
        // minus the speedBonus extra between the active pile and the stage pile.
        for (int i = 0; i < 4; ++i) {
            if (i == activePile) {
                blockCounts[i] = counter == -1 ? menuOffset * 3 : menuOffset;
                if (counter == -1 && activePile != Task.playerState.stage) {
                    blockCounts[i] += (Task.playerState.speedBonus * 2 + 1) * rewardBase;
                }
            } else if (counter == -1 || counter == i) {
                // This subtracts from the value blockCounts already holds for that pile, rather
                // than setting it.
                blockCounts[i] -= menuOffset;
                if (counter == -1 && i == Task.playerState.stage) {
                    blockCounts[i] -= (Task.playerState.speedBonus * 2 + 1) * rewardBase;
                }
            } else {
                blockCounts[i] = 0;
            }
        }

        // balances keeps the totals from before the change and bonusValues keeps the changes
        // themselves, so both can be shown after playerState is updated.
        balances[0] = Task.playerState.startHealth;
        balances[1] = Task.playerState.startEnergy;
        balances[2] = Task.playerState.startAmmo;
        balances[3] = Task.playerState.startScore;
        bonusValues[0] = blockCounts[0];
        bonusValues[1] = blockCounts[1];
        bonusValues[2] = blockCounts[2];
        bonusValues[3] = blockCounts[3];
        Task.playerState.startHealth += blockCounts[0];
        Task.playerState.startEnergy += blockCounts[1];
        Task.playerState.startAmmo += blockCounts[2];
        Task.playerState.startScore += blockCounts[3];
        // Each total is clamped at 0 after the change, so the amounts deducted can be smaller than
        // the amounts in bonusValues.
        if (Task.playerState.startHealth < 0) {
            Task.playerState.startHealth = 0;
        }

        if (Task.playerState.startEnergy < 0) {
            Task.playerState.startEnergy = 0;
        }

        if (Task.playerState.startAmmo < 0) {
            Task.playerState.startAmmo = 0;
        }

        if (Task.playerState.startScore < 0) {
            Task.playerState.startScore = 0;
        }

        // rank keeps the largest multiplier pile 0 has scored.
        if (activePile == 0 && multiplier > Task.playerState.rank) {
            Task.playerState.rank = multiplier;
        }

    }

    /**
     * True only for the stage pile when discardPile[0] and all four columnSizes are zero or less.
     */
    private boolean hasNoTilesLeft() {
        return activePile == Task.playerState.stage && (discardPile[0] <= 0 && columnSizes[0] <= 0 && columnSizes[1] <= 0 && columnSizes[2] <= 0 && columnSizes[3] <= 0);
    }

    /**
     * Requires countMatches to report exactly 3 for each of the values 30 through 33 over rows 0
     * to 16.
     */
    private boolean isSeatWindsSet() {
        if (countMatches(5, 30, 0, 16) == 3) {
            if (countMatches(5, 31, 0, 16) == 3) {
                if (countMatches(5, 32, 0, 16) == 3) {
                    return countMatches(5, 33, 0, 16) == 3;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Weaker form of isSeatWindsSet: each of 30 through 33 only has to be found by findRowOf.
     */
    private boolean hasSeatSets() {
        if (findRowOf(5, 30, 0, 16) == -1) {
            return false;
        } else {
            if (findRowOf(5, 31, 0, 16) == -1) {
                return false;
            } else {
                if (findRowOf(5, 32, 0, 16) == -1) {
                    return false;
                } else {
                    return findRowOf(5, 33, 0, 16) != -1;
                }
            }
        }
    }

    /**
     * All three values 34, 35 and 36 must report 3; hasPartialSets only needs each to be nonzero.
     */
    private boolean isAllTripletSets() {
        return countMatches(5, 34, 0, 16) == 3 && countMatches(5, 35, 0, 16) == 3 && countMatches(5, 36, 0, 16) == 3;
    }

    private boolean hasPartialSets() {
        return countMatches(5, 34, 0, 16) != 0 && countMatches(5, 35, 0, 16) != 0 && countMatches(5, 36, 0, 16) != 0;
    }

    /**
     * Counts how many of 34, 35 and 36 report exactly 3; the result becomes the event weight.
     */
    private int countTripletRuns() {
        int runs = 0;
        if (countMatches(5, 34, 0, 16) == 3) {
            ++runs;
        }

        if (countMatches(5, 35, 0, 16) == 3) {
            ++runs;
        }

        if (countMatches(5, 36, 0, 16) == 3) {
            ++runs;
        }

        return runs;
    }

    /**
     * Counts equal triples among the cards that follow the used rows, plus -11 markers within the
     * used rows.
     */
    private int countTriplets() {
        int triplets = 0;

        int i;
        // Groups start at columnSizes, not at 0. With 6 used rows the groups are 6-8, 9-11 and
        // 12-14, and index i+2 reaches at most 16.
        for (i = columnSizes[activePile]; i < 15; i += 3) {
            // Unless everyone pays, a triple of cardValue is not counted.
            if (cardCounts[i] == cardCounts[i + 1] && cardCounts[i] == cardCounts[i + 2] && (counter == -1 || cardValue != cardCounts[i])) {
                ++triplets;
            }
        }

        for (i = 0; i < columnSizes[activePile]; ++i) {
            if (grid[i][activePile] == -11) {
                ++triplets;
            }
        }

        return triplets;
    }

    /**
     * True only when each of the five groups 0-2 through 12-14 holds one repeated value;
     * cardCounts[15] and [16] are not checked.
     */
    private boolean isAllPairs() {
        for (int i = 0; i < 15; i += 3) {
            if (cardCounts[i] != cardCounts[i + 1] || cardCounts[i] != cardCounts[i + 2]) {
                return false;
            }
        }

        return true;
    }

    /**
     * The suit is the tens value of cardCounts[0]. Only the odd indices 1 to 15 are compared
     * against it, and a leading tens value of 3 fails at once.
     */
    private boolean isSameSuitPattern() {
        int suit;
        if ((suit = cardCounts[0] / 10) == 3) {
            return false;
        } else {
            for (int i = 1; i < 17; i += 2) {
                if (cardCounts[i] / 10 != suit) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Takes the tens value of the last entry between 0 and 29 as the suit. Every entry must then
     * have that tens value or 3, so 14 with 31 passes but 14 with 22 fails.
     */
    private boolean isMixedSuitPattern() {
        int suit = -1;

        int i;
        for (i = 0; i < 17; ++i) {
            if (cardCounts[i] < 30 && cardCounts[i] >= 0) {
                suit = cardCounts[i] / 10;
            }
        }

        if (suit == -1) {
            return false;
        } else {
            for (i = 0; i < 17; ++i) {
                if (cardCounts[i] / 10 != suit && cardCounts[i] / 10 != 3) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Each group of three must hold values of 29 or less with no two equal; values 1, 2, 3 pass,
     * and 1, 1, 2 fail.
     */
    private boolean distinctSets() {
        for (int i = 0; i < 15; i += 3) {
            if (cardCounts[i] > 29 || cardCounts[i + 1] > 29 || cardCounts[i + 2] > 29 || cardCounts[i] == cardCounts[i + 1] || cardCounts[i] == cardCounts[i + 2] || cardCounts[i + 1] == cardCounts[i + 2]) {
                return false;
            }
        }

        return true;
    }

    private boolean fifteenTiles() {
        return columnSizes[activePile] == 15;
    }

    /**
     * Counts -11 markers over rows 0 to columnSizes inclusive; 6 used rows with two markers give
     * 2*3 == 6, so the result is true.
     */
    private boolean allTriplets() {
        if (columnSizes[activePile] == 0) {
            return true;
        } else {
            int groups = 0;

            for (int i = 0; i <= columnSizes[activePile]; ++i) {
                if (grid[i][activePile] == -11) {
                    ++groups;
                }
            }

            return groups * 3 == columnSizes[activePile];
        }
    }

    private int countMatchingBonus() {
        int matches = 0;
        int j = 0;
        // Adding 4 keeps the sum non-negative when activePile is below stage. Example: idleTicks2
        // 0, activePile 1, stage 3 give 2, so entries 42 or 46 are counted.
        int match = (idleTicks2 + 4 + activePile - Task.playerState.stage) % 4 + 40;

        for (j = 0; j < blockStats[0][activePile]; ++j) {
            if (match == blockStats[j + 1][activePile] || match + 4 == blockStats[j + 1][activePile]) {
                ++matches;
            }
        }

        return matches;
    }

    /**
     * Collects which of the entry values 40 to 47 appear in the active pile's list.
     */
    private boolean hasWindSets() {
        boolean south = false;
        int west = 0;
        int north = 0;
        int east = 0;
        int spring = 0;
        int summer = 0;
        int autumn = 0;
        int winter = 0;

        int j;
        // row 0 holds the entry count, the entries follow from row 1
        for (j = 0; j < blockStats[0][activePile]; ++j) {
            if (40 == blockStats[j + 1][activePile]) {
                south = true;
            } else if (41 == blockStats[j + 1][activePile]) {
                west = 1;
            } else if (42 == blockStats[j + 1][activePile]) {
                north = 1;
            } else if (43 == blockStats[j + 1][activePile]) {
                east = 1;
            } else if (44 == blockStats[j + 1][activePile]) {
                spring = 1;
            } else if (45 == blockStats[j + 1][activePile]) {
                summer = 1;
            } else if (46 == blockStats[j + 1][activePile]) {
                autumn = 1;
            } else if (47 == blockStats[j + 1][activePile]) {
                winter = 1;
            }
        }

        // True when 40 to 43 are all present or 44 to 47 are all present; a mix of the two ranges
        // is not enough.
        if (south) {
            if (west != 0) {
                if (north != 0) {
                    if (east != 0) {
                        return true;
                    }
                }
            }
        }

        if (spring != 0) {
            if (summer != 0) {
                if (autumn != 0) {
                    if (winter != 0) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean isRemainingEmpty() {
        return remaining == 0;
    }

    /**
     * The value checked is offset from 30 by Task.playerState.power.
     */
    private boolean hasPlayerWind() {
        return countMatches(5, 30 + Task.playerState.power, 0, 16) == 3;
    }

    /**
     * The modulo applies only to activePile, so idleTicks2 1 with activePile 2 checks 33.
     */
    private boolean isSeatWait() {
        return countMatches(5, 30 + (idleTicks2 + activePile % 4), 0, 16) == 3;
    }

    private void setAnimPhase() {
        animPhase = bonusCounts[0];
    }

    /**
     * All four starting totals get the same value, and lives, power and stage are reset to 0.
     */
    private void resetPlayerState() {
        if (bonusCounts[1] == 0) {
            maxScore = Task.upgradeCosts[bonusCounts[0]][0];
        }

        // When bonusCounts[1] is nonzero, maxScore keeps its previous value.
        int start = maxScore;
        Task.playerState.startScore = start;
        Task.playerState.startAmmo = start;
        Task.playerState.startEnergy = start;
        Task.playerState.startHealth = start;
        Task.playerState.lives = 0;
        Task.playerState.power = 0;
        Task.playerState.stage = 0;
    }

    /**
     * Splits value into decimal digits and draws them left to right. Mode 0 draws six digits, and
     * mode 1 draws six digits after a prefix frame. Modes 2 and 3 draw five digits after a prefix,
     * with mode 3 using frames shifted by 10.
     */
    public static void drawScoreValue(Graphics graphics, int value, int x, int y, int mode) {
        int[] digits = new int[6];
        int position = 0;
        if (mode == 3) {
            // Subtracting twice the value negates it, so -250 is drawn as 00250 in mode 3.
            value -= value * 2;
        }

        // Only modes 0 and 1 fill the sixth digit; in modes 2 and 3 it stays 0 and is not drawn.
        if (mode <= 1) {
            digits[5] = value / 100000;
        }

        value %= 100000;
        digits[4] = value / 10000;
        value %= 10000;
        digits[3] = value / 1000;
        value %= 1000;
        digits[2] = value / 100;
        value %= 100;
        digits[1] = value / 10;
        digits[0] = value % 10;
        // Example: 12345 in mode 0 draws frames 0,1,2,3,4,5 at 12 pixel steps.
        if (mode == 0) {
            for (int i = 5; i >= 0; --i) {
                sprites[2].drawFrame(graphics, digits[i], Task.offsetX + x + 12 * position, Task.offsetY + y + 6);
                ++position;
            }
        } else if (mode == 1) {
            Task.spriteSets[1].drawFrame(graphics, 10, Task.offsetX + x, Task.offsetY + y);

            for (int i = 5; i >= 0; --i) {
                sprites[2].drawFrame(graphics, digits[i], Task.offsetX + x + 18 + 12 * position, Task.offsetY + y + 6);
                ++position;
            }
        } else if (mode == 2) {
            Task.spriteSets[2].drawFrame(graphics, 20, Task.offsetX + x, Task.offsetY + y);

            for (int i = 4; i >= 0; --i) {
                Task.spriteSets[2].drawFrame(graphics, digits[i], Task.offsetX + x + 18 + 12 * position, Task.offsetY + y + 6);
                ++position;
            }
        } else if (mode == 3) {
            Task.spriteSets[2].drawFrame(graphics, 21, Task.offsetX + x, Task.offsetY + y);

            for (int i = 4; i >= 0; --i) {
                Task.spriteSets[2].drawFrame(graphics, digits[i] + 10, Task.offsetX + x + 18 + 12 * position, Task.offsetY + y + 6);
                ++position;
            }
        }

    }

    /**
     * Panel 0 draws two option rows and panel 1 draws one row of four. While animated, everything
     * except the board and overlay is shifted by the row offset for frame, and no cursor is drawn.
     */
    private static void drawSeatPanel(Graphics graphics, int panel, boolean animated, int frame, int direction) {
        Task.drawGameBoard(graphics, 8, animated, frame, direction);
        int index = 0;
        short offset = 0;
        if (animated) {
            // direction 1 selects the upward offset table and any other value the downward one;
            // frame indexes that table.
            offset = (direction == 1 ? Task.rowYOffsetsUp : Task.rowYOffsetsDown)[frame];
        }

        if (panel == 0) {
            Task.drawHeaderRow(graphics, (mainSelection == 1 ? 132 : 60) + offset);
            Task.spriteSets[0].drawFrame(graphics, 17, Task.offsetX + 30, Task.offsetY + 36 + offset);
            Task.spriteSets[0].drawFrame(graphics, 18, Task.offsetX + 30, Task.offsetY + 108 + offset);
            Task.spriteSets[0].drawFrame(graphics, 25, Task.offsetX + 30, Task.offsetY + 66 + offset);
            Task.spriteSets[0].drawFrame(graphics, 28, Task.offsetX + 102, Task.offsetY + 66 + offset);
            Task.spriteSets[0].drawFrame(graphics, 26, Task.offsetX + 174, Task.offsetY + 66 + offset);
            Task.spriteSets[0].drawFrame(graphics, 29, Task.offsetX + 30, Task.offsetY + 138 + offset);
            Task.spriteSets[0].drawFrame(graphics, 27, Task.offsetX + 102, Task.offsetY + 138 + offset);
        } else if (panel == 1) {
            Task.drawHeaderRow(graphics, 60 + offset);
            Task.spriteSets[0].drawFrame(graphics, 20, Task.offsetX + 30, Task.offsetY + 36 + offset);
            Task.spriteSets[0].drawFrame(graphics, 30, Task.offsetX + 36, Task.offsetY + 66 + offset);
            Task.spriteSets[0].drawFrame(graphics, 31, Task.offsetX + 84, Task.offsetY + 66 + offset);
            Task.spriteSets[0].drawFrame(graphics, 32, Task.offsetX + 132, Task.offsetY + 66 + offset);
            Task.spriteSets[0].drawFrame(graphics, 33, Task.offsetX + 180, Task.offsetY + 66 + offset);
        }

        // The panel 1 cursor follows mainSelection: y 138 for row 1, otherwise y 66.
        int cursorY = mainSelection == 1 ? 138 : 66;
        if (!animated) {
            if (panel == 0) {
                Task.spriteSets[1].drawFrame(graphics, 11, Task.offsetX + 6 + 72 * bonusCounts[0], Task.offsetY + 66);
                Task.spriteSets[1].drawFrame(graphics, 11, Task.offsetX + 6 + 72 * bonusCounts[1], Task.offsetY + 138);
            } else if (panel == 1) {
                Task.spriteSets[1].drawFrame(graphics, 11, Task.offsetX + 6 + 48 * bonusCounts[mainSelection], Task.offsetY + cursorY);
            }
        }

        Task.drawIconRow(graphics);
        // The full-screen frame 8 is drawn last so it sits over the panel.
        Task.spriteSets[0].drawFrame(graphics, 8, Task.offsetX, Task.offsetY);
    }

    /**
     * Only columns 1 and 2 of characterFrames are zeroed, so the row index in column 0 is kept.
     */
    private void clearState() {
        for (int i = 0; i <= 3; ++i) {
            for (int j = 1; j <= 2; ++j) {
                characterFrames[i][j] = 0;
            }
        }

        for (int i = 0; i <= 3; ++i) {
            blockedColumns[i] = 0;
        }

        displayMode = 0;
        lastDamage = 0;
        cellWidth = 28;
        bonusFrame = 28;
        activeLayer = 1;
    }

    /**
     * Runs the GameApp entry first. Then, when the run state is 2 and state is 5, it stops the
     * current sound and sets inputCode to -6.
     */
    public final void onEnter() {
        super.onEnter();
        if (GameApp.getRunState() == 2 && state == 5) {
            Sound.stopCurrent();
            GameApp.inputCode = -6;
        }

    }
}
