/*
 * Renders every screen of the game from one object whose instance and static fields hold the game,
 * menu and overlay state. paint switches on the static state value, draws that screen's content,
 * then always lays the shared stage and frame layers from Assets on top. Apart from copying
 * turn into shownTurn and recording lastError on screen 5, paint only reads these fields.
 * Static fields such as state, the overlay flags and the score tables outlive any single instance,
 * because the constructor never resets them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Builds on GameApp, whose static drawTiledImage, clipToScreen and setColor helpers paint
 * parts of screens 1 and 5.
 */
public final class MainMenu extends GameApp {

    public boolean resumeDialog = false;

    /**
     * Shared resource tables. sprites[3] supplies the dialog background and buttons on screen 1,
     * and npcSprites must hold at least nine entries because screen 6 paints npcSprites[8].
     */
    public static Sound[] sounds;
    public static String[] labels;
    public static SpriteSheet[] sprites;
    public static SpriteSheet[] npcSprites;

    // the current screen id, switched on in paint
    public static short state = 0;

    private boolean debugLog = false;
    /**
     * Selects the layout of screen 5. The default 2 draws only the round info; 12 and 11 pick
     * their own branches, and any other value runs the general chain.
     */
    private int phase = 2;
    private int[] scoreDeltas = new int[4];
    private int[] wall = new int[145];
    private int wallRemaining;
    /**
     * One row of four values per hand slot, parallel to the 17 entries of groupedTiles.
     */
    private int[][] hands = new int[17][4];
    public static int[][] bonusTiles = new int[9][4];
    private int seatBonusMatches = 0;
    private int[] groupedTiles = new int[17];
    private int[] discards = new int[90];
    private int[] concealedStart = new int[4];
    private boolean canChow;
    private boolean canDeclareReady;
    private boolean canKong;
    private boolean canPong;
    private boolean canWin;
    private boolean bonusDrawn;
    private int pendingClaim;
    private int discardSeat;
    private int winnerSeat;
    private int dealTicks;
    private int turn;
    private int cursor;
    private int claimSeat;
    private int hasDrawn;
    private int highlightedButton;
    private int chowChoice = -1;
    private int currentTile;
    private int[] chowOptions = new int[5];
    private int[] kongOptions = new int[6];
    private int diceTotal = 0;
    private int windOffset = 0;
    private int handValue;
    private int resultCount;
    private int[] resultPatterns = new int[20];
    private int[] resultValues = new int[20];
    private int resultPage = 0;
    private int[][] seatDiscards;
    private int discardCount0;
    private int discardCount1;
    private int discardCount2;
    private int discardCount3;
    private int[][] earlyReady;
    /**
     * Column 0 holds the seat number 0 to 3. Screen 6 uses it both as an index into npcSprites
     * and as the frame painted from npcSprites[8], so winnerSeat must stay within 0 to 3 there.
     */
    public static int[][] seatTable = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    private boolean scoreDelay;
    private static int[] picks = {-1, -1, -1, -1};
    private int pickCount;
    private int scrollRow;
    private String[] textLines;
    private int tick;
    private int buttonSlide;
    private int[] readyDeclared;
    private int infoPage;
    private int[] shownTotals;
    private int[] pendingDeltas;
    private boolean rankingShown;
    private int rankingTicks;
    private int leftMarkerRow;
    private int rightMarkerRow;
    private int[][] markerPositions;
    private int[] placings;
    private int firstMarkerFrame;
    private int secondMarkerFrame;
    private int currentPick;
    private boolean rotating;
    private int die1;
    private int die2;
    private int die3;
    private int basePoints;
    private int fanPoints;
    private int startingScore;
    private boolean menuBusy;
    private int rotateDirection;
    /**
     * Defaults to all zeros. The constructor sets the first two entries only for the alternate
     * layout with a nonzero variant.
     */
    public static int[] startupOptions = new int[3];
    private static int focusedOption = 0;
    private static int optionsPage = 0;
    private static int slideDirection = 1;
    // the two confirmation overlays drawn over the game screen
    private static boolean confirmShown = false;
    private static boolean exitShown = false;
    private static boolean alreadyChosen = false;
    /**
     * Button cursors for the two overlays, turned into an x offset of 48 + 60 * cursor. For
     * example, 0 lands at offsetX + 48 and 1 at offsetX + 108.
     */
    private static int confirmCursor = 0;
    private static int exitCursor = 0;
    private int[] placeFrames;
    private int[] placeMarks;
    private int[] sortedTotals;
    private boolean animating;
    private int animSeat;
    private int shownTurn;
    private int animKind;
    private int animStep;
    private int idleTicks;
    private int idlePeriod;
    private boolean pickingReadyDiscard;
    private int[][] waitTable;
    private int trialTile;
    private boolean autoPlay;
    private boolean progressPending;
    private boolean showingDraw;
    public static int maxRounds = 8;
    public static int roundIndex = 0;
    public static int stageCode = 6;
    public static int matchesLost = 0;
    /**
     * Three rows of four per-seat values, matching the four seats used throughout.
     */
    public static int[][] upperBracket = new int[3][4];
    public static int[][] lowerBracket = new int[3][4];
    private boolean exitToShop;
    public String lastError;
    public boolean pauseOpen;

    /**
     * Gives every instance field its starting value. The static state, overlay flags and round
     * counters keep whatever they already held.
     */
    public MainMenu() throws Exception {
        seatDiscards = new int[4][25];
        earlyReady = new int[4][2];
        scoreDelay = false;
        pickCount = 0;
        scrollRow = 0;
        tick = 0;
        buttonSlide = 5;
        readyDeclared = new int[]{0, 0, 0, 0};
        infoPage = 0;
        shownTotals = new int[5];
        pendingDeltas = new int[5];
        rankingShown = false;
        rankingTicks = 0;
        leftMarkerRow = 0;
        rightMarkerRow = 0;
        // One {x, y} pair per seat, in seat order 0 to 3.
        markerPositions = new int[][]{{9, 31}, {9, 1}, {9, 10}, {9, 19}};
        placings = new int[]{0, 0, 0, 0};
        firstMarkerFrame = 28;
        secondMarkerFrame = 28;
        currentPick = 0;
        rotating = false;
        die1 = 0;
        die2 = 0;
        die3 = 0;
        basePoints = 500;
        fanPoints = 100;
        startingScore = 20000;
        menuBusy = true;
        rotateDirection = 0;
        // One frame number per seat, counting down from 26 for seat 0 to 23 for seat 3.
        placeFrames = new int[]{26, 25, 24, 23};
        placeMarks = new int[4];
        sortedTotals = new int[4];
        animating = false;
        animSeat = 0;
        shownTurn = 0;
        animKind = 0;
        animStep = 0;
        idleTicks = 1;
        idlePeriod = 70;
        pickingReadyDiscard = false;
        waitTable = new int[37][10];
        trialTile = 0;
        autoPlay = false;
        progressPending = true;
        showingDraw = false;
        exitToShop = false;
        lastError = null;
        pauseOpen = false;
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
                    drawOptionsMenu(g, optionsPage, menuBusy, tick, slideDirection);
                    Assets.drawStage(g, 10);
                    Assets.drawFrame(g);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 1:
                try {
                    drawRoster(g, currentPick, rotateDirection, rotating, tick);
                    // The dialog panel appears when either flag is set. If both are set, the
                    // confirm variant wins in every check below.
                    if (confirmShown || exitShown) {
                        GameApp.drawTiledImage(g, sprites[3], 0, Assets.offsetX, Assets.offsetY + 72, Task.WIDTH, 72);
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
                drawIntro(g, stageCode, tick);
                Assets.drawStage(g, 10);
                Assets.drawFrame(g);
                return;
            case 3:
                drawEnding(g, placings, tick);
                Assets.drawStage(g, 10);
                Assets.drawExtras(g, 1);
                Assets.drawFrame(g);
                return;
            case 5:
                try {
                    // Unlike screen 3, this passes the roundWind and handInRound, not placings and tick.
                    drawRoundHeader(g, Task.playerState.roundWind, Task.playerState.handInRound);
                    drawOpponents(g, tick);
                    drawBackground(g);
                    // With the default value 2, the discards, player area, animations and overlay
                    // below are all skipped.
                    if (phase == 2) {
                        drawDeal(g, tick);
                    } else {
                        drawDiscards(g);
                        drawPlayerArea(g);
                        // Only the first matching branch draws: phase 12, then showingDraw,
                        // animating, pickingReadyDiscard, phase 11, and finally any of the five
                        // call flags.
                        if (phase == 12) {
                            if (animating) {
                                // A discardSeat value of -1 falls back to drawCallAnimation with 8
                                // and frame 0.
                                if (discardSeat != -1) {
                                    drawCallAnimation(g, 4, winnerSeat, discardSeat, animStep);
                                } else {
                                    drawCallAnimation(g, 8, winnerSeat, 0, animStep);
                                }
                            }
                        } else if (showingDraw) {
                            drawDrawnTile(g, tick);
                        } else if (animating) {
                            drawCallAnimation(g, animKind, animSeat, shownTurn, animStep);
                        } else if (pickingReadyDiscard) {
                            drawWaits(g, cursor);
                        } else if (phase == 11) {
                            drawDrawnGameBanner(g, tick);
                        } else if (canKong || canWin || canPong || canChow || canDeclareReady) {
                            drawCallButtons(g);
                        }
                        // The copy happens after drawCallAnimation has used shownTurn, so a pending
                        // move only shows on the next repaint.
                        if (pendingClaim != 0) {
                            shownTurn = turn;
                        }
                        GameApp.clipToScreen(g);
                        // Drawn after the animation and button branches, so these layers cover
                        // them.
                        GameApp.setColor(g, 0xFF0000);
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
                    npcSprites[seatTable[winnerSeat][0]].drawFrame(g, 0, Assets.offsetX - 12, Assets.offsetY - 6);
                    paintHand(g, winnerSeat, 0);
                    npcSprites[8].drawFrame(g, seatTable[winnerSeat][0], Assets.offsetX + 54, Assets.offsetY + 24);
                    paintResultPage(g, resultPage);
                    // The marker at y + 90 appears from level 1 onward.
                    if (resultPage >= 1) {
                        Assets.sprites[1].drawFrame(g, 12, Assets.offsetX + 210, Assets.offsetY + 90);
                    }
                    // This needs resultCount of at least 3 * (resultPage + 1) + 2. At level 0 that
                    // is 5, and at level 1 it is 8.
                    if (resultCount - 2 >= 3 * (resultPage + 1)) {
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
 * each pass sleeps about 100 ms and calls handleInput, which can change `state` or `phase`. State 0
 * waits for the start signal. State 1 moves a selection cursor over eight slots. State 2 is a
 * short intro. State 5 builds the 144-tile wall and runs an inner deal/play loop driven by `phase`.
 * State 7 counts scores up, ranks the seats and advances the match progression in `stageCode`.
 * State 3 is an ending screen, and state 10 clears the static match data and returns a
 * StageScreen. update returns the next screen to show, or null if anything throws.
 */
/**
 * Returning `new MainMenu()` gives a fresh instance with every instance field at its initial
 * value, including `phase` back at 2. The static fields (`state`, `stageCode`, `startupOptions`,
 * `bonusTiles`, `seatTable`, `picks`, `roundIndex`) carry over into that instance, so the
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
            sounds[7].play(0);

            while (true) {
                switch (state) {
                    case 0: {
                        if (this.resumeDialog) {
                            this.resumeDialog = false;
                            SplashScreen dialog = new SplashScreen(MainMenu.sounds[7]);
                            dialog.parentState = this;
                            GameApp.changeState(dialog);
                        }

                        // `menuBusy` is cleared only after at least four frames and once
                        // `optionsPage` is zero.
                        if (menuBusy && optionsPage == 0 && tick >= 4) {
                            menuBusy = false;
                        }

                        GameApp.waitFrame(100L);
                        ++tick;
                        this.handleInput();
                        // Leaving state 0 needs `slideDirection` at -1 and at least four frames,
                        // about 400 ms. `slideDirection` is reset to 1 in state 10.
                        if (slideDirection == -1 && tick >= 4) {
                            state = 1;
                            Assets.loadSpriteGroup(2, null);
                            loadTiles(seatTable, 3, null);
                            // Sprite 0 is preloaded only when the assets are ready and
                            // ShopMenu.unlockState is 1.
                            if (Assets.isReady && ShopMenu.unlockState == 1) {
                                ShopMenu.loadSprite(0);
                            }
                        }
                        continue;
                    }

                    case 1: {
                        if (this.resumeDialog) {
                            this.resumeDialog = false;
                            SplashScreen dialog = new SplashScreen(MainMenu.sounds[7]);
                            dialog.parentState = this;
                            GameApp.changeState(dialog);
                        }

                        // A pending move is applied only after three frames. The flag is cleared
                        // first so the move happens once.
                        if (this.rotating && tick >= 3) {
                            this.rotating = false;
                            if (this.rotateDirection == 1) {
                                // skip the blocked slot when stepping backwards
                                int step;
                                // Adding 8 before the remainder keeps the left operand
                                // non-negative, because Java's % keeps the sign. For example, with
                                // currentPick 0 and picks[0] 7, (0-1+8)%8 is 7, so step is
                                // 2 and the pick becomes (0-2+8)%8 = 6.
                                if ((this.currentPick - 1 + 8) % 8 != picks[0]) {
                                    step = 1;
                                } else {
                                    step = 2;
                                }

                                this.currentPick = (this.currentPick - step + 8) % 8;
                            } else if (this.rotateDirection == -1) {
                                // skip the blocked slot when stepping forwards
                                int step;
                                // For example, with currentPick 6 and picks[0] 7, (6+1)%8
                                // is 7, so step is 2 and the pick wraps to (6+2)%8 = 0. Only one
                                // blocked slot is ever jumped.
                                if ((this.currentPick + 1) % 8 != picks[0]) {
                                    step = 1;
                                } else {
                                    step = 2;
                                }

                                this.currentPick = (this.currentPick + step) % 8;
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
                        // inputAction. If that arrives before tick 23, tick jumps to 25 and the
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

                        // tick is zeroed so the dealing in phase 2 counts its sound cues from the
                        // start of state 5.
                        tick = 0;
                        state = 5;
                        Assets.loadSpriteGroup(3, null);
                        continue;
                    }

                    case 3: {
                        Sound.stopCurrent();
                        // Placings 1 and 2 choose the sounds[3] cue, and any other placing for
                        // seat 0 chooses sounds[4].
                        if (this.placings[0] == 1 || this.placings[0] == 2) {
                            sounds[3].play(1);
                        } else {
                            sounds[4].play(1);
                        }

                        GameApp.resetInput();

                        // The loop needs both more than 50 frames and a non-zero inputAction. Since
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
                        this.setLabels("選單", "資訊");
                        // Three nextRandom(0, 6) rolls are summed into diceTotal, and windOffset is
                        // (sum - 1) % 4. For example, rolls 2, 5 and 3 give 10 and then 1. A sum
                        // of 0 would give -1, because Java's remainder keeps the sign.
                        this.die1 = GameApp.nextRandom(0, 6);
                        this.die2 = GameApp.nextRandom(0, 6);
                        this.die3 = GameApp.nextRandom(0, 6);
                        this.diceTotal = this.die1 + this.die2 + this.die3;
                        this.windOffset = (this.diceTotal - 1) % 4;
                        // 144 is the total of the 136 suited tiles plus the 8 extra tiles filled
                        // in below.
                        this.wall[0] = 144;

                        for (int i = 0; i < 136; i++) {
                            // i/4 gives the tile kind from 0 to 33, and kind/9 becomes the tens
                            // digit while kind%9 becomes the units. For example, i=36 gives kind 9
                            // and code 10, and i=135 gives kind 33 and code 36, so the fourth suit
                            // only reaches ranks 0 to 6.
                            this.wall[i + 1] = i / 4 / 9 * 10 + (i / 4 - i / 4 / 9 * 9);
                        }

                        for (int i = 137; i < 145; i++) {
                            // i - 97 maps indices 137 to 144 onto codes 40 to 47. These are the
                            // codes the human draw path treats as special with its `> 39` test.
                            this.wall[i] = i - 97;
                        }

                        for (int i = 0; i < 4; ++i) {
                            // bonusTiles[0][i] is each seat's count of special codes. Zeroing it
                            // empties the rows 1 to 8 as far as the count is concerned.
                            this.concealedStart[i] = 0;
                            bonusTiles[0][i] = 0;
                        }

                        this.canDeclareReady = false;
                        this.bonusDrawn = false;
                        this.canPong = false;
                        this.canKong = false;
                        this.canWin = false;
                        this.canChow = false;
                        this.claimSeat = 0;
                        this.hasDrawn = 0;
                        this.discards[0] = 0;
                        this.highlightedButton = 5;
                        this.cursor = 16;
                        // The hand opens on the seat stored in Task.playerState.dealer, and seat 0
                        // is the one that draws through the human path below.
                        this.turn = Task.playerState.dealer;
                        this.chowOptions[0] = 0;
                        this.winnerSeat = 0;
                        this.discardSeat = 0;
                        this.claimSeat = 0;
                        // Runs after `wall` is filled and the round flags are cleared, so it sees
                        // the complete wall.
                        this.dealHands();

                        // Repeats once per frame until `state` becomes 10. The loop also breaks
                        // when handleInput or a branch sets `state` to 6, after which the outer
                        // loop runs state 6.
                        do {
                            switch (this.phase) {
                                case 1:
                                    GameApp.waitFrame(400L);
                                    break;

                                case 2:
                                    // Dealing lasts 44 frames, about 4.4 seconds. At ticks 20, 24,
                                    // 27 and 30 the sounds[8] cue restarts, and on the 31st frame
                                    // replaceBonusTiles runs once.
                                    if (this.dealTicks < 44) {
                                        if (tick == 20 || tick == 24 || tick == 27 || tick == 30) {
                                            Sound.stopCurrent();
                                            sounds[8].play(1);
                                        }

                                        ++this.dealTicks;
                                        if (this.dealTicks == 31) {
                                            this.replaceBonusTiles();
                                        }
                                    } else {
                                        // Play begins, and tick restarts from 0 for the play loop.
                                        this.phase = 5;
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
                                    // pending claim in `pendingClaim`, then a computer turn (`turn`
                                    // is not 0), and then the human draw. Only one of these runs
                                    // per frame.
                                    if (this.animating) {
                                        if (this.animStep < 25) {
                                            ++this.animStep;
                                        } else {
                                            this.animStep = 0;
                                            this.animating = false;
                                        }
                                    } else if (this.pendingClaim != 0) {
                                        // Claim 5 plays the sounds[2] cue and, if enabled,
                                        // vibrates for 1200. Other claims play sounds[1] unless
                                        // autoPlay is on. Every claim then pauses for 400 ms.
                                        if (this.pendingClaim == 5) {
                                            Sound.stopCurrent();
                                            sounds[2].play(1);
                                            if (Task.vibrationOn) {
                                                Sound.vibrate(1200);
                                            }
                                        } else if (!this.autoPlay) {
                                            sounds[1].play(1);
                                        }

                                        GameApp.waitFrame(400L);

                                        try {
                                            // Claims 1, 2 and 4 hand the turn to `claimSeat` and
                                            // set `claimSeat` to -1 before resolving. Claim 3
                                            // resolves for the current turn, and claim 5 has no
                                            // case, so it is only cleared.
                                            switch (this.pendingClaim) {
                                                case 1:
                                                    this.turn = this.claimSeat;
                                                    this.claimSeat = -1;
                                                    this.claimPong(this.turn);
                                                    this.animKind = 1;
                                                    this.animSeat = this.turn;
                                                    this.animating = true;
                                                    break;

                                                case 2:
                                                    this.turn = this.claimSeat;
                                                    this.claimSeat = -1;
                                                    this.claimKong(this.turn);
                                                    this.animKind = 2;
                                                    this.animSeat = this.turn;
                                                    this.animating = true;
                                                    break;

                                                case 3:
                                                    this.performKong(this.turn);
                                                    this.animKind = 7;
                                                    this.animSeat = this.turn;
                                                    this.animating = true;
                                                    break;

                                                case 4:
                                                    this.turn = this.claimSeat;
                                                    this.claimSeat = -1;
                                                    this.claimChow(this.turn);
                                                    this.animKind = 0;
                                                    this.animSeat = this.turn;
                                                    this.animating = true;
                                            }

                                            // Reached only when the resolver returns normally. If
                                            // it throws, `pendingClaim` stays set, so the same
                                            // claim plays its cue and is retried on the next frame.
                                            this.pendingClaim = 0;
                                        } catch (Exception ex) {
                                            if (this.debugLog) {
                                                GameApp.log(" perform state = run Ai_cpmode Exception>" + ex + "     paintException==>" + this.lastError);
                                            }
                                        }
                                    } else if (this.turn != 0) {
                                        try {
                                            // Computer seats take their whole turn inside
                                            // playComputerTurn. An exception only skips this frame
                                            // and is logged if `debugLog` is set.
                                            this.playComputerTurn();
                                        } catch (Exception ex) {
                                            if (this.debugLog) {
                                                GameApp.log(" perform state = run aiMain() Exception>" + ex + "     paintException==>" + this.lastError);
                                            }
                                        }
                                    } else if (this.hasDrawn == 0) {
                                        try {
                                            // Set before drawing so that later frames of the same
                                            // turn do not draw again. The special-code branch puts
                                            // it back to 0 to draw a replacement on the next
                                            // frame.
                                            this.hasDrawn = 1;
                                            this.hands[16][0] = this.drawFromWall();
                                            // Codes above 39 are recorded in the next free
                                            // bonusTiles row for seat 0, using bonusTiles[0][0] as
                                            // the row number. An eighth code calls declareWin(0)
                                            // and sets `discardSeat` to -1, and otherwise
                                            // declareWin(0) runs only if hasBonusWin is
                                            // true.
                                            if (this.hands[16][0] > 39) {
                                                ++bonusTiles[0][0];
                                                bonusTiles[bonusTiles[0][0]][0] = this.hands[16][0];
                                                this.hasDrawn = 0;
                                                if (bonusTiles[0][0] == 8) {
                                                    this.declareWin(0);
                                                    this.discardSeat = -1;
                                                } else if (this.hasBonusWin()) {
                                                    this.declareWin(0);
                                                }

                                                // An empty wall after a special draw ends the hand
                                                // in phase 11, with tick restarted for that wait.
                                                if (this.wallRemaining == 0) {
                                                    this.phase = 11;
                                                    tick = 0;
                                                }
                                            }

                                            // `turn` is 0 on this path, so `currentTile` is the
                                            // code just drawn.
                                            this.currentTile = this.hands[16][this.turn];
                                            // In autoPlay, runDrawAnimation runs with `showingDraw`
                                            // set around it. If no set can be completed,
                                            // inputAction 8 is written to GameApp so that waiting
                                            // code sees a result.
                                            if (this.autoPlay) {
                                                this.showingDraw = true;
                                                this.runDrawAnimation();
                                                this.showingDraw = false;
                                                this.canWin = this.hasWinningHand();
                                                if (!this.canWin) {
                                                    GameApp.inputAction = 8;
                                                }
                                            } else {
                                                // Collects the claim options for the human seat.
                                                // chooseDiscard is skipped for a seat flagged in
                                                // seatTable column 1, and that seat instead gets
                                                // `canDeclareReady`.
                                                this.canKong = this.findKongOptions();
                                                this.canWin = this.hasWinningHand();
                                                if (seatTable[this.turn][1] != 1) {
                                                    this.chooseDiscard(this.turn);
                                                }

                                                if (seatTable[this.turn][1] == 1) {
                                                    this.canDeclareReady = true;
                                                }
                                            }

                                            // Options only stop play for ordinary codes below 40.
                                            // Phase 7 has no case of its own, so the default branch
                                            // then just advances animation until something else
                                            // changes `phase`.
                                            if (this.currentTile < 40 && (this.canKong || this.canWin || this.canDeclareReady)) {
                                                this.phase = 7;
                                            }
                                        } catch (Exception ex) {
                                            if (this.debugLog) {
                                                GameApp.log(" perform state = run run_state == 0 Exception>" + ex + "     paintException==>" + this.lastError);
                                            }
                                        }
                                    }

                                    // Counts frames spent waiting after the human's draw. Every
                                    // `idlePeriod` of those frames, unless `pickingReadyDiscard` is
                                    // set, animKind 9 starts with a random `animSeat`.
                                    if (this.turn == 0 && this.hasDrawn == 1) {
                                        ++this.idleTicks;
                                    }

                                    ++tick;
                                    if (this.turn == 0 && this.hasDrawn == 1 && this.idleTicks % this.idlePeriod == 0 && !this.pickingReadyDiscard) {
                                        this.animKind = 9;
                                        this.animSeat = GameApp.nextRandom(1, 4);
                                        this.animating = true;
                                    }

                                    // Runs every play frame. When `discards[0]` is exactly 1 and
                                    // the current seat is flagged, that seat's earlyReady[seat][0]
                                    // is set. Otherwise every flagged seat with concealedStart 0
                                    // that is not already earlyReady[i][0] gets earlyReady[i][1].
                                    if (this.discards[0] <= 8) {
                                        if (this.discards[0] == 1 && seatTable[Task.playerState.dealer][1] == 1) {
                                            this.earlyReady[Task.playerState.dealer][0] = 1;
                                        } else {
                                            for (int i = 0; i <= 3; ++i) {
                                                if (this.concealedStart[i] == 0 && seatTable[i][1] == 1 && this.earlyReady[i][0] != 1) {
                                                    this.earlyReady[i][1] = 1;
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
                                        if (this.animating && tick > 10) {
                                            this.animating = false;
                                        }
                                    } while (GameApp.inputAction == 0 && GameApp.inputCode == 0);

                                    this.phase = 13;
                                    break;

                                case 13:
                                    // The new instance starts with `phase` 2, and the static
                                    // `state` is still 5, so the returned screen deals a fresh
                                    // hand.
                                    this.reset();
                                    return new MainMenu();

                                case 15:
                                    break;

                                default:
                                    try {
                                        // Used by phases 7 and 3 and any unlisted value. It only
                                        // advances the shared animation and sleeps, and errors are
                                        // logged only when `debugLog` is set.
                                        ++tick;
                                        if (this.animating) {
                                            if (this.animStep < 25) {
                                                ++this.animStep;
                                            } else {
                                                this.animStep = 0;
                                                this.animating = false;
                                            }
                                        }

                                        GameApp.waitFrame(100L);
                                    } catch (Exception ex) {
                                        if (this.debugLog) {
                                            GameApp.log(" perform state = default Exception>" + ex + "     paintException==>" + this.lastError);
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
                        if (this.resumeDialog) {
                            this.resumeDialog = false;
                            SplashScreen dialog = new SplashScreen(MainMenu.sounds[5]);
                            dialog.parentState = this;
                            GameApp.changeState(dialog);
                        }

                        // States 6 and 8 only pause and poll input until handleInput picks another
                        // state.
                        GameApp.waitFrame(100L);
                        this.handleInput();
                        continue;
                    }

                    case 7: {
                        if (this.resumeDialog) {
                            this.resumeDialog = false;
                            SplashScreen dialog = new SplashScreen(MainMenu.sounds[5]);
                            dialog.parentState = this;
                            GameApp.changeState(dialog);
                        }

                        // A one-time one-second hold before the scores start moving.
                        if (this.scoreDelay) {
                            GameApp.waitFrame(1000L);
                            this.scoreDelay = false;
                        }

                        // move each displayed score towards its target in decimal steps
                        for (int i = 0; i <= 4; ++i) {
                            // Each frame moves the largest power of ten, from 10 up to 10000, that
                            // still fits the remaining amount. For example, 2350 takes 2 + 3 + 5 =
                            // 10 frames, and amounts below 10 in size are not moved.
                            if (this.pendingDeltas[i] < 0) {
                                if (this.pendingDeltas[i] <= -10000) {
                                    this.pendingDeltas[i] += 10000;
                                    this.shownTotals[i] -= 10000;
                                } else if (this.pendingDeltas[i] <= -1000) {
                                    this.pendingDeltas[i] += 1000;
                                    this.shownTotals[i] -= 1000;
                                } else if (this.pendingDeltas[i] <= -100) {
                                    this.pendingDeltas[i] += 100;
                                    this.shownTotals[i] -= 100;
                                } else if (this.pendingDeltas[i] <= -10) {
                                    this.pendingDeltas[i] += 10;
                                    this.shownTotals[i] -= 10;
                                }
                            } else if (this.pendingDeltas[i] >= 10000) {
                                this.pendingDeltas[i] -= 10000;
                                this.shownTotals[i] += 10000;
                            } else if (this.pendingDeltas[i] >= 1000) {
                                this.pendingDeltas[i] -= 1000;
                                this.shownTotals[i] += 1000;
                            } else if (this.pendingDeltas[i] >= 100) {
                                this.pendingDeltas[i] -= 100;
                                this.shownTotals[i] += 100;
                            } else if (this.pendingDeltas[i] >= 10) {
                                this.pendingDeltas[i] -= 10;
                                this.shownTotals[i] += 10;
                            }

                            // The displayed totals are floored at 0, so a large deduction never
                            // shows a negative score.
                            if (this.shownTotals[i] < 0) {
                                this.shownTotals[i] = 0;
                            }
                        }

                        // Index 4 is stepped like the others but is not part of this settled
                        // check.
                        if (this.pendingDeltas[0] == 0 && this.pendingDeltas[1] == 0 && this.pendingDeltas[2] == 0 && this.pendingDeltas[3] == 0) {
                            // && binds tighter than ||. Ranking is therefore ready either when the
                            // whole four-way conjunction holds or when any of the four point
                            // totals is at or below zero.
                            if (winnerSeat != Task.playerState.dealer && Task.playerState.dealer == 3 && roundIndex == maxRounds - 1 && startupOptions[1] == 0 || Task.playerState.score0 <= 0 || Task.playerState.score1 <= 0 || Task.playerState.score2 <= 0 || Task.playerState.score3 <= 0) {
                                this.rankingShown = true;
                            }

                            // `rankingShown` is not cleared in this block, so it runs on every 100
                            // ms frame until a result arrives. That repetition is what makes
                            // `rankingTicks` a frame counter here.
                            if (rankingShown) {
                                for (int i = 0; i < 4; ++i) {
                                    this.placeMarks[i] = this.shownTotals[i];
                                    this.sortedTotals[i] = this.shownTotals[i];
                                }

                                // placeMarks and sortedTotals start as copies of the four
                                // displayed totals, and sortedTotals is then ordered by sortRange
                                // over indices 0 to 3.
                                this.sortedTotals = sortRange(this.sortedTotals, 0, 3);

                                // Each seat takes the `placeFrames` entry at the position of its
                                // total in the ordered sortedTotals. The matched entry is set to
                                // -1, which no total can equal after the floor at 0, so two equal
                                // totals receive two different positions.
                                for (int i = 0; i < 4; ++i) {
                                    for (int j = 0; j < 4; ++j) {
                                        if (this.placeMarks[i] == this.sortedTotals[j]) {
                                            this.placeMarks[i] = this.placeFrames[j];
                                            this.sortedTotals[j] = -1;
                                            break;
                                        }
                                    }
                                }

                                // Values 23, 24 and 25 give placings 1, 2 and 3. Any other value
                                // leaves that seat's placing unchanged.
                                for (int i = 0; i <= 3; ++i) {
                                    if (this.placeMarks[i] == 23) {
                                        this.placings[i] = 1;
                                    } else if (this.placeMarks[i] == 24) {
                                        this.placings[i] = 2;
                                    } else if (this.placeMarks[i] == 25) {
                                        this.placings[i] = 3;
                                    }
                                }

                                if (startupOptions[1] == 0 && this.progressPending) {
                                    // Seat 0 finishing without value 23 or 24 counts as a failure
                                    // and increments matchesLost. For example, starting from 6,
                                    // two successes lead to 8 and a third to 99, while a failure
                                    // at 6 leads to 9 and a second failure from 9 or 10 leads to
                                    // 98.
                                    if (this.placeMarks[0] != 23 && this.placeMarks[0] != 24) {
                                        updatePaths(false, this.placeMarks);
                                        ++matchesLost;
                                        if (stageCode == 6) {
                                            stageCode = 9;
                                        } else if (stageCode == 7) {
                                            stageCode = 10;
                                        } else if (stageCode == 8) {
                                            stageCode = 99;
                                        } else if (stageCode == 9 || stageCode == 10) {
                                            stageCode = 98;
                                        }
                                    } else {
                                        updatePaths(true, this.placeMarks);
                                        if (stageCode == 6) {
                                            stageCode = 7;
                                        } else if (stageCode == 7) {
                                            stageCode = 8;
                                        } else if (stageCode == 8) {
                                            stageCode = 99;
                                        } else if (stageCode == 10) {
                                            stageCode = 8;
                                        } else if (stageCode == 9) {
                                            stageCode = 10;
                                        }
                                    }

                                    Task.playerState.counter = 0;
                                    // The progression runs once per result, even though this block
                                    // repeats every frame.
                                    this.progressPending = false;
                                }

                                // Successive frames step the pair through 28, 29 and 30 for
                                // `firstMarkerFrame`, then 28, 29 and 30 for `secondMarkerFrame`,
                                // by `rankingTicks` 0, 1, 2, 3, 4 and 5 onward.
                                if (this.rankingTicks < 1) {
                                    this.firstMarkerFrame = 28;
                                } else if (this.rankingTicks < 2) {
                                    this.firstMarkerFrame = 29;
                                } else if (this.rankingTicks < 3) {
                                    this.firstMarkerFrame = 30;
                                } else if (this.rankingTicks < 4) {
                                    this.firstMarkerFrame = 30;
                                    this.secondMarkerFrame = 28;
                                } else if (this.rankingTicks < 5) {
                                    this.firstMarkerFrame = 30;
                                    this.secondMarkerFrame = 29;
                                } else if (this.rankingTicks >= 5) {
                                    this.firstMarkerFrame = 30;
                                    this.secondMarkerFrame = 30;
                                }

                                // Only for a seat-0 result of 23 or 24. From frame 15,
                                // `leftMarkerRow` goes 2, 0, -1, 0, and `rightMarkerRow` then goes
                                // 2, 0, -1, 0 through frame 22.
                                if (this.rankingTicks >= 14 && (this.placeMarks[0] == 23 || this.placeMarks[0] == 24)) {
                                    if (this.rankingTicks == 15) {
                                        this.leftMarkerRow = 2;
                                    } else if (this.rankingTicks == 16) {
                                        this.leftMarkerRow = 0;
                                    } else if (this.rankingTicks == 17) {
                                        this.leftMarkerRow = -1;
                                    } else if (this.rankingTicks == 18) {
                                        this.leftMarkerRow = 0;
                                        this.rightMarkerRow = 0;
                                    } else if (this.rankingTicks == 19) {
                                        this.rightMarkerRow = 2;
                                    } else if (this.rankingTicks == 20) {
                                        this.rightMarkerRow = 0;
                                    } else if (this.rankingTicks == 21) {
                                        this.rightMarkerRow = -1;
                                    } else if (this.rankingTicks == 22) {
                                        this.rightMarkerRow = 0;
                                    }
                                }

                                ++this.rankingTicks;
                            }

                            // A result or quit request ends the score screen. `state` is preset to
                            // 5 before deciding, so a returned MainMenu starts a new hand unless
                            // one of the branches below overrides it.
                            if (GameApp.inputAction != 0 || GameApp.inputCode != 0) {
                                Sound.stopCurrent();
                                this.reset();
                                state = 5;
                                // nextRound runs only when `winnerSeat` differs from
                                // Task.playerState.dealer.
                                if (winnerSeat != Task.playerState.dealer) {
                                    nextRound();
                                }

                                // Any seat at or below zero points forces `roundIndex` up to
                                // `maxRounds`, which ends the round sequence below.
                                if (Task.playerState.score0 <= 0 || Task.playerState.score1 <= 0 || Task.playerState.score2 <= 0 || Task.playerState.score3 <= 0) {
                                    roundIndex = maxRounds;
                                }

                                // With startupOptions[1] at 0, hands repeat while `roundIndex` is
                                // below `maxRounds`. After that, `stageCode` decides between the ending
                                // screen (99), leaving (98) and a new stage.
                                if (startupOptions[1] == 0) {
                                    if (roundIndex < maxRounds) {
                                        Assets.loadSpriteGroup(3, null);
                                        return new MainMenu();
                                    }

                                    if (stageCode == 99) {
                                        tick = 0;
                                        state = 3;
                                        Assets.loadSpriteGroup(5, null);
                                    } else if (stageCode == 98) {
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
                                        Task.playerState.roundWind = 0;
                                        roundIndex = 0;
                                        state = 2;
                                        if (this.exitToShop) {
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
                                    if (Task.playerState.score0 > 0 && Task.playerState.score1 > 0 && Task.playerState.score2 > 0 && Task.playerState.score3 > 0) {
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
                        // starting value, so the next game begins at `stageCode` 6 with no special
                        // codes and no blocked slot.
                        clearTileCache(-1);
                        MainMenu.focusedOption = 0;
                        MainMenu.optionsPage = 0;
                        MainMenu.slideDirection = 1;
                        MainMenu.confirmShown = false;
                        MainMenu.exitShown = false;
                        MainMenu.alreadyChosen = false;
                        MainMenu.confirmCursor = 0;
                        MainMenu.exitCursor = 0;
                        MainMenu.stageCode = 6;
                        MainMenu.roundIndex = 0;
                        state = 0;
                        this.reset();

                        for (int i = 0; i < 4; ++i) {
                            bonusTiles[0][i] = 0;
                        }

                        for (int i = 0; i <= 3; ++i) {
                            picks[i] = -1;
                        }

                        Assets.loadSpriteGroup(1, null);
                        // With `exitToShop` set, the shop's sprites are swapped and a ShopMenu(1)
                        // is opened before StageScreen(0) is returned.
                        if (this.exitToShop) {
                            ShopMenu.releaseSprites();
                            ShopMenu.loadSprite(1);
                            Assets.loadSpriteGroup(1, null);
                            GameApp.changeState(new ShopMenu(1));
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
 * pending GameApp.inputAction and inputCode and acts according to state. State 0 cycles three
 * option counters in startupOptions, and state 1 pages a list and collects picks into picks. State
 * 5 moves a cursor over column 0 of hands, discards or claims tiles and hands turns to other
 * columns, and state 6 steps resultPage. The static loaders fill sounds, labels and npcSprites,
 * and initArrays must allocate the sprite arrays before loadTiles or clearTileCache touch them.
 * Most paths clear the keys afterwards so a single press acts only once.
 */
/**
 * The static fields (state, startupOptions, seatTable, picks, focusedOption, optionsPage and the
 * overlay flags) belong to the class, so a new instance starts with whatever values an earlier one
 * left behind.
 */

    /**
     * Handles one pending input for the current state; some branches set inputAction to 8 and call
     * this method again to act as if a confirm had been pressed. Any exception ends the pass
     * silently, keeping whatever changes were already made.
     */
    private void handleInput() {
        try {
            // state 8 waits for a few key presses before going back to state 5
            if (state == 8) {
                if (GameApp.inputAction != 0 || GameApp.inputCode != 0) {
                    // The first two presses only raise infoPage from 0 to 2; the third returns to
                    // state 5 and resets the count.
                    if (infoPage < 2) {
                        infoPage++;
                    } else {
                        state = 5;
                        infoPage = 0;
                        // The recursive call runs with state already set to 5, so the injected
                        // action 8 reaches the play branch.
                        if (!canWin && autoPlay) {
                            GameApp.inputAction = 8;
                            handleInput();
                        }
                    }
                }
                GameApp.resetInput();
            }
            // Key codes -6 and -7 are acted on only in state 5, and only while a choice is
            // pending: phase 5, any claim flag, or an open chowChoice.
            if (GameApp.inputCode == -6 || GameApp.inputCode == -7) {
                switch (state) {
                    case 5:
                        if (GameApp.inputCode == -6 && (phase == 5 || canChow || canWin || canPong || canKong || canDeclareReady || chowChoice != -1)) {
                            pauseOpen = true;
                            // Resource set 1 is loaded for the pause menu and set 3 again on
                            // return; selection 7 returns early, leaving state 10 and pauseOpen
                            // true.
                            Assets.loadSpriteGroup(1, null);
                            Sound.stopCurrent();
                            StageScreen pauseMenu = new StageScreen(1);
                            GameApp.changeState(pauseMenu);
                            if (pauseMenu.currentItem() == 7) {
                                state = 10;
                                return;
                            }
                            pauseOpen = false;
                            Assets.loadSpriteGroup(3, null);
                            Sound.stopCurrent();
                            // With canWin pending, the player still has to answer, so no confirm
                            // is injected.
                            if (canWin) {
                                return;
                            }
                            if (autoPlay) {
                                Sound.stopCurrent();
                                sounds[6].play(0);
                                GameApp.inputAction = 8;
                                handleInput();
                            }
                            return;
                        }
                        if (GameApp.inputCode == -7 && (phase == 5 || canChow || canWin || canPong || canKong || canDeclareReady || chowChoice != -1)) {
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
                // startupOptions[0] and startupOptions[1] are fixed when Assets.isReady and
                // ShopMenu.unlockState is not 0.
                case 0:
                    switch (GameApp.inputAction) {
                        case 2:
                            if (!menuBusy) {
                                if (focusedOption == 0) {
                                    if (Assets.isReady && ShopMenu.unlockState != 0) {
                                        break;
                                    }
                                    // Adding the range before taking the modulus keeps the result
                                    // from going negative: for example, startupOptions[0] = 0 gives
                                    // (0 - 1 + 3) % 3 = 2.
                                    startupOptions[focusedOption] = (startupOptions[focusedOption] - 1 + 3) % 3;
                                } else if (focusedOption == 1) {
                                    if (Assets.isReady && ShopMenu.unlockState != 0) {
                                        break;
                                    }
                                    startupOptions[focusedOption] = (startupOptions[focusedOption] - 1 + 2) % 2;
                                } else if (focusedOption == 2) {
                                    startupOptions[focusedOption] = (startupOptions[focusedOption] - 1 + 4) % 4;
                                }
                            }
                            break;
                        case 1:
                            if (!menuBusy && optionsPage == 0) {
                                focusedOption = (focusedOption - 1 + 2) % 2;
                            }
                            break;
                        case 5:
                            if (!menuBusy) {
                                if (focusedOption == 0) {
                                    if (Assets.isReady && ShopMenu.unlockState != 0) {
                                        break;
                                    }
                                    // The pre-increment then the modulus wraps the value: 2
                                    // becomes 3, then 0.
                                    startupOptions[focusedOption] = ++startupOptions[focusedOption] % 3;
                                } else if (focusedOption == 1) {
                                    if (Assets.isReady && ShopMenu.unlockState != 0) {
                                        break;
                                    }
                                    startupOptions[focusedOption] = ++startupOptions[focusedOption] % 2;
                                } else if (focusedOption == 2) {
                                    startupOptions[focusedOption] = ++startupOptions[focusedOption] % 4;
                                }
                            }
                            break;
                        // With startupOptions[1] == 0, the first confirm only moves focus to
                        // startupOptions[2] and locks it there; the next confirm, or any confirm
                        // when startupOptions[1] == 1, sets menuBusy so state 0 ignores further
                        // input and calls resetRound.
                        case 8:
                            if (!menuBusy) {
                                if (startupOptions[1] == 0 && optionsPage == 0) {
                                    optionsPage++;
                                    focusedOption = 2;
                                    break;
                                }
                                slideDirection = -1;
                                menuBusy = true;
                                tick = 0;
                                resetRound();
                            }
                            break;
                        case 6:
                            if (!menuBusy && optionsPage == 0) {
                                focusedOption = ++focusedOption % 2;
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
                            if (!rotating) {
                                // Moves up one page but never below 0: with lineHeight 12 the page
                                // is 5 rows, so scrollRow 8 becomes 3 and scrollRow 3 becomes 0.
                                scrollRow = scrollRow > 60 / Assets.lineHeight ? scrollRow - (60 / Assets.lineHeight) : 0;
                            }
                            break;

                        case 2:
                            // While a confirm prompt is open, left and right only toggle its answer
                            // and return before anything else runs.
                            if (confirmShown) {
                                confirmCursor = (--confirmCursor + 2) % 2;
                                return;
                            }
                            if (exitShown) {
                                exitCursor = (--exitCursor + 2) % 2;
                                return;
                            }
                            // Otherwise this starts leaving the list, with rotateDirection -1; case
                            // 5 does the same with rotateDirection +1.
                            if (!rotating) {
                                scrollRow = 0;
                                tick = 0;
                                rotating = true;
                                rotateDirection = -1;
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
                            if (!rotating) {
                                scrollRow = 0;
                                tick = 0;
                                rotating = true;
                                rotateDirection = 1;
                            }
                            break;

                        case 6:
                            if (!rotating) {
                                // Pages forward only when the new top row would still lie inside
                                // textLines.
                                scrollRow = scrollRow + (60 / Assets.lineHeight) < textLines.length ?
                                    scrollRow + (60 / Assets.lineHeight) : scrollRow;
                            }
                            break;

                        case 8:
                            GameApp.resetInput();
                            if (rotating) {
                                break;
                            }

                            // exitShown is set only when pickCount reaches 4, so all four picks
                            // entries hold picks when exitCursor 0 copies the matching
                            // Assets.flagTable rows into seatTable, loads those four tile sprites
                            // and starts play in state 5.
                            if (exitShown) {
                                if (exitCursor == 0) {
                                    confirmShown = false;
                                    exitShown = false;
                                    for (int i = 0; i <= 3; i++) {
                                        for (int j = 0; j <= 5; j++) {
                                            seatTable[i][j] = Assets.flagTable[picks[i]][j];
                                        }
                                    }
                                    state = 5;
                                    loadTiles(seatTable, 2, null);
                                    tick = 0;
                                    phase = 2;
                                    Assets.loadSpriteGroup(3, null);
                                    break;
                                }
                                // Answering 1 keeps only the first pick, clears entries 1..3 and
                                // resumes picking with pickCount 1.
                                pickCount = 1;
                                for (int i = 1; i <= 3; i++) {
                                    picks[i] = -1;
                                }
                                exitShown = false;
                                break;
                            }

                            if (confirmShown) {
                                // confirmCursor 0 leaves the list with rotateDirection +1;
                                // confirmCursor 1 fills the other seats (randomizeEvenOpponents
                                // when unlocked, randomizeOpponents otherwise) and starts play.
                                if (confirmCursor == 0) {
                                    confirmShown = false;
                                    tick = 0;
                                    rotating = true;
                                    rotateDirection = 1;
                                } else if (confirmCursor == 1) {
                                    Sound.stopCurrent();
                                    if (Assets.isReady && ShopMenu.unlockState != 0) {
                                        randomizeEvenOpponents();
                                    } else {
                                        randomizeOpponents();
                                    }
                                    confirmShown = false;
                                    state = 5;
                                    loadTiles(seatTable, 2, null);
                                    tick = 0;
                                    phase = 2;
                                    Assets.loadSpriteGroup(3, null);
                                }
                                break;
                            }
                            // Single-pick path: the pick goes into entry 0, the other seats are
                            // randomized and the state moves to 2.
                            if (startupOptions[1] == 0) {
                                picks[0] = currentPick;
                                pickCount++;

                                randomizeOpponents();
                                Sound.stopCurrent();
                                state = 2;
                                tick = 0;
                                phase = 2;

                                // Maps startupOptions[2] values 0..3 to 1, 2, 4 and 8, which
                                // doubles with each step; for example, startupOptions[2] = 2 gives
                                // 4.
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
                                // Unless Assets.isReady and unlockState is 1, any pick is accepted;
                                // in that unlocked case only even picks are accepted, and an odd
                                // pick opens ShopMenu instead.
                                if (!Assets.isReady || ShopMenu.unlockState != 1) {
                                    // The first pick fills entry 0 and opens the confirmShown
                                    // prompt instead of waiting for more picks.
                                    if (pickCount == 0) {
                                        picks[pickCount] = currentPick;
                                        pickCount++;
                                        confirmShown = true;
                                        break;
                                    }
                                    // Example: after picks 5, 7 and 9 fill entries 0..2
                                    // (pickCount 3), choosing 7 again sets pickCount to 2 and
                                    // clears entry 2, which holds 9, so 7 stays chosen.
                                    for (int i = 1; i <= pickCount; i++) {
                                        if (picks[i] == currentPick) {
                                            alreadyChosen = true;
                                        }
                                    }
                                    // picking a chosen slot again drops the last choice
                                    if (alreadyChosen) {
                                        pickCount--;
                                        picks[pickCount] = -1;
                                        alreadyChosen = false;
                                        break;
                                    }
                                    picks[pickCount] = currentPick;
                                    pickCount++;
                                    if (pickCount < 4) {
                                        break;
                                    }
                                    // The fourth accepted pick opens the exitShown confirm prompt.
                                    exitShown = true;
                                } else if (currentPick % 2 == 0) {
                                    if (pickCount == 0) {
                                        picks[pickCount] = currentPick;
                                        pickCount++;
                                        confirmShown = true;
                                        break;
                                    }
                                    for (int i = 1; i <= pickCount; i++) {
                                        if (picks[i] == currentPick) {
                                            alreadyChosen = true;
                                        }
                                    }
                                    if (alreadyChosen) {
                                        pickCount--;
                                        picks[pickCount] = -1;
                                        alreadyChosen = false;
                                        break;
                                    }
                                    picks[pickCount] = currentPick;
                                    pickCount++;
                                    if (pickCount < 4) {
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
                    // precedence over showingDraw and over both cursor modes.
                    if (phase == 11) {
                        // phase 11 takes no input
                    } else if (phase == 12) {
                        if (!animating) {
                            // Waits 1000 ms before loading resource set 4, moving to state 6 and
                            // playing sounds[5].
                            GameApp.waitFrame(1000L);
                            Assets.loadSpriteGroup(4, null);
                            state = 6;
                            sounds[5].play(0);
                        }
                    } else if (phase == 1) {
                        dealTicks = 0;
                    } else if (canChow || canWin || canPong || canKong || canDeclareReady) {
                        handleKey();
                    } else if (showingDraw) {
                        // input is ignored while showingDraw is set
                    } else if (phase == 5) {
                        // Only column 0 takes input, and only after a draw or claim has set
                        // hasDrawn to 1.
                        if (turn == 0 && hasDrawn == 1) {
                            switch (GameApp.inputAction) {

                                case 2:
                                    if (pickingReadyDiscard) {
                                        // skip to the previous slot that still has tiles
                                        for (int i = 0; i <= 16; i++) {
                                            // Moving back from concealedStart wraps to row 16: with
                                            // concealedStart[0] = 3, row 3 goes to 16 and row 16
                                            // goes to 15.
                                            cursor = cursor > concealedStart[turn] ? cursor - 1 : 16;
                                            if (waitTable[hands[cursor][turn]][turn] > 0) {
                                                break;
                                            }
                                        }
                                    } else {
                                        cursor = cursor > concealedStart[turn] ? cursor - 1 : 16;
                                    }
                                    break;
                                case 5:
                                    if (pickingReadyDiscard) {
                                        // skip to the next slot that still has tiles
                                        for (int i = 0; i <= 16; i++) {
                                            cursor = cursor < 16 ? cursor + 1 : concealedStart[turn];
                                            if (waitTable[hands[cursor][turn]][turn] > 0) {
                                                break;
                                            }
                                        }
                                    } else {
                                        // Moving forward from row 16 wraps to the first free row,
                                        // concealedStart[turn].
                                        cursor = cursor < 16 ? cursor + 1 : concealedStart[turn];
                                    }
                                    break;
                                // Confirming discards the tile under the cursor: it is pushed onto
                                // discards and recorded in seatDiscards, row 16's tile takes its
                                // row, rows concealedStart..15 are re-sorted, and the cursor
                                // returns to row 16.
                                case 8:
                                    if (!autoPlay) {
                                        Sound.stopCurrent();
                                        sounds[8].play(1);
                                    }
                                    discardSeat = 0;
                                    discards[0]++;
                                    discards[discards[0]] = hands[cursor][0];

                                    idleTicks = 1;

                                    // The first discard made while pickingReadyDiscard is set
                                    // switches to autoPlay, sets readyDeclared[0] and starts
                                    // animKind 3 with sounds[6].
                                    if (pickingReadyDiscard) {
                                        pickingReadyDiscard = false;
                                        autoPlay = true;
                                        readyDeclared[0] = 1;
                                        animSeat = 0;

                                        animating = true;
                                        animKind = 3;
                                        Sound.stopCurrent();
                                        sounds[6].play(0);
                                    }

                                    seatDiscards[turn][discardCount0] = hands[cursor][turn];
                                    discardCount0++;

                                    // This overwrite has to come after the pushes above, which
                                    // read the discarded tile from the same row.
                                    hands[cursor][0] = hands[16][0];

                                    hasDrawn = 0;
                                    sortColumn(0, concealedStart[0], 15);

                                    // Unless autoPlay, the column 1 flag is cleared once
                                    // countWaits reports fewer than 1.
                                    if (seatTable[turn][1] == 1 && !autoPlay) {
                                        if (countWaits(turn) < 1) {
                                            seatTable[turn][1] = 0;
                                        }
                                    }
                                    cursor = 16;

                                    int winningSeat = -1;
                                    // findWinningSeat returns a column able to use the discard, or
                                    // -1. If that column has values 5 and 1 both set, it claims
                                    // only below 6 (at exactly 5, on an even nextRandom(0, 10));
                                    // otherwise startupOptions[0] 0 needs nextRandom(0, 4) == 0, 1
                                    // needs nextRandom(0, 2) == 0, and 2 always claims.
                                    if ((winningSeat = findWinningSeat()) != -1) {
                                        if ((seatTable[winningSeat][5] == 1 && seatTable[winningSeat][1] == 1)) {
                                            if (countWaits(winningSeat) < 6) {
                                                if (countWaits(winningSeat) == 5) {
                                                    if (GameApp.nextRandom(0, 10) % 2 == 0) {
                                                        declareWin(winningSeat);
                                                    }
                                                } else {
                                                    if (startupOptions[0] == 0) {
                                                        if (GameApp.nextRandom(0, 4) == 0) {
                                                            declareWin(winningSeat);
                                                        }
                                                    } else if (startupOptions[0] == 1) {
                                                        if (GameApp.nextRandom(0, 2) == 0) {
                                                            declareWin(winningSeat);
                                                        }
                                                    } else {
                                                        declareWin(winningSeat);
                                                    }
                                                }
                                            }
                                        } else {
                                            if (startupOptions[0] == 0) {
                                                if (GameApp.nextRandom(0, 4) == 0) {
                                                    declareWin(winningSeat);
                                                }
                                            } else if (startupOptions[0] == 1) {
                                                if (GameApp.nextRandom(0, 2) == 0) {
                                                    declareWin(winningSeat);
                                                }
                                            } else {
                                                declareWin(winningSeat);
                                            }
                                        }
                                    }

                                    // The checks short-circuit in order: if checkKongClaim(-1)
                                    // holds, checkPongClaim and checkChowClaim are never called,
                                    // and turn advances only when all three are false.
                                    if (phase != 12) {
                                        if (!checkKongClaim(-1)) {
                                            if (!checkPongClaim(-1) && !checkChowClaim()) {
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
                        if (chowChoice != -1) {
                            if (GameApp.inputAction == 2) {
                                // The cursor stays within 1..chowOptions[0]-1 so that
                                // chowOptions[chowChoice + 1] is always a candidate.
                                chowChoice = chowChoice == 1 ? 1 : chowChoice - 1;
                            } else if (GameApp.inputAction == 5) {
                                chowChoice = chowChoice == chowOptions[0] - 1 ? chowChoice : chowChoice + 1;
                            } else if (GameApp.inputAction == 8) {
                                // The claimed tile is the latest discard on discards.
                                int taken = discards[discards[0]];

                                // The two chosen tiles are swapped into rows concealedStart and
                                // concealedStart+1, and row 16 receives the tile displaced from
                                // concealedStart+2 before that row is overwritten.
                                for (int i = concealedStart[0]; i < 16; i++) {
                                    if (hands[i][0] == chowOptions[chowChoice]) {
                                        hands[i][0] = hands[concealedStart[0]][0];
                                        break;
                                    }
                                }
                                for (int i = concealedStart[0] + 1; i < 16; i++) {
                                    if (hands[i][0] == chowOptions[chowChoice + 1]) {
                                        hands[i][0] = hands[concealedStart[0] + 1][0];
                                        break;
                                    }
                                }
                                hands[16][0] = hands[concealedStart[0] + 2][0];

                                // Example: with concealedStart 3, the pair 4 and 6 and taken 5,
                                // rows 3..5 become 4, 5, 6 and concealedStart moves to 6.
                                hands[concealedStart[0]][0] = chowOptions[chowChoice];
                                hands[concealedStart[0] + 1][0] = taken;
                                hands[concealedStart[0] + 2][0] = chowOptions[chowChoice + 1];

                                concealedStart[0] += 3;
                                // Pops the claimed tile from discards and gives column 0 the move
                                // again.
                                discards[0]--;
                                hasDrawn = 1;
                                turn = 0;

                                chowChoice = -1;
                                chowOptions[0] = 0;

                                phase = 5;
                                // This sort includes row 16, because after a claim no extra tile
                                // is waiting.
                                sortColumn(0, concealedStart[0], 16);
                                chooseDiscard(turn);
                                // The seat's value 1 flag carries over as a pending canDeclareReady
                                // prompt.
                                if (seatTable[turn][1] == 1) {
                                    canDeclareReady = true;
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
                            // Level stays at 0 or above; action 6 raises it only while resultCount
                            // allows.
                            if (resultPage >= 1) {
                                resultPage--;
                            }
                            break;
                        case 6:
                            if ((resultCount - 2) >= (3 * (resultPage + 1))) {
                                resultPage++;
                            }
                            break;
                        case 8:
                            // Confirm resets the level and moves to state 7 with progressPending
                            // and scoreDelay set.
                            resultPage = 0;
                            state = 7;
                            progressPending = true;
                            scoreDelay = true;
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
     * Must run before loadTiles or clearTileCache, which index npcSprites entries 0..8.
     */
    public final void initArrays() throws Exception {
        sprites = new SpriteSheet[13];
        npcSprites = new SpriteSheet[9];
    }

    /**
     * Clears every cached tile sprite and then loads by mode: 1 loads seat row 0, 2 loads all four
     * rows, 3 loads entries 0..7, and any other mode loads only entry 8. The ImageTable index
     * doubles as the npcSprites slot, so each seats[i][0] must lie in 0..8.
     */
    public static void loadTiles(int[][] seats, int mode, Callback loadingScreen) throws Exception {
        clearTileCache(-1);
        switch (mode) {
            case 1:
                Assets.loadSprite(npcSprites, seats[0][0], ImageTable.npcNames[seats[0][0]], ImageTable.s_npcRects[seats[0][0]], loadingScreen);
                break;
            case 2:
                for (int i = 0; i < 4; i++) {
                    Assets.loadSprite(npcSprites, seats[i][0], ImageTable.npcNames[seats[i][0]], ImageTable.s_npcRects[seats[i][0]], loadingScreen);
                }
                break;
            case 3:
                for (int i = 0; i < 8; i++) {
                    Assets.loadSprite(npcSprites, i, ImageTable.npcNames[i], ImageTable.s_npcRects[i], loadingScreen);
                }
                break;
            default:
                break;
        }
        // Entry 8 is loaded whatever the mode.
        Assets.loadSprite(npcSprites, 8, ImageTable.npcNames[8], ImageTable.s_npcRects[8], loadingScreen);
    }

    // -1 clears every cached tile sprite
    private static void clearTileCache(int index) {
        if (index == -1) {
            for (int j = 0; j < 9; j++) {
                MainMenu.npcSprites[j] = null;
            }
            return;
        }
        // Any other value clears just that entry and must lie in 0..8.
        MainMenu.npcSprites[index] = null;
    }

    /**
     * loadStrings must have filled labels first.
     */
    public final String getTitle() {
        return labels[0];
    }

    public final void loadSounds(Callback loadingScreen) throws Exception {
        // Fills sounds from the "mid" resource.
        sounds = Storage.loadSounds("mid", loadingScreen);
    }

    public final void loadStrings(Callback loadingScreen) throws Exception {
        labels = Storage.readStrings("strc", loadingScreen);
    }

    public final void playTitleSound() {
        // Plays sounds[0], the same sound getTitleSound returns.
        sounds[0].play(0);
    }

    public final Sound getTitleSound() {
        return sounds[0];
    }

/*
 * Draws several layouts for a screen onto a Graphics target: a seat panel with wrapped text and
 * neighbouring seats, three seat markers, one row of tiles from waitTable, frame and background
 * decorations, and the player's tile area with highlights, other seats, a two-digit counter and
 * indicators. All drawing is relative to Assets.offsetX and Assets.offsetY, and the static sprite
 * arrays must be loaded before any method runs. Blinking comes from a frame counter such as tick
 * or frame: an item shows, or takes one frame, when the counter modulo 4 is 0 or 1, and the
 * other frame or nothing for the next two steps.
 */

	private void drawRoster(Graphics g, int pick, int direction, boolean rotating,
			int frame) throws Exception {

		// Text comes from labels starting at index 14, so picks 0 to 7 read labels[14] to
		// labels[21].
		String text = labels[14 + pick];

		// When Assets.isReady is set and ShopMenu.unlockState is 1, odd picks show
		// ShopMenu.promptText instead of their label.
		if (Assets.isReady && ShopMenu.unlockState == 1 && pick % 2 == 1) {
			text = ShopMenu.promptText;
		}

		String[] lines = TextScreen.wrapText(text);
		// The same lines are also kept in textLines, but only the local array lines is drawn below.
		this.textLines = TextScreen.wrapText(text);
		Assets.drawRowsC(g);
		Assets.drawPillars(g);

		sprites[8].drawFrame(g, 3, Assets.offsetX, Assets.offsetY + 36);

		Assets.drawStage(g, 20);

		if (!rotating) {
			sprites[8].drawFrame(g, 1, Assets.offsetX + 36,
					Assets.offsetY + 102);
			sprites[8].drawFrame(g, 2, Assets.offsetX + 144,
					Assets.offsetY + 102);
		}

		drawTiledImage(g, sprites[3], 0, Assets.offsetX,
				Assets.offsetY + 162, Task.WIDTH, 72);

		// scrollRow picks the arrow: frame 13 near the bottom when at 0, otherwise frame 12 higher
		// up, and either only while frame % 4 is 0 or 1.
		if (scrollRow == 0) {
			if (frame % 4 == 0 || frame % 4 == 1) {
				Assets.sprites[1].drawFrame(g, 13, Assets.offsetX + 222 - 6,
						Assets.offsetY + 216);
			}
		} else {
			if (frame % 4 == 0 || frame % 4 == 1) {
				Assets.sprites[1].drawFrame(g, 12, Assets.offsetX + 222 - 6,
						Assets.offsetY + 168);
			}
		}

		if (!rotating) {
			clipToScreen(g);
			setColor(g, 0);
			// Rows that fit in 60 pixels: with lineHeight 15 this shows lines[scrollRow] to
			// lines[scrollRow + 3], and any row past the end of lines is skipped.
			for (int i = 0; i < 60 / Assets.lineHeight; i++) {
				if (scrollRow + i < lines.length) {
					drawString(g, lines[scrollRow + i], Assets.offsetX + 30 - 12,
							Assets.offsetY + 144 + 27 + i * Assets.lineHeight);
				}
			}
		}

		Assets.sprites[0].drawFrame(g, 12, Assets.offsetX,
				Assets.offsetY);

		boolean shopMode = Assets.isReady && ShopMenu.unlockState == 1;

		// The neighbouring seats skip over the blocked seat.
		int left = (pick - 1 + 8) % 8 != picks[0] ? (pick - 1 + 8) % 8
				: (pick - 2 + 8) % 8;
		// Only picks[0] is checked and the result wraps modulo 8: for pick 7, right is 0, or
		// 1 when seat 0 is blocked; for pick 0, left is 7, or 6 when seat 7 is blocked.
		int right = (pick + 1) % 8 != picks[0] ? (pick + 1) % 8
				: (pick + 2) % 8;

		SpriteSheet sprite;

		// Without rotating, the left, current and right seats go at fixed positions and the method
		// returns before the animated layout.
		if (!rotating) {
			// In shop mode every odd seat uses ShopMenu.sprites[0] instead of its own npcSprites
			// entry.
			sprite = shopMode && left % 2 != 0 ? ShopMenu.sprites[0]
					: npcSprites[left];
			sprite.drawFrame(g, 0, Assets.offsetX - 36, Assets.offsetY + 6);

			sprite = shopMode && pick % 2 != 0 ? ShopMenu.sprites[0]
					: npcSprites[pick];
			sprite.drawFrame(g, 0, Assets.offsetX + 78, Assets.offsetY + 24);

			sprite = shopMode && right % 2 != 0 ? ShopMenu.sprites[0]
					: npcSprites[right];
			sprite.drawFrame(g, 0, Assets.offsetX + 186, Assets.offsetY + 6);

			if (!shopMode || pick % 2 == 0) {
				npcSprites[8].drawFrame(g, pick, Assets.offsetX + 72,
						Assets.offsetY + 144);
			}

			// Entries 1 to 3 of picks are compared with pick, and each match draws the same
			// marker at the same spot.
			for (int i = 1; i <= 3; i++) {
				if (picks[i] == pick) {
					sprites[8].drawFrame(g, 0, Assets.offsetX + 120,
							Assets.offsetY + 36);
				}
			}
			return;
		}

		// While rotating, direction 1 draws the left and current seats from Assets.arcOffsets rows
		// 0 and 1, and -1 draws the current and right seats from rows 2 and 3, with frame as the
		// frame index. Any other direction draws no seats.
		if (direction == 1) {
			sprite = shopMode && left % 2 != 0 ? ShopMenu.sprites[0]
					: npcSprites[left];
			sprite.drawFrame(g, 0,
					Assets.offsetX + Assets.arcOffsets[0][frame][0],
					Assets.offsetY + Assets.arcOffsets[0][frame][1]);

			sprite = shopMode && pick % 2 != 0 ? ShopMenu.sprites[0]
					: npcSprites[pick];
			sprite.drawFrame(g, 0,
					Assets.offsetX + Assets.arcOffsets[1][frame][0],
					Assets.offsetY + Assets.arcOffsets[1][frame][1]);
		} else if (direction == -1) {
			sprite = shopMode && pick % 2 != 0 ? ShopMenu.sprites[0]
					: npcSprites[pick];
			sprite.drawFrame(g, 0,
					Assets.offsetX + Assets.arcOffsets[2][frame][0],
					Assets.offsetY + Assets.arcOffsets[2][frame][1]);

			sprite = shopMode && right % 2 != 0 ? ShopMenu.sprites[0]
					: npcSprites[right];
			sprite.drawFrame(g, 0,
					Assets.offsetX + Assets.arcOffsets[3][frame][0],
					Assets.offsetY + Assets.arcOffsets[3][frame][1]);
		}
	}

	private static void drawOpponents(Graphics g, int elapsedTime)
			throws Exception {
		// tickInCycle is 0 to 29, and each marker shows its second frame only on a tick where its
		// own nextRandom(0, 30) draw equals tickInCycle.
		int tickInCycle = elapsedTime % 30;

		// Column 0 of seatTable rows 3, 2 and 1 picks the sprites for the left, top and right
		// markers; row 0 is not used here.
		npcSprites[seatTable[3][0]].drawFrame(g, 0, Assets.offsetX - 18,
				Assets.offsetY + 48);
		if (tickInCycle == GameApp.nextRandom(0, 30)) {
			npcSprites[seatTable[3][0]].drawFrame(g, 1, Assets.offsetX - 18
					+ 24, Assets.offsetY + 78);
		}

		npcSprites[seatTable[2][0]].drawFrame(g, 0, Assets.offsetX + 78,
				Assets.offsetY + 12);
		if (tickInCycle == GameApp.nextRandom(0, 30)) {
			npcSprites[seatTable[2][0]].drawFrame(g, 1, Assets.offsetX + 78
					+ 24, Assets.offsetY + 42);
		}

		npcSprites[seatTable[1][0]].drawFrame(g, 0, Assets.offsetX + 180,
				Assets.offsetY + 48);
		if (tickInCycle == GameApp.nextRandom(0, 30)) {
			npcSprites[seatTable[1][0]].drawFrame(g, 1, Assets.offsetX + 180
					+ 24, Assets.offsetY + 78);
		}
	}

	private void drawWaits(Graphics g, int slot) throws Exception {

		drawTiledImage(g, sprites[3], 0, Assets.offsetX,
				Assets.offsetY + 60, Task.WIDTH, 72);
		sprites[3].drawFrame(g, 13, Assets.offsetX + 6, Assets.offsetY + 60);

		// rowX equals 98 - 14 * count for counts 1 to 9, which keeps the row centred on x 112.
		// For example, a count of 2 gives rowX 70, so the tiles land at 98 and 126. Any other
		// count leaves rowX at 0.
		int rowX = 0;
		if (waitTable[hands[slot][0]][0] == 1) {
			rowX = 42 * 2;
		} else if (waitTable[hands[slot][0]][0] == 2) {
			rowX = 35 * 2;
		} else if (waitTable[hands[slot][0]][0] == 3) {
			rowX = 28 * 2;
		} else if (waitTable[hands[slot][0]][0] == 4) {
			rowX = 21 * 2;
		} else if (waitTable[hands[slot][0]][0] == 5) {
			rowX = 14 * 2;
		} else if (waitTable[hands[slot][0]][0] == 6) {
			rowX = 7 * 2;
		} else if (waitTable[hands[slot][0]][0] == 7) {
			rowX = 0;
		} else if (waitTable[hands[slot][0]][0] == 8) {
			rowX = -7 * 2;
		} else if (waitTable[hands[slot][0]][0] == 9) {
			rowX = -14 * 2;
		}

		// The row of waitTable is chosen by hands[slot][0]. Element 0 holds the count and
		// elements 1 to count hold the tile values, drawn 28 pixels apart.
		for (int i = 1; i <= waitTable[hands[slot][0]][0]; i++) {

			drawTileFaceBig(g, waitTable[hands[slot][0]][i],
					Assets.offsetX + rowX + i * 14 * 2, Assets.offsetY + 96,
					5 * 2);
		}

	}

	private static void drawRoundHeader(Graphics g, int wind, int handNumber)
			throws Exception {

		Assets.drawPillars(g);

		// wind and handNumber pick frames 10 + value, with fixed frames 14 and 15 placed after each
		// of them.
		sprites[2].drawFrame(g, 10 + wind, Assets.offsetX + 6, Assets.offsetY);
		sprites[2].drawFrame(g, 14, Assets.offsetX + 6 + 24, Assets.offsetY);
		sprites[2]
				.drawFrame(g, 10 + handNumber, Assets.offsetX + 6 + 48, Assets.offsetY);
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
		if (readyDeclared[0] == 1) {
			for (int i = 0; i < 4; i++) {
				sprites[1].drawFrame(g, tick % 4 != 0 && tick % 4 != 1 ? 26 : 25,
						Assets.offsetX + 84 * i - 12, Assets.offsetY + 198 - 4);
			}
		}

		// Tiles already laid out; every third one starts a new group.
		for (int i = 0; i < concealedStart[0]; i++) {
			if (i != 0 && i % 3 == 0) {
				gap += 6;
			}
			// A tile that follows a -1 slot is drawn raised by 5 above a face drawn with -1. A -10
			// slot draws two copies of the previous tile, one raised by 5.
			if (i != 0 && hands[i - 1][0] == -1) {
				drawTileFace(g, -1, Assets.offsetX + gap + i * 11,
						Assets.offsetY + 240 - 19 - 2);
				drawTileFace(g, hands[i][0], Assets.offsetX + gap + i * 11,
						Assets.offsetY - 5 + 240 - 19 - 2);
			} else if (hands[i][0] == -10) {
				drawTileFace(g, hands[i - 1][0], Assets.offsetX + gap + i * 11,
						Assets.offsetY + 240 - 19 - 2);
				drawTileFace(g, hands[i - 1][0], Assets.offsetX + gap + i * 11,
						Assets.offsetY - 5 + 240 - 19 - 2);
			} else {
				drawTileFace(g, hands[i][0], Assets.offsetX + gap + i * 11,
						Assets.offsetY + 240 - 19 - 2);
			}
		}

		boolean firstPending = true;
		boolean secondPending = true;
		// Loose tiles run from concealedStart[0] to slot 15 at 14-pixel steps; slot 16 is handled
		// separately below.
		for (int i = concealedStart[0]; i < 16; i++) {
			if (!pauseOpen) {
				drawTileFaceBig(g, hands[i][0], Assets.offsetX + i * 14,
						Assets.offsetY + 218, 0);
			}
			if (cursor == i && turn == 0 && hasDrawn == 1) {
				sprites[4].drawFrame(g, tick % 4 != 0 && tick % 4 != 1 ? 45 : 44,
						Assets.offsetX + i * 14, Assets.offsetY + 213);
			}
			// When chowChoice is above 0, the first slot matching chowOptions[chowChoice] and the
			// first matching chowOptions[chowChoice + 1] are each marked once. Because of the
			// else-if, one slot takes at most one of the two marks, and chowChoice + 1 must stay
			// below 5.
			if (chowChoice > 0 && firstPending && chowOptions[chowChoice] == hands[i][0]) {
				sprites[4].drawFrame(g, tick % 4 != 0 && tick % 4 != 1 ? 45 : 44,
						Assets.offsetX + i * 14, Assets.offsetY + 213);
				firstPending = false;
			} else if (chowChoice > 0 && secondPending
					&& chowOptions[chowChoice + 1] == hands[i][0]) {
				sprites[4].drawFrame(g, tick % 4 != 0 && tick % 4 != 1 ? 45 : 44,
						Assets.offsetX + i * 14, Assets.offsetY + 213);
				secondPending = false;
			}
		}

		// Slot 16 appears at the right edge only while turn is 0, hasDrawn is 1 and showingDraw is
		// off.
		if (turn == 0 && hasDrawn == 1 && !showingDraw) {
			drawTileFaceBig(g, hands[16][0], Assets.offsetX + 226,
					Assets.offsetY + 218, 0);
			if (cursor == 16 && !showingDraw) {
				sprites[4].drawFrame(g, tick % 4 != 0 && tick % 4 != 1 ? 45 : 44,
						Assets.offsetX + 226, Assets.offsetY + 213);
			}
		}

		// The other seats are drawn after the player's tiles, in this fixed order.
		drawWestTiles(g);
		drawMeldMarkers(g, 1);
		drawNorthTiles(g);
		drawMeldMarkers(g, 2);
		drawMeldMarkers(g, 3);
		drawEastTiles(g);

		sprites[4].drawFrame(g, 48, Assets.offsetX + 6 - 1, Assets.offsetY + 198);
		if (Task.playerState.dealer == 0) {
			sprites[2].drawFrame(g, 16, Assets.offsetX + 36, Assets.offsetY + 192);
		}

		// Negative values are clamped to 0 and the value is split into two digit frames, so 37
		// draws frames 3 and 7. A value above 99 gives a tens frame above 9.
		if (wallRemaining < 0) {
			wallRemaining = 0;
		}
		int tens = wallRemaining / 10;
		int ones = wallRemaining % 10;
		sprites[2].drawFrame(g, tens, Assets.offsetX + 12, Assets.offsetY + 198);
		sprites[2].drawFrame(g, ones, Assets.offsetX + 24, Assets.offsetY + 198);

		// readyDeclared needs at least four entries; each entry set to 1 draws its own indicator.
		if (readyDeclared[0] == 1) {
			sprites[2].drawFrame(g, 18, Assets.offsetX + 60, Assets.offsetY + 204);
		}
		if (readyDeclared[1] == 1) {
			sprites[4].drawFrame(g, 62, Assets.offsetX + 179, Assets.offsetY + 101);
		}
		if (readyDeclared[2] == 1) {
			sprites[4].drawFrame(g, 60, Assets.offsetX + 60, Assets.offsetY + 99);
		}
		if (readyDeclared[3] == 1) {
			sprites[4].drawFrame(g, 61, Assets.offsetX + 5, Assets.offsetY + 180);
		}
	}

/*
 * Keeps a four-seat table of tile slots and draws it: each seat's slot column, the meld markers,
 * the entries of discards, the dealt hand and the call buttons. hands is indexed [slot][seat], and
 * concealedStart[seat] marks where that seat's unmelded slots begin, so everything below it is
 * melded in groups of three. dealHands fills slots 0 to 15 of every seat. claimPong and claimKong
 * take the newest discards entry into a seat's column, advance that seat's concealedStart and hand
 * the turn to it. The draw methods read the same fields (turn, hasDrawn, canChow, canPong,
 * concealedStart) to decide how many backs and buttons to show, so their output follows whichever
 * claim ran last.
 */

    // One meld marker per group of three column slots, chosen by what the group holds.
    private void drawMeldMarkers(Graphics g, int seat) {
        // The number of finished groups is (concealedStart + 1) / 3. For example, a concealedStart
        // of 6 gives 2 groups, built from slots 0 to 2 and 3 to 5.
        int groups = (concealedStart[seat] + 1) / 3;
        int[] groupKinds = {0,0,0,0,0};

        int groupStart = 0;
        for (int j = 0; j < groups; j++) {
            // A group holding a -1 slot is marked first, ahead of a -10 slot, so a group holding
            // both takes the -1 marker.
            if (findIndex(seat, -1, groupStart, groupStart + 2) != -1)
                groupKinds[j] = -1;
            else if (findIndex(seat, -10, groupStart, groupStart + 2) != -1)
                groupKinds[j] = -10;
            else
                groupKinds[j] = 1;
            groupStart += 3;
        }

        if (seat == 1) {
            // Seat 1's markers are drawn from the last group to the first, stepping 8 pixels left
            // and 13 up per group.
            for (int j = groups - 1; j >= 0; j--) {
                if (groupKinds[j] == -1)
                    sprites[4].drawFrame(g, 59, Assets.offsetX + 225 - 8 * j, Assets.offsetY + 171 - 13 * j);
                else if (groupKinds[j] == -10)
                    sprites[4].drawFrame(g, 58, Assets.offsetX + 225 - 8 * j, Assets.offsetY + 171 - 13 * j);
                else if (groupKinds[j] == 1)
                    sprites[4].drawFrame(g, 57, Assets.offsetX + 225 - 8 * j, Assets.offsetY + 171 - 13 * j);
            }
        }
        if (seat == 2) {
            for (int j = 0; j < groups; j++) {
                if (groupKinds[j] == -1)
                    sprites[4].drawFrame(g, 51, Assets.offsetX + 159 - 21 * j, Assets.offsetY + 93 - 6);
                else if (groupKinds[j] == -10)
                    sprites[4].drawFrame(g, 50, Assets.offsetX + 159 - 21 * j, Assets.offsetY + 93 - 6);
                else if (groupKinds[j] == 1)
                    sprites[4].drawFrame(g, 49, Assets.offsetX + 159 - 21 * j, Assets.offsetY + 93);
            }
        }
        if (seat == 3) {
            for (int j = 0; j < groups; j++) {
                if (groupKinds[j] == -1)
                    sprites[4].drawFrame(g, 55, Assets.offsetX + 36 - 8 * j, Assets.offsetY + 101 + 13 * j);
                else if (groupKinds[j] == -10)
                    sprites[4].drawFrame(g, 54, Assets.offsetX + 36 - 8 * j, Assets.offsetY + 101 + 13 * j);
                else if (groupKinds[j] == 1)
                    sprites[4].drawFrame(g, 53, Assets.offsetX + 36 - 8 * j, Assets.offsetY + 101 + 13 * j);
            }
        }
    }

    private void drawDeal(Graphics g, int step) {
        int dealtCount = 0;

        // Assets.frameSequence is read only for steps up to 9. Past that the tile value is 0 and
        // never drawn, because every branch that uses it needs a step of 8 or less.
        short tile = (step <= 9) ? Assets.frameSequence[0][step] : 0;
        if (step <= 5)
            sprites[6].drawFrame(g, tile, Assets.offsetX + Assets.pathPoints[0][step][0], Assets.offsetY + Assets.pathPoints[0][step][1]);
        else if (step <= 20)
            sprites[6].drawFrame(g, die1, Assets.offsetX + 66, Assets.offsetY + 108);
        if (step <= 7)
            sprites[6].drawFrame(g, tile, Assets.offsetX + Assets.pathPoints[1][step][0], Assets.offsetY + Assets.pathPoints[1][step][1]);
        else if (step <= 20)
            sprites[6].drawFrame(g, die2, Assets.offsetX + 102, Assets.offsetY + 156);
        if (step <= 8)
            sprites[6].drawFrame(g, tile, Assets.offsetX + Assets.pathPoints[2][step][0], Assets.offsetY + Assets.pathPoints[2][step][1]);
        else if (step <= 20)
            sprites[6].drawFrame(g, die3, Assets.offsetX + 138, Assets.offsetY + 114);

        // The number of dealt tiles shown grows in steps of four every three steps from 21. For
        // example, step 25 gives 8, so slots 0 to 7 of seat 0 are drawn as large faces 14 pixels
        // apart, with 8 backs for each other seat.
        if (step >= 21 && step <= 23) dealtCount = 4;
        else if (step >= 24 && step <= 26) dealtCount = 8;
        else if (step >= 27 && step <= 29) dealtCount = 12;
        else if (step >= 30) dealtCount = 16;

        if (step >= 21 && step <= 100) {
            for (int j = 0; j < dealtCount; j++)
                drawTileFaceBig(g, hands[j][0], Assets.offsetX + j * 14, Assets.offsetY + 218, 0);
            for (int j = dealtCount - 1; j >= 0; j--)
                sprites[4].drawFrame(g, 56, Assets.offsetX + 232 - 3 * j, Assets.offsetY + 173 - 5 * j);
            for (int j = 0; j < dealtCount; j++)
                sprites[4].drawFrame(g, 48, Assets.offsetX + 173 - 7 * j, Assets.offsetY + 87);
            for (int j = 0; j < dealtCount; j++)
                sprites[4].drawFrame(g, 52, Assets.offsetX + 48 - 3 * j, Assets.offsetY + 93 + 5 * j);
        }

        // Steps 31 to 42 reveal seats 0 to 3 in turn, three steps each. A seat whose bonusTiles[0]
        // entry is zero or less returns early.
        if (step >= 31 && step <= 33) {
            if (bonusTiles[0][0] <= 0) return;
            drawCallAnimation(g, 6, 0, 0, animStep);
            // The sound plays only on the first step of each three. For example, step 35 draws
            // seat 1's animation and returns before reaching the sound.
            if (step != 31) return;
        } else if (step >= 34 && step <= 36) {
            if (bonusTiles[0][1] <= 0) return;
            drawCallAnimation(g, 6, 1, 0, animStep);
            if (step != 34) return;
        } else if (step >= 37 && step <= 39) {
            if (bonusTiles[0][2] <= 0) return;
            drawCallAnimation(g, 6, 2, 0, animStep);
            if (step != 37) return;
        } else if (step >= 40 && step <= 42) {
            if (bonusTiles[0][3] <= 0) return;
            drawCallAnimation(g, 6, 3, 0, animStep);
            if (step != 40) return;
        } else {
            return;
        }
        sounds[1].play(1);
    }

    // Draws the entries of discards in rows; each row starts further left and lower.
    private void drawDiscards(Graphics g) throws Exception {
        int dx = 0, dy = 0, base = 0;
        // Rows hold 9, 11, 13 and 15 entries, then the rest. Each row starts 11 pixels further
        // left and 19 lower than the one above.
        int total = discards[0];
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
            if (discards[k] < 10)
                sprites[5].drawFrame(g, discards[k], Assets.offsetX + dx + (k - 1 - base) * 11, Assets.offsetY + dy);
            else if (discards[k] < 20)
                sprites[5].drawFrame(g, 9 + discards[k] - 10, Assets.offsetX + dx + (k - 1 - base) * 11, Assets.offsetY + dy);
            else if (discards[k] < 30)
                sprites[5].drawFrame(g, 18 + discards[k] - 20, Assets.offsetX + dx + (k - 1 - base) * 11, Assets.offsetY + dy);
            else if (discards[k] < 40)
                sprites[5].drawFrame(g, 27 + discards[k] - 30, Assets.offsetX + dx + (k - 1 - base) * 11, Assets.offsetY + dy);
            else if (discards[k] < 50)
                sprites[5].drawFrame(g, 34 + discards[k] - 40, Assets.offsetX + dx + (k - 1 - base) * 11, Assets.offsetY + dy);
        }
    }

    // ---- large tile: background frame, then the tile face ----
    private static void drawTileFaceBig(Graphics g, int tile, int x, int y, int mode) {
        if (sprites[4] != null) {
            // Outside mode 10 the backing frame is always placed at offsetY + 213 whatever y is
            // passed in. Mode 10 places it 20 pixels below y instead.
            if (mode != 10) sprites[4].drawFrame(g, 47, x, Assets.offsetY + 213);
            else            sprites[4].drawFrame(g, 46, x, y + 20);
            // The tile codes map to frames the same way as in drawDiscards, with -1 shown as
            // frame 42.
            if (tile == -1)          sprites[4].drawFrame(g, 42, x, y);
            else if (tile < 10)      sprites[4].drawFrame(g, tile, x, y);
            else if (tile < 20)      sprites[4].drawFrame(g, 9 + tile - 10, x, y);
            else if (tile < 30)      sprites[4].drawFrame(g, 18 + tile - 20, x, y);
            else if (tile < 40)      sprites[4].drawFrame(g, 27 + tile - 30, x, y);
            else if (tile < 50)      sprites[4].drawFrame(g, 34 + tile - 40, x, y);
        }
    }

    // ---- small tile face; negative codes show the hidden face ----
    private static void drawTileFace(Graphics g, int tile, int x, int y) {
        // -1, -10 and -11 all share frame 42, which is how melded slots marked -10 by claimKong
        // show up in a column.
        if (tile == -1 || tile == -11 || tile == -10)
            sprites[5].drawFrame(g, 42, x, y);
        else if (tile < 10)
            sprites[5].drawFrame(g, tile, x, y);
        else if (tile < 20)
            sprites[5].drawFrame(g, 9 + tile - 10, x, y);
        else if (tile < 30)
            sprites[5].drawFrame(g, 18 + tile - 20, x, y);
        else if (tile < 40)
            sprites[5].drawFrame(g, 27 + tile - 30, x, y);
        else if (tile < 50)
            sprites[5].drawFrame(g, 34 + tile - 40, x, y);
    }

    // ---- east seat backs ----
    private void drawEastTiles(Graphics g) {
        int end;
        // The seat whose turn it is gets one extra back while hasDrawn is 1 and neither canChow nor
        // canPong is set.
        if (turn == 3 && hasDrawn == 1 && !canChow && !canPong)
            end = 17;
        else
            end = 16;
        for (int j = concealedStart[3]; j < end; j++)
            sprites[4].drawFrame(g, 52, Assets.offsetX + 48 - 3 * j, Assets.offsetY + 93 + 5 * j);
    }

    // ---- west seat backs ----
    private void drawWestTiles(Graphics g) {
        int end;
        if (turn == 1 && hasDrawn == 1 && !canChow && !canPong)
            end = 16;
        else
            end = 15;
        // West is drawn from the high index down to concealedStart[1], so lower slots, placed
        // further right and lower, are painted last and overlap the higher ones. The end is
        // inclusive here, so the count matches the other seats.
        for (int j = end; j >= concealedStart[1]; j--)
            sprites[4].drawFrame(g, 56, Assets.offsetX + 232 - 3 * j, Assets.offsetY + 173 - 5 * j);
    }

    // ---- north seat backs ----
    private void drawNorthTiles(Graphics g) {
        int end;
        if (turn == 2 && hasDrawn == 1 && !canChow && !canPong)
            end = 17;
        else
            end = 16;
        for (int j = concealedStart[2]; j < end; j++)
            sprites[4].drawFrame(g, 48, Assets.offsetX + 173 - 7 * j, Assets.offsetY + 87);
    }

    // ---- one or two markers, each raised or lowered by the given step ----
    private static void drawDrawnGameBanner(Graphics g, int step) {
        // firstOffset and secondOffset are offsets in 6-pixel steps. For example, step 4 draws the
        // first marker at offsetY + 96 and the second at offsetY + 108. A value outside 0 to 7 leaves
        // both offsets at 0.
        int firstOffset = 0, secondOffset = 0;
        int firstX = 72, secondX = 120;
        switch (step) {
            case 0:  firstOffset = 2;  break;
            case 1:  firstOffset = 0;  break;
            case 2:  firstOffset = -1; break;
            case 3:  firstOffset = 0;  secondOffset = 0;  break;
            case 4:  firstOffset = 0;  secondOffset = 2;  break;
            case 5:  firstOffset = 0;  secondOffset = 0;  break;
            case 6:  firstOffset = 0;  secondOffset = -1; break;
            case 7:  firstOffset = 0;  secondOffset = 0;  break;
        }
        sprites[1].drawFrame(g, 27, Assets.offsetX + firstX, Assets.offsetY + 96 + 6 * firstOffset);
        // Only values of 3 and above draw the second marker, at x offset 120.
        if (step >= 3)
            sprites[1].drawFrame(g, 28, Assets.offsetX + secondX, Assets.offsetY + 96 + 6 * secondOffset);
    }

    // ==== call buttons ====
    private void drawCallButtons(Graphics g) {
        // The claimed tile is shown large (mode 10) only for codes up to 39, and only while
        // hasDrawn is 0 or entry 4 is highlighted.
        if (currentTile <= 39 && (hasDrawn == 0 || highlightedButton == 4)) {
            sprites[3].drawFrame(g, 14, Assets.offsetX + 84, Assets.offsetY + 84);
            drawTileFaceBig(g, currentTile, Assets.labelX, Assets.labelY, 10);
        }
        // Counts the offered buttons, and is also the next free column in buttonFrames, so buttons
        // appear in the order chow, pong, kong, the seat-0 ready option, win.
        int buttonCount = 0;
        // row 0: normal frame of each offered button, row 1: its highlighted frame
        int[][] buttonFrames = {{0,0,0,0,0}, {0,0,0,0,0}};
        if (canChow)    { buttonFrames[0][buttonCount] = 0; buttonFrames[1][buttonCount] = 6;  buttonCount++; }
        if (canPong)  { buttonFrames[0][buttonCount] = 1; buttonFrames[1][buttonCount] = 7;  buttonCount++; }
        if (canKong)     { buttonFrames[0][buttonCount] = 2; buttonFrames[1][buttonCount] = 8;  buttonCount++; }
        // This option is offered only to seat 0 on its own turn with hasDrawn at 1 and autoPlay
        // off, and only when seatTable[0][1] is 1.
        if (seatTable[0][1] == 1 && turn == 0 && hasDrawn == 1 && !autoPlay) {
                            buttonFrames[0][buttonCount] = 3; buttonFrames[1][buttonCount] = 9;  buttonCount++; }
        if (canWin)    { buttonFrames[0][buttonCount] = 4; buttonFrames[1][buttonCount] = 10; buttonCount++; }

        int buttonY = Assets.offsetY + 156;
        // buttonSlide drops by one per draw, and each layout shifts right by its step times
        // buttonSlide. The row therefore slides left and settles when the timer reaches 0.
        if (buttonSlide > 0) buttonSlide--;
        // Each button uses its highlighted frame when highlightedButton equals its normal frame
        // number. For example, with chow and win offered, buttonFrames[0] is {0, 4}, so a
        // highlightedButton of 4 draws the second button with frame 10.
        if (buttonCount == 1) {
            int x = 18 * buttonSlide;
            sprites[1].drawFrame(g, 12, Assets.offsetX + 78 + 6 * 15 + x, buttonY);
            sprites[1].drawFrame(g, highlightedButton == 5 ? 11 : 5, Assets.offsetX + 78 + 6 * 6 + 6 * 15 + x, buttonY + 6);
            sprites[1].drawFrame(g, highlightedButton == buttonFrames[0][buttonCount - 1] ? buttonFrames[1][buttonCount - 1] : buttonFrames[0][buttonCount - 1], Assets.offsetX + 78 + 6 * 2 + 6 * 15 + x, buttonY + 6);
            return;
        } else if (buttonCount == 2) {
            // With two or more buttons, each sits 24 pixels after the previous one. The row start
            // moves 24 pixels left per added button (66, 42, then 18).
            int x = 24 * buttonSlide;
            sprites[1].drawFrame(g, 12, Assets.offsetX + 78 + 6 * 11 + x, buttonY);
            sprites[1].drawFrame(g, 13, Assets.offsetX + 78 + 78 + 66 + x, buttonY);
            sprites[1].drawFrame(g, highlightedButton == 5 ? 11 : 5, Assets.offsetX + 78 + 4 * 6 + 6 * 6 + 66 + x, buttonY + 6);
            for (int j = 0; j < buttonCount; j++)
                sprites[1].drawFrame(g, highlightedButton == buttonFrames[0][j] ? buttonFrames[1][j] : buttonFrames[0][j], Assets.offsetX + 78 + 12 + 4 * 6 * j + 66 + x, buttonY + 6);
            return;
        } else if (buttonCount == 3) {
            int x = 30 * buttonSlide;
            sprites[1].drawFrame(g, 12, Assets.offsetX + 78 + 7 * 6 + x, buttonY);
            for (int j = 0; j <= 1; j++)
                sprites[1].drawFrame(g, 13, Assets.offsetX + 78 + 78 + 4 * 6 * j + 42 + x, buttonY);
            sprites[1].drawFrame(g, highlightedButton == 5 ? 11 : 5, Assets.offsetX + 78 + 8 * 6 + 6 * 6 + 42 + x, buttonY + 6);
            for (int j = 0; j < buttonCount; j++)
                sprites[1].drawFrame(g, highlightedButton == buttonFrames[0][j] ? buttonFrames[1][j] : buttonFrames[0][j], Assets.offsetX + 78 + 12 + 4 * 6 * j + 42 + x, buttonY + 6);
            return;
        } else if (buttonCount == 4) {
            int x = 36 * buttonSlide;
            sprites[1].drawFrame(g, 12, Assets.offsetX + 78 + 18 + x, buttonY);
            for (int j = 0; j <= 2; j++)
                sprites[1].drawFrame(g, 13, Assets.offsetX + 78 + 78 + 4 * 6 * j + 18 + x, buttonY);
            sprites[1].drawFrame(g, highlightedButton == 5 ? 11 : 5, Assets.offsetX + 78 + 12 * 6 + 6 * 6 + 18 + x, buttonY + 6);
            // When buttonCount is 0 or 5, no branch runs and only the claimed tile drawn above
            // appears.
            for (int j = 0; j < buttonCount; j++)
                sprites[1].drawFrame(g, highlightedButton == buttonFrames[0][j] ? buttonFrames[1][j] : buttonFrames[0][j], Assets.offsetX + 78 + 12 + 4 * 6 * j + 18 + x, buttonY + 6);
        }
    }

    // ---- Deal ----
    private void dealHands() {
        // wallRemaining starts as the wall total less 16.
        wallRemaining = wall[0] - 16;
        // Seats 1 to 3 are dealt before seat 0, so the order of drawFromWall calls decides which
        // pieces each seat receives. Slot 16 is never dealt.
        for (int i = 1; i < 4; i++)
            for (int j = 0; j < 16; j++)
                hands[j][i] = drawFromWall();
        for (int j = 0; j < 16; j++)
            hands[j][0] = drawFromWall();
    }

    // Takes the last entry of discards into the player's column as three equal slots.
    private void claimPong(int player) {
        // The claimed code is the newest discards entry. discards[0] is decremented at the end
        // to drop it.
        this.currentTile = discards[discards[0]];
        for (int i = concealedStart[player]; i < 16; i++)
            if (hands[i][player] == this.currentTile) {
                // Storing the slot at concealedStart over the match, and later writing the code
                // into concealedStart, amounts to swapping the first matching tile to the front of
                // the free slots.
                hands[i][player] = hands[concealedStart[player]][player];
                break;
            }
        for (int i = concealedStart[player] + 1; i < 16; i++)
            if (hands[i][player] == this.currentTile) {
                hands[i][player] = hands[concealedStart[player] + 1][player];

                break;
            }
        // The tile at concealedStart + 2 is kept in slot 16 so it is not lost when that slot
        // becomes part of the group. For example, with concealedStart 3, code 25 found at slots 7
        // and 10: slot 7 takes slot 3, slot 10 takes slot 4, slot 16 takes slot 5, slots 3 to 5
        // become 25, and concealedStart becomes 6.
        hands[16][player] = hands[concealedStart[player] + 2][player];
        hands[concealedStart[player]][player] = hands[concealedStart[player] + 1][player] = hands[concealedStart[player] + 2][player] = this.currentTile;
        concealedStart[player] += 3;
        // Sorting runs up to 16, so the parked tile rejoins the free slots.
        sortColumn(player, concealedStart[player], 16);
        hasDrawn = 1;
        discards[0]--;
        // Setting hasDrawn to 1 with turn on the claiming seat is what lets the draw methods give
        // that seat its extra back.
        this.turn = player;
    }

    // ==== Kong ====
    private void claimKong(int player) {
        currentTile = discards[discards[0]];
        // Three matching tiles are swapped to the front of the free slots in turn, using the same
        // swap as claimPong but searching only up to slot 15.
        for (int idx = concealedStart[player]; idx <= 15; idx++) {
            if (hands[idx][player] == currentTile) {
                hands[idx][player] = hands[concealedStart[player]][player];
                break;
            }
        }
        for (int idx = concealedStart[player] + 1; idx <= 15; idx++) {
            if (hands[idx][player] == currentTile) {
                hands[idx][player] = hands[concealedStart[player] + 1][player];
                break;
            }
        }
        for (int idx = concealedStart[player] + 2; idx <= 15; idx++) {
            if (hands[idx][player] == currentTile) {
                hands[idx][player] = hands[concealedStart[player] + 2][player];
                break;
            }
        }
        hands[concealedStart[player]][player] = hands[concealedStart[player] + 2][player] = currentTile;
        // The middle slot of the group is stored as -10, which drawTileFace shows hidden and
        // drawMeldMarkers counts when choosing the group's marker.
        hands[concealedStart[player] + 1][player] = -10;

        concealedStart[player] += 3;
        sortColumn(player, concealedStart[player], 15);
        hasDrawn = 0;
        // Counts the -10 and -11 groups already below the new concealedStart.
        int kongMeldCount = countMatches(player, -10, 0, concealedStart[player])
                + countMatches(player, -11, 0, concealedStart[player]);
        // Four such groups record the previous turn's seat in discardSeat. Otherwise, when
        // hasFourKongs holds, the round counters rise and phase switches to 11 with tick reset.
        if (kongMeldCount == 4)
            discardSeat = this.turn;
        else if (hasFourKongs()) {
            Task.playerState.roundsPlayed++;
            Task.playerState.dealerRepeats++;
            phase = 11;
            tick = 0;
        }
        discards[0]--;
        // turn moves to the claiming seat only after discardSeat has read the old value.
        this.turn = player;
    }

/*
 * Holds the table state of a four-player tile game and paints it. Tiles are drawn at random from
 * wall, and each player's hand is a column of hands with exposed melds packed at the front.
 * performKong rewrites those meld slots with the markers -1, -10 and -11 and then re-sorts the
 * concealed tiles. The paint methods read the same arrays together with the static scores and
 * dealer in Task.playerState and the static sprite tables, which must be loaded before any paint
 * call. Both drawFromWall and performKong end a round by setting phase to 11 and clearing tick.
 */

	// Turns four of a kind in the hand, or an exposed triple plus its fourth tile, into a kong
	private void performKong(int player)
	{
		// Stays -1 when no concealed four of a kind exists; the else branch then looks for an
		// exposed triple instead.
		int tile = -1;
		boolean found = false;
		// Only concealed slots are scanned, so a tile is taken when countMatches reports 4 copies
		// over slots concealedStart to 16.
		for (int i = concealedStart[player]; i < 14; i++) {
			if (countMatches(player, hands[i][player], concealedStart[player], 16) == 4) {
				tile = hands[i][player];
				found = true;
				break;
			}
		}
		if (found) {
			// Each of the four loops overwrites one copy of the tile: the first three take the
			// values from slots concealedStart, +1 and +2, which are freed for the meld, and the
			// fourth takes the value from slot 16. The net effect is that all four copies leave
			// the concealed area and slot 16's tile joins it.
			for (int i = concealedStart[player]; i < 16; i++) {
				if (hands[i][player] == tile) {
					hands[i][player] = hands[concealedStart[player]][player];
					break;
				}
			}
			for (int i = concealedStart[player] + 1; i < 16; i++) {
				if (hands[i][player] == tile) {
					hands[i][player] = hands[concealedStart[player] + 1][player];
					break;
				}
			}
			for (int i = concealedStart[player] + 2; i < 16; i++) {
				if (hands[i][player] == tile) {
					hands[i][player] = hands[concealedStart[player] + 2][player];
					break;
				}
			}
			for (int i = concealedStart[player] + 3; i < 16; i++) {
				if (hands[i][player] == tile) {
					hands[i][player] = hands[16][player];
					break;
				}
			}
			// A concealed kong fills three meld slots as -1, tile, -11. Painting then shows the
			// middle slot as a face-down tile with the tile on top for the local player, and as
			// two face-down tiles for opponents.
			hands[concealedStart[player]][player] = -1;
			hands[concealedStart[player] + 1][player] = tile;
			hands[concealedStart[player] + 2][player] = -11;
			concealedStart[player] += 3;
		} else {
			// Exposed melds sit in groups of three, so only every third slot is tested for three
			// equal values whose fourth copy is still concealed.
			for (int i = 0; i <= concealedStart[player]; i += 3) {
				if (hands[i][player] == hands[i + 1][player] && hands[i][player] == hands[i + 2][player]
						&& countMatches(player, hands[i][player], concealedStart[player], 16) == 1) {
					tile = hands[i][player];
					found = true;
					break;
				}
			}
			if (found) {
				// The middle slot of the matched triple becomes -10, which painting draws as the
				// preceding slot's tile stacked twice; the concealed copy is then replaced by the
				// tile from slot 16.
				hands[findIndex(player, tile, 0, concealedStart[player] - 2) + 1][player] = -10;
				for (int i = concealedStart[player]; i <= 15; i++) {
					if (hands[i][player] == tile) {
						hands[i][player] = hands[16][player];
						break;
					}
				}
			}
		}
		// Re-sorts the concealed slots so that the tile moved in from slot 16 lands in order.
		sortColumn(player, concealedStart[player], 15);
		hasDrawn = 0;
		// Counts one more tile off the wall; wall itself and wall[0] are left unchanged here.
		wallRemaining--;
		// Four kong markers in the meld slots set discardSeat to -1 and return before hasFourKongs
		// is consulted.
		if (countMatches(player, -10, 0, concealedStart[player]) + countMatches(player, -11, 0, concealedStart[player]) == 4) {
			discardSeat = -1;
			return;
		}
		// A winning hand ends the round at once, counting it in both Task.playerState totals.
		if (hasFourKongs()) {
			Task.playerState.roundsPlayed++;
			Task.playerState.drawRounds++;
			phase = 11;
			tick = 0;
		}
	}

	// Takes a random tile out of the wall; ends the round when the wall runs out
	private int drawFromWall()
	{
		// The round is flagged as over here, but the method still goes on to take and return a
		// tile.
		if (wallRemaining <= 1) {
			Task.playerState.roundsPlayed++;
			Task.playerState.drawRounds++;
			phase = 11;
			tick = 0;
			hasDrawn = 0;
		}
		// The offset of 1 skips the count held in slot 0.
		int index = GameApp.nextRandom(0, wall[0]) + 1;
		int tile = wall[index];
		wall[0]--;
		wallRemaining--;
		// Shifts the later tiles left so the wall stays packed in slots 1 to wall[0]; e.g. with
		// a count of 5 and index 2, slots 3 to 5 move to 2 to 4 and the count becomes 4.
		for (int i = index; i <= wall[0]; i++) {
			wall[i] = wall[i + 1];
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
		if (infoPage == 0) {
			npcSprites[8].drawFrame(g, seatTable[1][0], Assets.offsetX + 54, Assets.offsetY);
			npcSprites[8].drawFrame(g, seatTable[2][0], Assets.offsetX + 54, Assets.offsetY + 54);
			npcSprites[8].drawFrame(g, seatTable[3][0], Assets.offsetX + 54, Assets.offsetY + 108);
			npcSprites[8].drawFrame(g, seatTable[0][0], Assets.offsetX + 54, Assets.offsetY + 186);
		} else if (infoPage == 1) {
			// The added constants 5, 6 and 7 rotate the seat frame for opponents 1 to 3 relative
			// to the dealer, and 4 is used for the local player.
			sprites[2].drawFrame(g, 10 + (windOffset + 5 - Task.playerState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY);
			sprites[2].drawFrame(g, 10 + (windOffset + 6 - Task.playerState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY + 54);
			sprites[2].drawFrame(g, 10 + (windOffset + 7 - Task.playerState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY + 108);
			sprites[2].drawFrame(g, 10 + (windOffset + 4 - Task.playerState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY + 186);
			// dealer marker
			switch (Task.playerState.dealer) {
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
			switch (windOffset) {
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
		} else if (infoPage == 2) {
			drawNumber(g, Task.playerState.score1, 60, 0, 1);
			drawNumber(g, Task.playerState.score2, 60, 54, 1);
			drawNumber(g, Task.playerState.score3, 60, 108, 1);
			drawNumber(g, Task.playerState.score0, 60, 186, 1);
		}
		if (readyDeclared[1] == 1) {
			sprites[2].drawFrame(g, 18, Assets.offsetX + 192, Assets.offsetY + 24);
		}
		if (readyDeclared[2] == 1) {
			sprites[2].drawFrame(g, 18, Assets.offsetX + 192, Assets.offsetY + 78);
		}
		if (readyDeclared[3] == 1) {
			sprites[2].drawFrame(g, 18, Assets.offsetX + 192, Assets.offsetY + 132);
		}
		if (readyDeclared[0] == 1) {
			sprites[2].drawFrame(g, 18, Assets.offsetX + 192, Assets.offsetY + 210);
		}
		// For each opponent, bonus tiles are drawn 11 pixels apart from x 150, meld slots are
		// drawn face up, and concealed slots are drawn only as backs.
		for (int player = 1; player < 4; player++) {
			for (int i = 1; i <= bonusTiles[0][player]; i++) {
				drawTileFace(g, bonusTiles[i][player], Assets.offsetX + 150 + (i - 1) * 11, Assets.offsetY + 6 + (player - 1) * 6 * 9);
			}
			for (int i = 0; i < concealedStart[player]; i++) {
				// Slot i sits at offsetX + 49 + 11 * i, since the formula subtracts one slot
				// width.
				int x = Assets.offsetX + 60 + (i - 1) * 11;
				int rowY = 54 - 19 + (player - 1) * 6 * 9;
				// A slot after a -1 marker is hidden from opponents as two stacked backs 5 pixels
				// apart.
				if (i != 0 && hands[i - 1][player] == -1) {
					drawTileFace(g, -1, x, Assets.offsetY + rowY);
					drawTileFace(g, -1, x, Assets.offsetY - 5 + rowY);
				} else if (hands[i][player] == -10) {
					drawTileFace(g, hands[i - 1][player], x, Assets.offsetY + rowY);
					drawTileFace(g, hands[i - 1][player], x, Assets.offsetY - 5 + rowY);
				} else {
					drawTileFace(g, hands[i][player], x, Assets.offsetY + rowY);
				}
			}
			for (int i = concealedStart[player]; i < 16; i++) {
				drawTileFace(g, -1, Assets.offsetX + 60 + (i - 1) * 11, Assets.offsetY + 54 - 19 + (player - 1) * 6 * 9);
			}
		}
		paintHand(g, 0, 162);
	}

	/**
	 * Every tile row sits at y + 59, and bonus tiles sit at y + 29.
	 */
	private void paintHand(Graphics g, int player, int y)
	{
		for (int i = 1; i <= bonusTiles[0][player]; i++) {
			drawTileFace(g, bonusTiles[i][player], Assets.offsetX + 150 + (i - 1) * 11, Assets.offsetY + y + 30 - 1);
		}
		for (int i = 0; i < concealedStart[player]; i++) {
			// Unlike paintAllHands, the local player's concealed kong shows the real tile above
			// the face-down one.
			if (i != 0 && hands[i - 1][player] == -1) {
				drawTileFace(g, -1, Assets.offsetX + 54 + (i - 1) * 11, Assets.offsetY + y + 78 - 19);
				drawTileFace(g, hands[i][player], Assets.offsetX + 54 + (i - 1) * 11, Assets.offsetY - 5 + y + 78 - 19);
			} else if (hands[i][player] == -10) {
				drawTileFace(g, hands[i - 1][player], Assets.offsetX + 54 + (i - 1) * 11, Assets.offsetY + y + 78 - 19);
				drawTileFace(g, hands[i - 1][player], Assets.offsetX + 54 + (i - 1) * 11, Assets.offsetY - 5 + y + 78 - 19);
			} else {
				drawTileFace(g, hands[i][player], Assets.offsetX + 54 + (i - 1) * 11, Assets.offsetY + y + 78 - 19);
			}
		}
		if (state == 8) {
			for (int i = concealedStart[player]; i < 16; i++) {
				drawTileFace(g, hands[i][player], Assets.offsetX + 60 + (i - 1) * 11, Assets.offsetY + y + 78 - 19);
			}
		} else {
			for (int i = concealedStart[player]; i < 17; i++) {
				drawTileFace(g, hands[i][player], Assets.offsetX + 60 + (i - 1) * 11, Assets.offsetY + y + 78 - 19);
			}
		}
		if (readyDeclared[player] == 1) {
			sprites[2].drawFrame(g, 18, Assets.offsetX + 192, Assets.offsetY + y + 48);
		}
		// Overlays drawn only in phase 14; a player outside 0 to 3 returns before the score is
		// drawn.
		if (phase == 14) {
			if (player == Task.playerState.dealer) {
				sprites[2].drawFrame(g, 16, Assets.offsetX + 84, Assets.offsetY);
			}
			if (readyDeclared[player] == 1) {
				sprites[2].drawFrame(g, 18, Assets.offsetX + 192, Assets.offsetY + y + 48);
			}
			int score;
			switch (player) {
				case 0:
					sprites[2].drawFrame(g, 10 + (windOffset + 4 - Task.playerState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY);
					score = Task.playerState.score0;
					break;
				case 1:
					sprites[2].drawFrame(g, 10 + (windOffset + 5 - Task.playerState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY);
					score = Task.playerState.score1;
					break;
				case 2:
					sprites[2].drawFrame(g, 10 + (windOffset + 6 - Task.playerState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY);
					score = Task.playerState.score2;
					break;
				case 3:
					sprites[2].drawFrame(g, 10 + (windOffset + 7 - Task.playerState.dealer) % 4, Assets.offsetX + 60, Assets.offsetY);
					score = Task.playerState.score3;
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
		// Each line is shown only while its index stays at or below resultCount - 2. For
		// example, with a count of 5, page 0 shows entries 0 to 2, page 1 shows entry 3, and entry
		// 4 is the total.
		if (page * 3 <= resultCount - 2) {
			sprites[12].drawFrame(g, resultPatterns[page * 3], Assets.offsetX + 6, Assets.offsetY + 96);
			sprites[12].drawFrame(g, 35, Assets.offsetX + 138, Assets.offsetY + 96);
			drawTwoDigits(g, resultValues[page * 3], 108, 102);
		}
		if (page * 3 + 1 <= resultCount - 2) {
			sprites[12].drawFrame(g, resultPatterns[page * 3 + 1], Assets.offsetX + 6, Assets.offsetY + 126);
			sprites[12].drawFrame(g, 35, Assets.offsetX + 138, Assets.offsetY + 126);
			drawTwoDigits(g, resultValues[page * 3 + 1], 108, 132);
		}
		if (page * 3 + 2 <= resultCount - 2) {
			sprites[12].drawFrame(g, resultPatterns[page * 3 + 2], Assets.offsetX + 6, Assets.offsetY + 156);
			sprites[12].drawFrame(g, 35, Assets.offsetX + 138, Assets.offsetY + 156);
			drawTwoDigits(g, resultValues[page * 3 + 2], 108, 162);
		}
		sprites[12].drawFrame(g, 0, Assets.offsetX + 6, Assets.offsetY + 210);
		drawTwoDigits(g, resultValues[resultCount - 1], 108, 216);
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
	 * seatTable[p][0] picks which npcSprites entry draws the avatar; opponents use frame 2, and
	 * the local player uses frame 0 shifted 12 pixels left.
	 */
	private static void drawAvatars(Graphics g)
	{
		npcSprites[seatTable[1][0]].drawFrame(g, 2, Assets.offsetX, Assets.offsetY);
		npcSprites[seatTable[2][0]].drawFrame(g, 2, Assets.offsetX, Assets.offsetY + 54);
		npcSprites[seatTable[3][0]].drawFrame(g, 2, Assets.offsetX, Assets.offsetY + 108);
		npcSprites[seatTable[0][0]].drawFrame(g, 0, Assets.offsetX - 12, Assets.offsetY + 162);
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
		drawNumber(g, shownTotals[1], 66, 12, 0);
		drawNumber(g, shownTotals[2], 66, 66, 0);
		drawNumber(g, shownTotals[3], 66, 120, 0);
		drawNumber(g, shownTotals[0], 66, 192, 0);
		// A delta of zero draws nothing, so a player with no change shows only the total.
		if (pendingDeltas[1] != 0) {
			drawNumber(g, pendingDeltas[1], 144, 12, scoreDeltas[1] > 0 ? 2 : 3);
		}
		if (pendingDeltas[2] != 0) {
			drawNumber(g, pendingDeltas[2], 144, 66, scoreDeltas[2] > 0 ? 2 : 3);
		}
		if (pendingDeltas[3] != 0) {
			drawNumber(g, pendingDeltas[3], 144, 120, scoreDeltas[3] > 0 ? 2 : 3);
		}
		if (pendingDeltas[0] != 0) {
			drawNumber(g, pendingDeltas[0], 144, 192, scoreDeltas[0] > 0 ? 2 : 3);
		}
		if (rankingShown) {
			Assets.sprites[2].drawFrame(g, 22, Assets.offsetX + 162, Assets.offsetY + 12);
			Assets.sprites[2].drawFrame(g, placeMarks[1], Assets.offsetX + 186, Assets.offsetY + 12);
			Assets.sprites[2].drawFrame(g, 27, Assets.offsetX + 210, Assets.offsetY + 12);
			Assets.sprites[2].drawFrame(g, 22, Assets.offsetX + 162, Assets.offsetY + 66);
			Assets.sprites[2].drawFrame(g, placeMarks[2], Assets.offsetX + 186, Assets.offsetY + 66);
			Assets.sprites[2].drawFrame(g, 27, Assets.offsetX + 210, Assets.offsetY + 66);
			Assets.sprites[2].drawFrame(g, 22, Assets.offsetX + 162, Assets.offsetY + 120);
			Assets.sprites[2].drawFrame(g, placeMarks[3], Assets.offsetX + 186, Assets.offsetY + 120);
			Assets.sprites[2].drawFrame(g, 27, Assets.offsetX + 210, Assets.offsetY + 120);
			Assets.sprites[2].drawFrame(g, 22, Assets.offsetX + 162, Assets.offsetY + 192);
			Assets.sprites[2].drawFrame(g, placeMarks[0], Assets.offsetX + 186, Assets.offsetY + 192);
			Assets.sprites[2].drawFrame(g, 27, Assets.offsetX + 210, Assets.offsetY + 192);
			if (startupOptions[1] == 1) {
				paintBonusMarkers(g, placeMarks);
			}
			if (stageCode == 7 || stageCode == 8 || stageCode == 9 || stageCode == 10) {
				paintBonusMarkers(g, placeMarks);
			}
		}
	}

	// Animated markers, revealed step by step as rankingTicks grows
	private void paintBonusMarkers(Graphics g, int[] frames)
	{
		// Frame 23 shows the first marker at once, while frame 24 waits until rankingTicks reaches
		// 4.
		for (int i = 0; i < 4; i++) {
			if (frames[i] == 23) {
				Assets.sprites[2].drawFrame(g, firstMarkerFrame, Assets.offsetX + 6 * markerPositions[i][0], Assets.offsetY + 6 * markerPositions[i][1]);
			}
		}
		if (rankingTicks >= 4) {
			for (int i = 0; i < 4; i++) {
				if (frames[i] == 24) {
					Assets.sprites[2].drawFrame(g, secondMarkerFrame, Assets.offsetX + 6 * markerPositions[i][0], Assets.offsetY + 6 * markerPositions[i][1]);
				}
			}
		}
		if (rankingTicks >= 10) {
			for (int i = 0; i <= 6; i++) {
				sprites[7].drawFrame(g, 23, Assets.offsetX, Assets.offsetY + 36 * i);
			}
		}
		if (rankingTicks >= 14) {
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
				Assets.sprites[2].drawFrame(g, 35, Assets.offsetX + 72, Assets.offsetY + 96 + 6 * leftMarkerRow);
				if (rankingTicks < 18) {
					return;
				}
				Assets.sprites[2].drawFrame(g, 36, Assets.offsetX + 120, Assets.offsetY + 96 + 6 * rightMarkerRow);
			} else {
				if (startupOptions[1] != 1) {
					return;
				}
				Assets.sprites[5].drawFrame(g, 0, Assets.offsetX + 30, Assets.offsetY + 96 + 6 * leftMarkerRow);
			}
		}
	}

/*
 * Paints the frames of a four-seat animation onto a Graphics canvas and copies seat values between
 * seatTable and the upperBracket and lowerBracket tables. Positions come from static tables on Task,
 * and frames come from the sprites and npcSprites sheets. Each draw method takes a step counter
 * (step) and picks sprites and offsets for that step, so callers advance the counter across
 * repaints. drawIntro and drawEnding rebuild the whole scene from drawIntroBackground on every
 * call. drawCallAnimation writes the shared animStep field, whose parity later picks a blinking
 * frame. updatePaths fills the tables and applyPaths copies them back into seatTable rows 1..3.
 */
/**
 * All draw coordinates are relative to Task.offsetX and Task.offsetY, so the whole scene moves
 * when those change.
 */

    /**
     * frame is the frame drawn at (72, 0). The top seats start at x -84 and 240, and the bottom
     * seats also start at -84 and 240. Once step enters a seat's window, its x comes from a Task
     * wave table. For example, step = 10 gives seat0X = SEAT0_SLIDE_X[8], seat1X = SEAT1_SLIDE_X[3],
     * seat2X = -84 and seat3X = 240.
     */
    private void drawIntro(Graphics g, int frame, int step)
    {
        drawIntroBackground(g);
        Task.drawSecondRow(g);
        sprites[7].drawFrame(g, frame, Task.offsetX + 72, Task.offsetY);
        short seat0X = -84;
        short seat1X = 240;
        short seat2X = -84;
        short seat3X = 240;
        // Seat 0 moves from step 0 and is held at SEAT0_SLIDE_X[8] after step 8. A negative step would
        // index SEAT0_SLIDE_X out of range.
        if(step <= 8)
            seat0X = Task.SEAT0_SLIDE_X[step];
        else
        if(step > 8)
            seat0X = Task.SEAT0_SLIDE_X[8];
        // For steps 7..16 the index is step - 7, so SEAT1_SLIDE_X needs at least ten entries for
        // step 16.
        if(step >= 7 && step <= 16)
            seat1X = Task.SEAT1_SLIDE_X[step - 7];
        else
        if(step > 16)
            seat1X = Task.SEAT1_SLIDE_X[9];
        // Seat 2 moves during steps 12..17 via SEAT2_SLIDE_X[0..5], then stays on SEAT2_SLIDE_X[5].
        if(step >= 12 && step <= 17)
            seat2X = Task.SEAT2_SLIDE_X[step - 12];
        else
        if(step > 17)
            seat2X = Task.SEAT2_SLIDE_X[5];
        // Seat 3 moves last, during steps 14..18 via SEAT3_SLIDE_X[0..4], then stays on
        // SEAT3_SLIDE_X[4].
        if(step >= 14 && step <= 18)
            seat3X = Task.SEAT3_SLIDE_X[step - 14];
        else
        if(step > 18)
            seat3X = Task.SEAT3_SLIDE_X[4];
        // Each seat draws frame 24 six pixels right of its x, then its tile 108 pixels higher. The
        // top pair sits at y 126/18 and the bottom pair at 216/108. seatTable[s][0] picks the
        // npcSprites sheet.
        sprites[7].drawFrame(g, 24, Task.offsetX + seat0X + 6, Task.offsetY + 126);
        npcSprites[seatTable[0][0]].drawFrame(g, 0, Task.offsetX + seat0X, Task.offsetY + 18);
        sprites[7].drawFrame(g, 24, Task.offsetX + seat1X + 6, Task.offsetY + 126);
        npcSprites[seatTable[1][0]].drawFrame(g, 0, Task.offsetX + seat1X, Task.offsetY + 18);
        sprites[7].drawFrame(g, 24, Task.offsetX + seat2X + 6, Task.offsetY + 216);
        npcSprites[seatTable[2][0]].drawFrame(g, 0, Task.offsetX + seat2X, Task.offsetY + 108);
        sprites[7].drawFrame(g, 24, Task.offsetX + seat3X + 6, Task.offsetY + 216);
        npcSprites[seatTable[3][0]].drawFrame(g, 0, Task.offsetX + seat3X, Task.offsetY + 108);
        // Nothing is drawn here before step 17. Step 17 shows frame 4. Steps 18..24 show frame 5,
        // alternating between y 144 on even steps and 150 on odd steps, and frame 5 stays at 144
        // afterwards.
        if(step == 17)
            sprites[7].drawFrame(g, 4, Task.offsetX + 84, Task.offsetY + 144);
        else
        if(step > 17 && step <= 24 && step % 2 == 0)
            sprites[7].drawFrame(g, 5, Task.offsetX + 84, Task.offsetY + 144);
        else
        if(step > 17 && step <= 24 && step % 2 == 1)
            sprites[7].drawFrame(g, 5, Task.offsetX + 84, Task.offsetY + 6 + 144);
        else
        if(step > 24)
            sprites[7].drawFrame(g, 5, Task.offsetX + 84, Task.offsetY + 144);
    }

    /**
     * Static, so it only touches Task and the shared sprite sheets. Frames 11..13 each appear only
     * when GameApp.nextRandom(0, 2) returns 0. The loop lays ten frame-20 sprites 24 px apart,
     * covering x 0..216 at y 120.
     */
    private static void drawIntroBackground(Graphics g)
    {
        GameApp.clipToScreen(g);
        sprites[7].drawFrame(g, 14, Task.offsetX, Task.offsetY + 54);
        sprites[7].drawFrame(g, 19, Task.offsetX, Task.offsetY + 96);
        if(GameApp.nextRandom(0, 2) == 0)
            sprites[7].drawFrame(g, 11, Task.offsetX, Task.offsetY + 30);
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
     * px, which gives a two-frame hop. For example, values {2,1,3,1} at step 26 flags seat 1 (not
     * seat 3) and then seat 0, with no lift because 26 is neither 25 nor 27.
     */
    private void drawEnding(Graphics g, int values[], int step)
    {
        // These ints act as booleans, and a seat flagged in an earlier stage stays flagged in
        // later ones.
        int seat0Flagged = 0;
        int seat1Flagged = 0;
        int seat2Flagged = 0;
        int seat3Flagged = 0;
        // Vertical lift per seat; it is 0 unless the current step is a hop step.
        int[] lift = {
            0, 0, 0, 0
        };
        if(step >= 13)
        {
            for(int seat = 0; seat <= 3; seat++)
            {
                // The break statements below mean each stage flags at most one seat: the
                // lowest-numbered one with the matching code.
                if(values[seat] != 1)
                    continue;
                if(seat == 0)
                {
                    seat0Flagged = 1;
                    if(step != 13 && step != 15)
                        break;
                    lift[0] = -6;
                    break;
                }
                if(seat == 1)
                {
                    seat1Flagged = 1;
                    if(step != 13 && step != 15)
                        break;
                    lift[1] = -6;
                    break;
                }
                if(seat == 2)
                {
                    seat2Flagged = 1;
                    if(step != 13 && step != 15)
                        break;
                    lift[2] = -6;
                    break;
                }
                // Only seat 3 reaches this point, because every earlier branch breaks.
                seat3Flagged = 1;
                if(step != 13 && step != 15)
                    break;
                lift[3] = -6;
                break;
            }

        }
        if(step >= 25)
        {
            for(int seat = 0; seat <= 3; seat++)
            {
                if(values[seat] != 2)
                    continue;
                if(seat == 0)
                {
                    seat0Flagged = 1;
                    if(step != 25 && step != 27)
                        break;
                    lift[seat] = -6;
                    break;
                }
                if(seat == 1)
                {
                    seat1Flagged = 1;
                    if(step != 25 && step != 27)
                        break;
                    lift[seat] = -6;
                    break;
                }
                if(seat == 2)
                {
                    seat2Flagged = 1;
                    if(step != 25 && step != 27)
                        break;
                    lift[seat] = -6;
                    break;
                }
                if(seat == 3)
                {
                    seat3Flagged = 1;
                    if(step != 25 && step != 27)
                        break;
                    lift[seat] = -6;
                    break;
                }
            }

        }
        if(step >= 34)
        {
            for(int seat = 0; seat <= 3; seat++)
            {
                if(values[seat] != 3)
                    continue;
                if(seat == 0)
                {
                    seat0Flagged = 1;
                    if(step != 34 && step != 36)
                        break;
                    lift[seat] = -6;
                    break;
                }
                if(seat == 1)
                {
                    seat1Flagged = 1;
                    if(step != 34 && step != 36)
                        break;
                    lift[seat] = -6;
                    break;
                }
                if(seat == 2)
                {
                    seat2Flagged = 1;
                    if(step != 34 && step != 36)
                        break;
                    lift[seat] = -6;
                    break;
                }
                if(seat == 3)
                {
                    seat3Flagged = 1;
                    if(step != 34 && step != 36)
                        break;
                    lift[seat] = -6;
                    break;
                }
            }

        }
        // The background is drawn after the flags are computed but before anything else, so every
        // later sprite is drawn over it.
        drawIntroBackground(g);
        for(int row = 0; row <= 6; row++)
            sprites[7].drawFrame(g, 23, Task.offsetX, Task.offsetY + row * 36);

        sprites[7].drawFrame(g, 24, Task.offsetX + (36 + 6), Task.offsetY + 120);
        sprites[7].drawFrame(g, 24, Task.offsetX + 126, Task.offsetY + 120);
        sprites[7].drawFrame(g, 24, Task.offsetX + 6, Task.offsetY + 210);
        sprites[7].drawFrame(g, 24, Task.offsetX + 162, Task.offsetY + 210);
        // Before step 11, step % 4 cycles frames 15..18 through the four seat positions, one
        // position per step.
        if(step < 11)
            if(step % 4 == 0)
            {
                sprites[7].drawFrame(g, 15, Task.offsetX + 36, Task.offsetY - 24);
                sprites[7].drawFrame(g, 16, Task.offsetX + 36, Task.offsetY + 60);
            } else
            if(step % 4 == 1)
            {
                sprites[7].drawFrame(g, 15, Task.offsetX, Task.offsetY + 66);
                sprites[7].drawFrame(g, 16, Task.offsetX, Task.offsetY + 150);
            } else
            if(step % 4 == 2)
            {
                sprites[7].drawFrame(g, 17, Task.offsetX + 162, Task.offsetY - 24);
                sprites[7].drawFrame(g, 18, Task.offsetX + 126, Task.offsetY + 60);
            } else
            if(step % 4 == 3)
            {
                sprites[7].drawFrame(g, 17, Task.offsetX + 198, Task.offsetY + 66);
                sprites[7].drawFrame(g, 18, Task.offsetX + 162, Task.offsetY + 150);
            }
        // A flagged seat gets the same overlay pair drawn 1 px left of the cycling position, and
        // it stays there after step 11.
        if(seat0Flagged != 0)
        {
            sprites[7].drawFrame(g, 15, Task.offsetX + (36 - 1), Task.offsetY - 24);
            sprites[7].drawFrame(g, 16, Task.offsetX + (36 - 1), Task.offsetY + 60);
        }
        // The tile is drawn after its overlay pair but before the marker sprites, so the markers
        // appear on top of it.
        npcSprites[seatTable[0][0]].drawFrame(g, 0, Task.offsetX + 36, Task.offsetY + lift[0] + 12);
        if(seat0Flagged != 0)
        {
            sprites[7].drawFrame(g, 0, Task.offsetX + 18, Task.offsetY + 90);
            // The seat's code doubles as the frame index, so codes 1..3 show frames 1..3 beside
            // frame 0.
            sprites[7].drawFrame(g, values[0], Task.offsetX + 60, Task.offsetY + 84);
        }
        if(seat1Flagged != 0)
        {
            sprites[7].drawFrame(g, 17, Task.offsetX + (162 - 1), Task.offsetY - 24);
            sprites[7].drawFrame(g, 18, Task.offsetX + (126 - 1), Task.offsetY + 60);
        }
        npcSprites[seatTable[1][0]].drawFrame(g, 0, Task.offsetX + 120, Task.offsetY + lift[1] + 12);
        if(seat1Flagged != 0)
        {
            sprites[7].drawFrame(g, 0, Task.offsetX + 108, Task.offsetY + 90);
            sprites[7].drawFrame(g, values[1], Task.offsetX + 150, Task.offsetY + 84);
        }
        if(seat2Flagged != 0)
        {
            sprites[7].drawFrame(g, 15, Task.offsetX - 1, Task.offsetY + 66);
            sprites[7].drawFrame(g, 16, Task.offsetX - 1, Task.offsetY + 150);
        }
        npcSprites[seatTable[2][0]].drawFrame(g, 0, Task.offsetX, Task.offsetY + lift[2] + 102);
        if(seat2Flagged != 0)
        {
            sprites[7].drawFrame(g, 0, Task.offsetX - 12, Task.offsetY + 180);
            sprites[7].drawFrame(g, values[2], Task.offsetX + 30, Task.offsetY + 174);
        }
        if(seat3Flagged != 0)
        {
            sprites[7].drawFrame(g, 17, Task.offsetX + (198 - 1), Task.offsetY + 66);
            sprites[7].drawFrame(g, 18, Task.offsetX + (162 - 1), Task.offsetY + 150);
        }
        npcSprites[seatTable[3][0]].drawFrame(g, 0, Task.offsetX + 156, Task.offsetY + lift[3] + 102);
        if(seat3Flagged != 0)
        {
            sprites[7].drawFrame(g, 0, Task.offsetX + 138, Task.offsetY + 180);
            sprites[7].drawFrame(g, values[3], Task.offsetX + 180, Task.offsetY + 174);
        }
    }

    /**
     * seat indexes Task.SLOT_POSITIONS and SLOT_ICON_POSITIONS, and otherSeat is the seat passed to
     * the late panel. Steps up to 3 draw markers, steps 4..13 draw a panel, and later steps set
     * animStep to 25 or 26 rather than drawing. The method reads winnerSeat and both reads and
     * writes animStep.
     */
    private void drawCallAnimation(Graphics g, int kind, int seat, int otherSeat, int step)
    {
        // Kind 9 skips the base frame 16.
        if(step <= 3 && kind != 9)
            sprites[1].drawFrame(g, 16, Task.offsetX + Task.SLOT_POSITIONS[seat][0], Task.offsetY + Task.SLOT_POSITIONS[seat][1]);
        int shift = 0;
        // For kinds 6 and 8, shift moves both their extra sprite and the marker below 12 px left.
        if(kind == 6 || kind == 8)
        {
            shift = -12;
            if(kind == 6)
                sprites[1].drawFrame(g, 15, (Task.offsetX + Task.SLOT_ICON_POSITIONS[seat][0]) - 12, Task.offsetY + Task.SLOT_ICON_POSITIONS[seat][1]);
            else
            if(animStep <= 3)
                sprites[1].drawFrame(g, 14, (Task.offsetX + Task.SLOT_ICON_POSITIONS[seat][0]) - 12, Task.offsetY + Task.SLOT_ICON_POSITIONS[seat][1]);
        }
        // Kinds 0..4 map to frames 6..10, kind 7 to frame 8 and kind 8 to frame 14. Kinds 5, 6 and
        // 9 draw no marker here.
        if(step <= 3)
            if(kind == 0)
                sprites[1].drawFrame(g, kind + 6, Task.offsetX + Task.SLOT_ICON_POSITIONS[seat][0] + shift, Task.offsetY + Task.SLOT_ICON_POSITIONS[seat][1]);
            else
            if(kind == 1)
                sprites[1].drawFrame(g, kind + 6, Task.offsetX + Task.SLOT_ICON_POSITIONS[seat][0] + shift, Task.offsetY + Task.SLOT_ICON_POSITIONS[seat][1]);
            else
            if(kind == 2)
                sprites[1].drawFrame(g, kind + 6, Task.offsetX + Task.SLOT_ICON_POSITIONS[seat][0] + shift, Task.offsetY + Task.SLOT_ICON_POSITIONS[seat][1]);
            else
            if(kind == 3)
                sprites[1].drawFrame(g, kind + 6, Task.offsetX + Task.SLOT_ICON_POSITIONS[seat][0] + shift, Task.offsetY + Task.SLOT_ICON_POSITIONS[seat][1]);
            else
            if(kind == 4)
                sprites[1].drawFrame(g, kind + 6, Task.offsetX + Task.SLOT_ICON_POSITIONS[seat][0] + shift, Task.offsetY + Task.SLOT_ICON_POSITIONS[seat][1]);
            else
            if(kind == 7)
                sprites[1].drawFrame(g, kind + 1, Task.offsetX + Task.SLOT_ICON_POSITIONS[seat][0] + shift, Task.offsetY + Task.SLOT_ICON_POSITIONS[seat][1]);
            else
            if(kind == 8)
                sprites[1].drawFrame(g, 14, Task.offsetX + Task.SLOT_ICON_POSITIONS[seat][0] + shift, Task.offsetY + Task.SLOT_ICON_POSITIONS[seat][1]);
        // This sets animStep to 26 when Task.hintsOn is false; the branches below may still
        // overwrite it with 25.
        if(!Task.hintsOn && step >= 3)
            animStep = 26;
        // Kinds 0..4 show panel kind during steps 4..13. Kind 3 then sets animStep to 25. The other
        // kinds show panel kind + 5 for otherSeat during steps 15..24, so step 14 draws nothing.
        if(kind < 5)
        {
            if(step > 3 && step <= 13)
                drawCallPanel(g, kind, seat);
            if(kind == 3 && step > 13)
                animStep = 25;
            if(step > 14 && step < 25 && kind != 3)
                drawCallPanel(g, kind + 5, otherSeat);
        }
        if(kind == 7)
        {
            if(step > 3 && step <= 13)
                drawCallPanel(g, 2, seat);
            if(step > 13)
                animStep = 25;
        }
        if(kind == 8)
        {
            if(step > 3 && step <= 13)
                drawCallPanel(g, 4, seat);
            if(step > 13)
                animStep = 25;
            // While winnerSeat is 0 in the early steps, the parity of animStep alternates frames 7
            // and 8 at x 210.
            if(step <= 3 && winnerSeat == 0)
                if(animStep % 2 == 0)
                    sprites[9].drawFrame(g, 7, Task.offsetX + 210, Task.offsetY);
                else
                    sprites[9].drawFrame(g, 8, Task.offsetX + 210, Task.offsetY);
        }
        // Kind 9 acts only while Task.hintsOn is true: steps 0..9 show panel 10, and later steps
        // set animStep to 26.
        if(kind == 9 && Task.hintsOn)
            if(step >= 0 && step < 10)
                drawCallPanel(g, kind + 1, seat);
            else
            if(step >= 10)
                animStep = 26;
    }

    /**
     * seat must be 0..3, because seatTable has four rows. It places one of sprites[9] frames 0..3
     * at that seat's spot and picks the Task.NPC_SPEECH entry through seatTable[seat][0]. Row
     * panel of that entry supplies 11 frames: entry 0 is drawn from Task.spriteSets[3] at (60,
     * 108), and entries 1..10 from Task.spriteSets[4] at Task.SPEECH_GLYPH_POSITIONS[1..10].
     * drawCallAnimation passes panel values up to 10.
     */
    private static void drawCallPanel(Graphics g, int panel, int seat)
    {
        sprites[9].drawFrame(g, 4, Task.offsetX + 36, Task.offsetY + 90);
        if(seat == 0)
            sprites[9].drawFrame(g, 0, Task.offsetX + 138, Task.offsetY + 180);
        else
        if(seat == 1)
            sprites[9].drawFrame(g, 1, Task.offsetX + 198, Task.offsetY + 96);
        else
        if(seat == 2)
            sprites[9].drawFrame(g, 2, Task.offsetX + 84, Task.offsetY + 72);
        else
        if(seat == 3)
            sprites[9].drawFrame(g, 3, Task.offsetX + 24, Task.offsetY + 96);
        Task.spriteSets[3].drawFrame(g, Task.NPC_SPEECH[seatTable[seat][0]][panel][0], Task.offsetX + 60, Task.offsetY + 108);
        for(int row = 1; row <= 10; row++)
            Task.spriteSets[4].drawFrame(g, Task.NPC_SPEECH[seatTable[seat][0]][panel][row], Task.offsetX + Task.SPEECH_GLYPH_POSITIONS[row][0], Task.offsetY + Task.SPEECH_GLYPH_POSITIONS[row][1]);

    }

    /**
     * Steps 12 and above draw nothing. Below 12, three layers are drawn at
     * Task.DRAWN_TILE_PATHS[0..2][step], and the middle one shows the face from hands[16][0].
     */
    private void drawDrawnTile(Graphics g, int step)
    {
        if(step < 12)
        {
            sprites[9].drawFrame(g, 5, Task.offsetX + Task.DRAWN_TILE_PATHS[0][step][0], Task.offsetY + Task.DRAWN_TILE_PATHS[0][step][1]);
            drawTileFaceBig(g, hands[16][0], Task.offsetX + Task.DRAWN_TILE_PATHS[1][step][0], Task.offsetY + Task.DRAWN_TILE_PATHS[1][step][1], 0);
            sprites[9].drawFrame(g, 6, (Task.offsetX + Task.DRAWN_TILE_PATHS[2][step][0]), Task.offsetY + Task.DRAWN_TILE_PATHS[2][step][1]);
        }
    }

    /**
     * The loop runs for i = 0..13 with a GameApp.waitFrame(100L) call before each increment, so
     * tick ends at 14 unless other code writes it meanwhile.
     */
    private void runDrawAnimation()
    {
        tick = 0;
        for(int i = 0; i <= 13; i++)
        {
            GameApp.waitFrame(100L);
            tick++;
        }

    }

// Stores the current seat assignments into the path tables for the active game type.
private static void updatePaths(boolean won, int marks[])
{
    // marks holds a code for each of seats 1..3, and marks[0] is never read. Codes 23 to 26 decide
    // which table cell receives that seat's seatTable value.
    if(won)
    {
        if(stageCode == 6)
        {
            upperBracket[1][0] = seatTable[0][0];
            // There is no break here, so if several seats carry code 23 or 24, the
            // highest-numbered one ends up in upperBracket[1][1].
            for(int seat = 1; seat <= 3; seat++)
                if(marks[seat] == 23 || marks[seat] == 24)
                    upperBracket[1][1] = seatTable[seat][0];
                else
                if(marks[seat] == 25)
                    lowerBracket[2][0] = seatTable[seat][0];
                else
                if(marks[seat] == 26)
                    lowerBracket[2][1] = seatTable[seat][0];

        } else
        if(stageCode == 7)
        {
            upperBracket[0][0] = seatTable[0][0];
            // This loop breaks, so the lowest-numbered seat with code 23 or 24 wins.
            for(int seat = 1; seat <= 3; seat++)
                if(marks[seat] == 23 || marks[seat] == 24)
                {
                    upperBracket[0][1] = seatTable[seat][0];
                    break;
                }

            // Columns 2 and 3 are copied from lowerBracket[2] rather than taken from seats.
            upperBracket[0][2] = lowerBracket[2][2];
            upperBracket[0][3] = lowerBracket[2][3];
        } else
        if(stageCode == 9)
        {
            lowerBracket[1][0] = seatTable[0][0];
            for(int seat = 1; seat <= 3; seat++)
                if(marks[seat] == 23 || marks[seat] == 24)
                {
                    lowerBracket[1][1] = seatTable[seat][0];
                    break;
                }

            // Columns 2 and 3 are copied from upperBracket[1], so they must already hold values from
            // an earlier call.
            lowerBracket[1][2] = upperBracket[1][2];
            lowerBracket[1][3] = upperBracket[1][3];
        } else
        if(stageCode == 10)
        {
            upperBracket[0][0] = seatTable[0][0];
            for(int seat = 1; seat <= 3; seat++)
                if(marks[seat] == 23 || marks[seat] == 24)
                {
                    upperBracket[0][1] = seatTable[seat][0];
                    break;
                }

        }
    } else
    if(stageCode == 6)
    {
        lowerBracket[2][0] = seatTable[0][0];
        // With won false, code 23 writes upperBracket[0][2] and code 24 writes upperBracket[0][3], so
        // the two codes fill separate cells.
        for(int seat = 1; seat <= 3; seat++)
            if(marks[seat] == 23)
                upperBracket[0][2] = seatTable[seat][0];
            else
            if(marks[seat] == 24)
                upperBracket[0][3] = seatTable[seat][0];
            else
            if(marks[seat] == 25 || marks[seat] == 26)
                lowerBracket[2][1] = seatTable[seat][0];

    } else
    if(stageCode == 7)
    {
        lowerBracket[1][0] = seatTable[0][0];
        for(int seat = 1; seat <= 3; seat++)
        {
            if(marks[seat] == 23)
                upperBracket[0][2] = seatTable[seat][0];
            else
            if(marks[seat] == 24)
                upperBracket[0][3] = seatTable[seat][0];
            // This is a separate if, but a seat's code cannot be both 23/24 and 25/26, so at most
            // one cell is written per seat.
            if(marks[seat] == 25 || marks[seat] == 26)
                lowerBracket[1][1] = seatTable[seat][0];
        }

        lowerBracket[1][2] = lowerBracket[2][2];
        lowerBracket[1][3] = lowerBracket[2][3];
    }
}

// Restores seats 1..3 from the path table that belongs to the active game type.
private static void applyPaths()
{
    // Each game type reads a different row. Type 7 reads upperBracket[1], type 8 upperBracket[0],
    // type 9 lowerBracket[2] and type 10 lowerBracket[1]. Column 0 is never read back, so seat 0
    // keeps its value.
    if(stageCode == 7)
    {
        for(int seat = 1; seat <= 3; seat++)
            seatTable[seat][0] = upperBracket[1][seat];

    } else
    if(stageCode == 8)
    {
        for(int seat = 1; seat <= 3; seat++)
            seatTable[seat][0] = upperBracket[0][seat];

    } else
    if(stageCode == 9)
    {
        for(int seat = 1; seat <= 3; seat++)
            seatTable[seat][0] = lowerBracket[2][seat];

    } else
    if(stageCode == 10)
    {
        for(int seat = 1; seat <= 3; seat++)
            seatTable[seat][0] = lowerBracket[1][seat];

    }
}

    /**
     * Delegates to sortColumn, passing 16 as its third argument.
     */
    private void sortWithSpare(int seat, int from)
    {
        sortColumn(seat, from, 16);
    }

/*
 * Runs the turn loop of a four-seat tile game in which each seat is one column of the hands grid:
 * rows concealedStart up to 15 hold that seat's concealed tiles, and row 16 holds a freshly drawn
 * or claimed tile. playComputerTurn draws into row 16 on one call, and on the next it discards
 * through discardTile and asks findWinningSeat, checkPongClaim and checkKongClaim whether another
 * seat can finish with the discard or claim it. handleKey carries out the option seat 0 confirms.
 * Discards stack up in discards, and a claim moves tiles into a meld at the front of the seat's
 * area, raises concealedStart by three and pops that stack. declareWin ends a hand, and hasDrawn
 * tells every step whether the seat to move has already drawn (1) or not (0).
 */
/**
 * Exchange sort, ascending, of one seat's rows from through to inclusive; the inner bound to + 1
 * is what includes row to, so sortColumn(seat, concealedStart[seat], 16) also orders the spare row
 * into the hand.
 */
private void sortColumn(int seat, int from, int to) {
        for (int row = from; row < to; row++) {
            for (int other = row + 1; other < to + 1; other++) {
                if (hands[row][seat] > hands[other][seat]) {
                    int tmp = hands[row][seat];
                    hands[row][seat] = hands[other][seat];
                    hands[other][seat] = tmp;
                }
            }
        }
    }

    // Column 5 searches groupedTiles instead of the hands grid.
private int findIndex(int column, int value, int from, int to) {
        // Returns the first row in from..to inclusive whose value matches, or -1 when none matches
        // or when from is past to.
        if (column == 5) {
            for (int k = from; k <= to; k++) {
                if (groupedTiles[k] == value) {
                    return k;
                }
            }
        } else {
            for (int k = from; k <= to; k++) {
                if (hands[k][column] == value) {
                    return k;
                }
            }
        }
        return -1;
    }

private int countMatches(int column, int value, int from, int to) {
        int count = 0;
        // Counts over from..to inclusive; column 5 reads groupedTiles, columns below 5 read hands,
        // and any other column gives 0 without reading anything.
        if (column == 5) {
            for (int k = from; k <= to; k++) {
                if (groupedTiles[k] == value) {
                    count++;
                }
            }
        } else if (column < 5 && column >= 0) {
            for (int k = from; k <= to; k++) {
                if (hands[k][column] == value) {
                    count++;
                }
            }
        }
        return count;
    }

/**
 * Called repeatedly, it alternates between a draw (hasDrawn 0) and a discard-and-claim round
 * (hasDrawn 1), returning early whenever the step must wait for input, a claim or an animation.
 */
private void playComputerTurn() {
        if (bonusDrawn) {
            // After a value above 39 was drawn, this call only clears bonusDrawn and then falls
            // through to hasDrawn = 0, so the following call draws a replacement.
            bonusDrawn = false;
        } else {
            if (hasDrawn == 0) {
                hasDrawn = 1;
                // The draw always goes to row 16, so rows concealedStart..15 stay untouched until
                // discardTile runs.
                hands[16][turn] = drawFromWall();
                currentTile = hands[16][turn];
                // Values above 39 are not kept as playable tiles: they are appended to the seat's
                // bonusTiles column, and bonusDrawn makes a replacement draw happen two calls
                // later.
                if (hands[16][turn] > 39) {
                    bonusTiles[0][turn]++;
                    bonusTiles[bonusTiles[0][turn]][turn] = hands[16][turn];
                    bonusDrawn = true;
                    // The eighth such value ends the hand for the drawing seat at once;
                    // discardSeat -1 makes declareWin count a seat-0 win as a self-draw.
                    if (bonusTiles[0][turn] == 8) {
                        declareWin(turn);
                        discardSeat = -1;
                    } else if (hasBonusWin()) {
                        declareWin(turn);
                    }
                    if (wallRemaining == 0) {
                        phase = 11;
                        tick = 0;
                        return;
                    }
                }
                // Returning here keeps hasDrawn at 1, so the next call goes on to the discard half
                // below.
                return;
            }
            // The drawn tile may complete the hand, and startupOptions[0] decides whether the seat
            // takes the win: with 0 it needs nextRandom(0, 4) to give 0, with 1 it needs
            // nextRandom(0, 2) to give 0, and any other value always wins.
            if (hasWinningHand()) {
                if (startupOptions[0] == 0) {
                    if (GameApp.nextRandom(0, 4) == 0) {
                        declareWin(turn);
                        discardSeat = -1;
                        return;
                    }
                    return;
                }
                if (startupOptions[0] == 1) {
                    if (GameApp.nextRandom(0, 2) == 0) {
                        declareWin(turn);
                        discardSeat = -1;
                        return;
                    }
                    return;
                }
                declareWin(turn);
                discardSeat = -1;
                return;
            }
            if (hasKongOption()) {
                // An early return with pendingClaim 3 leaves hasDrawn at 1, which holds the seat on
                // its drawn tile.
                pendingClaim = 3;
                return;
            }
            if (!autoPlay) {
                Sound.stopCurrent();
                sounds[8].play(1);
            }
            // discardTile discards and clears hasDrawn; discardSeat then records the discarding
            // seat, which declareWin uses to tell a win on a discard from a self-draw.
            discardTile();
            shownTurn = turn;
            discardSeat = turn;
            int winningSeat = findWinningSeat();
            boolean chowClaimed = false;
            // Seat 0 is left out here because its win waits for the prompt through canWin. Seats 1
            // to 3 take the tile by chance: with seatTable columns 5 and 1 both set and countWaits
            // below 6, a count of 5 needs an even nextRandom(0, 10) and a lower count lets
            // startupOptions[0] decide as above; without both flags, nextRandom(0, 4) must give 0.
            if (winningSeat != -1 && winningSeat != 0) {
                if (seatTable[winningSeat][5] == 1 && seatTable[winningSeat][1] == 1) {
                    if (countWaits(winningSeat) < 6) {
                        if (countWaits(winningSeat) == 5) {
                            if (GameApp.nextRandom(0, 10) % 2 == 0) {
                                declareWin(winningSeat);
                            }
                        } else if (startupOptions[0] == 0) {
                            if (GameApp.nextRandom(0, 4) == 0) {
                                declareWin(winningSeat);
                            }
                        } else if (startupOptions[0] != 1) {
                            declareWin(winningSeat);
                        } else if (GameApp.nextRandom(0, 2) == 0) {
                            declareWin(winningSeat);
                        }
                    }
                } else if (GameApp.nextRandom(0, 4) == 0) {
                    declareWin(winningSeat);
                }
            }
            // declareWin sets phase 12, so a hand won on this discard stops the round here.
            if (phase == 12) {
                return;
            }
            boolean pongClaimed = checkPongClaim(winningSeat);
            boolean kongClaimed = checkKongClaim(winningSeat);
            // checkChowClaim is asked only when no two-copy claim was found, or when seat 3 is
            // in turn with canPong set.
            if (turn == 3 && canPong || !pongClaimed) {
                chowClaimed = checkChowClaim();
            }
            // Any option flag means the prompt for seat 0 is open, so the turn must not advance
            // until handleKey resolves it.
            if (canChow || canKong || canPong || canWin) {
                return;
            }
            if (canDeclareReady) {
                return;
            }
            if (pongClaimed || kongClaimed || chowClaimed) {
                return;
            }
            // The increment happens before the modulo, so seat 3 passes to seat 0; claimSeat -1
            // clears any pending claimant.
            turn = ++turn % 4;
            claimSeat = -1;
        }
        hasDrawn = 0;
    }

/**
 * Ends the hand with seat as the winner and updates the Task.playerState tallies; pendingClaim 5 is
 * set only for seats other than 0.
 */
private void declareWin(int seat) {
        int[] saved = new int[17];
        if (seat != 0) {
            pendingClaim = 5;
        }
        phase = 12;
        animating = true;
        // hasDrawn 0 means the winning tile is the latest discard, so it is copied into row 16;
        // hasDrawn 1 means the seat drew it, and discardSeat -1 records that.
        if (hasDrawn == 0) {
            hands[16][seat] = discards[discards[0]];
            currentTile = hands[16][seat];
        } else {
            discardSeat = -1;
        }
        // The column is copied before scoreHand and written back after it, so the seat's rows
        // end exactly as they were, whatever scoreHand changes.
        for (int k = 0; k < 17; k++) {
            saved[k] = hands[k][seat];
        }
        this.winnerSeat = seat;
        turn = seat;
        hasDrawn = 1;
        scoreHand();
        Task.playerState.handsWon++;
        // A seat-0 win adds to playerWins, and to playerSelfDrawWins when discardSeat is -1; a
        // win by another seat on a tile that seat 0 discarded (discardSeat 0) adds to playerDealIns.
        if (this.winnerSeat == 0) {
            Task.playerState.playerWins++;
            if (discardSeat == -1) {
                Task.playerState.playerSelfDrawWins++;
            }
        } else if (discardSeat == 0) {
            Task.playerState.playerDealIns++;
        }
        for (int k = 0; k < 17; k++) {
            hands[k][seat] = saved[k];
        }
    }

/**
 * Passes the deal to the next seat mod 4; after four passes handInRound resets, roundWind
 * steps 0 to 1 to 2 to 3 and back to 0, and roundIndex rises by one. Example: handInRound 3
 * and roundWind 3 become handInRound 0 and roundWind 0.
 */
private static void nextRound() {
        Task.playerState.handInRound++;
        Task.playerState.dealerRepeats = 0;
        Task.playerState.dealer = (Task.playerState.dealer + 1) % 4;
        if (Task.playerState.handInRound >= 4) {
            Task.playerState.handInRound = 0;
            Task.playerState.roundWind = Task.playerState.roundWind >= 3 ? 0 : Task.playerState.roundWind + 1;
            roundIndex++;
        }
    }

/**
 * Discards one tile for the seat in turn, moves the drawn tile from row 16 into the freed row, and
 * pushes the discard onto discards.
 */
private void discardTile() {
        currentTile = hands[16][turn];
        int slot = -1;
        // Unless seatTable column 1 is set, the seat sorts its concealed rows together with row 16
        // and chooseDiscard picks a row; a negative pick, or the flag, discards the drawn tile
        // itself.
        if (seatTable[turn][1] != 1) {
            sortColumn(turn, concealedStart[turn], 16);
            slot = chooseDiscard(turn);
        }
        if (slot < 0) {
            slot = 16;
        }
        // Only seats 1 to 3 record their discards in seatDiscards, each with its own counter; seat
        // 0 writes nothing here.
        switch (turn) {
            case 1:
                seatDiscards[turn][discardCount1] = hands[slot][turn];
                discardCount1++;
                break;
            case 2:
                seatDiscards[turn][discardCount2] = hands[slot][turn];
                discardCount2++;
                break;
            case 3:
                seatDiscards[turn][discardCount3] = hands[slot][turn];
                discardCount3++;
                break;
            default:
                break;
        }
        discards[0]++;
        discards[discards[0]] = hands[slot][turn];
        // When slot is 16 this copies the row onto itself, which leaves the hand as it was before
        // the draw.
        hands[slot][turn] = hands[16][turn];
        hasDrawn = 0;
        // Row 16 is left out of the sort because the hand is back to rows concealedStart..15.
        sortColumn(turn, concealedStart[turn], 15);
        // The first time a flagged seat discards, countWaits decides: at least 1 sets readyDeclared
        // and starts animKind 3, while 0 clears the seatTable flag instead.
        if (seatTable[turn][1] == 1 && readyDeclared[turn] == 0) {
            if (countWaits(turn) >= 1) {
                readyDeclared[turn] = 1;
                animSeat = turn;
                animating = true;
                animKind = 3;
                if (!autoPlay) {
                    sounds[1].play(1);
                    return;
                }
            } else {
                seatTable[turn][1] = 0;
            }
        }
    }

private static void randomizeOpponents() {
        // Shuffled entries go out in seat order, one per seat; an entry equal to picks[0]
        // is skipped by one extra deckPos++. The eight entries are distinct, so at most one skip
        // happens and seven seats never read past index 7. Example: a shuffle starting {3, 5, ...}
        // with picks[0] 3 gives seat 1 the value 5.
        int[] deck = {0, 1, 2, 3, 4, 5, 6, 7};
        int deckPos = 0;
        GameApp.shuffle(deck);
        for (int seat = 1; seat <= 7; seat++) {
            if (seat <= 3) {
                if (deck[deckPos] == picks[0]) {
                    deckPos++;
                }
                picks[seat] = deck[deckPos];
            } else {
                // Seats 4 to 7 fill upperBracket[1][2], upperBracket[1][3], lowerBracket[2][2] and
                // lowerBracket[2][3], and only while startupOptions[1] is 0; otherwise they use no
                // deck entry.
                if (startupOptions[1] != 0) {
                    continue;
                }
                if (deck[deckPos] != picks[0]) {
                    if (seat == 4) {
                        upperBracket[1][2] = deck[deckPos];
                    } else if (seat == 5) {
                        upperBracket[1][3] = deck[deckPos];
                    } else if (seat == 6) {
                        lowerBracket[2][2] = deck[deckPos];
                    } else if (seat == 7) {
                        lowerBracket[2][3] = deck[deckPos];
                    }
                    // The continue skips the shared increment at the end of the loop, so this
                    // branch also advances deckPos exactly once.
                    deckPos++;
                    continue;
                }
                deckPos++;
                if (seat == 4) {
                    upperBracket[1][2] = deck[deckPos];
                } else if (seat == 5) {
                    upperBracket[1][3] = deck[deckPos];
                } else if (seat == 6) {
                    lowerBracket[2][2] = deck[deckPos];
                } else if (seat == 7) {
                    lowerBracket[2][3] = deck[deckPos];
                }
            }
            deckPos++;
        }
        // Seat 0's row is copied too, so picks[0] must already be a valid Assets.flagTable index.
        for (int seat = 0; seat <= 3; seat++) {
            for (int k = 0; k <= 5; k++) {
                seatTable[seat][k] = Assets.flagTable[picks[seat]][k];
            }
        }
    }

private static void randomizeEvenOpponents() {
        // Does the same as randomizeOpponents with only the four even rows and only seats 1 to 3;
        // when picks[0] is one of them, the other three fill the seats exactly. No upperBracket or
        // lowerBracket entry is written.
        int[] deck = {0, 2, 4, 6};
        int deckPos = 0;
        GameApp.shuffle(deck);
        for (int seat = 1; seat <= 3; seat++) {
            if (seat <= 3) {
                if (deck[deckPos] == picks[0]) {
                    deckPos++;
                }
                picks[seat] = deck[deckPos];
                deckPos++;
            }
        }
        for (int seat = 0; seat <= 3; seat++) {
            for (int k = 0; k <= 5; k++) {
                seatTable[seat][k] = Assets.flagTable[picks[seat]][k];
            }
        }
    }

    // Moves the last discarded tile and two neighbours into a run at the start of the seat's open area.
private void claimChow(int seat) {
        // The claimed tile is the top of the discard stack.
        int tile = discards[discards[0]];
        int hasTwoBelow = 0;
        int hasOneBelow = 0;
        for (int row = concealedStart[seat]; row < 16; row++) {
            int value = hands[row][seat];
            // The tile % 10 guards keep each neighbour in the same ten: tile 21 has units digit 1,
            // so a 19 is never taken as tile - 2.
            if (tile % 10 > 1 && tile - value == 2) {
                hasTwoBelow = 1;
            }
            if (tile % 10 > 0 && tile - value == 1) {
                hasOneBelow = 1;
            }
        }
        // The lower run is preferred: tile-2 and tile-1 when both are held, else tile-1 and
        // tile+1, else tile+1 and tile+2. The claimed tile always goes to the middle row, so tile
        // 23 with 21 and 22 held stores 21, 23, 22 from concealedStart.
        if (hasOneBelow != 0) {
            if (hasTwoBelow != 0) {
                // Each neighbour found is overwritten with the tile now in its target row, which
                // moves that tile out of the way; the second search starts one row later, so the
                // first placement is not found again.
                for (int k = concealedStart[seat]; k < 16; k++) {
                    if (hands[k][seat] == tile - 2) {
                        hands[k][seat] = hands[concealedStart[seat]][seat];
                        break;
                    }
                }
                for (int k = concealedStart[seat] + 1; k < 16; k++) {
                    if (hands[k][seat] == tile - 1) {
                        hands[k][seat] = hands[concealedStart[seat] + 1][seat];
                        break;
                    }
                }
                // Row 16 keeps the tile about to be overwritten at concealedStart + 2, so no tile
                // is lost.
                hands[16][seat] = hands[concealedStart[seat] + 2][seat];
                hands[concealedStart[seat]][seat] = tile - 2;
                hands[concealedStart[seat] + 1][seat] = tile;
                hands[concealedStart[seat] + 2][seat] = tile - 1;
            } else {
                for (int k = concealedStart[seat]; k < 16; k++) {
                    if (hands[k][seat] == tile - 1) {
                        hands[k][seat] = hands[concealedStart[seat]][seat];
                        break;
                    }
                }
                for (int k = concealedStart[seat] + 1; k < 16; k++) {
                    if (hands[k][seat] == tile + 1) {
                        hands[k][seat] = hands[concealedStart[seat] + 1][seat];
                        break;
                    }
                }
                hands[16][seat] = hands[concealedStart[seat] + 2][seat];
                hands[concealedStart[seat]][seat] = tile - 1;
                hands[concealedStart[seat] + 1][seat] = tile;
                hands[concealedStart[seat] + 2][seat] = tile + 1;
            }
        } else {
            for (int k = concealedStart[seat]; k < 16; k++) {
                if (hands[k][seat] == tile + 1) {
                    hands[k][seat] = hands[concealedStart[seat]][seat];
                    break;
                }
            }
            for (int k = concealedStart[seat] + 1; k < 16; k++) {
                if (hands[k][seat] == tile + 2) {
                    hands[k][seat] = hands[concealedStart[seat] + 1][seat];
                    break;
                }
            }
            hands[16][seat] = hands[concealedStart[seat] + 2][seat];
            hands[concealedStart[seat]][seat] = tile + 1;
            hands[concealedStart[seat] + 1][seat] = tile;
            hands[concealedStart[seat] + 2][seat] = tile + 2;
        }
        // The three meld rows leave the concealed area, and sorting through row 16 folds the
        // displaced tile back in; hasDrawn 1 makes the claimer discard next, and the decrement pops
        // the claimed tile off the stack.
        concealedStart[seat] += 3;
        sortColumn(seat, concealedStart[seat], 16);
        hasDrawn = 1;
        discards[0]--;
        this.turn = seat;
    }

    // When several runs are possible, the candidates are stored in chowOptions and nothing is moved
    // yet.
private void claimPlayerChow(int seat) {
        // decided stays 1 unless the choice is ambiguous; at 0 the meld, concealedStart and the
        // stack are left as they are for a later choice.
        int decided = 1;
        int tile;
        // Runs are looked for only when the claimed tile is below 30.
        if ((tile = discards[discards[0]]) < 30) {
            int hasTwoBelow = 0;
            int hasOneBelow = 0;
            int hasOneAbove = 0;
            int hasTwoAbove = 0;
            for (int row = concealedStart[seat]; row < 16; row++) {
                int value = hands[row][seat];
                // The four flags record whether tile-2, tile-1, tile+1 and tile+2 are held, each
                // limited by the units digit; for tile 17, 17 % 10 is 7, so 18 may count as tile+1
                // but 19 never counts as tile+2.
                if (tile % 10 > 1 && tile - value == 2) {
                    hasTwoBelow = 1;
                }
                if (tile % 10 > 0 && tile - value == 1) {
                    hasOneBelow = 1;
                }
                if (tile % 10 < 8 && value - tile == 1) {
                    hasOneAbove = 1;
                }
                if (tile % 10 < 7 && value - tile == 2) {
                    hasTwoAbove = 1;
                }
            }
            // When tile-2 and tile-1 are held and tile+1 is too, the candidates go to chowOptions
            // (3, or 4 with tile+2) for the player to choose from; otherwise the low run is built
            // at once.
            if ((hasTwoBelow & hasOneBelow) != 0) {
                if (hasOneAbove != 0) {
                    chowOptions[0] = 3;
                    chowOptions[1] = tile - 2;
                    chowOptions[2] = tile - 1;
                    chowOptions[3] = tile + 1;
                    if (hasTwoAbove != 0) {
                        chowOptions[0]++;
                        chowOptions[4] = tile + 2;
                    }
                    decided = 0;
                } else {
                    moveRunPartners(seat, tile - 2, tile - 1);
                    hands[concealedStart[seat]][seat] = tile - 2;
                    hands[concealedStart[seat] + 1][seat] = tile - 1;
                    hands[concealedStart[seat] + 2][seat] = tile;
                }
            } else {
                // Middle run tile-1, tile, tile+1; if tile+2 is also held, the three candidates
                // are stored instead of building it.
                if ((hasOneBelow & hasOneAbove) != 0) {
                    if (hasTwoAbove != 0) {
                        chowOptions[0] = 3;
                        chowOptions[1] = tile - 1;
                        chowOptions[2] = tile + 1;
                        chowOptions[3] = tile + 2;
                        decided = 0;
                    } else {
                        moveRunPartners(seat, tile - 1, tile + 1);
                        hands[concealedStart[seat]][seat] = tile - 1;
                        hands[concealedStart[seat] + 1][seat] = tile;
                        hands[concealedStart[seat] + 2][seat] = tile + 1;
                    }
                } else if ((hasOneAbove & hasTwoAbove) != 0) {
                    moveRunPartners(seat, tile + 1, tile + 2);
                    hands[concealedStart[seat]][seat] = tile;
                    hands[concealedStart[seat] + 1][seat] = tile + 1;
                    hands[concealedStart[seat] + 2][seat] = tile + 2;
                }
            }
        }
        // Commits the claim: concealedStart passes the meld, hasDrawn 1 makes the seat discard
        // next, the stack pops the claimed tile, and phase becomes 5.
        if (decided != 0) {
            concealedStart[seat] += 3;
            sortWithSpare(seat, concealedStart[seat]);
            hasDrawn = 1;
            discards[0]--;
            this.turn = seat;
            phase = 5;
        }
    }

private void moveRunPartners(int seat, int first, int second) {
        // Opens row concealedStart by shifting rows concealedStart..15 down one, which overwrites
        // row 16; the caller then writes the meld into rows concealedStart to concealedStart + 2.
        for (int k = 16; k > concealedStart[seat]; k--) {
            hands[k][seat] = hands[k - 1][seat];
        }
        // The found tile takes the occupant of its target row, and k = 100 ends the loop after the
        // first hit. Example: with concealedStart 0, first found at row 5 takes row 1's tile, and
        // the caller then overwrites row 1.
        for (int k = concealedStart[seat] + 1; k < 17; k++) {
            if (hands[k][seat] == first) {
                hands[k][seat] = hands[concealedStart[seat] + 1][seat];
                k = 100;
            }
        }
        for (int k = concealedStart[seat] + 2; k < 17; k++) {
            if (hands[k][seat] == second) {
                hands[k][seat] = hands[concealedStart[seat] + 2][seat];
                k = 100;
            }
        }
    }

    // Replaces every value above 39 in the hands with a new draw, recording it in bonusTiles, until
    // none remain.
private void replaceBonusTiles() {
        // clean stays 1 only when a whole pass finds nothing above 39; only such a pass sorts all
        // four hands, over rows 0..15 regardless of concealedStart.
        int clean = 1;
        for (int seat = 0; seat < 4; seat++) {
            for (int row = 0; row < 16; row++) {
                if (hands[row][seat] > 39) {
                    bonusTiles[0][seat]++;
                    bonusTiles[bonusTiles[0][seat]][seat] = hands[row][seat];
                    hands[row][seat] = drawFromWall();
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
        // leaves two entries in bonusTiles.
        replaceBonusTiles();
    }

private void handleKey() throws Exception {
        // Key 2 and key 5 move the highlight, and key 8 carries out the highlighted option. Options
        // 0 to 4 are enabled by canChow, canPong, canKong, canDeclareReady and canWin in that
        // order, and option 5 is always available.
        switch (GameApp.inputCode) {
            case 2:
                // Moving left wraps 0 to 5, and each disabled option then drops one more, cascading
                // 4, 3, 2, 1; landing on a disabled 0 breaks out to the reset to 5. Example: from 5
                // with canWin and canDeclareReady false and canKong true, the highlight stops at 2.
                highlightedButton--;
                if (highlightedButton < 0) {
                    highlightedButton = 5;
                }
                if (highlightedButton == 4 && !canWin) {
                    highlightedButton--;
                }
                if (highlightedButton == 3 && !canDeclareReady) {
                    highlightedButton--;
                }
                if (highlightedButton == 2 && !canKong) {
                    highlightedButton--;
                }
                if (highlightedButton == 1 && !canPong) {
                    highlightedButton--;
                }
                if (highlightedButton == 0 && !canChow) {
                    break;
                }
                return;
            case 5:
                // Mirror of the left move, cascading 0 to 3; a disabled 4 breaks out to 5.
                highlightedButton++;
                if (highlightedButton > 5) {
                    highlightedButton = 0;
                }
                if (highlightedButton == 0 && !canChow) {
                    highlightedButton++;
                }
                if (highlightedButton == 1 && !canPong) {
                    highlightedButton++;
                }
                if (highlightedButton == 2 && !canKong) {
                    highlightedButton++;
                }
                if (highlightedButton == 3 && !canDeclareReady) {
                    highlightedButton++;
                }
                if (highlightedButton == 4 && !canWin) {
                    break;
                }
                return;
            case 8:
                animSeat = 0;
                if (highlightedButton != 5 && highlightedButton != 3) {
                    animating = true;
                }
                // All five flags are cleared first, so the prompt closes whatever the choice.
                canDeclareReady = false;
                canKong = false;
                canChow = false;
                canPong = false;
                canWin = false;
                // Option 0 claims a run through claimPlayerChow; chowOptions[0] non-zero means
                // several runs were possible and chowChoice 1 starts the choice, while -1 means the
                // meld was built and a discard is chosen at once.
                if (highlightedButton == 0) {
                    sounds[1].play(1);
                    claimPlayerChow(0);
                    if (chowOptions[0] != 0) {
                        chowChoice = 1;
                    } else {
                        chowChoice = -1;
                    }
                    animKind = 0;
                    if (chowChoice == -1) {
                        chooseDiscard(turn);
                        if (seatTable[turn][1] == 1) {
                            canDeclareReady = true;
                            GameApp.waitFrame(100L);
                        }
                    }
                } else {
                    // Option 5 while a discard is pending passes on it: turn moves to the next
                    // seat, wrapping 3 to 0.
                    if (highlightedButton == 5 && hasDrawn == 0) {
                        turn = turn >= 3 ? 0 : turn + 1;
                    } else {
                        if (highlightedButton != 3 && highlightedButton != 5 && highlightedButton != 4) {
                            sounds[1].play(1);
                        }
                        // Option 1 goes through claimPong; option 2 claims through claimKong on
                        // a discard or performKong after a draw; option 3 after a draw runs
                        // scanReadyDiscards and moves the cursor.
                        if (highlightedButton == 1) {
                            claimPong(0);
                            animKind = 1;
                            chooseDiscard(turn);
                                if (seatTable[turn][1] == 1) {
                                canDeclareReady = true;
                                GameApp.waitFrame(100L);
                            }
                        } else if (highlightedButton == 2 && hasDrawn == 0) {
                            claimKong(0);
                            animKind = 2;
                        } else if (highlightedButton == 2 && hasDrawn == 1) {
                            performKong(0);
                            animKind = 7;
                        } else if (highlightedButton == 3 && hasDrawn == 1) {
                            pickingReadyDiscard = true;
                            scanReadyDiscards();
                            // If the tile under the cursor has a zero waitTable entry, the
                            // cursor walks back, wrapping from concealedStart[0] to 16, for at most
                            // 17 steps until an entry is positive; with concealedStart 3, cursor 3
                            // steps to 16.
                            if (waitTable[hands[cursor][0]][0] == 0) {
                                for (int step = 0; step <= 16; step++) {
                                    cursor = cursor > concealedStart[0] ? cursor - 1 : 16;
                                    if (waitTable[hands[cursor][0]][0] > 0) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (phase != 11) {
                        phase = 5;
                    }
                    // Option 4 is a win for seat 0: animKind 8 after its own draw, 4 on a
                    // discard, then declareWin.
                    if (highlightedButton == 4) {
                        Sound.stopCurrent();
                        sounds[2].play(1);
                        if (Task.vibrationOn) {
                            Sound.vibrate(1200);
                        }
                        if (hasDrawn == 1) {
                            animKind = 8;
                        } else {
                            animKind = 4;
                        }
                        declareWin(0);
                    }
                }
                // Every confirm returns the highlight to 5 and restarts buttonSlide at 5.
                highlightedButton = 5;
                buttonSlide = 5;
                return;
            default:
                return;
        }
        highlightedButton = 5;
    }

private boolean checkPongClaim(int winningSeat) {
        // Finds the first seat in order 0 to 3, other than the one in turn, that holds exactly two
        // copies of the latest discard in its concealed rows; winningSeat is the seat
        // findWinningSeat returned.
        int claimant = -1;
        currentTile = discards[discards[0]];
        for (int k = 0; k <= 3; k++) {
            if (k != turn && countMatches(k, currentTile, concealedStart[k], 15) == 2) {
                claimant = k;
                break;
            }
        }
        // A seat with readyDeclared set never claims.
        if (claimant != -1 && readyDeclared[claimant] == 1) {
            return false;
        }
        // For seat 0 the claim is only offered: phase 6 and canPong open the prompt, and the true
        // result stops the turn.
        if (claimant == 0) {
            phase = 6;
            canPong = true;
            return true;
        }
        // Other seats claim only when seat 0 was not offered a win and no seat can finish with the
        // tile (winningSeat -1); a seat with no melds and seatTable columns 2 and 4 both set
        // declines.
        if (!canWin && claimant != -1 && winningSeat == -1) {
            if (concealedStart[claimant] == 0 && seatTable[claimant][2] == 1 && seatTable[claimant][4] == 1) {
                return false;
            }
            // pendingClaim 1 and claimSeat name the claimant for the next step.
            pendingClaim = 1;
            claimSeat = claimant;
            return true;
        }
        return false;
    }

private boolean checkKongClaim(int winningSeat) {
        // Like checkPongClaim but for three copies, and it never reports anything when
        // wallRemaining is 0; there is no break, so the last matching seat in order is kept.
        if (wallRemaining == 0) {
            return false;
        }
        int claimant = -1;
        currentTile = discards[discards[0]];
        for (int k = 0; k <= 3; k++) {
            if (k != turn && countMatches(k, currentTile, concealedStart[k], 15) == 3) {
                claimant = k;
            }
        }
        if (claimant != -1 && readyDeclared[claimant] == 1) {
            return false;
        }
        // For seat 0 this enables both canKong and canPong, which are prompt options 2 and 1.
        if (claimant == 0) {
            phase = 7;
            canKong = true;
            canPong = true;
            return true;
        }
        if (!canWin && claimant != -1 && winningSeat == -1) {
            if (concealedStart[claimant] == 0 && seatTable[claimant][2] == 1 && seatTable[claimant][4] == 1) {
                return false;
            }
            // pendingClaim 2 marks a three-copy claim, unlike pendingClaim 1 from checkPongClaim.
            pendingClaim = 2;
            claimSeat = claimant;
            return true;
        }
        return false;
    }

private int findWinningSeat() {
        // Offers the latest discard to each seat except the one in turn, in order 0 to 3, and
        // returns the first that winsWith accepts, or -1; canWin is cleared first so an earlier
        // win offer does not carry over.
        canWin = false;
        currentTile = discards[discards[0]];
        // For seat 0 the win is only offered: phase 9 and canWin enable option 4 of the prompt.
        if (turn != 0 && winsWith(0, currentTile)) {
            phase = 9;
            canWin = true;
            return 0;
        }
        if (turn != 1 && winsWith(1, currentTile)) {
            return 1;
        }
        if (turn != 2 && winsWith(2, currentTile)) {
            return 2;
        }
        if (turn != 3 && winsWith(3, currentTile)) {
            return 3;
        }
        return -1;
    }

    // Tests the value in the seat's spare slot; the seat's column is restored afterwards.
private boolean winsWith(int seat, int value) {
        // The copy is taken after value is written, so row 16 still holds value on return; only
        // the changes canFormSets makes to rows 0..16 are undone.
        hands[16][seat] = value;
        int[] saved = new int[17];
        for (int k = 0; k <= 16; k++) {
            saved[k] = hands[k][seat];
        }
        boolean result = canFormSets(seat, concealedStart[seat], false);
        for (int k = 0; k <= 16; k++) {
            hands[k][seat] = saved[k];
        }
        return result;
    }

/*
 * Decides moves for the computer seats from per-seat tile hands kept in hands, with one column per
 * seat. concealedStart[seat] splits each column: positions below it hold groups of three, and
 * positions from it to 16 are free tiles. findKongOptions, hasKongOption and checkChowClaim test
 * the current hand or the last discard. canFormSets recursively splits the free tiles into groups
 * and one pair, reordering hands and recording groups in groupedTiles, so hasWinningHand snapshots
 * and restores the column around it. chooseDiscard sorts a copy of the free tiles and labels them
 * with the mark helpers under four orders. It keeps the order with the highest label total and
 * takes the position of the last merged value, which may be replaced by one listed in a flagged
 * seat's seatDiscards row.
 */

/**
 * Lists in kongOptions every value of the current seat that passes either the free-tile test or the
 * fixed-group test, and returns whether any did.
 */
private boolean findKongOptions() {
	if ( wallRemaining == 0 )
		return false;
	boolean hasMatches;
	hasMatches = false;
	kongOptions[0] = 0;
	// A free value is recorded when countMatches over positions i..16 gives 4; starting positions
	// stop at 14.
	for ( int i = concealedStart[turn]; i <= 14; i++ ) {
		if ( countMatches( turn, hands[i][turn], i, 16 ) == 4 ) {
			hasMatches = true;
			kongOptions[0]++;
			kongOptions[kongOptions[0]] = hands[i][turn];
		}
	}
	// Fixed groups begin at multiples of three; a group of three equal values qualifies when
	// countMatches finds exactly one over the free range.
	for ( int i = 0; i < concealedStart[turn]; i += 3 ) {
		if ( hands[i][turn] == hands[i + 1][turn] && hands[i][turn] == hands[i + 2][turn] && countMatches( turn, hands[i][turn], concealedStart[turn], 16 ) == 1 ) {
			hasMatches = true;
			kongOptions[0]++;
			kongOptions[kongOptions[0]] = hands[i][turn];
		}
	}
	return hasMatches;
}


/**
 * Runs the same two tests as findKongOptions but stops at the first hit and records nothing; its
 * free-tile test always counts over concealedStart..16.
 */
private boolean hasKongOption() {
	if (wallRemaining == 0) return false;
	for (int i = concealedStart[turn]; i <= 14; i++)
		if (countMatches(turn, hands[i][turn], concealedStart[turn], 16) == 4) return true;
	for (int i = 0; i < concealedStart[turn]; i += 3)
		if (hands[i][turn] == hands[i + 1][turn] && hands[i][turn] == hands[i + 2][turn]
				&& countMatches(turn, hands[i][turn], concealedStart[turn], 16) == 1)
			return true;
	return false;
}

/**
 * canFormSets swaps tiles inside the column while it searches, so all 17 positions are copied
 * first and written back afterwards; only groupedTiles keeps the result.
 */
private boolean hasWinningHand() {
	int[] savedSlots;
	boolean result;
	savedSlots = new int[17];
	for (int i = 0; i <= 16; i++)
		savedSlots[i] = hands[i][turn];
	result = canFormSets(turn, concealedStart[turn], false);
	for (int i = 0; i <= 16; i++)
		hands[i][turn] = savedSlots[i];
	return result;
}

private boolean checkChowClaim() {
		int hasPlus2, hasSame, hasMinus2, hasMinus1, hasPlus1;
		int discard;
		int nextSeat;
		// Values of 30 or more never take part in runs, so such a discard is refused at once.
		if (( discard = discards[discards[0]]) >= 30) {
			return false;
		}
		// The next seat wraps from 3 back to 0.
		nextSeat = turn >= 3 ? 0 : turn + 1;
		hasMinus2 = hasMinus1 = hasPlus1 = hasPlus2 = hasSame = 0;
		// Position 16 is left out of this scan.
		for (int i = concealedStart[nextSeat]; i < 16; i++) {
			// hasMinus2, hasMinus1, hasPlus1 and hasPlus2 record holding the discard minus 2, minus 1,
			// plus 1 and plus 2, and hasSame an equal tile; the rank tests keep partners inside the
			// same ten, e.g. a discard of 21 cannot use 19.
			if (discard % 10 > 1 && discard - hands[i][nextSeat] == 2) hasMinus2 = 1;
			if (discard % 10 > 0 && discard - hands[i][nextSeat] == 1) hasMinus1 = 1;
			if (discard % 10 < 8 && hands[i][nextSeat] - discard == 1) hasPlus1 = 1;
			if (discard % 10 < 7 && hands[i][nextSeat] - discard == 2) hasPlus2 = 1;
			if (discard == hands[i][nextSeat]) hasSame = 1;
		}
		// the discard completes a run with two tiles of the next seat
		if ((hasMinus2 & hasMinus1) != 0 || (hasMinus1 & hasPlus1) != 0 || (hasPlus1 & hasPlus2) != 0) {
			// When the discarding seat is 3, the next seat is 0; without autoPlay it sets phase 8
			// and canChow instead of a claim.
			if (turn == 3) {
				if ( autoPlay )
						return false;
				else {
					phase = 8;
					canChow = true;
					return true;
				}
			}
			// A claim through this path needs the next seat to hold no equal tile, and is blocked
			// by its seatTable or readyDeclared entries.
			if (hasSame == 0) {
				if (turn != 3 && seatTable[(turn + 1) % 4][2] == 1 && seatTable[(turn + 1) % 4][4] == 1)
					return false;
				if (readyDeclared[(turn + 1) % 4] == 1) return false;
				// pendingClaim 4 and claimSeat hand the claim to the next seat.
				pendingClaim = 4;
				claimSeat = turn + 1;
				return true;
			}
		}
		return false;
	}


/**
 * Returns true with winnerSeat set to the first seat whose bonusTiles row-0 entry is 7, provided
 * bonusTiles[0][0] is 1; returns false when no seat holds 7 or bonusTiles[0][0] is not 1.
 */
private boolean hasBonusWin() {
	for ( int i = 0; i < 4; i++ ) {
		if ( bonusTiles[0][i] == 7 ) {
			if ( bonusTiles[0][0] == 1 ) {
				winnerSeat = i;
				discardSeat = 0;
				return true;
			}
			return false;
		}
	}
	return false;
}
/**
 * Sums countMatches for -10 and -11 over every seat's fixed positions 0..concealedStart-1 and
 * reports whether the total reaches 4.
 */
private boolean hasFourKongs() {
	int kongCount = 0;
	for ( int i = 0; i < 4; i++ ) {
		kongCount += countMatches( i, -10, 0, concealedStart[i] );
		kongCount += countMatches( i, -11, 0, concealedStart[i] );
	}
	if ( kongCount >= 4 )
		return true;
	return false;
}
/**
 * Tries to split positions row..16 of one seat into groups of three plus one pair; pairTaken is
 * true once the pair has been taken. The bonusTiles values 8 and 7 and a -10/-11 total of 4 succeed
 * at once. Otherwise it tries a pair (only before pairTaken), then three equal tiles, then a run,
 * recursing on the rest.
 */
private boolean canFormSets( int seat, int row, boolean pairTaken ) {
	int plusOneRow, plusTwoRow;
	if (bonusTiles[0][seat] == 8) return true;
	if (bonusTiles[0][seat] == 7 && (bonusTiles[0][0] == 1 || bonusTiles[0][1] == 1 || bonusTiles[0][2] == 1 || bonusTiles[0][3] == 1)) return true;
	if (countMatches(seat, -10, 0, concealedStart[seat]) + countMatches(seat, -11, 0, concealedStart[seat]) == 4) return true;
	sortWithSpare( seat, row );
	// row + 2 == 17 means the pair is the last two tiles, so nothing is left to group.
	if ( !pairTaken && hands[row][seat] == hands[row + 1][seat] && ( row + 2 == 17 || canFormSets( seat, row + 2, true ) ) ) {
		groupedTiles[15] = hands[row][seat];
		groupedTiles[16] = hands[row][seat];
		return true;
	}
	// row < 15 keeps row + 2 inside the 17 positions.
	if ( row < 15 && hands[row][seat] == hands[row + 1][seat] && hands[row][seat] == hands[row + 2][seat] ) { 
		if ( row == 14 ) {
			groupedTiles[14] = hands[row][seat];
			groupedTiles[13] = hands[row][seat];
			groupedTiles[12] = hands[row][seat];
			return true;
		}
		if ( canFormSets( seat, row + 3, pairTaken ) ) {
			// After the pair is taken, groups are written two places earlier, so with concealedStart
			// 5 and the pair at 5..6, a group at 7..9 lands in groupedTiles 5..7.
			if ( pairTaken ) {
				groupedTiles[row - 2] = hands[row][seat];
				groupedTiles[row - 1] = hands[row][seat];
				groupedTiles[row] = hands[row][seat];
			}
			else {
				groupedTiles[row] = hands[row][seat];
				groupedTiles[row + 1] = hands[row][seat];
				groupedTiles[row + 2] = hands[row][seat];
			}
			return true;
		}
	}
	// Runs start only from values below 30.
	if ( hands[row][seat] < 30 ) {
		plusOneRow = findIndex(seat, hands[row][seat] + 1, row + 1, 16);
		plusTwoRow = findIndex(seat, hands[row][seat] + 2, row + 1, 16);
		if ( plusOneRow != -1 && plusTwoRow != -1 ) {
			if ( row == 14 ) {
				groupedTiles[12] = hands[row][seat];
				groupedTiles[13] = hands[row][seat] + 1;
				groupedTiles[14] = hands[row][seat] + 2;
				return true;
			} 
			// The run partners are swapped into row+1 and +2 so the recursion continues on a
			// contiguous remainder; e.g. 13 at row pulls 14 and 15 forward and their old
			// occupants move to plusOneRow and plusTwoRow. These swaps stay in place if the branch fails.
			hands[plusOneRow][seat] = hands[row + 1][seat];
			hands[row + 1][seat] = hands[row][seat] + 1;
			hands[plusTwoRow][seat] = hands[row + 2][seat];
			hands[row + 2][seat] = hands[row][seat] + 2;
			if ( canFormSets( seat, row + 3, pairTaken ) ) {
				if ( pairTaken ) {
					groupedTiles[row - 2] = hands[row][seat];
					groupedTiles[row - 1] = hands[row][seat] + 1;
					groupedTiles[row] = hands[row][seat] + 2;
				}
				else {
					groupedTiles[row] = hands[row][seat];
					groupedTiles[row + 1] = hands[row][seat] + 1;
					groupedTiles[row + 2] = hands[row][seat] + 2;
				}
				return true;
			}
		}
	}
	return false;
}

/**
 * Returns the slot position of the tile seat should discard, and sets seatTable columns
 * 1 and 2 from the shape of its hand.
 */
private int chooseDiscard(int seat) {

	int unmarkedCount, gappedCount, adjacentCount, equalPairCount;
	int freeCount;
	int[] sortedTiles;
	int[] trialTiles;
	int[] tileLabels;
	int[] setsFirstLabels;
	int[] reverseLabels;
	int[] setsReverseLabels;
	int[] sortedCopy;
	int[] tilesByLabel;
	int bestTotal, setsFirstTotal, reverseTotal, setsReverseTotal;
	int discardRow;
	int markedTileCount, bestOrder, markedCount;
	boolean useDefault, defaultUnmarked;
	int[] marked;
	int[] markedTiles;
	// Number of free tiles; e.g. concealedStart 6 gives 11.
	freeCount = 17 - concealedStart[seat];
	tileLabels = new int[freeCount];
	sortedTiles = new int[freeCount];
	setsFirstLabels = new int[freeCount];
	trialTiles = new int[freeCount];
	sortedCopy = new int[freeCount];
	bestTotal = 0;
	setsFirstTotal = 0;
	for (int i = concealedStart[seat]; i <= 16; i++)
		sortedTiles[i - concealedStart[seat]] = hands[i][seat];
	sortedTiles = sortRange(sortedTiles, 0, freeCount - 1);
	for (int i = concealedStart[seat]; i <= 16; i++)
		trialTiles[i - concealedStart[seat]] = sortedTiles[i - concealedStart[seat]];
	for (int i = concealedStart[seat]; i <= 16; i++)
		sortedCopy[i - concealedStart[seat]] = sortedTiles[i - concealedStart[seat]];
	// score each order of marking runs and sets, keep the best one
	markSequences(sortedTiles, tileLabels);
	markSets(sortedTiles, tileLabels);
	// Label totals score each order; strict comparisons let an earlier order win ties.
	for (int i = 0; i < freeCount; i++)
		bestTotal = bestTotal + tileLabels[i];
	bestOrder = 0;
	markSets( trialTiles, setsFirstLabels );
	markSequences( trialTiles, setsFirstLabels );
	for ( int i = 0; i < freeCount; i++ )
		setsFirstTotal += setsFirstLabels[i];
	if ( setsFirstTotal > bestTotal ) {
		bestTotal = setsFirstTotal;
		bestOrder = 1;
	}
	reverseTotal = 0;
	reverseLabels = new int[freeCount];
	for (int i = concealedStart[seat]; i <= 16; i++)
		trialTiles[i - concealedStart[seat]] = sortedCopy[i - concealedStart[seat]];
	markReverseSequences( trialTiles, reverseLabels );
	markSets( trialTiles, reverseLabels );
	for ( int i = 0; i < freeCount; i++ )
		reverseTotal += reverseLabels[i];
	if ( reverseTotal > bestTotal ) {
		bestTotal = reverseTotal;
		bestOrder = 2;
	}
	setsReverseTotal = 0;
	setsReverseLabels = new int[freeCount];
	for (int i = concealedStart[seat]; i <= 16; i++)
		trialTiles[i - concealedStart[seat]] = sortedCopy[i - concealedStart[seat]];
	markSets( trialTiles, setsReverseLabels );
	markReverseSequences( trialTiles, setsReverseLabels );
	for ( int i = 0; i < freeCount; i++ )
		setsReverseTotal += setsReverseLabels[i];
	if ( setsReverseTotal > bestTotal )
		bestOrder = 3;
	// Order 0's labels are already in tileLabels; other winners are relabelled on a fresh array
	// from the sorted copy.
	if ( bestOrder != 0 ) {
		tileLabels = new int[freeCount];
		for ( int i = concealedStart[seat]; i <= 16; i++ )
			sortedTiles[i - concealedStart[seat]] = sortedCopy[i - concealedStart[seat]];
		switch ( bestOrder ) {
			case 0:
				markSequences( sortedTiles, tileLabels );
				markSets( sortedTiles, tileLabels );
				break;
			case 1:
				markSets( sortedTiles, tileLabels );
				markSequences( sortedTiles, tileLabels );
				break;
			case 2:
				markReverseSequences( sortedTiles, tileLabels );
				markSets( sortedTiles, tileLabels );
				break;
			case 3:
				markSets( sortedTiles, tileLabels );
				markReverseSequences( sortedTiles, tileLabels );
				break;
			default:
				break;
		}
	}
	// Tiles still unlabelled then get label 2 for adjacent values and label 1 for gapped or edge
	// pairs.
	markPairSequences( sortedTiles, tileLabels );
	markSingles( sortedTiles, tileLabels );
	// count the tiles left unmarked, in gapped pairs, in adjacent pairs and in equal pairs
	unmarkedCount = 0;
	gappedCount = 0;
	adjacentCount = 0;
	equalPairCount = 0;
	for (int i = 0; i < freeCount; i++)
		switch (tileLabels[i]) {
			case 0:
				unmarkedCount++;
				break;
			case 1:
				gappedCount++;
				break;
			case 2:
				adjacentCount++;
				break;
			case 3:
				equalPairCount++;
				break;
		}
	// Only at most 8 tiles outside full groups are judged; e.g. a total of 5 with two equal-pair
	// tiles and two adjacent tiles sets flag 1.
	if (unmarkedCount + gappedCount + adjacentCount + equalPairCount <= 8) {
		if (unmarkedCount + gappedCount + adjacentCount + equalPairCount == 2) {
			seatTable[seat][1] = 1;
		} else if (unmarkedCount + gappedCount + adjacentCount + equalPairCount == 5) {
			if (equalPairCount == 4) {
				seatTable[seat][1] = 1;
			} else if ((equalPairCount == 2) && (adjacentCount >= 2)) {
				seatTable[seat][1] = 1;
			} else if ((equalPairCount == 2) && (gappedCount >= 2)) {
				seatTable[seat][1] = 1;
			} else if ((equalPairCount == 2) || (gappedCount + adjacentCount >= 2)) {
				seatTable[seat][2] = 1;
			}
		} else if (unmarkedCount + gappedCount + adjacentCount + equalPairCount == 8) {
			if (equalPairCount == 6 || (equalPairCount == 4 && adjacentCount >= 2) || (equalPairCount == 4 && gappedCount >= 2) || (equalPairCount == 2 && (adjacentCount + gappedCount >= 4))) {
				seatTable[seat][2] = 1;
			}
		}
	}
	tilesByLabel = sortByKeys(sortedTiles, tileLabels);

	// discardRow is the position findIndex reports for the last value of tilesByLabel.
	discardRow = findIndex(seat, tilesByLabel[freeCount - 1], concealedStart[seat], 16);
	useDefault = true;
	// Column 3 of this seat, together with column 1 of any other seat, switches to the marked-tile
	// path.
	if (seatTable[seat][3] == 1) {
		for (int i = 0; i <= 3; i++) {
			if (i == seat) continue;
			if (seatTable[i][1] == 1) {
				useDefault = false;
				break;
			}
		}
	}
	if (useDefault)
		return discardRow;
	else {
		// Sized 37 so tile values up to 36 can index it; each flagged seat's seatDiscards row is read
		// to its own length field.
		marked = new int[37];
		markedCount = 0;
		for (int i = 0; i <= 3; i++) {
			if (i == seat) continue;
			if (seatTable[i][1] == 1) {
				switch (i) {
					case 0:
						for (int check = 0; check < discardCount0; check++) {
							marked[seatDiscards[i][check]] = 1;
							markedCount++;
						}
						break;
					case 1:
						for (int check = 0; check < discardCount1; check++) {
							marked[seatDiscards[i][check]] = 1;
							markedCount++;
						}
						break;
					case 2:
						for (int check = 0; check < discardCount2; check++) {
							marked[seatDiscards[i][check]] = 1;
							markedCount++;
						}
						break;
					case 3:
						for (int check = 0; check < discardCount3; check++) {
							marked[seatDiscards[i][check]] = 1;
							markedCount++;
						}
						break;
					default:
						break;
				}
			}
		}
		markedTiles = new int[markedCount];
		markedTileCount = 0;
		for (int i = 0; i < 37; i++) {
			if (marked[i] == 1) {
				markedTiles[markedTileCount] = i;
				markedTileCount++;
			}
		}
		// When the default tile is not among the marked values, tilesByLabel is walked from
		// its end and the first marked value's position is returned; otherwise discardRow stands.
		defaultUnmarked = true;
		for (int i = 0; i < markedTileCount; i++) {
			if (markedTiles[i] == hands[discardRow][seat]) {
				defaultUnmarked = false;
				break;
			}
		}
		if (defaultUnmarked) {
			useDefault = true;
			for (int i = freeCount - 1; i >= 0; i--) {
				for (int o = 0; o < markedTileCount; o++) {
					if (markedTiles[o] == tilesByLabel[i]) {
						useDefault = false;
						break;
					}
				}
				if (!useDefault) return findIndex(seat, tilesByLabel[i], concealedStart[seat], 16);
			}
		}
	}
	return discardRow;
}

/**
 * Expects a sorted hand: three equal unlabelled neighbours get 6 for values of 30 or more and 5
 * otherwise, and two get 3; e.g. [4,4,4,7,7] becomes 5,5,5,3,3.
 */
private static int[] markSets( int[] hand, int[] marks ) {
	for ( int i = 0; i < hand.length; i++ ) {
		if ( i <= hand.length - 3 && marks[i] == 0 && marks[i + 1] == 0 && marks[i + 2] == 0
		&& hand[i] == hand[i + 1] && hand[i] == hand[i + 2] ) {
			if ( hand[i] >= 30 ) {
				marks[i] = 6;
				marks[i + 1] = 6;
				marks[i + 2] = 6;
			}
			else {
				marks[i] = 5;
				marks[i + 1] = 5;
				marks[i + 2] = 5;
			}
		}
		else if ( i <= hand.length - 2  && marks[i] == 0 && marks[i + 1] == 0 && hand[i] == hand[i + 1] ) {
			marks[i] = 3;
			marks[i + 1] = 3;
		}
	}
	return marks;
}
/**
 * Labels runs with 4, scanning upward; sorting keeps copies of value+1 and value+2 contiguous, so
 * the first unlabelled copy is found by walking plusOneCount or plusTwoCount steps from indexOf.
 * E.g. [3,4,4,5] labels positions 0, 1 and 3.
 */
private int[] markSequences( int[] hand, int[] marks ) {
	boolean plusOneMissing, plusTwoMissing;
	int plusOneCount, plusTwoCount, plusOneIndex, plusTwoIndex;
	plusOneCount = plusTwoCount = plusOneIndex = plusTwoIndex = 0;
	for ( int i = 0; i < hand.length - 2; i++ ) {
		if ( marks[i] == 0 && hand[i] < 30 ) {
			plusOneMissing = plusTwoMissing = true;
			plusOneCount = countOf( hand, hand[i] + 1, i, hand.length - 2 );
			plusTwoCount = countOf( hand, hand[i] + 2, i, hand.length - 1 );
			if ( plusOneCount >= 1 && plusTwoCount >= 1 ) {
				plusOneIndex = indexOf( hand, hand[i] + 1, i, hand.length - 2 );
				plusTwoIndex = indexOf( hand, hand[i] + 2, i, hand.length - 1 );
				for ( int o = plusOneIndex; o < plusOneIndex + plusOneCount; o++ ) {
					if ( marks[o] == 0 ) {
						plusOneIndex = o;
						plusOneMissing = false;
						break;
					}
				}
				for ( int o = plusTwoIndex; o < plusTwoIndex + plusTwoCount; o++ ) {
					if ( marks[o] == 0 ) {
						plusTwoIndex = o;
						plusTwoMissing = false;
						break;
					}
				}
				if ( ! ( plusOneMissing || plusTwoMissing ) ) {
					marks[i] = 4;
					marks[plusOneIndex] = 4;
					marks[plusTwoIndex] = 4;
				}
			}
		}
	}
	return marks;
}

private int[] markReverseSequences( int[] hand, int[] marks ) {
	boolean minusOneMissing, minusTwoMissing;
	int minusOneCount, minusTwoCount, minusOneIndex, minusTwoIndex;
	minusOneCount = minusTwoCount = minusOneIndex = minusTwoIndex = 0;
	// Mirrors markSequences from the top; i > 1 leaves room for two lower partners.
	for ( int i = hand.length - 1; i > 1; i-- ) {
		if ( marks[i] == 0 && hand[i] < 30 ) {
			minusOneMissing = true;
			minusTwoMissing = true;
			minusOneCount = countOfReverse( hand, hand[i] - 1, i - 1, 1 ); 
			minusTwoCount = countOfReverse( hand, hand[i] - 2, i - 2, 0 );
			if ( minusOneCount >= 1 && minusTwoCount >= 1 ) {
				minusOneIndex = lastIndexOf( hand, hand[i] - 1, i - 1, 1 );
				minusTwoIndex = lastIndexOf( hand, hand[i] - 2, i - 2, 0 );
				for ( int o = minusOneIndex; o > minusOneIndex - minusOneCount; o-- ) {
					if ( marks[o] == 0 ) {
						minusOneIndex = o;
						minusOneMissing = false;
						break;
					}
				}
				for ( int o = minusTwoIndex; o > minusTwoIndex - minusTwoCount; o-- ) {
					if ( marks[o] == 0 ) {
						minusTwoIndex = o;
						minusTwoMissing = false;
						break;
					}
				}
				if ( ! ( minusOneMissing || minusTwoMissing ) ) {
					marks[i] = 4;
					marks[minusOneIndex] = 4;
					marks[minusTwoIndex] = 4;
				}
			}
		}
	}
	return marks;
}

private int[] markPairSequences( int[] hand, int[] marks ) {
	boolean failed;
	int partnerCount, partnerIndex;
	partnerCount = partnerIndex = 0;
	for ( int i = 0; i < hand.length - 1; i++ ) {
		// Only ranks 1 to 6 of values below 30 pair with value+1, which gets label 2.
		if ( marks[i] == 0 && hand[i] < 30 && hand[i] % 10 > 0 && hand[i] % 10 < 7 ) {
			failed = true;
			if ( ( partnerCount = countOf( hand, hand[i] + 1, i, hand.length - 1 ) ) >= 1 ) {
				partnerIndex = indexOf( hand, hand[i] + 1, i, hand.length - 1 );
				for ( int o = partnerIndex; o < partnerIndex + partnerCount; o++ ) {
					if ( marks[o] == 0 ) {
						partnerIndex = o;
						failed = false;
						break;
					}
				}
				if ( ! failed ) {
					marks[i] = 2;
					marks[partnerIndex] = 2;
				}
			}					
		}
	}
	return marks;
}

private int[] markSingles( int[] hand, int[] marks ) {
	boolean failed;
	int partnerCount, plusTwoCount, partnerIndex;
	partnerCount = plusTwoCount = partnerIndex = 0;
	for ( int i = 0; i < hand.length - 1; i++ ) {
		if ( marks[i] == 0 ) {
			failed = true;
			// Rank 0 (below 30) or rank 7 pairs with value+1, and rank 0 may instead pair with
			// value+2; other values below 30 with rank under 7 pair with value+2. Both tiles get
			// label 1, and the last position never starts a pair.
			if ( ( hand[i] < 30 && hand[i] % 10 == 0 ) || hand[i] % 10 == 7 ) {
				if ( ( partnerCount = countOf( hand, hand[i] + 1, i, hand.length - 1 ) ) >= 1 ) {
					partnerIndex = indexOf( hand, hand[i] + 1, i, hand.length - 1 );
					for ( int o = partnerIndex; o < partnerIndex + partnerCount; o++ ) {
						if ( marks[o] == 0 ) {
							partnerIndex = o;
							failed = false;
							break;
						}
					}
					if ( failed ) continue;
				}
				else if ( hand[i] % 10 == 0 && ( ( plusTwoCount = countOf( hand, hand[i] + 2, i, hand.length - 1 ) ) >= 1 ) ) {
					partnerIndex = indexOf( hand, hand[i] + 2, i, hand.length - 1 );
					for ( int o = partnerIndex; o < partnerIndex + plusTwoCount; o++ ) {
						if ( marks[o] == 0 ) {
							partnerIndex = o;
							failed = false;
							break;
						}
					}
					if ( failed ) continue;
				}
				else continue;
			}						
			else if ( hand[i] < 30 && hand[i] % 10 < 7 && ( partnerCount = countOf( hand, hand[i] + 2, i, hand.length - 1 ) ) >= 1 ) {
				partnerIndex = indexOf( hand, hand[i] + 2, i, hand.length - 1 );
				for ( int o = partnerIndex; o < partnerIndex + partnerCount; o++ ) {
					if(marks[o] == 0) {
						partnerIndex = o;
						failed = false;
						break;
					}
				}
				if ( failed ) continue;
			}
			else continue;
			marks[i] = 1;
			marks[partnerIndex] = 1;
		}
	}
	return marks;
}
/**
 * Bounds are inclusive; returns -1 when absent.
 */
private static int indexOf( int[] values, int value, int from, int to ) {
	for ( int i = from; i <= to; i++ ) {
		if ( values[i] == value )
			return i;
	}
	return -1;
}
private static int countOf( int[] values, int value, int from, int to ) {
	int count;
	count = 0;
	for ( int i = from; i <= to; i++ )
		if ( values[i] == value )
			count++;
	return count;
}

/**
 * Scans downward from index from to index to, inclusive.
 */
private static int lastIndexOf( int[] values, int value, int from, int to ) {
	for ( int i = from; i >= to; i-- )
		if ( values[i] == value )
			return i;
	return -1;
}
private static int countOfReverse(int[] values, int value, int from, int to) {
	int count;
	count = 0;
	for ( int i = from; i >= to; i-- )
		if ( values[i] == value )
			count++;
	return count;
}

/**
 * Sorts values[start..end] inclusive, ascending and in place, by swapping each later smaller value
 * forward; the same array is returned.
 */
private static int[] sortRange(int[] values, int start, int end) {
	for (int i = start; i < end; i++) {
		for (int j = i + 1; j < end + 1; j++) {
			if (values[i] > values[j]) {
				int toSwap = values[i];
				values[i] = values[j];
				values[j] = toSwap;
			}
		}
	}
	return values;
}

/*
 * Scores four-player tile hands. Each hand is a column of hands: rows before concealedStart hold
 * declared groups with marker values, later rows hold free tiles, and row 16 holds one extra tile.
 * scanReadyDiscards tries each discard from column 0, and countWaits finds which codes would
 * complete the hand and how many copies are still unseen. scoreHand rebuilds groupedTiles from the
 * winning column, runs the pattern tests to fill the parallel resultPatterns/resultValues lists,
 * and turns their total into point changes applied to the four Task.playerState scores. resetRound
 * seeds those scores, and drawNumber renders a value as sprite digits.
 */

    // Sorts values by their keys in descending order; both arrays are reordered in place.
    private static int[] sortByKeys(int[] values, int[] keys)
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

    // Finds the tiles that complete the seat's hand and returns how many of them are still unseen.
    private int countWaits(int seat)
    {
        int[] waits = new int[15];
        int waitCount = 0;
        int total = 0;
        int[] candidates = new int[43];
        int candidateCount = 0;
        // A code becomes a candidate if it equals, or is one more or less than, any free tile in
        // rows concealedStart..15. Codes ending in 9 are skipped, which leaves 34 possible codes,
        // within the 43-entry array.
        for(int tile = 0; tile < 37; ++tile)
        {
            if(tile % 10 >= 9)
                continue;
            for(int k = concealedStart[seat]; k < 16; ++k)
                if(hands[k][seat] + 1 == tile || hands[k][seat] == tile || hands[k][seat] - 1 == tile)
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
            saved[i] = hands[i][seat];
        for(int index = 0; index < candidateCount; ++index)
        {
            for(int i = 0; i < 17; ++i)
                hands[i][seat] = saved[i];
            // The candidate takes row 16, and canFormSets decides whether the column then forms
            // complete groups.
            hands[16][seat] = candidates[index];
            if(canFormSets(seat, concealedStart[seat], false))
            {
                waits[waitCount] = candidates[index];
                ++waitCount;
            }
        }
        for(int i = 0; i < 17; ++i)
            hands[i][seat] = saved[i];
        // Waits are stored only when pickingReadyDiscard is set and this discard's entry is still
        // empty, so the first result stored for a tile is kept.
        if(pickingReadyDiscard && waitTable[trialTile][0] == 0)
        {
            for(int i = 0; i < waitCount; ++i)
            {
                waitTable[trialTile][i + 1] = waits[i];
                ++waitTable[trialTile][0];
            }
        }
        // Each wait contributes the copies not yet accounted for. Example: if countOf finds one
        // copy among the seen tiles and two in the hand, that wait adds 4 - 1 - 2 = 1.
        for(int i = 0; i < waitCount; ++i)
            total += 4 - countOf(discards, waits[i], 1, discards[0]) - countOf(saved, waits[i], 0, 16);
        return total;
    }

    // Tries every discard from the first column and records the resulting waits.
    private void scanReadyDiscards()
    {
        int[] saved = new int[17];
        for(int i = 0; i < 17; ++i)
            saved[i] = hands[i][0];
        // The loop runs through row 16 inclusive. Each trial removes row i's tile, moves row 16's
        // tile into its place, and re-sorts rows concealedStart..15 before measuring the waits.
        for(int i = concealedStart[0]; i < 17; ++i)
        {
            for(int j = 0; j < 17; ++j)
                hands[j][0] = saved[j];
            trialTile = hands[i][0];
            hands[i][0] = hands[16][0];
            sortColumn(0, concealedStart[0], 15);
            countWaits(0);
        }
        // Leaves column 0 exactly as it was before the trials.
        for(int i = 0; i < 17; ++i)
            hands[i][0] = saved[i];
    }

    // Collects the scoring patterns of the winning hand and settles the scores of all four players.
    private void scoreHand()
    {
        // Declared rows are copied to groupedTiles as tile codes. A -1 or -10 marker takes the tile
        // in the next row and a -11 marker takes the tile in the row before.
        for(int i = 0; i < concealedStart[winnerSeat]; ++i)
        {
            if(hands[i][winnerSeat] == -1 || hands[i][winnerSeat] == -10)
                groupedTiles[i] = hands[i + 1][winnerSeat];
            else
                if(hands[i][winnerSeat] == -11)
                    groupedTiles[i] = hands[i - 1][winnerSeat];
                else
                    groupedTiles[i] = hands[i][winnerSeat];
        }
        canFormSets(winnerSeat, concealedStart[winnerSeat], false);
        resultCount = 0;
        // The first three cases are exclusive: each adds a single entry with value 8 and skips
        // every other pattern test.
        if(bonusTiles[0][winnerSeat] == 8)
        {
            resultPatterns[resultCount] = 5;
            resultValues[resultCount] = 8;
            ++resultCount;
        }  else    
            if(bonusTiles[0][winnerSeat] == 7 && (bonusTiles[0][0] == 1 || bonusTiles[0][1] == 1 || bonusTiles[0][2] == 1 || bonusTiles[0][3] == 1))
            {
                resultPatterns[resultCount] = 4;
                resultValues[resultCount] = 8;
                ++resultCount;
            }  else    
                if(countMatches(winnerSeat, -10, 0, concealedStart[winnerSeat]) + countMatches(winnerSeat, -11, 0, concealedStart[winnerSeat]) == 4)
                {
                    resultPatterns[resultCount] = 10;
                    resultValues[resultCount] = 8;
                    ++resultCount;
                }  else
                {
                    if(isInitialWin())
                    {
                        resultPatterns[resultCount] = 1;
                        resultValues[resultCount] = 24;
                        ++resultCount;
                    }
                    // Only one entry from this chain is added. Entry 27 comes from seatTable for
                    // columns other than 0, and from autoPlay for column 0.
                    if(earlyReady[winnerSeat][0] == 1)
                    {
                        resultPatterns[resultCount] = 3;
                        resultValues[resultCount] = 16;
                        ++resultCount;
                    }  else    
                        if(earlyReady[winnerSeat][1] == 1)
                        {
                            resultPatterns[resultCount] = 6;
                            resultValues[resultCount] = 8;
                            ++resultCount;
                        }  else
                            if(winnerSeat != 0)
                            {
                                if(seatTable[winnerSeat][1] == 1)
                                {
                                    resultPatterns[resultCount] = 27;
                                    resultValues[resultCount] = 1;
                                    ++resultCount;
                                }
                            }  else
                                if(autoPlay)
                                {
                                    resultPatterns[resultCount] = 27;
                                    resultValues[resultCount] = 1;
                                    ++resultCount;
                                }
                    if(hasWindSet())
                    {
                        resultPatterns[resultCount] = 2;
                        resultValues[resultCount] = 16;
                        ++resultCount;
                    }  else    
                        if(hasAllWinds())
                        {
                            resultPatterns[resultCount] = 7;
                            resultValues[resultCount] = 8;
                            ++resultCount;
                        }
                    int dragonTriplets;
                    // Three of each of 34..36 gives entry 8. Any copy of each gives entry 14.
                    // Otherwise entry 28 takes as its value the number of those codes held three
                    // times.
                    if(hasDragonTriplets())
                    {
                        resultPatterns[resultCount] = 8;
                        resultValues[resultCount] = 8;
                        ++resultCount;
                    }  else    
                        if(hasAllDragons())
                        {
                            resultPatterns[resultCount] = 14;
                            resultValues[resultCount] = 4;
                            ++resultCount;
                        }  else
                            if((dragonTriplets = countDragonTriplets()) > 0)
                            {
                                resultPatterns[resultCount] = 28;
                                resultValues[resultCount] = dragonTriplets;
                                ++resultCount;
                            }
                    int concealedTriplets;
                    // Five triples gives entry 9 and skips the isAllTriplets test; four or three
                    // triples give smaller entries.
                    if((concealedTriplets = countConcealedTriplets()) == 5)
                    {
                        resultPatterns[resultCount] = 9;
                        resultValues[resultCount] = 8;
                        ++resultCount;
                    }  else
                    {
                        if(concealedTriplets == 4)
                        {
                            resultPatterns[resultCount] = 12;
                            resultValues[resultCount] = 5;
                            ++resultCount;
                        }  else
                            if(concealedTriplets == 3)
                            {
                                resultPatterns[resultCount] = 20;
                                resultValues[resultCount] = 2;
                                ++resultCount;
                            }
                        if(isAllTriplets())
                        {
                            resultPatterns[resultCount] = 15;
                            resultValues[resultCount] = 4;
                            ++resultCount;
                        }
                    }
                    if(isOneSuit())
                    {
                        resultPatterns[resultCount] = 11;
                        resultValues[resultCount] = 8;
                        ++resultCount;
                    }  else    
                        if(isHonorMix())
                        {
                            resultPatterns[resultCount] = 13;
                            resultValues[resultCount] = 4;
                            ++resultCount;
                        }
                    if(isAllSequences())
                    {
                        resultPatterns[resultCount] = 21;
                        resultValues[resultCount] = 2;
                        ++resultCount;
                    }
                    if(isWallEmpty())
                    {
                        resultPatterns[resultCount] = 24;
                        resultValues[resultCount] = 1;
                        ++resultCount;
                    }
                    // The value is 1 when discardSeat is -1 and 2 otherwise.
                    if(isAllMelded())
                    {
                        if(discardSeat == -1)
                        {
                            resultPatterns[resultCount] = 18;
                            resultValues[resultCount] = 1;
                        }  else
                        {
                            resultPatterns[resultCount] = 17;
                            resultValues[resultCount] = 2;
                        }
                        ++resultCount;
                    }
                    if(isConcealedHand() && discardSeat == -1)
                    {
                        resultPatterns[resultCount] = 16;
                        resultValues[resultCount] = 2;
                        ++resultCount;
                    }  else    
                        if(isConcealedHand())
                        {
                            resultPatterns[resultCount] = 31;
                            resultValues[resultCount] = 1;
                            ++resultCount;
                        }  else
                            if(discardSeat == -1)
                            {
                                resultPatterns[resultCount] = 32;
                                resultValues[resultCount] = 1;
                                ++resultCount;
                            }
                    // countSeatMatches also updates seatBonusMatches, which becomes this entry's
                    // value.
                    if(countSeatMatches() > 0)
                    {
                        resultPatterns[resultCount] = 29;
                        resultValues[resultCount] = seatBonusMatches;
                        ++resultCount;
                    }
                    // The entry just added is 29. With seatBonusMatches 2 its value drops to 1
                    // before entry 19 is added; with seatBonusMatches 1 it is removed, and entry 19
                    // takes its slot.
                    if(seatBonusMatches > 0 && hasBonusSet())
                    {
                        if(seatBonusMatches > 1)
                            --resultValues[resultCount - 1];
                        else
                            --resultCount;
                        resultPatterns[resultCount] = 19;
                        resultValues[resultCount] = 1;
                        ++resultCount;
                    }
                    // Both branches store 1 when dealerRepeats is 0, since 0 * 2 + 1 = 1. dealerRepeats
                    // is then incremented, so the settlement below already uses the new count.
                    if(winnerSeat == Task.playerState.dealer || discardSeat == Task.playerState.dealer)
                    {
                        if(Task.playerState.dealerRepeats == 0)
                        {
                            resultPatterns[resultCount] = 33;
                            resultValues[resultCount] = 1;
                            ++resultCount;
                        }  else
                        {
                            resultPatterns[resultCount] = 33;
                            resultValues[resultCount] = Task.playerState.dealerRepeats * 2 + 1;
                            ++resultCount;
                        }
                        ++Task.playerState.dealerRepeats;
                    }
                    // hasSeatWind and hasRoundWind each add their own entry 30, so it can appear
                    // twice.
                    if(hasSeatWind())
                    {
                        resultPatterns[resultCount] = 30;
                        resultValues[resultCount] = 1;
                        ++resultCount;
                    }
                    if(hasRoundWind())
                    {
                        resultPatterns[resultCount] = 30;
                        resultValues[resultCount] = 1;
                        ++resultCount;
                    }
                }
        int total = 0;
        // A closing entry is always added: code 34 with value 0 when nothing matched, otherwise
        // the sum of all values. Example: values 8 and 1 give a closing value of 9.
        if(resultCount == 0)
        {
            resultPatterns[resultCount] = 34;
            resultValues[resultCount] = 0;
        }  else
        {
            for(int i = 0; i < resultCount; ++i)
                total += resultValues[i];
            resultValues[resultCount] = total;
        }
        ++resultCount;
        if(startupOptions[1] == 0)
        {
            basePoints = Assets.rewardTable[startupOptions[0]][1];
            fanPoints = Assets.rewardTable[startupOptions[0]][2];
        }
        // The shop override replaces the stage values and also applies when startupOptions[1] is
        // nonzero.
        if(Assets.isReady && ShopMenu.unlockState != 0)
        {
            basePoints = 100;
            fanPoints = 50;
        }
        // Example: basePoints 100, fanPoints 50 and total 9 give 100 + 9 * 50 = 550.
        handValue = basePoints;
        handValue += total * fanPoints;
        // When discardSeat is -1, the winner takes three times handValue and every other player
        // pays handValue, with the dealer's share and a non-dealer winner's gain both raised by
        // (dealerRepeats * 2 + 1) * fanPoints. Otherwise only discardSeat pays.
        for(int player = 0; player < 4; ++player)
            if(player == winnerSeat)
            {
                scoreDeltas[player] = discardSeat == -1 ? handValue * 3 : handValue;
                if(discardSeat == -1 && winnerSeat != Task.playerState.dealer)
                    scoreDeltas[player] += (Task.playerState.dealerRepeats * 2 + 1) * fanPoints;
            }  else    
                if(discardSeat != -1 && discardSeat != player)
                    scoreDeltas[player] = 0;
                else
                {
                    scoreDeltas[player] = -handValue;
                    if(discardSeat == -1 && player == Task.playerState.dealer)
                        scoreDeltas[player] -= (Task.playerState.dealerRepeats * 2 + 1) * fanPoints;
                }
        shownTotals[0] = Task.playerState.score0;
        shownTotals[1] = Task.playerState.score1;
        shownTotals[2] = Task.playerState.score2;
        shownTotals[3] = Task.playerState.score3;
        pendingDeltas[0] = scoreDeltas[0];
        pendingDeltas[1] = scoreDeltas[1];
        pendingDeltas[2] = scoreDeltas[2];
        pendingDeltas[3] = scoreDeltas[3];
        Task.playerState.score0 += scoreDeltas[0];
        Task.playerState.score1 += scoreDeltas[1];
        Task.playerState.score2 += scoreDeltas[2];
        Task.playerState.score3 += scoreDeltas[3];
        // Scores are clamped at zero after the change, so the gain actually applied can be smaller
        // than pendingDeltas shows.
        if(Task.playerState.score0 < 0)
            Task.playerState.score0 = 0;
        if(Task.playerState.score1 < 0)
            Task.playerState.score1 = 0;
        if(Task.playerState.score2 < 0)
            Task.playerState.score2 = 0;
        if(Task.playerState.score3 < 0)
            Task.playerState.score3 = 0;
        // Under the shop condition, player 0's clamped score is saved as coins, and reaching zero
        // coins sets exitToShop.
        if(Assets.isReady && ShopMenu.unlockState != 0)
        {
            ShopMenu.coins = Task.playerState.score0;
            ShopMenu.persist(true);
            if(ShopMenu.coins == 0)
                exitToShop = true;
        }
        // Task.playerState.bestMultiplier keeps the largest pattern total won by column 0, not the points
        // gained.
        if(winnerSeat == 0)
            if(total > Task.playerState.bestMultiplier)
                Task.playerState.bestMultiplier = total;
    }

    /**
     * True only for the dealer's column, when discards[0] is at most 0 and no column has any
     * declared rows.
     */
    private boolean isInitialWin()
    {
        if(winnerSeat == Task.playerState.dealer && discards[0] <= 0)
        {
            if(concealedStart[0] <= 0 && concealedStart[1] <= 0 && concealedStart[2] <= 0 && concealedStart[3] <= 0)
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
     * Only needs findIndex to locate each of 30 to 33 once. scoreHand tries it only after
     * hasWindSet fails.
     */
    private boolean hasAllWinds()
    {
        if(findIndex(5, 30, 0, 16) != -1)
            if(findIndex(5, 31, 0, 16) != -1)
                if(findIndex(5, 32, 0, 16) != -1)
                    if(findIndex(5, 33, 0, 16) != -1)
                        return true;
        return false;
    }

    private boolean hasDragonTriplets()
    {
        if(countMatches(5, 34, 0, 16) == 3)
            if(countMatches(5, 35, 0, 16) == 3)
                if(countMatches(5, 36, 0, 16) == 3)
                    return true;
        return false;
    }

    private boolean hasAllDragons()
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
    private int countDragonTriplets()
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

    private int countConcealedTriplets()
    {
        int count = 0;
        // Checks groups of three identical codes from concealedStart up to index 14, then adds one
        // for each -11 marker in the declared rows. Example: concealedStart 3 examines the groups
        // starting at 3, 6, 9 and 12.
        for(int i = concealedStart[winnerSeat]; i < 15; i += 3)
            if(groupedTiles[i] == groupedTiles[i + 1] && groupedTiles[i] == groupedTiles[i + 2])
                if(discardSeat == -1 || currentTile != groupedTiles[i])
                    ++count;
        for(int i = 0; i < concealedStart[winnerSeat]; ++i)
            if(hands[i][winnerSeat] == -11)
                ++count;
        return count;
    }

    private boolean isAllTriplets()
    {
        // True when every group at indices 0, 3, 6, 9 and 12 holds three identical codes.
        for(int i = 0; i < 15; i += 3)
            if(groupedTiles[i] != groupedTiles[i + 1] || groupedTiles[i] != groupedTiles[i + 2])
                return false;
        return true;
    }

    private boolean isOneSuit()
    {
        // The tens digit of a code is its suit, and suit 3 fails at once.
        int suit = groupedTiles[0] / 10;
        if(suit == 3)
            return false;
        // Only the odd indices 1 to 15 are compared with the suit of groupedTiles[0].
        for(int i = 1; i < 17; i += 2)
            if(groupedTiles[i] / 10 != suit)
                return false;
        return true;
    }

    private boolean isHonorMix()
    {
        int suit = -1;
        // The suit comes from the last entry in 0..29; the test fails when no such entry exists.
        for(int i = 0; i < 17; ++i)
            if(groupedTiles[i] < 30 && groupedTiles[i] >= 0)
                suit = groupedTiles[i] / 10;
        if(suit == -1)
            return false;
        // Every entry must be in that suit or have tens digit 3.
        for(int i = 0; i < 17; ++i)
            if(groupedTiles[i] / 10 != suit && groupedTiles[i] / 10 != 3)
                return false;
        return true;
    }

    private boolean isAllSequences()
    {
        // Each group must hold three distinct codes, all of them at most 29; a group with any
        // higher code fails the test.
        for(int i = 0; i < 15; i += 3)
            if(groupedTiles[i] <= 29 && groupedTiles[i + 1] <= 29 && groupedTiles[i + 2] <= 29)
            {
                if(groupedTiles[i] == groupedTiles[i + 1])
                    return false;
                if(groupedTiles[i] == groupedTiles[i + 2])
                    return false;
                if(groupedTiles[i + 1] == groupedTiles[i + 2])
                    return false;
            }  else
                return false;
        return true;
    }

    private boolean isAllMelded()
    {
        if(concealedStart[winnerSeat] == 15)
            return true;
        return false;
    }

    /**
     * True with no declared rows, or when the -11 markers in rows 0..concealedStart number exactly
     * a third of concealedStart. Example: concealedStart 6 with two markers.
     */
    private boolean isConcealedHand()
    {
        if(concealedStart[winnerSeat] == 0)
            return true;
        int count = 0;
        for(int i = 0; i <= concealedStart[winnerSeat]; ++i)
            if(hands[i][winnerSeat] == -11)
                ++count;
        if(count * 3 == concealedStart[winnerSeat])
            return true;
        return false;
    }

    private int countSeatMatches()
    {
        int count = 0;
        // Adding 4 keeps the left operand non-negative when winnerSeat is less than the dealer.
        // Example: windOffset 0, winnerSeat 1, dealer 3 gives (0 + 4 + 1 - 3) % 4 + 40 = 42, so
        // both 42 and 46 count as matches.
        int seatCode = (windOffset + 4 + winnerSeat - Task.playerState.dealer) % 4 + 40;
        // Reads only the bonusTiles[0][winnerSeat] codes stored in rows 1 onward.
        for(int i = 0; i < bonusTiles[0][winnerSeat]; ++i)
            if(seatCode == bonusTiles[i + 1][winnerSeat] || seatCode + 4 == bonusTiles[i + 1][winnerSeat])
                ++count;
        seatBonusMatches = count;
        return count;
    }

    private boolean hasBonusSet()
    {
        int has40 = 0;
        int has41 = 0;
        int has42 = 0;
        int has43 = 0;
        int has44 = 0;
        int has45 = 0;
        int has46 = 0;
        int has47 = 0;
        for(int i = 0; i < bonusTiles[0][winnerSeat]; ++i)
            if(40 == bonusTiles[i + 1][winnerSeat])
                has40 = 1;
            else
                if(41 == bonusTiles[i + 1][winnerSeat])
                    has41 = 1;
                else
                    if(42 == bonusTiles[i + 1][winnerSeat])
                        has42 = 1;
                    else
                        if(43 == bonusTiles[i + 1][winnerSeat])
                            has43 = 1;
                        else
                            if(44 == bonusTiles[i + 1][winnerSeat])
                                has44 = 1;
                            else
                                if(45 == bonusTiles[i + 1][winnerSeat])
                                    has45 = 1;
                                else
                                    if(46 == bonusTiles[i + 1][winnerSeat])
                                        has46 = 1;
                                    else
                                        if(47 == bonusTiles[i + 1][winnerSeat])
                                            has47 = 1;
        // True when all of 40 to 43 are present, or all of 44 to 47.
        if(has40 != 0 && has41 != 0 && has42 != 0 && has43 != 0)
            return true;
        if(has44 != 0 && has45 != 0 && has46 != 0 && has47 != 0)
            return true;
        return false;
    }

    private boolean isWallEmpty()
    {
        if(wallRemaining == 0)
            return true;
        return false;
    }

    private boolean hasSeatWind()
    {
        // The code tested is 30 plus Task.playerState.roundWind, and it must appear exactly three
        // times.
        if(countMatches(5, 30 + Task.playerState.roundWind, 0, 16) == 3)
            return true;
        return false;
    }

    private boolean hasRoundWind()
    {
        // winnerSeat % 4 binds first, so the tested code is 30 + windOffset + (winnerSeat % 4).
        if(countMatches(5, 30 + (windOffset + winnerSeat % 4), 0, 16) == 3)
            return true;
        return false;
    }

    private void resetRound()
    {
        // The starting score comes from column 0 of the stage row; when startupOptions[1] is
        // nonzero and no override applies, the previous startingScore is reused.
        if(startupOptions[1] == 0)
            startingScore = Assets.rewardTable[startupOptions[0]][0];
        if(Assets.isReady && ShopMenu.unlockState != 0)
            startingScore = 500;
        Task.playerState.score3 = startingScore;
        Task.playerState.score2 = startingScore;
        Task.playerState.score1 = startingScore;
        Task.playerState.score0 = startingScore;
        Task.playerState.handInRound = 0;
        Task.playerState.roundWind = 0;
        Task.playerState.dealer = 0;
        // The saved coins are loaded after the reset, so player 0 starts from them while the
        // others start from startingScore.
        if(Assets.isReady && ShopMenu.unlockState != 0)
        {
            ShopMenu.persist(false);
            Task.playerState.score0 = ShopMenu.coins;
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
 * Renders a menu screen in one of two layouts and reacts to state changes. drawOptionsMenu stacks a
 * scene, a row strip, option sprites, selection cursors, pillars and a frame, shifting the options
 * vertically while the scene scrolls. onEnter stops MIDI playback in run state 2 and either sets
 * inputCode or raises resumeDialog. reset returns per-round counters to their starting values. The
 * static startupOptions and focusedOption fields place the cursors, so they must be set before
 * drawing.
 */
    /**
     * page picks the layout; any value other than 0 or 1 draws only the scene, pillars and frame.
     * sliding marks scrolling, direction chooses the direction and frame indexes the offset tables.
     */
    private static void drawOptionsMenu(Graphics g, int page, boolean sliding, int frame, int direction) {
        Assets.drawScene(g, 8, sliding, frame, direction);
        short shift = 0;
        // shift is the scroll shift added to every option's y, and it stays 0 while the scene is
        // still.
        if(sliding)
            shift = direction != 1 ? Assets.slideOutOffsets[frame] : Assets.slideInOffsets[frame];
        if(page == 0)
        {
            int stripY;
            // The strip sits under the second option row (y 132) when focusedOption is 1, and
            // otherwise under the first (y 60).
            if(focusedOption == 1)
                stripY = 132;
            else
                stripY = 60;
            Assets.drawRowStrip(g, stripY + shift);
            Assets.sprites[0].drawFrame(g, 17, Assets.offsetX + 30, Assets.offsetY + 36 + shift);
            Assets.sprites[0].drawFrame(g, 18, Assets.offsetX + 30, Assets.offsetY + 108 + shift);
            Assets.sprites[0].drawFrame(g, 25, Assets.offsetX + 30, Assets.offsetY + 66 + shift);
            Assets.sprites[0].drawFrame(g, 28, Assets.offsetX + 102, Assets.offsetY + 66 + shift);
            Assets.sprites[0].drawFrame(g, 26, Assets.offsetX + 174, Assets.offsetY + 66 + shift);
            Assets.sprites[0].drawFrame(g, 29, Assets.offsetX + 30, Assets.offsetY + 108 + 30 + shift);
            Assets.sprites[0].drawFrame(g, 27, Assets.offsetX + 102, Assets.offsetY + 108 + 30 + shift);
        } else
        if(page == 1)
        {
            Assets.drawRowStrip(g, 60 + shift);
            Assets.sprites[0].drawFrame(g, 20, Assets.offsetX + 30, Assets.offsetY + 36 + shift);
            Assets.sprites[0].drawFrame(g, 30, Assets.offsetX + 36, Assets.offsetY + 66 + shift);
            Assets.sprites[0].drawFrame(g, 31, Assets.offsetX + 84, Assets.offsetY + 66 + shift);
            Assets.sprites[0].drawFrame(g, 32, Assets.offsetX + 132, Assets.offsetY + 66 + shift);
            Assets.sprites[0].drawFrame(g, 33, Assets.offsetX + 180, Assets.offsetY + 66 + shift);
        }
        int cursorRow = focusedOption != 1 ? 66 : 138;
        // cursor markers are only drawn when the scene is not scrolling
        if(!sliding)
            if(page == 0)
            {
                // The double minus adds, so each count step moves the cursor 72 pixels:
                // startupOptions[0]=2 gives offsetX+150.
                Assets.sprites[1].drawFrame(g, 11, (Assets.offsetX + 6) - -72 * startupOptions[0], Assets.offsetY + 66);
                Assets.sprites[1].drawFrame(g, 11, (Assets.offsetX + 6) - -72 * startupOptions[1], Assets.offsetY + 138);
            } else
            if(page == 1)
            {
                // Layout 1 options are 48 pixels apart and the cursor row follows cursorRow. With
                // focusedOption=1 and startupOptions[1]=3, the cursor lands at offsetX+150,
                // offsetY+138.
                Assets.sprites[1].drawFrame(g, 11, (Assets.offsetX + 6) - -48 * startupOptions[focusedOption], Assets.offsetY + cursorRow);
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
            readyDeclared[k] = 0;

        infoPage = 0;
        rankingTicks = 0;
        firstMarkerFrame = 28;
        secondMarkerFrame = 28;
        slideDirection = 1;
    }

    public final void onEnter()
    {
        // Only run state 2 acts. State 5 exits with code -6, states 0, 1, 6 and 7 set resumeDialog,
        // and any other state does nothing.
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
            resumeDialog = true;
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
