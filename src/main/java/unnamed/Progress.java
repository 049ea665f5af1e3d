/*
 * Holds the game's shared tables and per-round fields, and draws the screen for the current state.
 * The static short `state` picks one branch in paint. Each branch reads static sprite arrays and
 * instance fields that game logic changes between frames. Drawing helpers inherited from GameApp,
 * plus helpers on Task, place everything relative to the common origin Task.offsetX/offsetY. The
 * constructor sizes every working array and sets starting values, so it runs before the first
 * paint. The static sprite arrays must also be filled before any state that draws them is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Final, so no subclass can override paint. Each instance gets its own working arrays from the
 * constructor, while the static fields are shared by every instance and by other classes.
 */
public final class Progress extends GameApp
{

    public static boolean globalFlag;
    public static Element[] elements;
    public static String[] texts;
    /**
     * State 1 draws index 3 here for its win/lose panel. If that entry is null, the
     * NullPointerException is caught in paint and the panel is left half drawn for that frame.
     */
    public static SpriteSheet[] sprites;
    /**
     * State 6 indexes this by characterFrames[activePile][0] and also by the fixed index 8, so it
     * needs at least nine entries when that state is shown.
     */
    public static SpriteSheet[] tileSprites;
    /**
     * paint handles 0, 1, 2, 3, 5, 6, 7 and 8. Any other value, including 4, makes paint draw
     * nothing at all.
     */
    public static short state;
    /**
     * Starts at 2. In state 5, a value of 2 shows only the status values; 12 and 11 pick their own
     * overlays; every other value falls through to the flag checks.
     */
    private int phase;
    private int[] blockCounts;
    private int[] cells;
    private int remaining;
    private int[][] grid;
    /**
     * Shared 9x4 table. It is zero when the class loads and is not reset by the constructor, so
     * values persist across instances.
     */
    public static int[][] blockStats = new int[9][4];
    private int[] cardCounts;
    private int[] discardPile;
    private int[] columnSizes;
    private boolean locked;
    private boolean blocked;
    private boolean animating;
    private boolean finished;
    private boolean active;
    private boolean dirty;
    /**
     * While this is nonzero, each state-5 paint copies currentColumn into previousPile after
     * drawing. The slot animation drawn on the next frame therefore uses the column recorded one
     * frame earlier.
     */
    private int pendingAction;
    /**
     * In phase 12 a value of -1 switches the slot animation to code 8 with argument 0. Any other
     * value draws code 4 with this counter. It defaults to 0, not -1.
     */
    private int counter;
    private int activePile;
    private int lastCard;
    private int currentColumn;
    /**
     * Passed to drawHandCard when isHintShown is set.
     */
    private int cursor;
    private int spareCounter;
    private int busy;
    private int cursor2;
    private int choice;
    private int cardValue;
    private int comboStep;
    private int idleTicks2;
    private int animPhase;
    private int menuOffset;
    /**
     * State 6 shows the down arrow while count - 2 >= 3 * (scrollOffset + 1).
     */
    private int count;
    private int[] choices;
    private int[] matchedCells;
    private int[] buffer;
    private int[] eventTimes;
    /**
     * A value of 0 hides the up arrow in state 6. Any value of 1 or more shows it.
     */
    private int scrollOffset;
    private int[][] cellHits;
    private int countZero;
    private int countOne;
    private int countTwo;
    private int countThree;
    private int[][] pairTable;
    /**
     * Four rows of six. paint reads only column 0, and row i holds i there. So activePile 0..3
     * selects tileSprites[0..3] and also the same frame number of tileSprites[8]. An activePile of
     * 4 or more throws inside state 6's try, and that exception is logged.
     */
    public static int[][] characterFrames = {
        {
            0, 0, 0, 0, 0, 0
        }, {
            1, 0, 0, 0, 0, 0
        }, {
            2, 0, 0, 0, 0, 0
        }, {
            3, 0, 0, 0, 0, 0
        }
    };
    private boolean doneFlag;
    /**
     * Four -1 entries in a static array. A write through any reference is seen by every user.
     */
    private static int[] emptySlots = {
        -1, -1, -1, -1
    };
    private int menuLevel;
    private int dragStartX;
    private String[] labels2;
    private int colorPhase;
    private int maxRetries;
    private int[] blockedColumns;
    private int displayMode;
    private int[] balances;
    private int[] bonusValues;
    private boolean choosing;
    private int lastDamage;
    private int[] buttonStates;
    private int cellWidth;
    private int bonusFrame;
    private int heading;
    private boolean headerOpen;
    private int dealA;
    private int spareCounterR;
    private int dealC;
    private int timeLimit;
    private int rewardBase;
    private int maxScore;
    private boolean confirmed;
    private int direction;
    private boolean animating2;
    private int animFrame;
    private int previousPile;
    private int actionCode;
    private int animStep;
    private int idleTicks;
    private int idlePeriod;
    private boolean isHintShown;
    private int[][] cardTable;
    private int currentSlot;
    private boolean bonusAllowed;
    private boolean finishing;
    private boolean done;
    public static int[] bonusCounts = new int[3];
    private static int mainSelection = 0;
    /**
     * fadeLevel and activeLayer (starting at 0 and 1) are two of the four values state 0 passes to
     * drawDebugPanel.
     */
    private static int fadeLevel = 0;
    private static int activeLayer = 1;
    /**
     * State 1 tests isWinPanel before isLosePanel. If both are true, the win header and the
     * rosterSelection marker are drawn; if neither is true, the whole overlay is skipped.
     */
    private static boolean isWinPanel = false;
    private static boolean isLosePanel = false;
    private static boolean duplicateFlag = false;


    /**
     * The marker's x is offsetX + 48 + 60 * selection. Selection 0 gives 48 and selection 1 gives
     * 108 pixels right of the origin.
     */
    private static int rosterSelection = 0;
    /**
     * Used in place of rosterSelection for the marker when the lose panel is shown.
     */
    private static int selectedPlayerB = 0;

    public static int boardSize = 8;



    public static int activeTeam = 0;
    /**
     * Passed as the rank argument to drawStage in state 2.
     */
    public static int defaultRank = 6;
    public static int count2 = 0;
    /**
     * tableA and tableB are shared 3x4 tables, zero at class load.
     */
    public static int[][] tableA = new int[3][4];
    public static int[][] tableB = new int[3][4];
    /**
     * Thirteen names. layoutTable also has thirteen groups, so an index in range for one is in
     * range for the other.
     */
    public static String[] imageNames = {
        "bg", "gbg1", "gui1", "gui2", "ca1", "ca2", "dice", "vs", "sel", "gui3", "tp", "jo",
        "type"
    };
    /**
     * Indexed as [group][entry][k], with exactly four shorts per entry. Group sizes differ (the
     * first has one entry, the second has 29), so each caller must keep the entry index inside its
     * own group. final fixes only the reference; the shorts themselves stay writable.
     */
    public static final short layoutTable[][][] = {
        {
            {
                240, 240, 0, 0
            }
        }, {
            {
                24, 24, 0, 168
            }, {
                24, 24, 24, 168
            }, {
                24, 24, 48, 168
            }, {
                24, 24, 72, 168
            }, {
                24, 24, 96, 168
            }, {
                30, 24, 120, 168
            }, {
                24, 24, 0, 144
            }, {
                24, 24, 24, 144
            }, {
                24, 24, 48, 144
            }, {
                24, 24, 72, 144
            }, {
                24, 24, 96, 144
            }, {
                30, 24, 120, 144
            }, {
                78, 42, 150, 144
            }, {
                24, 42, 168, 144
            }, {
                48, 24, 174, 186
            }, {
                48, 24, 174, 210
            }, {
                78, 48, 0, 234
            }, {
                60, 72, 0, 0
            }, {
                60, 72, 60, 0
            }, {
                60, 72, 120, 0
            }, {
                48, 72, 180, 0
            }, {
                48, 72, 0, 72
            }, {
                48, 72, 48, 72
            }, {
                48, 72, 96, 72
            }, {
                48, 72, 144, 72
            }, {
                84, 42, 0, 192
            }, {
                84, 42, 84, 192
            }, {
                48, 48, 78, 234
            }, {
                48, 48, 126, 234
            }
        },


        {
            {
                12, 12, 0, 0
            }, {
                12, 12, 12, 0
            }, {
                12, 12, 24, 0
            }, {
                12, 12, 36, 0
            }, {
                12, 12, 48, 0
            }, {
                12, 12, 60, 0
            }, {
                12, 12, 72, 0
            }, {
                12, 12, 84, 0
            }, {
                12, 12, 96, 0
            }, {
                12, 12, 108, 0
            }, {
                24, 24, 0, 12
            }, {
                24, 24, 24, 12
            }, {
                24, 24, 48, 12
            }, {
                24, 24, 72, 12
            }, {
                24, 24, 96, 12
            }, {
                24, 24, 120, 12
            }, {
                24, 24, 66, 36
            }, {
                30, 24, 90, 36
            }, {
                36, 6, 0, 60
            }, {
                60, 24, 0, 36
            }
        }, {
            {
                24, 24, 0, 0
            }, {
                24, 24, 24, 0
            }, {
                24, 24, 48, 0
            }, {
                24, 24, 0, 24
            }, {
                24, 24, 24, 24
            }, {
                24, 24, 48, 24
            }, {
                24, 24, 0, 48
            }, {
                24, 24, 24, 48
            }, {
                24, 24, 48, 48
            }, {
                120, 24, 72, 0
            }, {
                24, 24, 72, 24
            }, {
                24, 24, 96, 24
            }, {
                192, 24, 0, 72
            }, {
                156, 36, 0, 96
            }, {
                72, 72, 0, 0
            }
        }, {
            {
                14, 20, 0, 0
            }, {
                14, 20, 14, 0
            }, {
                14, 20, 28, 0
            }, {
                14, 20, 42, 0
            }, {
                14, 20, 56, 0
            }, {
                14, 20, 70, 0
            }, {
                14, 20, 84, 0
            }, {
                14, 20, 98, 0
            }, {
                14, 20, 112, 0
            }, {
                14, 20, 0, 20
            }, {
                14, 20, 14, 20
            }, {
                14, 20, 28, 20
            }, {
                14, 20, 42, 20
            }, {
                14, 20, 56, 20
            }, {
                14, 20, 70, 20
            }, {
                14, 20, 84, 20
            }, {
                14, 20, 98, 20
            }, {
                14, 20, 112, 20
            }, {
                14, 20, 0, 40
            }, {
                14, 20, 14, 40
            }, {
                14, 20, 28, 40
            }, {
                14, 20, 42, 40
            }, {
                14, 20, 56, 40
            }, {
                14, 20, 70, 40
            }, {
                14, 20, 84, 40
            }, {
                14, 20, 98, 40
            }, {
                14, 20, 112, 40
            }, {
                14, 20, 0, 60
            }, {
                14, 20, 14, 60
            }, {
                14, 20, 28, 60
            }, {
                14, 20, 42, 60
            }, {
                14, 20, 56, 60
            }, {
                14, 20, 70, 60
            }, {
                14, 20, 84, 60
            }, {
                14, 20, 98, 60
            }, {
                14, 20, 112, 60
            }, {
                14, 20, 0, 80
            }, {
                14, 20, 14, 80
            }, {
                14, 20, 28, 80
            }, {
                14, 20, 42, 80
            }, {
                14, 20, 56, 80
            }, {
                14, 20, 70, 80
            }, {
                14, 20, 84, 80
            }, {
                14, 20, 98, 80
            }, {
                14, 25, 0, 100
            }, {
                14, 25, 14, 100
            }, {
                14, 5, 28, 100
            }, {
                14, 5, 42, 100
            }, {
                7, 12, 56, 100
            }, {
                21, 6, 86, 100
            }, {
                21, 12, 21, 130
            }, {
                21, 12, 42, 130
            }, {
                8, 15, 70, 100
            }, {
                20, 17, 0, 125
            }, {
                20, 17, 106, 107
            }, {
                20, 17, 63, 125
            }, {
                8, 15, 78, 100
            }, {
                20, 17, 28, 108
            }, {
                20, 17, 86, 107
            }, {
                20, 17, 83, 125
            }, {
                16, 4, 70, 115
            }, {
                10, 12, 48, 113
            }, {
                10, 12, 58, 113
            }
        }, {
            {
                11, 19, 0, 0
            }, {
                11, 19, 11, 0
            }, {
                11, 19, 22, 0
            }, {
                11, 19, 33, 0
            }, {
                11, 19, 44, 0
            }, {
                11, 19, 55, 0
            }, {
                11, 19, 66, 0
            }, {
                11, 19, 77, 0
            }, {
                11, 19, 88, 0
            }, {
                11, 19, 0, 19
            }, {
                11, 19, 11, 19
            }, {
                11, 19, 22, 19
            }, {
                11, 19, 33, 19
            }, {
                11, 19, 44, 19
            }, {
                11, 19, 55, 19
            }, {
                11, 19, 66, 19
            }, {
                11, 19, 77, 19
            }, {
                11, 19, 88, 19
            }, {
                11, 19, 0, 38
            }, {
                11, 19, 11, 38
            }, {
                11, 19, 22, 38
            }, {
                11, 19, 33, 38
            }, {
                11, 19, 44, 38
            }, {
                11, 19, 55, 38
            }, {
                11, 19, 66, 38
            }, {
                11, 19, 77, 38
            }, {
                11, 19, 88, 38
            }, {
                11, 19, 0, 57
            }, {
                11, 19, 11, 57
            }, {
                11, 19, 22, 57
            }, {
                11, 19, 33, 57
            }, {
                11, 19, 44, 57
            }, {
                11, 19, 55, 57
            }, {
                11, 19, 66, 57
            }, {
                11, 19, 77, 57
            }, {
                11, 19, 88, 57
            }, {
                11, 19, 0, 76
            }, {
                11, 19, 11, 76
            }, {
                11, 19, 22, 76
            }, {
                11, 19, 33, 76
            }, {
                11, 19, 44, 76
            }, {
                11, 19, 55, 76
            }, {
                11, 19, 66, 76
            }, {
                11, 19, 77, 76
            }
        }, {
            {
                36, 36, 0, 0
            }, {
                36, 36, 36, 0
            }, {
                36, 36, 72, 0
            }, {
                36, 36, 0, 36
            }, {
                36, 36, 36, 36
            }, {
                36, 36, 72, 36
            }, {
                36, 36, 0, 72
            }, {
                36, 36, 36, 72
            }, {
                36, 36, 72, 72
            }
        }, {
            {
                114, 36, 240, 216
            }, {
                30, 30, 240, 252
            }, {
                30, 30, 270, 252
            }, {
                30, 30, 300, 252
            }, {
                78, 48, 270, 0
            }, {
                78, 48, 270, 48
            }, {
                96, 24, 0, 246
            }, {
                96, 24, 246, 120
            }, {
                96, 24, 246, 144
            }, {
                96, 24, 246, 168
            }, {
                96, 24, 246, 192
            }, {
                72, 42, 0, 0
            }, {
                90, 42, 72, 0
            }, {
                72, 42, 162, 0
            }, {
                240, 60, 0, 42
            }, {
                42, 84, 0, 102
            }, {
                78, 84, 42, 102
            }, {
                42, 84, 126, 102
            }, {
                78, 84, 168, 102
            }, {
                240, 24, 0, 186
            }, {
                24, 120, 246, 0
            }, {
                48, 144, 0, 270
            }, {
                186, 36, 144, 282
            }, {
                240, 36, 0, 210
            }, {
                72, 24, 144, 252
            }
        }, {
            {
                60, 24, 0, 0
            }, {
                60, 30, 60, 0
            }, {
                60, 30, 120, 0
            }, {
                240, 126, 0, 30
            }
        }, {
            {
                24, 30, 132, 102
            }, {
                24, 30, 108, 102
            }, {
                24, 30, 84, 102
            }, {
                24, 30, 60, 102
            }, {
                180, 102, 60, 0
            }, {
                120, 84, 60, 132
            }, {
                36, 48, 174, 132
            }, {
                30, 240, 0, 0
            }, {
                30, 240, 30, 0
            }
        }, {
            {
                240, 12, 0, 0
            }, {
                240, 12, 0, 42
            }, {
                240, 30, 0, 12
            }
        }, {
            {
                180, 54, 0, 0
            }
        }, {
            {
                168, 24, 0, 264
            }, {
                96, 24, 192, 240
            }, {
                96, 24, 192, 216
            }, {
                96, 24, 192, 192
            }, {
                96, 24, 192, 168
            }, {
                96, 24, 192, 144
            }, {
                96, 24, 192, 120
            }, {
                96, 24, 192, 96
            }, {
                96, 24, 192, 72
            }, {
                96, 24, 192, 48
            }, {
                96, 24, 192, 24
            }, {
                96, 24, 192, 0
            }, {
                96, 24, 96, 240
            }, {
                96, 24, 96, 216
            }, {
                96, 24, 96, 192
            }, {
                96, 24, 96, 168
            }, {
                96, 24, 96, 144
            }, {
                96, 24, 96, 120
            }, {
                96, 24, 96, 96
            }, {
                96, 24, 96, 72
            }, {
                96, 24, 96, 48
            }, {
                96, 24, 96, 24
            }, {
                96, 24, 96, 0
            }, {
                96, 24, 0, 240
            }, {
                96, 24, 0, 216
            }, {
                96, 24, 0, 192
            }, {
                96, 24, 0, 168
            }, {
                96, 24, 0, 144
            }, {
                96, 24, 0, 120
            }, {
                96, 24, 0, 96
            }, {
                96, 24, 0, 72
            }, {
                96, 24, 0, 48
            }, {
                96, 24, 0, 24
            }, {
                96, 24, 0, 0
            }, {
                96, 24, 192, 264
            }, {
                36, 24, 132, 264
            }
        }
    };
    /**
     * Nine names. frameTable has nine groups as well.
     */
    public static String[] npcNames =
    {
        "npc_0", "npc_1", "npc_2", "npc_3", "npc_4", "npc_5", "npc_6", "npc_7", "na"
    };
    /**
     * The first eight groups are identical three-entry blocks. The ninth has eight entries whose
     * fourth value rises in steps of 24, from 0 to 168.
     */
    public static final short frameTable[][][] = {
        {
            {
                84, 126, 0, 0
            }, {
                36, 18, 24, 126
            }, {
                60, 54, 12, 18
            }
        }, {
            {
                84, 126, 0, 0
            }, {
                36, 18, 24, 126
            }, {
                60, 54, 12, 18
            }
        }, {
            {
                84, 126, 0, 0
            }, {
                36, 18, 24, 126
            }, {
                60, 54, 12, 18
            }
        }, {
            {
                84, 126, 0, 0
            }, {
                36, 18, 24, 126
            }, {
                60, 54, 12, 18
            }
        }, {
            {
                84, 126, 0, 0
            }, {
                36, 18, 24, 126
            }, {
                60, 54, 12, 18
            }
        }, {
            {
                84, 126, 0, 0
            }, {
                36, 18, 24, 126
            }, {
                60, 54, 12, 18
            }
        }, {
            {
                84, 126, 0, 0
            }, {
                36, 18, 24, 126
            }, {
                60, 54, 12, 18
            }
        }, {
            {
                84, 126, 0, 0
            }, {
                36, 18, 24, 126
            }, {
                60, 54, 12, 18
            }
        }, {
            {
                96, 24, 0, 0
            }, {
                96, 24, 0, 24
            }, {
                96, 24, 0, 48
            }, {
                96, 24, 0, 72
            }, {
                96, 24, 0, 96
            }, {
                96, 24, 0, 120
            }, {
                96, 24, 0, 144
            }, {
                96, 24, 0, 168
            }
        }
    };

    /**
     * Gives every per-instance array a fixed size and seeds the counters. Fields not set here keep
     * Java defaults (0, false, null). For example, counter stays 0, so phase 12 draws code 4 until
     * something sets counter to -1.
     */
    public Progress()
        throws Exception
    {
        // Starting at 2 means the first state-5 frame shows only the status values, without the
        // discard pile or play field.
        phase = 2;
        blockCounts = new int[4];
        // These sizes are fixed for the object's life. An index past them throws
        // ArrayIndexOutOfBoundsException, and nothing here grows the arrays.
        cells = new int[145];
        grid = new int[17][4];
        cardCounts = new int[17];
        discardPile = new int[90];
        columnSizes = new int[4];
        // Starts at -1 rather than 0, so it cannot be confused with a real index 0.
        choice = -1;
        comboStep = 0;
        idleTicks2 = 0;
        animPhase = 0;
        choices = new int[5];
        matchedCells = new int[6];
        buffer = new int[20];
        eventTimes = new int[20];
        scrollOffset = 0;
        // Four rows of 25 hit counters, all zero.
        cellHits = new int[4][25];
        int[] zeros = {
            0, 0, 0
        };

        pairTable = new int[4][2];
        doneFlag = false;
        menuLevel = 0;
        dragStartX = 0;
        colorPhase = 0;
        // Starts at 5, the only non-zero retry value set here.
        maxRetries = 5;
        blockedColumns = (new int[] {
            0, 0, 0, 0
        });
        displayMode = 0;
        balances = new int[5];
        bonusValues = new int[5];
        choosing = false;
        lastDamage = 0;

        buttonStates = (new int[] {
            0, 0, 0, 0
        });
        // cellWidth and bonusFrame both start at 28.
        cellWidth = 28;
        bonusFrame = 28;
        heading = 0;
        headerOpen = false;
        dealA = 0;
        spareCounterR = 0;
        dealC = 0;
        // Starting limits: time 500, reward base 100, maximum score 20000.
        timeLimit = 500;
        rewardBase = 100;
        maxScore = 20000;
        // Starts true. It is one of the values state 0 passes to drawDebugPanel from the first
        // frame.
        confirmed = true;
        direction = 0;
        animating2 = false;
        animFrame = 0;
        previousPile = 0;
        actionCode = 0;
        animStep = 0;
        // idleTicks starts at 1 and idlePeriod at 70, so the tick count is already nonzero before
        // any update runs.
        idleTicks = 1;
        idlePeriod = 70;
        isHintShown = false;
        // A 37x10 table of zeros, filled by later game logic.
        cardTable = new int[37][10];
        currentSlot = 0;
        bonusAllowed = false;
        // The only flag besides confirmed that starts true.
        finishing = true;
        done = false;

        // Asks for a collection after all the allocations above. This is only a request, and the
        // VM may ignore it.
        System.gc();

    }



    // Draws the screen for the current state.
    public final void paint(Graphics graphics) {

        // Each branch draws its screen and calls Task.drawBorderBars last, so the bars sit on top.
        // States 2, 3 and 8 have no try, so an exception there reaches paint's caller; the other
        // states swallow it.
        switch (state) {
        case 0:
            try {
                // State 0 uses the shared panel drawer with fadeLevel, colorPhase, confirmed and
                // activeLayer.
                drawDebugPanel(graphics, fadeLevel, colorPhase, confirmed, activeLayer);
                Task.drawBorderBars(graphics);
                return;
            } catch (Exception _ex) {
                // On failure the frame ends without border bars.
                return;
            }

        case 1:
            try {
                // State 1 uses the same drawer but passes heading, direction, headerOpen and
                // colorPhase instead.
                drawDebugPanel(graphics, heading, direction, headerOpen, colorPhase);
                if (isWinPanel || isLosePanel) {
                    // Draws a band from sprites[3], 240 wide and 72 high, starting 72 below the
                    // origin, behind the panel frames.
                    GameApp.drawTiledImage(graphics, sprites[3], 0, Task.offsetX, Task.offsetY+72, 240, 72);
                    if (isWinPanel)
                    {
                        // The win header is frame 12 at x + 24; the lose header below is frame 9
                        // at x + 66.
                        sprites[3].drawFrame(graphics, 12, Task.offsetX + 24, Task.offsetY + 78);
                    }
                    else
                    if (isLosePanel)
                    {
                        sprites[3].drawFrame(graphics, 9, Task.offsetX + 66, Task.offsetY + 78);
                    }
                    // Frames 10 and 11 are drawn for both panels, at x + 72 and x + 138.
                    sprites[3].drawFrame(graphics, 10, Task.offsetX + 72, Task.offsetY + 114);
                    sprites[3].drawFrame(graphics, 11, Task.offsetX + 138, Task.offsetY + 114);

                    // marker under the selected entry
                    if (isWinPanel)
                    {
                        // The marker comes from Task.spriteSets[1] frame 11 on the same row as
                        // frames 10 and 11.
                        Task.spriteSets[1].drawFrame(graphics, 11, Task.offsetX + 48 + 60 * rosterSelection, Task.offsetY + 114);
                    }
                    else if (isLosePanel)
                    {
                        Task.spriteSets[1].drawFrame(graphics, 11, Task.offsetX + 48 + 60 * selectedPlayerB, Task.offsetY + 114);
                    }
                }

                Task.drawBorderBars(graphics);
            } catch (Exception _ex) {}
            // Sets RGB 0x00FF00 on graphics and leaves it for later drawing. The empty catch above
            // lets this line run even after an exception.
            graphics.setColor(0xff00);
            return;

        case 2:
            drawStage(graphics, defaultRank, colorPhase);
            Task.drawBorderBars(graphics);
            return;

        case 3:
            drawOutcome(graphics, buttonStates, colorPhase);
            Task.drawBorderBars(graphics);
            return;

        case 5:
            try {
                // Draws the HUD from Task.playerState. A null playerState throws here, and the
                // catch then skips the rest of the state-5 frame.
                drawHud(graphics, Task.playerState.primaryValue, Task.playerState.secondaryValue);
                drawRotator(graphics, colorPhase);
                drawBackdrop(graphics);
                // In phase 2 only the status values are drawn on top of the shared layers.
                if (phase == 2) {
                    drawStatusValues(graphics, colorPhase);
                }
                else {

                    // The discard pile goes first and the play field second, so the field covers
                    // any overlap with the pile.
                    drawDiscardPile(graphics);
                    drawPlayField(graphics);
                    // Only the first matching overlay draws. The order is: phase 12, done,
                    // animating2, isHintShown, phase 11, then any of the five action flags. In
                    // phase 12 with animating2 false, nothing is drawn.
                    if (phase == 12)
                    {
                        if (animating2)
                        {
                            // For example, counter 3 draws slot code 4 with argument 3, while
                            // counter -1 draws code 8 with argument 0.
                            if (counter != -1)
                            {
                                drawSlot(graphics, 4, activePile, counter, animStep);
                            } else
                            {
                                drawSlot(graphics, 8, activePile, 0, animStep);
                            }
                        }
                    }
                    else if (done)
                    {
                        drawCounter(graphics, colorPhase);
                    }
                    else if (animating2)
                    {
                        // previousPile still holds the column copied during an earlier frame,
                        // because the copy below runs after this draw.
                        drawSlot(graphics, actionCode, animFrame, previousPile, animStep);
                    } else
                    if (isHintShown)
                    {
                        drawHandCard(graphics, cursor);
                    } else if (phase == 11)
                    {
                        drawIndicator(graphics, colorPhase);
                    } else if (animating || active || finished || locked || blocked)
                    {
                        drawActions(graphics);
                    }
                    // This is a state change made inside paint, so drawing order affects game
                    // data. Moving it above the overlay chain would make the animation use the
                    // current column instead of the previous one.
                    if (pendingAction != 0)
                    {
                        previousPile = currentColumn;
                    }
                    // Clipping is reset and the color index set only after all overlays, so they
                    // apply to whatever draws next on this Graphics.
                    GameApp.clipToScreen(graphics);
                    GameApp.setColorIndex(graphics, 0xff0000);
                }
                Task.drawBorderBars(graphics);
                return;
            } catch (Exception _ex) {
                return;
            }

        case 6:

            try {
                // The top row of slots is drawn first, as the backdrop for the character panel.
                Task.drawTopRowSlots(graphics);

                // Example with activePile 2: characterFrames[2][0] is 2, so tileSprites[2] frame 0
                // is drawn at (x - 12, y - 6), and tileSprites[8] frame 2 is drawn at (x + 54, y +
                // 24).
                tileSprites[characterFrames[activePile][0]].drawFrame(graphics, 0, Task.offsetX - 12, Task.offsetY - 6);
                drawSeatRow(graphics, activePile, 0);
                tileSprites[8].drawFrame(graphics, characterFrames[activePile][0], Task.offsetX + 54, Task.offsetY + 24);
                drawSlotRow(graphics, scrollOffset);
                // scroll arrows when more entries lie above or below
                if (scrollOffset >= 1) Task.spriteSets[1].drawFrame(graphics, 12, Task.offsetX + 210, Task.offsetY + 90);
                // With count 8: at scrollOffset 0, 6 >= 3 shows the arrow; at 1, 6 >= 6 still
                // shows it; at 2, 6 >= 9 hides it.
                if (count - 2 >= 3 * (scrollOffset + 1))
                {
                    Task.spriteSets[1].drawFrame(graphics, 13, Task.offsetX + 210, Task.offsetY + 180);
                }
                Task.drawBorderBars(graphics);
                return;
            }
            catch (Exception _ex) {
                // Logs to standard output and returns, so the frame keeps whatever was drawn
                // before the failure and has no border bars.
                System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_WIN Exception");
            }
            return;

        case 7:
            try {
                Task.drawTopRowSlots(graphics);
                // State 7 draws the board with argument 0 over the top-row slots.
                drawBoard(graphics, 0);
                Task.drawBorderBars(graphics);
            }
            catch (Exception _ex) {
                // As in state 6, a failure is logged and the frame is left partly drawn.
                System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_SHOW_RESULT ==> Exception");
            }
            return;

        case 8:
            // No try here, so an exception from drawTable leaves paint before the border bars and
            // reaches the caller.
            drawTable(graphics);
            Task.drawBorderBars(graphics);
            return;

        }
    }



}
