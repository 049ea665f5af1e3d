/*
 * A menu-and-game screen driven by the static state value: each call to handleInput reads the
 * pending GameBase.gameAction and keyCode and acts according to state. State 0 cycles three option
 * counters in counts, and state 1 pages a list and collects picks into blockedSlots. State 5 moves
 * a cursor over column 0 of slots, discards or claims tiles and hands turns to other columns, and
 * state 6 steps currentLevel. The static loaders fill screens, labels and tileSprites, and
 * initArrays must allocate the sprite arrays before loadTiles or clearTileCache touch them. Most
 * paths clear the keys afterwards so a single press acts only once.
 */
package unnamed;

/**
 * The static fields (state, counts, seatTable, blockedSlots, menuIndex, lockCount and the debug
 * flags) belong to the class, so a new instance starts with whatever values an earlier one left
 * behind.
 */
public final class MainMenu extends GameBase {

    public boolean finished = false;

    /**
     * Sounds loaded from "mid" by loadSprites; entry 0 is the one resetSprite plays and
     * getPrimarySprite returns, and handleInput plays entries 5, 6 and 8.
     */
    public static Sound[] screens;

    /**
     * Strings loaded from "strc" by loadTitles; entry 0 is returned as the title.
     */
    public static String[] labels;

    /**
     * initArrays allocates 13 entries here and 9 in tileSprites; loadTiles always fills
     * tileSprites entry 8.
     */
    public static Sprite[] sprites;
    public static Sprite[] tileSprites;

    /**
     * Screen state shared by all instances; handleInput acts on 0, 1, 5, 6 and 8, and it also
     * assigns 2, 7 and 10, which reach only its default branch.
     */
    public static short state = 0;

    private boolean paused = false;

    /**
     * Sub-mode used inside state 5: 11 ignores input, 12 waits for the animation to end, 1 pins
     * the cursor at 0, and 5 lets column 0 choose a discard.
     */
    private int mode = 2;

    private int[] handCells = new int[145];

    /**
     * 17 rows by 4 columns, indexed [row][column] where column is the turn. Rows below
     * columnStart[c] hold groups of three that are already placed, rows columnStart[c]..15 are
     * kept sorted, and row 16 holds the extra tile.
     */
    private int[][] slots = new int[17][4];

    private int[] buffer3 = new int[17];

    /**
     * Element 0 is a count; elements 1..count hold tiles discarded by column 0, and the claim path
     * reads the last one and pops it.
     */
    private int[] buffer5 = new int[90];

    /**
     * First row of each column that is not yet locked into a group; a claim advances it by 3.
     */
    private int[] columnStart = new int[4];

    private boolean canHu;
    private boolean canWin;
    private boolean active;
    private boolean canKong;
    private boolean canPass;
    private boolean highlighted;

    private int phase;
    private int counter;
    private int drawnTile;
    private int cursor;
    private int turn;
    private int table_i;
    /**
     * 1 while column 0 may act in mode 5; a discard sets it to 0 and a completed claim sets it
     * back to 1.
     */
    private int busy2;
    private int handCount;
    /**
     * -1 while no claim choice is open; otherwise it selects the pair extraTiles[index] and
     * extraTiles[index + 1].
     */
    private int index = -1;
    private int idleTicks;

    /**
     * Element 0 holds how many candidate tiles follow in elements 1 and up; the cursor index stays
     * in 1..extraTiles[0]-1 so that index + 1 is still a candidate.
     */
    private int[] extraTiles = new int[5];

    /**
     * Limits how far currentLevel can move in state 6. For example, with goalCount 8 the level can
     * go 0 to 1 (6 >= 3) and 1 to 2 (6 >= 6), but not 2 to 3 (6 < 9).
     */
    private int goalCount;
    private int currentLevel = 0;

    /**
     * Indexed [turn][depCount]; a single depCount is shared by every column and rises by one for
     * each recorded discard.
     */
    private int[][] boardGrid;
    private int depCount;

    /**
     * One row of six values per column. Value 0 is the ImageTable index that loadTiles uses, value
     * 1 is a flag that feeds canWin and is cleared when the column empties, and value 5 is tested
     * together with value 1 before a claim. The state 1 confirm overwrites every row from
     * Assets.stageRows.
     */
    public static int[][] seatTable = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};

    private boolean flagL;

    /**
     * Picks collected in state 1, with -1 marking an empty entry; entry 0 is the first pick, and
     * four picks fill it.
     */
    private static int[] blockedSlots = new int[]{-1, -1, -1, -1};

    /**
     * Number of entries of blockedSlots currently filled.
     */
    private int chosenCount;
    /**
     * Top row of labels2 on display; it moves in pages of 60 / Assets.lineHeight rows.
     */
    private int scroll;
    private String[] labels2;
    private int tick;
    private int[] flags2;
    /**
     * Counts presses received while state is 8.
     */
    private int waitTicks;
    private int[] marks;
    private int currentPick;

    /**
     * While true, state 1 ignores scrolling and selection; direction (+1 or -1) records which side
     * started it.
     */
    private boolean isEnding;
    private boolean busy;
    private int direction;

    /**
     * Option values chosen in state 0: counts[0] in 0..2 sets how readily other columns claim,
     * counts[1] in 0..1 selects the single-pick or multi-pick path, and counts[2] in 0..3 sets
     * difficulty.
     */
    public static int[] counts = new int[3];

    /**
     * Which counter in counts actions 2 and 5 change; actions 1 and 6 only toggle between 0 and 1,
     * and only the first confirm can move it to 2.
     */
    private static int menuIndex = 0;
    /**
     * Once a confirm sets this to 1, menuIndex can no longer be moved; nothing in this class sets
     * it back to 0.
     */
    private static int lockCount = 0;
    private static int defaultFocus = 1;

    /**
     * While debugP is true, actions 2 and 5 in state 1 toggle extraA between 0 and 1 and the
     * confirm acts on extraA; debugQ does the same with extraB, and the confirm checks debugQ
     * first.
     */
    private static boolean debugP = false;
    private static boolean debugQ = false;
    /**
     * Scratch result of the duplicate scan; it is reset as soon as it is acted on.
     */
    private static boolean alreadyChosen = false;
    private static int extraA = 0;
    private static int extraB = 0;

    /**
     * Mode 12 does nothing until this turns false.
     */
    private boolean animating;
    private int hoverX;
    private int animationStep;
    private int dealCount;

    /**
     * While set, the cursor skips rows whose discardTable count is zero, and the next discard
     * turns it into frozen.
     */
    private boolean flagT;
    private int[][] discardTable;
    /**
     * Once set, discards play no sound, and both returning from the pause menu and leaving state 8
     * inject action 8 so that play continues without a press.
     */
    private boolean frozen;
    private boolean ended;
    private boolean inputLocked;

    /**
     * Takes 1, 2, 4 or 8 from counts[2] on the single-pick path.
     */
    public static int difficulty = 8;

    /**
     * True while the pause menu runs; it stays true if that menu's selection 7 moves the state to
     * 10.
     */
    public boolean dialogOpen;

    /**
     * Handles one pending input for the current state; some branches set gameAction to 8 and call
     * this method again to act as if a confirm had been pressed. Any exception ends the pass
     * silently, keeping whatever changes were already made.
     */
    private void handleInput() {
        try {
            // state 8 waits for a few key presses before going back to state 5
            if (state == 8) {
                if (GameBase.gameAction != 0 || GameBase.keyCode != 0) {
                    // The first two presses only raise waitTicks from 0 to 2; the third returns to
                    // state 5 and resets the count.
                    if (waitTicks < 2) {
                        waitTicks++;
                    } else {
                        state = 5;
                        waitTicks = 0;
                        // The recursive call runs with state already set to 5, so the injected
                        // action 8 reaches the play branch.
                        if (!canPass && frozen) {
                            GameBase.gameAction = 8;
                            handleInput();
                        }
                    }
                }
                GameBase.clearKeys();
            }
            // Key codes -6 and -7 are acted on only in state 5, and only while a choice is
            // pending: mode 5, any claim flag, or an open index.
            if (GameBase.keyCode == -6 || GameBase.keyCode == -7) {
                switch (state) {
                    case 5:
                        if (GameBase.keyCode == -6 && (mode == 5 || canHu || canPass || canKong || active || canWin || index != -1)) {
                            dialogOpen = true;
                            // Resource set 1 is loaded for the pause menu and set 3 again on
                            // return; selection 7 returns early, leaving state 10 and dialogOpen
                            // true.
                            Assets.loadResources(1, null);
                            Sound.stopAll();
                            PauseMenu pauseMenu = new PauseMenu(1);
                            GameBase.runScreen(pauseMenu);
                            if (pauseMenu.getSelection() == 7) {
                                state = 10;
                                return;
                            }
                            dialogOpen = false;
                            Assets.loadResources(3, null);
                            Sound.stopAll();
                            // With canPass pending, the player still has to answer, so no confirm
                            // is injected.
                            if (canPass) {
                                return;
                            }
                            if (frozen) {
                                Sound.stopAll();
                                screens[6].play(0);
                                GameBase.gameAction = 8;
                                handleInput();
                            }
                            return;
                        }
                        if (GameBase.keyCode == -7 && (mode == 5 || canHu || canPass || canKong || active || canWin || index != -1)) {
                            state = 8;
                        }
                        GameBase.clearKeys();
                        break;
                    default:
                        break;
                }
            }
            switch (state) {

                // Actions 2 and 5 step the focused counter back or forward with wraparound.
                // counts[0] and counts[1] are fixed when Assets.isReady and ShopMenu.unlockMode is
                // not 0.
                case 0:
                    switch (GameBase.gameAction) {
                        case 2:
                            if (!busy) {
                                if (menuIndex == 0) {
                                    if (Assets.isReady && ShopMenu.unlockMode != 0) {
                                        break;
                                    }
                                    // Adding the range before taking the modulus keeps the result
                                    // from going negative: for example, counts[0] = 0 gives (0 - 1
                                    // + 3) % 3 = 2.
                                    counts[menuIndex] = (counts[menuIndex] - 1 + 3) % 3;
                                } else if (menuIndex == 1) {
                                    if (Assets.isReady && ShopMenu.unlockMode != 0) {
                                        break;
                                    }
                                    counts[menuIndex] = (counts[menuIndex] - 1 + 2) % 2;
                                } else if (menuIndex == 2) {
                                    counts[menuIndex] = (counts[menuIndex] - 1 + 4) % 4;
                                }
                            }
                            break;
                        case 1:
                            if (!busy && lockCount == 0) {
                                menuIndex = (menuIndex - 1 + 2) % 2;
                            }
                            break;
                        case 5:
                            if (!busy) {
                                if (menuIndex == 0) {
                                    if (Assets.isReady && ShopMenu.unlockMode != 0) {
                                        break;
                                    }
                                    // The pre-increment then the modulus wraps the value: 2
                                    // becomes 3, then 0.
                                    counts[menuIndex] = ++counts[menuIndex] % 3;
                                } else if (menuIndex == 1) {
                                    if (Assets.isReady && ShopMenu.unlockMode != 0) {
                                        break;
                                    }
                                    counts[menuIndex] = ++counts[menuIndex] % 2;
                                } else if (menuIndex == 2) {
                                    counts[menuIndex] = ++counts[menuIndex] % 4;
                                }
                            }
                            break;
                        // With counts[1] == 0, the first confirm only moves focus to counts[2] and
                        // locks it there; the next confirm, or any confirm when counts[1] == 1,
                        // sets busy so state 0 ignores further input and calls resetRound.
                        case 8:
                            if (!busy) {
                                if (counts[1] == 0 && lockCount == 0) {
                                    lockCount++;
                                    menuIndex = 2;
                                    break;
                                }
                                defaultFocus = -1;
                                busy = true;
                                tick = 0;
                                resetRound();
                            }
                            break;
                        case 6:
                            if (!busy && lockCount == 0) {
                                menuIndex = ++menuIndex % 2;
                            }
                            break;
                        default:
                            ;
                    }
                    GameBase.clearKeys();
                    break;

                case 1:
                    switch (GameBase.gameAction) {
                        case 1:
                            if (!isEnding) {
                                // Moves up one page but never below 0: with lineHeight 12 the page
                                // is 5 rows, so scroll 8 becomes 3 and scroll 3 becomes 0.
                                scroll = scroll > 60 / Assets.lineHeight ? scroll - (60 / Assets.lineHeight) : 0;
                            }
                            break;

                        case 2:
                            // While a debug prompt is open, left and right only toggle its answer
                            // and return before anything else runs.
                            if (debugP) {
                                extraA = (--extraA + 2) % 2;
                                return;
                            }
                            if (debugQ) {
                                extraB = (--extraB + 2) % 2;
                                return;
                            }
                            // Otherwise this starts leaving the list, with direction -1; case 5
                            // does the same with direction +1.
                            if (!isEnding) {
                                scroll = 0;
                                tick = 0;
                                isEnding = true;
                                direction = -1;
                            }
                            break;

                        case 5:
                            if (debugP) {
                                extraA = ++extraA % 2;
                                return;
                            }
                            if (debugQ) {
                                extraB = ++extraB % 2;
                                return;
                            }
                            if (!isEnding) {
                                scroll = 0;
                                tick = 0;
                                isEnding = true;
                                direction = 1;
                            }
                            break;

                        case 6:
                            if (!isEnding) {
                                // Pages forward only when the new top row would still lie inside
                                // labels2.
                                scroll = scroll + (60 / Assets.lineHeight) < labels2.length ?
                                    scroll + (60 / Assets.lineHeight) : scroll;
                            }
                            break;

                        case 8:
                            GameBase.clearKeys();
                            if (isEnding) {
                                break;
                            }

                            // debugQ is set only when chosenCount reaches 4, so all four
                            // blockedSlots entries hold picks when extraB 0 copies the matching
                            // stageRows rows into seatTable, loads those four tile sprites and
                            // starts play in state 5.
                            if (debugQ) {
                                if (extraB == 0) {
                                    debugP = false;
                                    debugQ = false;
                                    for (int i = 0; i <= 3; i++) {
                                        for (int j = 0; j <= 5; j++) {
                                            seatTable[i][j] = Assets.stageRows[blockedSlots[i]][j];
                                        }
                                    }
                                    state = 5;
                                    loadTiles(seatTable, 2, null);
                                    tick = 0;
                                    mode = 2;
                                    Assets.loadResources(3, null);
                                    break;
                                }
                                // Answering 1 keeps only the first pick, clears entries 1..3 and
                                // resumes picking with chosenCount 1.
                                chosenCount = 1;
                                int i = 0;
                                for (i = 1; i <= 3; i++) {
                                    blockedSlots[i] = -1;
                                }
                                debugQ = false;
                                break;
                            }

                            if (debugP) {
                                // extraA 0 leaves the list with direction +1; extraA 1 fills the
                                // other seats (setupFourPieces when unlocked, randomizePieces
                                // otherwise) and starts play.
                                if (extraA == 0) {
                                    debugP = false;
                                    tick = 0;
                                    isEnding = true;
                                    direction = 1;
                                } else if (extraA == 1) {
                                    Sound.stopAll();
                                    if (Assets.isReady && ShopMenu.unlockMode != 0) {
                                        setupFourPieces();
                                    } else {
                                        randomizePieces();
                                    }
                                    debugP = false;
                                    state = 5;
                                    loadTiles(seatTable, 2, null);
                                    tick = 0;
                                    mode = 2;
                                    Assets.loadResources(3, null);
                                }
                                break;
                            }
                            // Single-pick path: the pick goes into entry 0, the other seats are
                            // randomized and the state moves to 2.
                            if (counts[1] == 0) {
                                blockedSlots[0] = currentPick;
                                chosenCount++;

                                randomizePieces();
                                Sound.stopAll();
                                state = 2;
                                tick = 0;
                                mode = 2;

                                // Maps counts[2] values 0..3 to 1, 2, 4 and 8, which doubles with
                                // each step; for example, counts[2] = 2 gives 4.
                                if (counts[2] == 0) {
                                    difficulty = 1;
                                } else if (counts[2] == 1) {
                                    difficulty = 2;
                                } else if (counts[2] == 2) {
                                    difficulty = 4;
                                } else if (counts[2] == 3) {
                                    difficulty = 8;
                                }
                            } else if (counts[1] == 1) {
                                // Unless Assets.isReady and unlockMode is 1, any pick is accepted;
                                // in that unlocked case only even picks are accepted, and an odd
                                // pick opens ShopMenu instead.
                                if (!Assets.isReady || ShopMenu.unlockMode != 1) {
                                    // The first pick fills entry 0 and opens the debugP prompt
                                    // instead of waiting for more picks.
                                    if (chosenCount == 0) {
                                        blockedSlots[chosenCount] = currentPick;
                                        chosenCount++;
                                        debugP = true;
                                        break;
                                    }
                                    // Example: after picks 5, 7 and 9 fill entries 0..2
                                    // (chosenCount 3), choosing 7 again sets chosenCount to 2 and
                                    // clears entry 2, which holds 9, so 7 stays chosen.
                                    for (int i = 1; i <= chosenCount; i++) {
                                        if (blockedSlots[i] == currentPick) {
                                            alreadyChosen = true;
                                        }
                                    }
                                    // picking a chosen slot again drops the last choice
                                    if (alreadyChosen) {
                                        chosenCount--;
                                        blockedSlots[chosenCount] = -1;
                                        alreadyChosen = false;
                                        break;
                                    }
                                    blockedSlots[chosenCount] = currentPick;
                                    chosenCount++;
                                    if (chosenCount < 4) {
                                        break;
                                    }
                                    // The fourth accepted pick opens the debugQ confirm prompt.
                                    debugQ = true;
                                } else if (currentPick % 2 == 0) {
                                    if (chosenCount == 0) {
                                        blockedSlots[chosenCount] = currentPick;
                                        chosenCount++;
                                        debugP = true;
                                        break;
                                    }
                                    for (int i = 1; i <= chosenCount; i++) {
                                        if (blockedSlots[i] == currentPick) {
                                            alreadyChosen = true;
                                        }
                                    }
                                    if (alreadyChosen) {
                                        chosenCount--;
                                        blockedSlots[chosenCount] = -1;
                                        alreadyChosen = false;
                                        break;
                                    }
                                    blockedSlots[chosenCount] = currentPick;
                                    chosenCount++;
                                    if (chosenCount < 4) {
                                        break;
                                    }
                                    debugQ = true;
                                } else {
                                    // Resources, images and cached tile sprites are all released
                                    // before ShopMenu runs in mode 2; state 10 follows once it
                                    // returns.
                                    Assets.freeResources(-1);
                                    Assets.freeImages(-1);
                                    clearTileCache(-1);
                                    ShopMenu.setMode(2);
                                    Assets.loadResources(1, null);
                                    GameBase.runScreen(new ShopMenu(0));
                                    state = 10;
                                }
                            }
                            break;

                        default:
                            ;
                    }
                    break;

                case 5:
                    // The checks below run in a fixed order, so a pending claim flag takes
                    // precedence over inputLocked and over both cursor modes.
                    if (mode == 11) {
                        // mode 11 takes no input
                    } else if (mode == 12) {
                        if (!animating) {
                            // Waits 1000 ms before loading resource set 4, moving to state 6 and
                            // playing screens[5].
                            GameBase.delay(1000L);
                            Assets.loadResources(4, null);
                            state = 6;
                            screens[5].play(0);
                        }
                    } else if (mode == 1) {
                        cursor = 0;
                    } else if (canHu || canPass || canKong || active || canWin) {
                        handleKey();
                    } else if (inputLocked) {
                        // input is ignored while locked
                    } else if (mode == 5) {
                        // Only column 0 takes input, and only after a draw or claim has set busy2
                        // to 1.
                        if (turn == 0 && busy2 == 1) {
                            switch (GameBase.gameAction) {

                                case 2:
                                    if (flagT) {
                                        // skip to the previous slot that still has tiles
                                        for (int i = 0; i <= 16; i++) {
                                            // Moving back from columnStart wraps to row 16: with
                                            // columnStart[0] = 3, row 3 goes to 16 and row 16 goes
                                            // to 15.
                                            table_i = table_i > columnStart[turn] ? table_i - 1 : 16;
                                            if (discardTable[slots[table_i][turn]][turn] > 0) {
                                                break;
                                            }
                                        }
                                    } else {
                                        table_i = table_i > columnStart[turn] ? table_i - 1 : 16;
                                    }
                                    break;
                                case 5:
                                    if (flagT) {
                                        // skip to the next slot that still has tiles
                                        for (int i = 0; i <= 16; i++) {
                                            table_i = table_i < 16 ? table_i + 1 : columnStart[turn];
                                            if (discardTable[slots[table_i][turn]][turn] > 0) {
                                                break;
                                            }
                                        }
                                    } else {
                                        // Moving forward from row 16 wraps to the first free row,
                                        // columnStart[turn].
                                        table_i = table_i < 16 ? table_i + 1 : columnStart[turn];
                                    }
                                    break;
                                // Confirming discards the tile under the cursor: it is pushed onto
                                // buffer5 and recorded in boardGrid, row 16's tile takes its row,
                                // rows columnStart..15 are re-sorted, and the cursor returns to
                                // row 16.
                                case 8:
                                    if (!frozen) {
                                        Sound.stopAll();
                                        screens[8].play(1);
                                    }
                                    counter = 0;
                                    buffer5[0]++;
                                    buffer5[buffer5[0]] = slots[table_i][0];

                                    dealCount = 1;

                                    // The first discard made while flagT is set switches to frozen
                                    // play, sets flags2[0] and starts animation step 3 with
                                    // screens[6].
                                    if (flagT) {
                                        flagT = false;
                                        frozen = true;
                                        flags2[0] = 1;
                                        hoverX = 0;

                                        animating = true;
                                        animationStep = 3;
                                        Sound.stopAll();
                                        screens[6].play(0);
                                    }

                                    boardGrid[turn][depCount] = slots[table_i][turn];
                                    depCount++;

                                    // This overwrite has to come after the pushes above, which
                                    // read the discarded tile from the same row.
                                    slots[table_i][0] = slots[16][0];

                                    busy2 = 0;
                                    sortColumn(0, columnStart[0], 15);

                                    // Unless frozen, the column 1 flag is cleared once
                                    // countOfColumn reports fewer than 1.
                                    if (seatTable[turn][1] == 1 && !frozen) {
                                        if (countOfColumn(turn) < 1) {
                                            seatTable[turn][1] = 0;
                                        }
                                    }
                                    table_i = 16;

                                    int j = -1;
                                    // pickMove returns a column able to use the discard, or -1. If
                                    // that column has values 5 and 1 both set, it claims only
                                    // below 6 (at exactly 5, on an even randomInt(0, 10));
                                    // otherwise counts[0] 0 needs randomInt(0, 4) == 0, 1 needs
                                    // randomInt(0, 2) == 0, and 2 always claims.
                                    if ((j = pickMove()) != -1) {
                                        if ((seatTable[j][5] == 1 && seatTable[j][1] == 1)) {
                                            if (countOfColumn(j) < 6) {
                                                if (countOfColumn(j) == 5) {
                                                    if (GameBase.randomInt(0, 10) % 2 == 0) {
                                                        lockPiece(j);
                                                    }
                                                } else {
                                                    if (counts[0] == 0) {
                                                        if (GameBase.randomInt(0, 4) == 0) {
                                                            lockPiece(j);
                                                        }
                                                    } else if (counts[0] == 1) {
                                                        if (GameBase.randomInt(0, 2) == 0) {
                                                            lockPiece(j);
                                                        }
                                                    } else {
                                                        lockPiece(j);
                                                    }
                                                }
                                            }
                                        } else {
                                            if (counts[0] == 0) {
                                                if (GameBase.randomInt(0, 4) == 0) {
                                                    lockPiece(j);
                                                }
                                            } else if (counts[0] == 1) {
                                                if (GameBase.randomInt(0, 2) == 0) {
                                                    lockPiece(j);
                                                }
                                            } else {
                                                lockPiece(j);
                                            }
                                        }
                                    }

                                    // The checks short-circuit in order: if isBlockedUp(-1) holds,
                                    // isBlocked and shouldClaimDiscard are never called, and turn
                                    // advances only when all three are false.
                                    if (mode != 12) {
                                        if (!isBlockedUp(-1)) {
                                            if (!isBlocked(-1) && !shouldClaimDiscard()) {
                                                turn++;
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    ;
                            }
                        }
                    } else {
                        if (index != -1) {
                            if (GameBase.gameAction == 2) {
                                // The cursor stays within 1..extraTiles[0]-1 so that
                                // extraTiles[index + 1] is always a candidate.
                                index = index == 1 ? 1 : index - 1;
                            } else if (GameBase.gameAction == 5) {
                                index = index == extraTiles[0] - 1 ? index : index + 1;
                            } else if (GameBase.gameAction == 8) {
                                // The claimed tile is the latest discard on buffer5.
                                int taken = buffer5[buffer5[0]];

                                // The two chosen tiles are swapped into rows columnStart and
                                // columnStart+1, and row 16 receives the tile displaced from
                                // columnStart+2 before that row is overwritten.
                                for (int i = columnStart[0]; i < 16; i++) {
                                    if (slots[i][0] == extraTiles[index]) {
                                        slots[i][0] = slots[columnStart[0]][0];
                                        break;
                                    }
                                }
                                for (int i = columnStart[0] + 1; i < 16; i++) {
                                    if (slots[i][0] == extraTiles[index + 1]) {
                                        slots[i][0] = slots[columnStart[0] + 1][0];
                                        break;
                                    }
                                }
                                slots[16][0] = slots[columnStart[0] + 2][0];

                                if (taken < extraTiles[index]) {
                                }
                                // Example: with columnStart 3, the pair 4 and 6 and taken 5, rows
                                // 3..5 become 4, 5, 6 and columnStart moves to 6.
                                slots[columnStart[0]][0] = extraTiles[index];
                                slots[columnStart[0] + 1][0] = taken;
                                slots[columnStart[0] + 2][0] = extraTiles[index + 1];

                                columnStart[0] += 3;
                                // Pops the claimed tile from buffer5 and gives column 0 the move
                                // again.
                                buffer5[0]--;
                                busy2 = 1;
                                turn = 0;

                                index = -1;
                                extraTiles[0] = 0;

                                mode = 5;
                                // This sort includes row 16, because after a claim no extra tile
                                // is waiting.
                                sortColumn(0, columnStart[0], 16);
                                chooseDiscard(turn);
                                // The seat's value 1 flag carries over as a pending canWin prompt.
                                if (seatTable[turn][1] == 1) {
                                    canWin = true;
                                    GameBase.delay(100L);
                                }
                            }
                        }
                    }
                    GameBase.clearKeys();
                    break;
                case 6:
                    switch (GameBase.gameAction) {
                        case 1:
                            // Level stays at 0 or above; action 6 raises it only while goalCount
                            // allows.
                            if (currentLevel >= 1) {
                                currentLevel--;
                            }
                            break;
                        case 6:
                            if ((goalCount - 2) >= (3 * (currentLevel + 1))) {
                                currentLevel++;
                            }
                            break;
                        case 8:
                            // Confirm resets the level and moves to state 7 with ended and flagL
                            // set.
                            currentLevel = 0;
                            state = 7;
                            ended = true;
                            flagL = true;
                            break;
                        default:
                            ;
                    }
                    GameBase.clearKeys();
                    return;
                // Other states, including 2, 7 and 10, return without clearing the keys.
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Must run before loadTiles or clearTileCache, which index tileSprites entries 0..8.
     */
    public final void initArrays() throws Exception {
        sprites = new Sprite[13];
        tileSprites = new Sprite[9];
    }

    /**
     * Clears every cached tile sprite and then loads by mode: 1 loads seat row 0, 2 loads all four
     * rows, 3 loads entries 0..7, and any other mode loads only entry 8. The ImageTable index
     * doubles as the tileSprites slot, so each t[i][0] must lie in 0..8.
     */
    public static void loadTiles(int[][] t, int mode, LoadingScreen loadingScreen) throws Exception {
        clearTileCache(-1);
        switch (mode) {
            case 1:
                Assets.loadSprite(tileSprites, t[0][0], ImageTable.npcNames[t[0][0]], ImageTable.npcRects[t[0][0]], loadingScreen);
                break;
            case 2:
                for (int i = 0; i < 4; i++) {
                    Assets.loadSprite(tileSprites, t[i][0], ImageTable.npcNames[t[i][0]], ImageTable.npcRects[t[i][0]], loadingScreen);
                }
                break;
            case 3:
                for (int i = 0; i < 8; i++) {
                    Assets.loadSprite(tileSprites, i, ImageTable.npcNames[i], ImageTable.npcRects[i], loadingScreen);
                }
                break;
            default:
                break;
        }
        // Entry 8 is loaded whatever the mode.
        Assets.loadSprite(tileSprites, 8, ImageTable.npcNames[8], ImageTable.npcRects[8], loadingScreen);
    }

    // -1 clears every cached tile sprite
    private static void clearTileCache(int i) {
        if (i == -1) {
            for (int j = 0; j < 9; j++) {
                MainMenu.tileSprites[j] = null;
            }
            return;
        }
        // Any other value clears just that entry and must lie in 0..8.
        MainMenu.tileSprites[i] = null;
    }

    /**
     * loadTitles must have filled labels first.
     */
    public final String getTitle() {
        return labels[0];
    }

    public final void loadSprites(LoadingScreen loadingScreen) throws Exception {
        // Fills screens with the sounds loaded from "mid".
        screens = ResourceLoader.loadSounds("mid", loadingScreen);
    }

    public final void loadTitles(LoadingScreen loadingScreen) throws Exception {
        labels = ResourceLoader.loadStrings("strc", loadingScreen);
    }

    public final void resetSprite() {
        // Plays screens[0], the same sound getPrimarySprite returns.
        screens[0].play(0);
    }

    public final Sound getPrimarySprite() {
        return screens[0];
    }
}
