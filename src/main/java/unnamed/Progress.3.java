/*
 * Runs a four-column card game's screens as a state machine keyed on the static state: an options
 * screen (0), an NPC picking panel (1), the match (5) with a soft-key menu and a press-counting
 * state 8, and a paged results screen (6). updateState handles the pending inputAction and
 * inputCode, changes fields, then clears input with resetInput. drawPanel and drawRotator paint
 * from the same fields, and drawPanel stores the wrapped text in labels2, which bounds the scroll
 * keys of state 1. The static characterFrames, emptySlots and bonusCounts carry picks and option
 * values between screens, and drawNpcs must fill tileSprites before either draw method runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Progress extends GameApp {

    /**
     * Filled by loadStrings; the panel text for NPC i is at index 14 + i and the title at 0.
     */
    public static String[] labels;
    public static SpriteSheet[] sprites;
    public static SpriteSheet[] tileSprites;
    /**
     * Filled by loadSprites; effects 0, 5 and 6 are played by this class.
     */
    public static Sound[] effects;
    public static boolean bonusFlag;
    /**
     * Current screen: 0 options, 1 NPC picking, 5 match, 6 paged results, 8 counts key presses; 2,
     * 7 and 10 are only assigned here.
     */
    public static short state = 0;
    /**
     * One row per seat; column 0 is the NPC id that drawNpcs loads and drawRotator draws, columns
     * 1 and 5 are flags read when deciding whether a seat finishes the round, and accepting a full
     * roster overwrites every column from Task.itemDefaults.
     */
    public static int[][] characterFrames = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    /**
     * NPC ids picked in state 1: slot 0 is the first pick, slots 1 to 3 the later ones, -1 an
     * empty slot; drawPanel skips slot 0's NPC and marks ids found in slots 1 to 3.
     */
    private static int[] emptySlots = {-1, -1, -1, -1};
    /**
     * Option values edited in state 0: index 0 cycles 0..2 and sets how often finishRound is
     * tried, index 1 cycles 0..1 and picks between starting after one pick and picking a full
     * roster, index 2 cycles 0..3 and maps to boardSize 1, 2, 4 or 8.
     */
    public static int[] bonusCounts = new int[3];
    /**
     * Becomes 1 on the first confirm in state 0 while bonusCounts[1] is 0, which freezes the row
     * cursor on row 2 until the second confirm.
     */
    private static int fadeLevel = 0;
    /**
     * This and selectedPlayerB are the yes/no cursors of the two confirm panels in state 1, each
     * toggling between 0 and 1.
     */
    private static int rosterSelection = 0;
    private static int selectedPlayerB = 0;
    /**
     * Row cursor of state 0; actions 1 and 6 keep it in 0..1, and only the first confirm sets it
     * to 2.
     */
    private static int mainSelection = 0;
    private static int activeLayer = 1;
    private static boolean isWinPanel = false;
    private static boolean isLosePanel = false;
    /**
     * Set and cleared within a single confirm press while a pick is checked against earlier picks.
     */
    private static boolean duplicateFlag = false;
    // Sprite set names; entry 8 is loaded in every mode of drawNpcs
    public static String[] npcNames = {"npc_0", "npc_1", "npc_2", "npc_3", "npc_4", "npc_5", "npc_6", "npc_7", "na"};
    /**
     * Set from bonusCounts[2] when a match starts after one pick; a value outside 0..3 leaves it
     * unchanged.
     */
    public static int boardSize = 8;
    public static int count2 = 0;

    /**
     * Match sub-phase tested in state 5: 5 is the player's discard or claim turn, while 1, 11 and
     * 12 get their own handling; every start of a match here sets it to 2.
     */
    private int phase = 2;
    // Card grid: 17 rows of 4 columns
    private int[][] grid = new int[17][4];
    // The discard pile stack [0] holds the top index
    private int[] discardPile = new int[90];
    /**
     * columnSizes[0] is the first row of column 0 the cursor can reach; rows below it hold the
     * triples placed by claims, and each claim adds 3.
     */
    private int[] columnSizes = new int[4];
    // Entry [card][0] > 0 marks a card that the hint cursor stops on
    private int[][] cardTable;
    private int[] cells = new int[145];
    private int[] rowValues = new int[17];
    private int blockedCard;
    private int lastCard;
    private int selectedNpc;
    /**
     * Seat whose turn it is; the player's cursor and discard actions are taken only while it is 0
     * and busy is 1.
     */
    private int currentColumn;
    /**
     * Row of column 0 under the cursor, kept between columnSizes[0] and 16; after a discard it
     * goes back to 16.
     */
    private int cursor;
    private int count;
    private int activePile;
    private boolean bonusAllowed;
    private boolean finishing;
    /**
     * 1 while column 0 must pick a card for the discard pile; the pick sets it back to 0 and a
     * claim sets it to 1.
     */
    private int busy;
    /**
     * Index into choices during a claim, or -1 when none is pending; while set it stays between 1
     * and choices[0] - 1.
     */
    private int choice = -1;
    private int cardValue = 0;
    /**
     * choices[0] bounds the claim cursor; the entries from index 1 on are read in adjacent pairs
     * choice and choice + 1.
     */
    private int[] choices = new int[5];
    /**
     * Row currentColumn receives each card that seat discards, at index countZero, which then
     * advances.
     */
    private int[][] cellHits;
    private int countZero;
    private int idleTicks;
    /**
     * While true the cursor skips cards whose cardTable entry is not positive, and the next
     * discard turns it off and bonusAllowed on.
     */
    private boolean isHintShown;
    // Page shown in state 6
    private int scrollOffset = 0;
    private int[] buffer = new int[20];
    private boolean animating;
    private int animFrame;
    private boolean animating2;
    private int actionCode;
    private boolean locked;
    private boolean blocked;
    private boolean active;
    private boolean doneFlag;
    private boolean finished;
    private boolean done;
    private int counter;
    private int menuLevel;
    // First text line shown in the NPC panel
    private int dragStartX;
    /**
     * Wrapped lines of the panel text from the last drawPanel call; forward scrolling in state 1
     * stops at its length.
     */
    private String[] labels2;
    private int colorPhase;
    private int[] blockedColumns;

    /**
     * Counts key presses in state 8 from 0 to 2 and is reset when state 5 resumes.
     */
    private int displayMode;
    /**
     * While true, confirm and the scroll actions of state 1 do nothing; actions 2 and 5 set it
     * with direction -1 or 1 and reset the text to its first page.
     */
    private boolean headerOpen;
    /**
     * Set by the final confirm in state 0, after which every action there is ignored.
     */
    private boolean confirmed;
    private int direction;

    /**
     * Handles one input per call: first the press counter of state 8, then the soft keys of state
     * 5, then inputAction for the current state. Each path ends in resetInput, so an action is
     * acted on once. The two recursive calls set inputAction to 8 to replay a confirm in state 5
     * when the menu or state 8 is left while active is false and bonusAllowed is true.
     */
    private void updateState() throws Exception {
        // In state 8 the third key press returns to state 5
        if (state == 8) {
            // Any action or key code counts as a press; displayMode goes 0, 1, 2 and the press
            // after 2 returns to state 5.
            if (inputAction != 0 || inputCode != 0) {
                if (displayMode < 2) {
                    displayMode++;
                } else {
                    state = 5;
                    displayMode = 0;
                    if (!active && bonusAllowed) {
                        inputAction = 8;
                        // Re-run the update with the confirm action
                        updateState();
                    }
                }
            }
            resetInput();
        }
        // Only state 5 reacts to the soft-key codes -6 and -7; in other states they reach the
        // action switch below unchanged.
        if (inputCode == -6 || inputCode == -7)
            switch (state) {
                case 5:
                    // Soft key -6: open the in-game menu
                    if (inputCode == -6 && phase == 5) {
                        // Stage assets 1 are loaded and sound stopped before the menu opens; stage
                        // assets 3 are reloaded and sound stopped again after it closes.
                        Task.loadStageAssets(1, null);
                        Sound.stopCurrent();
                        MenuScreen pauseMenu = new MenuScreen(1);
                        // The chosen item is read only after GameApp.changeState returns; item 7
                        // returns at once, skipping the reload and the confirm replay.
                        GameApp.changeState(pauseMenu);
                        // Item 7 switches to state 10
                        if (pauseMenu.getSelectedItem() == 7) {
                            state = 10;
                            return;
                        }
                        Task.loadStageAssets(3, null);
                        Sound.stopCurrent();
                        if (active) {
                            return;
                        }
                        if (bonusAllowed) {
                            inputAction = 8;
                            // Re-run the update with the confirm action
                            updateState();
                        }
                        return;
                    }
                    // Soft key -7: switch to state 8 while the player is to pick a card
                    else if (inputCode == -7 && phase == 5 && !locked && !finished) {
                        if (busy == 1 && currentColumn == 0) {
                            state = 8;
                        }
                    }
                    // The key is consumed whether or not it changed anything.
                    resetInput();
                    break;
            }
        switch (state) {
            case 0:
                // Actions 1 and 6 move between rows, 2 and 5 step the value of the selected row,
                // and 8 confirms.
                switch (inputAction) {
                    case 1:
                        if (!confirmed && fadeLevel == 0) {
                            // Adding 2 before the modulo keeps the result non-negative: from row
                            // 0, (-1 + 2) % 2 = 1, so moving up from the first row wraps to the
                            // second.
                            mainSelection = (--mainSelection + 2) % 2;
                        }
                        break;
                    case 2:
                        if (!confirmed) {
                            if (mainSelection == 0) {
                                // Each row steps down with wrap-around in its own range; row 2,
                                // reachable only after the first confirm, has four values, so 0
                                // becomes (-1 + 4) % 4 = 3.
                                bonusCounts[mainSelection] = (--bonusCounts[mainSelection] + 3) % 3;
                            } else if (mainSelection == 1) {
                                bonusCounts[mainSelection] = (--bonusCounts[mainSelection] + 2) % 2;
                            } else if (mainSelection == 2) {
                                bonusCounts[mainSelection] = (--bonusCounts[mainSelection] + 4) % 4;
                            }
                        }
                        break;
                    case 5:
                        if (!confirmed) {
                            if (mainSelection == 0) {
                                // Stepping up wraps the same way: row 0 at value 2 becomes 3 % 3 =
                                // 0.
                                bonusCounts[mainSelection] = ++bonusCounts[mainSelection] % 3;
                            } else if (mainSelection == 1) {
                                bonusCounts[mainSelection] = ++bonusCounts[mainSelection] % 2;
                            } else if (mainSelection == 2) {
                                bonusCounts[mainSelection] = ++bonusCounts[mainSelection] % 4;
                            }
                        }
                        break;
                    case 6:
                        if (!confirmed && fadeLevel == 0) {
                            mainSelection = ++mainSelection % 2;
                        }
                        break;
                    case 8:
                        // With bonusCounts[1] at 0 the first confirm freezes the cursor on row 2
                        // so its value can be set and a second confirm finishes; with
                        // bonusCounts[1] at 1 one confirm finishes.
                        if (!confirmed) {
                            if (bonusCounts[1] == 0) {
                                if (fadeLevel == 0) {
                                    fadeLevel++;
                                    mainSelection = 2;
                                    break;
                                }
                                activeLayer = -1;
                            } else {
                                activeLayer = -1;
                            }
                            // Finishing resets colorPhase and calls resetPhase; confirmed then
                            // blocks every later action on this screen.
                            confirmed = true;
                            colorPhase = 0;
                            resetPhase();
                        }
                        break;
                }
                resetInput();
                return;
            case 1:
                switch (inputAction) {
                    case 1:
                        // Scroll the panel text back by one page
                        if (!headerOpen) {
                            // One page is 60 / Task.topBarHeight lines; with pages of 4 lines a
                            // start of 6 goes back to 2, and a start of 3 clamps to 0.
                            dragStartX = dragStartX > 60 / Task.topBarHeight ? dragStartX - 60 / Task.topBarHeight : 0;
                        }
                        break;
                    case 2:
                        if (isWinPanel) {
                            // On an open confirm panel, actions 2 and 5 toggle its yes/no cursor;
                            // with no panel they start a move to the neighbouring NPC.
                            rosterSelection = (--rosterSelection + 2) % 2;
                            break;
                        }
                        if (isLosePanel) {
                            selectedPlayerB = (--selectedPlayerB + 2) % 2;
                            break;
                        }
                        if (!headerOpen) {
                            dragStartX = 0;
                            colorPhase = 0;
                            headerOpen = true;
                            // direction records the way of the move, -1 for action 2 and 1 for
                            // action 5.
                            direction = -1;
                        }
                        break;
                    case 5:
                        if (isWinPanel) {
                            rosterSelection = ++rosterSelection % 2;
                            break;
                        }
                        if (isLosePanel) {
                            selectedPlayerB = ++selectedPlayerB % 2;
                            break;
                        }
                        if (!headerOpen) {
                            dragStartX = 0;
                            colorPhase = 0;
                            headerOpen = true;
                            direction = 1;
                        }
                        break;
                    case 6:
                        // Scroll the panel text forward by one page
                        if (!headerOpen) {
                            // The start advances only while the next page would still begin inside
                            // labels2; with 10 lines and pages of 4, starts go 0, 4, 8 and stay at
                            // 8.
                            dragStartX = dragStartX + 60 / Task.topBarHeight < labels2.length ? dragStartX + 60 / Task.topBarHeight : dragStartX;
                        }
                        break;
                    case 8:
                        // Input is cleared before any branch, and a confirm is ignored while a
                        // move is in progress.
                        resetInput();
                        if (headerOpen) {
                            break;
                        }
                        // This panel opens after the fourth pick; cursor 0 accepts the roster,
                        // cursor 1 keeps the first pick and clears slots 1 to 3 for picking again.
                        if (isLosePanel) {
                            if (selectedPlayerB == 0) {
                                isLosePanel = false;
                                isWinPanel = false;
                                // Each seat's row is copied from the Task.itemDefaults row of its
                                // picked NPC, so slots 0 to 3 must all hold ids, not -1, when this
                                // runs.
                                for (int i = 0; i <= 3; i++) {
                                    for (int j = 0; j <= 5; j++) {
                                        characterFrames[i][j] = Task.itemDefaults[emptySlots[i]][j];
                                    }
                                }
                                Sound.stopCurrent();
                                state = 5;
                                // Loads sprites for the four seated NPCs plus sprite set 8 before
                                // the match screen draws them.
                                drawNpcs(characterFrames, 2, null);
                                colorPhase = 0;
                                phase = 2;
                                Task.loadStageAssets(3, null);
                                break;
                            }
                            // menuLevel goes back to 1, so the next pick fills slot 1 again.
                            menuLevel = 1;
                            for (int i = 1; i <= 3; i++) {
                                emptySlots[i] = -1;
                            }
                            isLosePanel = false;
                            break;
                        }
                        // This panel opens after the first pick; cursor 0 closes it and moves on
                        // to the next NPC, cursor 1 starts the match with characterFrames as they
                        // stand.
                        if (isWinPanel) {
                            if (rosterSelection == 0) {
                                isWinPanel = false;
                                colorPhase = 0;
                                headerOpen = true;
                                direction = 1;
                                break;
                            }
                            if (rosterSelection == 1) {
                                Sound.stopCurrent();
                                prepareMatch();
                                isWinPanel = false;
                                state = 5;
                                drawNpcs(characterFrames, 2, null);
                                colorPhase = 0;
                                phase = 2;
                                Task.loadStageAssets(3, null);
                                break;
                            }
                            break;
                        }
                        // With bonusCounts[1] at 0 one pick is enough: it fills slot 0 and state 2
                        // starts with boardSize taken from bonusCounts[2], e.g. value 2 gives 4.
                        if (bonusCounts[1] == 0) {
                            emptySlots[0] = selectedNpc;
                            menuLevel++;
                            prepareMatch();
                            Sound.stopCurrent();
                            state = 2;
                            colorPhase = 0;
                            phase = 2;
                            if (bonusCounts[2] == 0) {
                                boardSize = 1;
                                break;
                            }
                            if (bonusCounts[2] == 1) {
                                boardSize = 2;
                                break;
                            }
                            if (bonusCounts[2] == 2) {
                                boardSize = 4;
                                break;
                            }
                            if (bonusCounts[2] == 3) {
                                boardSize = 8;
                                break;
                            }
                            break;
                        }
                        // With bonusCounts[1] at 1 the first pick fills slot 0 and opens the first
                        // panel; later picks fill slots 1 to 3 in order.
                        if (bonusCounts[1] == 1) {
                            if (menuLevel == 0) {
                                emptySlots[menuLevel] = selectedNpc;
                                menuLevel++;
                                isWinPanel = true;
                                break;
                            }
                            // Choosing an NPC that is already picked takes back the last pick
                            for (int i = 1; i <= menuLevel; i++) {
                                if (emptySlots[i] == selectedNpc) {
                                    duplicateFlag = true;
                                }
                            }
                            if (duplicateFlag) {
                                menuLevel--;
                                emptySlots[menuLevel] = -1;
                                duplicateFlag = false;
                                break;
                            }
                            emptySlots[menuLevel] = selectedNpc;
                            menuLevel++;
                            // The fourth filled slot opens the panel that accepts or redoes the
                            // roster.
                            if (menuLevel >= 4) {
                                isLosePanel = true;
                                break;
                            }
                            break;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 5:
                // Phase 11 ignores input, phase 12 waits for animating2 to clear and then shows
                // results, and phase 1 only resets lastCard; any other phase is handled only while
                // none of the five blocking flags is set.
                if (phase != 11) {
                    if (phase == 12) {
                        if (!animating2) {
                            // Waits with GameApp.waitFrame(1000L), then loads stage assets 4 and
                            // shows state 6 with effect 5.
                            GameApp.waitFrame(1000L);
                            Task.loadStageAssets(4, null);
                            state = 6;
                            effects[5].play(0);
                        }
                    } else if (phase == 1) {
                        lastCard = 0;
                    } else if (!locked && !active && !finished && !animating && !blocked) {
                        if (!done) {
                            // Phase 5 is the discard turn; in other phases a pending claim, marked
                            // by choice not being -1, takes the input.
                            if (phase == 5) {
                                if (currentColumn == 0 && busy == 1) {
                                    switch (inputAction) {
                                        case 2:
                                            if (isHintShown) {
                                                // With the hint shown the cursor keeps stepping
                                                // until it rests on a card marked in cardTable; 17
                                                // steps cover every reachable row, so with no marked
                                                // card it stops where the 17th step lands.
                                                for (int i = 0; i <= 16; i++) {
                                                    // Stepping back from the first reachable row wraps
                                                    // to 16; with columnSizes[0] at 10, cursor 10 goes
                                                    // to 16 and cursor 16 to 15.
                                                    cursor = cursor > columnSizes[0] ? cursor - 1 : 16;
                                                    if (cardTable[grid[cursor][0]][0] > 0) {
                                                        break;
                                                    }
                                                }
                                            } else {
                                                cursor = cursor > columnSizes[0] ? cursor - 1 : 16;
                                            }
                                            break;
                                        case 5:
                                            if (isHintShown) {
                                                for (int i = 0; i <= 16; i++) {
                                                    // Stepping forward wraps from 16 back to
                                                    // columnSizes[0].
                                                    cursor = cursor < 16 ? cursor + 1 : columnSizes[0];
                                                    if (cardTable[grid[cursor][0]][0] > 0) {
                                                        break;
                                                    }
                                                }
                                            } else {
                                                cursor = cursor < 16 ? cursor + 1 : columnSizes[0];
                                            }
                                            break;
                                        case 8: {
                                            if (!bonusAllowed) {
                                                Sound.stopCurrent();
                                            }
                                            counter = 0;
                                            // Push the chosen card onto the discard pile
                                            discardPile[0]++;
                                            // discardPile[0] is incremented first, so the first
                                            // card lands at index 1 and index 0 always equals the
                                            // number of cards on the pile.
                                            discardPile[discardPile[0]] = grid[cursor][0];
                                            idleTicks = 1;
                                            // Discarding with the hint shown spends it:
                                            // bonusAllowed turns on, column 0 is marked in
                                            // blockedColumns, and animation 3 starts with effect
                                            // 6.
                                            if (isHintShown) {
                                                isHintShown = false;
                                                bonusAllowed = true;
                                                blockedColumns[0] = 1;
                                                animFrame = 0;
                                                animating2 = true;
                                                actionCode = 3;
                                                Sound.stopCurrent();
                                                effects[6].play(0);
                                            }
                                            // currentColumn is 0 on this path, so this records the
                                            // card just pushed.
                                            cellHits[currentColumn][countZero] = grid[cursor][currentColumn];
                                            countZero++;
                                            int temp = 0;
                                            // The chosen row takes the card from row 16;
                                            // sortColumn then gets 15 as its bound, where after a
                                            // claim it gets 16.
                                            grid[cursor][0] = grid[16][0];
                                            busy = 0;
                                            sortColumn(0, columnSizes[0], 15);
                                            // A seat's column 1 flag is cleared once bonusAllowed
                                            // is off and countUsefulDraws finds nothing left for
                                            // that seat.
                                            if (characterFrames[currentColumn][1] == 1 && !bonusAllowed && countUsefulDraws(currentColumn) < 1) {
                                                characterFrames[currentColumn][1] = 0;
                                            }
                                            cursor = 16;
                                            int res;
                                            // When findPlayablePile returns a pile, finishRound is
                                            // tried with odds from bonusCounts[0]: value 0 needs
                                            // nextRandom(0, 6) to return 0, value 1 needs
                                            // nextRandom(0, 3) to return 0, and value 2 always
                                            // tries.
                                            if ((res = findPlayablePile()) != -1) {
                                                // For a seat with both flags 1 and 5 set, 6 or more
                                                // useful draws skips the try, exactly 5 tries on an
                                                // even nextRandom(0, 10), and fewer falls back to
                                                // the bonusCounts[0] odds.
                                                if (characterFrames[res][5] == 1 && characterFrames[res][1] == 1) {
                                                    if (countUsefulDraws(res) < 6) {
                                                        if (countUsefulDraws(res) == 5) {
                                                            if (GameApp.nextRandom(0, 10) % 2 == 0) {
                                                                this.finishRound(res);
                                                            }
                                                        } else if (bonusCounts[0] == 0) {
                                                            if (GameApp.nextRandom(0, 6) == 0) {
                                                                this.finishRound(res);
                                                            }
                                                        } else if (bonusCounts[0] == 1) {
                                                            if (GameApp.nextRandom(0, 3) == 0) {
                                                                this.finishRound(res);
                                                            }
                                                        } else {
                                                            this.finishRound(res);
                                                        }
                                                    }
                                                } else if (bonusCounts[0] == 0) {
                                                    if (GameApp.nextRandom(0, 6) == 0) {
                                                        this.finishRound(res);
                                                    }
                                                } else if (bonusCounts[0] != 1 || GameApp.nextRandom(0, 3) == 0) {
                                                    this.finishRound(res);
                                                }
                                            }
                                            // The turn passes to the next seat only if the round
                                            // has not ended and none of the three checks takes
                                            // over; each check runs only when the one before it
                                            // returned false.
                                            if (phase != 12 && !hasOpponentThreat(-1) && !hasThreat(-1) && !tryMoveToNeighbor()) {
                                                currentColumn++;
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            } else if (choice != -1) {
                                if (inputAction == 2) {
                                    // The claim cursor stays between 1 and choices[0] - 1, so
                                    // choice + 1 is at most choices[0].
                                    choice = choice == 1 ? 1 : choice - 1;
                                } else if (inputAction == 5) {
                                    choice = choice == choices[0] - 1 ? choice : choice + 1;
                                } else if (inputAction == 8) {
                                    // A claim uses the top discard and the two chosen cards: each
                                    // chosen card's row in the hand gets the card from the next
                                    // front row, row 16 gets the card from the third front row,
                                    // and the three are written at rows columnSizes[0] to
                                    // columnSizes[0] + 2 with the discard in the middle.
                                    int temp = discardPile[discardPile[0]];
                                    for (int j = columnSizes[0]; j < 16; j++) {
                                        if (grid[j][0] == choices[choice]) {
                                            grid[j][0] = grid[columnSizes[0]][0];
                                            break;
                                        }
                                    }

                                    for (int j = columnSizes[0] + 1; j < 16; j++) {
                                        if (grid[j][0] == choices[choice + 1]) {
                                            grid[j][0] = grid[columnSizes[0] + 1][0];
                                            break;
                                        }
                                    }

                                    grid[16][0] = grid[columnSizes[0] + 2][0];
                                    if (temp < choices[choice]) {
                                    }

                                    grid[columnSizes[0]][0] = choices[choice];
                                    grid[columnSizes[0] + 1][0] = temp;
                                    grid[columnSizes[0] + 2][0] = choices[choice + 1];
                                    // Growing columnSizes[0] by 3 puts the triple out of the
                                    // cursor's reach; popping the pile and setting busy to 1 with
                                    // column 0 gives the player the next discard, and sortColumn
                                    // runs with bound 16.
                                    columnSizes[0] += 3;
                                    discardPile[0]--;
                                    busy = 1;
                                    currentColumn = 0;
                                    choice = -1;
                                    choices[0] = 0;
                                    phase = 5;
                                    sortColumn(0, columnSizes[0], 16);
                                }
                            }
                        }
                    } else {
                        // With done set, input goes to handleKey instead.
                        handleKey();
                    }
                }
                resetInput();
                return;
            case 6:
                switch (inputAction) {
                    case 1:
                        if (scrollOffset >= 1) {
                            scrollOffset--;
                        }
                        break;
                    case 6:
                        // Paging stops by count - 2: with count 8 that is 6, so offset 0 may go to
                        // 1 since 6 >= 3, 1 may go to 2 since 6 >= 6, and 2 stays since 6 < 9.
                        if (count - 2 >= 3 * (scrollOffset + 1)) {
                            scrollOffset++;
                        }
                        break;
                    // Confirm resets the page and moves to state 7 with finishing and doneFlag
                    // set.
                    case 8:
                        scrollOffset = 0;
                        state = 7;
                        finishing = true;
                        doneFlag = true;
                        break;
                }
                resetInput();
                break;
        }
    }

    /**
     * Reads the single boolean that save writes; both must keep the same order and format.
     */
    public static void load(DataInputStream in) throws Exception {
        bonusFlag = in.readBoolean();
    }

    public static void save(DataOutputStream out) throws Exception {
        // Writes one byte through DataOutputStream.writeBoolean, read back by load into bonusFlag.
        out.writeBoolean(true);
    }

    /**
     * tileSprites has nine slots for NPC ids 0 to 7 plus sprite set 8, as indexed by drawNpcs and
     * clearSlots.
     */
    public final void initImages() throws Exception {
        sprites = new SpriteSheet[13];
        tileSprites = new SpriteSheet[9];
    }

    /**
     * Empties tileSprites and reloads it by mode: 1 loads the NPC in npcs[0][0], 2 those of all
     * four rows, 3 ids 0 to 7, and any other mode none, with sprite set 8 after every mode. Each
     * set goes into the slot equal to its NPC id, which is how drawPanel and drawRotator find it;
     * callback is passed to every load.
     */
    public static void drawNpcs(final int[][] npcs, final int mode, final Callback callback) throws Exception {
        // Clear tile sprites 0-8
        clearSlots(-1);
        switch (mode) {
            case 1:
                // Load only the first NPC of the table
                Task.loadSpriteSetWithRetry(tileSprites, npcs[0][0], npcNames[npcs[0][0]], frameTable[npcs[0][0]], callback);
                break;
            case 2:
                // Load the four NPCs of the table
                for (int i = 0; i < 4; i++) {
                    Task.loadSpriteSetWithRetry(tileSprites, npcs[i][0], npcNames[npcs[i][0]], frameTable[npcs[i][0]], callback);
                }
                break;
            case 3:
                // Load all eight NPCs
                for (int i = 0; i < 8; i++) {
                    Task.loadSpriteSetWithRetry(tileSprites, i, npcNames[i], frameTable[i], callback);
                }
                break;
            default:
                break;
        }
        // Sprite set 8 is loaded in every mode
        Task.loadSpriteSetWithRetry(tileSprites, 8, npcNames[8], frameTable[8], callback);
    }

    /**
     * -1 empties all nine slots; any other value must be an index from 0 to 8.
     */
    private static void clearSlots(final int slot) {
        // -1 clears all nine slots
        if (slot == -1) {
            for (int i = 0; i < 9; i++) {
                tileSprites[i] = null;
            }
        } else {
            tileSprites[slot] = null;
        }
    }

    public static int getSpacing() {
        return 25;
    }

    /**
     * labels is null until loadStrings has run, so this must come after it.
     */
    public final String getTitle() {
        return labels[0];
    }

    public static int getHeight() {
        return 150;
    }

    public final void loadSprites(final Callback callback) throws Exception {
        // Loads the effect sounds from the resource named mid; startIntro and the match code index
        // this array, so it must be filled first.
        effects = Storage.loadSounds("mid", callback);
    }

    public final void loadStrings(final Callback callback) throws Exception {
        labels = Storage.readStrings("strc", callback);
    }

    /**
     * Plays effect 0, so loadSprites must have filled effects before this call.
     */
    public final void startIntro() {
        effects[0].play(0);
    }

    /**
     * Draws the picking panel for NPC index: background rows, the text labels[14 + index] paged
     * from dragStartX, a blinking scroll marker, and either three portraits at rest or two
     * portraits sliding along Task.hopPositions at step frame. side 1 slides the left neighbour
     * and index, side -1 slides index and the right neighbour. index must be 0 to 7 and frame a
     * valid step of hopPositions.
     */
    private void drawPanel(final Graphics graphics, final int index, final int side, final boolean moving, final int frame) throws Exception {
        final String text = labels[14 + index];
        final String[] lines = TextScreen.wrapText(text);
        labels2 = TextScreen.wrapText(text);
        Task.drawSecondRow(graphics);
        Task.drawIconRow(graphics);
        sprites[8].drawFrame(graphics, 3, Task.offsetX, Task.offsetY + 36);
        if (!moving) {
            sprites[8].drawFrame(graphics, 1, Task.offsetX + 36, Task.offsetY + 102);
            sprites[8].drawFrame(graphics, 2, Task.offsetX + 144, Task.offsetY + 102);
        }
        GameApp.drawTiledImage(graphics, sprites[3], 0, Task.offsetX, Task.offsetY + 162, 240, 72);
        if (dragStartX != 0) {
            // frame % 4 of 0 or 1 shows the marker on two of every four frames; frame 12 is drawn
            // high once the text is scrolled, frame 13 low on the first page.
            if (frame % 4 == 0 || frame % 4 == 1) {
                Task.spriteSets[1].drawFrame(graphics, 12, Task.offsetX + 216, Task.offsetY + 168);
            }
        } else if (frame % 4 == 0 || frame % 4 == 1) {
            Task.spriteSets[1].drawFrame(graphics, 13, Task.offsetX + 216, Task.offsetY + 216);
        }
        if (!moving) {
            GameApp.clipToScreen(graphics);
            GameApp.setColorIndex(graphics, 0);
            for (int i2 = 0; i2 < 60 / Task.topBarHeight; ++i2) {
                if (dragStartX + i2 < lines.length) {
                    GameApp.drawString(graphics, lines[dragStartX + i2], Task.offsetX + 30 - 12, Task.offsetY + 144 + 27 + i2 * Task.topBarHeight);
                }
            }
        }
        Task.spriteSets[0].drawFrame(graphics, 12, Task.offsetX, Task.offsetY);
        if (!moving) {
            if (emptySlots[0] == -1) {
                // Neighbours wrap modulo 8, with +8 keeping the left one non-negative: index 0
                // shows 7 on its left and 1 on its right.
                tileSprites[(index - 1 + 8) % 8].drawFrame(graphics, 0, Task.offsetX - 36, Task.offsetY + 6);
                tileSprites[index].drawFrame(graphics, 0, Task.offsetX + 78, Task.offsetY + 24);
                tileSprites[(index + 1) % 8].drawFrame(graphics, 0, Task.offsetX + 186, Task.offsetY + 6);
            } else {
                // Neighbours skip the NPC stored in slot 0
                tileSprites[(index - ((index - 1 + 8) % 8 != emptySlots[0] ? 1 : 2) + 8) % 8].drawFrame(graphics, 0, Task.offsetX - 36, Task.offsetY + 6);
                // With slot 0 holding 2, index 3 gets 1 on its left; with slot 0 holding 0, index
                // 7 gets 1 on its right.
                tileSprites[index].drawFrame(graphics, 0, Task.offsetX + 78, Task.offsetY + 24);
                tileSprites[(index + ((index + 1) % 8 != emptySlots[0] ? 1 : 2)) % 8].drawFrame(graphics, 0, Task.offsetX + 186, Task.offsetY + 6);
            }
            // Sprite set 8 holds one frame per NPC, chosen by index.
            tileSprites[8].drawFrame(graphics, index, Task.offsetX + 72, Task.offsetY + 144);
            // The marker is drawn over an NPC already placed in slots 1 to 3.
            for (int i2 = 1; i2 <= 3; ++i2) {
                if (emptySlots[i2] == index) {
                    sprites[8].drawFrame(graphics, 0, Task.offsetX + 120, Task.offsetY + 36);
                }
            }
        } else if (side == 1) {
            if (emptySlots[0] == -1) {
                tileSprites[(index - 1 + 8) % 8].drawFrame(graphics, 0, Task.offsetX + Task.hopPositions[0][frame][0], Task.offsetY + Task.hopPositions[0][frame][1]);
                tileSprites[index].drawFrame(graphics, 0, Task.offsetX + Task.hopPositions[1][frame][0], Task.offsetY + Task.hopPositions[1][frame][1]);
            } else {
                tileSprites[(index - ((index - 1 + 8) % 8 != emptySlots[0] ? 1 : 2) + 8) % 8].drawFrame(graphics, 0, Task.offsetX + Task.hopPositions[0][frame][0], Task.offsetY + Task.hopPositions[0][frame][1]);
                tileSprites[index].drawFrame(graphics, 0, Task.offsetX + Task.hopPositions[1][frame][0], Task.offsetY + Task.hopPositions[1][frame][1]);
            }
        } else {
            // Any side other than 1 or -1 draws no portraits while moving.
            if (side != -1) {
                return;
            }
            if (emptySlots[0] == -1) {
                tileSprites[index].drawFrame(graphics, 0, Task.offsetX + Task.hopPositions[2][frame][0], Task.offsetY + Task.hopPositions[2][frame][1]);
                tileSprites[(index + 1) % 8].drawFrame(graphics, 0, Task.offsetX + Task.hopPositions[3][frame][0], Task.offsetY + Task.hopPositions[3][frame][1]);
            } else {
                tileSprites[index].drawFrame(graphics, 0, Task.offsetX + Task.hopPositions[2][frame][0], Task.offsetY + Task.hopPositions[2][frame][1]);
                tileSprites[(index + ((index + 1) % 8 != emptySlots[0] ? 1 : 2)) % 8].drawFrame(graphics, 0, Task.offsetX + Task.hopPositions[3][frame][0], Task.offsetY + Task.hopPositions[3][frame][1]);
            }
        }
    }

    /**
     * Draws seats 3, 2 and 1 at left, centre and right; each gets its frame 1 overlay on ticks
     * where tick % 30 equals a fresh nextRandom(0, 30) drawn for that seat alone, so overlays
     * flicker at random and independently. Seat 0 is not drawn.
     */
    private static void drawRotator(final Graphics graphics, final int tick) throws Exception {
        final int cycle = tick % 30;
        tileSprites[characterFrames[3][0]].drawFrame(graphics, 0, Task.offsetX - 18, Task.offsetY + 48);
        if (cycle == GameApp.nextRandom(0, 30)) {
            tileSprites[characterFrames[3][0]].drawFrame(graphics, 1, Task.offsetX - 18 + 24, Task.offsetY + 78);
        }
        tileSprites[characterFrames[2][0]].drawFrame(graphics, 0, Task.offsetX + 78, Task.offsetY + 12);
        if (cycle == GameApp.nextRandom(0, 30)) {
            tileSprites[characterFrames[2][0]].drawFrame(graphics, 1, Task.offsetX + 78 + 24, Task.offsetY + 42);
        }
        tileSprites[characterFrames[1][0]].drawFrame(graphics, 0, Task.offsetX + 180, Task.offsetY + 48);
        if (cycle == GameApp.nextRandom(0, 30)) {
            tileSprites[characterFrames[1][0]].drawFrame(graphics, 1, Task.offsetX + 180 + 24, Task.offsetY + 78);
        }
    }
}
