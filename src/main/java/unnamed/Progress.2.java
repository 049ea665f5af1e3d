/*
 * Runs one play session as a frame loop: update() switches on the static state, waits 100 per tick
 * through waitFrame, repaints, and returns the next GameApp when the session restarts or leaves.
 * State 2 waits for a key, state 5 builds a 144-entry pool, deals it and steps turns through the
 * phase field, and state 7 moves pending score changes into balances. State 7 then starts a new
 * round, goes to state 3, or goes to state 10, which resets everything and returns a MenuScreen.
 * Statics such as state, blockStats, emptySlots and activeTeam outlive each instance. A returned
 * new Progress() therefore resumes at the state that was left, while instance fields like phase
 * and lastCard start fresh.
 */
package unnamed;

public final class Progress extends GameApp 
{
    public static Sound[] effects;
    public static Resource[] resources;
    /**
     * Selects the branch of update(). Because it is static, it carries over when update() returns
     * a new Progress, which is how states 2 and 5 are entered on a fresh instance.
     */
    public static short state = 0;
    /**
     * Step within state 5. It starts at 2 (dealing) on every new instance because state 5 never
     * resets it, then moves to 5 for turns, 7 for the animation-only default branch, 11 to wait
     * for a key and 13 to restart.
     */
    private int phase = 2;
    private int[] seatValues = new int[4];
    /**
     * Index 0 holds the count, 144, and indices 1 to 144 hold the values built at the start of
     * state 5.
     */
    private int[] cells = new int[145];
    private int remaining;
    /**
     * Row 16 holds the value just drawn for a seat; seat 0's draw is stored in grid[16][0].
     */
    private int[][] grid = new int[17][4];
    /**
     * Row 0 counts, per seat, the drawn values above 39 that were set aside. Rows 1 to 8 hold
     * those values in order, indexed by that count.
     */
    public static int[][] blockStats = new int[9][4];
    private int[] cardCounts = new int[17];
    /**
     * Index 0 is read as a count and compared against 8 in the turn step.
     */
    private int[] discardPile = new int[90];
    private int[] columnSizes = new int[4];
    private boolean locked;
    private boolean blocked;
    private boolean animating;
    private boolean finished;
    private boolean active;
    private boolean dirty;
    /**
     * Pending action code read in phase 5. Codes 1, 2 and 4 act for the seat in hoverIndex, 3 for
     * currentColumn, and 5 only plays the alert; it is cleared after one use.
     */
    private int text3Len;
    private int counter;
    private int activePile;
    /**
     * Step of the dealing animation. It runs from 0 to 44, one step per tick, and is not reset in
     * state 5.
     */
    private int lastCard;
    /**
     * Seat whose turn is running. Seat 0 takes the draw path in phase 5, and any other seat is
     * handed to playOpponentTurn.
     */
    private int currentColumn;
    private int cursor;
    /**
     * 0 means seat 0 still has to draw, 1 that it has drawn and is waiting. A set-aside value
     * above 39 puts it back to 0 so the next tick draws again.
     */
    private int busy;
    private int cursor2;
    private int hoverIndex;
    private int cardValue;
    private int[] choices = new int[5];
    private int comboStep = 0;
    private int idleTicks2 = 0;
    private int[] buffer = new int[20];
    private int[][] tileTable;
    private int[][] pairTable;
    /**
     * One row per seat. Column 1 equal to 1 marks the seat as blocked in the turn step and decides
     * the pairTable marks.
     */
    public static int[][] characterFrames = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    private boolean doneFlag;
    /**
     * Entry 0 is the position skipped when heading rotates in state 1. The value -1 matches no
     * position, so the rotation is then a plain single step.
     */
    private static int[] emptySlots = {-1, -1, -1, -1};
    private String[] labels2;
    /**
     * Tick counter bumped each frame and reused as a timer: 23 ticks before a key counts in state
     * 2, more than 50 in state 3, and 10 before phase 11 stops an animation.
     */
    private int colorPhase;
    /**
     * Receives bonusValues in chunks during state 7 and never drops below 0.
     */
    private int[] balances;
    private int[] bonusValues;
    private boolean choosing;
    private int[] blockCounts;
    private int heading;
    private boolean bossVars;
    private int dealA;
    private int dealB;
    private int dealC;
    private boolean confirmed;
    private int direction;
    /**
     * Entry 1 being zero lets state 7 move to the next round or team. Otherwise play goes on only
     * while all four start values stay positive.
     */
    public static int[] bonusCounts = new int[3];
    private static int mainSelection = 0;
    private static int fadeLevel = 0;
    private static int activeLayer = 1;
    private static boolean isWinPanel = false;
    private static boolean isLosePanel = false;
    private static boolean duplicateFlag = false;
    private static int rosterSelection = 0;
    private static int selectedPlayerB = 0;
    private boolean animating2;
    private int animFrame;
    private int actionCode;
    /**
     * Counts 0 to 25 and resets on the next tick, so every animation lasts 26 ticks while
     * animating2 is set.
     */
    private int animStep;
    /**
     * Ticks seat 0 has spent waiting after its draw. An idle animation starts at every multiple of
     * idlePeriod.
     */
    private int idleTicks;
    private int idlePeriod;
    private boolean isHintShown;
    private boolean power_var;
    private boolean done;
    public static int NUM_CHARACTERS = 8;
    /**
     * Current team index. Reaching NUM_CHARACTERS means the last team has been passed when state 7
     * decides what follows.
     */
    public static int activeTeam = 0;
    /**
     * In state 7, once activeTeam reaches NUM_CHARACTERS, 99 leads to state 3 and 98 to the menu.
     * Any other value restarts at team 0; state 10 puts it back to 6.
     */
    public static int defaultRank = 6;
    
    
    /**
     * Each pass runs the current state. States ending in continue do their own waiting, while
     * cases 3 and 4 break to the shared wait and repaint at the end of the loop.
     */
    public final GameApp update() throws Exception {
        while (true) {
            switch (state) {
                // Ticks until activeLayer is -1, which this method never sets itself, and at least
                // four ticks have passed. It then moves to state 1, loads asset set 2 and plays
                // effect 7.
                case 0:
                    {
                        if (confirmed && fadeLevel == 0 && colorPhase >= 4) {
                            confirmed = false;
                        }
                        
                        waitFrame(100L);
                        colorPhase++;
                        
                        repaintFrame();
                        
                        if (activeLayer == -1 && colorPhase >= 4) {
                            state = 1;
                            MainMidlet.loadStageAssets(2, null);
                            effects[7].play(0);
                            drawNpcs(characterFrames, 3, null);
                        }
                        continue;
                    }

                // Rotates heading once when bossVars is set after three ticks, then keeps
                // repainting and calling requestReset every tick. Nothing here leaves state 1.
                case 1:
                    {
                        if (bossVars && colorPhase >= 3) {
                            bossVars = false;
                            
                            if (direction == 1) {
                                // Steps back one place around 8, skipping emptySlots[0]. With
                                // heading 0 and slot 7 the candidate (0 - 1 + 8) % 8 is 7, which
                                // is skipped, so (0 - 2 + 8) % 8 = 6.
                                heading = ((((heading - 1 + 8) % 8 != emptySlots[0]) ? heading - 1 : heading - 2) + 8) % 8;
                            } else if (direction == -1) {
                                // Forward step with the same skip. With heading 6 and slot 7 the
                                // candidate 7 is skipped, so heading becomes (6 + 2) % 8 = 0.
                                heading = (((heading + 1) % 8 != emptySlots[0]) ? heading + 1 : heading + 2) % 8;
                            }
                        }
                    
                        waitFrame(100L);
                        colorPhase++;
                        
                        repaintFrame();
                        
                        requestReset();
                        continue;
                    }

                // Waits for a key, then starts state 5 on this same instance with colorPhase back
                // at 0.
                case 2:
                    drawNpcs(characterFrames, 2, null);
                    MainMidlet.loadStageAssets(2, null);
                    
                    while (true) {
                        resetInput();
                        
                        do {
                            waitFrame(100L);
                            colorPhase++;
                        } while (inputAction == 0);
                        
                        // Setting colorPhase to 25 means the next press sees a count of at least
                        // 26 and passes this check.
                        if (colorPhase >= 23) {
                            break;
                        }
                        // A key press that came too early needs a second one
                        colorPhase = 25;
                    }
                    
                    colorPhase = 0;
                    state = 5;
                    MainMidlet.loadStageAssets(3, null);
                    continue;

                // Plays effect 3 when blockCounts[0] is 1 or 2, otherwise effect 4. It then holds
                // until more than 50 ticks have passed and a key is down, and reaches state 10
                // through the shared wait.
                case 3:
                    {
                        Sound.stopCurrent();
                        
                        (blockCounts[0] != 1 && blockCounts[0] != 2 
                            ? effects[4]
                            : effects[3]
                        ).play(1);
                        
                        resetInput();
                        
                        do {
                            waitFrame(100L);
                            colorPhase++;
                        } while (colorPhase <= 50 || inputAction == 0);
                        
                        Sound.stopCurrent();
                        // state is 0 while clearState runs and 10 afterwards; state 7 uses the
                        // same three steps to reach the menu.
                        state = 0;
                        clearState();
                        state = 10;
                        MainMidlet.loadStageAssets(1, null);
                        break;
                    }

                // Idle state: only the shared wait and repaint at the end of the loop run.
                case 4:
                    break;

                case 5:
                    {
                        setLabels("\u9078\u55ae", "\u8cc7\u8a0a");
                        
                        prepareDeal();
                        
                        // comboStep is the sum of three nextRandom(0, 6) results, and idleTicks2 =
                        // (comboStep - 1) % 4. For example, 3 + 5 + 2 = 10 gives 9 % 4 = 1; Java's
                        // remainder keeps the sign, so a sum of 0 would give -1.
                        dealA = nextRandom(0, 6);
                        dealB = nextRandom(0, 6);
                        dealC = nextRandom(0, 6);
                        comboStep = dealA + dealB + dealC;
                        idleTicks2 = (comboStep - 1) % 4;
                        
                        // Reset the round state
                        cells[0] = 144;
                        // Builds four entries for each of 34 kinds k = idx / 4, valued (k / 9) *
                        // 10 + k % 9, giving 0-8, 10-18, 20-28 and 30-36. For example, idx 40
                        // gives k 10 and value 11, and idx 135 gives k 33 and value 36. The loop
                        // fills cells[1] through cells[136].
                        for (int idx  = 0; idx < 136; idx++) {
                            cells[idx + 1] = (idx/4)/9 * 10 + ((idx/4) - ((idx/4)/9)*9);
                        }
                        // cells[137] to cells[144] get 40 to 47, one of each. These are the only
                        // values above 39, and the turn step sets them aside into blockStats when
                        // drawn.
                        for (int idx  = 137; idx < 145; idx++) {
                            cells[idx] = idx - 97;
                        }
                        // Only the row-0 counts are cleared. Rows 1 to 8 are overwritten in order
                        // as the counts grow again.
                        for (int idx  = 0; idx < 4; idx++) {
                            columnSizes[idx] = 0;
                            blockStats[0][idx] = 0;
                        }
                        blocked = false;
                        dirty = false;
                        finished = false;
                        animating = false;
                        active = false;
                        locked = false;
                        hoverIndex = 0;
                        busy = 0;
                        discardPile[0] = 0;
                        cursor2 = 5;
                        cursor = 16;
                        currentColumn = MainMidlet.playerState.seat;
                        choices[0] = 0;
                        activePile = 0;
                        counter = 0;
                        hoverIndex = 0;
                        dealInitialTiles();
                        
                        // Runs one phase step and one repaint per pass until state becomes 10, or
                        // 6 breaks out.
                        do {
                            int theColor;
                            
                            switch (phase) {
                                case 1:
                                    waitFrame(400L);
                                    break;

                                case 2:
                                    {
                                        // Dealing animation, one step per frame
                                        if (lastCard < 44) {
                                            // lastCard starts at 0 on a new instance.
                                            // normalizeGrid runs once, at step 31 of 44, and the
                                            // sound is cut at ticks 20, 24, 27 and 30.
                                            theColor = colorPhase;
                                            
                                            if (theColor == 20 || 
                                                theColor == 24 || 
                                                theColor == 27 || 
                                                theColor == 30) {
                                                Sound.stopCurrent();
                                            }
                                            
                                            lastCard++;
                                            
                                            if (lastCard == 31) {
                                                normalizeGrid();
                                            }
                                        } else {
                                            // Because the increment below still runs, the turn
                                            // phase starts with colorPhase at 1.
                                            phase = 5;
                                            colorPhase = 0;
                                        }
                                        
                                        colorPhase++;
                                    }

                                    
                                     waitFrame(100L);
                                    break;

                                case 3:
                                    waitFrame(100L);
                                    break;

                                // The branches are exclusive: while an animation runs, no pending
                                // action, opponent turn or draw is handled on that tick.
                                case 5:
                                    {
                                        if (animating2) {
                                            if (animStep < 25) {
                                                animStep++;
                                            } else {
                                                animStep = 0;
                                                animating2 = false;
                                            }
                                        } else if (text3Len != 0) {
                                            // Code 5 only plays effect 2 and, when vibration is
                                            // on, vibrates for 1200. It matches no case in the
                                            // switch below.
                                            if (text3Len == 5) {
                                                Sound.stopCurrent();
                                                
                                                (effects[2]).play(1);
                                                
                                                if (MainMidlet.vibrationOn) {
                                                    Sound.vibrate(1200);
                                                }
                                            }
                                            
                                            waitFrame(400L);
                                            
                                            // Codes 1, 2 and 4 take the acting seat from
                                            // hoverIndex and set hoverIndex to -1 so it is not
                                            // used twice. Code 3 acts on the current seat. Each
                                            // starts a 26-tick animation with its own actionCode.
                                            switch (text3Len) {
                                                case 1:
                                                    currentColumn = hoverIndex;
                                                    hoverIndex = -1;
                                                    addPong(currentColumn);
                                                    actionCode = 1;
                                                    animFrame = currentColumn;
                                                    animating2 = true;
                                                    break;

                                                case 2:
                                                    currentColumn = hoverIndex;
                                                    hoverIndex = -1;
                                                    drawTile(currentColumn);
                                                    actionCode = 2;
                                                    animFrame = currentColumn;
                                                    animating2 = true;
                                                    break;

                                                case 3:
                                                    declareKong(currentColumn);
                                                    actionCode = 7;
                                                    animFrame = currentColumn;
                                                    animating2 = true;
                                                    break;

                                                case 4:
                                                    currentColumn = hoverIndex;
                                                    hoverIndex = -1;
                                                    placeGroup(currentColumn);
                                                    actionCode = 0;
                                                    animFrame = currentColumn;
                                                    animating2 = true;
                                                    break;

                                                default:
                                                    break;
                                            }
                                            
                                            text3Len = 0;
                                        } else if (currentColumn != 0) {
                                            playOpponentTurn();
                                        } else if (busy == 0) {
                                            busy = 1;
                                            grid[16][0] = drawPoolTile();
                                            
                                            // A value above 39 goes into the next row of
                                            // blockStats column 0, and busy returns to 0 so a
                                            // replacement is drawn next tick. The eighth such
                                            // value finishes the round for seat 0 with counter -1.
                                            // Otherwise the win check runs, then remaining 0 leads
                                            // to phase 11.
                                            if (grid[16][0] > 39) {
                                                (blockStats[0][0])++;
                                                blockStats[blockStats[0][0]][0] = grid[16][0];
                                                busy = 0;
                                                
                                                if (blockStats[0][0] == 8) {
                                                    finishRound(0);
                                                    counter = -1;
                                                } else if (checkWinCondition()) {
                                                    finishRound(0);
                                                } else if (remaining == 0) {
                                                    phase = 11;
                                                    colorPhase = 0;
                                                }
                                            }
                                            
                                            cardValue = grid[16][currentColumn];
                                            
                                            // With power_var set, done is true during the wait. If
                                            // checkMoveSafe then fails, the method sets
                                            // inputAction to 8 itself.
                                            if (power_var) {
                                                done = true;
                                                waitSeconds();
                                                done = false;
                                                active = checkMoveSafe();
                                                if (!active) {
                                                    inputAction = 8;
                                                }
                                            } else {
                                                // Otherwise collectMatches and checkMoveSafe set
                                                // animating and active. chooseDiscard runs only when
                                                // the seat is not already marked in characterFrames
                                                // column 1, and the mark is read again after it.
                                                animating = collectMatches();
                                                active = checkMoveSafe();
                                                
                                                if (!power_var && (characterFrames[currentColumn][1]) == 1) {
                                                    blocked = true;
                                                }
                                                if ((characterFrames[currentColumn][1]) != 1) {
                                                    chooseDiscard(currentColumn);
                                                    if ((characterFrames[currentColumn][1]) == 1) {
                                                        blocked = true;
                                                    }
                                                }
                                            }
                                            
                                            // A match, a safe move or a block moves to phase 7,
                                            // which only the default branch handles; this method
                                            // never sets phase back to 5.
                                            if (animating || active || blocked) {
                                                phase = 7;
                                            }
                                        }
                                        
                                        if (currentColumn == 0 && busy == 1) {
                                            idleTicks++;
                                        }
                                        
                                        colorPhase++;
                                        
                                        // Every idlePeriod waiting ticks, an idle animation starts
                                        // with actionCode 9 and animFrame from nextRandom(1, 4),
                                        // unless isHintShown is set.
                                        if (currentColumn == 0 && busy == 1 && idleTicks % idlePeriod == 0 && !isHintShown) {
                                            actionCode = 9;
                                            animFrame = nextRandom(1, 4);
                                            animating2 = true;
                                        }
                                        
                                        // While discardPile[0] is at most 8: at exactly 1 with the
                                        // player's seat marked, pairTable[seat][0] is set.
                                        // Otherwise every marked seat with columnSizes 0 and no
                                        // column-0 flag gets pairTable[idx][1].
                                        if (discardPile[0] <= 8) {
                                            if (discardPile[0] == 1 && (characterFrames[MainMidlet.playerState.seat][1]) == 1) {
                                                (pairTable[MainMidlet.playerState.seat][0]) = 1;
                                            } else {
                                                for (int idx = 0; idx <= 3; idx++) {
                                                    if (columnSizes[idx] == 0 && (characterFrames[idx][1]) == 1 && (pairTable[idx][0]) != 1) {
                                                        (pairTable[idx][1]) = 1;
                                                    }
                                                }
                                            }
                                        }
                                        
                                        // Leaving the switch here skips the wait; the repaint
                                        // still runs and the do-while then ends on state 10.
                                        if (state == 10) {
                                            break;
                                        }
                                    }

                                    
                                     waitFrame(100L);
                                    break;

                                // Waits for inputAction or inputCode, stopping a running animation
                                // after 10 ticks, then moves to phase 13.
                                case 11:
                                    Sound.stopCurrent();
                                    colorPhase = 0;
                                    resetInput();
                                    do {
                                        waitFrame(100L);
                                        colorPhase++;
                                        if (animating2 && colorPhase > 10) {
                                            animating2 = false;
                                        }
                                    } while (inputAction == 0 && inputCode == 0);
                                    phase = 13;
                                    break;

                                // state is still 5, so the new instance deals a fresh round with
                                // phase back at 2.
                                case 13:
                                    clearState();
                                    return new Progress();

                                case 15:
                                    break;

                                // Phase 7 and any other unlisted value only count ticks and finish
                                // a running animation.
                                default:
                                {
                                    colorPhase++;
                                    if (animating2) {
                                        if (animStep < 25) {
                                            animStep++;
                                        } else {
                                            animStep = 0;
                                            animating2 = false;
                                        }
                                    }
                                }

                                
                                     waitFrame(100L);
                                break;
                                
                                }
                            
                            // State 6 leaves the round loop without a repaint; case 6 then takes
                            // over.
                            if (state == 6) {
                                break;
                            }
                            
                                repaintFrame();
                        } while (state != 10);
                        continue;
                    }

                // Waits and repaints every tick; update() has no transition out of state 6.
                case 6:
                    {
                        waitFrame(100L);
                        repaintFrame();
                        continue;
                    }

                case 7:
                    {
                        if (MainMidlet.isAuthorized) {
                            showFatalError(MainMidlet.protectedItemIds, "\u611f\u8b1d\u60a8\u7684\u8a66\u73a9, \u60f3\u73a9\u6700\u5b8c\u6574\u7684\u904a\u6232, \u8acb\u6309\u78ba\u5b9a\u9375\u9023\u7d50\u4e0b\u8f09\u7db2\u9801.");
                        }
                        // The 1000 wait runs once, before the first transfer step, whenever
                        // doneFlag is set.
                        if (doneFlag) {
                            waitFrame(1000L);
                            doneFlag = false;
                        }
                        // Move the pending score changes into the balances step by step
                        for (int idx = 0; idx <= 4; idx++) {
                            // Each tick moves the largest fitting chunk, 10000, 1000 or 100, per
                            // entry. For example, -2300 becomes -1300, -300, -200, -100 and 0 over
                            // five ticks while the balance drops by 2300. Amounts smaller than 100
                            // in size are never moved.
                            if (bonusValues[idx] < 0) {
                                if (bonusValues[idx] <= -10000) {
                                    (bonusValues[idx]) += 10000;
                                    (balances[idx]) -= 10000;
                                } else if (bonusValues[idx] <= -1000) {
                                    (bonusValues[idx]) += 1000;
                                    (balances[idx]) -= 1000;
                                } else if (bonusValues[idx] <= -100) {
                                    (bonusValues[idx]) += 100;
                                    (balances[idx]) -= 100;
                                }
                            } else {
                                if (bonusValues[idx] >= 10000) {
                                    (bonusValues[idx]) -= 10000;
                                    (balances[idx]) += 10000;
                                } else if (bonusValues[idx] >= 1000) {
                                    (bonusValues[idx]) -= 1000;
                                    (balances[idx]) += 1000;
                                } else if (bonusValues[idx] >= 100) {
                                    (bonusValues[idx]) -= 100;
                                    (balances[idx]) += 100;
                                }
                            }
                            // Balances stop at 0, but the loss is still taken out of bonusValues,
                            // so the part below zero is dropped.
                            if (balances[idx] < 0) {
                                balances[idx] = 0;
                            }
                        }
                       
                         waitFrame(100L);
                        
                        // Only entries 0 to 3 are waited for; entry 4 is moved but not checked.
                        if (bonusValues[0] == 0 && bonusValues[1] == 0 && bonusValues[2] == 0 && bonusValues[3] == 0) {
                            // && binds before ||. choosing is set when activePile is not the
                            // player's seat, the seat is 3, the team is the last one and
                            // bonusCounts[1] is zero, or when any start value is 0 or less.
                            if (activePile != MainMidlet.playerState.seat && MainMidlet.playerState.seat == 3 && activeTeam == NUM_CHARACTERS - 1 && bonusCounts[1] == 0 || MainMidlet.playerState.startHealth <= 0 || MainMidlet.playerState.startEnergy <= 0 || MainMidlet.playerState.startAmmo <= 0 || MainMidlet.playerState.startScore <= 0) {
                                choosing = true;
                            }
                            waitFrame(100L);
                            
                            // Without a key the state repeats; with all pending values at zero,
                            // only the waits run.
                            if ( inputAction == 0 &&  inputCode == 0) {
                                continue;
                            }
                            
                            Sound.stopCurrent();
                            
                            clearState();
                            state = 5;
                            // advanceRound runs only when activePile is not the player's seat.
                            if (activePile != MainMidlet.playerState.seat) {
                                advanceRound();
                            }
                            
                            // A start value at or below 0 forces activeTeam to NUM_CHARACTERS, so
                            // the checks below treat the last team as passed.
                            if (MainMidlet.playerState.startHealth <= 0 || MainMidlet.playerState.startEnergy <= 0 || MainMidlet.playerState.startAmmo <= 0 || MainMidlet.playerState.startScore <= 0) {
                                activeTeam = NUM_CHARACTERS;
                            }
                            
                            // Past the last team, defaultRank 99 goes to state 3 and 98 to the
                            // menu. Any other value reloads pile rules, resets board and power,
                            // and starts again at team 0 through state 2. Before the last team,
                            // the next round starts on a new instance in state 5.
                            if ((bonusCounts[1]) == 0) {
                                if (activeTeam >= NUM_CHARACTERS) {
                                    if (defaultRank == 99) {
                                        colorPhase = 0;
                                        state = 3;
                                        MainMidlet.loadStageAssets(5, null);
                                        continue;
                                    }
                                    if (defaultRank == 98) {
                                        state = 0;
                                        clearState();
                                        state = 10;
                                        MainMidlet.loadStageAssets(1, null);
                                        continue;
                                    }
                                    loadPileRules();
                                    resetBoard();
                                    MainMidlet.playerState.power = 0;
                                    activeTeam = 0;
                                    state = 2;
                                    
                                    MainMidlet.loadStageAssets(3, null);
                                    return new Progress();
                                }
                                
                                MainMidlet.loadStageAssets(3, null);
                                return new Progress();
                            }
                            // With bonusCounts[1] nonzero, play goes on only while all four start
                            // values are positive; otherwise the session resets through state 10.
                            if (MainMidlet.playerState.startHealth > 0 && MainMidlet.playerState.startEnergy > 0 && MainMidlet.playerState.startAmmo > 0 && MainMidlet.playerState.startScore > 0) {
                                
                                MainMidlet.loadStageAssets(3, null);
                                return new Progress();
                            }
                            state = 0;
                            clearState();
                            state = 10;
                            MainMidlet.loadStageAssets(1, null);
                        }
                        continue;
                    }

                // Waits and repaints every tick; update() has no transition out of state 8.
                case 8:
                    {
                        waitFrame(100L);
                        repaintFrame();
                        continue;
                    }

                // Statics survive every new Progress, so they are set back to their first values
                // before the menu is returned. Resetting emptySlots to -1 makes the state 1
                // rotation a plain step again.
                case 10:
                    clearSlots(-1);
                    mainSelection = 0;
                    fadeLevel = 0;
                    activeLayer = 1;
                    isWinPanel = false;
                    isLosePanel = false;
                    duplicateFlag = false;
                    rosterSelection = 0;
                    selectedPlayerB = 0;
                    defaultRank = 6;
                    activeTeam = 0;
                    
                    state = 0;
                    clearState();
                    
                    for (int idx = 0; idx < 4; idx++) {
                        blockStats[0][idx] = 0;
                    }
                    for (int idx = 0; idx <= 3; idx++) {
                        emptySlots[idx] = -1;
                    }
                    
                    return new MenuScreen(0);

                default:
                    continue;
            }
            // Reached only through the breaks in cases 3 and 4.
            waitFrame(100L);
            repaintFrame();
        }
    }
}
