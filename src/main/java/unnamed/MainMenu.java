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
public final class MainMenu extends GameBase {

    public boolean fastDrop = false;

    /**
     * Shared resource tables. sprites[3] supplies the dialog background and buttons on screen 1,
     * and tileSprites must hold at least nine entries because screen 6 paints tileSprites[8].
     */
    public static Sound[] screens;
    public static String[] labels;
    public static Sprite[] sprites;
    public static Sprite[] tileSprites;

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
        if (Assets.altLayout && Config.variant != 0) {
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
                    drawMenu(g, selPage, waitShowSprite, tick, selSTB);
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
                        GameBase.drawSprite(g, sprites[3], 0, Assets.offsetX, Assets.offsetY + 72, 240, 72);
                        if (confirmShown) {
                            sprites[3].paintFrame(g, 12, Assets.offsetX + 24, Assets.offsetY + 78);
                        } else if (exitShown) {
                            sprites[3].paintFrame(g, 9, Assets.offsetX + 66, Assets.offsetY + 78);
                        }
                        // Both overlays share the same pair of buttons, at x offsets 72 and 138.
                        sprites[3].paintFrame(g, 10, Assets.offsetX + 72, Assets.offsetY + 114);
                        sprites[3].paintFrame(g, 11, Assets.offsetX + 138, Assets.offsetY + 114);
                        // cursor over the selected button of the open overlay
                        if (confirmShown) {
                            Assets.sprites[1].paintFrame(g, 11, Assets.offsetX + 48 + 60 * confirmCursor, Assets.offsetY + 114);
                        } else if (exitShown) {
                            Assets.sprites[1].paintFrame(g, 11, Assets.offsetX + 48 + 60 * exitCursor, Assets.offsetY + 114);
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
                    // Unlike screen 3, this passes TalkEngine's fields instead of flagO and tick.
                    drawResults(g, TalkEngine.mo, TalkEngine.fake);
                    drawMarkers(g, tick);
                    drawBackground(g);
                    // With the default value 2, the tiles, screen, cells and overlay below are all
                    // skipped.
                    if (savePKQuad == 2) {
                        drawRoundInfo(g, tick);
                    } else {
                        drawPointTiles(g);
                        drawScreen(g);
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
                        GameBase.drawOverlay(g);
                        // Drawn after the cell and button branches, so these layers cover them.
                        GameBase.fillRect(g, 0xFF0000);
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
                    tileSprites[seatTable[col][0]].paintFrame(g, 0, Assets.offsetX - 12, Assets.offsetY - 6);
                    paintPlayerRow(g, col, 0);
                    tileSprites[8].paintFrame(g, seatTable[col][0], Assets.offsetX + 54, Assets.offsetY + 24);
                    paintWall(g, currentLevel);
                    // The marker at y + 90 appears from level 1 onward.
                    if (currentLevel >= 1) {
                        Assets.sprites[1].paintFrame(g, 12, Assets.offsetX + 210, Assets.offsetY + 90);
                    }
                    // This needs goalCount of at least 3 * (currentLevel + 1) + 2. At level 0 that
                    // is 5, and at level 1 it is 8.
                    if (goalCount - 2 >= 3 * (currentLevel + 1)) {
                        Assets.sprites[1].paintFrame(g, 13, Assets.offsetX + 210, Assets.offsetY + 180);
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
                    paintPlayerInfo(g, 0);
                    Assets.drawStage(g, 10);
                    Assets.drawFrame(g);
                    return;
                } catch (Exception e) {
                    System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_SHOW_RESULT ==> Exception");
                    return;
                }
            // break here ends paint just as the return statements of the other cases do.
            case 8:
                paintPhase(g);
                Assets.drawStage(g, 10);
                Assets.drawExtras(g, 1);
                Assets.drawFrame(g);
                break;
            default:
                break;
        }
    }
}
