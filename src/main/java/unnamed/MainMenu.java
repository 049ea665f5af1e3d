/*
 * Renders every screen of the game from one object whose instance and static fields hold the game,
 * menu and overlay state. paint switches on the static state value, draws that screen's content,
 * then always lays the shared stage and frame layers from Assets on top. Apart from copying
 * nextRoomNo into roomno and recording lastError on screen 5, paint only reads these fields.
 * Static fields such as state, the overlay flags and the score tables outlive any single instance,
 * because the constructor never resets them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Builds on GameBase, whose static drawSprite, drawOverlay and fillRect helpers paint parts of
 * screens 1 and 5.
 */
public final class MainMenu extends GameApp {

    public boolean fastDrop = false;

    /**
     * Shared resource tables. sprites[3] supplies the dialog background and buttons on screen 1,
     * and tileSprites must hold at least nine entries because screen 6 paints tileSprites[8].
     */
    public static Sound[] screens;
    public static String[] labels;
    public static SpriteSheet[] sprites;
    public static SpriteSheet[] tileSprites;

    // the current screen id, switched on in paint
    public static short state = 0;

    private boolean locked = false;
    /**
     * Selects the layout of screen 5. The default 2 draws only the round info; 12 and 11 pick
     * their own branches, and any other value runs the general chain.
     */
    private int savePKQuad = 2;
    private int[] seatValues = new int[4];
    private int[] vals = new int[145];
    private int valsLeft;
    /**
     * One row of four values per hand slot, parallel to the 17 entries of handFlags.
     */
    private int[][] handCards = new int[17][4];
    public static int[][] groupTable = new int[9][4];
    private int handCount = 0;
    private int[] handFlags = new int[17];
    private int[] deck = new int[90];
    private int[] seatCounts = new int[4];
    private boolean isHaveAmuletPaint;
    private boolean delFlag;
    private boolean skup3;
    private boolean isSelect;
    private boolean talking;
    private boolean waiting;
    private int pendingMove;
    private int jframes;
    private int col;
    private int selIndex;
    private int nextRoomNo;
    private int mw2;
    private int cursorX;
    private int cursorY;
    private int lastCard;
    private int selectedCard = -1;
    private int turn;
    private int[] comboCounts = new int[5];
    private int[] comboTypes = new int[6];
    private int roundScore = 0;
    private int bonusScore = 0;
    private int dealer;
    private int goalCount;
    private int[] historyCards = new int[20];
    private int[] historySeats = new int[20];
    private int currentLevel = 0;
    private int[][] seatHands;
    private int animX;
    private int animY;
    private int animTargetX;
    private int animTargetY;
    private int[][] seatPositions;
    /**
     * Column 0 holds the seat number 0 to 3. Screen 6 uses it both as an index into tileSprites
     * and as the frame painted from tileSprites[8], so col must stay within 0 to 3 there.
     */
    public static int[][] seatTable = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    private boolean gameOver;
    private static int[] lastPlays = {-1, -1, -1, -1};
    private int passCount;
    private int leader;
    private String[] messages;
    private int tick;
    private int speed;
    private int[] winCounts;
    private int winner;
    private int[] menuItems;
    private int[] menuStates;
    private boolean menuOpen;
    private int menuIndex;
    private int scrollOffset;
    private int scrollTarget;
    private int[][] seatOrigins;
    private int[] flagO;
    private int cardWidth;
    private int cardHeight;
    private int sinkRow;
    private boolean tfDestroy;
    private int fadeLevel;
    private int fadeStep;
    private int elapsed;
    private int interval;
    private int baseScore;
    private int timeLimit;
    private boolean waitShowSprite;
    private int boardMode;
    /**
     * Defaults to all zeros. The constructor sets the first two entries only for the alternate
     * layout with a nonzero variant.
     */
    public static int[] startupOptions = new int[3];
    private static int prevPage = 0;
    private static int selPage = 0;
    private static int selSTB = 1;
    // the two confirmation overlays drawn over the game screen
    private static boolean confirmShown = false;
    private static boolean exitShown = false;
    private static boolean helpShown = false;
    /**
     * Button cursors for the two overlays, turned into an x offset of 48 + 60 * cursor. For
     * example, 0 lands at offsetX + 48 and 1 at offsetX + 108.
     */
    private static int confirmCursor = 0;
    private static int exitCursor = 0;
    private int[] seatFrames;
    private int[] seatOffsetX;
    private int[] seatOffsetY;
    private boolean isPlay;
    private int framex;
    private int roomno;
    private int roomid;
    private int tick2;
    private int step;
    private int delay;
    private boolean mId;
    private int[][] recordTable;
    private int recordCount;
    private boolean autoPlay;
    private boolean soundOn;
    private boolean wk1;
    public static int maxRounds = 8;
    public static int roundIndex = 0;
    public static int mode = 6;
    public static int bestRound = 0;
    /**
     * Three rows of four per-seat values, matching the four seats used throughout.
     */
    public static int[][] roundScores = new int[3][4];
    public static int[][] totalScores = new int[3][4];
    private boolean resultShown;
    public String lastError;
    public boolean finished;

    /**
     * Gives every instance field its starting value. The static state, overlay flags and round
     * counters keep whatever they already held.
     */
    public MainMenu() throws Exception {
        int[] defaults = {0, 0, 0};
        seatHands = new int[4][25];
        seatPositions = new int[4][2];
        gameOver = false;
        passCount = 0;
        leader = 0;
        tick = 0;
        speed = 5;
        winCounts = new int[]{0, 0, 0, 0};
        winner = 0;
        menuItems = new int[5];
        menuStates = new int[5];
        menuOpen = false;
        menuIndex = 0;
        scrollOffset = 0;
        scrollTarget = 0;
        // One {x, y} pair per seat, in seat order 0 to 3.
        seatOrigins = new int[][]{{9, 31}, {9, 1}, {9, 10}, {9, 19}};
        flagO = new int[]{0, 0, 0, 0};
        cardWidth = 28;
        cardHeight = 28;
        sinkRow = 0;
        tfDestroy = false;
        fadeLevel = 0;
        fadeStep = 0;
        elapsed = 0;
        interval = 500;
        baseScore = 100;
        timeLimit = 20000;
        waitShowSprite = true;
        boardMode = 0;
        // One frame number per seat, counting down from 26 for seat 0 to 23 for seat 3.
        seatFrames = new int[]{26, 25, 24, 23};
        seatOffsetX = new int[4];
        seatOffsetY = new int[4];
        isPlay = false;
        framex = 0;
        roomno = 0;
        roomid = 0;
        tick2 = 0;
        step = 1;
        delay = 70;
        mId = false;
        recordTable = new int[37][10];
        recordCount = 0;
        autoPlay = false;
        soundOn = true;
        wk1 = false;
        resultShown = false;
        lastError = null;
        finished = false;
        // Both conditions must hold; otherwise startupOptions keeps its earlier contents.
        if (Assets.altLayout && Assets.variant != 0) {
            startupOptions[0] = 2;
            startupOptions[1] = 1;
        }
    }

    /**
     * Runs once per repaint. Screens 0, 1, 5, 6 and 7 catch exceptions, while screens 2, 3 and 8
     * let them propagate. State 4 and any unlisted value draw nothing at all.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 0:
                try {
                    // An exception here returns before the stage and frame layers, leaving only
                    // what was drawn so far.
                    writeMatrix(g, selPage, waitShowSprite, tick, selSTB);
                    Assets.drawStage(g, 10);
                    Assets.drawFrame(g);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 1:
                try {
                    drawBoard(g, sinkRow, boardMode, tfDestroy, tick);
                    // The dialog panel appears when either flag is set. If both are set, the
                    // confirm variant wins in every check below.
                    if (confirmShown || exitShown) {
                        GameApp.drawTiledImage(g, sprites[3], 0, Assets.offsetX, Assets.offsetY + 72, 240, 72);
                        if (confirmShown) {
                            sprites[3].drawFrame(g, 12, Assets.offsetX + 24, Assets.offsetY + 78);
                        } else if (exitShown) {
                            sprites[3].drawFrame(g, 9, Assets.offsetX + 66, Assets.offsetY + 78);
                        }
                        // Both overlays share the same pair of buttons, at x offsets 72 and 138.
                        sprites[3].drawFrame(g, 10, Assets.offsetX + 72, Assets.offsetY + 114);
                        sprites[3].drawFrame(g, 11, Assets.offsetX + 138, Assets.offsetY + 114);
                        // cursor over the selected button of the open overlay
                        if (confirmShown) {
                            Assets.sprites[1].drawFrame(g, 11, Assets.offsetX + 48 + 60 * confirmCursor, Assets.offsetY + 114);
                        } else if (exitShown) {
                            Assets.sprites[1].drawFrame(g, 11, Assets.offsetX + 48 + 60 * exitCursor, Assets.offsetY + 114);
                        }
                    }
                    Assets.drawStage(g, 10);
                    Assets.drawFrame(g);
                } catch (Exception e) {}
                // This sits outside the try, so the colour is set even when drawing the board
                // failed.
                g.setColor(0x00FF00);
                return;
            case 2:
                drawRound(g, mode, tick);
                Assets.drawStage(g, 10);
                Assets.drawFrame(g);
                return;
            case 3:
                drawResults(g, flagO, tick);
                Assets.drawStage(g, 10);
                Assets.drawExtras(g, 1);
                Assets.drawFrame(g);
                return;
            case 5:
                try {
                    // Unlike screen 3, this passes the power and lives, not flagO and tick.
                    drawFrame(g, Task.playerState.power, Task.playerState.lives);
                    drawMarkers(g, tick);
                    drawBackground(g);
                    // With the default value 2, the tiles, screen, cells and overlay below are all
                    // skipped.
                    if (savePKQuad == 2) {
                        drawRoundInfo(g, tick);
                    } else {
                        drawPointTiles(g);
                        drawPlayerArea(g);
                        // Only the first matching branch draws: savePKQuad 12, then wk1, isPlay,
                        // mId, savePKQuad 11, and finally any of the five call flags.
                        if (savePKQuad == 12) {
                            if (isPlay) {
                                // A jframes value of -1 falls back to drawCell with 8 and frame 0.
                                if (jframes != -1) {
                                    drawCell(g, 4, col, jframes, tick2);
                                } else {
                                    drawCell(g, 8, col, 0, tick2);
                                }
                            }
                        } else if (wk1) {
                            drawSlot(g, tick);
                        } else if (isPlay) {
                            drawCell(g, roomid, framex, roomno, tick2);
                        } else if (mId) {
                            drawHand(g, mw2);
                        } else if (savePKQuad == 11) {
                            drawWindIndicator(g, tick);
                        } else if (skup3 || talking || isSelect || isHaveAmuletPaint || delFlag) {
                            drawCallButtons(g);
                        }
                        // The copy happens after drawCell has used roomno, so a pending move only
                        // shows on the next repaint.
                        if (pendingMove != 0) {
                            roomno = nextRoomNo;
                        }
                        GameApp.clipToScreen(g);
                        // Drawn after the cell and button branches, so these layers cover them.
                        GameApp.setColorIndex(g, 0xFF0000);
                    }
                    Assets.drawStage(g, 10);
                    Assets.drawExtras(g, 3);
                    Assets.drawFrame(g);
                    return;
                } catch (Exception e) {
                    // The failure text is kept for later inspection, and the remaining layers are
                    // skipped for this frame.
                    lastError = e.toString();
                    return;
                }
            case 6:
                try {
                    Assets.drawRowsB(g);
                    // The seat's own tile sprite is shifted 12 pixels left and 6 pixels up from
                    // the screen origin.
                    tileSprites[seatTable[col][0]].drawFrame(g, 0, Assets.offsetX - 12, Assets.offsetY - 6);
                    paintHand(g, col, 0);
                    tileSprites[8].drawFrame(g, seatTable[col][0], Assets.offsetX + 54, Assets.offsetY + 24);
                    paintResultPage(g, currentLevel);
                    // The marker at y + 90 appears from level 1 onward.
                    if (currentLevel >= 1) {
                        Assets.sprites[1].drawFrame(g, 12, Assets.offsetX + 210, Assets.offsetY + 90);
                    }
                    // This needs goalCount of at least 3 * (currentLevel + 1) + 2. At level 0 that
                    // is 5, and at level 1 it is 8.
                    if (goalCount - 2 >= 3 * (currentLevel + 1)) {
                        Assets.sprites[1].drawFrame(g, 13, Assets.offsetX + 210, Assets.offsetY + 180);
                    }
                    Assets.drawStage(g, 10);
                    Assets.drawFrame(g);
                    return;
                } catch (Exception e) {
                    System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_WIN Exception");
                    return;
                }
            case 7:
                try {
                    Assets.drawRowsB(g);
                    paintScores(g, 0);
                    Assets.drawStage(g, 10);
                    Assets.drawFrame(g);
                    return;
                } catch (Exception e) {
                    System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_SHOW_RESULT ==> Exception");
                    return;
                }
            // break here ends paint just as the return statements of the other cases do.
            case 8:
                paintAllHands(g);
                Assets.drawStage(g, 10);
                Assets.drawExtras(g, 1);
                Assets.drawFrame(g);
                break;
            default:
                break;
        }
    }

/*
 * Runs one tile-game screen as a polling state machine. The static `state` picks the branch, and
 * each pass sleeps about 100 ms and calls handleInput, which can change `state` or `mode`. State 0
 * waits for the start signal. State 1 moves a selection cursor over eight slots. State 2 is a
 * short intro. State 5 builds the 144-tile wall and runs an inner deal/play loop driven by `mode`.
 * State 7 counts scores up, ranks the seats and advances the match progression in `gameType`.
 * State 3 is an ending screen, and state 10 clears the static match data and returns a
 * StageScreen. runStateMachine returns the next GameScreen to show, or null if anything throws.
 */
/**
 * Returning `new MainMenu()` gives a fresh instance with every instance field at its initial
 * value, including `mode` back at 2. The static fields (`state`, `gameType`, `counts`,
 * `handCodes`, `seatTable`, `blockedSlots`, `debugLevel`) carry over into that instance, so the
 * new screen resumes in whatever state this one set.
 */


    /**
     * Loops until a branch returns a screen. Branches that end with `continue` do their own
     * sleeping, and only `break` (states 3 and 4) reaches the shared sleep and handleInput at the
     * bottom. Any exception ends the loop with a null result.
     */
    public final GameApp update() throws Exception {
        try {
            // Played once on entry, before any state runs, with argument 0, whereas the other cues
            // in this method pass 1.
            screens[7].play(0);

            while (true) {
                switch (state) {
                    case 0: {
                        if (this.fastDrop) {
                            this.fastDrop = false;
                            SplashScreen dialog;
                            (dialog = new SplashScreen(MainMenu.screens[7])).parentState = this;
                            GameApp.changeState(dialog);
                        }

                        // `busy` is cleared only after at least four frames and once `lockCount`
                        // is zero.
                        if (waitShowSprite && selPage == 0 && tick >= 4) {
                            waitShowSprite = false;
                        }

                        GameApp.waitFrame(100L);
                        ++tick;
                        this.handleInput();
                        // Leaving state 0 needs `defaultFocus` at -1 and at least four frames,
                        // about 400 ms. `defaultFocus` is reset to 1 in state 10.
                        if (selSTB == -1 && tick >= 4) {
                            state = 1;
                            Assets.loadSpriteGroup(2, null);
                            loadTiles(seatTable, 3, null);
                            // Sprite 0 is preloaded only when the assets are ready and
                            // ShopMenu.unlockStage is 1.
                            if (Assets.isReady && ShopMenu.unlockState == 1) {
                                ShopMenu.loadSprite(0);
                            }
                        }
                        continue;
                    }

                    case 1: {
                        if (this.fastDrop) {
                            this.fastDrop = false;
                            SplashScreen dialog;
                            (dialog = new SplashScreen(MainMenu.screens[7])).parentState = this;
                            GameApp.changeState(dialog);
                        }

                        // A pending move is applied only after three frames. The flag is cleared
                        // first so the move happens once.
                        if (this.tfDestroy && tick >= 3) {
                            this.tfDestroy = false;
                            if (this.boardMode == 1) {
                                // skip the blocked slot when stepping backwards
                                int step;
                                // Adding 8 before the remainder keeps the left operand
                                // non-negative, because Java's % keeps the sign. For example, with
                                // currentPick 0 and blockedSlots[0] 7, (0-1+8)%8 is 7, so step is
                                // 2 and the pick becomes (0-2+8)%8 = 6.
                                if ((this.sinkRow - 1 + 8) % 8 != lastPlays[0]) {
                                    step = 1;
                                } else {
                                    step = 2;
                                }

                                this.sinkRow = (this.sinkRow - step + 8) % 8;
                            } else if (this.boardMode == -1) {
                                // skip the blocked slot when stepping forwards
                                int step;
                                // For example, with currentPick 6 and blockedSlots[0] 7, (6+1)%8
                                // is 7, so step is 2 and the pick wraps to (6+2)%8 = 0. Only one
                                // blocked slot is ever jumped.
                                if ((this.sinkRow + 1) % 8 != lastPlays[0]) {
                                    step = 1;
                                } else {
                                    step = 2;
                                }

                                this.sinkRow = (this.sinkRow + step) % 8;
                            }
                        }

                        GameApp.waitFrame(100L);
                        ++tick;
                        this.handleInput();
                        this.requestReset();
                        continue;
                    }

                    case 2: {
                        loadTiles(seatTable, 2, null);
                        Assets.loadSpriteGroup(2, null);

                        // The do-while always sleeps at least once and then waits for a non-zero
                        // resultCode. If that arrives before tick 23, tick jumps to 25 and the
                        // frame is prepared and awaited once more, and the second pass always
                        // breaks because 25 is at least 23.
                        while (true) {
                            GameApp.resetInput();

                            do {
                                GameApp.waitFrame(100L);
                                ++tick;
                            } while (GameApp.inputAction == 0);

                            if (tick >= 23) {
                                break;
                            }

                            tick = 25;
                        }

                        // tick is zeroed so the dealing in mode 2 counts its sound cues from the
                        // start of state 5.
                        tick = 0;
                        state = 5;
                        Assets.loadSpriteGroup(3, null);
                        continue;
                    }

                    case 3: {
                        Sound.stopCurrent();
                        // Placings 1 and 2 choose the screens[3] cue, and any other placing for
                        // seat 0 chooses screens[4].
                        if (this.flagO[0] == 1 || this.flagO[0] == 2) {
                            screens[3].play(1);
                        } else {
                            screens[4].play(1);
                        }

                        GameApp.resetInput();

                        // The loop needs both more than 50 frames and a non-zero resultCode. Since
                        // tick is zeroed before state 3 is entered, the ending shows for at least
                        // about 5.1 seconds.
                        do {
                            GameApp.waitFrame(100L);
                            ++tick;
                        } while (tick <= 50 || GameApp.inputAction == 0);

                        Sound.stopCurrent();
                        state = 0;
                        this.reset();
                        state = 10;
                        Assets.loadSpriteGroup(1, null);
                        // The break reaches the shared sleep and handleInput, and the next pass
                        // handles state 10.
                        break;
                    }

                    // No work of its own; each pass only runs the shared sleep and handleInput.
                    case 4:
                        break;

                    case 5: {
                        Sound.stopCurrent();
                        ((GameApp) this).setLabels("選單", "資訊");
                        // Three randomInt(0, 6) rolls are summed into hitCount, and missCount is
                        // (sum - 1) % 4. For example, rolls 2, 5 and 3 give 10 and then 1. A sum
                        // of 0 would give -1, because Java's remainder keeps the sign.
                        this.fadeLevel = GameApp.nextRandom(0, 6);
                        this.fadeStep = GameApp.nextRandom(0, 6);
                        this.elapsed = GameApp.nextRandom(0, 6);
                        this.roundScore = this.fadeLevel + this.fadeStep + this.elapsed;
                        this.bonusScore = (this.roundScore - 1) % 4;
                        // 144 is the total of the 136 suited tiles plus the 8 extra tiles filled
                        // in below.
                        this.vals[0] = 144;

                        for (int i = 0; i < 136; i++) {
                            // i/4 gives the tile kind from 0 to 33, and kind/9 becomes the tens
                            // digit while kind%9 becomes the units. For example, i=36 gives kind 9
                            // and code 10, and i=135 gives kind 33 and code 36, so the fourth suit
                            // only reaches ranks 0 to 6.
                            this.vals[i + 1] = i / 4 / 9 * 10 + (i / 4 - i / 4 / 9 * 9);
                        }

                        for (int i = 137; i < 145; i++) {
                            // i - 97 maps indices 137 to 144 onto codes 40 to 47. These are the
                            // codes the human draw path treats as special with its `> 39` test.
                            this.vals[i] = i - 97;
                        }

                        for (int i = 0; i < 4; ++i) {
                            // handCodes[0][i] is each seat's count of special codes. Zeroing it
                            // empties the rows 1 to 8 as far as the count is concerned.
                            this.seatCounts[i] = 0;
                            groupTable[0][i] = 0;
                        }

                        this.delFlag = false;
                        this.waiting = false;
                        this.isSelect = false;
                        this.skup3 = false;
                        this.talking = false;
                        this.isHaveAmuletPaint = false;
                        this.cursorX = 0;
                        this.cursorY = 0;
                        this.deck[0] = 0;
                        this.lastCard = 5;
                        this.mw2 = 16;
                        // The hand opens on the seat stored in RoundState.seat, and seat 0 is the
                        // one that draws through the human path below.
                        this.nextRoomNo = Task.playerState.stage;
                        this.comboCounts[0] = 0;
                        this.col = 0;
                        this.jframes = 0;
                        this.cursorX = 0;
                        // Runs after `cells` is filled and the round flags are cleared, so it sees
                        // the complete wall.
                        this.initDeck();

                        // Repeats once per frame until `state` becomes 10. The loop also breaks
                        // when handleInput or a branch sets `state` to 6, after which the outer
                        // loop runs state 6.
                        do {
                            switch (this.savePKQuad) {
                                case 1:
                                    GameApp.waitFrame(400L);
                                    break;

                                case 2:
                                    // Dealing lasts 44 frames, about 4.4 seconds. At ticks 20, 24,
                                    // 27 and 30 the screens[8] cue restarts, and on the 31st frame
                                    // checkOverflow runs once.
                                    if (this.selIndex < 44) {
                                        if (tick == 20 || tick == 24 || tick == 27 || tick == 30) {
                                            Sound.stopCurrent();
                                            screens[8].play(1);
                                        }

                                        ++this.selIndex;
                                        if (this.selIndex == 31) {
                                            this.checkOverflow();
                                        }
                                    } else {
                                        // Play begins, and tick restarts from 0 for the play loop.
                                        this.savePKQuad = 5;
                                        tick = 0;
                                    }

                                    ++tick;
                                    GameApp.waitFrame(100L);
                                    break;

                                case 3:
                                    GameApp.waitFrame(100L);
                                    break;

                                case 5:
                                    // The order of precedence is a running animation first, then a
                                    // pending claim in `phase`, then a computer turn (`turn` is
                                    // not 0), and then the human draw. Only one of these runs per
                                    // frame.
                                    if (this.isPlay) {
                                        if (this.tick2 < 25) {
                                            ++this.tick2;
                                        } else {
                                            this.tick2 = 0;
                                            this.isPlay = false;
                                        }
                                    } else if (this.pendingMove != 0) {
                                        // Phase 5 plays the screens[2] cue and, if enabled,
                                        // vibrates for 1200. Other phases play screens[1] unless
                                        // autoPlay is on. Every phase then pauses for 400 ms.
                                        if (this.pendingMove == 5) {
                                            Sound.stopCurrent();
                                            screens[2].play(1);
                                            if (Task.vibrationOn) {
                                                Sound.vibrate(1200);
                                            }
                                        } else if (!this.autoPlay) {
                                            screens[1].play(1);
                                        }

                                        GameApp.waitFrame(400L);

                                        try {
                                            // Phases 1, 2 and 4 hand the turn to `nextMove` and
                                            // set `nextMove` to -1 before resolving. Phase 3
                                            // resolves for the current turn, and phase 5 has no
                                            // case, so it is only cleared.
                                            switch (this.pendingMove) {
                                                case 1:
                                                    this.nextRoomNo = this.cursorX;
                                                    this.cursorX = -1;
                                                    this.chooseOption(this.nextRoomNo);
                                                    this.roomid = 1;
                                                    this.framex = this.nextRoomNo;
                                                    this.isPlay = true;
                                                    break;

                                                case 2:
                                                    this.nextRoomNo = this.cursorX;
                                                    this.cursorX = -1;
                                                    this.claimPon(this.nextRoomNo);
                                                    this.roomid = 2;
                                                    this.framex = this.nextRoomNo;
                                                    this.isPlay = true;
                                                    break;

                                                case 3:
                                                    this.performKong(this.nextRoomNo);
                                                    this.roomid = 7;
                                                    this.framex = this.nextRoomNo;
                                                    this.isPlay = true;
                                                    break;

                                                case 4:
                                                    this.nextRoomNo = this.cursorX;
                                                    this.cursorX = -1;
                                                    this.rearrangeTriple(this.nextRoomNo);
                                                    this.roomid = 0;
                                                    this.framex = this.nextRoomNo;
                                                    this.isPlay = true;
                                            }

                                            // Reached only when the resolver returns normally. If
                                            // it throws, `phase` stays set, so the same claim
                                            // plays its cue and is retried on the next frame.
                                            this.pendingMove = 0;
                                        } catch (Exception ex) {
                                            if (this.locked) {
                                                GameApp.log(" perform state = run Ai_cpmode Exception>" + ex.toString() + "     paintException==>" + this.lastError);
                                            }
                                        }
                                    } else if (this.nextRoomNo != 0) {
                                        try {
                                            // Computer seats take their whole turn inside aiMain.
                                            // An exception only skips this frame and is logged if
                                            // `dropPending` is set.
                                            this.aiMain();
                                        } catch (Exception ex) {
                                            if (this.locked) {
                                                GameApp.log(" perform state = run aiMain() Exception>" + ex.toString() + "     paintException==>" + this.lastError);
                                            }
                                        }
                                    } else if (this.cursorY == 0) {
                                        try {
                                            // Set before drawing so that later frames of the same
                                            // turn do not draw again. The special-code branch puts
                                            // it back to 0 to draw a replacement on the next
                                            // frame.
                                            this.cursorY = 1;
                                            this.handCards[16][0] = this.drawFromWall();
                                            // Codes above 39 are recorded in the next free
                                            // handCodes row for seat 0, using handCodes[0][0] as
                                            // the row number. An eighth code calls lockPiece(0)
                                            // and sets `activeColumn` to -1, and otherwise
                                            // lockPiece(0) runs only if checkFinalPosition is
                                            // true.
                                            if (this.handCards[16][0] > 39) {
                                                ++groupTable[0][0];
                                                groupTable[groupTable[0][0]][0] = this.handCards[16][0];
                                                this.cursorY = 0;
                                                if (groupTable[0][0] == 8) {
                                                    this.lockPiece(0);
                                                    this.jframes = -1;
                                                } else if (this.checkFinalPosition()) {
                                                    this.lockPiece(0);
                                                }

                                                // An empty wall after a special draw ends the hand
                                                // in mode 11, with tick restarted for that wait.
                                                if (this.valsLeft == 0) {
                                                    this.savePKQuad = 11;
                                                    tick = 0;
                                                }
                                            }

                                            // `turn` is 0 on this path, so `counter` is the code
                                            // just drawn.
                                            this.turn = this.handCards[16][this.nextRoomNo];
                                            // In autoPlay, resetTicks runs with `frozen` set
                                            // around it. If no set can be completed, resultCode 8
                                            // is written to GameScreen so that waiting code sees a
                                            // result.
                                            if (this.autoPlay) {
                                                this.wk1 = true;
                                                this.resetTicks();
                                                this.wk1 = false;
                                                this.talking = this.canCompleteSet();
                                                if (!this.talking) {
                                                    GameApp.inputAction = 8;
                                                }
                                            } else {
                                                // Collects the claim options for the human seat.
                                                // chooseDiscard is skipped for a seat flagged in
                                                // seatTable column 1, and that seat instead gets
                                                // `canWin`.
                                                this.skup3 = this.findMatches();
                                                this.talking = this.canCompleteSet();
                                                if (seatTable[this.nextRoomNo][1] != 1) {
                                                    this.chooseDiscard(this.nextRoomNo);
                                                }

                                                if (seatTable[this.nextRoomNo][1] == 1) {
                                                    this.delFlag = true;
                                                }
                                            }

                                            // Options only stop play for ordinary codes below 40.
                                            // Mode 7 has no case of its own, so the default branch
                                            // then just advances animation until something else
                                            // changes `mode`.
                                            if (this.turn < 40 && (this.skup3 || this.talking || this.delFlag)) {
                                                this.savePKQuad = 7;
                                            }
                                        } catch (Exception ex) {
                                            if (this.locked) {
                                                GameApp.log(" perform state = run run_state == 0 Exception>" + ex.toString() + "     paintException==>" + this.lastError);
                                            }
                                        }
                                    }

                                    // Counts frames spent waiting after the human's draw. Every
                                    // `frameDelay` of those frames, unless `idleHintOff` is set,
                                    // animation 9 starts with a random `hoverX`.
                                    if (this.nextRoomNo == 0 && this.cursorY == 1) {
                                        ++this.step;
                                    }

                                    ++tick;
                                    if (this.nextRoomNo == 0 && this.cursorY == 1 && this.step % this.delay == 0 && !this.mId) {
                                        this.roomid = 9;
                                        this.framex = GameApp.nextRandom(1, 4);
                                        this.isPlay = true;
                                    }

                                    // Runs every play frame. When `cellOwners[0]` is exactly 1 and
                                    // the current seat is flagged, that seat's locked[seat][0] is
                                    // set. Otherwise every flagged seat with columnStart 0 that is
                                    // not already locked[i][0] gets locked[i][1].
                                    if (this.deck[0] <= 8) {
                                        if (this.deck[0] == 1 && seatTable[Task.playerState.stage][1] == 1) {
                                            this.seatPositions[Task.playerState.stage][0] = 1;
                                        } else {
                                            for (int i = 0; i <= 3; ++i) {
                                                if (this.seatCounts[i] == 0 && seatTable[i][1] == 1 && this.seatPositions[i][0] != 1) {
                                                    this.seatPositions[i][1] = 1;
                                                }
                                            }
                                        }
                                    }

                                    // Skips the frame sleep when the state has already moved to
                                    // 10, so the outer loop reaches state 10 at once.
                                    if (state == 10) {
                                        break;
                                    }

                                    GameApp.waitFrame(100L);
                                    break;

                                case 11:
                                    // End of wall: tick restarts and the screen waits for a result
                                    // or a quit request. Any running animation is cut off after 10
                                    // frames, about one second.
                                    Sound.stopCurrent();
                                    tick = 0;
                                    GameApp.resetInput();

                                    do {
                                        GameApp.waitFrame(100L);
                                        ++tick;
                                        if (this.isPlay && tick > 10) {
                                            this.isPlay = false;
                                        }
                                    } while (GameApp.inputAction == 0 && GameApp.inputCode == 0);

                                    this.savePKQuad = 13;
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
                                        if (this.isPlay) {
                                            if (this.tick2 < 25) {
                                                ++this.tick2;
                                            } else {
                                                this.tick2 = 0;
                                                this.isPlay = false;
                                            }
                                        }

                                        GameApp.waitFrame(100L);
                                    } catch (Exception ex) {
                                        if (this.locked) {
                                            GameApp.log(" perform state = default Exception>" + ex.toString() + "     paintException==>" + this.lastError);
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
                        if (this.fastDrop) {
                            this.fastDrop = false;
                            SplashScreen dialog;
                            (dialog = new SplashScreen(MainMenu.screens[5])).parentState = this;
                            GameApp.changeState(dialog);
                        }

                        // States 6 and 8 only pause and poll input until handleInput picks another
                        // state.
                        GameApp.waitFrame(100L);
                        this.handleInput();
                        continue;
                    }

                    case 7: {
                        if (this.fastDrop) {
                            this.fastDrop = false;
                            SplashScreen dialog;
                            (dialog = new SplashScreen(MainMenu.screens[5])).parentState = this;
                            GameApp.changeState(dialog);
                        }

                        // A one-time one-second hold before the scores start moving.
                        if (this.gameOver) {
                            GameApp.waitFrame(1000L);
                            this.gameOver = false;
                        }

                        // move each displayed score towards its target in decimal steps
                        for (int i = 0; i <= 4; ++i) {
                            // Each frame moves the largest power of ten, from 10 up to 10000, that
                            // still fits the remaining amount. For example, 2350 takes 2 + 3 + 5 =
                            // 10 frames, and amounts below 10 in size are not moved.
                            if (this.menuStates[i] < 0) {
                                if (this.menuStates[i] <= -10000) {
                                    this.menuStates[i] += 10000;
                                    this.menuItems[i] -= 10000;
                                } else if (this.menuStates[i] <= -1000) {
                                    this.menuStates[i] += 1000;
                                    this.menuItems[i] -= 1000;
                                } else if (this.menuStates[i] <= -100) {
                                    this.menuStates[i] += 100;
                                    this.menuItems[i] -= 100;
                                } else if (this.menuStates[i] <= -10) {
                                    this.menuStates[i] += 10;
                                    this.menuItems[i] -= 10;
                                }
                            } else if (this.menuStates[i] >= 10000) {
                                this.menuStates[i] -= 10000;
                                this.menuItems[i] += 10000;
                            } else if (this.menuStates[i] >= 1000) {
                                this.menuStates[i] -= 1000;
                                this.menuItems[i] += 1000;
                            } else if (this.menuStates[i] >= 100) {
                                this.menuStates[i] -= 100;
                                this.menuItems[i] += 100;
                            } else if (this.menuStates[i] >= 10) {
                                this.menuStates[i] -= 10;
                                this.menuItems[i] += 10;
                            }

                            // The displayed totals are floored at 0, so a large deduction never
                            // shows a negative score.
                            if (this.menuItems[i] < 0) {
                                this.menuItems[i] = 0;
                            }
                        }

                        // Index 4 is stepped like the others but is not part of this settled
                        // check.
                        if (this.menuStates[0] == 0 && this.menuStates[1] == 0 && this.menuStates[2] == 0 && this.menuStates[3] == 0) {
                            // && binds tighter than ||. Ranking is therefore ready either when the
                            // whole four-way conjunction holds or when any of the four point
                            // totals is at or below zero.
                            if (col != Task.playerState.stage && Task.playerState.stage == 3 && roundIndex == maxRounds - 1 && startupOptions[1] == 0 || Task.playerState.startHealth <= 0 || Task.playerState.startEnergy <= 0 || Task.playerState.startAmmo <= 0 || Task.playerState.startScore <= 0) {
                                this.menuOpen = true;
                            }

                            // `rankingReady` is not cleared in this block, so it runs on every 100
                            // ms frame until a result arrives. That repetition is what makes
                            // `comboCount` a frame counter here.
                            if (menuOpen) {
                                for (int i = 0; i < 4; ++i) {
                                    this.seatOffsetX[i] = this.menuItems[i];
                                    this.seatOffsetY[i] = this.menuItems[i];
                                }

                                // bonusTiles and pool start as copies of the four displayed
                                // totals, and pool is then ordered by sortRange over indices 0 to
                                // 3.
                                this.seatOffsetY = sortRange(this.seatOffsetY, 0, 3);

                                // Each seat takes the `colorIndices` entry at the position of its
                                // total in the ordered pool. The matched entry is set to -1, which
                                // no total can equal after the floor at 0, so two equal totals
                                // receive two different positions.
                                for (int i = 0; i < 4; ++i) {
                                    for (int j = 0; j < 4; ++j) {
                                        if (this.seatOffsetX[i] == this.seatOffsetY[j]) {
                                            this.seatOffsetX[i] = this.seatFrames[j];
                                            this.seatOffsetY[j] = -1;
                                            break;
                                        }
                                    }
                                }

                                // Values 23, 24 and 25 give placings 1, 2 and 3. Any other value
                                // leaves that seat's placing unchanged.
                                for (int i = 0; i <= 3; ++i) {
                                    if (this.seatOffsetX[i] == 23) {
                                        this.flagO[i] = 1;
                                    } else if (this.seatOffsetX[i] == 24) {
                                        this.flagO[i] = 2;
                                    } else if (this.seatOffsetX[i] == 25) {
                                        this.flagO[i] = 3;
                                    }
                                }

                                if (startupOptions[1] == 0 && this.soundOn) {
                                    // Seat 0 finishing without value 23 or 24 counts as a failure
                                    // and increments exchangeCount. For example, starting from 6,
                                    // two successes lead to 8 and a third to 99, while a failure
                                    // at 6 leads to 9 and a second failure from 9 or 10 leads to
                                    // 98.
                                    if (this.seatOffsetX[0] != 23 && this.seatOffsetX[0] != 24) {
                                        updatePaths(false, this.seatOffsetX);
                                        ++bestRound;
                                        if (mode == 6) {
                                            mode = 9;
                                        } else if (mode == 7) {
                                            mode = 10;
                                        } else if (mode == 8) {
                                            mode = 99;
                                        } else if (mode == 9 || mode == 10) {
                                            mode = 98;
                                        }
                                    } else {
                                        updatePaths(true, this.seatOffsetX);
                                        if (mode == 6) {
                                            mode = 7;
                                        } else if (mode == 7) {
                                            mode = 8;
                                        } else if (mode == 8) {
                                            mode = 99;
                                        } else if (mode == 10) {
                                            mode = 8;
                                        } else if (mode == 9) {
                                            mode = 10;
                                        }
                                    }

                                    Task.playerState.counter = 0;
                                    // The progression runs once per result, even though this block
                                    // repeats every frame.
                                    this.soundOn = false;
                                }

                                // Successive frames step the pair through 28, 29 and 30 for
                                // `levelBonus`, then 28, 29 and 30 for `altMarker`, by
                                // `comboCount` 0, 1, 2, 3, 4 and 5 onward.
                                if (this.menuIndex < 1) {
                                    this.cardWidth = 28;
                                } else if (this.menuIndex < 2) {
                                    this.cardWidth = 29;
                                } else if (this.menuIndex < 3) {
                                    this.cardWidth = 30;
                                } else if (this.menuIndex < 4) {
                                    this.cardWidth = 30;
                                    this.cardHeight = 28;
                                } else if (this.menuIndex < 5) {
                                    this.cardWidth = 30;
                                    this.cardHeight = 29;
                                } else if (this.menuIndex >= 5) {
                                    this.cardWidth = 30;
                                    this.cardHeight = 30;
                                }

                                // Only for a seat-0 result of 23 or 24. From frame 15, `bonusA`
                                // goes 2, 0, -1, 0, and `bonusB` then goes 2, 0, -1, 0 through
                                // frame 22.
                                if (this.menuIndex >= 14 && (this.seatOffsetX[0] == 23 || this.seatOffsetX[0] == 24)) {
                                    if (this.menuIndex == 15) {
                                        this.scrollOffset = 2;
                                    } else if (this.menuIndex == 16) {
                                        this.scrollOffset = 0;
                                    } else if (this.menuIndex == 17) {
                                        this.scrollOffset = -1;
                                    } else if (this.menuIndex == 18) {
                                        this.scrollOffset = 0;
                                        this.scrollTarget = 0;
                                    } else if (this.menuIndex == 19) {
                                        this.scrollTarget = 2;
                                    } else if (this.menuIndex == 20) {
                                        this.scrollTarget = 0;
                                    } else if (this.menuIndex == 21) {
                                        this.scrollTarget = -1;
                                    } else if (this.menuIndex == 22) {
                                        this.scrollTarget = 0;
                                    }
                                }

                                ++this.menuIndex;
                            }

                            // A result or quit request ends the score screen. `state` is preset to
                            // 5 before deciding, so a returned MainMenu starts a new hand unless
                            // one of the branches below overrides it.
                            if (GameApp.inputAction != 0 || GameApp.inputCode != 0) {
                                Sound.stopCurrent();
                                this.reset();
                                state = 5;
                                // nextRound runs only when `col` differs from RoundState.seat.
                                if (col != Task.playerState.stage) {
                                    nextRound();
                                }

                                // Any seat at or below zero points forces `debugLevel` up to
                                // `difficulty`, which ends the round sequence below.
                                if (Task.playerState.startHealth <= 0 || Task.playerState.startEnergy <= 0 || Task.playerState.startAmmo <= 0 || Task.playerState.startScore <= 0) {
                                    roundIndex = maxRounds;
                                }

                                // With counts[1] at 0, hands repeat while `debugLevel` is below
                                // `difficulty`. After that, `gameType` decides between the ending
                                // screen (99), leaving (98) and a new stage.
                                if (startupOptions[1] == 0) {
                                    if (roundIndex < maxRounds) {
                                        Assets.loadSpriteGroup(3, null);
                                        return new MainMenu();
                                    }

                                    if (mode == 99) {
                                        tick = 0;
                                        state = 3;
                                        Assets.loadSpriteGroup(5, null);
                                    } else if (mode == 98) {
                                        state = 0;
                                        this.reset();
                                        state = 10;
                                        Assets.loadSpriteGroup(1, null);
                                    } else {
                                        // Starts the next stage. The stored paths are applied and
                                        // the round counters cleared, and the state becomes 2 for
                                        // the intro, or 10 when `exitToShop` is set. State 10 is
                                        // handled by this same instance on the next pass instead
                                        // of by a returned screen.
                                        this.applyPaths();
                                        this.resetRound();
                                        Task.playerState.power = 0;
                                        roundIndex = 0;
                                        state = 2;
                                        if (this.resultShown) {
                                            state = 10;
                                        }

                                        Assets.loadSpriteGroup(3, null);
                                        if (state != 10) {
                                            return new MainMenu();
                                        }
                                    }
                                } else {
                                    // Outside the progression, play continues while all four
                                    // totals stay positive, and any seat at zero or below ends the
                                    // match through state 10.
                                    if (Task.playerState.startHealth > 0 && Task.playerState.startEnergy > 0 && Task.playerState.startAmmo > 0 && Task.playerState.startScore > 0) {
                                        Assets.loadSpriteGroup(3, null);
                                        return new MainMenu();
                                    }

                                    state = 0;
                                    this.reset();
                                    state = 10;
                                    Assets.loadSpriteGroup(1, null);
                                }
                            }
                        }

                        GameApp.waitFrame(100L);
                        continue;
                    }

                    case 8: {
                        GameApp.waitFrame(100L);
                        this.handleInput();
                        continue;
                    }

                    case 10:
                        // Clears the tile cache, then restores every static match value to its
                        // starting value, so the next game begins at `gameType` 6 with no special
                        // codes and no blocked slot.
                        clearTileCache(-1);
                        MainMenu.prevPage = 0;
                        MainMenu.selPage = 0;
                        MainMenu.selSTB = 1;
                        MainMenu.confirmShown = false;
                        MainMenu.exitShown = false;
                        MainMenu.helpShown = false;
                        MainMenu.confirmCursor = 0;
                        MainMenu.exitCursor = 0;
                        MainMenu.mode = 6;
                        MainMenu.roundIndex = 0;
                        state = 0;
                        this.reset();

                        for (int i = 0; i < 4; ++i) {
                            groupTable[0][i] = 0;
                        }

                        for (int i = 0; i <= 3; ++i) {
                            lastPlays[i] = -1;
                        }

                        Assets.loadSpriteGroup(1, null);
                        // With `exitToShop` set, the shop's sprites are swapped and a ShopMenu(1)
                        // is opened before StageScreen(0) is returned.
                        if (this.resultShown) {
                            ShopMenu.releaseSprites();
                            ShopMenu.loadSprite(1);
                            Assets.loadSpriteGroup(1, null);
                            ShopMenu shop;
                            GameApp.changeState(shop = new ShopMenu(1));
                        }

                        return new StageScreen(0);

                    default:
                        continue;
                }

                // Reached only from the branches that `break` (states 3 and 4). Every other branch
                // ends in `continue` or `return`.
                GameApp.waitFrame(100L);
                this.handleInput();
            }
        } catch (Exception ex) {
            // Every failure in the loop, including one outside the inner try blocks, leaves this
            // screen with no successor.
            return null;
        }
    }

/*
 * A menu-and-game screen driven by the static state value: each call to handleInput reads the
 * pending GameBase.gameAction and keyCode and acts according to state. State 0 cycles three option
 * counters in counts, and state 1 pages a list and collects picks into blockedSlots. State 5 moves
 * a cursor over column 0 of slots, discards or claims tiles and hands turns to other columns, and
 * state 6 steps currentLevel. The static loaders fill screens, labels and tileSprites, and
 * initArrays must allocate the sprite arrays before loadTiles or clearTileCache touch them. Most
 * paths clear the keys afterwards so a single press acts only once.
 */
/**
 * The static fields (state, counts, seatTable, blockedSlots, menuIndex, lockCount and the debug
 * flags) belong to the class, so a new instance starts with whatever values an earlier one left
 * behind.
 */

    /**
     * Handles one pending input for the current state; some branches set gameAction to 8 and call
     * this method again to act as if a confirm had been pressed. Any exception ends the pass
     * silently, keeping whatever changes were already made.
     */
    private void handleInput() {
        try {
            // state 8 waits for a few key presses before going back to state 5
            if (state == 8) {
                if (GameApp.inputAction != 0 || GameApp.inputCode != 0) {
                    // The first two presses only raise waitTicks from 0 to 2; the third returns to
                    // state 5 and resets the count.
                    if (winner < 2) {
                        winner++;
                    } else {
                        state = 5;
                        winner = 0;
                        // The recursive call runs with state already set to 5, so the injected
                        // action 8 reaches the play branch.
                        if (!talking && autoPlay) {
                            GameApp.inputAction = 8;
                            handleInput();
                        }
                    }
                }
                GameApp.resetInput();
            }
            // Key codes -6 and -7 are acted on only in state 5, and only while a choice is
            // pending: mode 5, any claim flag, or an open index.
            if (GameApp.inputCode == -6 || GameApp.inputCode == -7) {
                switch (state) {
                    case 5:
                        if (GameApp.inputCode == -6 && (savePKQuad == 5 || isHaveAmuletPaint || talking || isSelect || skup3 || delFlag || selectedCard != -1)) {
                            finished = true;
                            // Resource set 1 is loaded for the pause menu and set 3 again on
                            // return; selection 7 returns early, leaving state 10 and dialogOpen
                            // true.
                            Assets.loadSpriteGroup(1, null);
                            Sound.stopCurrent();
                            StageScreen pauseMenu = new StageScreen(1);
                            GameApp.changeState(pauseMenu);
                            if (pauseMenu.currentItem() == 7) {
                                state = 10;
                                return;
                            }
                            finished = false;
                            Assets.loadSpriteGroup(3, null);
                            Sound.stopCurrent();
                            // With canPass pending, the player still has to answer, so no confirm
                            // is injected.
                            if (talking) {
                                return;
                            }
                            if (autoPlay) {
                                Sound.stopCurrent();
                                screens[6].play(0);
                                GameApp.inputAction = 8;
                                handleInput();
                            }
                            return;
                        }
                        if (GameApp.inputCode == -7 && (savePKQuad == 5 || isHaveAmuletPaint || talking || isSelect || skup3 || delFlag || selectedCard != -1)) {
                            state = 8;
                        }
                        GameApp.resetInput();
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
                    switch (GameApp.inputAction) {
                        case 2:
                            if (!waitShowSprite) {
                                if (prevPage == 0) {
                                    if (Assets.isReady && ShopMenu.unlockState != 0) {
                                        break;
                                    }
                                    // Adding the range before taking the modulus keeps the result
                                    // from going negative: for example, counts[0] = 0 gives (0 - 1
                                    // + 3) % 3 = 2.
                                    startupOptions[prevPage] = (startupOptions[prevPage] - 1 + 3) % 3;
                                } else if (prevPage == 1) {
                                    if (Assets.isReady && ShopMenu.unlockState != 0) {
                                        break;
                                    }
                                    startupOptions[prevPage] = (startupOptions[prevPage] - 1 + 2) % 2;
                                } else if (prevPage == 2) {
                                    startupOptions[prevPage] = (startupOptions[prevPage] - 1 + 4) % 4;
                                }
                            }
                            break;
                        case 1:
                            if (!waitShowSprite && selPage == 0) {
                                prevPage = (prevPage - 1 + 2) % 2;
                            }
                            break;
                        case 5:
                            if (!waitShowSprite) {
                                if (prevPage == 0) {
                                    if (Assets.isReady && ShopMenu.unlockState != 0) {
                                        break;
                                    }
                                    // The pre-increment then the modulus wraps the value: 2
                                    // becomes 3, then 0.
                                    startupOptions[prevPage] = ++startupOptions[prevPage] % 3;
                                } else if (prevPage == 1) {
                                    if (Assets.isReady && ShopMenu.unlockState != 0) {
                                        break;
                                    }
                                    startupOptions[prevPage] = ++startupOptions[prevPage] % 2;
                                } else if (prevPage == 2) {
                                    startupOptions[prevPage] = ++startupOptions[prevPage] % 4;
                                }
                            }
                            break;
                        // With counts[1] == 0, the first confirm only moves focus to counts[2] and
                        // locks it there; the next confirm, or any confirm when counts[1] == 1,
                        // sets busy so state 0 ignores further input and calls resetRound.
                        case 8:
                            if (!waitShowSprite) {
                                if (startupOptions[1] == 0 && selPage == 0) {
                                    selPage++;
                                    prevPage = 2;
                                    break;
                                }
                                selSTB = -1;
                                waitShowSprite = true;
                                tick = 0;
                                resetRound();
                            }
                            break;
                        case 6:
                            if (!waitShowSprite && selPage == 0) {
                                prevPage = ++prevPage % 2;
                            }
                            break;
                        default:
                            ;
                    }
                    GameApp.resetInput();
                    break;

                case 1:
                    switch (GameApp.inputAction) {
                        case 1:
                            if (!tfDestroy) {
                                // Moves up one page but never below 0: with lineHeight 12 the page
                                // is 5 rows, so scroll 8 becomes 3 and scroll 3 becomes 0.
                                leader = leader > 60 / Assets.lineHeight ? leader - (60 / Assets.lineHeight) : 0;
                            }
                            break;

                        case 2:
                            // While a debug prompt is open, left and right only toggle its answer
                            // and return before anything else runs.
                            if (confirmShown) {
                                confirmCursor = (--confirmCursor + 2) % 2;
                                return;
                            }
                            if (exitShown) {
                                exitCursor = (--exitCursor + 2) % 2;
                                return;
                            }
                            // Otherwise this starts leaving the list, with direction -1; case 5
                            // does the same with direction +1.
                            if (!tfDestroy) {
                                leader = 0;
                                tick = 0;
                                tfDestroy = true;
                                boardMode = -1;
                            }
                            break;

                        case 5:
                            if (confirmShown) {
                                confirmCursor = ++confirmCursor % 2;
                                return;
                            }
                            if (exitShown) {
                                exitCursor = ++exitCursor % 2;
                                return;
                            }
                            if (!tfDestroy) {
                                leader = 0;
                                tick = 0;
                                tfDestroy = true;
                                boardMode = 1;
                            }
                            break;

                        case 6:
                            if (!tfDestroy) {
                                // Pages forward only when the new top row would still lie inside
                                // labels2.
                                leader = leader + (60 / Assets.lineHeight) < messages.length ?
                                    leader + (60 / Assets.lineHeight) : leader;
                            }
                            break;

                        case 8:
                            GameApp.resetInput();
                            if (tfDestroy) {
                                break;
                            }

                            // debugQ is set only when chosenCount reaches 4, so all four
                            // blockedSlots entries hold picks when extraB 0 copies the matching
                            // stageRows rows into seatTable, loads those four tile sprites and
                            // starts play in state 5.
                            if (exitShown) {
                                if (exitCursor == 0) {
                                    confirmShown = false;
                                    exitShown = false;
                                    for (int i = 0; i <= 3; i++) {
                                        for (int j = 0; j <= 5; j++) {
                                            seatTable[i][j] = Assets.flagTable[lastPlays[i]][j];
                                        }
                                    }
                                    state = 5;
                                    loadTiles(seatTable, 2, null);
                                    tick = 0;
                                    savePKQuad = 2;
                                    Assets.loadSpriteGroup(3, null);
                                    break;
                                }
                                // Answering 1 keeps only the first pick, clears entries 1..3 and
                                // resumes picking with chosenCount 1.
                                passCount = 1;
                                int i = 0;
                                for (i = 1; i <= 3; i++) {
                                    lastPlays[i] = -1;
                                }
                                exitShown = false;
                                break;
                            }

                            if (confirmShown) {
                                // extraA 0 leaves the list with direction +1; extraA 1 fills the
                                // other seats (setupFourPieces when unlocked, randomizePieces
                                // otherwise) and starts play.
                                if (confirmCursor == 0) {
                                    confirmShown = false;
                                    tick = 0;
                                    tfDestroy = true;
                                    boardMode = 1;
                                } else if (confirmCursor == 1) {
                                    Sound.stopCurrent();
                                    if (Assets.isReady && ShopMenu.unlockState != 0) {
                                        setupFourPieces();
                                    } else {
                                        randomizePieces();
                                    }
                                    confirmShown = false;
                                    state = 5;
                                    loadTiles(seatTable, 2, null);
                                    tick = 0;
                                    savePKQuad = 2;
                                    Assets.loadSpriteGroup(3, null);
                                }
                                break;
                            }
                            // Single-pick path: the pick goes into entry 0, the other seats are
                            // randomized and the state moves to 2.
                            if (startupOptions[1] == 0) {
                                lastPlays[0] = sinkRow;
                                passCount++;

                                randomizePieces();
                                Sound.stopCurrent();
                                state = 2;
                                tick = 0;
                                savePKQuad = 2;

                                // Maps counts[2] values 0..3 to 1, 2, 4 and 8, which doubles with
                                // each step; for example, counts[2] = 2 gives 4.
                                if (startupOptions[2] == 0) {
                                    maxRounds = 1;
                                } else if (startupOptions[2] == 1) {
                                    maxRounds = 2;
                                } else if (startupOptions[2] == 2) {
                                    maxRounds = 4;
                                } else if (startupOptions[2] == 3) {
                                    maxRounds = 8;
                                }
                            } else if (startupOptions[1] == 1) {
                                // Unless Assets.isReady and unlockMode is 1, any pick is accepted;
                                // in that unlocked case only even picks are accepted, and an odd
                                // pick opens ShopMenu instead.
                                if (!Assets.isReady || ShopMenu.unlockState != 1) {
                                    // The first pick fills entry 0 and opens the debugP prompt
                                    // instead of waiting for more picks.
                                    if (passCount == 0) {
                                        lastPlays[passCount] = sinkRow;
                                        passCount++;
                                        confirmShown = true;
                                        break;
                                    }
                                    // Example: after picks 5, 7 and 9 fill entries 0..2
                                    // (chosenCount 3), choosing 7 again sets chosenCount to 2 and
                                    // clears entry 2, which holds 9, so 7 stays chosen.
                                    for (int i = 1; i <= passCount; i++) {
                                        if (lastPlays[i] == sinkRow) {
                                            helpShown = true;
                                        }
                                    }
                                    // picking a chosen slot again drops the last choice
                                    if (helpShown) {
                                        passCount--;
                                        lastPlays[passCount] = -1;
                                        helpShown = false;
                                        break;
                                    }
                                    lastPlays[passCount] = sinkRow;
                                    passCount++;
                                    if (passCount < 4) {
                                        break;
                                    }
                                    // The fourth accepted pick opens the debugQ confirm prompt.
                                    exitShown = true;
                                } else if (sinkRow % 2 == 0) {
                                    if (passCount == 0) {
                                        lastPlays[passCount] = sinkRow;
                                        passCount++;
                                        confirmShown = true;
                                        break;
                                    }
                                    for (int i = 1; i <= passCount; i++) {
                                        if (lastPlays[i] == sinkRow) {
                                            helpShown = true;
                                        }
                                    }
                                    if (helpShown) {
                                        passCount--;
                                        lastPlays[passCount] = -1;
                                        helpShown = false;
                                        break;
                                    }
                                    lastPlays[passCount] = sinkRow;
                                    passCount++;
                                    if (passCount < 4) {
                                        break;
                                    }
                                    exitShown = true;
                                } else {
                                    // Resources, images and cached tile sprites are all released
                                    // before ShopMenu runs in mode 2; state 10 follows once it
                                    // returns.
                                    Assets.clearSprites(-1);
                                    Assets.clearPlayerSprites(-1);
                                    clearTileCache(-1);
                                    ShopMenu.setMode(2);
                                    Assets.loadSpriteGroup(1, null);
                                    GameApp.changeState(new ShopMenu(0));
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
                    if (savePKQuad == 11) {
                        // mode 11 takes no input
                    } else if (savePKQuad == 12) {
                        if (!isPlay) {
                            // Waits 1000 ms before loading resource set 4, moving to state 6 and
                            // playing screens[5].
                            GameApp.waitFrame(1000L);
                            Assets.loadSpriteGroup(4, null);
                            state = 6;
                            screens[5].play(0);
                        }
                    } else if (savePKQuad == 1) {
                        selIndex = 0;
                    } else if (isHaveAmuletPaint || talking || isSelect || skup3 || delFlag) {
                        handleKey();
                    } else if (wk1) {
                        // input is ignored while locked
                    } else if (savePKQuad == 5) {
                        // Only column 0 takes input, and only after a draw or claim has set busy2
                        // to 1.
                        if (nextRoomNo == 0 && cursorY == 1) {
                            switch (GameApp.inputAction) {

                                case 2:
                                    if (mId) {
                                        // skip to the previous slot that still has tiles
                                        for (int i = 0; i <= 16; i++) {
                                            // Moving back from columnStart wraps to row 16: with
                                            // columnStart[0] = 3, row 3 goes to 16 and row 16 goes
                                            // to 15.
                                            mw2 = mw2 > seatCounts[nextRoomNo] ? mw2 - 1 : 16;
                                            if (recordTable[handCards[mw2][nextRoomNo]][nextRoomNo] > 0) {
                                                break;
                                            }
                                        }
                                    } else {
                                        mw2 = mw2 > seatCounts[nextRoomNo] ? mw2 - 1 : 16;
                                    }
                                    break;
                                case 5:
                                    if (mId) {
                                        // skip to the next slot that still has tiles
                                        for (int i = 0; i <= 16; i++) {
                                            mw2 = mw2 < 16 ? mw2 + 1 : seatCounts[nextRoomNo];
                                            if (recordTable[handCards[mw2][nextRoomNo]][nextRoomNo] > 0) {
                                                break;
                                            }
                                        }
                                    } else {
                                        // Moving forward from row 16 wraps to the first free row,
                                        // columnStart[turn].
                                        mw2 = mw2 < 16 ? mw2 + 1 : seatCounts[nextRoomNo];
                                    }
                                    break;
                                // Confirming discards the tile under the cursor: it is pushed onto
                                // buffer5 and recorded in boardGrid, row 16's tile takes its row,
                                // rows columnStart..15 are re-sorted, and the cursor returns to
                                // row 16.
                                case 8:
                                    if (!autoPlay) {
                                        Sound.stopCurrent();
                                        screens[8].play(1);
                                    }
                                    jframes = 0;
                                    deck[0]++;
                                    deck[deck[0]] = handCards[mw2][0];

                                    step = 1;

                                    // The first discard made while flagT is set switches to frozen
                                    // play, sets flags2[0] and starts animation step 3 with
                                    // screens[6].
                                    if (mId) {
                                        mId = false;
                                        autoPlay = true;
                                        winCounts[0] = 1;
                                        framex = 0;

                                        isPlay = true;
                                        roomid = 3;
                                        Sound.stopCurrent();
                                        screens[6].play(0);
                                    }

                                    seatHands[nextRoomNo][animX] = handCards[mw2][nextRoomNo];
                                    animX++;

                                    // This overwrite has to come after the pushes above, which
                                    // read the discarded tile from the same row.
                                    handCards[mw2][0] = handCards[16][0];

                                    cursorY = 0;
                                    sortColumn(0, seatCounts[0], 15);

                                    // Unless frozen, the column 1 flag is cleared once
                                    // countOfColumn reports fewer than 1.
                                    if (seatTable[nextRoomNo][1] == 1 && !autoPlay) {
                                        if (countOfColumn(nextRoomNo) < 1) {
                                            seatTable[nextRoomNo][1] = 0;
                                        }
                                    }
                                    mw2 = 16;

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
                                                    if (GameApp.nextRandom(0, 10) % 2 == 0) {
                                                        lockPiece(j);
                                                    }
                                                } else {
                                                    if (startupOptions[0] == 0) {
                                                        if (GameApp.nextRandom(0, 4) == 0) {
                                                            lockPiece(j);
                                                        }
                                                    } else if (startupOptions[0] == 1) {
                                                        if (GameApp.nextRandom(0, 2) == 0) {
                                                            lockPiece(j);
                                                        }
                                                    } else {
                                                        lockPiece(j);
                                                    }
                                                }
                                            }
                                        } else {
                                            if (startupOptions[0] == 0) {
                                                if (GameApp.nextRandom(0, 4) == 0) {
                                                    lockPiece(j);
                                                }
                                            } else if (startupOptions[0] == 1) {
                                                if (GameApp.nextRandom(0, 2) == 0) {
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
                                    if (savePKQuad != 12) {
                                        if (!isBlockedUp(-1)) {
                                            if (!isBlocked(-1) && !shouldClaimDiscard()) {
                                                nextRoomNo++;
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    ;
                            }
                        }
                    } else {
                        if (selectedCard != -1) {
                            if (GameApp.inputAction == 2) {
                                // The cursor stays within 1..extraTiles[0]-1 so that
                                // extraTiles[index + 1] is always a candidate.
                                selectedCard = selectedCard == 1 ? 1 : selectedCard - 1;
                            } else if (GameApp.inputAction == 5) {
                                selectedCard = selectedCard == comboCounts[0] - 1 ? selectedCard : selectedCard + 1;
                            } else if (GameApp.inputAction == 8) {
                                // The claimed tile is the latest discard on buffer5.
                                int taken = deck[deck[0]];

                                // The two chosen tiles are swapped into rows columnStart and
                                // columnStart+1, and row 16 receives the tile displaced from
                                // columnStart+2 before that row is overwritten.
                                for (int i = seatCounts[0]; i < 16; i++) {
                                    if (handCards[i][0] == comboCounts[selectedCard]) {
                                        handCards[i][0] = handCards[seatCounts[0]][0];
                                        break;
                                    }
                                }
                                for (int i = seatCounts[0] + 1; i < 16; i++) {
                                    if (handCards[i][0] == comboCounts[selectedCard + 1]) {
                                        handCards[i][0] = handCards[seatCounts[0] + 1][0];
                                        break;
                                    }
                                }
                                handCards[16][0] = handCards[seatCounts[0] + 2][0];

                                if (taken < comboCounts[selectedCard]) {
                                }
                                // Example: with columnStart 3, the pair 4 and 6 and taken 5, rows
                                // 3..5 become 4, 5, 6 and columnStart moves to 6.
                                handCards[seatCounts[0]][0] = comboCounts[selectedCard];
                                handCards[seatCounts[0] + 1][0] = taken;
                                handCards[seatCounts[0] + 2][0] = comboCounts[selectedCard + 1];

                                seatCounts[0] += 3;
                                // Pops the claimed tile from buffer5 and gives column 0 the move
                                // again.
                                deck[0]--;
                                cursorY = 1;
                                nextRoomNo = 0;

                                selectedCard = -1;
                                comboCounts[0] = 0;

                                savePKQuad = 5;
                                // This sort includes row 16, because after a claim no extra tile
                                // is waiting.
                                sortColumn(0, seatCounts[0], 16);
                                chooseDiscard(nextRoomNo);
                                // The seat's value 1 flag carries over as a pending canWin prompt.
                                if (seatTable[nextRoomNo][1] == 1) {
                                    delFlag = true;
                                    GameApp.waitFrame(100L);
                                }
                            }
                        }
                    }
                    GameApp.resetInput();
                    break;
                case 6:
                    switch (GameApp.inputAction) {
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
                            soundOn = true;
                            gameOver = true;
                            break;
                        default:
                            ;
                    }
                    GameApp.resetInput();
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
        sprites = new SpriteSheet[13];
        tileSprites = new SpriteSheet[9];
    }

    /**
     * Clears every cached tile sprite and then loads by mode: 1 loads seat row 0, 2 loads all four
     * rows, 3 loads entries 0..7, and any other mode loads only entry 8. The ImageTable index
     * doubles as the tileSprites slot, so each t[i][0] must lie in 0..8.
     */
    public static void loadTiles(int[][] t, int mode, Callback loadingScreen) throws Exception {
        clearTileCache(-1);
        switch (mode) {
            case 1:
                Assets.loadSprite(tileSprites, t[0][0], ImageTable.npcNames[t[0][0]], ImageTable.s_npcRects[t[0][0]], loadingScreen);
                break;
            case 2:
                for (int i = 0; i < 4; i++) {
                    Assets.loadSprite(tileSprites, t[i][0], ImageTable.npcNames[t[i][0]], ImageTable.s_npcRects[t[i][0]], loadingScreen);
                }
                break;
            case 3:
                for (int i = 0; i < 8; i++) {
                    Assets.loadSprite(tileSprites, i, ImageTable.npcNames[i], ImageTable.s_npcRects[i], loadingScreen);
                }
                break;
            default:
                break;
        }
        // Entry 8 is loaded whatever the mode.
        Assets.loadSprite(tileSprites, 8, ImageTable.npcNames[8], ImageTable.s_npcRects[8], loadingScreen);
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

    public final void loadSprites(Callback loadingScreen) throws Exception {
        // Fills screens with the sounds loaded from "mid".
        screens = Storage.loadSounds("mid", loadingScreen);
    }

    public final void loadTitles(Callback loadingScreen) throws Exception {
        labels = Storage.readStrings("strc", loadingScreen);
    }

    public final void resetSprite() {
        // Plays screens[0], the same sound getPrimarySprite returns.
        screens[0].play(0);
    }

    public final Sound getPrimarySprite() {
        return screens[0];
    }

/*
 * Draws several layouts for a screen onto a Graphics target: a seat panel with wrapped text and
 * neighbouring seats, three seat markers, one row of tiles from discardTable, frame and background
 * decorations, and the player's tile area with highlights, other seats, a two-digit counter and
 * indicators. All drawing is relative to Assets.offsetX and Assets.offsetY, and the static sprite
 * arrays must be loaded before any method runs. Blinking comes from a frame counter such as tick
 * or inaccuarte: an item shows, or takes one frame, when the counter modulo 4 is 0 or 1, and the
 * other frame or nothing for the next two steps.
 */

	private void drawBoard(Graphics g, int dir, int speed, boolean warrior,
			int inaccuarte) throws Exception {

		// Text comes from labels starting at index 14, so directions 0 to 7 read labels[14] to
		// labels[21].
		String text = labels[14 + dir];

		// When Assets.isReady is set and Shop.unlockStage is 1, odd directions show
		// Shop.promptText instead of their label.
		if (Assets.isReady && ShopMenu.unlockState == 1 && dir % 2 == 1) {
			text = ShopMenu.promptText;
		}

		String[] as = TextScreen.wrapText(text);
		// The same lines are also kept in labels2, but only the local array as is drawn below.
		this.messages = TextScreen.wrapText(text);
		Assets.drawRowsC(g);
		Assets.drawPillars(g);

		sprites[8].drawFrame(g, 3, Assets.offsetX, Assets.offsetY + 36);

		Assets.drawStage(g, 20);

		if (!warrior) {
			sprites[8].drawFrame(g, 1, Assets.offsetX + 36,
					Assets.offsetY + 102);
			sprites[8].drawFrame(g, 2, Assets.offsetX + 144,
					Assets.offsetY + 102);
		}

		drawTiledImage(g, sprites[3], 0, Assets.offsetX,
				Assets.offsetY + 162, 240, 72);

		// scroll picks the arrow: frame 13 near the bottom when at 0, otherwise frame 12 higher
		// up, and either only while inaccuarte % 4 is 0 or 1.
		if (leader == 0) {
			if (inaccuarte % 4 == 0 || inaccuarte % 4 == 1) {
				Assets.sprites[1].drawFrame(g, 13, Assets.offsetX + 222 - 6,
						Assets.offsetY + 216);
			}
		} else {
			if (inaccuarte % 4 == 0 || inaccuarte % 4 == 1) {
				Assets.sprites[1].drawFrame(g, 12, Assets.offsetX + 222 - 6,
						Assets.offsetY + 168);
			}
		}

		if (!warrior) {
			clipToScreen(g);
			setColorIndex(g, 0);
			// Rows that fit in 60 pixels: with lineHeight 15 this shows as[scroll] to as[scroll +
			// 3], and any row past the end of as is skipped.
			for (int i = 0; i < 60 / Assets.lineHeight; i++) {
				if (leader + i < as.length) {
					drawString(g, as[leader + i], Assets.offsetX + 30 - 12,
							Assets.offsetY + 144 + 27 + i * Assets.lineHeight);
				}
			}
		}

		Assets.sprites[0].drawFrame(g, 12, Assets.offsetX,
				Assets.offsetY);

		boolean shopMode = Assets.isReady && ShopMenu.unlockState == 1;

		// The neighbouring seats skip over the blocked seat.
		int left = (dir - 1 + 8) % 8 != lastPlays[0] ? (dir - 1 + 8) % 8
				: (dir - 2 + 8) % 8;
		// Only blockedSlots[0] is checked and the result wraps modulo 8: for dir 7, right is 0, or
		// 1 when seat 0 is blocked; for dir 0, left is 7, or 6 when seat 7 is blocked.
		int right = (dir + 1) % 8 != lastPlays[0] ? (dir + 1) % 8
				: (dir + 2) % 8;

		SpriteSheet sprite;

		// Without warrior, the left, current and right seats go at fixed positions and the method
		// returns before the animated layout.
		if (!warrior) {
			// In shop mode every odd seat uses Shop.sprites[0] instead of its own tileSprites
			// entry.
			sprite = shopMode && left % 2 != 0 ? ShopMenu.sprites[0]
					: tileSprites[left];
			sprite.drawFrame(g, 0, Assets.offsetX - 36, Assets.offsetY + 6);

			sprite = shopMode && dir % 2 != 0 ? ShopMenu.sprites[0]
					: tileSprites[dir];
			sprite.drawFrame(g, 0, Assets.offsetX + 78, Assets.offsetY + 24);

			sprite = shopMode && right % 2 != 0 ? ShopMenu.sprites[0]
					: tileSprites[right];
			sprite.drawFrame(g, 0, Assets.offsetX + 186, Assets.offsetY + 6);

			if (!shopMode || dir % 2 == 0) {
				tileSprites[8].drawFrame(g, dir, Assets.offsetX + 72,
						Assets.offsetY + 144);
			}

			// Entries 1 to 3 of blockedSlots are compared with dir, and each match draws the same
			// marker at the same spot.
			for (int i = 1; i <= 3; i++) {
				if (lastPlays[i] == dir) {
					sprites[8].drawFrame(g, 0, Assets.offsetX + 120,
							Assets.offsetY + 36);
				}
			}
			return;
		}

		// With warrior, speed 1 draws the left and current seats from cardPositions rows 0 and 1,
		// and -1 draws the current and right seats from rows 2 and 3, with inaccuarte as the frame
		// index. Any other speed draws no seats.
		if (speed == 1) {
			sprite = shopMode && left % 2 != 0 ? ShopMenu.sprites[0]
					: tileSprites[left];
			sprite.drawFrame(g, 0,
					Assets.offsetX + Assets.arcOffsets[0][inaccuarte][0],
					Assets.offsetY + Assets.arcOffsets[0][inaccuarte][1]);

			sprite = shopMode && dir % 2 != 0 ? ShopMenu.sprites[0]
					: tileSprites[dir];
			sprite.drawFrame(g, 0,
					Assets.offsetX + Assets.arcOffsets[1][inaccuarte][0],
					Assets.offsetY + Assets.arcOffsets[1][inaccuarte][1]);
		} else if (speed == -1) {
			sprite = shopMode && dir % 2 != 0 ? ShopMenu.sprites[0]
					: tileSprites[dir];
			sprite.drawFrame(g, 0,
					Assets.offsetX + Assets.arcOffsets[2][inaccuarte][0],
					Assets.offsetY + Assets.arcOffsets[2][inaccuarte][1]);

			sprite = shopMode && right % 2 != 0 ? ShopMenu.sprites[0]
					: tileSprites[right];
			sprite.drawFrame(g, 0,
					Assets.offsetX + Assets.arcOffsets[3][inaccuarte][0],
					Assets.offsetY + Assets.arcOffsets[3][inaccuarte][1]);
		}
	}

	private static void drawMarkers(Graphics g, int elapsedTime)
			throws Exception {
		// num is 0 to 29, and each marker shows its second frame only on a tick where its own
		// randomInt(0, 30) draw equals num.
		int num = elapsedTime % 30;

		// Column 0 of seatTable rows 3, 2 and 1 picks the sprites for the left, top and right
		// markers; row 0 is not used here.
		tileSprites[seatTable[3][0]].drawFrame(g, 0, Assets.offsetX - 18,
				Assets.offsetY + 48);
		if (num == GameApp.nextRandom(0, 30)) {
			tileSprites[seatTable[3][0]].drawFrame(g, 1, Assets.offsetX - 18
					+ 24, Assets.offsetY + 78);
		}

		tileSprites[seatTable[2][0]].drawFrame(g, 0, Assets.offsetX + 78,
				Assets.offsetY + 12);
		if (num == GameApp.nextRandom(0, 30)) {
			tileSprites[seatTable[2][0]].drawFrame(g, 1, Assets.offsetX + 78
					+ 24, Assets.offsetY + 42);
		}

		tileSprites[seatTable[1][0]].drawFrame(g, 0, Assets.offsetX + 180,
				Assets.offsetY + 48);
		if (num == GameApp.nextRandom(0, 30)) {
			tileSprites[seatTable[1][0]].drawFrame(g, 1, Assets.offsetX + 180
					+ 24, Assets.offsetY + 78);
		}
	}

	private void drawHand(Graphics g, int dir) throws Exception {

		drawTiledImage(g, sprites[3], 0, Assets.offsetX,
				Assets.offsetY + 60, 240, 72);
		sprites[3].drawFrame(g, 13, Assets.offsetX + 6, Assets.offsetY + 60);

		// n2 equals 98 - 14 * count for counts 1 to 9, which keeps the row centred on x 112. For
		// example, a count of 2 gives n2 70, so the tiles land at 98 and 126. Any other count
		// leaves n2 at 0.
		int n2 = 0;
		if (recordTable[handCards[dir][0]][0] == 1) {
			n2 = 42 * 2;
		} else if (recordTable[handCards[dir][0]][0] == 2) {
			n2 = 35 * 2;
		} else if (recordTable[handCards[dir][0]][0] == 3) {
			n2 = 28 * 2;
		} else if (recordTable[handCards[dir][0]][0] == 4) {
			n2 = 21 * 2;
		} else if (recordTable[handCards[dir][0]][0] == 5) {
			n2 = 14 * 2;
		} else if (recordTable[handCards[dir][0]][0] == 6) {
			n2 = 7 * 2;
		} else if (recordTable[handCards[dir][0]][0] == 7) {
			n2 = 0;
		} else if (recordTable[handCards[dir][0]][0] == 8) {
			n2 = -7 * 2;
		} else if (recordTable[handCards[dir][0]][0] == 9) {
			n2 = -14 * 2;
		}

		// The row of discardTable is chosen by slots[dir][0]. Element 0 holds the count and
		// elements 1 to count hold the tile values, drawn 28 pixels apart.
		for (int i = 1; i <= recordTable[handCards[dir][0]][0]; i++) {

			drawTileFaceBig(g, recordTable[handCards[dir][0]][i],
					Assets.offsetX + n2 + i * 14 * 2, Assets.offsetY + 96,
					5 * 2);
		}

	}

	private static void drawFrame(Graphics g, int tile, int tile2)
			throws Exception {

		Assets.drawPillars(g);

		// tile and tile2 pick frames 10 + value, with fixed frames 14 and 15 placed after each of
		// them.
		sprites[2].drawFrame(g, 10 + tile, Assets.offsetX + 6, Assets.offsetY);
		sprites[2].drawFrame(g, 14, Assets.offsetX + 6 + 24, Assets.offsetY);
		sprites[2]
				.drawFrame(g, 10 + tile2, Assets.offsetX + 6 + 48, Assets.offsetY);
		sprites[2].drawFrame(g, 15, Assets.offsetX + 6 + 72, Assets.offsetY);

		sprites[1].drawFrame(g, 17, Assets.offsetX, Assets.offsetY + 24);
		sprites[1].drawFrame(g, 18, Assets.offsetX + 60, Assets.offsetY + 24);
		sprites[1].drawFrame(g, 18, Assets.offsetX + 60 + 60, Assets.offsetY + 24);
		sprites[1].drawFrame(g, 19, Assets.offsetX + 60 + 60 + 60,
				Assets.offsetY + 24);
		sprites[1].drawFrame(g, 20, Assets.offsetX, Assets.offsetY + 12 + 84);
		sprites[1].drawFrame(g, 20, Assets.offsetX + (60 + 60 + 60 + 12),
				Assets.offsetY + 12 + 84);

		Assets.drawStage(g, 30);

	}

	private static void drawBackground(Graphics g) throws Exception {
		sprites[1].drawFrame(g, 21, Assets.offsetX, Assets.offsetY + 12 + 84);
		// Frame 22 fills the gap between the end pieces at x 48, 96 and 144.
		for (int i = 1; i <= 3; i++) {
			sprites[1].drawFrame(g, 22, Assets.offsetX + 48 * i, Assets.offsetY + 12
					+ 84);
		}
		sprites[1].drawFrame(g, 23, Assets.offsetX + (60 + 60 + 60 + 12),
				Assets.offsetY + 12 + 84);

		for (int i = 0; i <= 4; i++) {
			sprites[1].drawFrame(g, 24, Assets.offsetX + 48 * i, Assets.offsetY + 12
					+ 84 + 12 + 60);
		}

		sprites[11].drawFrame(g, 0, Assets.offsetX + 30, Assets.offsetY + 126);

	}

	private void drawPlayerArea(Graphics g) throws Exception {
		// gap grows by 6 at every third tile, so tiles 0 to 2 use 6, tiles 3 to 5 use 12, and so
		// on, which leaves a space between groups of three.
		int gap = 6;
		if (winCounts[0] == 1) {
			for (int i = 0; i < 4; i++) {
				sprites[1].drawFrame(g, tick % 4 != 0 && tick % 4 != 1 ? 26 : 25,
						Assets.offsetX + 84 * i - 12, Assets.offsetY + 198 - 4);
			}
		}

		// Tiles already laid out; every third one starts a new group.
		for (int i = 0; i < seatCounts[0]; i++) {
			if (i != 0 && i % 3 == 0) {
				gap += 6;
			}
			// A tile that follows a -1 slot is drawn raised by 5 above a face drawn with -1. A -10
			// slot draws two copies of the previous tile, one raised by 5.
			if (i != 0 && handCards[i - 1][0] == -1) {
				drawTileFace(g, -1, Assets.offsetX + gap + i * 11,
						Assets.offsetY + 240 - 19 - 2);
				drawTileFace(g, handCards[i][0], Assets.offsetX + gap + i * 11,
						Assets.offsetY - 5 + 240 - 19 - 2);
			} else if (handCards[i][0] == -10) {
				drawTileFace(g, handCards[i - 1][0], Assets.offsetX + gap + i * 11,
						Assets.offsetY + 240 - 19 - 2);
				drawTileFace(g, handCards[i - 1][0], Assets.offsetX + gap + i * 11,
						Assets.offsetY - 5 + 240 - 19 - 2);
			} else {
				drawTileFace(g, handCards[i][0], Assets.offsetX + gap + i * 11,
						Assets.offsetY + 240 - 19 - 2);
			}
		}

		boolean firstPending = true;
		boolean secondPending = true;
		// Loose tiles run from columnStart[0] to slot 15 at 14-pixel steps; slot 16 is handled
		// separately below.
		for (int i = seatCounts[0]; i < 16; i++) {
			if (!finished) {
				drawTileFaceBig(g, handCards[i][0], Assets.offsetX + i * 14,
						Assets.offsetY + 218, 0);
			}
			if (mw2 == i && nextRoomNo == 0 && cursorY == 1) {
				sprites[4].drawFrame(g, tick % 4 != 0 && tick % 4 != 1 ? 45 : 44,
						Assets.offsetX + i * 14, Assets.offsetY + 213);
			}
			// When index is above 0, the first slot matching extraTiles[index] and the first
			// matching extraTiles[index + 1] are each marked once. Because of the else-if, one
			// slot takes at most one of the two marks, and index + 1 must stay below 5.
			if (selectedCard > 0 && firstPending && comboCounts[selectedCard] == handCards[i][0]) {
				sprites[4].drawFrame(g, tick % 4 != 0 && tick % 4 != 1 ? 45 : 44,
						Assets.offsetX + i * 14, Assets.offsetY + 213);
				firstPending = false;
			} else if (selectedCard > 0 && secondPending
					&& comboCounts[selectedCard + 1] == handCards[i][0]) {
				sprites[4].drawFrame(g, tick % 4 != 0 && tick % 4 != 1 ? 45 : 44,
						Assets.offsetX + i * 14, Assets.offsetY + 213);
				secondPending = false;
			}
		}

		// Slot 16 appears at the right edge only while turn is 0, busy2 is 1 and the area is not
		// frozen.
		if (nextRoomNo == 0 && cursorY == 1 && !wk1) {
			drawTileFaceBig(g, handCards[16][0], Assets.offsetX + 226,
					Assets.offsetY + 218, 0);
			if (mw2 == 16 && !wk1) {
				sprites[4].drawFrame(g, tick % 4 != 0 && tick % 4 != 1 ? 45 : 44,
						Assets.offsetX + 226, Assets.offsetY + 213);
			}
		}

		// The other seats are drawn after the player's tiles, in this fixed order.
		drawWestTiles(g);
		drawHandBacks(g, 1);
		drawNorthTiles(g);
		drawHandBacks(g, 2);
		drawHandBacks(g, 3);
		drawEastTiles(g);

		sprites[4].drawFrame(g, 48, Assets.offsetX + 6 - 1, Assets.offsetY + 198);
		if (Task.playerState.stage == 0) {
			sprites[2].drawFrame(g, 16, Assets.offsetX + 36, Assets.offsetY + 192);
		}

		// Negative values are clamped to 0 and the value is split into two digit frames, so 37
		// draws frames 3 and 7. A value above 99 gives a tens frame above 9.
		if (valsLeft < 0) {
			valsLeft = 0;
		}
		int tens = valsLeft / 10;
		int ones = valsLeft % 10;
		sprites[2].drawFrame(g, tens, Assets.offsetX + 12, Assets.offsetY + 198);
		sprites[2].drawFrame(g, ones, Assets.offsetX + 24, Assets.offsetY + 198);

		// flags2 needs at least four entries; each entry set to 1 draws its own indicator.
		if (winCounts[0] == 1) {
			sprites[2].drawFrame(g, 18, Assets.offsetX + 60, Assets.offsetY + 204);
		}
		if (winCounts[1] == 1) {
			sprites[4].drawFrame(g, 62, Assets.offsetX + 179, Assets.offsetY + 101);
		}
		if (winCounts[2] == 1) {
			sprites[4].drawFrame(g, 60, Assets.offsetX + 60, Assets.offsetY + 99);
		}
		if (winCounts[3] == 1) {
			sprites[4].drawFrame(g, 61, Assets.offsetX + 5, Assets.offsetY + 180);
		}
	}

/*
 * Keeps a four-seat table of tile slots and draws it: each seat's slot column, the meld markers,
 * the entries of cellOwners, the dealt hand and the call buttons. slots is indexed [slot][seat],
 * and columnStart[seat] marks where that seat's unmelded slots begin, so everything below it is
 * melded in groups of three. initDeck fills slots 0 to 15 of every seat. chooseOption and claimPon
 * take the newest cellOwners entry into a seat's column, advance that seat's columnStart and hand
 * the turn to it. The draw methods read the same fields (turn, busy2, canHu, canKong, columnStart)
 * to decide how many backs and buttons to show, so their output follows whichever claim ran last.
 */

    // One meld marker per group of three column slots, chosen by what the group holds.
    private void drawHandBacks(Graphics g, int p) {
        // The number of finished groups is (columnStart + 1) / 3. For example, a columnStart of 6
        // gives 2 groups, built from slots 0 to 2 and 3 to 5.
        int m = (seatCounts[p] + 1) / 3;
        int[] flags = {0,0,0,0,0};

        int idx = 0;
        for (int j = 0; j < m; j++) {
            // A group holding a -1 slot is marked first, ahead of a -10 slot, so a group holding
            // both takes the -1 marker.
            if (findIndex(p, -1, idx, idx + 2) != -1)
                flags[j] = -1;
            else if (findIndex(p, -10, idx, idx + 2) != -1)
                flags[j] = -10;
            else
                flags[j] = 1;
            idx += 3;
        }

        if (p == 1) {
            // Seat 1's markers are drawn from the last group to the first, stepping 8 pixels left
            // and 13 up per group.
            for (int j = m - 1; j >= 0; j--) {
                if (flags[j] == -1)
                    sprites[4].drawFrame(g, 59, Assets.offsetX + 225 - 8 * j, Assets.offsetY + 171 - 13 * j);
                else if (flags[j] == -10)
                    sprites[4].drawFrame(g, 58, Assets.offsetX + 225 - 8 * j, Assets.offsetY + 171 - 13 * j);
                else if (flags[j] == 1)
                    sprites[4].drawFrame(g, 57, Assets.offsetX + 225 - 8 * j, Assets.offsetY + 171 - 13 * j);
            }
        }
        if (p == 2) {
            for (int j = 0; j < m; j++) {
                if (flags[j] == -1)
                    sprites[4].drawFrame(g, 51, Assets.offsetX + 159 - 21 * j, Assets.offsetY + 93 - 6);
                else if (flags[j] == -10)
                    sprites[4].drawFrame(g, 50, Assets.offsetX + 159 - 21 * j, Assets.offsetY + 93 - 6);
                else if (flags[j] == 1)
                    sprites[4].drawFrame(g, 49, Assets.offsetX + 159 - 21 * j, Assets.offsetY + 93);
            }
        }
        if (p == 3) {
            for (int j = 0; j < m; j++) {
                if (flags[j] == -1)
                    sprites[4].drawFrame(g, 55, Assets.offsetX + 36 - 8 * j, Assets.offsetY + 101 + 13 * j);
                else if (flags[j] == -10)
                    sprites[4].drawFrame(g, 54, Assets.offsetX + 36 - 8 * j, Assets.offsetY + 101 + 13 * j);
                else if (flags[j] == 1)
                    sprites[4].drawFrame(g, 53, Assets.offsetX + 36 - 8 * j, Assets.offsetY + 101 + 13 * j);
            }
        }
    }

    private void drawRoundInfo(Graphics g, int m) {
        int cnt = 0;

        // laneTypes is read only for steps up to 9. Past that the tile value is 0 and never drawn,
        // because every branch that uses it needs a step of 8 or less.
        short tile = (m <= 9) ? Assets.frameSequence[0][m] : 0;
        if (m <= 5)
            sprites[6].drawFrame(g, tile, Assets.offsetX + Assets.pathPoints[0][m][0], Assets.offsetY + Assets.pathPoints[0][m][1]);
        else if (m <= 20)
            sprites[6].drawFrame(g, fadeLevel, Assets.offsetX + 66, Assets.offsetY + 108);
        if (m <= 7)
            sprites[6].drawFrame(g, tile, Assets.offsetX + Assets.pathPoints[1][m][0], Assets.offsetY + Assets.pathPoints[1][m][1]);
        else if (m <= 20)
            sprites[6].drawFrame(g, fadeStep, Assets.offsetX + 102, Assets.offsetY + 156);
        if (m <= 8)
            sprites[6].drawFrame(g, tile, Assets.offsetX + Assets.pathPoints[2][m][0], Assets.offsetY + Assets.pathPoints[2][m][1]);
        else if (m <= 20)
            sprites[6].drawFrame(g, elapsed, Assets.offsetX + 138, Assets.offsetY + 114);

        // The number of dealt tiles shown grows in steps of four every three steps from 21. For
        // example, step 25 gives 8, so slots 0 to 7 of seat 0 are drawn as large faces 14 pixels
        // apart, with 8 backs for each other seat.
        if (m >= 21 && m <= 23) cnt = 4;
        else if (m >= 24 && m <= 26) cnt = 8;
        else if (m >= 27 && m <= 29) cnt = 12;
        else if (m >= 30) cnt = 16;

        if (m >= 21 && m <= 100) {
            for (int j = 0; j < cnt; j++)
                drawTileFaceBig(g, handCards[j][0], Assets.offsetX + j * 14, Assets.offsetY + 218, 0);
            for (int j = cnt - 1; j >= 0; j--)
                sprites[4].drawFrame(g, 56, Assets.offsetX + 232 + -3 * j, Assets.offsetY + 173 + -5 * j);
            for (int j = 0; j < cnt; j++)
                sprites[4].drawFrame(g, 48, Assets.offsetX + 173 + -7 * j, Assets.offsetY + 87 + 0 * j);
            for (int j = 0; j < cnt; j++)
                sprites[4].drawFrame(g, 52, Assets.offsetX + 48 + -3 * j, Assets.offsetY + 93 + 5 * j);
        }

        // Steps 31 to 42 reveal seats 0 to 3 in turn, three steps each. A seat whose handCodes[0]
        // entry is zero or less returns early.
        if (m >= 31 && m <= 33) {
            if (groupTable[0][0] <= 0) return;
            drawCell(g, 6, 0, 0, tick2);
            // The sound plays only on the first step of each three. For example, step 35 draws
            // seat 1's cell and returns before reaching the sound.
            if (m != 31) return;
        } else if (m >= 34 && m <= 36) {
            if (groupTable[0][1] <= 0) return;
            drawCell(g, 6, 1, 0, tick2);
            if (m != 34) return;
        } else if (m >= 37 && m <= 39) {
            if (groupTable[0][2] <= 0) return;
            drawCell(g, 6, 2, 0, tick2);
            if (m != 37) return;
        } else if (m >= 40 && m <= 42) {
            if (groupTable[0][3] <= 0) return;
            drawCell(g, 6, 3, 0, tick2);
            if (m != 40) return;
        } else {
            return;
        }
        screens[1].play(1);
    }

    // Draws the entries of cellOwners in rows; each row starts further left and lower.
    private void drawPointTiles(Graphics g) throws Exception {
        int dx = 0, dy = 0, base = 0;
        // Rows hold 9, 11, 13 and 15 entries, then the rest. Each row starts 11 pixels further
        // left and 19 lower than the one above.
        int total = deck[0];
        for (int k = 1; k <= total; k++) {
            // base is the number of entries in earlier rows, so k - 1 - base is the column within
            // the row. For example, k = 12 is column 2 of row two, drawn at x offset 60 + 22 = 82.
            if (k <= 9) {
                dx = 71; dy = 102; base = 0;
            } else if (k <= 20) {
                dx = 60; dy = 121; base = 9;
            } else if (k <= 33) {
                dx = 49; dy = 140; base = 20;
            } else if (k <= 48) {
                dx = 38; dy = 159; base = 33;
            } else {
                dx = 27; dy = 178; base = 48;
            }
            // The tens digit of a code picks the frame block starting at 0, 9, 18, 27 or 34, and
            // the ones digit is added to it. Code 15 gives frame 14; codes of 50 and above draw
            // nothing.
            if (deck[k] < 10)
                sprites[5].drawFrame(g, 0 + deck[k], Assets.offsetX + dx + (k - 1 - base) * 11, Assets.offsetY + dy);
            else if (deck[k] < 20)
                sprites[5].drawFrame(g, 9 + deck[k] - 10, Assets.offsetX + dx + (k - 1 - base) * 11, Assets.offsetY + dy);
            else if (deck[k] < 30)
                sprites[5].drawFrame(g, 18 + deck[k] - 20, Assets.offsetX + dx + (k - 1 - base) * 11, Assets.offsetY + dy);
            else if (deck[k] < 40)
                sprites[5].drawFrame(g, 27 + deck[k] - 30, Assets.offsetX + dx + (k - 1 - base) * 11, Assets.offsetY + dy);
            else if (deck[k] < 50)
                sprites[5].drawFrame(g, 34 + deck[k] - 40, Assets.offsetX + dx + (k - 1 - base) * 11, Assets.offsetY + dy);
        }
    }

    // ---- large tile: background frame, then the tile face ----
    private static void drawTileFaceBig(Graphics g, int tile, int x, int y, int mode) {
        if (sprites[4] != null) {
            // Outside mode 10 the backing frame is always placed at offsetY + 213 whatever y is
            // passed in. Mode 10 places it 20 pixels below y instead.
            if (mode != 10) sprites[4].drawFrame(g, 47, x, Assets.offsetY + 213);
            else            sprites[4].drawFrame(g, 46, x, y + 20);
            // The tile codes map to frames the same way as in drawPointTiles, with -1 shown as
            // frame 42.
            if (tile == -1)          sprites[4].drawFrame(g, 42, x, y + 0);
            else if (tile < 10)      sprites[4].drawFrame(g, 0 + tile, x, y + 0);
            else if (tile < 20)      sprites[4].drawFrame(g, 9 + tile - 10, x, y + 0);
            else if (tile < 30)      sprites[4].drawFrame(g, 18 + tile - 20, x, y + 0);
            else if (tile < 40)      sprites[4].drawFrame(g, 27 + tile - 30, x, y + 0);
            else if (tile < 50)      sprites[4].drawFrame(g, 34 + tile - 40, x, y + 0);
        }
    }

    // ---- small tile face; negative codes show the hidden face ----
    private static void drawTileFace(Graphics g, int tile, int x, int y) {
        // -1, -10 and -11 all share frame 42, which is how melded slots marked -10 by claimPon
        // show up in a column.
        if (tile == -1 || tile == -11 || tile == -10)
            sprites[5].drawFrame(g, 42, x, y + 0);
        else if (tile < 10)
            sprites[5].drawFrame(g, 0 + tile, x, y + 0);
        else if (tile < 20)
            sprites[5].drawFrame(g, 9 + tile - 10, x, y + 0);
        else if (tile < 30)
            sprites[5].drawFrame(g, 18 + tile - 20, x, y + 0);
        else if (tile < 40)
            sprites[5].drawFrame(g, 27 + tile - 30, x, y + 0);
        else if (tile < 50)
            sprites[5].drawFrame(g, 34 + tile - 40, x, y + 0);
    }

    // ---- EastColumn backs ----
    private void drawEastTiles(Graphics g) {
        int end;
        // The seat whose turn it is gets one extra back while busy2 is 1 and neither hu nor kong
        // is offered.
        if (nextRoomNo == 3 && cursorY == 1 && !isHaveAmuletPaint && !isSelect)
            end = 17;
        else
            end = 16;
        for (int j = seatCounts[3]; j < end; j++)
            sprites[4].drawFrame(g, 52, Assets.offsetX + 48 + -3 * j, Assets.offsetY + 93 + 5 * j);
    }

    // ---- WestColumn backs ----
    private void drawWestTiles(Graphics g) {
        int end;
        if (nextRoomNo == 1 && cursorY == 1 && !isHaveAmuletPaint && !isSelect)
            end = 16;
        else
            end = 15;
        // West is drawn from the high index down to columnStart[1], so lower slots, placed further
        // right and lower, are painted last and overlap the higher ones. The end is inclusive
        // here, so the count matches the other seats.
        for (int j = end; j >= seatCounts[1]; j--)
            sprites[4].drawFrame(g, 56, Assets.offsetX + 232 + -3 * j, Assets.offsetY + 173 + -5 * j);
    }

    // ---- NorthColumn backs ----
    private void drawNorthTiles(Graphics g) {
        int end;
        if (nextRoomNo == 2 && cursorY == 1 && !isHaveAmuletPaint && !isSelect)
            end = 17;
        else
            end = 16;
        for (int j = seatCounts[2]; j < end; j++)
            sprites[4].drawFrame(g, 48, Assets.offsetX + 173 + -7 * j, Assets.offsetY + 87 + 0 * j);
    }

    // ---- one or two markers, each raised or lowered by the given state ----
    private static void drawWindIndicator(Graphics g, int wind) {
        // y1 and y2 are offsets in 6-pixel steps. For example, wind 4 draws the first marker at
        // offsetY + 96 and the second at offsetY + 108. A value outside 0 to 7 leaves both offsets
        // at 0.
        int y1 = 0, y2 = 0;
        int gx1 = 72, gx2 = 120;
        switch (wind) {
            case 0:  y1 = 2;  break;
            case 1:  y1 = 0;  break;
            case 2:  y1 = -1; break;
            case 3:  y1 = 0;  y2 = 0;  break;
            case 4:  y1 = 0;  y2 = 2;  break;
            case 5:  y1 = 0;  y2 = 0;  break;
            case 6:  y1 = 0;  y2 = -1; break;
            case 7:  y1 = 0;  y2 = 0;  break;
        }
        sprites[1].drawFrame(g, 27, Assets.offsetX + gx1, Assets.offsetY + 96 + 6 * y1);
        // Only values of 3 and above draw the second marker, at x offset 120.
        if (wind >= 3)
            sprites[1].drawFrame(g, 28, Assets.offsetX + gx2, Assets.offsetY + 96 + 6 * y2);
    }

    // ==== call buttons ====
    private void drawCallButtons(Graphics g) {
        // The claimed tile is shown large (mode 10) only for codes up to 39, and only while busy2
        // is 0 or entry 4 is highlighted.
        if (turn <= 39 && (cursorY == 0 || lastCard == 4)) {
            sprites[3].drawFrame(g, 14, Assets.offsetX + 84, Assets.offsetY + 84);
            drawTileFaceBig(g, turn, Assets.labelX, Assets.labelY, 10);
        }
        // Counts the offered buttons, and is also the next free column in btnStates, so buttons
        // appear in the order hu, kong, active, the seat-0 option, pass.
        int confirmState = 0;
        // row 0: normal frame of each offered button, row 1: its highlighted frame
        int[][] btnStates = {{0,0,0,0,0}, {0,0,0,0,0}};
        if (isHaveAmuletPaint)    { btnStates[0][confirmState] = 0; btnStates[1][confirmState] = 6;  confirmState++; }
        if (isSelect)  { btnStates[0][confirmState] = 1; btnStates[1][confirmState] = 7;  confirmState++; }
        if (skup3)     { btnStates[0][confirmState] = 2; btnStates[1][confirmState] = 8;  confirmState++; }
        // This option is offered only to seat 0 on its own turn with busy2 at 1 and autoPlay off,
        // and only when seatTable[0][1] is 1.
        if (seatTable[0][1] == 1 && nextRoomNo == 0 && cursorY == 1 && !autoPlay) {
                            btnStates[0][confirmState] = 3; btnStates[1][confirmState] = 9;  confirmState++; }
        if (talking)    { btnStates[0][confirmState] = 4; btnStates[1][confirmState] = 10; confirmState++; }

        int h = Assets.offsetY + 156;
        // blinkTimer drops by one per draw, and each layout shifts right by its step times
        // blinkTimer. The row therefore slides left and settles when the timer reaches 0.
        if (speed > 0) speed--;
        // Each button uses its highlighted frame when highlightIndex equals its normal frame
        // number. For example, with hu and pass offered, btnStates[0] is {0, 4}, so a
        // highlightIndex of 4 draws the second button with frame 10.
        if (confirmState == 1) {
            int x = 18 * speed;
            sprites[1].drawFrame(g, 12, Assets.offsetX + 78 + 6 * 15 + x, h);
            sprites[1].drawFrame(g, lastCard == 5 ? 11 : 5, Assets.offsetX + 78 + 6 * 6 + 6 * 15 + x, h + 6);
            sprites[1].drawFrame(g, lastCard == btnStates[0][confirmState - 1] ? btnStates[1][confirmState - 1] : btnStates[0][confirmState - 1], Assets.offsetX + 78 + 6 * 2 + 6 * 15 + x, h + 6);
            return;
        } else if (confirmState == 2) {
            // With two or more buttons, each sits 24 pixels after the previous one. The row start
            // moves 24 pixels left per added button (66, 42, then 18).
            int x = 24 * speed;
            sprites[1].drawFrame(g, 12, Assets.offsetX + 78 + 6 * 11 + x, h);
            sprites[1].drawFrame(g, 13, Assets.offsetX + 78 + 78 + 66 + x, h);
            sprites[1].drawFrame(g, lastCard == 5 ? 11 : 5, Assets.offsetX + 78 + 4 * 6 + 6 * 6 + 66 + x, h + 6);
            for (int j = 0; j < confirmState; j++)
                sprites[1].drawFrame(g, lastCard == btnStates[0][j] ? btnStates[1][j] : btnStates[0][j], Assets.offsetX + 78 + 12 + 4 * 6 * j + 66 + x, h + 6);
            return;
        } else if (confirmState == 3) {
            int x = 30 * speed;
            sprites[1].drawFrame(g, 12, Assets.offsetX + 78 + 7 * 6 + x, h);
            for (int j = 0; j <= 1; j++)
                sprites[1].drawFrame(g, 13, Assets.offsetX + 78 + 78 + 4 * 6 * j + 42 + x, h);
            sprites[1].drawFrame(g, lastCard == 5 ? 11 : 5, Assets.offsetX + 78 + 8 * 6 + 6 * 6 + 42 + x, h + 6);
            for (int j = 0; j < confirmState; j++)
                sprites[1].drawFrame(g, lastCard == btnStates[0][j] ? btnStates[1][j] : btnStates[0][j], Assets.offsetX + 78 + 12 + 4 * 6 * j + 42 + x, h + 6);
            return;
        } else if (confirmState == 4) {
            int x = 36 * speed;
            sprites[1].drawFrame(g, 12, Assets.offsetX + 78 + 18 + x, h);
            for (int j = 0; j <= 2; j++)
                sprites[1].drawFrame(g, 13, Assets.offsetX + 78 + 78 + 4 * 6 * j + 18 + x, h);
            sprites[1].drawFrame(g, lastCard == 5 ? 11 : 5, Assets.offsetX + 78 + 12 * 6 + 6 * 6 + 18 + x, h + 6);
            // When confirmState is 0 or 5, no branch runs and only the claimed tile drawn above
            // appears.
            for (int j = 0; j < confirmState; j++)
                sprites[1].drawFrame(g, lastCard == btnStates[0][j] ? btnStates[1][j] : btnStates[0][j], Assets.offsetX + 78 + 12 + 4 * 6 * j + 18 + x, h + 6);
        }
    }

    // ---- Deal ----
    private void initDeck() {
        // remaining starts as the cells total less 16.
        int packs = vals[0] - 16;
        valsLeft = packs;
        // Seats 1 to 3 are dealt before seat 0, so the order of drawPiece calls decides which
        // pieces each seat receives. Slot 16 is never dealt.
        for (int i = 1; i < 4; i++)
            for (int j = 0; j < 16; j++)
                handCards[j][i] = drawFromWall();
        for (int j = 0; j < 16; j++)
            handCards[j][0] = drawFromWall();
    }

    // Takes the last entry of cellOwners into the player's column as three equal slots.
    private void chooseOption(int player) {
        // The claimed code is the newest cellOwners entry. cellOwners[0] is decremented at the end
        // to drop it.
        this.turn = deck[deck[0]];
        for (int i = seatCounts[player]; i < 16; i++)
            if (handCards[i][player] == this.turn) {
                // Storing the slot at columnStart over the match, and later writing the code into
                // columnStart, amounts to swapping the first matching tile to the front of the
                // free slots.
                handCards[i][player] = handCards[seatCounts[player]][player];
                break;
            }
        for (int i = seatCounts[player] + 1; i < 16; i++)
            if (handCards[i][player] == this.turn) {
                handCards[i][player] = handCards[seatCounts[player] + 1][player];

                break;
            }
        // The tile at columnStart + 2 is kept in slot 16 so it is not lost when that slot becomes
        // part of the group. For example, with columnStart 3, code 25 found at slots 7 and 10:
        // slot 7 takes slot 3, slot 10 takes slot 4, slot 16 takes slot 5, slots 3 to 5 become 25,
        // and columnStart becomes 6.
        handCards[16][player] = handCards[seatCounts[player] + 2][player];
        handCards[seatCounts[player]][player] = handCards[seatCounts[player] + 1][player] = handCards[seatCounts[player] + 2][player] = this.turn;
        seatCounts[player] += 3;
        // Sorting runs up to 16, so the parked tile rejoins the free slots.
        sortColumn(player, seatCounts[player], 16);
        cursorY = 1;
        deck[0]--;
        // Setting busy2 to 1 with turn on the claiming seat is what lets the draw methods give
        // that seat its extra back.
        this.nextRoomNo = player;
    }

    // ==== Pon ====
    private void claimPon(int player) {
        turn = deck[deck[0]];
        // Three matching tiles are swapped to the front of the free slots in turn, using the same
        // swap as chooseOption but searching only up to slot 15.
        for (int idx = seatCounts[player]; idx <= 15; idx++) {
            if (handCards[idx][player] == turn) {
                handCards[idx][player] = handCards[seatCounts[player]][player];
                break;
            }
        }
        for (int idx = seatCounts[player] + 1; idx <= 15; idx++) {
            if (handCards[idx][player] == turn) {
                handCards[idx][player] = handCards[seatCounts[player] + 1][player];
                break;
            }
        }
        for (int idx = seatCounts[player] + 2; idx <= 15; idx++) {
            if (handCards[idx][player] == turn) {
                handCards[idx][player] = handCards[seatCounts[player] + 2][player];
                break;
            }
        }
        handCards[seatCounts[player]][player] = handCards[seatCounts[player] + 2][player] = turn;
        // The middle slot of the group is stored as -10, which drawTileFace shows hidden and
        // drawHandBacks counts when choosing the group's marker.
        handCards[seatCounts[player] + 1][player] = -10;

        seatCounts[player] += 3;
        sortColumn(player, seatCounts[player], 15);
        cursorY = 0;
        // Counts the -10 and -11 groups already below the new columnStart.
        int kongMeldCount = countMatches(player, -10, 0, seatCounts[player])
                + countMatches(player, -11, 0, seatCounts[player]);
        // Four such groups record the previous turn's seat in activeColumn. Otherwise, when
        // isReady holds, the streak counters rise and mode switches to 11 with tick reset.
        if (kongMeldCount == 4)
            jframes = this.nextRoomNo;
        else if (isReady()) {
            Task.playerState.roundsPlayed++;
            Task.playerState.speedBonus++;
            savePKQuad = 11;
            tick = 0;
        }
        deck[0]--;
        // turn moves to the claiming seat only after activeColumn has read the old value.
        this.nextRoomNo = player;
    }

/*
 * Holds the table state of a four-player tile game and paints it. Tiles are drawn at random from
 * m_wall, and each player's hand is a column of m_hands with exposed melds packed at the front.
 * performKong rewrites those meld slots with the markers -1, -10 and -11 and then re-sorts the
 * concealed tiles. The paint methods read the same arrays together with the static scores and
 * dealer in RoundState and the static sprite tables, which must be loaded before any paint call.
 * Both drawFromWall and performKong end a round by setting m_state to 11 and clearing
 * m_stateTimer.
 */

	// Turns four of a kind in the hand, or an exposed triple plus its fourth tile, into a kong
	private void performKong(int player)
	{
		// Stays -1 when no concealed four of a kind exists; the else branch then looks for an
		// exposed triple instead.
		int tile = -1;
		boolean found = false;
		// Only concealed slots are scanned, so a tile is taken when countTile reports 4 copies
		// over slots m_meldCounts to 16.
		for (int i = seatCounts[player]; i < 14; i++) {
			if (countMatches(player, handCards[i][player], seatCounts[player], 16) == 4) {
				tile = handCards[i][player];
				found = true;
				break;
			}
		}
		if (found) {
			// Each of the four loops overwrites one copy of the tile: the first three take the
			// values from slots m_meldCounts, +1 and +2, which are freed for the meld, and the
			// fourth takes the value from slot 16. The net effect is that all four copies leave
			// the concealed area and slot 16's tile joins it.
			for (int i = seatCounts[player]; i < 16; i++) {
				if (handCards[i][player] == tile) {
					handCards[i][player] = handCards[seatCounts[player]][player];
					break;
				}
			}
			for (int i = seatCounts[player] + 1; i < 16; i++) {
				if (handCards[i][player] == tile) {
					handCards[i][player] = handCards[seatCounts[player] + 1][player];
					break;
				}
			}
			for (int i = seatCounts[player] + 2; i < 16; i++) {
				if (handCards[i][player] == tile) {
					handCards[i][player] = handCards[seatCounts[player] + 2][player];
					break;
				}
			}
			for (int i = seatCounts[player] + 3; i < 16; i++) {
				if (handCards[i][player] == tile) {
					handCards[i][player] = handCards[16][player];
					break;
				}
			}
			// A concealed kong fills three meld slots as -1, tile, -11. Painting then shows the
			// middle slot as a face-down tile with the tile on top for the local player, and as
			// two face-down tiles for opponents.
			handCards[seatCounts[player]][player] = -1;
			handCards[seatCounts[player] + 1][player] = tile;
			handCards[seatCounts[player] + 2][player] = -11;
			seatCounts[player] += 3;
		} else {
			// Exposed melds sit in groups of three, so only every third slot is tested for three
			// equal values whose fourth copy is still concealed.
			for (int i = 0; i <= seatCounts[player]; i += 3) {
				if (handCards[i][player] == handCards[i + 1][player] && handCards[i][player] == handCards[i + 2][player]
						&& countMatches(player, handCards[i][player], seatCounts[player], 16) == 1) {
					tile = handCards[i][player];
					found = true;
					break;
				}
			}
			if (found) {
				// The middle slot of the matched triple becomes -10, which painting draws as the
				// preceding slot's tile stacked twice; the concealed copy is then replaced by the
				// tile from slot 16.
				handCards[findIndex(player, tile, 0, seatCounts[player] - 2) + 1][player] = -10;
				for (int i = seatCounts[player]; i <= 15; i++) {
					if (handCards[i][player] == tile) {
						handCards[i][player] = handCards[16][player];
						break;
					}
				}
			}
		}
		// Re-sorts the concealed slots so that the tile moved in from slot 16 lands in order.
		sortColumn(player, seatCounts[player], 15);
		cursorY = 0;
		// Counts one more tile off the wall; m_wall itself and m_wall[0] are left unchanged here.
		valsLeft--;
		// Four kong markers in the meld slots set m_claimResult to -1 and return before checkWin
		// is consulted.
		if (countMatches(player, -10, 0, seatCounts[player]) + countMatches(player, -11, 0, seatCounts[player]) == 4) {
			jframes = -1;
			return;
		}
		// A winning hand ends the round at once, counting it in both RoundState totals.
		if (isReady()) {
			Task.playerState.roundsPlayed++;
			Task.playerState.drawRounds++;
			savePKQuad = 11;
			tick = 0;
		}
	}

	// Takes a random tile out of the wall; ends the round when the wall runs out
	private int drawFromWall()
	{
		// The round is flagged as over here, but the method still goes on to take and return a
		// tile.
		if (valsLeft <= 1) {
			Task.playerState.roundsPlayed++;
			Task.playerState.drawRounds++;
			savePKQuad = 11;
			tick = 0;
			cursorY = 0;
		}
		// The offset of 1 skips the count held in slot 0.
		int index = GameApp.nextRandom(0, vals[0]) + 1;
		int tile = vals[index];
		vals[0]--;
		valsLeft--;
		// Shifts the later tiles left so the wall stays packed in slots 1 to m_wall[0]; e.g. with
		// a count of 5 and index 2, slots 3 to 5 move to 2 to 4 and the count becomes 4.
		for (int i = index; i <= vals[0]; i++) {
			vals[i] = vals[i + 1];
		}
		return tile;
	}

	/**
	 * Draws the full table: opponents in rows at y 0, 54 and 108, and the local player at 162
	 * through paintHand.
	 */
	private void paintAllHands(Graphics g)
	{
		Assets.drawFrame(g);
		drawAvatars(g);
		if (winner == 0) {
			tileSprites[8].drawFrame(g, seatTable[1][0], Assets.offsetX + 54, Assets.offsetY);
			tileSprites[8].drawFrame(g, seatTable[2][0], Assets.offsetX + 54, Assets.offsetY + 54);
			tileSprites[8].drawFrame(g, seatTable[3][0], Assets.offsetX + 54, Assets.offsetY + 108);
			tileSprites[8].drawFrame(g, seatTable[0][0], Assets.offsetX + 54, Assets.offsetY + 186);
		} else if (winner == 1) {
			// The added constants 5, 6 and 7 rotate the seat frame for opponents 1 to 3 relative
			// to the dealer, and 4 is used for the local player.
			sprites[2].drawFrame(g, 10 + (bonusScore + 5 - Task.playerState.stage) % 4, Assets.offsetX + 60, Assets.offsetY);
			sprites[2].drawFrame(g, 10 + (bonusScore + 6 - Task.playerState.stage) % 4, Assets.offsetX + 60, Assets.offsetY + 54);
			sprites[2].drawFrame(g, 10 + (bonusScore + 7 - Task.playerState.stage) % 4, Assets.offsetX + 60, Assets.offsetY + 108);
			sprites[2].drawFrame(g, 10 + (bonusScore + 4 - Task.playerState.stage) % 4, Assets.offsetX + 60, Assets.offsetY + 186);
			// dealer marker
			switch (Task.playerState.stage) {
				case 0:
					sprites[2].drawFrame(g, 16, Assets.offsetX + 84, Assets.offsetY + 186);
					break;
				case 1:
					sprites[2].drawFrame(g, 16, Assets.offsetX + 84, Assets.offsetY);
					break;
				case 2:
					sprites[2].drawFrame(g, 16, Assets.offsetX + 84, Assets.offsetY + 54);
					break;
				case 3:
					sprites[2].drawFrame(g, 16, Assets.offsetX + 84, Assets.offsetY + 108);
					break;
				default:
					break;
			}
			// own seat marker
			switch (bonusScore) {
				case 0:
					sprites[2].drawFrame(g, 17, Assets.offsetX + 108, Assets.offsetY + 186);
					break;
				case 1:
					sprites[2].drawFrame(g, 17, Assets.offsetX + 108, Assets.offsetY);
					break;
				case 2:
					sprites[2].drawFrame(g, 17, Assets.offsetX + 108, Assets.offsetY + 54);
					break;
				case 3:
					sprites[2].drawFrame(g, 17, Assets.offsetX + 108, Assets.offsetY + 108);
					break;
				default:
					break;
			}
		} else if (winner == 2) {
			drawNumber(g, Task.playerState.startEnergy, 60, 0, 1);
			drawNumber(g, Task.playerState.startAmmo, 60, 54, 1);
			drawNumber(g, Task.playerState.startScore, 60, 108, 1);
			drawNumber(g, Task.playerState.startHealth, 60, 186, 1);
		}
		if (winCounts[1] == 1) {
			sprites[2].drawFrame(g, 18, Assets.offsetX + 192, Assets.offsetY + 24);
		}
		if (winCounts[2] == 1) {
			sprites[2].drawFrame(g, 18, Assets.offsetX + 192, Assets.offsetY + 78);
		}
		if (winCounts[3] == 1) {
			sprites[2].drawFrame(g, 18, Assets.offsetX + 192, Assets.offsetY + 132);
		}
		if (winCounts[0] == 1) {
			sprites[2].drawFrame(g, 18, Assets.offsetX + 192, Assets.offsetY + 210);
		}
		// For each opponent, bonus tiles are drawn 11 pixels apart from x 150, meld slots are
		// drawn face up, and concealed slots are drawn only as backs.
		for (int player = 1; player < 4; player++) {
			for (int i = 1; i <= groupTable[0][player]; i++) {
				drawTileFace(g, groupTable[i][player], Assets.offsetX + 150 + (i - 1) * 11, Assets.offsetY + 6 + (player - 1) * 6 * 9);
			}
			for (int i = 0; i < seatCounts[player]; i++) {
				// Slot i sits at offsetX + 49 + 11 * i, since the formula subtracts one slot
				// width.
				int x = Assets.offsetX + 60 + 0 + (i - 1) * 11;
				int rowY = 54 - 19 + (player - 1) * 6 * 9;
				// A slot after a -1 marker is hidden from opponents as two stacked backs 5 pixels
				// apart.
				if (i != 0 && handCards[i - 1][player] == -1) {
					drawTileFace(g, -1, x, Assets.offsetY + rowY);
					drawTileFace(g, -1, x, Assets.offsetY - 5 + rowY);
				} else if (handCards[i][player] == -10) {
					drawTileFace(g, handCards[i - 1][player], x, Assets.offsetY + rowY);
					drawTileFace(g, handCards[i - 1][player], x, Assets.offsetY - 5 + rowY);
				} else {
					drawTileFace(g, handCards[i][player], x, Assets.offsetY + rowY);
				}
			}
			for (int i = seatCounts[player]; i < 16; i++) {
				drawTileFace(g, -1, Assets.offsetX + 60 + 0 + (i - 1) * 11, Assets.offsetY + 54 - 19 + (player - 1) * 6 * 9);
			}
		}
		paintHand(g, 0, 162);
	}

	/**
	 * Every tile row sits at y + 59, and bonus tiles sit at y + 29.
	 */
	private void paintHand(Graphics g, int player, int y)
	{
		for (int i = 1; i <= groupTable[0][player]; i++) {
			drawTileFace(g, groupTable[i][player], Assets.offsetX + 150 + (i - 1) * 11, Assets.offsetY + y + 30 - 1);
		}
		for (int i = 0; i < seatCounts[player]; i++) {
			// Unlike paintAllHands, the local player's concealed kong shows the real tile above
			// the face-down one.
			if (i != 0 && handCards[i - 1][player] == -1) {
				drawTileFace(g, -1, Assets.offsetX + 54 + 0 + (i - 1) * 11, Assets.offsetY + y + 78 - 19);
				drawTileFace(g, handCards[i][player], Assets.offsetX + 54 + (i - 1) * 11, Assets.offsetY - 5 + y + 78 - 19);
			} else if (handCards[i][player] == -10) {
				drawTileFace(g, handCards[i - 1][player], Assets.offsetX + 54 + 0 + (i - 1) * 11, Assets.offsetY + y + 78 - 19);
				drawTileFace(g, handCards[i - 1][player], Assets.offsetX + 54 + 0 + (i - 1) * 11, Assets.offsetY - 5 + y + 78 - 19);
			} else {
				drawTileFace(g, handCards[i][player], Assets.offsetX + 54 + 0 + (i - 1) * 11, Assets.offsetY + y + 78 - 19);
			}
		}
		if (state == 8) {
			for (int i = seatCounts[player]; i < 16; i++) {
				drawTileFace(g, handCards[i][player], Assets.offsetX + 60 + 0 + (i - 1) * 11, Assets.offsetY + y + 78 - 19);
			}
		} else {
			for (int i = seatCounts[player]; i < 17; i++) {
				drawTileFace(g, handCards[i][player], Assets.offsetX + 60 + 0 + (i - 1) * 11, Assets.offsetY + y + 78 - 19);
			}
		}
		if (winCounts[player] == 1) {
			sprites[2].drawFrame(g, 18, Assets.offsetX + 192, Assets.offsetY + y + 48);
		}
		// Overlays drawn only in state 14; a player outside 0 to 3 returns before the score is
		// drawn.
		if (savePKQuad == 14) {
			if (player == Task.playerState.stage) {
				sprites[2].drawFrame(g, 16, Assets.offsetX + 84, Assets.offsetY);
			}
			if (winCounts[player] == 1) {
				sprites[2].drawFrame(g, 18, Assets.offsetX + 192, Assets.offsetY + y + 48);
			}
			int score;
			switch (player) {
				case 0:
					sprites[2].drawFrame(g, 10 + (bonusScore + 4 - Task.playerState.stage) % 4, Assets.offsetX + 60, Assets.offsetY);
					score = Task.playerState.startHealth;
					break;
				case 1:
					sprites[2].drawFrame(g, 10 + (bonusScore + 5 - Task.playerState.stage) % 4, Assets.offsetX + 60, Assets.offsetY);
					score = Task.playerState.startEnergy;
					break;
				case 2:
					sprites[2].drawFrame(g, 10 + (bonusScore + 6 - Task.playerState.stage) % 4, Assets.offsetX + 60, Assets.offsetY);
					score = Task.playerState.startAmmo;
					break;
				case 3:
					sprites[2].drawFrame(g, 10 + (bonusScore + 7 - Task.playerState.stage) % 4, Assets.offsetX + 60, Assets.offsetY);
					score = Task.playerState.startScore;
					break;
				default:
					return;
			}
			drawNumber(g, score, 144, 0, 1);
		}
	}

	// Shows three result lines per page and the total on the last line
	private void paintResultPage(Graphics g, int page)
	{
		sprites[10].drawFrame(g, 0, Assets.offsetX, Assets.offsetY + 78);
		for (int i = 0; i <= 4; i++) {
			sprites[10].drawFrame(g, 2, Assets.offsetX, Assets.offsetY + 90 + 30 * i);
		}
		sprites[10].drawFrame(g, 1, Assets.offsetX, Assets.offsetY + 192);
		sprites[10].drawFrame(g, 1, Assets.offsetX, Assets.offsetY + 228);
		// Each line is shown only while its index stays at or below m_resultCount - 2. For
		// example, with a count of 5, page 0 shows entries 0 to 2, page 1 shows entry 3, and entry
		// 4 is the total.
		if (page * 3 <= goalCount - 2) {
			sprites[12].drawFrame(g, historyCards[page * 3], Assets.offsetX + 6, Assets.offsetY + 96);
			sprites[12].drawFrame(g, 35, Assets.offsetX + 138, Assets.offsetY + 96);
			drawTwoDigits(g, historySeats[page * 3], 108, 102);
		}
		if (page * 3 + 1 <= goalCount - 2) {
			sprites[12].drawFrame(g, historyCards[page * 3 + 1], Assets.offsetX + 6, Assets.offsetY + 126);
			sprites[12].drawFrame(g, 35, Assets.offsetX + 138, Assets.offsetY + 126);
			drawTwoDigits(g, historySeats[page * 3 + 1], 108, 132);
		}
		if (page * 3 + 2 <= goalCount - 2) {
			sprites[12].drawFrame(g, historyCards[page * 3 + 2], Assets.offsetX + 6, Assets.offsetY + 156);
			sprites[12].drawFrame(g, 35, Assets.offsetX + 138, Assets.offsetY + 156);
			drawTwoDigits(g, historySeats[page * 3 + 2], 108, 162);
		}
		sprites[12].drawFrame(g, 0, Assets.offsetX + 6, Assets.offsetY + 210);
		drawTwoDigits(g, historySeats[goalCount - 1], 108, 216);
	}

	/**
	 * For values 0 to 99, e.g. 47 draws frame 4 at x and 7 at x + 24; values below 10 draw only
	 * the units digit at x + 24.
	 */
	private static void drawTwoDigits(Graphics g, int value, int x, int y)
	{
		if (value >= 10) {
			sprites[2].drawFrame(g, value / 10, Assets.offsetX + x, Assets.offsetY + y);
		}
		sprites[2].drawFrame(g, value % 10, Assets.offsetX + x + 24, Assets.offsetY + y);
	}

	/**
	 * m_players[p][0] picks which m_tileSprites entry draws the avatar; opponents use frame 2, and
	 * the local player uses frame 0 shifted 12 pixels left.
	 */
	private static void drawAvatars(Graphics g)
	{
		tileSprites[seatTable[1][0]].drawFrame(g, 2, Assets.offsetX, Assets.offsetY);
		tileSprites[seatTable[2][0]].drawFrame(g, 2, Assets.offsetX, Assets.offsetY + 54);
		tileSprites[seatTable[3][0]].drawFrame(g, 2, Assets.offsetX, Assets.offsetY + 108);
		tileSprites[seatTable[0][0]].drawFrame(g, 0, Assets.offsetX - 12, Assets.offsetY + 162);
	}

	private void paintScores(Graphics g, int unused)
	{
		// Six 48-pixel strips per row, starting 12 pixels left of the frame edge, form the score
		// table background.
		for (int i = 0; i <= 5; i++) {
			Assets.sprites[2].drawFrame(g, 31, Assets.offsetX + 48 * i - 12, Assets.offsetY + 6);
			Assets.sprites[2].drawFrame(g, 32, Assets.offsetX + 48 * i - 12, Assets.offsetY + 60);
			Assets.sprites[2].drawFrame(g, 33, Assets.offsetX + 48 * i - 12, Assets.offsetY + 114);
			Assets.sprites[2].drawFrame(g, 34, Assets.offsetX + 48 * i - 12, Assets.offsetY + 186);
		}
		drawAvatars(g);
		drawNumber(g, menuItems[1], 66, 12, 0);
		drawNumber(g, menuItems[2], 66, 66, 0);
		drawNumber(g, menuItems[3], 66, 120, 0);
		drawNumber(g, menuItems[0], 66, 192, 0);
		// A delta of zero draws nothing, so a player with no change shows only the total.
		if (menuStates[1] != 0) {
			drawNumber(g, menuStates[1], 144, 12, seatValues[1] > 0 ? 2 : 3);
		}
		if (menuStates[2] != 0) {
			drawNumber(g, menuStates[2], 144, 66, seatValues[2] > 0 ? 2 : 3);
		}
		if (menuStates[3] != 0) {
			drawNumber(g, menuStates[3], 144, 120, seatValues[3] > 0 ? 2 : 3);
		}
		if (menuStates[0] != 0) {
			drawNumber(g, menuStates[0], 144, 192, seatValues[0] > 0 ? 2 : 3);
		}
		if (menuOpen) {
			Assets.sprites[2].drawFrame(g, 22, Assets.offsetX + 162, Assets.offsetY + 12);
			Assets.sprites[2].drawFrame(g, seatOffsetX[1], Assets.offsetX + 186, Assets.offsetY + 12);
			Assets.sprites[2].drawFrame(g, 27, Assets.offsetX + 210, Assets.offsetY + 12);
			Assets.sprites[2].drawFrame(g, 22, Assets.offsetX + 162, Assets.offsetY + 66);
			Assets.sprites[2].drawFrame(g, seatOffsetX[2], Assets.offsetX + 186, Assets.offsetY + 66);
			Assets.sprites[2].drawFrame(g, 27, Assets.offsetX + 210, Assets.offsetY + 66);
			Assets.sprites[2].drawFrame(g, 22, Assets.offsetX + 162, Assets.offsetY + 120);
			Assets.sprites[2].drawFrame(g, seatOffsetX[3], Assets.offsetX + 186, Assets.offsetY + 120);
			Assets.sprites[2].drawFrame(g, 27, Assets.offsetX + 210, Assets.offsetY + 120);
			Assets.sprites[2].drawFrame(g, 22, Assets.offsetX + 162, Assets.offsetY + 192);
			Assets.sprites[2].drawFrame(g, seatOffsetX[0], Assets.offsetX + 186, Assets.offsetY + 192);
			Assets.sprites[2].drawFrame(g, 27, Assets.offsetX + 210, Assets.offsetY + 192);
			if (startupOptions[1] == 1) {
				paintBonusMarkers(g, seatOffsetX);
			}
			if (mode == 7 || mode == 8 || mode == 9 || mode == 10) {
				paintBonusMarkers(g, seatOffsetX);
			}
		}
	}

	// Animated markers, revealed step by step as m_animStep grows
	private void paintBonusMarkers(Graphics g, int[] frames)
	{
		// Frame 23 shows the first marker at once, while frame 24 waits until m_animStep reaches
		// 4.
		for (int i = 0; i < 4; i++) {
			if (frames[i] == 23) {
				Assets.sprites[2].drawFrame(g, cardWidth, Assets.offsetX + 6 * seatOrigins[i][0], Assets.offsetY + 6 * seatOrigins[i][1]);
			}
		}
		if (menuIndex >= 4) {
			for (int i = 0; i < 4; i++) {
				if (frames[i] == 24) {
					Assets.sprites[2].drawFrame(g, cardHeight, Assets.offsetX + 6 * seatOrigins[i][0], Assets.offsetY + 6 * seatOrigins[i][1]);
				}
			}
		}
		if (menuIndex >= 10) {
			for (int i = 0; i <= 6; i++) {
				sprites[7].drawFrame(g, 23, Assets.offsetX, Assets.offsetY + 36 * i);
			}
		}
		if (menuIndex >= 14) {
			// When the local player's frame is neither 23 nor 24, fixed marks are drawn; otherwise
			// the marks move with the marker rows, and in style 0 the right mark waits until step
			// 18.
			if (frames[0] != 23 && frames[0] != 24) {
				if (startupOptions[1] == 0) {
					Assets.sprites[2].drawFrame(g, 37, Assets.offsetX + 72, Assets.offsetY + 96);
					Assets.sprites[2].drawFrame(g, 38, Assets.offsetX + 120, Assets.offsetY + 96);
				} else {
					Assets.sprites[5].drawFrame(g, 1, Assets.offsetX + 30, Assets.offsetY + 96);
				}
			} else if (startupOptions[1] == 0) {
				Assets.sprites[2].drawFrame(g, 35, Assets.offsetX + 72, Assets.offsetY + 96 + 6 * scrollOffset);
				if (menuIndex < 18) {
					return;
				}
				Assets.sprites[2].drawFrame(g, 36, Assets.offsetX + 120, Assets.offsetY + 96 + 6 * scrollTarget);
			} else {
				if (startupOptions[1] != 1) {
					return;
				}
				Assets.sprites[5].drawFrame(g, 0, Assets.offsetX + 30, Assets.offsetY + 96 + 6 * scrollOffset);
			}
		}
	}

/*
 * Paints the frames of a four-seat animation onto a Graphics canvas and copies seat values between
 * seatTable and the pathA and enemyStats tables. Positions come from static tables on Board, and
 * frames come from the sprites and tileSprites sheets. Each draw method takes a step counter (j or
 * l) and picks sprites and offsets for that step, so callers advance the counter across repaints.
 * drawRound and drawResults rebuild the whole scene from drawBackground2 on every call. drawCell
 * writes the shared col field, whose parity later picks a blinking frame. updatePaths fills the
 * tables and applyPaths copies them back into seatTable rows 1..3.
 */
/**
 * All draw coordinates are relative to Board.offsetX and Board.offsetY, so the whole scene moves
 * when those change.
 */

    /**
     * i is the frame drawn at (72, 0) and j is the step. The top seats start at x -84 and 240, and
     * the bottom seats also start at -84 and 240. Once j enters a seat's window, its x comes from
     * a Board wave table. For example, j = 10 gives word0 = waveDeltas[8], word1 = waveXs[3],
     * word2 = -84 and word3 = 240.
     */
    private void drawRound(Graphics g, int i, int j)
    {
        drawBackground2(g);
        Task.drawSecondRow(g);
        sprites[7].drawFrame(g, i, Task.offsetX + 72, Task.offsetY);
        short word0 = -84;
        short word1 = 240;
        short word2 = -84;
        short word3 = 240;
        // Seat 0 moves from step 0 and is held at waveDeltas[8] after step 8. A negative j would
        // index waveDeltas out of range.
        if(j <= 8)
            word0 = Task.DX_LIST_1[j];
        else
        if(j > 8)
            word0 = Task.DX_LIST_1[8];
        // For steps 7..16 the index is j - 7, so waveXs needs at least ten entries for j = 16.
        if(j >= 7 && j <= 16)
            word1 = Task.XSTART_LIST_1[j - 7];
        else
        if(j > 16)
            word1 = Task.XSTART_LIST_1[9];
        // Seat 2 moves during steps 12..17 via waveYs[0..5], then stays on waveYs[5].
        if(j >= 12 && j <= 17)
            word2 = Task.DX_LIST_2[j - 12];
        else
        if(j > 17)
            word2 = Task.DX_LIST_2[5];
        // Seat 3 moves last, during steps 14..18 via waveHeights[0..4], then stays on
        // waveHeights[4].
        if(j >= 14 && j <= 18)
            word3 = Task.XSTART_LIST_2[j - 14];
        else
        if(j > 18)
            word3 = Task.XSTART_LIST_2[4];
        // Each seat draws frame 24 six pixels right of its x, then its tile 108 pixels higher. The
        // top pair sits at y 126/18 and the bottom pair at 216/108. seatTable[s][0] picks the
        // tileSprites sheet.
        sprites[7].drawFrame(g, 24, Task.offsetX + word0 + 6 + 0, Task.offsetY + 126);
        tileSprites[seatTable[0][0]].drawFrame(g, 0, Task.offsetX + word0 + 0, Task.offsetY + 18);
        sprites[7].drawFrame(g, 24, Task.offsetX + word1 + 6 + 0, Task.offsetY + 126);
        tileSprites[seatTable[1][0]].drawFrame(g, 0, Task.offsetX + word1 + 0, Task.offsetY + 18);
        sprites[7].drawFrame(g, 24, Task.offsetX + word2 + 6 + 0, Task.offsetY + 216);
        tileSprites[seatTable[2][0]].drawFrame(g, 0, Task.offsetX + word2 + 0, Task.offsetY + 108);
        sprites[7].drawFrame(g, 24, Task.offsetX + word3 + 6 + 0, Task.offsetY + 216);
        tileSprites[seatTable[3][0]].drawFrame(g, 0, Task.offsetX + word3 + 0, Task.offsetY + 108);
        // Nothing is drawn here before step 17. Step 17 shows frame 4. Steps 18..24 show frame 5,
        // alternating between y 144 on even steps and 150 on odd steps, and frame 5 stays at 144
        // afterwards.
        if(j == 17)
            sprites[7].drawFrame(g, 4, Task.offsetX + 84 + 0, Task.offsetY + 0 + 144);
        else
        if(j > 17 && j <= 24 && j % 2 == 0)
            sprites[7].drawFrame(g, 5, Task.offsetX + 84 + 0, Task.offsetY + 0 + 144);
        else
        if(j > 17 && j <= 24 && j % 2 == 1)
            sprites[7].drawFrame(g, 5, Task.offsetX + 84 + 0, Task.offsetY + 6 + 144);
        else
        if(j > 24)
            sprites[7].drawFrame(g, 5, Task.offsetX + 84 + 0, Task.offsetY + 0 + 144);
    }

    /**
     * Static, so it only touches Board and the shared sprite sheets. Frames 11..13 appear only
     * while BaseCanvas.getState(0, 2) returns 0. The loop lays ten frame-20 sprites 24 px apart,
     * covering x 0..216 at y 120.
     */
    private static void drawBackground2(Graphics g)
    {
        GameApp.clipToScreen(g);
        sprites[7].drawFrame(g, 14, Task.offsetX + 0, Task.offsetY + 54);
        sprites[7].drawFrame(g, 19, Task.offsetX + 0, Task.offsetY + 96);
        if(GameApp.nextRandom(0, 2) == 0)
            sprites[7].drawFrame(g, 11, Task.offsetX + 0, Task.offsetY + 30);
        if(GameApp.nextRandom(0, 2) == 0)
            sprites[7].drawFrame(g, 12, Task.offsetX + 72, Task.offsetY + 18);
        if(GameApp.nextRandom(0, 2) == 0)
            sprites[7].drawFrame(g, 13, Task.offsetX + 162, Task.offsetY + 30);
        for(int i = 0; i < 10; i++)
            sprites[7].drawFrame(g, 20, Task.offsetX + 24 * i, Task.offsetY + 120);

        Assets.drawStage(g, 50);
    }

    /**
     * values holds one code per seat, so it needs at least four entries. From step 13 the first
     * seat whose code is 1 is flagged, from step 25 the first with code 2, and from step 34 the
     * first with code 3. On the first and third step of each stage the flagged tile is lifted 6
     * px, which gives a two-frame hop. For example, values {2,1,3,1} at j = 26 flags seat 1 (not
     * seat 3) and then seat 0, with no lift because 26 is neither 25 nor 27.
     */
    private void drawResults(Graphics g, int values[], int j)
    {
        // These ints act as booleans, and a seat flagged in an earlier stage stays flagged in
        // later ones.
        int flag = 0;
        int flag1 = 0;
        int flag2 = 0;
        int flag3 = 0;
        // Vertical lift per seat; it is 0 unless the current step is a hop step.
        int[] ai1 = {
            0, 0, 0, 0
        };
        if(j >= 13)
        {
            for(int k = 0; k <= 3; k++)
            {
                // The break statements below mean each stage flags at most one seat: the
                // lowest-numbered one with the matching code.
                if(values[k] != 1)
                    continue;
                if(k == 0)
                {
                    flag = 1;
                    if(j != 13 && j != 15)
                        break;
                    ai1[0] = -6;
                    break;
                }
                if(k == 1)
                {
                    flag1 = 1;
                    if(j != 13 && j != 15)
                        break;
                    ai1[1] = -6;
                    break;
                }
                if(k == 2)
                {
                    flag2 = 1;
                    if(j != 13 && j != 15)
                        break;
                    ai1[2] = -6;
                    break;
                }
                // Only k == 3 reaches this point, because every earlier branch breaks.
                flag3 = 1;
                if(j != 13 && j != 15)
                    break;
                ai1[3] = -6;
                break;
            }

        }
        if(j >= 25)
        {
            for(int l = 0; l <= 3; l++)
            {
                if(values[l] != 2)
                    continue;
                if(l == 0)
                {
                    flag = 1;
                    if(j != 25 && j != 27)
                        break;
                    ai1[l] = -6;
                    break;
                }
                if(l == 1)
                {
                    flag1 = 1;
                    if(j != 25 && j != 27)
                        break;
                    ai1[l] = -6;
                    break;
                }
                if(l == 2)
                {
                    flag2 = 1;
                    if(j != 25 && j != 27)
                        break;
                    ai1[l] = -6;
                    break;
                }
                if(l == 3)
                {
                    flag3 = 1;
                    if(j != 25 && j != 27)
                        break;
                    ai1[l] = -6;
                    break;
                }
            }

        }
        if(j >= 34)
        {
            for(int i1 = 0; i1 <= 3; i1++)
            {
                if(values[i1] != 3)
                    continue;
                if(i1 == 0)
                {
                    flag = 1;
                    if(j != 34 && j != 36)
                        break;
                    ai1[i1] = -6;
                    break;
                }
                if(i1 == 1)
                {
                    flag1 = 1;
                    if(j != 34 && j != 36)
                        break;
                    ai1[i1] = -6;
                    break;
                }
                if(i1 == 2)
                {
                    flag2 = 1;
                    if(j != 34 && j != 36)
                        break;
                    ai1[i1] = -6;
                    break;
                }
                if(i1 == 3)
                {
                    flag3 = 1;
                    if(j != 34 && j != 36)
                        break;
                    ai1[i1] = -6;
                    break;
                }
            }

        }
        // The background is drawn after the flags are computed but before anything else, so every
        // later sprite is drawn over it.
        drawBackground2(g);
        for(int j1 = 0; j1 <= 6; j1++)
            sprites[7].drawFrame(g, 23, Task.offsetX + 0, Task.offsetY + j1 * 36);

        sprites[7].drawFrame(g, 24, Task.offsetX + (36 + 6) + 0, Task.offsetY + 120);
        sprites[7].drawFrame(g, 24, Task.offsetX + 126 + 0, Task.offsetY + 120);
        sprites[7].drawFrame(g, 24, Task.offsetX + 6 + 0, Task.offsetY + 210);
        sprites[7].drawFrame(g, 24, Task.offsetX + 162 + 0, Task.offsetY + 210);
        // Before step 11, j % 4 cycles frames 15..18 through the four seat positions, one position
        // per step.
        if(j < 11)
            if(j % 4 == 0)
            {
                sprites[7].drawFrame(g, 15, Task.offsetX + 36 + 0, Task.offsetY + -24);
                sprites[7].drawFrame(g, 16, Task.offsetX + 36 + 0, Task.offsetY + 60);
            } else
            if(j % 4 == 1)
            {
                sprites[7].drawFrame(g, 15, Task.offsetX + 0 + 0, Task.offsetY + 66);
                sprites[7].drawFrame(g, 16, Task.offsetX + 0 + 0, Task.offsetY + 150);
            } else
            if(j % 4 == 2)
            {
                sprites[7].drawFrame(g, 17, Task.offsetX + 162 + 0, Task.offsetY + -24);
                sprites[7].drawFrame(g, 18, Task.offsetX + 126 + 0, Task.offsetY + 60);
            } else
            if(j % 4 == 3)
            {
                sprites[7].drawFrame(g, 17, Task.offsetX + 198 + 0, Task.offsetY + 66);
                sprites[7].drawFrame(g, 18, Task.offsetX + 162 + 0, Task.offsetY + 150);
            }
        // A flagged seat gets the same overlay pair drawn 1 px left of the cycling position, and
        // it stays there after step 11.
        if(flag != 0)
        {
            sprites[7].drawFrame(g, 15, Task.offsetX + (36 - 1) + 0, Task.offsetY + -24);
            sprites[7].drawFrame(g, 16, Task.offsetX + (36 - 1) + 0, Task.offsetY + 60);
        }
        // The tile is drawn after its overlay pair but before the marker sprites, so the markers
        // appear on top of it.
        tileSprites[seatTable[0][0]].drawFrame(g, 0, Task.offsetX + 36 + 0, Task.offsetY + ai1[0] + 12);
        if(flag != 0)
        {
            sprites[7].drawFrame(g, 0, Task.offsetX + 18 + 0, Task.offsetY + 90);
            // The seat's code doubles as the frame index, so codes 1..3 show frames 1..3 beside
            // frame 0.
            sprites[7].drawFrame(g, values[0], Task.offsetX + 60 + 0, Task.offsetY + 84);
        }
        if(flag1 != 0)
        {
            sprites[7].drawFrame(g, 17, Task.offsetX + (162 - 1) + 0, Task.offsetY + -24);
            sprites[7].drawFrame(g, 18, Task.offsetX + (126 - 1) + 0, Task.offsetY + 60);
        }
        tileSprites[seatTable[1][0]].drawFrame(g, 0, Task.offsetX + 120 + 0, Task.offsetY + ai1[1] + 12);
        if(flag1 != 0)
        {
            sprites[7].drawFrame(g, 0, Task.offsetX + 108 + 0, Task.offsetY + 90);
            sprites[7].drawFrame(g, values[1], Task.offsetX + 150 + 0, Task.offsetY + 84);
        }
        if(flag2 != 0)
        {
            sprites[7].drawFrame(g, 15, Task.offsetX + (0 - 1) + 0, Task.offsetY + 66);
            sprites[7].drawFrame(g, 16, Task.offsetX + (0 - 1) + 0, Task.offsetY + 150);
        }
        tileSprites[seatTable[2][0]].drawFrame(g, 0, Task.offsetX + 0 + 0, Task.offsetY + ai1[2] + 102);
        if(flag2 != 0)
        {
            sprites[7].drawFrame(g, 0, Task.offsetX + -12 + 0, Task.offsetY + 180);
            sprites[7].drawFrame(g, values[2], Task.offsetX + 30 + 0, Task.offsetY + 174);
        }
        if(flag3 != 0)
        {
            sprites[7].drawFrame(g, 17, Task.offsetX + (198 - 1) + 0, Task.offsetY + 66);
            sprites[7].drawFrame(g, 18, Task.offsetX + (162 - 1) + 0, Task.offsetY + 150);
        }
        tileSprites[seatTable[3][0]].drawFrame(g, 0, Task.offsetX + 156 + 0, Task.offsetY + ai1[3] + 102);
        if(flag3 != 0)
        {
            sprites[7].drawFrame(g, 0, Task.offsetX + 138 + 0, Task.offsetY + 180);
            sprites[7].drawFrame(g, values[3], Task.offsetX + 180 + 0, Task.offsetY + 174);
        }
    }

    /**
     * i selects a kind, j indexes Board.slotCoords and slotCoords2, k is the seat passed to the
     * late panel, and l is the step. Steps up to 3 draw markers, steps 4..13 draw a panel, and
     * later steps set col to 25 or 26 rather than drawing. The method reads animFrame and both
     * reads and writes col.
     */
    private void drawCell(Graphics g, int i, int j, int k, int l)
    {
        // Kind 9 skips the base frame 16.
        if(l <= 3 && i != 9)
            sprites[1].drawFrame(g, 16, Task.offsetX + Task.SLOT_POSITIONS[j][0], Task.offsetY + Task.SLOT_POSITIONS[j][1]);
        int i1 = 0;
        // For kinds 6 and 8, i1 shifts both their extra sprite and the marker below 12 px left.
        if(i == 6 || i == 8)
        {
            i1 = -12;
            if(i == 6)
                sprites[1].drawFrame(g, 15, (Task.offsetX + Task.SLOT_ICON_POSITIONS[j][0]) - 12, Task.offsetY + Task.SLOT_ICON_POSITIONS[j][1]);
            else
            if(tick2 <= 3)
                sprites[1].drawFrame(g, 14, (Task.offsetX + Task.SLOT_ICON_POSITIONS[j][0]) - 12, Task.offsetY + Task.SLOT_ICON_POSITIONS[j][1]);
        }
        // Kinds 0..4 map to frames 6..10, kind 7 to frame 8 and kind 8 to frame 14. Kinds 5, 6 and
        // 9 draw no marker here.
        if(l <= 3)
            if(i == 0)
                sprites[1].drawFrame(g, i + 6, Task.offsetX + Task.SLOT_ICON_POSITIONS[j][0] + i1, Task.offsetY + Task.SLOT_ICON_POSITIONS[j][1]);
            else
            if(i == 1)
                sprites[1].drawFrame(g, i + 6, Task.offsetX + Task.SLOT_ICON_POSITIONS[j][0] + i1, Task.offsetY + Task.SLOT_ICON_POSITIONS[j][1]);
            else
            if(i == 2)
                sprites[1].drawFrame(g, i + 6, Task.offsetX + Task.SLOT_ICON_POSITIONS[j][0] + i1, Task.offsetY + Task.SLOT_ICON_POSITIONS[j][1]);
            else
            if(i == 3)
                sprites[1].drawFrame(g, i + 6, Task.offsetX + Task.SLOT_ICON_POSITIONS[j][0] + i1, Task.offsetY + Task.SLOT_ICON_POSITIONS[j][1]);
            else
            if(i == 4)
                sprites[1].drawFrame(g, i + 6, Task.offsetX + Task.SLOT_ICON_POSITIONS[j][0] + i1, Task.offsetY + Task.SLOT_ICON_POSITIONS[j][1]);
            else
            if(i == 7)
                sprites[1].drawFrame(g, i + 1, Task.offsetX + Task.SLOT_ICON_POSITIONS[j][0] + i1, Task.offsetY + Task.SLOT_ICON_POSITIONS[j][1]);
            else
            if(i == 8)
                sprites[1].drawFrame(g, 14, Task.offsetX + Task.SLOT_ICON_POSITIONS[j][0] + i1, Task.offsetY + Task.SLOT_ICON_POSITIONS[j][1]);
        // This sets col to 26 when RoundState.roundActive is false; the branches below may still
        // overwrite it with 25.
        if(!Task.hintsOn && l >= 3)
            tick2 = 26;
        // Kinds 0..4 show panel i during steps 4..13. Kind 3 then sets col to 25. The other kinds
        // show panel i + 5 for seat k during steps 15..24, so step 14 draws nothing.
        if(i < 5)
        {
            if(l > 3 && l <= 13)
                drawPanel(g, i, j);
            if(i == 3 && l > 13)
                tick2 = 25;
            if(l > 14 && l < 25 && i != 3)
                drawPanel(g, i + 5, k);
        }
        if(i == 7)
        {
            if(l > 3 && l <= 13)
                drawPanel(g, 2, j);
            if(l > 13)
                tick2 = 25;
        }
        if(i == 8)
        {
            if(l > 3 && l <= 13)
                drawPanel(g, 4, j);
            if(l > 13)
                tick2 = 25;
            // While animFrame is 0 in the early steps, the parity of col alternates frames 7 and 8
            // at x 210.
            if(l <= 3 && col == 0)
                if(tick2 % 2 == 0)
                    sprites[9].drawFrame(g, 7, Task.offsetX + 210 + 0, Task.offsetY + 0);
                else
                    sprites[9].drawFrame(g, 8, Task.offsetX + 210 + 0, Task.offsetY + 0);
        }
        // Kind 9 acts only while RoundState.roundActive is true: steps 0..9 show panel 10, and
        // later steps set col to 26.
        if(i == 9 && Task.hintsOn)
            if(l >= 0 && l < 10)
                drawPanel(g, i + 1, j);
            else
            if(l >= 10)
                tick2 = 26;
    }

    /**
     * j must be a seat 0..3, because seatTable has four rows. It places one of sprites[9] frames
     * 0..3 at that seat's spot and picks the Board.stageTiles1 entry through seatTable[j][0]. Row
     * i of that entry supplies 11 frames: entry 0 is drawn from Board.sprites[3] at (60, 108), and
     * entries 1..10 from Board.sprites[4] at Board.buttonCoords[1..10]. drawCell passes i values
     * up to 10.
     */
    private static void drawPanel(Graphics g, int i, int j)
    {
        sprites[9].drawFrame(g, 4, Task.offsetX + 36 + 0, Task.offsetY + 90);
        if(j == 0)
            sprites[9].drawFrame(g, 0, Task.offsetX + 138 + 0, Task.offsetY + 180);
        else
        if(j == 1)
            sprites[9].drawFrame(g, 1, Task.offsetX + 198 + 0, Task.offsetY + 96);
        else
        if(j == 2)
            sprites[9].drawFrame(g, 2, Task.offsetX + 84 + 0, Task.offsetY + 72);
        else
        if(j == 3)
            sprites[9].drawFrame(g, 3, Task.offsetX + 24 + 0, Task.offsetY + 96);
        Task.spriteSets[3].drawFrame(g, Task.LEVEL_MAPS_A[seatTable[j][0]][i][0], Task.offsetX + 60 + 0, Task.offsetY + 108);
        for(int k = 1; k <= 10; k++)
            Task.spriteSets[4].drawFrame(g, Task.LEVEL_MAPS_A[seatTable[j][0]][i][k], Task.offsetX + Task.LEVEL_COUNTS[k][0], Task.offsetY + Task.LEVEL_COUNTS[k][1]);

    }

    /**
     * Indices 12 and above draw nothing. Below 12, three layers are drawn at
     * Board.unitCoords[0..2][i], and the middle one shows the face from slots[16][0].
     */
    private void drawSlot(Graphics g, int i)
    {
        if(i < 12)
        {
            sprites[9].drawFrame(g, 5, Task.offsetX + Task.LEVEL_MAPS_B[0][i][0], Task.offsetY + Task.LEVEL_MAPS_B[0][i][1]);
            drawTileFaceBig(g, handCards[16][0], Task.offsetX + Task.LEVEL_MAPS_B[1][i][0], Task.offsetY + Task.LEVEL_MAPS_B[1][i][1], 0);
            sprites[9].drawFrame(g, 6, (Task.offsetX + Task.LEVEL_MAPS_B[2][i][0]) - 0, Task.offsetY + Task.LEVEL_MAPS_B[2][i][1]);
        }
    }

    /**
     * The loop runs for i = 0..13 with a BaseCanvas.pause(100L) call before each increment, so
     * tick ends at 14 unless other code writes it meanwhile.
     */
    private void resetTicks()
    {
        tick = 0;
        for(int i = 0; i <= 13; i++)
        {
            GameApp.waitFrame(100L);
            tick++;
        }

    }

// Stores the current seat assignments into the path tables for the active game type.
private static void updatePaths(boolean flag, int ai[])
{
    // ai holds a code for each of seats 1..3, and ai[0] is never read. Codes 23 to 26 decide which
    // table cell receives that seat's seatTable value.
    if(flag)
    {
        if(mode == 6)
        {
            roundScores[1][0] = seatTable[0][0];
            // There is no break here, so if several seats carry code 23 or 24, the
            // highest-numbered one ends up in pathA[1][1].
            for(int i = 1; i <= 3; i++)
                if(ai[i] == 23 || ai[i] == 24)
                    roundScores[1][1] = seatTable[i][0];
                else
                if(ai[i] == 25)
                    totalScores[2][0] = seatTable[i][0];
                else
                if(ai[i] == 26)
                    totalScores[2][1] = seatTable[i][0];

        } else
        if(mode == 7)
        {
            roundScores[0][0] = seatTable[0][0];
            // This loop breaks, so the lowest-numbered seat with code 23 or 24 wins.
            for(int j = 1; j <= 3; j++)
                if(ai[j] == 23 || ai[j] == 24)
                {
                    roundScores[0][1] = seatTable[j][0];
                    break;
                }

            // Columns 2 and 3 are copied from enemyStats[2] rather than taken from seats.
            roundScores[0][2] = totalScores[2][2];
            roundScores[0][3] = totalScores[2][3];
        } else
        if(mode == 9)
        {
            totalScores[1][0] = seatTable[0][0];
            for(int k = 1; k <= 3; k++)
                if(ai[k] == 23 || ai[k] == 24)
                {
                    totalScores[1][1] = seatTable[k][0];
                    break;
                }

            // Columns 2 and 3 are copied from pathA[1], so they must already hold values from an
            // earlier call.
            totalScores[1][2] = roundScores[1][2];
            totalScores[1][3] = roundScores[1][3];
        } else
        if(mode == 10)
        {
            roundScores[0][0] = seatTable[0][0];
            for(int l = 1; l <= 3; l++)
                if(ai[l] == 23 || ai[l] == 24)
                {
                    roundScores[0][1] = seatTable[l][0];
                    break;
                }

        }
    } else
    if(mode == 6)
    {
        totalScores[2][0] = seatTable[0][0];
        // With flag false, code 23 writes pathA[0][2] and code 24 writes pathA[0][3], so the two
        // codes fill separate cells.
        for(int i1 = 1; i1 <= 3; i1++)
            if(ai[i1] == 23)
                roundScores[0][2] = seatTable[i1][0];
            else
            if(ai[i1] == 24)
                roundScores[0][3] = seatTable[i1][0];
            else
            if(ai[i1] == 25 || ai[i1] == 26)
                totalScores[2][1] = seatTable[i1][0];

    } else
    if(mode == 7)
    {
        totalScores[1][0] = seatTable[0][0];
        for(int j1 = 1; j1 <= 3; j1++)
        {
            if(ai[j1] == 23)
                roundScores[0][2] = seatTable[j1][0];
            else
            if(ai[j1] == 24)
                roundScores[0][3] = seatTable[j1][0];
            // This is a separate if, but a seat's code cannot be both 23/24 and 25/26, so at most
            // one cell is written per seat.
            if(ai[j1] == 25 || ai[j1] == 26)
                totalScores[1][1] = seatTable[j1][0];
        }

        totalScores[1][2] = totalScores[2][2];
        totalScores[1][3] = totalScores[2][3];
    }
}

// Restores seats 1..3 from the path table that belongs to the active game type.
private static void applyPaths()
{
    // Each game type reads a different row. Type 7 reads pathA[1], type 8 pathA[0], type 9
    // enemyStats[2] and type 10 enemyStats[1]. Column 0 is never read back, so seat 0 keeps its
    // value.
    if(mode == 7)
    {
        for(int i = 1; i <= 3; i++)
            seatTable[i][0] = roundScores[1][i];

    } else
    if(mode == 8)
    {
        for(int j = 1; j <= 3; j++)
            seatTable[j][0] = roundScores[0][j];

    } else
    if(mode == 9)
    {
        for(int k = 1; k <= 3; k++)
            seatTable[k][0] = totalScores[2][k];

    } else
    if(mode == 10)
    {
        for(int l = 1; l <= 3; l++)
            seatTable[l][0] = totalScores[1][l];

    }
}

    /**
     * Delegates to sortColumn, passing 16 as its third argument.
     */
    private void advance(int i, int j)
    {
        sortColumn(i, j, 16);
    }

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
/**
 * Exchange sort, ascending, of one seat's rows from through to inclusive; the inner bound to + 1
 * is what includes row to, so sortColumn(seat, columnStart[seat], 16) also orders the spare row
 * into the hand.
 */
private void sortColumn(int column, int from, int to) {
        for (int row = from; row < to; row++) {
            for (int other = row + 1; other < to + 1; other++) {
                if (handCards[row][column] > handCards[other][column]) {
                    int tmp = handCards[row][column];
                    handCards[row][column] = handCards[other][column];
                    handCards[other][column] = tmp;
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
                if (handFlags[k] == value) {
                    return k;
                }
            }
        } else {
            for (int k = from; k <= to; k++) {
                if (handCards[k][column] == value) {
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
                if (handFlags[k] == value) {
                    count++;
                }
            }
        } else if (column < 5 && column >= 0) {
            for (int k = from; k <= to; k++) {
                if (handCards[k][column] == value) {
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
private void aiMain() {
        if (waiting) {
            // After a value above 39 was drawn, this call only clears declared and then falls
            // through to busy2 = 0, so the following call draws a replacement.
            waiting = false;
        } else {
            if (cursorY == 0) {
                cursorY = 1;
                // The draw always goes to row 16, so rows columnStart..15 stay untouched until
                // settlePiece runs.
                handCards[16][nextRoomNo] = drawFromWall();
                turn = handCards[16][nextRoomNo];
                // Values above 39 are not kept as playable tiles: they are appended to the seat's
                // handCodes column, and declared makes a replacement draw happen two calls later.
                if (handCards[16][nextRoomNo] > 39) {
                    groupTable[0][nextRoomNo]++;
                    groupTable[groupTable[0][nextRoomNo]][nextRoomNo] = handCards[16][nextRoomNo];
                    waiting = true;
                    // The eighth such value ends the hand for the drawing seat at once;
                    // activeColumn -1 makes lockPiece count a seat-0 win as a self-draw.
                    if (groupTable[0][nextRoomNo] == 8) {
                        lockPiece(nextRoomNo);
                        jframes = -1;
                    } else if (checkFinalPosition()) {
                        lockPiece(nextRoomNo);
                    }
                    if (valsLeft == 0) {
                        savePKQuad = 11;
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
                if (startupOptions[0] == 0) {
                    if (GameApp.nextRandom(0, 4) == 0) {
                        lockPiece(nextRoomNo);
                        jframes = -1;
                        return;
                    }
                    return;
                }
                if (startupOptions[0] == 1) {
                    if (GameApp.nextRandom(0, 2) == 0) {
                        lockPiece(nextRoomNo);
                        jframes = -1;
                        return;
                    }
                    return;
                }
                lockPiece(nextRoomNo);
                jframes = -1;
                return;
            }
            if (hasMatch()) {
                // An early return with phase 3 leaves busy2 at 1, which holds the seat on its
                // drawn tile.
                pendingMove = 3;
                return;
            }
            if (!autoPlay) {
                Sound.stopCurrent();
                screens[8].play(1);
            }
            // settlePiece discards and clears busy2; activeColumn then records the discarding
            // seat, which lockPiece uses to tell a win on a discard from a self-draw.
            settlePiece();
            roomno = nextRoomNo;
            jframes = nextRoomNo;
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
                            if (GameApp.nextRandom(0, 10) % 2 == 0) {
                                target = this;
                                target.lockPiece(pick);
                            }
                        } else if (startupOptions[0] == 0) {
                            if (GameApp.nextRandom(0, 4) == 0) {
                                target = this;
                                target.lockPiece(pick);
                            }
                        } else if (startupOptions[0] != 1) {
                            target = this;
                            target.lockPiece(pick);
                        } else if (GameApp.nextRandom(0, 2) == 0) {
                            target = this;
                            target.lockPiece(pick);
                        }
                    }
                } else if (GameApp.nextRandom(0, 4) == 0) {
                    target = this;
                    target.lockPiece(pick);
                }
            }
            // lockPiece sets mode 12, so a hand won on this discard stops the round here.
            if (savePKQuad == 12) {
                return;
            }
            boolean blocked = isBlocked(pick);
            boolean blockedUp = isBlockedUp(pick);
            // shouldClaimDiscard is asked only when no two-copy claim was found, or when seat 3 is
            // in turn with canKong set.
            if (nextRoomNo == 3 && isSelect || !blocked) {
                claimed = shouldClaimDiscard();
            }
            // Any option flag means the prompt for seat 0 is open, so the turn must not advance
            // until handleKey resolves it.
            if (isHaveAmuletPaint || skup3 || isSelect || talking) {
                return;
            }
            if (delFlag) {
                return;
            }
            if (blocked || blockedUp || claimed) {
                return;
            }
            // The increment happens before the modulo, so seat 3 passes to seat 0; nextMove -1
            // clears any pending claimant.
            nextRoomNo = ++nextRoomNo % 4;
            cursorX = -1;
        }
        cursorY = 0;
    }

/**
 * Ends the hand with seat as the winner and updates the RoundState tallies; phase 5 is set only
 * for seats other than 0.
 */
private void lockPiece(int seat) {
        int[] saved = new int[17];
        if (seat != 0) {
            pendingMove = 5;
        }
        savePKQuad = 12;
        isPlay = true;
        // busy2 0 means the winning tile is the latest discard, so it is copied into row 16; busy2
        // 1 means the seat drew it, and activeColumn -1 records that.
        if (cursorY == 0) {
            handCards[16][seat] = deck[deck[0]];
            turn = handCards[16][seat];
        } else {
            jframes = -1;
        }
        // The column is copied before resetCursor and written back after it, so the seat's rows
        // end exactly as they were, whatever resetCursor changes.
        for (int k = 0; k < 17; k++) {
            saved[k] = handCards[k][seat];
        }
        this.col = seat;
        nextRoomNo = seat;
        cursorY = 1;
        resetCursor();
        Task.playerState.shield++;
        // A seat-0 win adds to playerWins, and to selfDrawWins when activeColumn is -1; a win by
        // another seat on a tile that seat 0 discarded (activeColumn 0) adds to dealInCount.
        if (this.col == 0) {
            Task.playerState.bombs++;
            if (jframes == -1) {
                Task.playerState.level++;
            }
        } else if (jframes == 0) {
            Task.playerState.timer++;
        }
        for (int k = 0; k < 17; k++) {
            handCards[k][seat] = saved[k];
        }
    }

/**
 * Passes the deal to the next seat mod 4; after four passes dealerTurns resets, roundWind steps 0
 * to 1 to 2 to 3 and back to 0, and debugLevel rises by one. Example: dealerTurns 3 and roundWind
 * 3 become dealerTurns 0 and roundWind 0.
 */
private static void nextRound() {
        Task.playerState.lives++;
        Task.playerState.speedBonus = 0;
        Task.playerState.stage = (Task.playerState.stage + 1) % 4;
        if (Task.playerState.lives >= 4) {
            Task.playerState.lives = 0;
            Task.playerState.power = Task.playerState.power >= 3 ? 0 : Task.playerState.power + 1;
            roundIndex++;
        }
    }

/**
 * Discards one tile for the seat in turn, moves the drawn tile from row 16 into the freed row, and
 * pushes the discard onto cellOwners.
 */
private void settlePiece() {
        turn = handCards[16][nextRoomNo];
        int slot = -1;
        // Unless seatTable column 1 is set, the seat sorts its concealed rows together with row 16
        // and chooseDiscard picks a row; a negative pick, or the flag, discards the drawn tile
        // itself.
        if (seatTable[nextRoomNo][1] != 1) {
            sortColumn(nextRoomNo, seatCounts[nextRoomNo], 16);
            slot = chooseDiscard(nextRoomNo);
        }
        if (slot < 0) {
            slot = 16;
        }
        // Only seats 1 to 3 record their discards in boardGrid, each with its own counter; seat 0
        // writes nothing here.
        switch (nextRoomNo) {
            case 1:
                seatHands[nextRoomNo][animY] = handCards[slot][nextRoomNo];
                animY++;
                break;
            case 2:
                seatHands[nextRoomNo][animTargetX] = handCards[slot][nextRoomNo];
                animTargetX++;
                break;
            case 3:
                seatHands[nextRoomNo][animTargetY] = handCards[slot][nextRoomNo];
                animTargetY++;
                break;
            default:
                break;
        }
        deck[0]++;
        deck[deck[0]] = handCards[slot][nextRoomNo];
        // When slot is 16 this copies the row onto itself, which leaves the hand as it was before
        // the draw.
        handCards[slot][nextRoomNo] = handCards[16][nextRoomNo];
        cursorY = 0;
        // Row 16 is left out of the sort because the hand is back to rows columnStart..15.
        sortColumn(nextRoomNo, seatCounts[nextRoomNo], 15);
        // The first time a flagged seat discards, countOfColumn decides: at least 1 sets flags2
        // and starts animation step 3, while 0 clears the seatTable flag instead.
        if (seatTable[nextRoomNo][1] == 1 && winCounts[nextRoomNo] == 0) {
            if (countOfColumn(nextRoomNo) >= 1) {
                winCounts[nextRoomNo] = 1;
                framex = nextRoomNo;
                isPlay = true;
                roomid = 3;
                if (!autoPlay) {
                    screens[1].play(1);
                    return;
                }
            } else {
                seatTable[nextRoomNo][1] = 0;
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
        GameApp.shuffle(deck);
        for (int seat = 1; seat <= 7; seat++) {
            int[] target;
            int targetIndex;
            if (seat <= 3) {
                if (deck[deckPos] != lastPlays[0]) {
                    target = lastPlays;
                    targetIndex = seat;
                } else {
                    deckPos++;
                    target = lastPlays;
                    targetIndex = seat;
                }
                target[targetIndex] = deck[deckPos];
            } else {
                // Seats 4 to 7 fill pathA[1][2], pathA[1][3], enemyStats[2][2] and
                // enemyStats[2][3], and only while counts[1] is 0; otherwise they use no deck
                // entry.
                if (startupOptions[1] != 0) {
                    continue;
                }
                if (deck[deckPos] != lastPlays[0]) {
                    int[] path;
                    int pathIndex;
                    if (seat == 4) {
                        path = roundScores[1];
                        pathIndex = 2;
                        path[pathIndex] = deck[deckPos];
                    } else {
                        int[][] table;
                        int tableIndex;
                        if (seat == 5) {
                            table = roundScores;
                            tableIndex = 1;
                            path = table[tableIndex];
                            pathIndex = 3;
                            path[pathIndex] = deck[deckPos];
                        } else if (seat == 6) {
                            path = totalScores[2];
                            pathIndex = 2;
                            path[pathIndex] = deck[deckPos];
                        } else if (seat == 7) {
                            table = totalScores;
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
                    target = roundScores[1];
                    targetIndex = 2;
                    target[targetIndex] = deck[deckPos];
                } else {
                    int[][] table;
                    int tableIndex;
                    if (seat == 5) {
                        table = roundScores;
                        tableIndex = 1;
                        target = table[tableIndex];
                        targetIndex = 3;
                        target[targetIndex] = deck[deckPos];
                    } else if (seat == 6) {
                        target = totalScores[2];
                        targetIndex = 2;
                        target[targetIndex] = deck[deckPos];
                    } else if (seat == 7) {
                        table = totalScores;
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
                seatTable[seat][k] = Assets.flagTable[lastPlays[seat]][k];
            }
        }
    }

private static void setupFourPieces() {
        // Does the same as randomizePieces with only the four even rows and only seats 1 to 3;
        // when blockedSlots[0] is one of them, the other three fill the seats exactly. No pathA or
        // enemyStats entry is written.
        int[] deck = {0, 2, 4, 6};
        int deckPos = 0;
        GameApp.shuffle(deck);
        for (int seat = 1; seat <= 3; seat++) {
            if (seat <= 3) {
                if (deck[deckPos] == lastPlays[0]) {
                    deckPos++;
                }
                lastPlays[seat] = deck[deckPos];
                deckPos++;
            }
        }
        for (int seat = 0; seat <= 3; seat++) {
            for (int k = 0; k <= 5; k++) {
                seatTable[seat][k] = Assets.flagTable[lastPlays[seat]][k];
            }
        }
    }

    // Moves the last discarded tile and two neighbours into a run at the start of the seat's open area.
private void rearrangeTriple(int seat) {
        // The claimed tile is the top of the discard stack.
        int tile = deck[deck[0]];
        int has2 = 0;
        int has1 = 0;
        for (int row = seatCounts[seat]; row < 16; row++) {
            int value = handCards[row][seat];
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
                for (int k = seatCounts[seat]; k < 16; k++) {
                    if (handCards[k][seat] == tile - 2) {
                        handCards[k][seat] = handCards[seatCounts[seat]][seat];
                        break;
                    }
                }
                for (int k = seatCounts[seat] + 1; k < 16; k++) {
                    if (handCards[k][seat] == tile - 1) {
                        handCards[k][seat] = handCards[seatCounts[seat] + 1][seat];
                        break;
                    }
                }
                // Row 16 keeps the tile about to be overwritten at columnStart + 2, so no tile is
                // lost.
                handCards[16][seat] = handCards[seatCounts[seat] + 2][seat];
                handCards[seatCounts[seat]][seat] = tile - 2;
                handCards[seatCounts[seat] + 1][seat] = tile;
                is = handCards[seatCounts[seat] + 2];
                i4 = seat;
                i5 = tile - 1;
            } else {
                for (int k = seatCounts[seat]; k < 16; k++) {
                    if (handCards[k][seat] == tile - 1) {
                        handCards[k][seat] = handCards[seatCounts[seat]][seat];
                        break;
                    }
                }
                for (int k = seatCounts[seat] + 1; k < 16; k++) {
                    if (handCards[k][seat] == tile + 1) {
                        handCards[k][seat] = handCards[seatCounts[seat] + 1][seat];
                        break;
                    }
                }
                handCards[16][seat] = handCards[seatCounts[seat] + 2][seat];
                handCards[seatCounts[seat]][seat] = tile - 1;
                handCards[seatCounts[seat] + 1][seat] = tile;
                is = handCards[seatCounts[seat] + 2];
                i4 = seat;
                i6 = tile;
                i7 = 1;
                i5 = i6 + i7;
            }
        } else {
            for (int k = seatCounts[seat]; k < 16; k++) {
                if (handCards[k][seat] == tile + 1) {
                    handCards[k][seat] = handCards[seatCounts[seat]][seat];
                    break;
                }
            }
            for (int k = seatCounts[seat] + 1; k < 16; k++) {
                if (handCards[k][seat] == tile + 2) {
                    handCards[k][seat] = handCards[seatCounts[seat] + 1][seat];
                    break;
                }
            }
            handCards[16][seat] = handCards[seatCounts[seat] + 2][seat];
            handCards[seatCounts[seat]][seat] = tile + 1;
            handCards[seatCounts[seat] + 1][seat] = tile;
            is = handCards[seatCounts[seat] + 2];
            i4 = seat;
            i6 = tile;
            i7 = 2;
            i5 = i6 + i7;
        }
        is[i4] = i5;
        // The three meld rows leave the concealed area, and sorting through row 16 folds the
        // displaced tile back in; busy2 1 makes the claimer discard next, and the decrement pops
        // the claimed tile off the stack.
        seatCounts[seat] += 3;
        sortColumn(seat, seatCounts[seat], 16);
        cursorY = 1;
        deck[0]--;
        this.nextRoomNo = seat;
    }

    // When several runs are possible, the candidates are stored in extraTiles and nothing is moved yet.
private void rearrangePair(int seat) {
        // step stays 1 unless the choice is ambiguous; at 0 the meld, columnStart and the stack
        // are left as they are for a later choice.
        int step = 1;
        int tile;
        // Runs are looked for only when the claimed tile is below 30.
        if ((tile = deck[deck[0]]) < 30) {
            int has2a = 0;
            int has1a = 0;
            int has1b = 0;
            int has2b = 0;
            for (int row = seatCounts[seat]; row < 16; row++) {
                int value = handCards[row][seat];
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
                    comboCounts[0] = 3;
                    comboCounts[1] = tile - 2;
                    comboCounts[2] = tile - 1;
                    comboCounts[3] = tile + 1;
                    if (has2b != 0) {
                        comboCounts[0]++;
                        comboCounts[4] = tile + 2;
                    }
                    step = 0;
                } else {
                    removeFromQueue(seat, tile - 2, tile - 1);
                    handCards[seatCounts[seat]][seat] = tile - 2;
                    handCards[seatCounts[seat] + 1][seat] = tile - 1;
                    is = handCards[seatCounts[seat] + 2];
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
                        comboCounts[0] = 3;
                        comboCounts[1] = tile - 1;
                        comboCounts[2] = tile + 1;
                        comboCounts[3] = tile + 2;
                        step = 0;
                    } else {
                        removeFromQueue(seat, tile - 1, tile + 1);
                        handCards[seatCounts[seat]][seat] = tile - 1;
                        handCards[seatCounts[seat] + 1][seat] = tile;
                        is = handCards[seatCounts[seat] + 2];
                        i7 = seat;
                        i9 = tile;
                        i10 = 1;
                        i8 = i9 + i10;
                        is[i7] = i8;
                    }
                } else if ((has1b & has2b) != 0) {
                    removeFromQueue(seat, tile + 1, tile + 2);
                    handCards[seatCounts[seat]][seat] = tile;
                    handCards[seatCounts[seat] + 1][seat] = tile + 1;
                    is = handCards[seatCounts[seat] + 2];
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
            seatCounts[seat] += 3;
            advance(seat, seatCounts[seat]);
            cursorY = 1;
            deck[0]--;
            this.nextRoomNo = seat;
            savePKQuad = 5;
        }
    }

private void removeFromQueue(int column, int first, int second) {
        // Opens row columnStart by shifting rows columnStart..15 down one, which overwrites row
        // 16; the caller then writes the meld into rows columnStart to columnStart + 2.
        for (int k = 16; k > seatCounts[column]; k--) {
            handCards[k][column] = handCards[k - 1][column];
        }
        // The found tile takes the occupant of its target row, and k = 100 ends the loop after the
        // first hit. Example: with columnStart 0, first found at row 5 takes row 1's tile, and the
        // caller then overwrites row 1.
        for (int k = seatCounts[column] + 1; k < 17; k++) {
            if (handCards[k][column] == first) {
                handCards[k][column] = handCards[seatCounts[column] + 1][column];
                k = 100;
            }
        }
        for (int k = seatCounts[column] + 2; k < 17; k++) {
            if (handCards[k][column] == second) {
                handCards[k][column] = handCards[seatCounts[column] + 2][column];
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
                if (handCards[row][seat] > 39) {
                    groupTable[0][seat]++;
                    groupTable[groupTable[0][seat]][seat] = handCards[row][seat];
                    handCards[row][seat] = drawFromWall();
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
        switch (GameApp.inputCode) {
            case 2:
                // Moving left wraps 0 to 5, and each disabled option then drops one more,
                // cascading 4, 3, 2, 1; landing on a disabled 0 breaks out to the reset to 5.
                // Example: from 5 with canPass and canWin false and active true, the highlight
                // stops at 2.
                lastCard--;
                if (lastCard < 0) {
                    lastCard = 5;
                }
                if (lastCard == 4 && !talking) {
                    lastCard--;
                }
                if (lastCard == 3 && !delFlag) {
                    lastCard--;
                }
                if (lastCard == 2 && !skup3) {
                    lastCard--;
                }
                if (lastCard == 1 && !isSelect) {
                    lastCard--;
                }
                if (lastCard == 0 && !isHaveAmuletPaint) {
                    break;
                }
                return;
            case 5:
                // Mirror of the left move, cascading 0 to 3; a disabled 4 breaks out to 5.
                lastCard++;
                if (lastCard > 5) {
                    lastCard = 0;
                }
                if (lastCard == 0 && !isHaveAmuletPaint) {
                    lastCard++;
                }
                if (lastCard == 1 && !isSelect) {
                    lastCard++;
                }
                if (lastCard == 2 && !skup3) {
                    lastCard++;
                }
                if (lastCard == 3 && !delFlag) {
                    lastCard++;
                }
                if (lastCard == 4 && !talking) {
                    break;
                }
                return;
            case 8:
                framex = 0;
                if (lastCard != 5 && lastCard != 3) {
                    isPlay = true;
                }
                // All five flags are cleared first, so the prompt closes whatever the choice.
                delFlag = false;
                skup3 = false;
                isHaveAmuletPaint = false;
                isSelect = false;
                talking = false;
                // Option 0 claims a run through rearrangePair; extraTiles[0] non-zero means
                // several runs were possible and index 1 starts the choice, while -1 means the
                // meld was built and a discard is chosen at once.
                if (lastCard == 0) {
                    screens[1].play(1);
                    rearrangePair(0);
                    MainMenu target;
                    int next;
                    if (comboCounts[0] != 0) {
                        target = this;
                        next = 1;
                    } else {
                        target = this;
                        next = -1;
                    }
                    target.selectedCard = next;
                    roomid = 0;
                    if (selectedCard == -1) {
                        chooseDiscard(nextRoomNo);
                        int unused = 0;
                        if (seatTable[nextRoomNo][1] == 1) {
                            delFlag = true;
                            GameApp.waitFrame(100L);
                        }
                    }
                } else {
                    // Option 5 while a discard is pending passes on it: turn moves to the next
                    // seat, wrapping 3 to 0.
                    if (lastCard == 5 && cursorY == 0) {
                        nextRoomNo = nextRoomNo >= 3 ? 0 : nextRoomNo + 1;
                    } else {
                        if (lastCard != 3 && lastCard != 5 && lastCard != 4) {
                            screens[1].play(1);
                        }
                        // Option 1 goes through chooseOption; option 2 claims through claimPon on
                        // a discard or resolveMeld after a draw; option 3 after a draw scans
                        // weights and moves the cursor.
                        if (lastCard == 1) {
                            chooseOption(0);
                            roomid = 1;
                            chooseDiscard(nextRoomNo);
                            int unused = 0;
                            if (seatTable[nextRoomNo][1] == 1) {
                                delFlag = true;
                                GameApp.waitFrame(100L);
                            }
                        } else if (lastCard == 2 && cursorY == 0) {
                            claimPon(0);
                            roomid = 2;
                        } else if (lastCard == 2 && cursorY == 1) {
                            performKong(0);
                            roomid = 7;
                        } else if (lastCard == 3 && cursorY == 1) {
                            mId = true;
                            scanWeights();
                            // If the tile under the cursor has a zero discardTable entry, the
                            // cursor walks back, wrapping from columnStart[0] to 16, for at most
                            // 17 steps until an entry is positive; with columnStart 3, cursor 3
                            // steps to 16.
                            if (recordTable[handCards[mw2][0]][0] == 0) {
                                for (int step = 0; step <= 16; step++) {
                                    mw2 = mw2 > seatCounts[0] ? mw2 - 1 : 16;
                                    if (recordTable[handCards[mw2][0]][0] > 0) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (savePKQuad != 11) {
                        savePKQuad = 5;
                    }
                    // Option 4 is a win for seat 0: animation step 8 after its own draw, 4 on a
                    // discard, then lockPiece.
                    if (lastCard == 4) {
                        Sound.stopCurrent();
                        screens[2].play(1);
                        if (Task.vibrationOn) {
                            Sound.vibrate(1200);
                        }
                        MainMenu target;
                        int next;
                        if (cursorY == 1) {
                            target = this;
                            next = 8;
                        } else {
                            target = this;
                            next = 4;
                        }
                        target.roomid = next;
                        lockPiece(0);
                    }
                }
                // Every confirm returns the highlight to 5 and restarts blinkTimer at 5.
                lastCard = 5;
                speed = 5;
                return;
            default:
                return;
        }
        lastCard = 5;
    }

private boolean isBlocked(int column) {
        // Finds the first seat in order 0 to 3, other than the one in turn, that holds exactly two
        // copies of the latest discard in its concealed rows; column is the seat pickMove
        // returned.
        int blocker = -1;
        turn = deck[deck[0]];
        for (int k = 0; k <= 3; k++) {
            if (k != nextRoomNo && countMatches(k, turn, seatCounts[k], 15) == 2) {
                blocker = k;
                break;
            }
        }
        // A seat with flags2 set never claims.
        if (blocker != -1 && winCounts[blocker] == 1) {
            return false;
        }
        // For seat 0 the claim is only offered: mode 6 and canKong open the prompt, and the true
        // result stops the turn.
        if (blocker == 0) {
            savePKQuad = 6;
            isSelect = true;
            return true;
        }
        // Other seats claim only when seat 0 was not offered a win and no seat can finish with the
        // tile (column -1); a seat with no melds and seatTable columns 2 and 4 both set declines.
        if (!talking && blocker != -1 && column == -1) {
            if (seatCounts[blocker] == 0 && seatTable[blocker][2] == 1 && seatTable[blocker][4] == 1) {
                return false;
            }
            // phase 1 and nextMove name the claimant for the next step.
            pendingMove = 1;
            cursorX = blocker;
            return true;
        }
        return false;
    }

private boolean isBlockedUp(int column) {
        // Like isBlocked but for three copies, and it never reports anything when remaining is 0;
        // there is no break, so the last matching seat in order is kept.
        if (valsLeft == 0) {
            return false;
        }
        int blocker = -1;
        turn = deck[deck[0]];
        for (int k = 0; k <= 3; k++) {
            if (k != nextRoomNo && countMatches(k, turn, seatCounts[k], 15) == 3) {
                blocker = k;
            }
        }
        if (blocker != -1 && winCounts[blocker] == 1) {
            return false;
        }
        // For seat 0 this enables both active and canKong, which are prompt options 2 and 1.
        if (blocker == 0) {
            savePKQuad = 7;
            skup3 = true;
            isSelect = true;
            return true;
        }
        if (!talking && blocker != -1 && column == -1) {
            if (seatCounts[blocker] == 0 && seatTable[blocker][2] == 1 && seatTable[blocker][4] == 1) {
                return false;
            }
            // phase 2 marks a three-copy claim, unlike phase 1 from isBlocked.
            pendingMove = 2;
            cursorX = blocker;
            return true;
        }
        return false;
    }

private int pickMove() {
        // Offers the latest discard to each seat except the one in turn, in order 0 to 3, and
        // returns the first that tryPlace accepts, or -1; canPass is cleared first so an earlier
        // win offer does not carry over.
        talking = false;
        turn = deck[deck[0]];
        // For seat 0 the win is only offered: mode 9 and canPass enable option 4 of the prompt.
        if (nextRoomNo != 0 && tryPlace(0, turn)) {
            savePKQuad = 9;
            talking = true;
            return 0;
        }
        if (nextRoomNo != 1 && tryPlace(1, turn)) {
            return 1;
        }
        if (nextRoomNo != 2 && tryPlace(2, turn)) {
            return 2;
        }
        if (nextRoomNo != 3 && tryPlace(3, turn)) {
            return 3;
        }
        return -1;
    }

    // Tests the value in the seat's spare slot; the seat's column is restored afterwards.
private boolean tryPlace(int seat, int value) {
        // The copy is taken after value is written, so row 16 still holds value on return; only
        // the changes canFormSets makes to rows 0..16 are undone.
        handCards[16][seat] = value;
        int[] saved = new int[17];
        for (int k = 0; k <= 16; k++) {
            saved[k] = handCards[k][seat];
        }
        boolean result = canFormSets(seat, seatCounts[seat], false);
        for (int k = 0; k <= 16; k++) {
            handCards[k][seat] = saved[k];
        }
        return result;
    }

/*
 * Decides moves for the computer seats from per-seat tile hands kept in slots, with one column per
 * seat. columnStart[seat] splits each column: positions below it hold groups of three, and
 * positions from it to 16 are free tiles. findMatches, hasMatch and shouldClaimDiscard test the
 * current hand or the last discard. canFormSets recursively splits the free tiles into groups and
 * one pair, reordering slots and recording groups in Temp, so canCompleteSet snapshots and
 * restores the column around it. chooseDiscard sorts a copy of the free tiles and labels them with
 * the mark helpers under four orders. It keeps the order with the highest label total and takes
 * the position of the last merged value, which may be replaced by one listed in a flagged seat's
 * boardGrid row.
 */

/**
 * Lists in matches every value of the current seat that passes either the free-tile test or the
 * fixed-group test, and returns whether any did.
 */
private boolean findMatches() {
	if ( valsLeft == 0 )
		return false;
	boolean hasMatches;
	hasMatches = false;
	comboTypes[0] = 0;
	// A free value is recorded when countMatches over positions i..16 gives 4; starting positions
	// stop at 14.
	for ( int i = seatCounts[nextRoomNo]; i <= 14; i++ ) {
		if ( countMatches( nextRoomNo, handCards[i][nextRoomNo], i, 16 ) == 4 ) {
			hasMatches = true;
			comboTypes[0]++;
			comboTypes[comboTypes[0]] = handCards[i][nextRoomNo];
		}
	}
	// Fixed groups begin at multiples of three; a group of three equal values qualifies when
	// countMatches finds exactly one over the free range.
	for ( int i = 0; i < seatCounts[nextRoomNo]; i += 3 ) {
		if ( handCards[i][nextRoomNo] == handCards[i + 1][nextRoomNo] && handCards[i][nextRoomNo] == handCards[i + 2][nextRoomNo] && countMatches( nextRoomNo, handCards[i][nextRoomNo], seatCounts[nextRoomNo], 16 ) == 1 ) {
			hasMatches = true;
			comboTypes[0]++;
			comboTypes[comboTypes[0]] = handCards[i][nextRoomNo];
		}
	}
	return hasMatches;
}


/**
 * Runs the same two tests as findMatches but stops at the first hit and records nothing; its
 * free-tile test always counts over columnStart..16.
 */
private boolean hasMatch() {
	if (valsLeft == 0) return false;
	for (int i = seatCounts[nextRoomNo]; i <= 14; i++)
		if (countMatches(nextRoomNo, handCards[i][nextRoomNo], seatCounts[nextRoomNo], 16) == 4) return true;
	for (int i = 0; i < seatCounts[nextRoomNo]; i += 3)
		if (handCards[i][nextRoomNo] == handCards[i + 1][nextRoomNo] && handCards[i][nextRoomNo] == handCards[i + 2][nextRoomNo]
				&& countMatches(nextRoomNo, handCards[i][nextRoomNo], seatCounts[nextRoomNo], 16) == 1)
			return true;
	return false;
}

/**
 * canFormSets swaps tiles inside the column while it searches, so all 17 positions are copied
 * first and written back afterwards; only Temp keeps the result.
 */
private boolean canCompleteSet() {
	int[] savedSlots;
	boolean result;
	savedSlots = new int[17];
	for (int i = 0; i <= 16; i++)
		savedSlots[i] = handCards[i][nextRoomNo];
	result = canFormSets(nextRoomNo, seatCounts[nextRoomNo], false);
	for (int i = 0; i <= 16; i++)
		handCards[i][nextRoomNo] = savedSlots[i];
	return result;
}

private boolean shouldClaimDiscard() {
		int a, b, c, d, e;
		int tempDiscard;
		int thisTurn;
		// Values of 30 or more never take part in runs, so such a discard is refused at once.
		if (( tempDiscard = deck[deck[0]]) >= 30) {
			return false;
		}
		// The next seat wraps from 3 back to 0.
		thisTurn = nextRoomNo >= 3 ? 0 : nextRoomNo + 1;
		c = d = e = a = b = 0;
		// Position 16 is left out of this scan.
		for (int i = seatCounts[thisTurn]; i < 16; i++) {
			// c, d, e and a record holding the discard minus 2, minus 1, plus 1 and plus 2; the
			// rank tests keep partners inside the same ten, e.g. a discard of 21 cannot use 19.
			if (tempDiscard % 10 > 1 && tempDiscard - handCards[i][thisTurn] == 2) c = 1;
			if (tempDiscard % 10 > 0 && tempDiscard - handCards[i][thisTurn] == 1) d = 1;
			if (tempDiscard % 10 < 8 && handCards[i][thisTurn] - tempDiscard == 1) e = 1;
			if (tempDiscard % 10 < 7 && handCards[i][thisTurn] - tempDiscard == 2) a = 1;
			if (tempDiscard == handCards[i][thisTurn]) b = 1;
		}
		// the discard completes a run with two tiles of the next seat
		if ((c & d) != 0 || (d & e) != 0 || (e & a) != 0) {
			// When the discarding seat is 3, the next seat is 0; without autoPlay it sets level 8
			// and canHu instead of a claim.
			if (nextRoomNo == 3) {
				if ( autoPlay )
						return false;
				else {
					savePKQuad = 8;
					isHaveAmuletPaint = true;
					return true;
				}
			}
			// A claim through this path needs the next seat to hold no equal tile, and is blocked
			// by its seatTable or flags2 entries.
			if (b == 0) {
				if (nextRoomNo != 3 && seatTable[(nextRoomNo + 1) % 4][2] == 1 && seatTable[(nextRoomNo + 1) % 4][4] == 1)
					return false;
				if (winCounts[(nextRoomNo + 1) % 4] == 1) return false;
				// phase 4 and seat hand the claim to the next seat.
				pendingMove = 4;
				cursorX = nextRoomNo + 1;
				return true;
			}
		}
		return false;
	}


/**
 * Returns true with column set to the first seat whose statusTable row-0 entry is 7, provided
 * statusTable[0][0] is 1; returns false when no seat holds 7 or statusTable[0][0] is not 1.
 */
private boolean checkFinalPosition() {
	for ( int i = 0; i < 4; i++ ) {
		if ( groupTable[0][i] == 7 ) {
			while ( true ) {
				if ( groupTable[0][0] == 1 ) {
					col = i;
					jframes = 0;
					return true;
				}
				return false;
			}
		}
	}
	return false;
}
/**
 * Sums countMatches for -10 and -11 over every seat's fixed positions 0..columnStart-1 and reports
 * whether the total reaches 4.
 */
private boolean isReady() {
	int fourCount = 0;
	for ( int i = 0; i < 4; i++ ) {
		fourCount += countMatches( i, -10, 0, seatCounts[i] );
		fourCount += countMatches( i, -11, 0, seatCounts[i] );
	}
	if ( fourCount >= 4 )
		return true;
	return false;
}
/**
 * Tries to split positions tempColumn..16 of one seat into groups of three plus one pair; recurse
 * is true once the pair has been taken. The statusTable values 8 and 7 and a -10/-11 total of 4
 * succeed at once. Otherwise it tries a pair (only before recurse), then three equal tiles, then a
 * run, recursing on the rest.
 */
private boolean canFormSets( int tempPlayer, int tempColumn, boolean recurse ) {
	int a, b;
	if (groupTable[0][tempPlayer] == 8) return true;
	if (groupTable[0][tempPlayer] == 7 && (groupTable[0][0] == 1 || groupTable[0][1] == 1 || groupTable[0][2] == 1 || groupTable[0][3] == 1)) return true;
	if (countMatches(tempPlayer, -10, 0, seatCounts[tempPlayer]) + countMatches(tempPlayer, -11, 0, seatCounts[tempPlayer]) == 4) return true;
	advance( tempPlayer, tempColumn );
	// tempColumn + 2 == 17 means the pair is the last two tiles, so nothing is left to group.
	if ( !recurse && handCards[tempColumn][tempPlayer] == handCards[tempColumn + 1][tempPlayer] && ( tempColumn + 2 == 17 || canFormSets( tempPlayer, tempColumn + 2, true ) ) ) {
		handFlags[15] = handCards[tempColumn][tempPlayer];
		handFlags[16] = handCards[tempColumn][tempPlayer];
		return true;
	}
	// tempColumn < 15 keeps tempColumn + 2 inside the 17 positions.
	if ( tempColumn < 15 && handCards[tempColumn][tempPlayer] == handCards[tempColumn + 1][tempPlayer] && handCards[tempColumn][tempPlayer] == handCards[tempColumn + 2][tempPlayer] ) { 
		if ( tempColumn == 14 ) {
			handFlags[14] = handCards[tempColumn][tempPlayer];
			handFlags[13] = handCards[tempColumn][tempPlayer];
			handFlags[12] = handCards[tempColumn][tempPlayer];
			return true;
		}
		if ( canFormSets( tempPlayer, tempColumn + 3, recurse ) ) {
			// After the pair is taken, groups are written two places earlier, so with columnStart
			// 5 and the pair at 5..6, a group at 7..9 lands in Temp 5..7.
			if ( recurse ) {
				handFlags[tempColumn - 2] = handCards[tempColumn][tempPlayer];
				handFlags[tempColumn - 1] = handCards[tempColumn][tempPlayer];
				handFlags[tempColumn] = handCards[tempColumn][tempPlayer];
			}
			else {
				handFlags[tempColumn] = handCards[tempColumn][tempPlayer];
				handFlags[tempColumn + 1] = handCards[tempColumn][tempPlayer];
				handFlags[tempColumn + 2] = handCards[tempColumn][tempPlayer];
			}
			return true;
		}
	}
	// Runs start only from values below 30.
	if ( handCards[tempColumn][tempPlayer] < 30 ) {
		a = findIndex(tempPlayer, handCards[tempColumn][tempPlayer] + 1, tempColumn + 1, 16);
		b = findIndex(tempPlayer, handCards[tempColumn][tempPlayer] + 2, tempColumn + 1, 16);
		if ( a != -1 && b != -1 ) {
			if ( tempColumn == 14 ) {
				handFlags[12] = handCards[tempColumn][tempPlayer];
				handFlags[13] = handCards[tempColumn][tempPlayer] + 1;
				handFlags[14] = handCards[tempColumn][tempPlayer] + 2;
				return true;
			} 
			// The run partners are swapped into tempColumn+1 and +2 so the recursion continues on
			// a contiguous remainder; e.g. 13 at tempColumn pulls 14 and 15 forward and their old
			// occupants move to a and b. These swaps stay in place if the branch fails.
			handCards[a][tempPlayer] = handCards[tempColumn + 1][tempPlayer];
			handCards[tempColumn + 1][tempPlayer] = handCards[tempColumn][tempPlayer] + 1;
			handCards[b][tempPlayer] = handCards[tempColumn + 2][tempPlayer];
			handCards[tempColumn + 2][tempPlayer] = handCards[tempColumn][tempPlayer] + 2;
			if ( canFormSets( tempPlayer, tempColumn + 3, recurse ) ) {
				if ( recurse ) {
					handFlags[tempColumn - 2] = handCards[tempColumn][tempPlayer];
					handFlags[tempColumn - 1] = handCards[tempColumn][tempPlayer] + 1;
					handFlags[tempColumn] = handCards[tempColumn][tempPlayer] + 2;
				}
				else {
					handFlags[tempColumn] = handCards[tempColumn][tempPlayer];
					handFlags[tempColumn + 1] = handCards[tempColumn][tempPlayer] + 1;
					handFlags[tempColumn + 2] = handCards[tempColumn][tempPlayer] + 2;
				}
				return true;
			}
		}
	}
	return false;
}

/**
 * Returns the slot position of the tile seat tempPlayer should discard, and sets seatTable columns
 * 1 and 2 from the shape of its hand.
 */
private int chooseDiscard(int tempPlayer) {

	int a, b, c, d;
	int activeCards;
	int[] tempValues;
	int[] tempTypesA;
	int[] tempTypesB;
	int[] tempTypesC;
	int[] tempTypesD;
	int[] tempTypesE;
	int[] sortedCopy;
	int[] tempValuesB;
	int bTotal, cTotal, dTotal, eTotal;
	int bestScore;
	int tempIndex, typeSelected, markedCount;
	boolean hasBT, hasWP;
	int[] marked;
	int[] markedTiles;
	// Number of free tiles; e.g. columnStart 6 gives 11.
	activeCards = 17 - seatCounts[tempPlayer];
	tempTypesB = new int[activeCards];
	tempValues = new int[activeCards];
	tempTypesC = new int[activeCards];
	tempTypesA = new int[activeCards];
	sortedCopy = new int[activeCards];
	bTotal = 0;
	cTotal = 0;
	for (int i = seatCounts[tempPlayer]; i <= 16; i++)
		tempValues[i - seatCounts[tempPlayer]] = handCards[i][tempPlayer];
	tempValues = sortRange(tempValues, 0, activeCards - 1);
	for (int i = seatCounts[tempPlayer]; i <= 16; i++)
		tempTypesA[i - seatCounts[tempPlayer]] = tempValues[i - seatCounts[tempPlayer]];
	for (int i = seatCounts[tempPlayer]; i <= 16; i++)
		sortedCopy[i - seatCounts[tempPlayer]] = tempValues[i - seatCounts[tempPlayer]];
	// score each order of marking runs and sets, keep the best one
	markSequences(tempValues, tempTypesB);
	markSets(tempValues, tempTypesB);
	// Label totals score each order; strict comparisons let an earlier order win ties.
	for (int i = 0; i < activeCards; i++)
		bTotal = bTotal + tempTypesB[i];
	typeSelected = 0;
	markSets( tempTypesA, tempTypesC );
	markSequences( tempTypesA, tempTypesC );
	for ( int i = 0; i < activeCards; i++ )
		cTotal += tempTypesC[i];
	if ( cTotal > bTotal ) {
		bTotal = cTotal;
		typeSelected = 1;
	}
	dTotal = 0;
	tempTypesD = new int[activeCards];
	for (int i = seatCounts[tempPlayer]; i <= 16; i++)
		tempTypesA[i - seatCounts[tempPlayer]] = sortedCopy[i - seatCounts[tempPlayer]];
	markReverseSequences( tempTypesA, tempTypesD );
	markSets( tempTypesA, tempTypesD );
	for ( int i = 0; i < activeCards; i++ )
		dTotal += tempTypesD[i];
	if ( dTotal > bTotal ) {
		bTotal = dTotal;
		typeSelected = 2;
	}
	eTotal = 0;
	tempTypesE = new int[activeCards];
	for (int i = seatCounts[tempPlayer]; i <= 16; i++)
		tempTypesA[i - seatCounts[tempPlayer]] = sortedCopy[i - seatCounts[tempPlayer]];
	markSets( tempTypesA, tempTypesE );
	markReverseSequences( tempTypesA, tempTypesE );
	for ( int i = 0; i < activeCards; i++ )
		eTotal += tempTypesE[i];
	if ( eTotal > bTotal )
		typeSelected = 3;
	// Order 0's labels are already in tempTypesB; other winners are relabelled on a fresh array
	// from the sorted copy.
	if ( typeSelected != 0 ) {
		tempTypesB = new int[activeCards];
		for ( int i = seatCounts[tempPlayer]; i <= 16; i++ )
			tempValues[i - seatCounts[tempPlayer]] = sortedCopy[i - seatCounts[tempPlayer]];
		switch ( typeSelected ) {
			case 0:
				markSequences( tempValues, tempTypesB );
				markSets( tempValues, tempTypesB );
				break;
			case 1:
				markSets( tempValues, tempTypesB );
				markSequences( tempValues, tempTypesB );
				break;
			case 2:
				markReverseSequences( tempValues, tempTypesB );
				markSets( tempValues, tempTypesB );
				break;
			case 3:
				markSets( tempValues, tempTypesB );
				markReverseSequences( tempValues, tempTypesB );
				break;
			default:
				break;
		}
	}
	// Tiles still unlabelled then get label 2 for adjacent values and label 1 for gapped or edge
	// pairs.
	markPairSequences( tempValues, tempTypesB );
	markSingles( tempValues, tempTypesB );
	// count the tiles left unmarked (a), gapped pairs (b), adjacent pairs (c) and equal pairs (d)
	a = 0;
	b = 0;
	c = 0;
	d = 0;
	for (int i = 0; i < activeCards; i++)
		switch (tempTypesB[i]) {
			case 0:
				a++;
				break;
			case 1:
				b++;
				break;
			case 2:
				c++;
				break;
			case 3:
				d++;
				break;
		}
	// Only at most 8 tiles outside full groups are judged; e.g. a total of 5 with two equal-pair
	// tiles and two adjacent tiles sets flag 1.
	if (a + b + c + d <= 8) {
		if (a + b + c + d == 2) {
			seatTable[tempPlayer][1] = 1;
		} else if (a + b + c + d == 5) {
			if (d == 4) {
				seatTable[tempPlayer][1] = 1;
			} else if ((d == 2) && (c >= 2)) {
				seatTable[tempPlayer][1] = 1;
			} else if ((d == 2) && (b >= 2)) {
				seatTable[tempPlayer][1] = 1;
			} else if ((d == 2) || (b + c >= 2)) {
				seatTable[tempPlayer][2] = 1;
			}
		} else if (a + b + c + d == 8) {
			if (d == 6 || (d == 4 && c >= 2) || (d == 4 && b >= 2) || (d == 2 && (c + b >= 4))) {
				seatTable[tempPlayer][2] = 1;
			}
		}
	}
	tempValuesB = mergeArrays(tempValues, tempTypesB);

	// bestScore is a slot position, not a score: the position findIndex reports for the last
	// merged value.
	bestScore = findIndex(tempPlayer, tempValuesB[activeCards - 1], seatCounts[tempPlayer], 16);
	hasBT = true;
	// Column 3 of this seat, together with column 1 of any other seat, switches to the marked-tile
	// path.
	if (seatTable[tempPlayer][3] == 1) {
		for (int i = 0; i <= 3; i++) {
			if (i == tempPlayer) continue;
			if (seatTable[i][1] == 1) {
				hasBT = false;
				break;
			}
		}
	}
	if (hasBT)
		return bestScore;
	else {
		// Sized 37 so tile values up to 36 can index it; each flagged seat's boardGrid row is read
		// to its own length field.
		marked = new int[37];
		markedCount = 0;
		for (int i = 0; i <= 3; i++) {
			if (i == tempPlayer) continue;
			if (seatTable[i][1] == 1) {
				switch (i) {
					case 0:
						for (int check = 0; check < animX; check++) {
							marked[seatHands[i][check]] = 1;
							markedCount++;
						}
						break;
					case 1:
						for (int check = 0; check < animY; check++) {
							marked[seatHands[i][check]] = 1;
							markedCount++;
						}
						break;
					case 2:
						for (int check = 0; check < animTargetX; check++) {
							marked[seatHands[i][check]] = 1;
							markedCount++;
						}
						break;
					case 3:
						for (int check = 0; check < animTargetY; check++) {
							marked[seatHands[i][check]] = 1;
							markedCount++;
						}
						break;
					default:
						break;
				}
			}
		}
		markedTiles = new int[markedCount];
		tempIndex = 0;
		for (int i = 0; i < 37; i++) {
			if (marked[i] == 1) {
				markedTiles[tempIndex] = i;
				tempIndex++;
			}
		}
		// When the default tile is not among the marked values, the merged array is walked from
		// its end and the first marked value's position is returned; otherwise bestScore stands.
		hasWP = true;
		for (int i = 0; i < tempIndex; i++) {
			if (markedTiles[i] == handCards[bestScore][tempPlayer]) {
				hasWP = false;
				break;
			}
		}
		if (hasWP) {
			hasBT = true;
			for (int i = activeCards - 1; i >= 0; i--) {
				for (int o = 0; o < tempIndex; o++) {
					if (markedTiles[o] == tempValuesB[i]) {
						hasBT = false;
						break;
					}
				}
				if (!hasBT) return findIndex(tempPlayer, tempValuesB[i], seatCounts[tempPlayer], 16);
			}
		}
	}
	return bestScore;
}

/**
 * Expects a sorted hand: three equal unlabelled neighbours get 6 for values of 30 or more and 5
 * otherwise, and two get 3; e.g. [4,4,4,7,7] becomes 5,5,5,3,3.
 */
private static int[] markSets( int[] tempHand, int[] tempBattery ) {
	for ( int i = 0; i < tempHand.length; i++ ) {
		if ( i <= tempHand.length - 3 && tempBattery[i] == 0 && tempBattery[i + 1] == 0 && tempBattery[i + 2] == 0
		&& tempHand[i] == tempHand[i + 1] && tempHand[i] == tempHand[i + 2] ) {
			if ( tempHand[i] >= 30 ) {
				tempBattery[i] = 6;
				tempBattery[i + 1] = 6;
				tempBattery[i + 2] = 6;
			}
			else {
				tempBattery[i] = 5;
				tempBattery[i + 1] = 5;
				tempBattery[i + 2] = 5;
			}
		}
		else if ( i <= tempHand.length - 2  && tempBattery[i] == 0 && tempBattery[i + 1] == 0 && tempHand[i] == tempHand[i + 1] ) {
			tempBattery[i] = 3;
			tempBattery[i + 1] = 3;
		}
	}
	return tempBattery;
}
/**
 * Labels runs with 4, scanning upward; sorting keeps copies of value+1 and value+2 contiguous, so
 * the first unlabelled copy is found by walking a or b steps from indexOf. E.g. [3,4,4,5] labels
 * positions 0, 1 and 3.
 */
private int[] markSequences( int[] tempHand, int[] tempBattery ) {
	boolean failedA, failedB;
	int a, b, c, d;
	a = b = c = d = 0;
	for ( int i = 0; i < tempHand.length - 2; i++ ) {
		if ( tempBattery[i] == 0 && tempHand[i] < 30 ) {
			failedA = failedB = true;
			a = countOf( tempHand, tempHand[i] + 1, i, tempHand.length - 2 );
			b = countOf( tempHand, tempHand[i] + 2, i, tempHand.length - 1 );
			if ( a >= 1 && b >= 1 ) {
				c = indexOf( tempHand, tempHand[i] + 1, i, tempHand.length - 2 );
				d = indexOf( tempHand, tempHand[i] + 2, i, tempHand.length - 1 );
				for ( int o = c; o < c + a; o++ ) {
					if ( tempBattery[o] == 0 ) {
						c = o;
						failedA = false;
						break;
					}
				}
				for ( int o = d; o < d + b; o++ ) {
					if ( tempBattery[o] == 0 ) {
						d = o;
						failedB = false;
						break;
					}
				}
				if ( ! ( failedA || failedB ) ) {
					tempBattery[i] = 4;
					tempBattery[c] = 4;
					tempBattery[d] = 4;
				}
			}
		}
	}
	return tempBattery;
}

private int[] markReverseSequences( int[] tempHand, int[] tempBattery ) {
	boolean failedA, failedB;
	int a, b, c, d;
	a = b = c = d = 0;
	// Mirrors markSequences from the top; i > 1 leaves room for two lower partners.
	for ( int i = tempHand.length - 1; i > 1; i-- ) {
		if ( tempBattery[i] == 0 && tempHand[i] < 30 ) {
			failedA = true;
			failedB = true;
			a = countOfReverse( tempHand, tempHand[i] - 1, i - 1, 1 ); 
			b = countOfReverse( tempHand, tempHand[i] - 2, i - 2, 0 );
			if ( a >= 1 && b >= 1 ) {
				c = lastIndexOf( tempHand, tempHand[i] - 1, i - 1, 1 );
				d = lastIndexOf( tempHand, tempHand[i] - 2, i - 2, 0 );
				for ( int o = c; o > c - a; o-- ) {
					if ( tempBattery[o] == 0 ) {
						c = o;
						failedA = false;
						break;
					}
				}
				for ( int o = d; o > d - b; o-- ) {
					if ( tempBattery[o] == 0 ) {
						d = o;
						failedB = false;
						break;
					}
				}
				if ( ! ( failedA || failedB ) ) {
					tempBattery[i] = 4;
					tempBattery[c] = 4;
					tempBattery[d] = 4;
				}
			}
		}
	}
	return tempBattery;
}

private int[] markPairSequences( int[] tempHand, int[] tempBattery ) {
	boolean failed;
	int a, c;
	a = c = 0;
	for ( int i = 0; i < tempHand.length - 1; i++ ) {
		// Only ranks 1 to 6 of values below 30 pair with value+1, which gets label 2.
		if ( tempBattery[i] == 0 && tempHand[i] < 30 && tempHand[i] % 10 > 0 && tempHand[i] % 10 < 7 ) {
			failed = true;
			if ( ( a = countOf( tempHand, tempHand[i] + 1, i, tempHand.length - 1 ) ) >= 1 ) {
				c = indexOf( tempHand, tempHand[i] + 1, i, tempHand.length - 1 );
				for ( int o = c; o < c + a; o++ ) {
					if ( tempBattery[o] == 0 ) {
						c = o;
						failed = false;
						break;
					}
				}
				if ( ! failed ) {
					tempBattery[i] = 2;
					tempBattery[c] = 2;
				}
			}					
		}
	}
	return tempBattery;
}

private int[] markSingles( int[] tempHand, int[] tempBattery ) {
	boolean failed;
	int a, b, c;
	a = b = c = 0;
	for ( int i = 0; i < tempHand.length - 1; i++ ) {
		if ( tempBattery[i] == 0 ) {
			failed = true;
			// Rank 0 (below 30) or rank 7 pairs with value+1, and rank 0 may instead pair with
			// value+2; other values below 30 with rank under 7 pair with value+2. Both tiles get
			// label 1, and the last position never starts a pair.
			if ( ( tempHand[i] < 30 && tempHand[i] % 10 == 0 ) || tempHand[i] % 10 == 7 ) {
				if ( ( a = countOf( tempHand, tempHand[i] + 1, i, tempHand.length - 1 ) ) >= 1 ) {
					c = indexOf( tempHand, tempHand[i] + 1, i, tempHand.length - 1 );
					for ( int o = c; o < c + a; o++ ) {
						if ( tempBattery[o] == 0 ) {
							c = o;
							failed = false;
							break;
						}
					}
					if ( failed ) continue;
				}
				else if ( tempHand[i] % 10 == 0 && ( ( b = countOf( tempHand, tempHand[i] + 2, i, tempHand.length - 1 ) ) >= 1 ) ) {
					c = indexOf( tempHand, tempHand[i] + 2, i, tempHand.length - 1 );
					for ( int o = c; o < c + b; o++ ) {
						if ( tempBattery[o] == 0 ) {
							c = o;
							failed = false;
							break;
						}
					}
					if ( failed ) continue;
				}
				else continue;
			}						
			else if ( tempHand[i] < 30 && tempHand[i] % 10 < 7 && ( a = countOf( tempHand, tempHand[i] + 2, i, tempHand.length - 1 ) ) >= 1 ) {
				c = indexOf( tempHand, tempHand[i] + 2, i, tempHand.length - 1 );
				for ( int o = c; o < c + a; o++ ) {
					if(tempBattery[o] == 0) {
						c = o;
						failed = false;
						break;
					}
				}
				if ( failed ) continue;
			}
			else continue;
			tempBattery[i] = 1;
			tempBattery[c] = 1;
		}
	}
	return tempBattery;
}
/**
 * Bounds are inclusive; returns -1 when absent.
 */
private static int indexOf( int[] tempArray, int tempElement, int tempFrom, int tempTo ) {
	for ( int i = tempFrom; i <= tempTo; i++ ) {
		if ( tempArray[i] == tempElement )
			return i;
	}
	return -1;
}
private static int countOf( int[] tempArray, int tempElement, int tempFrom, int tempTo ) {
	int counter;
	counter = 0;
	for ( int i = tempFrom; i <= tempTo; i++ )
		if ( tempArray[i] == tempElement )
			counter++;
	return counter;
}

/**
 * Scans downward from tempFrom to tempTo inclusive.
 */
private static int lastIndexOf( int[] tempArray, int tempElement, int tempFrom, int tempTo ) {
	for ( int i = tempFrom; i >= tempTo; i-- )
		if ( tempArray[i] == tempElement )
			return i;
	return -1;
}
private static int countOfReverse(int[] tempArray, int tempElement, int tempFrom, int tempTo) {
	int startIndex;
	startIndex = 0;
	for ( int i = tempFrom; i >= tempTo; i-- )
		if ( tempArray[i] == tempElement )
			startIndex++;
	return startIndex;
}

/**
 * Sorts a[start..end] inclusive, ascending and in place, by swapping each later smaller value
 * forward; the same array is returned.
 */
private static int[] sortRange(int[] a, int start, int end) {
	for (int i = start; i < end; i++) {
		for (int j = i + 1; j < end + 1; j++) {
			if (a[i] > a[j]) {
				int toSwap = a[i];
				a[i] = a[j];
				a[j] = toSwap;
			}
		}
	}
	return a;
}

/*
 * Scores four-player tile hands. Each hand is a column of slots: rows before columnStart hold
 * declared groups with marker values, later rows hold free tiles, and row 16 holds one extra tile.
 * scanWeights tries each discard from column 0, and countOfColumn finds which codes would complete
 * the hand and how many copies are still unseen. resetCursor rebuilds buffer from the winning
 * column, runs the pattern tests to fill the parallel faceValues/resultValues lists, and turns
 * their total into point changes applied to the four RoundState scores. resetRound seeds those
 * scores, and drawNumber renders a value as sprite digits.
 */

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
            for(int k = seatCounts[column]; k < 16; ++k)
                if(handCards[k][column] + 1 == tile || handCards[k][column] == tile || handCards[k][column] - 1 == tile)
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
            saved[i] = handCards[i][column];
        for(int index = 0; index < candidateCount; ++index)
        {
            for(int i = 0; i < 17; ++i)
                handCards[i][column] = saved[i];
            // The candidate takes row 16, and canFormSets decides whether the column then forms
            // complete groups.
            handCards[16][column] = candidates[index];
            if(canFormSets(column, seatCounts[column], false))
            {
                waits[waitCount] = candidates[index];
                ++waitCount;
            }
        }
        for(int i = 0; i < 17; ++i)
            handCards[i][column] = saved[i];
        // Waits are stored only when flagT is set and this discard's entry is still empty, so the
        // first result stored for a tile is kept.
        if(mId && recordTable[recordCount][0] == 0)
        {
            for(int i = 0; i < waitCount; ++i)
            {
                recordTable[recordCount][i + 1] = waits[i];
                ++recordTable[recordCount][0];
            }
        }
        // Each wait contributes the copies not yet accounted for. Example: if countOf finds one
        // copy among the seen tiles and two in the hand, that wait adds 4 - 1 - 2 = 1.
        for(int i = 0; i < waitCount; ++i)
            total += 4 - countOf(deck, waits[i], 1, deck[0]) - countOf(saved, waits[i], 0, 16);
        return total;
    }

    // Tries every discard from the first column and records the resulting waits.
    private void scanWeights()
    {
        int[] saved = new int[17];
        for(int i = 0; i < 17; ++i)
            saved[i] = handCards[i][0];
        // The loop runs through row 16 inclusive. Each trial removes row i's tile, moves row 16's
        // tile into its place, and re-sorts rows columnStart..15 before measuring the waits.
        for(int i = seatCounts[0]; i < 17; ++i)
        {
            for(int j = 0; j < 17; ++j)
                handCards[j][0] = saved[j];
            recordCount = handCards[i][0];
            handCards[i][0] = handCards[16][0];
            sortColumn(0, seatCounts[0], 15);
            countOfColumn(0);
        }
        // Leaves column 0 exactly as it was before the trials.
        for(int i = 0; i < 17; ++i)
            handCards[i][0] = saved[i];
    }

    // Collects the scoring patterns of the winning hand and settles the scores of all four players.
    private void resetCursor()
    {
        // Declared rows are copied to buffer as tile codes. A -1 or -10 marker takes the tile in
        // the next row and a -11 marker takes the tile in the row before.
        for(int i = 0; i < seatCounts[col]; ++i)
        {
            if(handCards[i][col] == -1 || handCards[i][col] == -10)
                handFlags[i] = handCards[i + 1][col];
            else
                if(handCards[i][col] == -11)
                    handFlags[i] = handCards[i - 1][col];
                else
                    handFlags[i] = handCards[i][col];
        }
        canFormSets(col, seatCounts[col], false);
        goalCount = 0;
        // The first three cases are exclusive: each adds a single entry with value 8 and skips
        // every other pattern test.
        if(groupTable[0][col] == 8)
        {
            historyCards[goalCount] = 5;
            historySeats[goalCount] = 8;
            ++goalCount;
        }  else    
            if(groupTable[0][col] == 7 && (groupTable[0][0] == 1 || groupTable[0][1] == 1 || groupTable[0][2] == 1 || groupTable[0][3] == 1))
            {
                historyCards[goalCount] = 4;
                historySeats[goalCount] = 8;
                ++goalCount;
            }  else    
                if(countMatches(col, -10, 0, seatCounts[col]) + countMatches(col, -11, 0, seatCounts[col]) == 4)
                {
                    historyCards[goalCount] = 10;
                    historySeats[goalCount] = 8;
                    ++goalCount;
                }  else
                {
                    if(isInitialWin())
                    {
                        historyCards[goalCount] = 1;
                        historySeats[goalCount] = 24;
                        ++goalCount;
                    }
                    // Only one entry from this chain is added. Entry 27 comes from seatTable for
                    // columns other than 0, and from autoPlay for column 0.
                    if(seatPositions[col][0] == 1)
                    {
                        historyCards[goalCount] = 3;
                        historySeats[goalCount] = 16;
                        ++goalCount;
                    }  else    
                        if(seatPositions[col][1] == 1)
                        {
                            historyCards[goalCount] = 6;
                            historySeats[goalCount] = 8;
                            ++goalCount;
                        }  else
                            if(col != 0)
                            {
                                if(seatTable[col][1] == 1)
                                {
                                    historyCards[goalCount] = 27;
                                    historySeats[goalCount] = 1;
                                    ++goalCount;
                                }
                            }  else
                                if(autoPlay)
                                {
                                    historyCards[goalCount] = 27;
                                    historySeats[goalCount] = 1;
                                    ++goalCount;
                                }
                    if(hasWindSet())
                    {
                        historyCards[goalCount] = 2;
                        historySeats[goalCount] = 16;
                        ++goalCount;
                    }  else    
                        if(hasConcealedRun())
                        {
                            historyCards[goalCount] = 7;
                            historySeats[goalCount] = 8;
                            ++goalCount;
                        }
                    int tripletCount;
                    // Three of each of 34..36 gives entry 8. Any copy of each gives entry 14.
                    // Otherwise entry 28 takes as its value the number of those codes held three
                    // times.
                    if(hasTripletSet())
                    {
                        historyCards[goalCount] = 8;
                        historySeats[goalCount] = 8;
                        ++goalCount;
                    }  else    
                        if(hasSequenceSet())
                        {
                            historyCards[goalCount] = 14;
                            historySeats[goalCount] = 4;
                            ++goalCount;
                        }  else
                            if((tripletCount = countTripletSet()) > 0)
                            {
                                historyCards[goalCount] = 28;
                                historySeats[goalCount] = tripletCount;
                                ++goalCount;
                            }
                    int quadCount;
                    // Five triples gives entry 9 and skips the isAllTriplets test; four or three
                    // triples give smaller entries.
                    if((quadCount = countQuads()) == 5)
                    {
                        historyCards[goalCount] = 9;
                        historySeats[goalCount] = 8;
                        ++goalCount;
                    }  else
                    {
                        if(quadCount == 4)
                        {
                            historyCards[goalCount] = 12;
                            historySeats[goalCount] = 5;
                            ++goalCount;
                        }  else
                            if(quadCount == 3)
                            {
                                historyCards[goalCount] = 20;
                                historySeats[goalCount] = 2;
                                ++goalCount;
                            }
                        if(isAllTriplets())
                        {
                            historyCards[goalCount] = 15;
                            historySeats[goalCount] = 4;
                            ++goalCount;
                        }
                    }
                    if(isOneSuit())
                    {
                        historyCards[goalCount] = 11;
                        historySeats[goalCount] = 8;
                        ++goalCount;
                    }  else    
                        if(isHonorMix())
                        {
                            historyCards[goalCount] = 13;
                            historySeats[goalCount] = 4;
                            ++goalCount;
                        }
                    if(isAllSequences())
                    {
                        historyCards[goalCount] = 21;
                        historySeats[goalCount] = 2;
                        ++goalCount;
                    }
                    if(isClosed())
                    {
                        historyCards[goalCount] = 24;
                        historySeats[goalCount] = 1;
                        ++goalCount;
                    }
                    // The value is 1 when activeColumn is -1 and 2 otherwise.
                    if(isFullHand())
                    {
                        if(jframes == -1)
                        {
                            historyCards[goalCount] = 18;
                            historySeats[goalCount] = 1;
                        }  else
                        {
                            historyCards[goalCount] = 17;
                            historySeats[goalCount] = 2;
                        }
                        ++goalCount;
                    }
                    if(isPairedWin() && jframes == -1)
                    {
                        historyCards[goalCount] = 16;
                        historySeats[goalCount] = 2;
                        ++goalCount;
                    }  else    
                        if(isPairedWin())
                        {
                            historyCards[goalCount] = 31;
                            historySeats[goalCount] = 1;
                            ++goalCount;
                        }  else
                            if(jframes == -1)
                            {
                                historyCards[goalCount] = 32;
                                historySeats[goalCount] = 1;
                                ++goalCount;
                            }
                    // countSeatMatches also updates frameCounter, which becomes this entry's
                    // value.
                    if(countSeatMatches() > 0)
                    {
                        historyCards[goalCount] = 29;
                        historySeats[goalCount] = handCount;
                        ++goalCount;
                    }
                    // The entry just added is 29. With frameCounter 2 its value drops to 1 before
                    // entry 19 is added; with frameCounter 1 it is removed, and entry 19 takes its
                    // slot.
                    if(handCount > 0 && hasTerminalSet())
                    {
                        if(handCount > 1)
                            --historySeats[goalCount - 1];
                        else
                            --goalCount;
                        historyCards[goalCount] = 19;
                        historySeats[goalCount] = 1;
                        ++goalCount;
                    }
                    // Both branches store 1 when repeats is 0, since 0 * 2 + 1 = 1. repeats is
                    // then incremented, so the settlement below already uses the new count.
                    if(col == Task.playerState.stage || jframes == Task.playerState.stage)
                    {
                        if(Task.playerState.speedBonus == 0)
                        {
                            historyCards[goalCount] = 33;
                            historySeats[goalCount] = 1;
                            ++goalCount;
                        }  else
                        {
                            historyCards[goalCount] = 33;
                            historySeats[goalCount] = Task.playerState.speedBonus * 2 + 1;
                            ++goalCount;
                        }
                        ++Task.playerState.speedBonus;
                    }
                    // hasSeatWind and hasRoundWind each add their own entry 30, so it can appear
                    // twice.
                    if(hasSeatWind())
                    {
                        historyCards[goalCount] = 30;
                        historySeats[goalCount] = 1;
                        ++goalCount;
                    }
                    if(hasRoundWind())
                    {
                        historyCards[goalCount] = 30;
                        historySeats[goalCount] = 1;
                        ++goalCount;
                    }
                }
        int total = 0;
        // A closing entry is always added: code 34 with value 0 when nothing matched, otherwise
        // the sum of all values. Example: values 8 and 1 give a closing value of 9.
        if(goalCount == 0)
        {
            historyCards[goalCount] = 34;
            historySeats[goalCount] = 0;
        }  else
        {
            for(int i = 0; i < goalCount; ++i)
                total += historySeats[i];
            historySeats[goalCount] = total;
        }
        ++goalCount;
        if(startupOptions[1] == 0)
        {
            interval = Assets.rewardTable[startupOptions[0]][1];
            baseScore = Assets.rewardTable[startupOptions[0]][2];
        }
        // The shop override replaces the stage values and also applies when counts[1] is nonzero.
        if(Assets.isReady && ShopMenu.unlockState != 0)
        {
            interval = 100;
            baseScore = 50;
        }
        // Example: baseX 100, minDelay 50 and total 9 give 100 + 9 * 50 = 550.
        dealer = interval;
        dealer += total * baseScore;
        // When activeColumn is -1, the winner takes three times minValue and every other player
        // pays minValue, with the dealer's share and a non-dealer winner's gain both raised by
        // (repeats * 2 + 1) * minDelay. Otherwise only activeColumn pays.
        for(int player = 0; player < 4; ++player)
            if(player == col)
            {
                seatValues[player] = jframes == -1 ? dealer * 3 : dealer;
                if(jframes == -1 && col != Task.playerState.stage)
                    seatValues[player] += (Task.playerState.speedBonus * 2 + 1) * baseScore;
            }  else    
                if(jframes != -1 && jframes != player)
                    seatValues[player] = 0;
                else
                {
                    seatValues[player] = -dealer;
                    if(jframes == -1 && player == Task.playerState.stage)
                        seatValues[player] -= (Task.playerState.speedBonus * 2 + 1) * baseScore;
                }
        menuItems[0] = Task.playerState.startHealth;
        menuItems[1] = Task.playerState.startEnergy;
        menuItems[2] = Task.playerState.startAmmo;
        menuItems[3] = Task.playerState.startScore;
        menuStates[0] = seatValues[0];
        menuStates[1] = seatValues[1];
        menuStates[2] = seatValues[2];
        menuStates[3] = seatValues[3];
        Task.playerState.startHealth += seatValues[0];
        Task.playerState.startEnergy += seatValues[1];
        Task.playerState.startAmmo += seatValues[2];
        Task.playerState.startScore += seatValues[3];
        // Scores are clamped at zero after the change, so the gain actually applied can be smaller
        // than declaredTiles shows.
        if(Task.playerState.startHealth < 0)
            Task.playerState.startHealth = 0;
        if(Task.playerState.startEnergy < 0)
            Task.playerState.startEnergy = 0;
        if(Task.playerState.startAmmo < 0)
            Task.playerState.startAmmo = 0;
        if(Task.playerState.startScore < 0)
            Task.playerState.startScore = 0;
        // Under the shop condition, player 0's clamped score is saved as coins, and reaching zero
        // coins sets flagX.
        if(Assets.isReady && ShopMenu.unlockState != 0)
        {
            ShopMenu.coins = Task.playerState.startHealth;
            ShopMenu.persist(true);
            if(ShopMenu.coins == 0)
                resultShown = true;
        }
        // bestScore keeps the largest pattern total won by column 0, not the points gained.
        if(col == 0)
            if(total > Task.playerState.rank)
                Task.playerState.rank = total;
    }

    /**
     * True only for the dealer's column, when cellOwners[0] is at most 0 and no column has any
     * declared rows.
     */
    private boolean isInitialWin()
    {
        if(col == Task.playerState.stage && deck[0] <= 0)
        {
            if(seatCounts[0] <= 0 && seatCounts[1] <= 0 && seatCounts[2] <= 0 && seatCounts[3] <= 0)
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
        for(int i = seatCounts[col]; i < 15; i += 3)
            if(handFlags[i] == handFlags[i + 1] && handFlags[i] == handFlags[i + 2])
                if(jframes == -1 || turn != handFlags[i])
                    ++count;
        for(int i = 0; i < seatCounts[col]; ++i)
            if(handCards[i][col] == -11)
                ++count;
        return count;
    }

    private boolean isAllTriplets()
    {
        // True when every group at indices 0, 3, 6, 9 and 12 holds three identical codes.
        for(int i = 0; i < 15; i += 3)
            if(handFlags[i] != handFlags[i + 1] || handFlags[i] != handFlags[i + 2])
                return false;
        return true;
    }

    private boolean isOneSuit()
    {
        // The tens digit of a code is its suit, and suit 3 fails at once.
        int suit = handFlags[0] / 10;
        if(suit == 3)
            return false;
        // Only the odd indices 1 to 15 are compared with the suit of buffer[0].
        for(int i = 1; i < 17; i += 2)
            if(handFlags[i] / 10 != suit)
                return false;
        return true;
    }

    private boolean isHonorMix()
    {
        int suit = -1;
        // The suit comes from the last entry in 0..29; the test fails when no such entry exists.
        for(int i = 0; i < 17; ++i)
            if(handFlags[i] < 30 && handFlags[i] >= 0)
                suit = handFlags[i] / 10;
        if(suit == -1)
            return false;
        // Every entry must be in that suit or have tens digit 3.
        for(int i = 0; i < 17; ++i)
            if(handFlags[i] / 10 != suit && handFlags[i] / 10 != 3)
                return false;
        return true;
    }

    private boolean isAllSequences()
    {
        // Each group must hold three distinct codes, all of them at most 29; a group with any
        // higher code fails the test.
        for(int i = 0; i < 15; i += 3)
            if(handFlags[i] <= 29 && handFlags[i + 1] <= 29 && handFlags[i + 2] <= 29)
            {
                if(handFlags[i] == handFlags[i + 1])
                    return false;
                if(handFlags[i] == handFlags[i + 2])
                    return false;
                if(handFlags[i + 1] == handFlags[i + 2])
                    return false;
            }  else
                return false;
        return true;
    }

    private boolean isFullHand()
    {
        if(seatCounts[col] == 15)
            return true;
        return false;
    }

    /**
     * True with no declared rows, or when the -11 markers in rows 0..columnStart number exactly a
     * third of columnStart. Example: columnStart 6 with two markers.
     */
    private boolean isPairedWin()
    {
        if(seatCounts[col] == 0)
            return true;
        int count = 0;
        for(int i = 0; i <= seatCounts[col]; ++i)
            if(handCards[i][col] == -11)
                ++count;
        if(count * 3 == seatCounts[col])
            return true;
        return false;
    }

    private int countSeatMatches()
    {
        int count = 0;
        // Adding 4 keeps the left operand non-negative when col is less than the dealer. Example:
        // missCount 0, col 1, dealer 3 gives (0 + 4 + 1 - 3) % 4 + 40 = 42, so both 42 and 46
        // count as matches.
        int seatCode = (bonusScore + 4 + col - Task.playerState.stage) % 4 + 40;
        // Reads only the handCodes[0][col] codes stored in rows 1 onward.
        for(int i = 0; i < groupTable[0][col]; ++i)
            if(seatCode == groupTable[i + 1][col] || seatCode + 4 == groupTable[i + 1][col])
                ++count;
        handCount = count;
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
        for(int i = 0; i < groupTable[0][col]; ++i)
            if(40 == groupTable[i + 1][col])
                has40 = 1;
            else
                if(41 == groupTable[i + 1][col])
                    has41 = 1;
                else
                    if(42 == groupTable[i + 1][col])
                        has42 = 1;
                    else
                        if(43 == groupTable[i + 1][col])
                            has43 = 1;
                        else
                            if(44 == groupTable[i + 1][col])
                                has44 = 1;
                            else
                                if(45 == groupTable[i + 1][col])
                                    has45 = 1;
                                else
                                    if(46 == groupTable[i + 1][col])
                                        has46 = 1;
                                    else
                                        if(47 == groupTable[i + 1][col])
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
        if(valsLeft == 0)
            return true;
        return false;
    }

    private boolean hasSeatWind()
    {
        // The code tested is 30 plus RoundState.wind, and it must appear exactly three times.
        if(countMatches(5, 30 + Task.playerState.power, 0, 16) == 3)
            return true;
        return false;
    }

    private boolean hasRoundWind()
    {
        // col % 4 binds first, so the tested code is 30 + missCount + (col % 4).
        if(countMatches(5, 30 + (bonusScore + col % 4), 0, 16) == 3)
            return true;
        return false;
    }

    private void resetRound()
    {
        // The starting score comes from column 0 of the stage row; when counts[1] is nonzero and
        // no override applies, the previous startScore is reused.
        if(startupOptions[1] == 0)
            timeLimit = Assets.rewardTable[startupOptions[0]][0];
        if(Assets.isReady && ShopMenu.unlockState != 0)
            timeLimit = 500;
        int score = timeLimit;
        Task.playerState.startScore = score;
        Task.playerState.startAmmo = score;
        Task.playerState.startEnergy = score;
        Task.playerState.startHealth = score;
        Task.playerState.lives = 0;
        Task.playerState.power = 0;
        Task.playerState.stage = 0;
        // The saved coins are loaded after the reset, so player 0 starts from them while the
        // others start from startScore.
        if(Assets.isReady && ShopMenu.unlockState != 0)
        {
            ShopMenu.persist(false);
            Task.playerState.startHealth = ShopMenu.coins;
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

/*
 * Renders a menu screen in one of two layouts and reacts to state changes. writeMatrix stacks a
 * scene, a row strip, option sprites, selection cursors, pillars and a frame, shifting the options
 * vertically while the scene scrolls. handleState stops MIDI playback in mode 2 and either sets
 * exitCode or raises fastDrop. reset returns per-round counters to their starting values. The
 * static counts and bankedPoints fields place the cursors, so they must be set before drawing.
 */
    /**
     * i1 picks the layout; any value other than 0 or 1 draws only the scene, pillars and frame.
     * flag marks scrolling, i chooses the direction and j1 indexes the offset tables.
     */
    private static void writeMatrix(Graphics g, int i1, boolean flag, int j1, int i) {
        Assets.drawScene(g, 8, flag, j1, i);
        short k1 = 0;
        // k1 is the scroll shift added to every option's y, and it stays 0 while the scene is
        // still.
        if(flag)
            k1 = i != 1 ? Assets.slideOutOffsets[j1] : Assets.slideInOffsets[j1];
        Graphics g1;
        SpriteSheet sprite;
        int t;
        int l2;
        int j2;
        int i3;
        if(i1 == 0)
        {
            int l;
            // The strip sits under the second option row (y 132) when bankedPoints is 1, and
            // otherwise under the first (y 60).
            if(prevPage == 1)
                l = 132;
            else
                l = 60;
            Assets.drawRowStrip(g, l + k1);
            Assets.sprites[0].drawFrame(g, 17, Assets.offsetX + 30, Assets.offsetY + 36 + k1);
            Assets.sprites[0].drawFrame(g, 18, Assets.offsetX + 30, Assets.offsetY + 108 + k1);
            Assets.sprites[0].drawFrame(g, 25, Assets.offsetX + 30, Assets.offsetY + 66 + k1);
            Assets.sprites[0].drawFrame(g, 28, Assets.offsetX + 102, Assets.offsetY + 66 + k1);
            Assets.sprites[0].drawFrame(g, 26, Assets.offsetX + 174, Assets.offsetY + 66 + k1);
            Assets.sprites[0].drawFrame(g, 29, Assets.offsetX + 30, Assets.offsetY + 108 + 30 + k1);
            g1 = g;
            sprite = Assets.sprites[0];
            t = 27;
            l2 = Assets.offsetX + 102;
            j2 = Assets.offsetY;
            i3 = 108 + 30;
            sprite.drawFrame(g1, t, l2, j2 + i3 + k1);
        } else
        if(i1 == 1)
        {
            Assets.drawRowStrip(g, 60 + k1);
            Assets.sprites[0].drawFrame(g, 20, Assets.offsetX + 30, Assets.offsetY + 36 + k1);
            Assets.sprites[0].drawFrame(g, 30, Assets.offsetX + 36, Assets.offsetY + 66 + k1);
            Assets.sprites[0].drawFrame(g, 31, Assets.offsetX + 84, Assets.offsetY + 66 + k1);
            Assets.sprites[0].drawFrame(g, 32, Assets.offsetX + 132, Assets.offsetY + 66 + k1);
            g1 = g;
            sprite = Assets.sprites[0];
            t = 33;
            l2 = Assets.offsetX + 180;
            j2 = Assets.offsetY;
            i3 = 66;
            sprite.drawFrame(g1, t, l2, j2 + i3 + k1);
        }
        int k = prevPage != 1 ? 66 : 138;
        // cursor markers are only drawn when the scene is not scrolling
        if(!flag)
            if(i1 == 0)
            {
                // The double minus adds, so each count step moves the cursor 72 pixels:
                // counts[0]=2 gives offsetX+150.
                Assets.sprites[1].drawFrame(g, 11, (Assets.offsetX + 6) - -72 * startupOptions[0], Assets.offsetY + 66);
                g1 = g;
                sprite = Assets.sprites[1];
                t = 11;
                l2 = (Assets.offsetX + 6) - -72 * startupOptions[1];
                j2 = Assets.offsetY;
                i3 = 138;
                sprite.drawFrame(g1, t, l2, j2 + i3);
            } else
            if(i1 == 1)
            {
                g1 = g;
                sprite = Assets.sprites[1];
                t = 11;
                // Layout 1 options are 48 pixels apart and the cursor row follows k. With
                // bankedPoints=1 and counts[1]=3, the cursor lands at offsetX+150, offsetY+138.
                l2 = (Assets.offsetX + 6) - -48 * startupOptions[prevPage];
                j2 = Assets.offsetY;
                i3 = k;
                sprite.drawFrame(g1, t, l2, j2 + i3);
            }
        // The pillars and frame 8 are drawn last so they cover the content beneath them.
        Assets.drawPillars(g);
        Assets.sprites[0].drawFrame(g, 8, Assets.offsetX, Assets.offsetY);
    }

    private void reset()
    {
        for(int i = 0; i <= 3; i++)
        {
            // j starts at 1 so column 0, which holds each row's own index, is kept; columns 3 to 5
            // are also left unchanged.
            for(int j = 1; j <= 2; j++)
                seatTable[i][j] = 0;

        }

        for(int k = 0; k <= 3; k++)
            winCounts[k] = 0;

        winner = 0;
        menuIndex = 0;
        cardWidth = 28;
        cardHeight = 28;
        selSTB = 1;
    }

    public final void onEnter()
    {
        // Only mode 2 acts. State 5 exits with code -6, states 0, 1, 6 and 7 set fastDrop, and any
        // other state does nothing.
        if(getRunState() != 2) {
            return;
        }
        if(state == 5)
        {
            Sound.stopCurrent();
            inputCode = -6;
        } else
        if(state == 0 || state == 1 || state == 7 || state == 6)
        {
            fastDrop = true;
            Sound.stopCurrent();
        }
    }

    static  {
        // Column 0 of each row holds the row's index, from 0 to 3.
        seatTable = (new int[][] {
                {
                        0, 0, 0, 0, 0, 0
                }, {
                1, 0, 0, 0, 0, 0
        }, {
                2, 0, 0, 0, 0, 0
        }, {
                3, 0, 0, 0, 0, 0
        }
        });
    }
}
