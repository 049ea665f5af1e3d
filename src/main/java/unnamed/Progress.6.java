/*
 * Draws the result and ranking screens of a four-slot round. These are a paged list of numbered
 * results, a score board that ranks the four slots and advances a shared outcome state, and
 * animated scenes that bring the slot tiles on screen and reveal their places. Every draw call
 * reads the static sprite sheets and offsets positions by Task.offsetX and Task.offsetY, so
 * sprites and tileSprites must be filled before any of these methods runs. Column 0 of deltaTable
 * picks each slot's tile sheet. drawScores places slot 0 on the bottom row below slots 1, 2 and 3,
 * and drawStep keeps that layout. drawStep counts its own calls in length as its animation clock,
 * while rankIncrement and seconds are static and so carry across instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Progress extends GameApp{
   
    /**
     * Sheets indexed 2, 7, 10 and 12 here; every draw method dereferences them directly, so they
     * must be assigned first.
     */
    public static SpriteSheet sprites[];
    /**
     * Tile sheets, chosen per slot through column 0 of deltaTable.
     */
    public static SpriteSheet tileSprites[];

    public static short state = 0;
    /**
     * Per-slot count; a positive entry makes that slot's result panel pass 2 to drawPanel instead
     * of 3.
     */
    private int[] specialItems = new int[4];
    private int[] testCounts = new int[145];
    private int[] stateFlags = new int[17];
    private boolean firstFlag;
    private boolean secondFlag;
    private boolean thirdFlag;
    private int cell;
    /**
     * Number of entries in results; level_test lists entries 0 to progress - 2 page by page and
     * always shows entry progress - 1 on its own row.
     */
    private int progress;
    /**
     * Frame index into sprites[12] for each listed entry, paired with results by position.
     */
    private int[] testArray = new int[20];
    private int[] results = new int[20];
    private int[][] itemStacks;
    /**
     * Only column 0 is read in this class: it picks the tileSprites sheet for each slot, so by
     * default slot i uses sheet i.
     */
    public static int[][] deltaTable = new int[][]{{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    /**
     * Four per-slot scores in slot order, drawn in the left column of the board and ranked when
     * flag is set.
     */
    private int[] anotherSubArray;
    /**
     * Per-slot values drawn in the right column; a zero entry hides that slot's panel.
     */
    private int[] resultArray;
    /**
     * Turns on the ranking part of drawScores.
     */
    private boolean flag;
    /**
     * Counts drawStep calls; each call reads it before incrementing, so it acts as that
     * animation's frame clock.
     */
    private int length;
    /**
     * Receives place 1, 2 or 3 per slot from drawScores; a slot ranked with frame 26 keeps its
     * previous value.
     */
    private int[] array;
    private int frame;
    private int value;
    /**
     * Only element 1 is read here: 0 selects the two-part sign and the outcome update in
     * drawScores, 1 selects the single spriteSets[5] sign.
     */
    public static int[] progressArray = new int[3];
    /**
     * One-shot gate: drawScores applies an outcome only while this is true and clears it right
     * after.
     */
    private boolean modified;
    /**
     * Outcome state starting at 6; drawScores moves it through 7 to 10 and stops it at 98 or 99.
     */
    public static int rankIncrement = 6;
    /**
     * Incremented once for each outcome in which slot 0 is not ranked with frame 23 or 24.
     */
    public static int seconds = 0;

    /**
     * Draws a paged list of up to three entries with their numbers over a fixed frame of
     * sprites[10] rows, plus a last row that always shows results[progress - 1].
     */
    private void level_test(Graphics g, int page) {
        sprites[10].drawFrame(g, 0, Task.offsetX, Task.offsetY + 78);

        for (int y = 0; y <= 4; ++y) {
            sprites[10].drawFrame(g, 2, Task.offsetX, Task.offsetY + 90 + 30 * y);
        }

        sprites[10].drawFrame(g, 1, Task.offsetX, Task.offsetY + 192);
        sprites[10].drawFrame(g, 1, Task.offsetX, Task.offsetY + 228);

        // An entry is listed only if its index is at most progress - 2; with progress 5, page 0
        // lists entries 0 to 2, page 1 lists only entry 3, and entry 4 goes to the last row.
        if (page * 3 <= this.progress - 2) {
            sprites[12].drawFrame(g, this.testArray[page * 3], Task.offsetX + 6, Task.offsetY + 96);
            sprites[12].drawFrame(g, 35, Task.offsetX + 138, Task.offsetY + 96);
            drawDigit(g, results[page * 3], 108, 102);
        }

        if (page * 3 + 1 <= this.progress - 2) {
            sprites[12].drawFrame(g, this.testArray[page * 3 + 1], Task.offsetX + 6, Task.offsetY + 126);
            sprites[12].drawFrame(g, 35, Task.offsetX + 138, Task.offsetY + 126);
            drawDigit(g, results[page * 3 + 1], 108, 132);
        }

        if (page * 3 + 2 <= this.progress - 2) {
            sprites[12].drawFrame(g, this.testArray[page * 3 + 2], Task.offsetX + 6, Task.offsetY + 156);
            sprites[12].drawFrame(g, 35, Task.offsetX + 138, Task.offsetY + 156);
            drawDigit(g, this.results[page * 3 + 2], 108, 162);
        }

        // The last row is drawn on every page and reads results[progress - 1], so progress must be
        // at least 1 here.
        sprites[12].drawFrame(g, 0, Task.offsetX + 6, Task.offsetY + 210);
        drawDigit(g, results[this.progress - 1], 108, 216);
    }

    /**
     * Draws a number as up to two digit sprites; the tens digit only when the number is 10 or more.
     */
    private static void drawDigit(Graphics g, int number, int x, int y) {
        if (number >= 10) {
            sprites[2].drawFrame(g, number / 10, Task.offsetX + x, Task.offsetY + y);
        }

        // The ones digit always sits 24 pixels right of x, so single digits line up with the ones
        // of two-digit numbers: 47 draws frame 4 at x and frame 7 at x + 24, while 7 draws only
        // frame 7 at x + 24.
        sprites[2].drawFrame(g, number % 10, Task.offsetX + x + 24, Task.offsetY + y);
    }

    /**
     * Draws the four tiles as a column: slots 1, 2 and 3 at y 0, 54 and 108 with frame 2, and slot
     * 0 at y 162 with frame 0, shifted 12 pixels left, matching the row order of drawScores.
     */
    private static void drawTiles(Graphics g) {
        tileSprites[deltaTable[1][0]].drawFrame(g, 2, Task.offsetX, Task.offsetY + 0);
        tileSprites[deltaTable[2][0]].drawFrame(g, 2, Task.offsetX, Task.offsetY + 54);
        tileSprites[deltaTable[3][0]].drawFrame(g, 2, Task.offsetX, Task.offsetY + 108);
        tileSprites[deltaTable[0][0]].drawFrame(g, 0, Task.offsetX - 12, Task.offsetY + 162);
    }

    /**
     * Draws the score board: background strips, the four tiles, each slot's score at x 66 and
     * result at x 144, and, when flag is set, each slot's place, the outcome update and the
     * drawStep animation.
     */
    private void drawScores(Graphics g, int step) {
        // Five columns 48 pixels apart cover 240 pixels for each of the four row strips.
        for (int b = 0; b <= 4; ++b) {
            Task.spriteSets[2].drawFrame(g, 31, Task.offsetX + 48 * b, Task.offsetY + 6);
            Task.spriteSets[2].drawFrame(g, 32, Task.offsetX + 48 * b, Task.offsetY + 60);
            Task.spriteSets[2].drawFrame(g, 33, Task.offsetX + 48 * b, Task.offsetY + 114);
            Task.spriteSets[2].drawFrame(g, 34, Task.offsetX + 48 * b, Task.offsetY + 186);
        }

        drawTiles(g);
        drawPanel(g, anotherSubArray[1], 66, 12, 0);
        drawPanel(g, anotherSubArray[2], 66, 66, 0);
        drawPanel(g, anotherSubArray[3], 66, 120, 0);
        drawPanel(g, anotherSubArray[0], 66, 192, 0);
        // A zero result leaves that slot's right panel empty.
        if (resultArray[1] != 0) {
            drawPanel(g, resultArray[1], 144, 12, specialItems[1] > 0 ? 2 : 3);
        }

        if (resultArray[2] != 0) {
            drawPanel(g, resultArray[2], 144, 66, specialItems[2] > 0 ? 2 : 3);
        }

        if (resultArray[3] != 0) {
            drawPanel(g, resultArray[3], 144, 120, specialItems[3] > 0 ? 2 : 3);
        }

        if (resultArray[0] != 0) {
            drawPanel(g, resultArray[0], 144, 192, specialItems[0] > 0 ? 2 : 3);
        }

        if (this.flag) {
            // Place frames by sorted position: position 0 maps to 26 and position 3 to 23.
            int[] specialChar = new int[] {26, 25, 24, 23};
            int[] indices = new int[4];
            int[] sortedValues = new int[4];

            for (int index = 0; index < 4; ++index) {
                indices[index] = anotherSubArray[index];
                sortedValues[index] = anotherSubArray[index];
            }

            // sortRange is given a copy, so anotherSubArray keeps its slot order while indices is
            // rewritten below.
            int[] sorted = sortRange(sortedValues, 0, 3);

            // Replace each value by the rank frame matching its place in the sorted order
            for (int index = 0; index < 4; ++index) {
                // Each value takes the first unused sorted position equal to it, and that position
                // is set to -1 so a duplicate takes the next one; if sortRange returned {1, 3, 5,
                // 5} for scores {5, 3, 5, 1}, slots 0 to 3 would get frames 24, 25, 23 and 26.
                for (int j = 0; j < 4; ++j) {
                    if (indices[index] == sorted[j]) {
                        indices[index] = specialChar[j];
                        sorted[j] = -1;
                        break;
                    }
                }
            }

            // Each row gets frame 22, the slot's place frame and frame 27 at x 162, 186 and 210,
            // in the same row order as the panels.
            Task.spriteSets[2].drawFrame(g, 22, Task.offsetX + 162, Task.offsetY + 12);
            Task.spriteSets[2].drawFrame(g, indices[1], Task.offsetX + 186, Task.offsetY + 12);
            Task.spriteSets[2].drawFrame(g, 27, Task.offsetX + 210, Task.offsetY + 12);
            Task.spriteSets[2].drawFrame(g, 22, Task.offsetX + 162, Task.offsetY + 66);
            Task.spriteSets[2].drawFrame(g, indices[2], Task.offsetX + 186, Task.offsetY + 66);
            Task.spriteSets[2].drawFrame(g, 27, Task.offsetX + 210, Task.offsetY + 66);
            Task.spriteSets[2].drawFrame(g, 22, Task.offsetX + 162, Task.offsetY + 120);
            Task.spriteSets[2].drawFrame(g, indices[3], Task.offsetX + 186, Task.offsetY + 120);
            Task.spriteSets[2].drawFrame(g, 27, Task.offsetX + 210, Task.offsetY + 120);
            Task.spriteSets[2].drawFrame(g, 22, Task.offsetX + 162, Task.offsetY + 192);
            Task.spriteSets[2].drawFrame(g, indices[0], Task.offsetX + 186, Task.offsetY + 192);
            Task.spriteSets[2].drawFrame(g, 27, Task.offsetX + 210, Task.offsetY + 192);

            // Frames 23, 24 and 25 become places 1, 2 and 3 in array; frame 26 writes nothing.
            for (int index = 0; index <= 3; ++index) {
                if (indices[index] == 23) {
                    array[index] = 1;
                } else if (indices[index] == 24) {
                    array[index] = 2;
                } else if (indices[index] == 25) {
                    array[index] = 3;
                }
            }

            // The outcome is applied only when progressArray[1] is 0 and modified is set.
            if (progressArray[1] == 0) {
                if (modified) {
                    // Slot 0 counts as a true outcome when it holds frame 23 or 24, the last two
                    // sorted positions.
                    if (indices[0] != 23 && indices[0] != 24) {
                        setResultValue(false, indices);
                        ++seconds;
                        // States count outcomes: 7 is one true, 9 one false, 10 one of each, 8 two
                        // true and 98 two false; from 8 either outcome gives 99, and 98 and 99 are
                        // left unchanged. For example true, false, true goes 6, 7, 10, 8.
                        if (rankIncrement == 6) {
                            rankIncrement = 9;
                        } else if (rankIncrement == 7) {
                            rankIncrement = 10;
                        } else if (rankIncrement == 8) {
                            rankIncrement = 99;
                        } else if (rankIncrement == 9 || rankIncrement == 10) {
                            rankIncrement = 98;
                        }
                    } else {
                        setResultValue(true, indices);
                        if (rankIncrement == 6) {
                            rankIncrement = 7;
                        } else if (rankIncrement == 7) {
                            rankIncrement = 8;
                        } else if (rankIncrement == 8) {
                            rankIncrement = 99;
                        } else if (rankIncrement == 10) {
                            rankIncrement = 8;
                        } else if (rankIncrement == 9) {
                            rankIncrement = 10;
                        }
                    }

                    // Resets the shared player counter and clears modified, so the same outcome is
                    // not applied again on the next redraw.
                    Task.playerState.counter = 0;
                    this.modified = false;
                }
            } else if (progressArray[1] == 1) {
                drawStep(g, indices);
            }

            // rankIncrement is checked after the update above, so the call that first reaches 7 to
            // 10 already animates; when progressArray[1] is 1 and the state is also 7 to 10,
            // drawStep runs twice in one call and length advances by two.
            if (rankIncrement == 7 || rankIncrement == 8 || rankIncrement == 9 || rankIncrement == 10) {
                drawStep(g, indices);
            }
        }
    }

    /**
     * Animates the place marks and result sign over the board, reading length as its clock and
     * advancing it once per call; marks must hold the place frames built in drawScores.
     */
    private void drawStep(Graphics g, int[] marks) {
        int firstOffset = 0;
        int secondOffset = 0;
        // Grid cells in units of 6 pixels, putting slot 0 at y 186 and slots 1, 2 and 3 at y 6, 60
        // and 114, six pixels above the board rows.
        int[][] positions = new int[][]{{9, 31}, {9, 1}, {9, 10}, {9, 19}};
        // Frames 28, 29 and 30 grow the first-place mark over lengths 0 to 2; from length 3, value
        // grows the second-place mark the same way.
        if (this.length < 1) {
            this.frame = 28;
        } else if (this.length < 2) {
            this.frame = 29;
        } else if (this.length < 3) {
            this.frame = 30;
        } else if (this.length < 4) {
            this.frame = 30;
            this.value = 28;
        } else if (this.length < 5) {
            this.frame = 30;
            this.value = 29;
        } else if (this.length >= 6) {
            this.frame = 30;
            this.value = 30;
        }

        int slot;
        for (slot = 0; slot < 4; ++slot) {
            if (marks[slot] == 23) {
                Task.spriteSets[2].drawFrame(g, this.frame, Task.offsetX + 6 * positions[slot][0], Task.offsetY + 6 * positions[slot][1]);
            }
        }

        // Slots with frame 24 draw only from length 4, after value was first set at length 3.
        if (this.length >= 4) {
            for (slot = 0; slot < 4; ++slot) {
                if (marks[slot] == 24) {
                    Task.spriteSets[2].drawFrame(g, this.value, Task.offsetX + 6 * positions[slot][0], Task.offsetY + 6 * positions[slot][1]);
                }
            }
        }

        // From length 10, a column of seven sprites[7] frame 23 tiles, 36 pixels apart, is drawn
        // over the board.
        if (this.length >= 10) {
            for (slot = 0; slot <= 6; ++slot) {
                sprites[7].drawFrame(g, 23, Task.offsetX, Task.offsetY + 36 * slot);
            }
        }

        // From length 14 a result sign appears, chosen by whether slot 0 holds frame 23 or 24.
        if (this.length >= 14) {
            if (marks[0] != 23 && marks[0] != 24) {
                if (progressArray[1] == 0) {
                    Task.spriteSets[2].drawFrame(g, 37, Task.offsetX + 72, Task.offsetY + 96);
                    Task.spriteSets[2].drawFrame(g, 38, Task.offsetX + 120, Task.offsetY + 96);
                } else {
                    Task.spriteSets[5].drawFrame(g, 1, Task.offsetX + 30, Task.offsetY + 96);
                }
            } else {
                // The offsets make a bounce in 6-pixel steps: the first sign drops 12 pixels at
                // length 15, returns at 16, rises 6 at 17 and rests from 18; the second sign
                // repeats this at lengths 19 to 21.
                if (this.length == 15) {
                    firstOffset = 2;
                } else if (this.length == 16) {
                    firstOffset = 0;
                } else if (this.length == 17) {
                    firstOffset = -1;
                } else if (this.length == 18) {
                    firstOffset = 0;
                    secondOffset = 0;
                } else if (this.length == 19) {
                    secondOffset = 2;
                } else if (this.length == 20) {
                    secondOffset = 0;
                } else if (this.length == 21) {
                    secondOffset = -1;
                } else if (this.length == 22) {
                    secondOffset = 0;
                }

                if (progressArray[1] == 0) {
                    Task.spriteSets[2].drawFrame(g, 35, Task.offsetX + 72, Task.offsetY + 96 + 6 * firstOffset);
                    // The second sign first appears at length 18, once the first has settled.
                    if (this.length >= 18) {
                        Task.spriteSets[2].drawFrame(g, 36, Task.offsetX + 120, Task.offsetY + 96 + 6 * secondOffset);
                    }
                } else if (progressArray[1] == 1) {
                    Task.spriteSets[5].drawFrame(g, 0, Task.offsetX + 30, Task.offsetY + 96 + 6 * firstOffset);
                }
            }
        }

        // Incremented after drawing, so the first call draws length 0.
        ++this.length;
    }

    /**
     * Draws the intro scene: the shared backdrop, Task's second row, a header frame, and the four
     * slot tiles sliding in by tick, then a marker that lands at tick 17 and bobs until tick 24.
     */
    private void drawScene(Graphics g, int frameIndex, int tick) {
        drawFrame(g);
        Task.drawSecondRow(g);
        sprites[7].drawFrame(g, frameIndex, Task.offsetX + 72, Task.offsetY + 0);
        // Start positions -84 and 240 keep each tile off the left or right edge until its window
        // opens.
        short firstX = -84;
        short secondX = 240;
        short thirdX = -84;
        short fourthX = 240;
        // Each tile follows its own Task table over an overlapping tick window (0 to 8, 7 to 16,
        // 12 to 17, 14 to 18) and then holds a fixed entry, so the tiles arrive one after another.
        if (tick <= 8) {
            firstX = Task.waveOffsets[tick];
        } else if (tick > 8) {
            firstX = Task.waveOffsets[8];
        }

        if (tick >= 7 && tick <= 16) {
            secondX = Task.spacingTable[tick - 7];
        } else if (tick > 16) {
            secondX = Task.spacingTable[8];
        }

        if (tick >= 12 && tick <= 17) {
            thirdX = Task.curveOffsets[tick - 12];
        } else if (tick > 17) {
            thirdX = Task.curveOffsets[5];
        }

        if (tick >= 14 && tick <= 18) {
            fourthX = Task.heightTable[tick - 14];
        } else if (tick > 18) {
            fourthX = Task.heightTable[4];
        }

        // Each slot draws sprites[7] frame 24 six pixels right of its x before the tile; slots 0
        // and 1 share the top row and slots 2 and 3 the bottom.
        sprites[7].drawFrame(g, 24, Task.offsetX + firstX + 6, Task.offsetY + 126);
        tileSprites[deltaTable[0][0]].drawFrame(g, 0, Task.offsetX + firstX, Task.offsetY + 18);
        sprites[7].drawFrame(g, 24, Task.offsetX + secondX + 6, Task.offsetY + 126);
        tileSprites[deltaTable[1][0]].drawFrame(g, 0, Task.offsetX + secondX, Task.offsetY + 18);
        sprites[7].drawFrame(g, 24, Task.offsetX + thirdX + 6, Task.offsetY + 216);
        tileSprites[deltaTable[2][0]].drawFrame(g, 0, Task.offsetX + thirdX, Task.offsetY + 108);
        sprites[7].drawFrame(g, 24, Task.offsetX + fourthX + 6, Task.offsetY + 216);
        tileSprites[deltaTable[3][0]].drawFrame(g, 0, Task.offsetX + fourthX, Task.offsetY + 108);
        if (tick == 17) {
            sprites[7].drawFrame(g, 4, Task.offsetX + 84, Task.offsetY + 144);
        } else if (tick > 17 && tick <= 24) {
            // Odd ticks from 18 to 24 lower the marker 6 pixels, so it bobs every tick.
            sprites[7].drawFrame(g, 5, Task.offsetX + 84, Task.offsetY + (tick % 2 == 0 ? 0 : 6) + 144);
        } else if (tick > 24) {
            sprites[7].drawFrame(g, 5, Task.offsetX + 84, Task.offsetY + 144);
        }

    }

    /**
     * Draws the shared backdrop: Task's backdrop, two fixed frames, three optional frames, and a
     * strip of ten frame 20 tiles 24 pixels apart at y 120.
     */
    private static void drawFrame(Graphics g) {
        Task.drawBackdrop(g);
        sprites[7].drawFrame(g, 14, Task.offsetX + 0, Task.offsetY + 54);
        sprites[7].drawFrame(g, 19, Task.offsetX + 0, Task.offsetY + 96);
        // Each optional frame is rolled again on every call, drawn when GameApp.nextRandom(0, 2)
        // returns 0, so it can change between redraws.
        if (GameApp.nextRandom(0, 2) == 0) {
            sprites[7].drawFrame(g, 11, Task.offsetX + 0, Task.offsetY + 30);
        }

        if (GameApp.nextRandom(0, 2) == 0) {
            sprites[7].drawFrame(g, 12, Task.offsetX + 72, Task.offsetY + 18);
        }

        if (GameApp.nextRandom(0, 2) == 0) {
            sprites[7].drawFrame(g, 13, Task.offsetX + 162, Task.offsetY + 30);
        }

        for (int index = 0; index < 10; ++index) {
            sprites[7].drawFrame(g, 20, Task.offsetX + 24 * index, Task.offsetY + 120);
        }

    }

    /**
     * Draws the reveal scene: slots whose entry in values is 1, 2 or 3 light up in turn at ticks
     * 13, 25 and 34 and stay lit, each hopping 6 pixels on the first tick of its turn and two
     * ticks later.
     */
    private void drawRound(Graphics g, int[] values, int tick) {
        boolean topLeftActive = false;
        boolean topRightActive = false;
        boolean bottomLeftActive = false;
        boolean bottomRightActive = false;
        int[] bounces = new int[]{0, 0, 0, 0};
        int slot;
        // Only the first slot holding 1 is lit, since every branch breaks out of the loop; the
        // last branch is reached only for slot 3.
        if (tick >= 13) {
            for (slot = 0; slot <= 3; ++slot) {
                if (values[slot] == 1) {
                    if (slot == 0) {
                        topLeftActive = true;
                        if (tick == 13 || tick == 15) {
                            bounces[0] = -6;
                            break;
                        }
                        break;
                    }

                    if (slot == 1) {
                        topRightActive = true;
                        if (tick == 13 || tick == 15) {
                            bounces[1] = -6;
                            break;
                        }
                        break;
                    }

                    if (slot == 2) {
                        bottomLeftActive = true;
                        if (tick == 13 || tick == 15) {
                            bounces[2] = -6;
                            break;
                        }
                        break;
                    }

                    bottomRightActive = true;
                    if (tick == 13 || tick == 15) {
                        bounces[3] = -6;
                        break;
                    }
                    break;
                }
            }
        }

        // Same search for place 2 from tick 25, with hops at 25 and 27.
        if (tick >= 25) {
            for (slot = 0; slot <= 3; ++slot) {
                if (values[slot] == 2) {
                    if (slot == 0) {
                        topLeftActive = true;
                        if (tick == 25 || tick == 27) {
                            bounces[slot] = -6;
                            break;
                        }
                        break;
                    }

                    if (slot == 1) {
                        topRightActive = true;
                        if (tick == 25 || tick == 27) {
                            bounces[slot] = -6;
                            break;
                        }
                        break;
                    }

                    if (slot == 2) {
                        bottomLeftActive = true;
                        if (tick == 25 || tick == 27) {
                            bounces[slot] = -6;
                            break;
                        }
                        break;
                    }

                    if (slot == 3) {
                        bottomRightActive = true;
                        if (tick == 25 || tick == 27) {
                            bounces[slot] = -6;
                            break;
                        }
                        break;
                    }
                }
            }
        }

        // Same search for place 3 from tick 34, with hops at 34 and 36; slots holding other values
        // never light.
        if (tick >= 34) {
            for (slot = 0; slot <= 3; ++slot) {
                if (values[slot] == 3) {
                    if (slot == 0) {
                        topLeftActive = true;
                        if (tick == 34 || tick == 36) {
                            bounces[slot] = -6;
                            break;
                        }
                        break;
                    }

                    if (slot == 1) {
                        topRightActive = true;
                        if (tick == 34 || tick == 36) {
                            bounces[slot] = -6;
                            break;
                        }
                        break;
                    }

                    if (slot == 2) {
                        bottomLeftActive = true;
                        if (tick == 34 || tick == 36) {
                            bounces[slot] = -6;
                            break;
                        }
                        break;
                    }

                    if (slot == 3) {
                        bottomRightActive = true;
                        if (tick == 34 || tick == 36) {
                            bounces[slot] = -6;
                            break;
                        }
                        break;
                    }
                }
            }
        }

        drawFrame(g);

        for (slot = 0; slot <= 6; ++slot) {
            sprites[7].drawFrame(g, 23, Task.offsetX + 0, Task.offsetY + 36 * slot);
        }

        sprites[7].drawFrame(g, 24, Task.offsetX + 36 + 6, Task.offsetY + 120);
        sprites[7].drawFrame(g, 24, Task.offsetX + 126, Task.offsetY + 120);
        sprites[7].drawFrame(g, 24, Task.offsetX + 6, Task.offsetY + 210);
        sprites[7].drawFrame(g, 24, Task.offsetX + 162, Task.offsetY + 210);
        // Before tick 11, one corner pair is drawn per tick, cycling top left, bottom left, top
        // right and bottom right by tick % 4.
        if (tick < 11) {
            if (tick % 4 == 0) {
                sprites[7].drawFrame(g, 15, Task.offsetX + 36, Task.offsetY + -24);
                sprites[7].drawFrame(g, 16, Task.offsetX + 36, Task.offsetY + 60);
            } else if (tick % 4 == 1) {
                sprites[7].drawFrame(g, 15, Task.offsetX + 0, Task.offsetY + 66);
                sprites[7].drawFrame(g, 16, Task.offsetX + 0, Task.offsetY + 150);
            } else if (tick % 4 == 2) {
                sprites[7].drawFrame(g, 17, Task.offsetX + 162, Task.offsetY + -24);
                sprites[7].drawFrame(g, 18, Task.offsetX + 126, Task.offsetY + 60);
            } else if (tick % 4 == 3) {
                sprites[7].drawFrame(g, 17, Task.offsetX + 198, Task.offsetY + 66);
                sprites[7].drawFrame(g, 18, Task.offsetX + 162, Task.offsetY + 150);
            }
        }

        // A lit slot keeps its corner pair on, one pixel left of the cycling position, and draws
        // it before the tile so the tile is drawn over it.
        if (topLeftActive) {
            sprites[7].drawFrame(g, 15, Task.offsetX + 36 - 1, Task.offsetY + -24);
            sprites[7].drawFrame(g, 16, Task.offsetX + 36 - 1, Task.offsetY + 60);
        }

        // bounces lifts the tile by 6 pixels on its hop ticks.
        tileSprites[deltaTable[0][0]].drawFrame(g, 0, Task.offsetX + 36, Task.offsetY + bounces[0] + 12);
        if (topLeftActive) {
            sprites[7].drawFrame(g, 0, Task.offsetX + 18, Task.offsetY + 90);
            // The place number itself is used as the sprites[7] frame, drawn beside frame 0.
            sprites[7].drawFrame(g, values[0], Task.offsetX + 60, Task.offsetY + 84);
        }

        if (topRightActive) {
            sprites[7].drawFrame(g, 17, Task.offsetX + 162 - 1, Task.offsetY + -24);
            sprites[7].drawFrame(g, 18, Task.offsetX + 126 - 1, Task.offsetY + 60);
        }

        tileSprites[deltaTable[1][0]].drawFrame(g, 0, Task.offsetX + 120, Task.offsetY + bounces[1] + 12);
        if (topRightActive) {
            sprites[7].drawFrame(g, 0, Task.offsetX + 108, Task.offsetY + 90);
            sprites[7].drawFrame(g, values[1], Task.offsetX + 150, Task.offsetY + 84);
        }

        if (bottomLeftActive) {
            sprites[7].drawFrame(g, 15, Task.offsetX + 0 - 1, Task.offsetY + 66);
            sprites[7].drawFrame(g, 16, Task.offsetX + 0 - 1, Task.offsetY + 150);
        }

        tileSprites[deltaTable[2][0]].drawFrame(g, 0, Task.offsetX + 0, Task.offsetY + bounces[2] + 102);
        if (bottomLeftActive) {
            sprites[7].drawFrame(g, 0, Task.offsetX + -12, Task.offsetY + 180);
            sprites[7].drawFrame(g, values[2], Task.offsetX + 30, Task.offsetY + 174);
        }

        if (bottomRightActive) {
            sprites[7].drawFrame(g, 17, Task.offsetX + 198 - 1, Task.offsetY + 66);
            sprites[7].drawFrame(g, 18, Task.offsetX + 162 - 1, Task.offsetY + 150);
        }

        tileSprites[deltaTable[3][0]].drawFrame(g, 0, Task.offsetX + 156, Task.offsetY + bounces[3] + 102);
        if (bottomRightActive) {
            sprites[7].drawFrame(g, 0, Task.offsetX + 138, Task.offsetY + 180);
            sprites[7].drawFrame(g, values[3], Task.offsetX + 180, Task.offsetY + 174);
        }

    }
}
