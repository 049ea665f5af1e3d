/*
 * Runs one tile-game screen as a polling state machine. The static `state` picks the branch, and
 * each pass sleeps about 100 ms and calls handleInput, which can change `state` or `mode`. State 0
 * waits for the start signal. State 1 moves a selection cursor over eight slots. State 2 is a
 * short intro. State 5 builds the 144-tile wall and runs an inner deal/play loop driven by `mode`.
 * State 7 counts scores up, ranks the seats and advances the match progression in `gameType`.
 * State 3 is an ending screen, and state 10 clears the static match data and returns a
 * StageScreen. runStateMachine returns the next GameScreen to show, or null if anything throws.
 */
package unnamed;

/**
 * Returning `new MainMenu()` gives a fresh instance with every instance field at its initial
 * value, including `mode` back at 2. The static fields (`state`, `gameType`, `counts`,
 * `handCodes`, `seatTable`, `blockedSlots`, `debugLevel`) carry over into that instance, so the
 * new screen resumes in whatever state this one set.
 */
public final class MainMenu extends GameScreen {

    /**
     * States 0, 1, 6 and 7 consume this flag on their next pass and open a SplashScreen whose
     * parent is this screen. States 0 and 1 build it from screens[7], and states 6 and 7 build it
     * from screens[5].
     */
    public boolean openDialog = false;

    public static MidiPlayer[] screens;
    public static String[] labels;
    public static Sprite[] sprites;
    /**
     * Static, so it survives the creation of a new MainMenu. The next instance's runStateMachine
     * begins in the branch this one left set, which is how the return at the end of a hand lands
     * straight back in state 5.
     */
    public static short state = 0;
    /**
     * Gates the logging of exceptions caught in the play loop and score loop. When false, those
     * exceptions are swallowed silently.
     */
    private boolean dropPending = false;
    /**
     * Sub-phase of state 5. Value 2 deals, 5 plays turns, 11 waits at the end of the wall and 13
     * restarts the screen. Values 1 and 3 only pause, 15 does nothing, and anything else, 7
     * included, runs the default branch.
     */
    private int mode = 2;
    /**
     * Index 0 holds the tile count, 144. Indices 1 to 136 hold four copies of each suited code
     * (tens digit is the suit, units the rank), and indices 137 to 144 hold codes 40 to 47.
     */
    private int[] cells = new int[145];
    /**
     * Checked after each human draw. When it is 0 the hand ends by switching `mode` to 11.
     */
    private int remaining;
    /**
     * Row 16 receives the tile just drawn. slots[16][0] is written by drawPiece, and
     * slots[16][turn] is copied into `counter`.
     */
    private int[][] slots = new int[17][4];
    /**
     * handCodes[0][seat] is a per-seat count. Rows 1 to 8 store drawn codes above 39, so at most
     * eight fit, and reaching eight triggers lockPiece(0).
     */
    public static int[][] handCodes = new int[9][4];
    private int[] buffer = new int[17];
    private int[] cellOwners = new int[90];
    private int[] columnStart = new int[4];
    private boolean canHu;
    private boolean canWin;
    private boolean active;
    private boolean canKong;
    private boolean canPass;
    private boolean declared;
    private int phase;
    private int activeColumn;
    private int col;
    private int dealCount;
    private int turn;
    private int cursor;
    private int busy2;
    private int highlightIndex;
    private int nextMove;
    private int index = -1;
    private int counter;
    private int[] extraTiles = new int[5];
    private int hitCount = 0;
    private int missCount = 0;
    /**
     * Indexed by seat. Column 0 and column 1 are set to 1 by the end-of-frame check in mode 5.
     */
    private int[][] locked;
    /**
     * Column 0 is the seat number, 0 to 3. A value of 1 in column 1 makes the play loop skip
     * chooseDiscard for that seat, set `canWin`, and possibly set `locked` entries.
     */
    public static int[][] seatTable = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    private boolean scoreDelayPending;
    /**
     * Only element 0 is consulted, as the one slot the state-1 cursor jumps over. -1 matches no
     * index from 0 to 7, so nothing is skipped after state 10 resets it.
     */
    private static int[] blockedSlots = {-1, -1, -1, -1};
    /**
     * Shared frame counter advanced about every 100 ms. It is zeroed at several transitions so
     * that tick thresholds measure time spent in the current phase.
     */
    private int tick;
    private int[] buffer2;
    private int[] declaredTiles;
    private boolean rankingReady;
    /**
     * Incremented on every frame that the state-7 ranking block runs. It selects the
     * `levelBonus`/`altMarker` and `bonusA`/`bonusB` values.
     */
    private int comboCount;
    private int bonusA;
    private int bonusB;
    private int[] placings;
    private int levelBonus;
    private int altMarker;
    private int currentPick;
    private boolean isEnding;
    private int levelScore;
    private int highScore;
    private int rollC;
    private boolean busy;
    private int direction;
    /**
     * counts[1] == 0 switches on the match-progression branch in state 7. Any other value makes
     * each finished hand either replay or end the match.
     */
    public static int[] counts = new int[3];
    private static int bankedPoints = 0;
    private static int lockCount = 0;
    private static int defaultFocus = 1;
    private static boolean debugP = false;
    private static boolean debugQ = false;
    private static boolean debugR = false;
    private static int extraA = 0;
    private static int extraB = 0;
    private int[] colorIndices;
    private int[] bonusTiles;
    private int[] pool;
    /**
     * When set, `animFrame` counts from 0 to 25 one frame at a time, then both reset. In mode 5
     * nothing else happens while it is set.
     */
    private boolean animating;
    private int hoverX;
    private int animationStep;
    private int animFrame;
    private int idleTicks;
    private int frameDelay;
    private boolean idleHintOff;
    private boolean autoPlay;
    /**
     * Lets the gameType progression in state 7 run once per result. The ranking block repeats
     * every frame, and this flag is cleared after the first pass.
     */
    private boolean ended;
    private boolean frozen;
    public static int difficulty = 8;
    public static int debugLevel = 0;
    /**
     * Progression value starting at 6. State 7 moves it among 6 to 10 after each qualifying
     * result. 99 leads to the ending state 3 and 98 leads straight to state 10.
     */
    public static int gameType = 6;
    public static int exchangeCount = 0;
    /**
     * When set, the end of a match goes to state 10 instead of a new intro, and state 10 opens a
     * ShopMenu before returning.
     */
    private boolean exitToShop;
    public String debugTag;


    /**
     * Loops until a branch returns a screen. Branches that end with `continue` do their own
     * sleeping, and only `break` (states 3 and 4) reaches the shared sleep and handleInput at the
     * bottom. Any exception ends the loop with a null result.
     */
    public final GameScreen runStateMachine() throws Exception {
        try {
            // Played once on entry, before any state runs, with argument 0, whereas the other cues
            // in this method pass 1.
            screens[7].play(0);

            while (true) {
                switch (state) {
                    case 0: {
                        if (this.openDialog) {
                            this.openDialog = false;
                            SplashScreen dialog;
                            (dialog = new SplashScreen(MainMenu.screens[7])).parent = this;
                            GameScreen.open(dialog);
                        }

                        // `busy` is cleared only after at least four frames and once `lockCount`
                        // is zero.
                        if (busy && lockCount == 0 && tick >= 4) {
                            busy = false;
                        }

                        GameScreen.sleep(100L);
                        ++tick;
                        this.handleInput();
                        // Leaving state 0 needs `defaultFocus` at -1 and at least four frames,
                        // about 400 ms. `defaultFocus` is reset to 1 in state 10.
                        if (defaultFocus == -1 && tick >= 4) {
                            state = 1;
                            Assets.playTrack(2, null);
                            loadTiles(seatTable, 3, null);
                            // Sprite 0 is preloaded only when the assets are ready and
                            // ShopMenu.unlockStage is 1.
                            if (Assets.isReady && ShopMenu.unlockStage == 1) {
                                ShopMenu.loadSprite(0);
                            }
                        }
                        continue;
                    }

                    case 1: {
                        if (this.openDialog) {
                            this.openDialog = false;
                            SplashScreen dialog;
                            (dialog = new SplashScreen(MainMenu.screens[7])).parent = this;
                            GameScreen.open(dialog);
                        }

                        // A pending move is applied only after three frames. The flag is cleared
                        // first so the move happens once.
                        if (this.isEnding && tick >= 3) {
                            this.isEnding = false;
                            if (this.direction == 1) {
                                // skip the blocked slot when stepping backwards
                                int step;
                                // Adding 8 before the remainder keeps the left operand
                                // non-negative, because Java's % keeps the sign. For example, with
                                // currentPick 0 and blockedSlots[0] 7, (0-1+8)%8 is 7, so step is
                                // 2 and the pick becomes (0-2+8)%8 = 6.
                                if ((this.currentPick - 1 + 8) % 8 != blockedSlots[0]) {
                                    step = 1;
                                } else {
                                    step = 2;
                                }

                                this.currentPick = (this.currentPick - step + 8) % 8;
                            } else if (this.direction == -1) {
                                // skip the blocked slot when stepping forwards
                                int step;
                                // For example, with currentPick 6 and blockedSlots[0] 7, (6+1)%8
                                // is 7, so step is 2 and the pick wraps to (6+2)%8 = 0. Only one
                                // blocked slot is ever jumped.
                                if ((this.currentPick + 1) % 8 != blockedSlots[0]) {
                                    step = 1;
                                } else {
                                    step = 2;
                                }

                                this.currentPick = (this.currentPick + step) % 8;
                            }
                        }

                        GameScreen.sleep(100L);
                        ++tick;
                        this.handleInput();
                        this.refresh();
                        continue;
                    }

                    case 2: {
                        loadTiles(seatTable, 2, null);
                        Assets.playTrack(2, null);

                        // The do-while always sleeps at least once and then waits for a non-zero
                        // resultCode. If that arrives before tick 23, tick jumps to 25 and the
                        // frame is prepared and awaited once more, and the second pass always
                        // breaks because 25 is at least 23.
                        while (true) {
                            GameScreen.prepareFrame();

                            do {
                                GameScreen.sleep(100L);
                                ++tick;
                            } while (GameScreen.resultCode == 0);

                            if (tick >= 23) {
                                break;
                            }

                            tick = 25;
                        }

                        // tick is zeroed so the dealing in mode 2 counts its sound cues from the
                        // start of state 5.
                        tick = 0;
                        state = 5;
                        Assets.playTrack(3, null);
                        continue;
                    }

                    case 3: {
                        MidiPlayer.stopCurrent();
                        // Placings 1 and 2 choose the screens[3] cue, and any other placing for
                        // seat 0 chooses screens[4].
                        if (this.placings[0] == 1 || this.placings[0] == 2) {
                            screens[3].play(1);
                        } else {
                            screens[4].play(1);
                        }

                        GameScreen.prepareFrame();

                        // The loop needs both more than 50 frames and a non-zero resultCode. Since
                        // tick is zeroed before state 3 is entered, the ending shows for at least
                        // about 5.1 seconds.
                        do {
                            GameScreen.sleep(100L);
                            ++tick;
                        } while (tick <= 50 || GameScreen.resultCode == 0);

                        MidiPlayer.stopCurrent();
                        state = 0;
                        this.reset();
                        state = 10;
                        Assets.playTrack(1, null);
                        // The break reaches the shared sleep and handleInput, and the next pass
                        // handles state 10.
                        break;
                    }

                    // No work of its own; each pass only runs the shared sleep and handleInput.
                    case 4:
                        break;

                    case 5: {
                        MidiPlayer.stopCurrent();
                        ((GameScreen) this).showScreen("選單", "資訊");
                        // Three randomInt(0, 6) rolls are summed into hitCount, and missCount is
                        // (sum - 1) % 4. For example, rolls 2, 5 and 3 give 10 and then 1. A sum
                        // of 0 would give -1, because Java's remainder keeps the sign.
                        this.levelScore = GameScreen.randomInt(0, 6);
                        this.highScore = GameScreen.randomInt(0, 6);
                        this.rollC = GameScreen.randomInt(0, 6);
                        this.hitCount = this.levelScore + this.highScore + this.rollC;
                        this.missCount = (this.hitCount - 1) % 4;
                        // 144 is the total of the 136 suited tiles plus the 8 extra tiles filled
                        // in below.
                        this.cells[0] = 144;

                        for (int i = 0; i < 136; i++) {
                            // i/4 gives the tile kind from 0 to 33, and kind/9 becomes the tens
                            // digit while kind%9 becomes the units. For example, i=36 gives kind 9
                            // and code 10, and i=135 gives kind 33 and code 36, so the fourth suit
                            // only reaches ranks 0 to 6.
                            this.cells[i + 1] = i / 4 / 9 * 10 + (i / 4 - i / 4 / 9 * 9);
                        }

                        for (int i = 137; i < 145; i++) {
                            // i - 97 maps indices 137 to 144 onto codes 40 to 47. These are the
                            // codes the human draw path treats as special with its `> 39` test.
                            this.cells[i] = i - 97;
                        }

                        for (int i = 0; i < 4; ++i) {
                            // handCodes[0][i] is each seat's count of special codes. Zeroing it
                            // empties the rows 1 to 8 as far as the count is concerned.
                            this.columnStart[i] = 0;
                            handCodes[0][i] = 0;
                        }

                        this.canWin = false;
                        this.declared = false;
                        this.canKong = false;
                        this.active = false;
                        this.canPass = false;
                        this.canHu = false;
                        this.nextMove = 0;
                        this.busy2 = 0;
                        this.cellOwners[0] = 0;
                        this.highlightIndex = 5;
                        this.cursor = 16;
                        // The hand opens on the seat stored in RoundState.seat, and seat 0 is the
                        // one that draws through the human path below.
                        this.turn = RoundState.seat;
                        this.extraTiles[0] = 0;
                        this.col = 0;
                        this.activeColumn = 0;
                        this.nextMove = 0;
                        // Runs after `cells` is filled and the round flags are cleared, so it sees
                        // the complete wall.
                        this.initDeck();

                        // Repeats once per frame until `state` becomes 10. The loop also breaks
                        // when handleInput or a branch sets `state` to 6, after which the outer
                        // loop runs state 6.
                        do {
                            switch (this.mode) {
                                case 1:
                                    GameScreen.sleep(400L);
                                    break;

                                case 2:
                                    // Dealing lasts 44 frames, about 4.4 seconds. At ticks 20, 24,
                                    // 27 and 30 the screens[8] cue restarts, and on the 31st frame
                                    // checkOverflow runs once.
                                    if (this.dealCount < 44) {
                                        if (tick == 20 || tick == 24 || tick == 27 || tick == 30) {
                                            MidiPlayer.stopCurrent();
                                            screens[8].play(1);
                                        }

                                        ++this.dealCount;
                                        if (this.dealCount == 31) {
                                            this.checkOverflow();
                                        }
                                    } else {
                                        // Play begins, and tick restarts from 0 for the play loop.
                                        this.mode = 5;
                                        tick = 0;
                                    }

                                    ++tick;
                                    GameScreen.sleep(100L);
                                    break;

                                case 3:
                                    GameScreen.sleep(100L);
                                    break;

                                case 5:
                                    // The order of precedence is a running animation first, then a
                                    // pending claim in `phase`, then a computer turn (`turn` is
                                    // not 0), and then the human draw. Only one of these runs per
                                    // frame.
                                    if (this.animating) {
                                        if (this.animFrame < 25) {
                                            ++this.animFrame;
                                        } else {
                                            this.animFrame = 0;
                                            this.animating = false;
                                        }
                                    } else if (this.phase != 0) {
                                        // Phase 5 plays the screens[2] cue and, if enabled,
                                        // vibrates for 1200. Other phases play screens[1] unless
                                        // autoPlay is on. Every phase then pauses for 400 ms.
                                        if (this.phase == 5) {
                                            MidiPlayer.stopCurrent();
                                            screens[2].play(1);
                                            if (RoundState.vibrationEnabled) {
                                                MidiPlayer.vibrate(1200);
                                            }
                                        } else if (!this.autoPlay) {
                                            screens[1].play(1);
                                        }

                                        GameScreen.sleep(400L);

                                        try {
                                            // Phases 1, 2 and 4 hand the turn to `nextMove` and
                                            // set `nextMove` to -1 before resolving. Phase 3
                                            // resolves for the current turn, and phase 5 has no
                                            // case, so it is only cleared.
                                            switch (this.phase) {
                                                case 1:
                                                    this.turn = this.nextMove;
                                                    this.nextMove = -1;
                                                    this.chooseOption(this.turn);
                                                    this.animationStep = 1;
                                                    this.hoverX = this.turn;
                                                    this.animating = true;
                                                    break;

                                                case 2:
                                                    this.turn = this.nextMove;
                                                    this.nextMove = -1;
                                                    this.claimPon(this.turn);
                                                    this.animationStep = 2;
                                                    this.hoverX = this.turn;
                                                    this.animating = true;
                                                    break;

                                                case 3:
                                                    this.resolveMeld(this.turn);
                                                    this.animationStep = 7;
                                                    this.hoverX = this.turn;
                                                    this.animating = true;
                                                    break;

                                                case 4:
                                                    this.turn = this.nextMove;
                                                    this.nextMove = -1;
                                                    this.rearrangeTriple(this.turn);
                                                    this.animationStep = 0;
                                                    this.hoverX = this.turn;
                                                    this.animating = true;
                                            }

                                            // Reached only when the resolver returns normally. If
                                            // it throws, `phase` stays set, so the same claim
                                            // plays its cue and is retried on the next frame.
                                            this.phase = 0;
                                        } catch (Exception ex) {
                                            if (this.dropPending) {
                                                GameScreen.log(" perform state = run Ai_cpmode Exception>" + ex.toString() + "     paintException==>" + this.debugTag);
                                            }
                                        }
                                    } else if (this.turn != 0) {
                                        try {
                                            // Computer seats take their whole turn inside aiMain.
                                            // An exception only skips this frame and is logged if
                                            // `dropPending` is set.
                                            this.aiMain();
                                        } catch (Exception ex) {
                                            if (this.dropPending) {
                                                GameScreen.log(" perform state = run aiMain() Exception>" + ex.toString() + "     paintException==>" + this.debugTag);
                                            }
                                        }
                                    } else if (this.busy2 == 0) {
                                        try {
                                            // Set before drawing so that later frames of the same
                                            // turn do not draw again. The special-code branch puts
                                            // it back to 0 to draw a replacement on the next
                                            // frame.
                                            this.busy2 = 1;
                                            this.slots[16][0] = this.drawPiece();
                                            // Codes above 39 are recorded in the next free
                                            // handCodes row for seat 0, using handCodes[0][0] as
                                            // the row number. An eighth code calls lockPiece(0)
                                            // and sets `activeColumn` to -1, and otherwise
                                            // lockPiece(0) runs only if checkFinalPosition is
                                            // true.
                                            if (this.slots[16][0] > 39) {
                                                ++handCodes[0][0];
                                                handCodes[handCodes[0][0]][0] = this.slots[16][0];
                                                this.busy2 = 0;
                                                if (handCodes[0][0] == 8) {
                                                    this.lockPiece(0);
                                                    this.activeColumn = -1;
                                                } else if (this.checkFinalPosition()) {
                                                    this.lockPiece(0);
                                                }

                                                // An empty wall after a special draw ends the hand
                                                // in mode 11, with tick restarted for that wait.
                                                if (this.remaining == 0) {
                                                    this.mode = 11;
                                                    tick = 0;
                                                }
                                            }

                                            // `turn` is 0 on this path, so `counter` is the code
                                            // just drawn.
                                            this.counter = this.slots[16][this.turn];
                                            // In autoPlay, resetTicks runs with `frozen` set
                                            // around it. If no set can be completed, resultCode 8
                                            // is written to GameScreen so that waiting code sees a
                                            // result.
                                            if (this.autoPlay) {
                                                this.frozen = true;
                                                this.resetTicks();
                                                this.frozen = false;
                                                this.canPass = this.canCompleteSet();
                                                if (!this.canPass) {
                                                    GameScreen.resultCode = 8;
                                                }
                                            } else {
                                                // Collects the claim options for the human seat.
                                                // chooseDiscard is skipped for a seat flagged in
                                                // seatTable column 1, and that seat instead gets
                                                // `canWin`.
                                                this.active = this.findMatches();
                                                this.canPass = this.canCompleteSet();
                                                if (seatTable[this.turn][1] != 1) {
                                                    this.chooseDiscard(this.turn);
                                                }

                                                if (seatTable[this.turn][1] == 1) {
                                                    this.canWin = true;
                                                }
                                            }

                                            // Options only stop play for ordinary codes below 40.
                                            // Mode 7 has no case of its own, so the default branch
                                            // then just advances animation until something else
                                            // changes `mode`.
                                            if (this.counter < 40 && (this.active || this.canPass || this.canWin)) {
                                                this.mode = 7;
                                            }
                                        } catch (Exception ex) {
                                            if (this.dropPending) {
                                                GameScreen.log(" perform state = run run_state == 0 Exception>" + ex.toString() + "     paintException==>" + this.debugTag);
                                            }
                                        }
                                    }

                                    // Counts frames spent waiting after the human's draw. Every
                                    // `frameDelay` of those frames, unless `idleHintOff` is set,
                                    // animation 9 starts with a random `hoverX`.
                                    if (this.turn == 0 && this.busy2 == 1) {
                                        ++this.idleTicks;
                                    }

                                    ++tick;
                                    if (this.turn == 0 && this.busy2 == 1 && this.idleTicks % this.frameDelay == 0 && !this.idleHintOff) {
                                        this.animationStep = 9;
                                        this.hoverX = GameScreen.randomInt(1, 4);
                                        this.animating = true;
                                    }

                                    // Runs every play frame. When `cellOwners[0]` is exactly 1 and
                                    // the current seat is flagged, that seat's locked[seat][0] is
                                    // set. Otherwise every flagged seat with columnStart 0 that is
                                    // not already locked[i][0] gets locked[i][1].
                                    if (this.cellOwners[0] <= 8) {
                                        if (this.cellOwners[0] == 1 && seatTable[RoundState.seat][1] == 1) {
                                            this.locked[RoundState.seat][0] = 1;
                                        } else {
                                            for (int i = 0; i <= 3; ++i) {
                                                if (this.columnStart[i] == 0 && seatTable[i][1] == 1 && this.locked[i][0] != 1) {
                                                    this.locked[i][1] = 1;
                                                }
                                            }
                                        }
                                    }

                                    // Skips the frame sleep when the state has already moved to
                                    // 10, so the outer loop reaches state 10 at once.
                                    if (state == 10) {
                                        break;
                                    }

                                    GameScreen.sleep(100L);
                                    break;

                                case 11:
                                    // End of wall: tick restarts and the screen waits for a result
                                    // or a quit request. Any running animation is cut off after 10
                                    // frames, about one second.
                                    MidiPlayer.stopCurrent();
                                    tick = 0;
                                    GameScreen.prepareFrame();

                                    do {
                                        GameScreen.sleep(100L);
                                        ++tick;
                                        if (this.animating && tick > 10) {
                                            this.animating = false;
                                        }
                                    } while (GameScreen.resultCode == 0 && GameScreen.quitRequested == 0);

                                    this.mode = 13;
                                    break;

                                case 13:
                                    // The new instance starts with `mode` 2, and the static
                                    // `state` is still 5, so the returned screen deals a fresh
                                    // hand.
                                    this.reset();
                                    return new MainMenu();

                                case 15:
                                    break;

                                default:
                                    try {
                                        // Used by modes 7 and 3 and any unlisted value. It only
                                        // advances the shared animation and sleeps, and errors are
                                        // logged only when `dropPending` is set.
                                        ++tick;
                                        if (this.animating) {
                                            if (this.animFrame < 25) {
                                                ++this.animFrame;
                                            } else {
                                                this.animFrame = 0;
                                                this.animating = false;
                                            }
                                        }

                                        GameScreen.sleep(100L);
                                    } catch (Exception ex) {
                                        if (this.dropPending) {
                                            GameScreen.log(" perform state = default Exception>" + ex.toString() + "     paintException==>" + this.debugTag);
                                        }
                                    }
                            }

                            // Leaves the inner loop without calling handleInput. The outer loop's
                            // `continue` then runs state 6.
                            if (state == 6) {
                                break;
                            }

                            this.handleInput();
                        } while (state != 10);
                        continue;
                    }

                    case 6: {
                        if (this.openDialog) {
                            this.openDialog = false;
                            SplashScreen dialog;
                            (dialog = new SplashScreen(MainMenu.screens[5])).parent = this;
                            GameScreen.open(dialog);
                        }

                        // States 6 and 8 only pause and poll input until handleInput picks another
                        // state.
                        GameScreen.sleep(100L);
                        this.handleInput();
                        continue;
                    }

                    case 7: {
                        if (this.openDialog) {
                            this.openDialog = false;
                            SplashScreen dialog;
                            (dialog = new SplashScreen(MainMenu.screens[5])).parent = this;
                            GameScreen.open(dialog);
                        }

                        // A one-time one-second hold before the scores start moving.
                        if (this.scoreDelayPending) {
                            GameScreen.sleep(1000L);
                            this.scoreDelayPending = false;
                        }

                        // move each displayed score towards its target in decimal steps
                        for (int i = 0; i <= 4; ++i) {
                            // Each frame moves the largest power of ten, from 10 up to 10000, that
                            // still fits the remaining amount. For example, 2350 takes 2 + 3 + 5 =
                            // 10 frames, and amounts below 10 in size are not moved.
                            if (this.declaredTiles[i] < 0) {
                                if (this.declaredTiles[i] <= -10000) {
                                    this.declaredTiles[i] += 10000;
                                    this.buffer2[i] -= 10000;
                                } else if (this.declaredTiles[i] <= -1000) {
                                    this.declaredTiles[i] += 1000;
                                    this.buffer2[i] -= 1000;
                                } else if (this.declaredTiles[i] <= -100) {
                                    this.declaredTiles[i] += 100;
                                    this.buffer2[i] -= 100;
                                } else if (this.declaredTiles[i] <= -10) {
                                    this.declaredTiles[i] += 10;
                                    this.buffer2[i] -= 10;
                                }
                            } else if (this.declaredTiles[i] >= 10000) {
                                this.declaredTiles[i] -= 10000;
                                this.buffer2[i] += 10000;
                            } else if (this.declaredTiles[i] >= 1000) {
                                this.declaredTiles[i] -= 1000;
                                this.buffer2[i] += 1000;
                            } else if (this.declaredTiles[i] >= 100) {
                                this.declaredTiles[i] -= 100;
                                this.buffer2[i] += 100;
                            } else if (this.declaredTiles[i] >= 10) {
                                this.declaredTiles[i] -= 10;
                                this.buffer2[i] += 10;
                            }

                            // The displayed totals are floored at 0, so a large deduction never
                            // shows a negative score.
                            if (this.buffer2[i] < 0) {
                                this.buffer2[i] = 0;
                            }
                        }

                        // Index 4 is stepped like the others but is not part of this settled
                        // check.
                        if (this.declaredTiles[0] == 0 && this.declaredTiles[1] == 0 && this.declaredTiles[2] == 0 && this.declaredTiles[3] == 0) {
                            // && binds tighter than ||. Ranking is therefore ready either when the
                            // whole four-way conjunction holds or when any of the four point
                            // totals is at or below zero.
                            if (col != RoundState.seat && RoundState.seat == 3 && debugLevel == difficulty - 1 && counts[1] == 0 || RoundState.pointsA <= 0 || RoundState.pointsB <= 0 || RoundState.pointsC <= 0 || RoundState.pointsD <= 0) {
                                this.rankingReady = true;
                            }

                            // `rankingReady` is not cleared in this block, so it runs on every 100
                            // ms frame until a result arrives. That repetition is what makes
                            // `comboCount` a frame counter here.
                            if (rankingReady) {
                                for (int i = 0; i < 4; ++i) {
                                    this.bonusTiles[i] = this.buffer2[i];
                                    this.pool[i] = this.buffer2[i];
                                }

                                // bonusTiles and pool start as copies of the four displayed
                                // totals, and pool is then ordered by sortRange over indices 0 to
                                // 3.
                                this.pool = sortRange(this.pool, 0, 3);

                                // Each seat takes the `colorIndices` entry at the position of its
                                // total in the ordered pool. The matched entry is set to -1, which
                                // no total can equal after the floor at 0, so two equal totals
                                // receive two different positions.
                                for (int i = 0; i < 4; ++i) {
                                    for (int j = 0; j < 4; ++j) {
                                        if (this.bonusTiles[i] == this.pool[j]) {
                                            this.bonusTiles[i] = this.colorIndices[j];
                                            this.pool[j] = -1;
                                            break;
                                        }
                                    }
                                }

                                // Values 23, 24 and 25 give placings 1, 2 and 3. Any other value
                                // leaves that seat's placing unchanged.
                                for (int i = 0; i <= 3; ++i) {
                                    if (this.bonusTiles[i] == 23) {
                                        this.placings[i] = 1;
                                    } else if (this.bonusTiles[i] == 24) {
                                        this.placings[i] = 2;
                                    } else if (this.bonusTiles[i] == 25) {
                                        this.placings[i] = 3;
                                    }
                                }

                                if (counts[1] == 0 && this.ended) {
                                    // Seat 0 finishing without value 23 or 24 counts as a failure
                                    // and increments exchangeCount. For example, starting from 6,
                                    // two successes lead to 8 and a third to 99, while a failure
                                    // at 6 leads to 9 and a second failure from 9 or 10 leads to
                                    // 98.
                                    if (this.bonusTiles[0] != 23 && this.bonusTiles[0] != 24) {
                                        updatePaths(false, this.bonusTiles);
                                        ++exchangeCount;
                                        if (gameType == 6) {
                                            gameType = 9;
                                        } else if (gameType == 7) {
                                            gameType = 10;
                                        } else if (gameType == 8) {
                                            gameType = 99;
                                        } else if (gameType == 9 || gameType == 10) {
                                            gameType = 98;
                                        }
                                    } else {
                                        updatePaths(true, this.bonusTiles);
                                        if (gameType == 6) {
                                            gameType = 7;
                                        } else if (gameType == 7) {
                                            gameType = 8;
                                        } else if (gameType == 8) {
                                            gameType = 99;
                                        } else if (gameType == 10) {
                                            gameType = 8;
                                        } else if (gameType == 9) {
                                            gameType = 10;
                                        }
                                    }

                                    RoundState.roundTimer = 0;
                                    // The progression runs once per result, even though this block
                                    // repeats every frame.
                                    this.ended = false;
                                }

                                // Successive frames step the pair through 28, 29 and 30 for
                                // `levelBonus`, then 28, 29 and 30 for `altMarker`, by
                                // `comboCount` 0, 1, 2, 3, 4 and 6 onward.
                                if (this.comboCount < 1) {
                                    this.levelBonus = 28;
                                } else if (this.comboCount < 2) {
                                    this.levelBonus = 29;
                                } else if (this.comboCount < 3) {
                                    this.levelBonus = 30;
                                } else if (this.comboCount < 4) {
                                    this.levelBonus = 30;
                                    this.altMarker = 28;
                                } else if (this.comboCount < 5) {
                                    this.levelBonus = 30;
                                    this.altMarker = 29;
                                } else if (this.comboCount >= 6) {
                                    this.levelBonus = 30;
                                    this.altMarker = 30;
                                }

                                // Only for a seat-0 result of 23 or 24. From frame 15, `bonusA`
                                // goes 2, 0, -1, 0, and `bonusB` then goes 2, 0, -1, 0 through
                                // frame 22.
                                if (this.comboCount >= 14 && (this.bonusTiles[0] == 23 || this.bonusTiles[0] == 24)) {
                                    if (this.comboCount == 15) {
                                        this.bonusA = 2;
                                    } else if (this.comboCount == 16) {
                                        this.bonusA = 0;
                                    } else if (this.comboCount == 17) {
                                        this.bonusA = -1;
                                    } else if (this.comboCount == 18) {
                                        this.bonusA = 0;
                                        this.bonusB = 0;
                                    } else if (this.comboCount == 19) {
                                        this.bonusB = 2;
                                    } else if (this.comboCount == 20) {
                                        this.bonusB = 0;
                                    } else if (this.comboCount == 21) {
                                        this.bonusB = -1;
                                    } else if (this.comboCount == 22) {
                                        this.bonusB = 0;
                                    }
                                }

                                ++this.comboCount;
                            }

                            // A result or quit request ends the score screen. `state` is preset to
                            // 5 before deciding, so a returned MainMenu starts a new hand unless
                            // one of the branches below overrides it.
                            if (GameScreen.resultCode != 0 || GameScreen.quitRequested != 0) {
                                MidiPlayer.stopCurrent();
                                this.reset();
                                state = 5;
                                // nextRound runs only when `col` differs from RoundState.seat.
                                if (col != RoundState.seat) {
                                    nextRound();
                                }

                                // Any seat at or below zero points forces `debugLevel` up to
                                // `difficulty`, which ends the round sequence below.
                                if (RoundState.pointsA <= 0 || RoundState.pointsB <= 0 || RoundState.pointsC <= 0 || RoundState.pointsD <= 0) {
                                    debugLevel = difficulty;
                                }

                                // With counts[1] at 0, hands repeat while `debugLevel` is below
                                // `difficulty`. After that, `gameType` decides between the ending
                                // screen (99), leaving (98) and a new stage.
                                if (counts[1] == 0) {
                                    if (debugLevel < difficulty) {
                                        Assets.playTrack(3, null);
                                        return new MainMenu();
                                    }

                                    if (gameType == 99) {
                                        tick = 0;
                                        state = 3;
                                        Assets.playTrack(5, null);
                                    } else if (gameType == 98) {
                                        state = 0;
                                        this.reset();
                                        state = 10;
                                        Assets.playTrack(1, null);
                                    } else {
                                        // Starts the next stage. The stored paths are applied and
                                        // the round counters cleared, and the state becomes 2 for
                                        // the intro, or 10 when `exitToShop` is set. State 10 is
                                        // handled by this same instance on the next pass instead
                                        // of by a returned screen.
                                        this.applyPaths();
                                        this.resetRound();
                                        RoundState.roundCount = 0;
                                        debugLevel = 0;
                                        state = 2;
                                        if (this.exitToShop) {
                                            state = 10;
                                        }

                                        Assets.playTrack(3, null);
                                        if (state != 10) {
                                            return new MainMenu();
                                        }
                                    }
                                } else {
                                    // Outside the progression, play continues while all four
                                    // totals stay positive, and any seat at zero or below ends the
                                    // match through state 10.
                                    if (RoundState.pointsA > 0 && RoundState.pointsB > 0 && RoundState.pointsC > 0 && RoundState.pointsD > 0) {
                                        Assets.playTrack(3, null);
                                        return new MainMenu();
                                    }

                                    state = 0;
                                    this.reset();
                                    state = 10;
                                    Assets.playTrack(1, null);
                                }
                            }
                        }

                        GameScreen.sleep(100L);
                        continue;
                    }

                    case 8: {
                        GameScreen.sleep(100L);
                        this.handleInput();
                        continue;
                    }

                    case 10:
                        // Clears the tile cache, then restores every static match value to its
                        // starting value, so the next game begins at `gameType` 6 with no special
                        // codes and no blocked slot.
                        clearTileCache(-1);
                        MainMenu.bankedPoints = 0;
                        MainMenu.lockCount = 0;
                        MainMenu.defaultFocus = 1;
                        MainMenu.debugP = false;
                        MainMenu.debugQ = false;
                        MainMenu.debugR = false;
                        MainMenu.extraA = 0;
                        MainMenu.extraB = 0;
                        MainMenu.gameType = 6;
                        MainMenu.debugLevel = 0;
                        state = 0;
                        this.reset();

                        for (int i = 0; i < 4; ++i) {
                            handCodes[0][i] = 0;
                        }

                        for (int i = 0; i <= 3; ++i) {
                            blockedSlots[i] = -1;
                        }

                        Assets.playTrack(1, null);
                        // With `exitToShop` set, the shop's sprites are swapped and a ShopMenu(1)
                        // is opened before StageScreen(0) is returned.
                        if (this.exitToShop) {
                            ShopMenu.unloadSprites();
                            ShopMenu.loadSprite(1);
                            Assets.playTrack(1, null);
                            ShopMenu shop;
                            GameScreen.open(shop = new ShopMenu(1));
                        }

                        return new StageScreen(0);

                    default:
                        continue;
                }

                // Reached only from the branches that `break` (states 3 and 4). Every other branch
                // ends in `continue` or `return`.
                GameScreen.sleep(100L);
                this.handleInput();
            }
        } catch (Exception ex) {
            // Every failure in the loop, including one outside the inner try blocks, leaves this
            // screen with no successor.
            return null;
        }
    }
}
