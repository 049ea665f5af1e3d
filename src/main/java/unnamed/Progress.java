/*
 * Holds the game's shared tables and per-round fields, and draws the screen for the current state.
 * The static short `state` picks one branch in paint. Each branch reads static sprite arrays and
 * instance fields that game logic changes between frames. Drawing helpers inherited from GameApp,
 * plus helpers on Task, place everything relative to the common origin Task.offsetX/offsetY. The
 * constructor sizes every working array and sets starting values, so it runs before the first
 * paint. The static sprite arrays must also be filled before any state that draws them is shown.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Final, so no subclass can override paint. Each instance gets its own working arrays from the
 * constructor, while the static fields are shared by every instance and by other classes.
 */
public final class Progress extends GameApp
{

    public static boolean globalFlag;
    /**
     * Filled by loadSprites; effects 0, 5 and 6 are played by this class.
     */
    public static Sound[] elements;
    /**
     * Filled by loadStrings; the panel text for NPC i is at index 14 + i and the title at 0.
     */
    public static String[] texts;
    /**
     * State 1 draws index 3 here for its win/lose panel. If that entry is null, the
     * NullPointerException is caught in paint and the panel is left half drawn for that frame.
     */
    /**
     * Shared by every instance; sheet 2 supplies digit frames 0 to 9 for the counter, and sheets 4
     * and 5 hold the large and small card frames.
     */
	/**
	 * Sheet 1 holds the action buttons, sheet 2 the wind, dealer and block markers, and sheet 3
	 * the frame behind the offered discard.
	 */
    /**
     * Sheets indexed 2, 7, 10 and 12 here; every draw method dereferences them directly, so they
     * must be assigned first.
     */
    public static SpriteSheet[] sprites;
    /**
     * State 6 indexes this by characterFrames[activePile][0] and also by the fixed index 8, so it
     * needs at least nine entries when that state is shown.
     */
	/**
	 * Only sheet 8 is used here, for the per-seat character frames in display mode 0.
	 */
    /**
     * Tile sheets, chosen per slot through column 0 of characterFrames.
     */
    public static SpriteSheet[] tileSprites;
    /**
     * paint handles 0, 1, 2, 3, 5, 6, 7 and 8. Any other value, including 4, makes paint draw
     * nothing at all.
     */
    /**
     * Selects the branch of update(). Because it is static, it carries over when update() returns
     * a new Progress, which is how states 2 and 5 are entered on a fresh instance.
     */
    /**
     * Current screen: 0 options, 1 NPC picking, 5 match, 6 paged results, 8 counts key presses; 2,
     * 7 and 10 are only assigned here.
     */
    public static short state;
    /**
     * Starts at 2. In state 5, a value of 2 shows only the status values; 12 and 11 pick their own
     * overlays; every other value falls through to the flag checks.
     */
    /**
     * Step within state 5. It starts at 2 (dealing) on every new instance because state 5 never
     * resets it, then moves to 5 for turns, 7 for the animation-only default branch, 11 to wait
     * for a key and 13 to restart.
     */
    /**
     * Match sub-phase tested in state 5: 5 is the player's discard or claim turn, while 1, 11 and
     * 12 get their own handling; every start of a match here sets it to 2.
     */
	/**
	 * Starts at 2; every draw-ending path sets 11, and drawHand adds seat details only in phase
	 * 14.
	 */
    /**
     * State code read outside this code; this code sets 6 or 7 for a claim by seat 0, 9 when seat
     * 0 can use a discard, 11 when remaining hits zero and 12 when a hand ends.
     */
    /**
     * Holds the game phase; the code sets 5 after a move and 8 from tryMoveToNeighbor, and
     * handleKey leaves 11 unchanged.
     */
    private int phase;
    /**
     * Per-slot count; a positive entry makes that slot's result panel pass 2 to drawScoreValue instead
     * of 3.
     */
    private int[] blockCounts;
    /**
     * Index 0 holds the count, 144, and indices 1 to 144 hold the values built at the start of
     * state 5.
     */
	/**
	 * Wall: cells[0] is the tile count and cells[1..count] the tiles; every removal shifts later
	 * entries left so the live range stays packed.
	 */
    /**
     * countInLog treats element 0 as the number of entries and scans elements 1 up to that count.
     */
    private int[] cells;
	/**
	 * Set to wall count minus 16 at the deal; every wall removal lowers both this and the count,
	 * so the round ends by draw while about 16 tiles are still in the wall.
	 */
    /**
     * At zero, update2 ends the hand with phase 11 after a drawn tile above 39, and
     * hasOpponentThreat stops looking for claims.
     */
    private int remaining;
    /**
     * Row 16 holds the value just drawn for a seat; seat 0's draw is stored in grid[16][0].
     */
    // Card grid: 17 rows of 4 columns
    /**
     * Entries 0 to 15 form the primary row, and 16 holds the extra card shown while the primary
     * column is active; drawing reads only column 0 of each entry.
     */
	/**
	 * Indexed [row][seat]. Rows below columnSizes[seat] are melds in groups of three, rows up to
	 * 15 concealed tiles, and row 16 holds a seventeenth tile taken in by a claim. In meld rows
	 * -1, value, -11 is a concealed kong and -10 in the middle of a triple marks a kong.
	 */
    /**
     * Seventeen rows by four seats; row 16 is each seat's drawn or offered tile slot.
     */
    /**
     * Indexed [row][column]: rows 0 to columnSizes[column]-1 hold fixed groups, rows
     * columnSizes[column] to 15 are free, and row 16 is a spare that takes the tile displaced when
     * a column gains a tile.
     */
	/**
	 * Indexed [row][player]: 17 rows for each of four players. Row 16 is the slot that
	 * countUsefulDraws overwrites with each trial value.
	 */
    /**
     * Holds one column per pile and up to 17 rows of tile values. The negative markers -1, -10 and
     * -11 stand in for a neighbouring row, and rebuildTiles resolves them.
     */
    private int[][] grid;
    /**
     * Shared 9x4 table. It is zero when the class loads and is not reset by the constructor, so
     * values persist across instances.
     */
    /**
     * Row 0 counts, per seat, the drawn values above 39 that were set aside. Rows 1 to 8 hold
     * those values in order, indexed by that count.
     */
    /**
     * Row 0 is read by drawStatusValues, one entry for each column 0 to 3, matching status bands
     * 31 to 42.
     */
	/**
	 * Row 0 holds a count per seat and rows 1..count tiles drawn to the right of that seat's hand.
	 */
    /**
     * Per column, row 0 counts the drawn values above 39 stored in rows 1 to 8; a count of 8 ends
     * the hand in update2.
     */
    /**
     * Row 0 holds a per-column count and rows 1 to 8 hold the values recorded for that column, so
     * a column can record at most eight values.
     */
    /**
     * Per-pile lists: row 0 of each column holds the entry count (at most 8), and rows 1 to 8 hold
     * the entries.
     */
    public static int[][] blockStats = new int[9][4];
    /**
     * Read by findRow and countRows instead of grid when they are passed column 5.
     */
    /**
     * Filled by searchSolution: slots 0 to 14 take five groups of three in order and slots 15 and
     * 16 take the pair.
     */
    /**
     * Flattened copy of the active pile's column, rebuilt by rebuildTiles and read by every
     * pattern check.
     */
    private int[] cardCounts;
    /**
     * Index 0 is read as a count and compared against 8 in the turn step.
     */
    // The discard pile stack [0] holds the top index
    /**
     * Entry 0 holds the count and entries 1 to count hold the values, so at most 89 values fit.
     */
	/**
	 * Index 0 is the count and the top discard sits at that index; each claim reads it and then
	 * lowers the count.
	 */
    /**
     * Element 0 is the number of discards, so the newest one is discardPile[discardPile[0]].
     */
    /**
     * Slot 0 is the count and the top tile sits at discardPile[discardPile[0]], so a pop is just a
     * decrement of slot 0.
     */
	/**
	 * Entry 0 holds the number of stored tiles, which follow from index 1; countUsefulDraws reads
	 * entries 1..discardPile[0].
	 */
    private int[] discardPile;
    /**
     * columnSizes[0] is the first row of column 0 the cursor can reach; rows below it hold the
     * triples placed by claims, and each claim adds 3.
     */
    /**
     * Indexed by the COL_ constants; in each column the places from this size upward are drawn as
     * empty places.
     */
	/**
	 * Meld rows per seat; every claim adds exactly 3, so it stays a multiple of three.
	 */
    /**
     * First row of a seat's sortable tiles; rows below it are left out of sorting, counting and
     * solution search.
     */
    /**
     * Per-column count of fixed rows; it always grows in steps of three.
     */
	/**
	 * First live row of each player's column; the methods below only read rows from this index up
	 * to 16.
	 */
    /**
     * Number of grid rows in use for each pile; the checks treat cardCounts from this index onward
     * as the rest of the hand.
     */
    private int[] columnSizes;
    /**
     * locked, finished, animating, blocked and active enable menu options 0 to 4 in handleKey, and
     * confirming any option clears all five.
     */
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
    /**
     * Pending action code read in phase 5. Codes 1, 2 and 4 act for the seat in spareCounter, 3 for
     * currentColumn, and 5 only plays the alert, in phase 12; it is cleared after one use.
     */
    private int pendingAction;
    /**
     * In phase 12 a value of -1 switches the slot animation to code 8 with argument 0. Any other
     * value draws code 4 with this counter. It defaults to 0, not -1.
     */
	/**
	 * Set to the previously current seat when a claimed kong is the fourth kong of a hand, and to
	 * -1 when a declared one is.
	 */
    /**
     * -1 makes all three other piles pay; any other value is the index of the single pile that
     * pays.
     */
    private int counter;
    private int activePile;
    /**
     * Step of the dealing animation. It runs from 0 to 44, one step per tick, and is not reset in
     * state 5.
     */
    private int lastCard;
    /**
     * Seat whose turn is running. Seat 0 takes the draw path in phase 5, and any other seat is
     * handed to update2.
     */
    /**
     * Seat whose turn it is; the player's cursor and discard actions are taken only while it is 0
     * and busy is 1.
     */
	/**
	 * Seat that made the last claim.
	 */
    /**
     * busy is 0 while the current seat still has to draw and 1 once row 16 holds its new tile.
     */
    private int currentColumn;
    /**
     * Passed to drawHandCard when isHintShown is set.
     */
    /**
     * Row of column 0 under the cursor, kept between columnSizes[0] and 16; after a discard it
     * goes back to 16.
     */
    private int cursor;
    private int spareCounter;
    /**
     * 0 means seat 0 still has to draw, 1 that it has drawn and is waiting. A set-aside value
     * above 39 puts it back to 0 so the next tick draws again.
     */
    /**
     * 1 while column 0 must pick a card for the discard pile; the pick sets it back to 0 and a
     * claim sets it to 1.
     */
	/**
	 * Set to 1 by addPong and to 0 by the kong paths; drawActions uses it to show the offered
	 * discard and action 3.
	 */
    /**
     * Set to 1 once a group has been placed; handleKey then offers declareKong instead of claimKong
     * on option 2 and also allows option 3.
     */
    private int busy;
	/**
	 * Selected action id 0..4, or 5 for the fixed button at the right end of the bar.
	 */
    /**
     * Menu selection from 0 to 5; option 5 is never skipped, so every key path ends with it
     * selected again.
     */
    private int cursor2;
    /**
     * Index into choices during a claim, or -1 when none is pending; while set it stays between 1
     * and choices[0] - 1.
     */
    /**
     * Both choices[choice] and choices[choice + 1] are read, so with five entries a positive
     * choice must be at most 3; zero or -1 turns the highlight off.
     */
    private int choice;
	/**
	 * The discard being offered or claimed.
	 */
    private int cardValue;
    private int comboStep;
    private int idleTicks2;
	/**
	 * Chooses how many prearranged sets dealInitialTiles gives seats 1 to 3: 4 gives three, 3 two,
	 * 2 one, anything else none.
	 */
    private int animPhase;
    private int menuOffset;
    /**
     * State 6 shows the down arrow while count - 2 >= 3 * (scrollOffset + 1).
     */
    /**
     * Number of entries in eventTimes; level_test lists entries 0 to count - 2 page by page and
     * always shows entry count - 1 on its own row.
     */
    private int count;
    /**
     * choices[0] bounds the claim cursor; the entries from index 1 on are read in adjacent pairs
     * choice and choice + 1.
     */
    /**
     * Slot 0 is the number of offered partner values and slots 1 onward hold them; handleKey opens
     * the choice when slot 0 is non-zero.
     */
    private int[] choices;
    /**
     * Slot 0 counts the recorded values, so at most five fit.
     */
    private int[] matchedCells;
    /**
     * Frame index into sprites[12] for each listed entry, paired with eventTimes by position.
     */
    /**
     * Event codes found by rebuildTiles, paired index for index with the weights in eventTimes;
     * the slot after the last event holds the total.
     */
    private int[] buffer;
    private int[] eventTimes;
    /**
     * A value of 0 hides the up arrow in state 6. Any value of 1 or more shows it.
     */
    // Page shown in state 6
    private int scrollOffset;
    /**
     * Row currentColumn receives each card that seat discards, at index countZero, which then
     * advances.
     */
    /**
     * Per-seat log of discards for seats 1 to 3, written at the positions countOne, countTwo and
     * countThree.
     */
	/**
	 * Per-player lists of tile values, read up to countZero, countOne, countTwo or countThree
	 * entries when chooseDiscard collects other players' tiles.
	 */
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
    /**
     * One row per seat. Column 1 equal to 1 marks the seat as blocked in the turn step and decides
     * the pairTable marks.
     */
    /**
     * One row per seat; column 0 is the NPC id that drawNpcs loads and drawRotator draws, columns
     * 1 and 5 are flags read when deciding whether a seat finishes the round, and accepting a full
     * roster overwrites every column from Task.itemDefaults.
     */
	/**
	 * Column 0 is each seat's character frame; row 0 column 1 equal to 1 enables action 3.
	 */
    /**
     * Only column 0 is read in this class: it picks the tileSprites sheet for each slot, so by
     * default slot i uses sheet i.
     */
    /**
     * One row of six settings per seat: element 0 indexes Task.tileIdGridA, and elements 1, 2, 4
     * and 5 are tested against 1 as flags.
     */
    /**
     * One row per column; handleKey reads index 1, and tryMoveToNeighbor reads indexes 2 and 4 of
     * the next column, each as a 0/1 flag.
     */
	/**
	 * Row p starts with p. chooseDiscard sets entry 1 or entry 2 when a player's leftover tiles
	 * fit one of its patterns, and reads entry 3 to decide whether to steer the choice toward
	 * other players' tiles.
	 */
    /**
     * Column 0 holds the row's own index; column 1 is read as a flag by rebuildTiles, and
     * clearState zeroes columns 1 and 2.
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
    /**
     * Entry 0 is the position skipped when heading rotates in state 1. The value -1 matches no
     * position, so the rotation is then a plain single step.
     */
    /**
     * NPC ids picked in state 1: slot 0 is the first pick, slots 1 to 3 the later ones, -1 an
     * empty slot; drawPanel skips slot 0's NPC and marks ids found in slots 1 to 3.
     */
    /**
     * Element 0 is the value shuffleRules must not deal; each element picks the Task.itemDefaults
     * row copied into characterFrames.
     */
    private static int[] emptySlots = {
        -1, -1, -1, -1
    };
    private int menuLevel;
    // First text line shown in the NPC panel
    private int dragStartX;
    /**
     * Wrapped lines of the panel text from the last drawPanel call; forward scrolling in state 1
     * stops at its length.
     */
    private String[] labels2;
    /**
     * Tick counter bumped each frame and reused as a timer: 23 ticks before a key counts in state
     * 2, more than 50 in state 3, and 10 before phase 11 stops an animation.
     */
    /**
     * Blinking elements use colorPhase % 4, showing one frame for 0 and 1 and the other for 2 and
     * 3, so each frame holds for two steps.
     */
    private int colorPhase;
	/**
	 * Slide-in countdown for the action bar, lowered once per drawActions call until it reaches 0.
	 */
    private int maxRetries;
	/**
	 * A 1 at a seat draws marker frame 18 beside that seat's row.
	 */
    /**
     * A seat marked 1 here can't claim a discard, and recordMove sets the mark.
     */
    private int[] blockedColumns;
    /**
     * Counts key presses in state 8 from 0 to 2 and is reset when state 5 resumes.
     */
	/**
	 * 0 shows character frames, 1 winds with dealer and seat markers, 2 score panels.
	 */
    private int displayMode;
    /**
     * Receives bonusValues in chunks during state 7 and never drops below 0.
     */
    /**
     * Four per-slot scores in slot order, drawn in the left column of the board and ranked when
     * choosing is set.
     */
    private int[] balances;
    /**
     * Per-slot values drawn in the right column; a zero entry hides that slot's panel.
     */
    private int[] bonusValues;
    /**
     * Turns on the ranking part of drawScores.
     */
    private boolean choosing;
    /**
     * Counts drawStep calls; each call reads it before incrementing, so it acts as that
     * animation's frame clock.
     */
    private int lastDamage;
    /**
     * Receives place 1, 2 or 3 per slot from drawScores; a slot ranked with frame 26 keeps its
     * previous value.
     */
    private int[] buttonStates;
    private int cellWidth;
    private int bonusFrame;
    private int heading;
    /**
     * While true, confirm and the scroll actions of state 1 do nothing; actions 2 and 5 set it
     * with direction -1 or 1 and reset the text to its first page.
     */
    private boolean headerOpen;
    private int dealA;
    private int spareCounterR;
    private int dealC;
    private int timeLimit;
    private int rewardBase;
    private int maxScore;
    /**
     * Set by the final confirm in state 0, after which every action there is ignored.
     */
    private boolean confirmed;
    private int direction;
    private boolean animating2;
    private int animFrame;
    private int previousPile;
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
    /**
     * While true the cursor skips cards whose cardTable entry is not positive, and the next
     * discard turns it off and bonusAllowed on.
     */
    private boolean isHintShown;
    // Entry [card][0] > 0 marks a card that the hint cursor stops on
    /**
     * Row n holds a count in entry 0, followed by that many card values, as read by drawHandCard.
     */
	/**
	 * Indexed by tile value (currentSlot): entry 0 counts the recorded winning values, which are
	 * stored from index 1.
	 */
    private int[][] cardTable;
    private int currentSlot;
    private boolean bonusAllowed;
    /**
     * One-shot gate: drawScores applies an outcome only while this is true and clears it right
     * after.
     */
    private boolean finishing;
    private boolean done;
    /**
     * Entry 1 being zero lets state 7 move to the next round or team. Otherwise play goes on only
     * while all four start values stay positive.
     */
    /**
     * Option values edited in state 0: index 0 cycles 0..2 and sets how often finishRound is
     * tried, index 1 cycles 0..1 and picks between starting after one pick and picking a full
     * roster, index 2 cycles 0..3 and maps to boardSize 1, 2, 4 or 8.
     */
    /**
     * Only element 1 is read here: 0 selects the two-part sign and the outcome update in
     * drawScores, 1 selects the single spriteSets[5] sign.
     */
    /**
     * Element 0 gates automatic wins: 0 needs nextRandom(0, 6) to return 0, 1 needs nextRandom(0,
     * 3) to return 0, and any other value always lets the win through.
     */
    /**
     * Index 0 selects the Task.upgradeCosts row and index 1 gates whether it is reread; both also
     * set the cursor columns in drawSeatPanel.
     */
    public static int[] bonusCounts = new int[3];
    /**
     * Row cursor of state 0; actions 1 and 6 keep it in 0..1, and only the first confirm sets it
     * to 2.
     */
    private static int mainSelection = 0;
    /**
     * fadeLevel and activeLayer (starting at 0 and 1) are two of the four values state 0 passes to
     * drawSeatPanel.
     */
    /**
     * Becomes 1 on the first confirm in state 0 while bonusCounts[1] is 0, which freezes the row
     * cursor on row 2 until the second confirm.
     */
    private static int fadeLevel = 0;
    private static int activeLayer = 1;
    /**
     * State 1 tests isWinPanel before isLosePanel. If both are true, the win header and the
     * rosterSelection marker are drawn; if neither is true, the whole overlay is skipped.
     */
    private static boolean isWinPanel = false;
    private static boolean isLosePanel = false;
    /**
     * Set and cleared within a single confirm press while a pick is checked against earlier picks.
     */
    private static boolean duplicateFlag = false;


    /**
     * The marker's x is offsetX + 48 + 60 * selection. Selection 0 gives 48 and selection 1 gives
     * 108 pixels right of the origin.
     */
    /**
     * This and selectedPlayerB are the yes/no cursors of the two confirm panels in state 1, each
     * toggling between 0 and 1.
     */
    private static int rosterSelection = 0;
    /**
     * Used in place of rosterSelection for the marker when the lose panel is shown.
     */
    private static int selectedPlayerB = 0;

    /**
     * Set from bonusCounts[2] when a match starts after one pick; a value outside 0..3 leaves it
     * unchanged.
     */
    /**
     * defaultRank selects the branch taken by assignSlots (6, 7, 9, 10) and loadPileRules (7 to
     * 10).
     */
    public static int boardSize = 8;



    /**
     * Current team index. Reaching boardSize means the last team has been passed when state 7
     * decides what follows.
     */
    public static int activeTeam = 0;
    /**
     * Passed as the rank argument to drawScene in state 2.
     */
    /**
     * In state 7, once activeTeam reaches boardSize, 99 leads to state 3 and 98 to the menu.
     * Any other value restarts at team 0; state 10 puts it back to 6.
     */
    /**
     * Outcome state starting at 6; drawScores moves it through 7 to 10 and stops it at 98 or 99.
     */
    public static int defaultRank = 6;
    /**
     * Incremented once for each outcome in which slot 0 is not ranked with frame 23 or 24.
     */
    public static int count2 = 0;
    /**
     * tableA and tableB are shared 3x4 tables, zero at class load.
     */
    /**
     * Rows of seat settings that assignSlots fills from characterFrames and loadPileRules copies
     * back.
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
    // Sprite set names; entry 8 is loaded in every mode of drawNpcs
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

    private int blockedCard;

    private static final byte PHASE_SCROLL = 2;

    private static final int TILE_SIZE = 12;
    private static final int BORDER_STEP = 48;
    private static final int SLOT_WIDTH = 14;

    private static final byte COL_PRIMARY = 0;
    private static final byte COL_LEFT_CHAIN = 1;
    private static final byte COL_CENTER = 2;
    private static final byte COL_RIGHT_CHAIN = 3;

    private static final byte SLOT_EMPTY = -1;
    private static final byte SLOT_HAND = -10;
    private static final byte SLOT_DRAW = -11;

    private boolean firstFlag;
    private boolean secondFlag;
    private boolean thirdFlag;
    private int cell;

	private int tiedCell;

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
        // Starts true. It is one of the values state 0 passes to drawSeatPanel from the first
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
                drawSeatPanel(graphics, fadeLevel, confirmed, colorPhase, activeLayer);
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
                drawPanel(graphics, heading, direction, headerOpen, colorPhase);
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
            drawScene(graphics, defaultRank, colorPhase);
            Task.drawBorderBars(graphics);
            return;

        case 3:
            drawRound(graphics, buttonStates, colorPhase);
            Task.drawBorderBars(graphics);
            return;

        case 5:
            try {
                // Draws the HUD from Task.playerState. A null playerState throws here, and the
                // catch then skips the rest of the state-5 frame.
                drawHud(graphics, Task.playerState.power, Task.playerState.lives);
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
                drawHand(graphics, activePile, 0);
                tileSprites[8].drawFrame(graphics, characterFrames[activePile][0], Task.offsetX + 54, Task.offsetY + 24);
                level_test(graphics, scrollOffset);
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
                drawScores(graphics, 0);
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
                        
                        updateState();
                        
                        if (activeLayer == -1 && colorPhase >= 4) {
                            state = 1;
                            Task.loadStageAssets(2, null);
                            elements[7].play(0);
                            drawNpcs(characterFrames, 3, null);
                        }
                        continue;
                    }

                // Rotates heading once when headerOpen is set after three ticks, then keeps
                // repainting and calling requestReset every tick. Nothing here leaves state 1.
                case 1:
                    {
                        if (headerOpen && colorPhase >= 3) {
                            headerOpen = false;
                            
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
                        
                        updateState();
                        
                        requestReset();
                        continue;
                    }

                // Waits for a key, then starts state 5 on this same instance with colorPhase back
                // at 0.
                case 2:
                    drawNpcs(characterFrames, 2, null);
                    Task.loadStageAssets(2, null);
                    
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
                    Task.loadStageAssets(3, null);
                    continue;

                // Plays effect 3 when buttonStates[0] is 1 or 2, otherwise effect 4. It then holds
                // until more than 50 ticks have passed and a key is down, and reaches state 10
                // through the shared wait.
                case 3:
                    {
                        Sound.stopCurrent();
                        
                        (buttonStates[0] != 1 && buttonStates[0] != 2 
                            ? elements[4]
                            : elements[3]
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
                        Task.loadStageAssets(1, null);
                        break;
                    }

                // Idle state: only the shared wait and repaint at the end of the loop run.
                case 4:
                    break;

                case 5:
                    {
                        setLabels("\u9078\u55ae", "\u8cc7\u8a0a");
                        
                        Sound.stopCurrent();
                        
                        // comboStep is the sum of three nextRandom(0, 6) results, and idleTicks2 =
                        // (comboStep - 1) % 4. For example, 3 + 5 + 2 = 10 gives 9 % 4 = 1; Java's
                        // remainder keeps the sign, so a sum of 0 would give -1.
                        dealA = nextRandom(0, 6);
                        spareCounterR = nextRandom(0, 6);
                        dealC = nextRandom(0, 6);
                        comboStep = dealA + spareCounterR + dealC;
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
                        spareCounter = 0;
                        busy = 0;
                        discardPile[0] = 0;
                        cursor2 = 5;
                        cursor = 16;
                        currentColumn = Task.playerState.stage;
                        choices[0] = 0;
                        activePile = 0;
                        counter = 0;
                        spareCounter = 0;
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
                                        } else if (pendingAction != 0) {
                                            waitFrame(400L);
                                            
                                            // Codes 1, 2 and 4 take the acting seat from
                                            // spareCounter and set spareCounter to -1 so it is not
                                            // used twice. Code 3 acts on the current seat. Each
                                            // starts a 26-tick animation with its own actionCode.
                                            switch (pendingAction) {
                                                case 1:
                                                    currentColumn = spareCounter;
                                                    spareCounter = -1;
                                                    addPong(currentColumn);
                                                    actionCode = 1;
                                                    animFrame = currentColumn;
                                                    animating2 = true;
                                                    break;

                                                case 2:
                                                    currentColumn = spareCounter;
                                                    spareCounter = -1;
                                                    claimKong(currentColumn);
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
                                                    currentColumn = spareCounter;
                                                    spareCounter = -1;
                                                    placeGroup(currentColumn);
                                                    actionCode = 0;
                                                    animFrame = currentColumn;
                                                    animating2 = true;
                                                    break;

                                                default:
                                                    break;
                                            }
                                            
                                            pendingAction = 0;
                                        } else if (currentColumn != 0) {
                                            update2();
                                        } else if (busy == 0) {
                                            busy = 1;
                                            grid[16][0] = drawPoolTile();
                                            
                                            // A value above 39 goes into the next row of
                                            // blockStats column 0, and busy returns to 0 so a
                                            // replacement is drawn next tick. The eighth such
                                            // value finishes the round for seat 0 with counter -1.
                                            // Otherwise a seat holding seven robs this eighth and
                                            // wins, paid by seat 0, and the tick ends there; else
                                            // remaining 0 leads to phase 11.
                                            if (grid[16][0] > 39) {
                                                (blockStats[0][0])++;
                                                blockStats[blockStats[0][0]][0] = grid[16][0];
                                                busy = 0;
                                                
                                                if (blockStats[0][0] == 8) {
                                                    finishRound(0);
                                                    counter = -1;
                                                } else if (checkWinCondition()) {
                                                    finishRound(activePile);
                                                    break;
                                                } else if (remaining == 0) {
                                                    phase = 11;
                                                    colorPhase = 0;
                                                }
                                            }
                                            
                                            cardValue = grid[16][currentColumn];
                                            
                                            // With bonusAllowed set, done is true during the wait. If
                                            // checkMoveSafe then fails, the method sets
                                            // inputAction to 8 itself.
                                            if (bonusAllowed) {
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
                                                
                                                if (!bonusAllowed && (characterFrames[currentColumn][1]) == 1) {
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
                                            if (discardPile[0] == 1 && (characterFrames[Task.playerState.stage][1]) == 1) {
                                                (pairTable[Task.playerState.stage][0]) = 1;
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
                                // a running animation. As phase 12 begins, code 5 (a computer
                                // seat won) plays effect 2 and, when vibration is on, vibrates for
                                // 1200, as the player's own win does.
                                default:
                                {
                                    colorPhase++;
                                    if (pendingAction == 5) {
                                        pendingAction = 0;
                                        Sound.stopCurrent();
                                        
                                        (elements[2]).play(1);
                                        
                                        if (Task.vibrationOn) {
                                            Sound.vibrate(1200);
                                        }
                                    }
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
                            
                                updateState();
                        } while (state != 10);
                        continue;
                    }

                // Waits and repaints every tick; update() has no transition out of state 6.
                case 6:
                    {
                        waitFrame(100L);
                        updateState();
                        continue;
                    }

                case 7:
                    {
                        if (Task.isAuthorized) {
                            showFatalError(Task.PROTECTED_CODES, "\u611f\u8b1d\u60a8\u7684\u8a66\u73a9, \u60f3\u73a9\u6700\u5b8c\u6574\u7684\u904a\u6232, \u8acb\u6309\u78ba\u5b9a\u9375\u9023\u7d50\u4e0b\u8f09\u7db2\u9801.");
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
                            if (activePile != Task.playerState.stage && Task.playerState.stage == 3 && activeTeam == boardSize - 1 && bonusCounts[1] == 0 || Task.playerState.startHealth <= 0 || Task.playerState.startEnergy <= 0 || Task.playerState.startAmmo <= 0 || Task.playerState.startScore <= 0) {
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
                            if (activePile != Task.playerState.stage) {
                                advanceRound();
                            }
                            
                            // A start value at or below 0 forces activeTeam to boardSize, so
                            // the checks below treat the last team as passed.
                            if (Task.playerState.startHealth <= 0 || Task.playerState.startEnergy <= 0 || Task.playerState.startAmmo <= 0 || Task.playerState.startScore <= 0) {
                                activeTeam = boardSize;
                            }
                            
                            // Past the last team, defaultRank 99 goes to state 3 and 98 to the
                            // menu. Any other value reloads pile rules, resets board and power,
                            // and starts again at team 0 through state 2. Before the last team,
                            // the next round starts on a new instance in state 5.
                            if ((bonusCounts[1]) == 0) {
                                if (activeTeam >= boardSize) {
                                    if (defaultRank == 99) {
                                        colorPhase = 0;
                                        state = 3;
                                        Task.loadStageAssets(5, null);
                                        continue;
                                    }
                                    if (defaultRank == 98) {
                                        state = 0;
                                        clearState();
                                        state = 10;
                                        Task.loadStageAssets(1, null);
                                        continue;
                                    }
                                    loadPileRules();
                                    resetPlayerState();
                                    Task.playerState.power = 0;
                                    activeTeam = 0;
                                    state = 2;
                                    
                                    Task.loadStageAssets(3, null);
                                    return new Progress();
                                }
                                
                                Task.loadStageAssets(3, null);
                                return new Progress();
                            }
                            // With bonusCounts[1] nonzero, play goes on only while all four start
                            // values are positive; otherwise the session resets through state 10.
                            if (Task.playerState.startHealth > 0 && Task.playerState.startEnergy > 0 && Task.playerState.startAmmo > 0 && Task.playerState.startScore > 0) {
                                
                                Task.loadStageAssets(3, null);
                                return new Progress();
                            }
                            state = 0;
                            clearState();
                            state = 10;
                            Task.loadStageAssets(1, null);
                        }
                        continue;
                    }

                // Waits and repaints every tick; update() has no transition out of state 8.
                case 8:
                    {
                        waitFrame(100L);
                        updateState();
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
            updateState();
        }
    }

/*
 * Runs a four-column card game's screens as a state machine keyed on the static state: an options
 * screen (0), an NPC picking panel (1), the match (5) with a soft-key menu and a press-counting
 * state 8, and a paged results screen (6). updateState handles the pending inputAction and
 * inputCode, changes fields, then clears input with resetInput. drawPanel and drawRotator paint
 * from the same fields, and drawPanel stores the wrapped text in labels2, which bounds the scroll
 * keys of state 1. The static characterFrames, emptySlots and bonusCounts carry picks and option
 * values between screens, and drawNpcs must fill tileSprites before either draw method runs.
 */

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
                            // Finishing resets colorPhase and calls resetPlayerState; confirmed then
                            // blocks every later action on this screen.
                            confirmed = true;
                            colorPhase = 0;
                            resetPlayerState();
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
                                        characterFrames[i][j] = Task.ITEM_DEFAULTS[emptySlots[i]][j];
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
                                shuffleRules();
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
                            emptySlots[0] = heading;
                            menuLevel++;
                            shuffleRules();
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
                                emptySlots[menuLevel] = heading;
                                menuLevel++;
                                isWinPanel = true;
                                break;
                            }
                            // Choosing an NPC that is already picked takes back the last pick
                            for (int i = 1; i <= menuLevel; i++) {
                                if (emptySlots[i] == heading) {
                                    duplicateFlag = true;
                                }
                            }
                            if (duplicateFlag) {
                                menuLevel--;
                                emptySlots[menuLevel] = -1;
                                duplicateFlag = false;
                                break;
                            }
                            emptySlots[menuLevel] = heading;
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
                            elements[5].play(0);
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
                                                elements[6].play(0);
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
        globalFlag = in.readBoolean();
    }

    public static void save(DataOutputStream out) throws Exception {
        // Writes one byte through DataOutputStream.writeBoolean, read back by load into globalFlag.
        out.writeBoolean(globalFlag);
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
     * texts is null until loadStrings has run, so this must come after it.
     */
    public final String getTitle() {
        return texts[0];
    }

    public static int getHeight() {
        return 150;
    }

    public final void loadSprites(final Callback callback) throws Exception {
        // Loads the effect sounds from the resource named mid; startIntro and the match code index
        // this array, so it must be filled first.
        elements = Storage.loadSounds("mid", callback);
    }

    public final void loadStrings(final Callback callback) throws Exception {
        texts = Storage.readStrings("strc", callback);
    }

    /**
     * Plays effect 0, so loadSprites must have filled elements before this call.
     */
    public final void startIntro() {
        elements[0].play(0);
    }

    /**
     * Draws the picking panel for NPC index: background rows, the text texts[14 + index] paged
     * from dragStartX, a blinking scroll marker, and either three portraits at rest or two
     * portraits sliding along Task.hopPositions at step frame. side 1 slides the left neighbour
     * and index, side -1 slides index and the right neighbour. index must be 0 to 7 and frame a
     * valid step of UPGRADE_COST_TABLE.
     */
    private void drawPanel(final Graphics graphics, final int index, final int side, final boolean moving, final int frame) throws Exception {
        final String text = texts[14 + index];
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
                tileSprites[(index - 1 + 8) % 8].drawFrame(graphics, 0, Task.offsetX + Task.UPGRADE_COST_TABLE[0][frame][0], Task.offsetY + Task.UPGRADE_COST_TABLE[0][frame][1]);
                tileSprites[index].drawFrame(graphics, 0, Task.offsetX + Task.UPGRADE_COST_TABLE[1][frame][0], Task.offsetY + Task.UPGRADE_COST_TABLE[1][frame][1]);
            } else {
                tileSprites[(index - ((index - 1 + 8) % 8 != emptySlots[0] ? 1 : 2) + 8) % 8].drawFrame(graphics, 0, Task.offsetX + Task.UPGRADE_COST_TABLE[0][frame][0], Task.offsetY + Task.UPGRADE_COST_TABLE[0][frame][1]);
                tileSprites[index].drawFrame(graphics, 0, Task.offsetX + Task.UPGRADE_COST_TABLE[1][frame][0], Task.offsetY + Task.UPGRADE_COST_TABLE[1][frame][1]);
            }
        } else {
            // Any side other than 1 or -1 draws no portraits while moving.
            if (side != -1) {
                return;
            }
            if (emptySlots[0] == -1) {
                tileSprites[index].drawFrame(graphics, 0, Task.offsetX + Task.UPGRADE_COST_TABLE[2][frame][0], Task.offsetY + Task.UPGRADE_COST_TABLE[2][frame][1]);
                tileSprites[(index + 1) % 8].drawFrame(graphics, 0, Task.offsetX + Task.UPGRADE_COST_TABLE[3][frame][0], Task.offsetY + Task.UPGRADE_COST_TABLE[3][frame][1]);
            } else {
                tileSprites[index].drawFrame(graphics, 0, Task.offsetX + Task.UPGRADE_COST_TABLE[2][frame][0], Task.offsetY + Task.UPGRADE_COST_TABLE[2][frame][1]);
                tileSprites[(index + ((index + 1) % 8 != emptySlots[0] ? 1 : 2)) % 8].drawFrame(graphics, 0, Task.offsetX + Task.UPGRADE_COST_TABLE[3][frame][0], Task.offsetY + Task.UPGRADE_COST_TABLE[3][frame][1]);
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

/*
 * Renders the screen of a card-and-column game onto a MIDP Graphics, with every position measured
 * from Task.offsetX and Task.offsetY. Instance state (grid, columnSizes, blockedColumns, cursor,
 * busy, currentColumn, choice, colorPhase) is read by drawPlayField. drawPlayField draws the
 * primary row, then hands the three other columns to helpers that draw their empty places and
 * per-group markers. Card values become sprite frames through one banded mapping shared by
 * drawPickedCard, drawCardSprite and drawDiscardPile. The static sprite arrays must be filled
 * before any draw method runs, since every method indexes them directly.
 */

    /**
     * Draws the hand panel for primary slot y: a 240 by 72 tiled strip at offsetY + 60, then the
     * cards of cardTable row grid[y][0], 28 px apart. With a count of 3 the start offset is 56,
     * so the cards land at x 84, 112 and 140. A count outside 1 to 9 leaves the offset at 0.
     */
    private void drawHandCard(Graphics g, int y) throws Exception {
        GameApp.drawTiledImage(
                g, sprites[3], 0, Task.offsetX, Task.offsetY + 60, 240, 72);
        sprites[3].drawFrame(g, 13, Task.offsetX + 6, Task.offsetY + 60);

        // the fewer cards in the row, the further right it starts, so the row stays centred
        int startOff = 0;
        if(cardTable[grid[y][0]][0] == 1) startOff = 84;
        else if(cardTable[grid[y][0]][0] == 2) startOff = 70;
        else if(cardTable[grid[y][0]][0] == 3) startOff = 56;
        else if(cardTable[grid[y][0]][0] == 4) startOff = 42;
        else if(cardTable[grid[y][0]][0] == 5) startOff = 28;
        else if(cardTable[grid[y][0]][0] == 6) startOff = 14;
        else if(cardTable[grid[y][0]][0] == 7) startOff = 0;
        else if(cardTable[grid[y][0]][0] == 8) startOff = -14;
        else if(cardTable[grid[y][0]][0] == 9) startOff = -28;
        for(int i = 1; i <= cardTable[grid[y][0]][0]; ++i) {
            // Flag 10 makes drawPickedCard place its backing frame 20 px below y, here at offsetY
            // + 116.
            drawPickedCard(g, cardTable[grid[y][0]][i], Task.offsetX + startOff + i * 14 * 2, Task.offsetY + 96, 10);
        }
    }

    /**
     * Draws energy and alt as frames 10 + value, spaced 24 px with frames 14 and 15 after them.
     * The top border at offsetY + 24 is built from four 60 px pieces. The two frame-20 pieces at x
     * 0 and 192 close the sides of the band at offsetY + 96.
     */
    private static void drawHud(Graphics g, int energy, int alt) throws Exception {
        Task.drawIconRow(g);
        sprites[2].drawFrame(g, 10 + energy, Task.offsetX + 6, Task.offsetY);
        sprites[2].drawFrame(g, 14, Task.offsetX + 6 + 24, Task.offsetY);
        sprites[2].drawFrame(g, 10 + alt, Task.offsetX + 6 + 48, Task.offsetY);
        sprites[2].drawFrame(g, 15, Task.offsetX + 6 + 72, Task.offsetY);
        sprites[1].drawFrame(g, 17, Task.offsetX, Task.offsetY + 24);
        sprites[1].drawFrame(g, 18, Task.offsetX + 60, Task.offsetY + 24);
        sprites[1].drawFrame(g, 18, Task.offsetX + 60 * 2, Task.offsetY + 24);
        sprites[1].drawFrame(g, 19, Task.offsetX + 60 * 3, Task.offsetY + 24);
        sprites[1].drawFrame(g, 20, Task.offsetX, Task.offsetY + BORDER_STEP * 2);
        sprites[1].drawFrame(g, 20, Task.offsetX + BORDER_STEP * 4, Task.offsetY + BORDER_STEP * 2);
    }

    /**
     * Fills the band at offsetY + 96 with five 48 px pieces: a left end, three middles and a right
     * end. It lays a second row of five at offsetY + 168 (48 * 3 + 24) and places sheet 11's frame
     * at (30, 126).
     */
    private static void drawBackdrop(Graphics g) throws Exception {
        sprites[1].drawFrame(g, 21, Task.offsetX, Task.offsetY + BORDER_STEP * 2);
        for(int i = 1; i <= 3; ++i)
            sprites[1].drawFrame(g, 22, Task.offsetX + BORDER_STEP * i, Task.offsetY + BORDER_STEP * 2);
        sprites[1].drawFrame(g, 23, Task.offsetX + BORDER_STEP * 4, Task.offsetY + BORDER_STEP * 2);
        for(int i = 0; i <= 4; ++i)
            sprites[1].drawFrame(g, 24, Task.offsetX + BORDER_STEP * i, Task.offsetY + BORDER_STEP * 3 + 24);
        sprites[11].drawFrame(g, 0, Task.offsetX + 30, Task.offsetY + BORDER_STEP * 2 + 30);
    }

    /**
     * Composes the play area in a fixed order: primary row, its empty places and highlights, then
     * the left, centre and right columns, then the counter and the blocked-column marks. Later
     * draws paint over earlier ones, so each column's markers sit on top of the empty places drawn
     * just before them.
     */
    private void drawPlayField(Graphics g) {
        int extraShift = 6;
        // When the primary column is blocked, three blinking pieces 84 px apart are drawn along
        // offsetY + 194.
        if (blockedColumns[COL_PRIMARY] == 1) {
            for(int i = 0; i < 3; ++i) {
                sprites[1].drawFrame(g, (colorPhase % 4 == 0 || colorPhase % 4 == 1) ? 25 : 26, Task.offsetX + (SLOT_WIDTH * 6) * i, Task.offsetY + 198 - 4);
            }
        }
        for(int i = 0; i < columnSizes[COL_PRIMARY]; ++i) {
            // Every third card adds 6 px of gap, so card 4 lands at 12 + 4 * 11 = 56 px from
            // offsetX.
            if(i != 0 && i % 3 == 0) extraShift += 6;
            // After an empty slot, the card is drawn raised 5 px above an empty frame. A SLOT_HAND
            // entry repeats the previous slot's card at both heights. Both branches read grid[i -
            // 1].
            if(i != 0 && grid[i-1][0] == SLOT_EMPTY){
                drawCardSprite(g, -1, Task.offsetX + extraShift + i * 11, Task.offsetY + 240 - 19 - 2);
                drawCardSprite(g, grid[i][0], Task.offsetX + extraShift + i * 11, Task.offsetY - 5 + 240 - 19 - 2);
            }
            else if(grid[i][0] == SLOT_HAND){
                drawCardSprite(g, grid[i-1][0], Task.offsetX + extraShift + i * 11, Task.offsetY + 240 - 19 - 2);
                drawCardSprite(g, grid[i-1][0], Task.offsetX + extraShift + i * 11, Task.offsetY - 5 + 240 - 19 - 2);
            }
            else drawCardSprite(g, grid[i][0], Task.offsetX + extraShift + i * 11, Task.offsetY + 240 - 19 - 2);
        }

        // These flags stop after the first match of each choice value, so repeated values get only
        // one highlight.
        boolean firstCard = true;
        boolean secondCard = true;

        // Places from the primary size up to 15 are drawn 14 px apart at offsetY + 218. While the
        // primary column is busy, the cursor frame marks the place the cursor points at.
        for(int i = columnSizes[COL_PRIMARY]; i < 16; ++i) {
            drawPickedCard(g, grid[i][0], Task.offsetX + SLOT_WIDTH * i, Task.offsetY + 218, 0);
            if(cursor == i && currentColumn == COL_PRIMARY && busy == 1){
                sprites[4].drawFrame(g, (colorPhase % 4 == 0 || colorPhase % 4 == 1) ? 44 : 45, Task.offsetX + SLOT_WIDTH * i, Task.offsetY + 213);
            }
            // highlight the first card matching each of the two current choices
            if (choice > 0 && firstCard && (choices[choice] == grid[i][0])) {
                sprites[4].drawFrame(g, (colorPhase % 4 == 0 || colorPhase % 4 == 1) ? 44 : 45, Task.offsetX + SLOT_WIDTH * i, Task.offsetY + 213);
                firstCard = false;
            } else if ((choice > 0 && secondCard && (choices[choice + 1] == grid[i][0]))) {
                sprites[4].drawFrame(g, (colorPhase % 4 == 0 || colorPhase % 4 == 1) ? 44 : 45, Task.offsetX + SLOT_WIDTH * i, Task.offsetY + 213);
                secondCard = false;
            }
        }

        // Slot 16 is drawn at x 226 only while the primary column is active and done is false.
        if(currentColumn == COL_PRIMARY && busy == 1 && !done) {
            drawPickedCard(g, grid[16][0], Task.offsetX + 226, Task.offsetY + 218, 0);
            if (cursor == 16 && !done) {
                sprites[4].drawFrame(g, (colorPhase % 4 == 0 || colorPhase % 4 == 1) ? 44 : 45, Task.offsetX + 226, Task.offsetY + 213);
            }
        }


        drawBorderBars(g);
        drawSectionCards(g, COL_LEFT_CHAIN);
        drawRightRows(g);
        drawSectionCards(g, COL_CENTER);
        drawSectionCards(g, COL_RIGHT_CHAIN);
        drawLockedRows(g);

        sprites[4].drawFrame(g, 48, Task.offsetX + 6-1, Task.offsetY + 198);
        if (Task.playerState.stage == 0) sprites[2].drawFrame(g, 16, Task.offsetX + 36, Task.offsetY + 192);
        // A negative remaining is clamped to 0 and written back to the field; 37 then shows as
        // frames 3 and 7.
        if(remaining < 0) remaining = 0;
        int tensDigit = remaining / 10;
        int onesDigit = remaining % 10;

        sprites[2].drawFrame(g, tensDigit, Task.offsetX + 12, Task.offsetY + 198);
        sprites[2].drawFrame(g, onesDigit, Task.offsetX + 24, Task.offsetY + 198);

        // One mark per blocked column, each drawn near its own column.
        if (blockedColumns[COL_PRIMARY] == 1) sprites[2].drawFrame(g, 18, Task.offsetX + 60, Task.offsetY + 204);
        if (blockedColumns[COL_LEFT_CHAIN] == 1) sprites[4].drawFrame(g, 62, Task.offsetX + 179, Task.offsetY + 101);
        if (blockedColumns[COL_CENTER] == 1) sprites[4].drawFrame(g, 60, Task.offsetX + 60, Task.offsetY + 99);
        if (blockedColumns[COL_RIGHT_CHAIN] == 1) sprites[4].drawFrame(g, 61, Task.offsetX + 5, Task.offsetY + 180);
    }

    /**
     * Splits a side column into groups of three and draws one marker per group. rows is (size + 1)
     * / 3, so size 7 gives 2 groups and size 8 gives 3; markers has room for five groups.
     */
    private void drawSectionCards(Graphics g, int side) {
        int rows = (columnSizes[side] + 1) / 3;
        int[] markers = {0, 0, 0, 0, 0};
        int start = 0;

        // one marker per group of three cards: empty, hand or filled
        for(int i = 0; i < rows; ++i) {
            // A group containing SLOT_EMPTY is marked -1 even if it also contains SLOT_HAND,
            // because the empty check runs first.
            if(findRow(side, SLOT_EMPTY, start, start + 2) != -1) markers[i] = -1;
            else if(findRow(side, SLOT_HAND, start, start + 2) != -1) markers[i] = -10;
            else markers[i] = 1;
            start += 3;
        }

        // Left chain markers climb up and left, 8 px by 13 px per group, and are drawn from the
        // last group to the first. Centre markers run left 21 px per group, with empty and hand
        // markers raised 6 px. Right chain markers step down and left.
        if (side == COL_LEFT_CHAIN) {
            for(int i = rows - 1; i >= 0; --i) {
                if(markers[i] == -1) sprites[4].drawFrame(g, 59, Task.offsetX + 225 - 8 * i, Task.offsetY + 171 - 13 * i);
                else if(markers[i] == -10) sprites[4].drawFrame(g, 58, Task.offsetX + 225 - 8 * i, Task.offsetY + 171 - 13 * i);
                else if(markers[i] == 1) sprites[4].drawFrame(g, 57, Task.offsetX + 225 - 8 * i, Task.offsetY + 171 - 13 * i);
            }
        }

        if (side == COL_CENTER) {
            for(int i = 0; i < rows; ++i) {
                if(markers[i] == -1) sprites[4].drawFrame(g, 51, Task.offsetX + 159 - 21 * i, Task.offsetY + 93 - 6);
                else if(markers[i] == -10) sprites[4].drawFrame(g, 50, Task.offsetX + 159 - 21 * i, Task.offsetY + 93 - 6);
                else if(markers[i] == 1) sprites[4].drawFrame(g, 49, Task.offsetX + 159 - 21 * i, Task.offsetY + 93);
            }
        }

        if (side == COL_RIGHT_CHAIN) {
            for(int i = 0; i < rows; ++i) {
                if(markers[i] == -1) sprites[4].drawFrame(g, 55, Task.offsetX + 36 - 8 * i, Task.offsetY + 101 + 13 * i);
                else if(markers[i] == -10) sprites[4].drawFrame(g, 54, Task.offsetX + 36 - 8 * i, Task.offsetY + 101 + 13 * i);
                else if(markers[i] == 1) sprites[4].drawFrame(g, 53, Task.offsetX + 36 - 8 * i, Task.offsetY + 101 + 13 * i);
            }
        }

    }

    /**
     * Draws one step of a status-driven sequence. For status 0 to 20, lane 0 follows
     * PATH_POINTS[0] up to status 5, lane 1 up to 7 and lane 2 up to 8. After that, each lane
     * rests at a fixed spot with frame dealA, spareCounterR or dealC until status 20. All three lanes use
     * the frame ENEMY_LANE_LAYOUTS[0][status], which becomes 0 once status passes 9.
     */
    private void drawStatusValues(Graphics g, int status) {
        int bs1 = status, bs4 = status, bs5, bm1 = 0;
        if (bs1 <= 9) bm1 = Task.ENEMY_LANE_LAYOUTS[0][bs1];
        if (bs4 <= 5) sprites[6].drawFrame(g, bm1, Task.offsetX + Task.PATH_POINTS[0][bs4][0], Task.offsetY + Task.PATH_POINTS[0][bs4][1]);
        else if (bs4 <= 20) sprites[6].drawFrame(g, dealA, Task.offsetX + 66, Task.offsetY + 108);
        bs5 = status;
        if (bs5 <= 7) sprites[6].drawFrame(g, bm1, Task.offsetX + Task.PATH_POINTS[1][bs5][0], Task.offsetY + Task.PATH_POINTS[1][bs5][1]);
        else if (bs5 <= 20) sprites[6].drawFrame(g, spareCounterR, Task.offsetX + 102, Task.offsetY + 156);
        if (bs1 <= 8) sprites[6].drawFrame(g, bm1, Task.offsetX + Task.PATH_POINTS[2][bs1][0], Task.offsetY + Task.PATH_POINTS[2][bs1][1]);
        else if (bs1 <= 20) sprites[6].drawFrame(g, dealC, Task.offsetX + 138, Task.offsetY + 114);

        // Status 21 to 29 adds four places every three steps, so status 25 gives height 8; 30 or
        // more gives all 16.
        int height = 0;
        if(status >= 21 && status <= 23) height = 4;
        else if(status >= 24 && status <= 26) height = 8;
        else if(status >= 27 && status <= 29) height = 12;
        else if(status >= 30) height = 16;
        if(status >= 21 && status <= 100){
            for(int i = 0; i < height; ++i)
                drawPickedCard(g, grid[i][0], Task.offsetX + i * SLOT_WIDTH, Task.offsetY + 218, 0);
            // These loops draw the same places that drawBorderBars, drawRightRows and
            // drawLockedRows use, up to height.
            for(int i = height - 1; i >= 0; --i)
                sprites[4].drawFrame(g, 56, Task.offsetX + 232 - 3 * i, Task.offsetY + 173 - 5 * i);
            for(int i = 0; i < height; ++i)
                sprites[4].drawFrame(g, 48, Task.offsetX + 173 - 7 * i, Task.offsetY + 87 + 0 * i);
            for(int i = 0; i < height; ++i)
                sprites[4].drawFrame(g, 52, Task.offsetX + 48 - 3 * i, Task.offsetY + 93 + 5 * i);
        }



        // Status 31 to 42 falls into four bands of three, each picking column 0 to 3 of
        // blockStats[0]; drawSlot is skipped when that entry is 0 or less.
        if (bs1 >= 31 && bs1 <= 33) {
            if(blockStats[0][0]<=0) return;
            drawSlot(g, 6, 0, 0, animStep);
        } else if (bs1 >= 34 && bs1 <= 36) {
            if(blockStats[0][1]<=0) return;
            drawSlot(g, 6, 1, 0, animStep);
        } else if (bs1 >= 37 && bs1 <= 39) {
            if(blockStats[0][2]<=0) return;
            drawSlot(g, 6, 2, 0, animStep);
        } else if (bs1 >= 40 && bs1 <= 42) {
            if(blockStats[0][3]<=0) return;
            drawSlot(g, 6, 3, 0, animStep);
        }
    }

    /**
     * Lays out the values as a pyramid of five rows 19 px apart, holding 9, 11, 13, 15 and then
     * the rest, each row starting 11 px further left. shift counts the cards in earlier rows, so
     * card 10 gets x 60 + (10 - 1 - 9) * 11 = 60, the start of the second row.
     */
    private void drawDiscardPile(Graphics g) {
        int chars = 0, shift = 0, vertical = 0;
        for(int i = 1; i <= discardPile[0]; ++i) {
            if(i <= 9) {
                chars = 71;
                vertical = 102;
            }
            else if(i <= 20) {
                chars = 60;
                vertical = 121;
                shift = 9;
            }
            else if(i <= 33) {
                chars = 49;
                vertical = 140;
                shift = 20;
            }
            else if(i <= 48) {
                chars = 38;
                vertical = 159;
                shift = 33;
            }
            else {
                chars = 27;
                vertical = 178;
                shift = 48;
            }

            // Values map to frames by band: under 10 unchanged, 10 to 19 minus 1, 20 to 29 minus
            // 2, 30 to 39 minus 3, 40 to 49 minus 6. So 15 becomes 14 and 42 becomes 36, while 50
            // or more draws nothing.
            if(discardPile[i] < 10)
                sprites[5].drawFrame(g, 0 + discardPile[i], Task.offsetX + chars + (i - 1 - shift) * 11, Task.offsetY + vertical);
            else if(discardPile[i] < 20)
                sprites[5].drawFrame(g, 9 + discardPile[i] - 10, Task.offsetX + chars + (i - 1 - shift) * 11, Task.offsetY + vertical);
            else if(discardPile[i] < 30)
                sprites[5].drawFrame(g, 18 + discardPile[i] - 20, Task.offsetX + chars + (i - 1 - shift) * 11, Task.offsetY + vertical);
            else if(discardPile[i] < 40)
                sprites[5].drawFrame(g, 27 + discardPile[i] - 30, Task.offsetX + chars + (i - 1 - shift) * 11, Task.offsetY + vertical);
            else if(discardPile[i] < 50)
                sprites[5].drawFrame(g, 34 + discardPile[i] - 40, Task.offsetX + chars + (i - 1 - shift) * 11, Task.offsetY + vertical);
        }
    }

    /**
     * Uses the same value mapping on the large sheet, and -1 shows frame 42. Flag 10 puts backing
     * frame 46 20 px below y; any other flag puts frame 47 at offsetY + 213, whatever y is.
     */
    private static void drawPickedCard(Graphics g, int val, int x, int y, int flag) {
        if(flag != 10) sprites[4].drawFrame(g, 47, x, Task.offsetY + 213);
        else sprites[4].drawFrame(g, 46, x, y - 0 + 20);
        if(val == -1) sprites[4].drawFrame(g, 42, x, y - 0);
        else if(val < 10) sprites[4].drawFrame(g, 0 + val, x, y - 0);
        else if(val < 20) sprites[4].drawFrame(g, 9 + val - 10, x, y - 0);
        else if(val < 30) sprites[4].drawFrame(g, 18 + val - 20, x, y - 0);
        else if(val < 40) sprites[4].drawFrame(g, 27 + val - 30, x, y - 0);
        else if(val < 50) sprites[4].drawFrame(g, 34 + val - 40, x, y - 0);
    }

    /**
     * Same mapping on the small sheet; -1, SLOT_DRAW and SLOT_HAND all show frame 42.
     */
    private static void drawCardSprite(Graphics g, int val, int x, int y) {
        if(val == -1 || val == SLOT_DRAW || val == SLOT_HAND) sprites[5].drawFrame(g, 42, x, y - 0);
        else if(val < 10) sprites[5].drawFrame(g, 0 + val, x, y - 0);
        else if(val < 20) sprites[5].drawFrame(g, 9 + val - 10, x, y - 0);
        else if(val < 30) sprites[5].drawFrame(g, 18 + val - 20, x, y - 0);
        else if(val < 40) sprites[5].drawFrame(g, 27 + val - 30, x, y - 0);
        else if(val < 50) sprites[5].drawFrame(g, 34 + val - 40, x, y - 0);
    }

    /**
     * Draws the right chain's empty places from its size up to 15, each 3 px left and 5 px down
     * from the last. While that column is active and neither locked nor finished, one more place
     * is drawn, so size 10 gives 6 places, or 7.
     */
    private void drawLockedRows(Graphics g){
        int cap = 16;
        if(currentColumn == COL_RIGHT_CHAIN && busy == 1 && !locked && !finished) cap = 17;
        for(int i = columnSizes[COL_RIGHT_CHAIN]; i < cap; ++i) sprites[4].drawFrame(g, 52, Task.offsetX + 48 - 3 * i, Task.offsetY + 93 + 5 * i);
    }

    /**
     * The loop runs from cap down to the size inclusive, so cap 15 draws places 15 down to size.
     * Higher places are drawn first and lie under lower ones, each stepping 3 px left and 5 px up.
     */
    private void drawBorderBars(Graphics g){
        int cap = 15;
        if(currentColumn == COL_LEFT_CHAIN && busy == 1 && !locked && !finished) cap = 16;
        for(int i = cap; i >= columnSizes[COL_LEFT_CHAIN]; --i) sprites[4].drawFrame(g, 56, Task.offsetX + 232 - 3 * i, Task.offsetY + 173 - 5 * i);
    }

    /**
     * Centre places run leftwards 7 px apart on one line at offsetY + 87; the cap rule matches
     * drawLockedRows.
     */
    private void drawRightRows(Graphics g){
        int cap = 16;
        if(currentColumn == COL_CENTER && busy == 1 && !locked && !finished) cap = 17;
        for(int i = columnSizes[COL_CENTER]; i < cap; ++i) sprites[4].drawFrame(g, 48, Task.offsetX + 173 - 7 * i, Task.offsetY + 87 + 0 * i);
    }

    /**
     * Modes 0 to 2 shift the first piece by dy1 * 6 px (TILE_SIZE / 2), so mode 0 drops it 12 px
     * and mode 2 lifts it 6 px. Modes 3 to 7 leave the first piece unshifted and add a second
     * piece at x 120, shifted the same way by dy2. Later modes keep both pieces where mode 7 left
     * them.
     */
    private static void drawIndicator(Graphics g, int mode) {
        int dy1 = 0, dy2 = 0;

        if (mode == 0) dy1 = 2;
        else if (mode == 1) dy1 = 0;
        else if (mode == 2) dy1 = -1;
        else if (mode == 3) { dy1 = 0; dy2 = 0; }
        else if (mode == 4) dy2 = 2;
        else if (mode == 5) dy2 = 0;
        else if (mode == 6) dy2 = -1;
        else if (mode == 7) dy2 = 0;

        sprites[1].drawFrame(g, 27, Task.offsetX + 72, Task.offsetY + BORDER_STEP * 2 + dy1 * TILE_SIZE / 2);
        if(mode >= 3) sprites[1].drawFrame(g, 28, Task.offsetX + BORDER_STEP * 2 + 24, Task.offsetY + BORDER_STEP * 2 + dy2 * TILE_SIZE / 2);
    }

/*
 * Runs the table for a four-seat tile game: it deals the wall into four hands, moves claimed
 * discards and declared kongs into a hand's meld rows, and paints the table, the player's hand and
 * the claim buttons. The wall lives in cells with its count at index 0, and each hand is a column
 * of grid whose rows below columnSizes are melds and whose later rows are concealed tiles. The
 * discard pile also keeps its count at index 0, with the top tile at that index. dealInitialTiles
 * must run before any claim; addPong, claimKong and declareKong rewrite one column in place and
 * re-sort its concealed rows, and the draw methods read the same arrays every frame. Emptying the
 * wall or a full board ends the round as a draw by setting phase 11 and bumping the shared round
 * counters.
 */

	private void drawActions(final Graphics graphics) {
		// The discard is shown only while busy is 0 or action 4 is selected.
		if (busy == 0 || cursor2 == 4) {
			Progress.sprites[3].drawFrame(graphics, 14, Task.offsetX + 84, Task.offsetY + 84);
			drawPickedCard(graphics, cardValue, Task.iconX, Task.iconY, 10);
		}
		// Counts offered actions and doubles as the next free slot, so buttons stay packed in the
		// fixed order 0 to 4.
		int n = 0;
		// Row 0 holds the normal frame of each offered action, row 1 its highlighted frame
		int[][] array = { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
		if (locked) {
			array[0][0] = 0;
			array[1][0] = 6;
			++n;
		}
		if (finished) {
			array[0][n] = 1;
			array[1][n] = 7;
			++n;
		}
		if (animating) {
			array[0][n] = 2;
			array[1][n] = 8;
			++n;
		}
		// Action 3 is offered only to seat 0 right after its pong, when no added kong is possible.
		if (characterFrames[0][1] == 1 && currentColumn == 0 && busy == 1
				&& !bonusAllowed) {
			array[0][n] = 3;
			array[1][n] = 9;
			++n;
		}
		if (active) {
			array[0][n] = 4;
			array[1][n] = 10;
			++n;
		}
		final int n2 = Task.offsetY + 156;
		// Lowered before use, so the bar starts shifted right and settles one step per frame; with
		// two buttons and maxRetries 3 the first offset is 24 * 2 = 48 pixels.
		if (maxRetries > 0) {
			--maxRetries;
		}
		// Each extra button moves the layout base left by 24 (90, 66, 42, 18) while the right
		// button stays at offsetX + 204, e.g. 78 + 36 + 90 for one and 78 + 60 + 66 for two, so
		// the bar grows leftward.
		if (n == 1) {
			final int n3 = 18 * maxRetries;
			Progress.sprites[1].drawFrame(graphics, 12, Task.offsetX + 78 + 90 + n3, n2);
			Progress.sprites[1].drawFrame(graphics, (cursor2 == 5) ? 11 : 5, Task.offsetX + 78 + 36 + 90 + n3, n2 + 6);
			// A button uses its highlighted frame when cursor2 equals its action id, which is also
			// its normal frame number.
			Progress.sprites[1]
					.drawFrame(
							graphics,
							(cursor2 == array[0][n - 1]) ? array[1][n - 1]
									: array[0][n - 1],
							Task.offsetX + 78 + 12 + 90 + n3, n2 + 6);
		} else if (n == 2) {
			final int n4 = 24 * maxRetries;
			Progress.sprites[1].drawFrame(graphics, 12, Task.offsetX + 78 + 66 + n4, n2);
			Progress.sprites[1].drawFrame(graphics, 13, Task.offsetX + 78 + 78 + 66 + n4, n2);
			Progress.sprites[1].drawFrame(graphics, (cursor2 == 5) ? 11 : 5, Task.offsetX
					+ 78 + 24 + 36 + 66 + n4, n2 + 6);
			for (int i = 0; i < n; ++i) {
				Progress.sprites[1]
						.drawFrame(
								graphics,
								(cursor2 == array[0][i]) ? array[1][i]
										: array[0][i],
								Task.offsetX + 78 + 12 + 24 * i + 66
										+ n4, n2 + 6);
			}
		} else if (n == 3) {
			final int n5 = 30 * maxRetries;
			Progress.sprites[1].drawFrame(graphics, 12, Task.offsetX + 78 + 42 + n5, n2);
			for (int j = 0; j <= 1; ++j) {
				Progress.sprites[1].drawFrame(graphics, 13, Task.offsetX + 78 + 78 + 24 * j + 42 + n5, n2);
			}
			Progress.sprites[1].drawFrame(graphics, (cursor2 == 5) ? 11 : 5, Task.offsetX
					+ 78 + 48 + 36 + 42 + n5, n2 + 6);
			for (int k = 0; k < n; ++k) {
				Progress.sprites[1]
						.drawFrame(
								graphics,
								(cursor2 == array[0][k]) ? array[1][k]
										: array[0][k],
								Task.offsetX + 78 + 12 + 24 * k + 42
										+ n5, n2 + 6);
			}
		} else if (n == 4) {
			final int n6 = 36 * maxRetries;
			Progress.sprites[1].drawFrame(graphics, 12, Task.offsetX + 78 + 18 + n6, n2);
			for (int l = 0; l <= 2; ++l) {
				Progress.sprites[1].drawFrame(graphics, 13, Task.offsetX + 78 + 78 + 24 * l + 18 + n6, n2);
			}
			Progress.sprites[1].drawFrame(graphics, (cursor2 == 5) ? 11 : 5, Task.offsetX
					+ 78 + 72 + 36 + 18 + n6, n2 + 6);
			for (int n7 = 0; n7 < n; ++n7) {
				Progress.sprites[1]
						.drawFrame(
								graphics,
								(cursor2 == array[0][n7]) ? array[1][n7]
										: array[0][n7],
								Task.offsetX + 78 + 12 + 24 * n7 + 18
										+ n6, n2 + 6);
			}
		}
	}

	private void dealInitialTiles() {
		// Every removal during the deal lowers both this and the wall count, so this stays 16
		// below the count.
		this.remaining = this.cells[0] - 16;
		int n = 0;
		for (int i = 1; i < 4; ++i) {
			// n keeps the number of prefilled rows, the same for every seat since animPhase does
			// not change in the loop.
			switch (this.animPhase) {
			case 4: {
				n = 9;
				pickSequence(i, 0);
				pickSequence(i, 3);
				pickSequence(i, 6);
				continue;
			}
			case 3: {
				n = 6;
				pickSequence(i, 0);
				pickSequence(i, 3);
				continue;
			}
			case 2: {
				n = 3;
				pickSequence(i, 0);
				continue;
			}
			}
		}
		// Rows from n to 15 of seats 1 to 3 are filled at random, giving each 16 tiles; row 16
		// stays untouched.
		for (int j = 1; j < 4; ++j) {
			for (int k = n; k < 16; ++k) {
				this.grid[k][j] = drawPoolTile();
			}
		}
		// The player's seat gets no prearranged sets.
		for (int l = 0; l < 16; ++l) {
			this.grid[l][0] = drawPoolTile();
		}
	}

	// Deals either a run or a triplet into three rows of the given column
	private void pickSequence(final int n, final int n2) {
		// A result of 2 forces a triplet; other results try a run.
		final int nextRandom = GameApp.nextRandom(0, 4);
		boolean b = true;
		while (b) {
			// Retries with fresh random picks until one fits, removing nothing from the wall on a
			// miss.
			final int n3 = GameApp.nextRandom(8, this.cells[0]) - 8;
			final int n4 = this.cells[n3];
			// Tiles above 29 can only form triplets; a triplet needs countInLog to report more
			// than two copies.
			if (nextRandom == 2 || n4 > 29) {
				if (countInLog(this.cells[n3]) > 2) {
					this.grid[n2][n] = removeTile(n4);
					this.grid[1 + n2][n] = removeTile(n4);
					this.grid[2 + n2][n] = removeTile(n4);
					b = false;
				}
			} else {
				// Only tiles whose last digit is 1 to 7 can be the middle of a run, and both
				// neighbours must be available: a pick of 24 deals 23, 24, 25 into rows n2 to n2 +
				// 2.
				if (n4 % 10 <= 0 || n4 % 10 >= 8) {
					continue;
				}
				if (countInLog(n4 - 1) <= 0) {
					continue;
				}
				if (countInLog(n4 + 1) <= 0) {
					continue;
				}
				this.grid[n2][n] = removeTile(n4 - 1);
				this.grid[1 + n2][n] = removeTile(n4);
				this.grid[2 + n2][n] = removeTile(1 + n4);
				b = false;
			}
		}
	}

	private void addPong(final int n) {
		this.cardValue = this.discardPile[this.discardPile[0]];
		// Swaps the first copy of the discard into row columnSizes, then the next copy into the
		// row after it.
		for (int i = this.columnSizes[n]; i < 16; ++i) {
			if (this.grid[i][n] == this.cardValue) {
				this.grid[i][n] = this.grid[this.columnSizes[n]][n];
				break;
			}
		}
		for (int j = 1 + this.columnSizes[n]; j < 16; ++j) {
			if (this.grid[j][n] == this.cardValue) {
				this.grid[j][n] = this.grid[1 + this.columnSizes[n]][n];
				break;
			}
		}
		// The hand gains the claimed tile, so the tile at the third meld row is kept in spare row
		// 16 before that row is overwritten.
		this.grid[16][n] = this.grid[2 + this.columnSizes[n]][n];
		this.grid[this.columnSizes[n]][n] = (this.grid[1 + this.columnSizes[n]][n] = (this.grid[2 + this.columnSizes[n]][n] = this.cardValue));
		this.columnSizes[n] += 3;
		// Re-sorts only the concealed rows, now including row 16.
		sortColumn(n, this.columnSizes[n], 16);
		this.busy = 1;
		final int[] discardPile = this.discardPile;
		final int n2 = 0;
		--discardPile[n2];
		this.currentColumn = n;
	}

	private void claimKong(final int n) {
		this.cardValue = this.discardPile[this.discardPile[0]];
		// Three copies are swapped into the three meld rows; no spare row is used since four tiles
		// become three rows.
		for (int i = this.columnSizes[n]; i <= 15; ++i) {
			if (this.grid[i][n] == this.cardValue) {
				this.grid[i][n] = this.grid[this.columnSizes[n]][n];
				break;
			}
		}
		for (int j = 1 + this.columnSizes[n]; j <= 15; ++j) {
			if (this.grid[j][n] == this.cardValue) {
				this.grid[j][n] = this.grid[1 + this.columnSizes[n]][n];
				break;
			}
		}
		for (int k = 2 + this.columnSizes[n]; k <= 15; ++k) {
			if (this.grid[k][n] == this.cardValue) {
				this.grid[k][n] = this.grid[2 + this.columnSizes[n]][n];
				break;
			}
		}
		// Outer rows keep the value and the middle becomes -10, which the draw methods render as
		// two stacked copies, showing four tiles in three rows.
		this.grid[2 + this.columnSizes[n]][n] = (this.grid[this.columnSizes[n]][n] = this.cardValue);
		this.grid[1 + this.columnSizes[n]][n] = -10;
		this.columnSizes[n] += 3;
		sortColumn(n, this.columnSizes[n], 15);
		this.busy = 0;
		// Counts kong markers in the meld rows; four means counter takes the seat current before
		// this claim, since currentColumn is reassigned only at the end.
		if (countRows(n, -10, 0, this.columnSizes[n])
				+ countRows(n, -11, 0, this.columnSizes[n]) == 4) {
			this.counter = this.currentColumn;
		} else if (isBoardFull()) {
			final GameOptions playerState = Task.playerState;
			++playerState.roundsPlayed;
			final GameOptions playerState2 = Task.playerState;
			++playerState2.drawRounds;
			this.phase = 11;
			this.colorPhase = 0;
		}
		final int[] discardPile = this.discardPile;
		final int n2 = 0;
		--discardPile[n2];
		this.currentColumn = n;
	}

	private void declareKong(final int n) {
		int n2 = -1;
		boolean b = false;
		// Looks for a value with four copies among the concealed rows, including row 16.
		for (int i = this.columnSizes[n]; i < 14; ++i) {
			if (countRows(n, this.grid[i][n], this.columnSizes[n], 16) == 4) {
				n2 = this.grid[i][n];
				b = true;
				break;
			}
		}
		if (b) {
			for (int j = this.columnSizes[n]; j < 16; ++j) {
				if (this.grid[j][n] == n2) {
					this.grid[j][n] = this.grid[this.columnSizes[n]][n];
					break;
				}
			}
			for (int k = 1 + this.columnSizes[n]; k < 16; ++k) {
				if (this.grid[k][n] == n2) {
					this.grid[k][n] = this.grid[1 + this.columnSizes[n]][n];
					break;
				}
			}
			for (int l = 2 + this.columnSizes[n]; l < 16; ++l) {
				if (this.grid[l][n] == n2) {
					this.grid[l][n] = this.grid[2 + this.columnSizes[n]][n];
					break;
				}
			}
			// The fourth copy is overwritten by the spare row 16 tile, so seventeen concealed
			// tiles shrink to rows up to 15 after the meld.
			for (int n3 = 3 + this.columnSizes[n]; n3 < 16; ++n3) {
				if (this.grid[n3][n] == n2) {
					this.grid[n3][n] = this.grid[16][n];
					break;
				}
			}
			// Stored as -1, value, -11: the opponent view shows the value row face down, while the
			// player's own view shows it on a face-down tile.
			this.grid[1 + this.columnSizes[n]][n] = n2;
			this.grid[this.columnSizes[n]][n] = -1;
			this.grid[2 + this.columnSizes[n]][n] = -11;
			this.columnSizes[n] += 3;
		} else {
			// Otherwise tries an added kong: a meld triple whose value occurs once among the
			// concealed tiles.
			for (int n4 = 0; n4 <= this.columnSizes[n]; n4 += 3) {
				if (this.grid[n4][n] == this.grid[1 + n4][n]
						&& this.grid[n4][n] == this.grid[2 + n4][n]
						&& countRows(n, this.grid[n4][n], this.columnSizes[n], 16) == 1) {
					n2 = this.grid[n4][n];
					b = true;
					break;
				}
			}
			if (b) {
				// The pong's middle row becomes -10, and the single hand copy is replaced by the
				// row 16 tile.
				this.grid[1 + findRow(n, n2, 0, this.columnSizes[n] - 2)][n] = -10;
				for (int n5 = this.columnSizes[n]; n5 <= 15; ++n5) {
					if (this.grid[n5][n] == n2) {
						this.grid[n5][n] = this.grid[16][n];
						break;
					}
				}
			}
		}
		sortColumn(n, this.columnSizes[n], 15);
		this.busy = 0;
		// Counts the replacement draw against the remaining tiles.
		--this.remaining;
		if (countRows(n, -10, 0, this.columnSizes[n])
				+ countRows(n, -11, 0, this.columnSizes[n]) == 4) {
			this.counter = -1;
		} else if (isBoardFull()) {
			final GameOptions playerState = Task.playerState;
			++playerState.roundsPlayed;
			final GameOptions playerState2 = Task.playerState;
			++playerState2.drawRounds;
			this.phase = 11;
			this.colorPhase = 0;
		}
	}

	private int drawPoolTile() {
		// At one tile left the round is marked as a draw, but this call still takes a tile.
		if (this.remaining <= 1) {
			final GameOptions playerState = Task.playerState;
			++playerState.roundsPlayed;
			final GameOptions playerState2 = Task.playerState;
			++playerState2.drawRounds;
			this.phase = 11;
			this.colorPhase = 0;
			this.busy = 0;
		}
		// 1 + index must fall in 1..count. With count 5 and index 2, cells[3] is taken, the count
		// drops to 4 and cells[4] and cells[5] shift into cells[3] and cells[4].
		final int nextRandom = GameApp.nextRandom(0, this.cells[0]);
		final int n = this.cells[1 + nextRandom];
		int[] cells = this.cells;
		final int n2 = 0;
		--cells[n2];
		--this.remaining;
		for (int i = 1 + nextRandom; i <= this.cells[0]; ++i) {
			this.cells[i] = this.cells[1 + i];
		}
		return n;
	}

	private int removeTile(final int n) {
		if (this.remaining <= 1) {
			final GameOptions playerState = Task.playerState;
			++playerState.roundsPlayed;
			final GameOptions playerState2 = Task.playerState;
			++playerState2.drawRounds;
			this.phase = 11;
			this.colorPhase = 0;
			this.busy = 0;
		}
		int n2 = 0;
		// Keeps the last index holding the value, and the loop also checks index 0.
		for (int i = 0; i <= this.cells[0]; ++i) {
			if (this.cells[i] == n) {
				n2 = i;
			}
		}
		int[] cells = this.cells;
		final int n3 = 0;
		--cells[n3];
		--this.remaining;
		for (int j = n2; j <= this.cells[0]; ++j) {
			this.cells[j] = this.cells[1 + j];
		}
		// Returns the requested value, not a value read from the wall.
		return n;
	}

	private void drawTable(final Graphics graphics) {
		Task.drawTopAndBottomRows(graphics);
		drawTiles(graphics);
		// Seats 1, 2 and 3 use rows at y 0, 54 and 108, and seat 0 the row at y 186.
		if (this.displayMode == 0) {
			Progress.tileSprites[8].drawFrame(graphics, Progress.characterFrames[1][0], Task.offsetX + 54, Task.offsetY);
			Progress.tileSprites[8].drawFrame(graphics, Progress.characterFrames[2][0], Task.offsetX + 54, Task.offsetY + 54);
			Progress.tileSprites[8].drawFrame(graphics, Progress.characterFrames[3][0], Task.offsetX + 54, Task.offsetY + 108);
			Progress.tileSprites[8].drawFrame(graphics, Progress.characterFrames[0][0], Task.offsetX + 54, Task.offsetY + 186);
		} else if (this.displayMode == 1) {
			// Adding 4 to 7 keeps the remainder non-negative: with idleTicks2 0 and stage 3,
			// seat 0 gets 10 + (4 - 3) % 4 = frame 11.
			Progress.sprites[2].drawFrame(graphics, 10 + (5 + this.idleTicks2 - Task.playerState.stage) % 4, Task.offsetX + 60, Task.offsetY);
			Progress.sprites[2].drawFrame(graphics, 10 + (6 + this.idleTicks2 - Task.playerState.stage) % 4, Task.offsetX + 60, Task.offsetY + 54);
			Progress.sprites[2].drawFrame(graphics, 10 + (7 + this.idleTicks2 - Task.playerState.stage) % 4, Task.offsetX + 60, Task.offsetY + 108);
			Progress.sprites[2].drawFrame(graphics, 10 + (4 + this.idleTicks2 - Task.playerState.stage) % 4, Task.offsetX + 60, Task.offsetY + 186);
			switch (Task.playerState.stage) {
			case 0: {
				Progress.sprites[2].drawFrame(graphics, 16, Task.offsetX + 84, Task.offsetY + 186);
				break;
			}
			case 1: {
				Progress.sprites[2].drawFrame(graphics, 16, Task.offsetX + 84, Task.offsetY);
				break;
			}
			case 2: {
				Progress.sprites[2].drawFrame(graphics, 16, Task.offsetX + 84, Task.offsetY + 54);
				break;
			}
			case 3: {
				Progress.sprites[2].drawFrame(graphics, 16, Task.offsetX + 84, Task.offsetY + 108);
				break;
			}
			}
			switch (this.idleTicks2) {
			case 0: {
				Progress.sprites[2].drawFrame(graphics, 17, Task.offsetX + 108, Task.offsetY + 186);
				break;
			}
			case 1: {
				Progress.sprites[2].drawFrame(graphics, 17, Task.offsetX + 108, Task.offsetY);
				break;
			}
			case 2: {
				Progress.sprites[2].drawFrame(graphics, 17, Task.offsetX + 108, Task.offsetY + 54);
				break;
			}
			case 3: {
				Progress.sprites[2].drawFrame(graphics, 17, Task.offsetX + 108, Task.offsetY + 108);
				break;
			}
			}
		} else if (this.displayMode == 2) {
			drawScoreValue(graphics, Task.playerState.startEnergy, 60, 0, 1);
			drawScoreValue(graphics, Task.playerState.startAmmo, 60, 54, 1);
			drawScoreValue(graphics, Task.playerState.startScore, 60, 108, 1);
			drawScoreValue(graphics, Task.playerState.startHealth, 60, 186, 1);
		}
		if (this.blockedColumns[1] == 1) {
			Progress.sprites[2].drawFrame(graphics, 18, Task.offsetX + 192, Task.offsetY + 24);
		}
		if (this.blockedColumns[2] == 1) {
			Progress.sprites[2].drawFrame(graphics, 18, Task.offsetX + 192, Task.offsetY + 24 + 54);
		}
		if (this.blockedColumns[3] == 1) {
			Progress.sprites[2].drawFrame(graphics, 18, Task.offsetX + 192, Task.offsetY + 24 + 108);
		}
		if (this.blockedColumns[0] == 1) {
			Progress.sprites[2].drawFrame(graphics, 18, Task.offsetX + 192, Task.offsetY + 24 + 186);
		}
		// Opponent hands: meld rows start at x 49 (row 0 at offset -11), concealed rows are face
		// down, and row 16 is never drawn.
		for (int i = 1; i < 4; ++i) {
			for (int j = 1; j <= Progress.blockStats[0][i]; ++j) {
				drawCardSprite(graphics, Progress.blockStats[j][i], Task.offsetX + 150 + (j - 1) * 11, Task.offsetY + 6 + (i - 1) * 6 * 9);
			}
			for (int k = 0; k < this.columnSizes[i]; ++k) {
				// The value row of a concealed kong is drawn as two stacked face-down tiles.
				if (k != 0 && this.grid[k - 1][i] == -1) {
					drawCardSprite(graphics, -1, Task.offsetX + 60 + 0 + (k - 1) * 11, Task.offsetY + 54 - 19 + (i - 1) * 6 * 9);
					drawCardSprite(graphics, -1, Task.offsetX + 60 + 0 + (k - 1) * 11, Task.offsetY - 5 + 54 - 19 + (i - 1) * 6 * 9);
				} else if (this.grid[k][i] == -10) {
					drawCardSprite(graphics, this.grid[k - 1][i], Task.offsetX + 60 + 0 + (k - 1) * 11, Task.offsetY + 54 - 19 + (i - 1) * 6 * 9);
					drawCardSprite(graphics, this.grid[k - 1][i], Task.offsetX + 60 + 0 + (k - 1) * 11, Task.offsetY - 5 + 54 - 19 + (i - 1) * 6 * 9);
				} else {
					drawCardSprite(graphics, this.grid[k][i], Task.offsetX + 60 + 0 + (k - 1) * 11, Task.offsetY + 54 - 19 + (i - 1) * 6 * 9);
				}
			}
			for (int l = this.columnSizes[i]; l < 16; ++l) {
				drawCardSprite(graphics, -1, Task.offsetX + 60 + 0 + (l - 1) * 11, Task.offsetY + 54 - 19 + (i - 1) * 6 * 9);
			}
		}
		drawHand(graphics, 0, 162);
	}

	private void drawHand(final Graphics graphics, final int n, final int n2) {
		for (int i = 1; i <= Progress.blockStats[0][n]; ++i) {
			drawCardSprite(graphics, Progress.blockStats[i][n], Task.offsetX + 150 + (i - 1) * 11, Task.offsetY + n2 + 30 - 1);
		}
		// Melds start 6 pixels left of the concealed tiles, leaving a gap between them.
		for (int j = 0; j < this.columnSizes[n]; ++j) {
			// The player's own concealed kong shows its value on top of a face-down tile.
			if (j != 0 && this.grid[j - 1][n] == -1) {
				drawCardSprite(graphics, -1, Task.offsetX + 54 + 0 + (j - 1) * 11, Task.offsetY + n2 + 78 - 19);
				drawCardSprite(graphics, this.grid[j][n], Task.offsetX + 54 + (j - 1) * 11, Task.offsetY - 5 + n2 + 78 - 19);
			} else if (this.grid[j][n] == -10) {
				drawCardSprite(graphics, this.grid[j - 1][n], Task.offsetX + 54 + 0 + (j - 1) * 11, Task.offsetY + n2 + 78 - 19);
				drawCardSprite(graphics, this.grid[j - 1][n], Task.offsetX + 54 + 0 + (j - 1) * 11, Task.offsetY - 5 + n2 + 78 - 19);
			} else {
				drawCardSprite(graphics, this.grid[j][n], Task.offsetX + 54 + 0 + (j - 1) * 11, Task.offsetY + n2 + 78 - 19);
			}
		}
		// The player's concealed rows run through row 16, so a tile held after a pong is shown.
		for (int k = this.columnSizes[n]; k < 17; ++k) {
			drawCardSprite(graphics, this.grid[k][n], Task.offsetX + 60 + 0 + (k - 1) * 11, Task.offsetY + n2 + 78 - 19);
		}
		if (this.blockedColumns[n] == 1) {
			Progress.sprites[2].drawFrame(graphics, 18, Task.offsetX + 192, Task.offsetY + n2 + 48);
		}
		// Phase 14 adds the dealer mark, wind frame and score panel for seat n at the top of the
		// screen, whatever n2 is.
		if (this.phase == 14) {
			if (n == Task.playerState.stage) {
				Progress.sprites[2].drawFrame(graphics, 16, Task.offsetX + 84, Task.offsetY);
			}
			if (this.blockedColumns[n] == 1) {
				Progress.sprites[2].drawFrame(graphics, 18, Task.offsetX + 192, Task.offsetY + n2 + 48);
			}
			switch (n) {
			case 0: {
				Progress.sprites[2].drawFrame(graphics, 10 + (4 + this.idleTicks2 - Task.playerState.stage) % 4, Task.offsetX + 60, Task.offsetY);
				drawScoreValue(graphics, Task.playerState.startHealth, 144, 0, 1);
				break;
			}
			case 1: {
				Progress.sprites[2].drawFrame(graphics, 10 + (5 + this.idleTicks2 - Task.playerState.stage) % 4, Task.offsetX + 60, Task.offsetY);
				drawScoreValue(graphics, Task.playerState.startEnergy, 144, 0, 1);
				break;
			}
			case 2: {
				Progress.sprites[2].drawFrame(graphics, 10 + (6 + this.idleTicks2 - Task.playerState.stage) % 4, Task.offsetX + 60, Task.offsetY);
				drawScoreValue(graphics, Task.playerState.startAmmo, 144, 0, 1);
				break;
			}
			case 3: {
				Progress.sprites[2].drawFrame(graphics, 10 + (7 + this.idleTicks2 - Task.playerState.stage) % 4, Task.offsetX + 60, Task.offsetY);
				drawScoreValue(graphics, Task.playerState.startScore, 144, 0, 1);
				break;
			}
			}
		}
	}

/*
 * Draws the result and ranking screens of a four-slot round. These are a paged list of numbered
 * results, a score board that ranks the four slots and advances a shared outcome state, and
 * animated scenes that bring the slot tiles on screen and reveal their places. Every draw call
 * reads the static sprite sheets and offsets positions by Task.offsetX and Task.offsetY, so
 * sprites and tileSprites must be filled before any of these methods runs. Column 0 of characterFrames
 * picks each slot's tile sheet. drawScores places slot 0 on the bottom row below slots 1, 2 and 3,
 * and drawStep keeps that layout. drawStep counts its own calls in lastDamage as its animation clock,
 * while defaultRank and count2 are static and so carry across instances.
 */

    /**
     * Draws a paged list of up to three entries with their numbers over a fixed frame of
     * sprites[10] rows, plus a last row that always shows eventTimes[count - 1].
     */
    private void level_test(Graphics g, int page) {
        sprites[10].drawFrame(g, 0, Task.offsetX, Task.offsetY + 78);

        for (int y = 0; y <= 4; ++y) {
            sprites[10].drawFrame(g, 2, Task.offsetX, Task.offsetY + 90 + 30 * y);
        }

        sprites[10].drawFrame(g, 1, Task.offsetX, Task.offsetY + 192);
        sprites[10].drawFrame(g, 1, Task.offsetX, Task.offsetY + 228);

        // An entry is listed only if its index is at most count - 2; with count 5, page 0
        // lists entries 0 to 2, page 1 lists only entry 3, and entry 4 goes to the last row.
        if (page * 3 <= this.count - 2) {
            sprites[12].drawFrame(g, this.buffer[page * 3], Task.offsetX + 6, Task.offsetY + 96);
            sprites[12].drawFrame(g, 35, Task.offsetX + 138, Task.offsetY + 96);
            drawDigit(g, eventTimes[page * 3], 108, 102);
        }

        if (page * 3 + 1 <= this.count - 2) {
            sprites[12].drawFrame(g, this.buffer[page * 3 + 1], Task.offsetX + 6, Task.offsetY + 126);
            sprites[12].drawFrame(g, 35, Task.offsetX + 138, Task.offsetY + 126);
            drawDigit(g, eventTimes[page * 3 + 1], 108, 132);
        }

        if (page * 3 + 2 <= this.count - 2) {
            sprites[12].drawFrame(g, this.buffer[page * 3 + 2], Task.offsetX + 6, Task.offsetY + 156);
            sprites[12].drawFrame(g, 35, Task.offsetX + 138, Task.offsetY + 156);
            drawDigit(g, this.eventTimes[page * 3 + 2], 108, 162);
        }

        // The last row is drawn on every page and reads eventTimes[count - 1], so count must be
        // at least 1 here.
        sprites[12].drawFrame(g, 0, Task.offsetX + 6, Task.offsetY + 210);
        drawDigit(g, eventTimes[this.count - 1], 108, 216);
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
        tileSprites[characterFrames[1][0]].drawFrame(g, 2, Task.offsetX, Task.offsetY + 0);
        tileSprites[characterFrames[2][0]].drawFrame(g, 2, Task.offsetX, Task.offsetY + 54);
        tileSprites[characterFrames[3][0]].drawFrame(g, 2, Task.offsetX, Task.offsetY + 108);
        tileSprites[characterFrames[0][0]].drawFrame(g, 0, Task.offsetX - 12, Task.offsetY + 162);
    }

    /**
     * Draws the score board: background strips, the four tiles, each slot's score at x 66 and
     * result at x 144, and, when choosing is set, each slot's place, the outcome update and the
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
        drawScoreValue(g, balances[1], 66, 12, 0);
        drawScoreValue(g, balances[2], 66, 66, 0);
        drawScoreValue(g, balances[3], 66, 120, 0);
        drawScoreValue(g, balances[0], 66, 192, 0);
        // A zero result leaves that slot's right panel empty.
        if (bonusValues[1] != 0) {
            drawScoreValue(g, bonusValues[1], 144, 12, blockCounts[1] > 0 ? 2 : 3);
        }

        if (bonusValues[2] != 0) {
            drawScoreValue(g, bonusValues[2], 144, 66, blockCounts[2] > 0 ? 2 : 3);
        }

        if (bonusValues[3] != 0) {
            drawScoreValue(g, bonusValues[3], 144, 120, blockCounts[3] > 0 ? 2 : 3);
        }

        if (bonusValues[0] != 0) {
            drawScoreValue(g, bonusValues[0], 144, 192, blockCounts[0] > 0 ? 2 : 3);
        }

        if (this.choosing) {
            // Place frames by sorted position: position 0 maps to 26 and position 3 to 23.
            int[] specialChar = new int[] {26, 25, 24, 23};
            int[] indices = new int[4];
            int[] sortedValues = new int[4];

            for (int index = 0; index < 4; ++index) {
                indices[index] = balances[index];
                sortedValues[index] = balances[index];
            }

            // sortRange is given a copy, so balances keeps its slot order while indices is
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

            // Frames 23, 24 and 25 become places 1, 2 and 3 in buttonStates; frame 26 writes nothing.
            for (int index = 0; index <= 3; ++index) {
                if (indices[index] == 23) {
                    buttonStates[index] = 1;
                } else if (indices[index] == 24) {
                    buttonStates[index] = 2;
                } else if (indices[index] == 25) {
                    buttonStates[index] = 3;
                }
            }

            // The outcome is applied only when bonusCounts[1] is 0 and finishing is set.
            if (bonusCounts[1] == 0) {
                if (finishing) {
                    // Slot 0 counts as a true outcome when it holds frame 23 or 24, the last two
                    // sorted positions.
                    if (indices[0] != 23 && indices[0] != 24) {
                        assignSlots(false, indices);
                        ++count2;
                        // States count outcomes: 7 is one true, 9 one false, 10 one of each, 8 two
                        // true and 98 two false; from 8 either outcome gives 99, and 98 and 99 are
                        // left unchanged. For example true, false, true goes 6, 7, 10, 8.
                        if (defaultRank == 6) {
                            defaultRank = 9;
                        } else if (defaultRank == 7) {
                            defaultRank = 10;
                        } else if (defaultRank == 8) {
                            defaultRank = 99;
                        } else if (defaultRank == 9 || defaultRank == 10) {
                            defaultRank = 98;
                        }
                    } else {
                        assignSlots(true, indices);
                        if (defaultRank == 6) {
                            defaultRank = 7;
                        } else if (defaultRank == 7) {
                            defaultRank = 8;
                        } else if (defaultRank == 8) {
                            defaultRank = 99;
                        } else if (defaultRank == 10) {
                            defaultRank = 8;
                        } else if (defaultRank == 9) {
                            defaultRank = 10;
                        }
                    }

                    // Resets the shared player counter and clears finishing, so the same outcome is
                    // not applied again on the next redraw.
                    Task.playerState.counter = 0;
                    this.finishing = false;
                }
            } else if (bonusCounts[1] == 1) {
                drawStep(g, indices);
            }

            // defaultRank is checked after the update above, so the call that first reaches 7 to
            // 10 already animates; when bonusCounts[1] is 1 and the state is also 7 to 10,
            // drawStep runs twice in one call and lastDamage advances by two.
            if (defaultRank == 7 || defaultRank == 8 || defaultRank == 9 || defaultRank == 10) {
                drawStep(g, indices);
            }
        }
    }

    /**
     * Animates the place marks and result sign over the board, reading lastDamage as its clock and
     * advancing it once per call; marks must hold the place frames built in drawScores.
     */
    private void drawStep(Graphics g, int[] marks) {
        int firstOffset = 0;
        int secondOffset = 0;
        // Grid cells in units of 6 pixels, putting slot 0 at y 186 and slots 1, 2 and 3 at y 6, 60
        // and 114, six pixels above the board rows.
        int[][] positions = new int[][]{{9, 31}, {9, 1}, {9, 10}, {9, 19}};
        // Frames 28, 29 and 30 grow the first-place mark over lengths 0 to 2; from lastDamage 3, bonusFrame
        // grows the second-place mark the same way.
        if (this.lastDamage < 1) {
            this.cellWidth = 28;
        } else if (this.lastDamage < 2) {
            this.cellWidth = 29;
        } else if (this.lastDamage < 3) {
            this.cellWidth = 30;
        } else if (this.lastDamage < 4) {
            this.cellWidth = 30;
            this.bonusFrame = 28;
        } else if (this.lastDamage < 5) {
            this.cellWidth = 30;
            this.bonusFrame = 29;
        } else if (this.lastDamage >= 5) {
            this.cellWidth = 30;
            this.bonusFrame = 30;
        }

        int slot;
        for (slot = 0; slot < 4; ++slot) {
            if (marks[slot] == 23) {
                Task.spriteSets[2].drawFrame(g, this.cellWidth, Task.offsetX + 6 * positions[slot][0], Task.offsetY + 6 * positions[slot][1]);
            }
        }

        // Slots with frame 24 draw only from lastDamage 4, after bonusFrame was first set at lastDamage 3.
        if (this.lastDamage >= 4) {
            for (slot = 0; slot < 4; ++slot) {
                if (marks[slot] == 24) {
                    Task.spriteSets[2].drawFrame(g, this.bonusFrame, Task.offsetX + 6 * positions[slot][0], Task.offsetY + 6 * positions[slot][1]);
                }
            }
        }

        // From lastDamage 10, a column of seven sprites[7] frame 23 tiles, 36 pixels apart, is drawn
        // over the board.
        if (this.lastDamage >= 10) {
            for (slot = 0; slot <= 6; ++slot) {
                sprites[7].drawFrame(g, 23, Task.offsetX, Task.offsetY + 36 * slot);
            }
        }

        // From lastDamage 14 a result sign appears, chosen by whether slot 0 holds frame 23 or 24.
        if (this.lastDamage >= 14) {
            if (marks[0] != 23 && marks[0] != 24) {
                if (bonusCounts[1] == 0) {
                    Task.spriteSets[2].drawFrame(g, 37, Task.offsetX + 72, Task.offsetY + 96);
                    Task.spriteSets[2].drawFrame(g, 38, Task.offsetX + 120, Task.offsetY + 96);
                } else {
                    Task.spriteSets[5].drawFrame(g, 1, Task.offsetX + 30, Task.offsetY + 96);
                }
            } else {
                // The offsets make a bounce in 6-pixel steps: the first sign drops 12 pixels at
                // lastDamage 15, returns at 16, rises 6 at 17 and rests from 18; the second sign
                // repeats this at lengths 19 to 21.
                if (this.lastDamage == 15) {
                    firstOffset = 2;
                } else if (this.lastDamage == 16) {
                    firstOffset = 0;
                } else if (this.lastDamage == 17) {
                    firstOffset = -1;
                } else if (this.lastDamage == 18) {
                    firstOffset = 0;
                    secondOffset = 0;
                } else if (this.lastDamage == 19) {
                    secondOffset = 2;
                } else if (this.lastDamage == 20) {
                    secondOffset = 0;
                } else if (this.lastDamage == 21) {
                    secondOffset = -1;
                } else if (this.lastDamage == 22) {
                    secondOffset = 0;
                }

                if (bonusCounts[1] == 0) {
                    Task.spriteSets[2].drawFrame(g, 35, Task.offsetX + 72, Task.offsetY + 96 + 6 * firstOffset);
                    // The second sign first appears at lastDamage 18, once the first has settled.
                    if (this.lastDamage >= 18) {
                        Task.spriteSets[2].drawFrame(g, 36, Task.offsetX + 120, Task.offsetY + 96 + 6 * secondOffset);
                    }
                } else if (bonusCounts[1] == 1) {
                    Task.spriteSets[5].drawFrame(g, 0, Task.offsetX + 30, Task.offsetY + 96 + 6 * firstOffset);
                }
            }
        }

        // Incremented after drawing, so the first call draws lastDamage 0.
        ++this.lastDamage;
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
            firstX = Task.DX_LIST_1[tick];
        } else if (tick > 8) {
            firstX = Task.DX_LIST_1[8];
        }

        if (tick >= 7 && tick <= 16) {
            secondX = Task.XSTART_LIST_1[tick - 7];
        } else if (tick > 16) {
            secondX = Task.XSTART_LIST_1[9];
        }

        if (tick >= 12 && tick <= 17) {
            thirdX = Task.DX_LIST_2[tick - 12];
        } else if (tick > 17) {
            thirdX = Task.DX_LIST_2[5];
        }

        if (tick >= 14 && tick <= 18) {
            fourthX = Task.XSTART_LIST_2[tick - 14];
        } else if (tick > 18) {
            fourthX = Task.XSTART_LIST_2[4];
        }

        // Each slot draws sprites[7] frame 24 six pixels right of its x before the tile; slots 0
        // and 1 share the top row and slots 2 and 3 the bottom.
        sprites[7].drawFrame(g, 24, Task.offsetX + firstX + 6, Task.offsetY + 126);
        tileSprites[characterFrames[0][0]].drawFrame(g, 0, Task.offsetX + firstX, Task.offsetY + 18);
        sprites[7].drawFrame(g, 24, Task.offsetX + secondX + 6, Task.offsetY + 126);
        tileSprites[characterFrames[1][0]].drawFrame(g, 0, Task.offsetX + secondX, Task.offsetY + 18);
        sprites[7].drawFrame(g, 24, Task.offsetX + thirdX + 6, Task.offsetY + 216);
        tileSprites[characterFrames[2][0]].drawFrame(g, 0, Task.offsetX + thirdX, Task.offsetY + 108);
        sprites[7].drawFrame(g, 24, Task.offsetX + fourthX + 6, Task.offsetY + 216);
        tileSprites[characterFrames[3][0]].drawFrame(g, 0, Task.offsetX + fourthX, Task.offsetY + 108);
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
        Task.clipToScreen(g);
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
        tileSprites[characterFrames[0][0]].drawFrame(g, 0, Task.offsetX + 36, Task.offsetY + bounces[0] + 12);
        if (topLeftActive) {
            sprites[7].drawFrame(g, 0, Task.offsetX + 18, Task.offsetY + 90);
            // The place number itself is used as the sprites[7] frame, drawn beside frame 0.
            sprites[7].drawFrame(g, values[0], Task.offsetX + 60, Task.offsetY + 84);
        }

        if (topRightActive) {
            sprites[7].drawFrame(g, 17, Task.offsetX + 162 - 1, Task.offsetY + -24);
            sprites[7].drawFrame(g, 18, Task.offsetX + 126 - 1, Task.offsetY + 60);
        }

        tileSprites[characterFrames[1][0]].drawFrame(g, 0, Task.offsetX + 120, Task.offsetY + bounces[1] + 12);
        if (topRightActive) {
            sprites[7].drawFrame(g, 0, Task.offsetX + 108, Task.offsetY + 90);
            sprites[7].drawFrame(g, values[1], Task.offsetX + 150, Task.offsetY + 84);
        }

        if (bottomLeftActive) {
            sprites[7].drawFrame(g, 15, Task.offsetX + 0 - 1, Task.offsetY + 66);
            sprites[7].drawFrame(g, 16, Task.offsetX + 0 - 1, Task.offsetY + 150);
        }

        tileSprites[characterFrames[2][0]].drawFrame(g, 0, Task.offsetX + 0, Task.offsetY + bounces[2] + 102);
        if (bottomLeftActive) {
            sprites[7].drawFrame(g, 0, Task.offsetX + -12, Task.offsetY + 180);
            sprites[7].drawFrame(g, values[2], Task.offsetX + 30, Task.offsetY + 174);
        }

        if (bottomRightActive) {
            sprites[7].drawFrame(g, 17, Task.offsetX + 198 - 1, Task.offsetY + 66);
            sprites[7].drawFrame(g, 18, Task.offsetX + 162 - 1, Task.offsetY + 150);
        }

        tileSprites[characterFrames[3][0]].drawFrame(g, 0, Task.offsetX + 156, Task.offsetY + bounces[3] + 102);
        if (bottomRightActive) {
            sprites[7].drawFrame(g, 0, Task.offsetX + 138, Task.offsetY + 180);
            sprites[7].drawFrame(g, values[3], Task.offsetX + 180, Task.offsetY + 174);
        }

    }

/*
 * Runs the automatic turn loop and hand bookkeeping of a four-seat tile game, plus the tile and
 * panel drawing used by its animations. Each seat's hand is one column of grid: rows from
 * columnSizes[seat] to 15 hold the sortable tiles and row 16 holds the tile just drawn or offered,
 * while discardPile keeps its length in element 0. update2 advances the current seat one step: it
 * draws, checks for a win, or discards through recordMove and then asks findPlayablePile,
 * hasThreat and hasOpponentThreat whether another seat takes the discard before play passes on.
 * finishRound closes a hand and updates the shared Task.playerState counters, and advanceRound
 * rotates the dealer and round wind. The static tables characterFrames, tableA, tableB and
 * emptySlots hold per-seat settings that shuffleRules, assignSlots and loadPileRules rewrite, with
 * defaultRank choosing the branch.
 */

    /**
     * Draws one frame of the animation for action idx at step animPhase: steps up to 3 show the
     * label sprites, steps 4 to 13 show a tile panel through drawTile, and later steps set the
     * field animStep to 25 or 26. The animPhase parameter hides the field of that name, so every
     * test here reads the argument. Example: idx 2 at step 8 draws only drawTile(graphics, 2,
     * slotIndex).
     */
    private void drawSlot(final Graphics graphics, final int idx, final int slotIndex, final int gridRow, final int animPhase) {
        int tileId = 0;
        if (animPhase <= 3 && idx != 9) {
            sprites[1].drawFrame(graphics, 16, Task.offsetX + Task.SLOT_POSITIONS[slotIndex][0], Task.offsetY + Task.SLOT_POSITIONS[slotIndex][1]);
        }
        // For idx 6 and 8 the label sits 12 pixels further left, and tileId carries that shift
        // into the label drawn below.
        if (idx == 6 || idx == 8) {
            tileId = -12;
            if (idx == 6) {
                sprites[1].drawFrame(graphics, 15, Task.offsetX + Task.SLOT_ICON_POSITIONS[slotIndex][0] - 12, Task.offsetY + Task.SLOT_ICON_POSITIONS[slotIndex][1]);
            } else if (animStep <= 3) {
                sprites[1].drawFrame(graphics, 14, Task.offsetX + Task.SLOT_ICON_POSITIONS[slotIndex][0] - 12, Task.offsetY + Task.SLOT_ICON_POSITIONS[slotIndex][1]);
            }
        }
        if (animPhase <= 3) {
            if (idx == 0) sprites[1].drawFrame(graphics, idx + 6, Task.offsetX + Task.SLOT_ICON_POSITIONS[slotIndex][0] + tileId, Task.offsetY + Task.SLOT_ICON_POSITIONS[slotIndex][1]);
            else if (idx == 1) sprites[1].drawFrame(graphics, idx + 6, Task.offsetX + Task.SLOT_ICON_POSITIONS[slotIndex][0] + tileId, Task.offsetY + Task.SLOT_ICON_POSITIONS[slotIndex][1]);
            else if (idx == 2) sprites[1].drawFrame(graphics, idx + 6, Task.offsetX + Task.SLOT_ICON_POSITIONS[slotIndex][0] + tileId, Task.offsetY + Task.SLOT_ICON_POSITIONS[slotIndex][1]);
            else if (idx == 3) sprites[1].drawFrame(graphics, idx + 6, Task.offsetX + Task.SLOT_ICON_POSITIONS[slotIndex][0] + tileId, Task.offsetY + Task.SLOT_ICON_POSITIONS[slotIndex][1]);
            else if (idx == 4) sprites[1].drawFrame(graphics, idx + 6, Task.offsetX + Task.SLOT_ICON_POSITIONS[slotIndex][0] + tileId, Task.offsetY + Task.SLOT_ICON_POSITIONS[slotIndex][1]);
            else if (idx ==  7) sprites[1].drawFrame(graphics, idx + 1, Task.offsetX + Task.SLOT_ICON_POSITIONS[slotIndex][0] + tileId, Task.offsetY + Task.SLOT_ICON_POSITIONS[slotIndex][1]);
            else if (idx == 8) sprites[1].drawFrame(graphics, 14, Task.offsetX + Task.SLOT_ICON_POSITIONS[slotIndex][0] + tileId, Task.offsetY + Task.SLOT_ICON_POSITIONS[slotIndex][1]);
        }
        // With hints off, every step from 3 on sets animStep to 26; branches further down may
        // still change it to 25.
        if (!Task.hintsOn && animPhase >= 3) {
            animStep = 26;
        }
        if (idx < 5) {
            if (animPhase > 3 && animPhase <= 13) {
                drawTile(graphics, idx, slotIndex);
            }
            if (idx == 3 && animPhase > 13) {
                animStep = 25;
            }
            // Steps 15 to 24 show a second panel in the shifted colour idx + 5 at gridRow; idx 3
            // has already set 25 by then.
            if (animPhase > 14 && animPhase < 25 && idx != 3) {
                drawTile(graphics, idx + 5, gridRow);
            }
        }
        if (idx == 7) {
            if (animPhase > 3 && animPhase <= 13) drawTile(graphics, 2, slotIndex);
            if (animPhase > 13) animStep = 25;
        }
        if (idx == 8) {
            if (animPhase > 3 && animPhase <= 13) drawTile(graphics, 4, slotIndex);
            if (animPhase > 13) animStep = 25;
            // During the early steps, with activePile 0, the sprite alternates between frames 7
            // and 8 as animStep goes from even to odd.
            if (animPhase <= 3 && activePile == 0) {
                sprites[9].drawFrame(graphics, (animStep % 2 == 0) ? 7 : 8, Task.offsetX + 210, Task.offsetY);
            }
        }
        if (idx == 9 && Task.hintsOn) {
            if (animPhase >= 0 && animPhase < 10) drawTile(graphics, idx + 1, slotIndex);
            if (animPhase >= 10) animStep = 26;
        }
    }

    /**
     * Draws a backdrop, a marker at one of four fixed spots chosen by tileIndex, then eleven panel
     * frames from Task.tileIdGridA[characterFrames[tileIndex][0]][colorIdx]. tileIndex has to be 0
     * to 3 because it also indexes characterFrames.
     */
    private static void drawTile(final Graphics graphics, final int colorIdx, final int tileIndex) {
        sprites[9].drawFrame(graphics, 4, Task.offsetX + 36, Task.offsetY + 90);
        switch (tileIndex) {
            case 0:
                sprites[9].drawFrame(graphics, 0, Task.offsetX + 138, Task.offsetY + 180);
                break;
            case 1:
                sprites[9].drawFrame(graphics, 1, Task.offsetX + 198, Task.offsetY + 96);
                break;
            case 2:
                sprites[9].drawFrame(graphics, 2, Task.offsetX + 84, Task.offsetY + 72);
                break;
            case 3:
                sprites[9].drawFrame(graphics, 3, Task.offsetX + 24, Task.offsetY + 96);
                break;
        }
        // Entry 0 uses spriteSets[3] at a fixed spot; entries 1 to 10 use spriteSets[4] at
        // Task.panelPositions[c].
        Task.spriteSets[3].drawFrame(graphics, Task.LEVEL_MAPS_A[characterFrames[tileIndex][0]][colorIdx][0], Task.offsetX + 60, Task.offsetY + 108);
        int c = 1;
        do {
            if (c > 10) return;
            Task.spriteSets[4].drawFrame(graphics, Task.LEVEL_MAPS_A[characterFrames[tileIndex][0]][colorIdx][c], Task.offsetX + Task.LEVEL_COUNTS[c][0], Task.offsetY + Task.LEVEL_COUNTS[c][1]);
            ++c;
        } while (true);
    }

    /**
     * For frames 0 to 11, moves three pieces along the paths in Task.tileIdGridB[0..2][frame], the
     * middle one being seat 0's drawn tile; from frame 12 on it draws nothing.
     */
    private void drawCounter(final Graphics graphics, final int frame) {
        if (frame < 12) {
            sprites[9].drawFrame(graphics, 5, Task.offsetX + Task.LEVEL_MAPS_B[0][frame][0], Task.offsetY + Task.LEVEL_MAPS_B[0][frame][1]);
            drawPickedCard(graphics, grid[16][0], Task.offsetX + Task.LEVEL_MAPS_B[1][frame][0], Task.offsetY + Task.LEVEL_MAPS_B[1][frame][1], 0);
            sprites[9].drawFrame(graphics, 6, Task.offsetX + Task.LEVEL_MAPS_B[2][frame][0], Task.offsetY + Task.LEVEL_MAPS_B[2][frame][1]);
        }
    }

    /**
     * Blocks through fourteen waitFrame(100L) calls, so colorPhase runs from 0 up to 14 for any
     * drawing that reads it meanwhile.
     */
    private void waitSeconds() {
        colorPhase = 0;
        int i = 0;
        while (true) {
            if (i > 13) {
                return;
            }
            GameApp.waitFrame(100L);
            ++colorPhase;
            ++i;
        }
    }

    /**
     * Copies seat settings from characterFrames[..][0] into tableA and tableB cells, chosen by
     * defaultRank and by the codes 23 to 26 in codes[1..3]; codes[0] is never read and seat 0
     * always goes to a fixed cell. Example: rank 6, b23_24 true, codes[2] = 25 puts
     * characterFrames[2][0] into tableB[2][0].
     */
    private static void assignSlots(final boolean b23_24, final int[] codes) {
        if (b23_24) {
            if (defaultRank == 6) {
                tableA[1][0] = characterFrames[0][0];
                // No break here, so a later seat matching 23 or 24 overwrites an earlier one; the
                // rank 7, 9 and 10 loops keep the first match.
                for (int i = 1; i <= 3; ++i) {
                    if (codes[i] == 23 || codes[i] == 24) {
                        tableA[1][1] = characterFrames[i][0];
                    } else if (codes[i] == 25) {
                        tableB[2][0] = characterFrames[i][0];
                    } else if (codes[i] == 26) {
                        tableB[2][1] = characterFrames[i][0];
                    }
                }
            } else if (defaultRank == 7) {
                tableA[0][0] = characterFrames[0][0];
                for (int i = 1; i <= 3; ++i) {
                    if (codes[i] == 23 || codes[i] == 24) {
                        tableA[0][1] = characterFrames[i][0];
                        break;
                    }
                }
                tableA[0][2] = tableB[2][2];
                tableA[0][3] = tableB[2][3];
            } else if (defaultRank == 9) {
                tableB[1][0] = characterFrames[0][0];
                for (int i = 1; i <= 3; ++i) {
                    if (codes[i] == 23 || codes[i] == 24) {
                        tableB[1][1] = characterFrames[i][0];
                        break;
                    }
                }
                tableB[1][2] = tableA[1][2];
                tableB[1][3] = tableA[1][3];
            } else if (defaultRank == 10) {
                tableA[0][0] = characterFrames[0][0];
                for (int i = 1; i <= 3; ++i) {
                    if (codes[i] == 23 || codes[i] == 24) {
                        tableA[0][1] = characterFrames[i][0];
                        break;
                    }
                }
            }
        } else if (defaultRank == 6) {
            tableB[2][0] = characterFrames[0][0];
            for (int i = 1; i <= 3; ++i) {
                if (codes[i] == 23) {
                    tableA[0][2] = characterFrames[i][0];
                } else if (codes[i] == 24) {
                    tableA[0][3] = characterFrames[i][0];
                } else if (codes[i] == 25 || codes[i] == 26) {
                    tableB[2][1] = characterFrames[i][0];
                }
            }
        } else if (defaultRank == 7) {
            tableB[1][0] = characterFrames[0][0];
            for (int i = 1; i <= 3; ++i) {
                if (codes[i] == 23) {
                    tableA[0][2] = characterFrames[i][0];
                } else if (codes[i] == 24) {
                    tableA[0][3] = characterFrames[i][0];
                }
                if (codes[i] == 25 || codes[i] == 26) {
                    tableB[1][1] = characterFrames[i][0];
                }
            }
            tableB[1][2] = tableB[2][2];
            tableB[1][3] = tableB[2][3];
        }
    }

    /**
     * Sets element 0 of seats 1 to 3 from one table row picked by defaultRank; seat 0 is never
     * changed, and ranks outside 7 to 10 change nothing.
     */
    private static void loadPileRules() {
        if (defaultRank == 7) {
            characterFrames[1][0] = tableA[1][1];
            characterFrames[2][0] = tableA[1][2];
            characterFrames[3][0] = tableA[1][3];
        } else if (defaultRank == 8) {
            characterFrames[1][0] = tableA[0][1];
            characterFrames[2][0] = tableA[0][2];
            characterFrames[3][0] = tableA[0][3];
        } else if (defaultRank == 9) {
            characterFrames[1][0] = tableB[2][1];
            characterFrames[2][0] = tableB[2][2];
            characterFrames[3][0] = tableB[2][3];
        } else if (defaultRank == 10) {
            characterFrames[1][0] = tableB[1][1];
            characterFrames[2][0] = tableB[1][2];
            characterFrames[3][0] = tableB[1][3];
        }
    }

    /**
     * Sorts the column up to and including row 16, so the drawn tile is sorted in with the rest.
     */
    private void sortPile(final int column, final int from) {
        this.sortColumn(column, from, 16);
    }

    /**
     * Exchange sort, ascending, over rows from to to inclusive: each row is swapped with every
     * larger-valued... lower-valued later row, so rows 3, 1, 2 become 1, 2, 3. Passing 15 leaves
     * the drawn slot in row 16 where it is.
     */
    private void sortColumn(final int column, final int from, final int to) {
        int row = from;
        while (row < to) {
            for (int other = row + 1; other < to + 1; ++other) {
                if (grid[row][column] > grid[other][column]) {
                    final int swap = grid[row][column];
                    grid[row][column] = grid[other][column];
                    grid[other][column] = swap;
                }
            }
            ++row;
        }
    }

    /**
     * Returns the first row in from..to holding value, reading cardCounts when column is 5, or -1
     * when none matches.
     */
    private int findRow(final int column, final int value, final int from, final int to) {
        int i;
        if (column == 5) {
            i = from;
            while (i <= to) {
                if (cardCounts[i] == value) {
                    return i;
                }
                ++i;
            }
        } else {
            i = from;
            while (i <= to) {
                if (grid[i][column] == value) {
                    return i;
                }
                ++i;
            }
        }
        return -1;
    }

    /**
     * Counts matches in from..to inclusive; column 5 reads cardCounts, columns 0 up to 4 read
     * grid, and any other column gives 0.
     */
    private int countRows(final int column, final int value, final int from, final int to) {
        int total = 0;
        if (column == 5) {
            for (int i = from; i <= to; ++i) {
                if (cardCounts[i] == value) {
                    ++total;
                }
            }
        } else if (column < 5 && column >= 0) {
            for (int j = from; j <= to; ++j) {
                if (grid[j][column] == value) {
                    ++total;
                }
            }
        }
        return total;
    }

    /**
     * Counts only the first run of equal entries: with cells = {5, 2, 7, 7, 3, 7} and val 7 it
     * counts rows 2 and 3, sees 3 after them and returns 2, leaving out the last 7.
     */
    private int countInLog(final int val) {
        int count = 0;
        int i = 1;
        while (i <= cells[0]) {
            if (cells[i] == val) {
                ++count;
                if (cells[i + 1] != val) {
                    return count;
                }
            }
            ++i;
        }
        return count;
    }

    /**
     * One step for the current seat. Each call does one of these: draw into row 16, try to win, or
     * discard and hand the turn on. busy and dirty carry state between calls.
     */
    private void update2() {
        // A drawn value above 39 sets dirty and returns with busy 1; this next call clears dirty
        // and then falls through to busy = 0 at the end, so the call after that draws a
        // replacement tile.
        if (this.dirty) {
            this.dirty = false;
        }
        else {
            if (this.busy == 0) {
                this.busy = 1;
                this.grid[16][this.currentColumn] = this.drawPoolTile();
                this.cardValue = this.grid[16][this.currentColumn];
                if (this.grid[16][this.currentColumn] > 39) {
                    ++blockStats[0][this.currentColumn];
                    blockStats[blockStats[0][this.currentColumn]][this.currentColumn] = this.grid[16][this.currentColumn];
                    this.dirty = true;
                    if (blockStats[0][this.currentColumn] == 8) {
                        this.finishRound(this.currentColumn);
                        this.counter = -1;
                        return;
                    }
                    if (checkWinCondition()) {
                        this.finishRound(this.currentColumn);
                        return;
                    }
                    if (this.remaining == 0) {
                        this.phase = 11;
                        this.colorPhase = 0;
                        return;
                    }
                }
                return;
            }
            else {
                // A failed random roll returns before busy is cleared, so the next call comes back
                // here and rolls again.
                if (checkMoveSafe()) {
                    if (Progress.bonusCounts[0] == 0) {
                        if (GameApp.nextRandom(0, 6) == 0) {
                            this.finishRound(this.currentColumn);
                            this.counter = -1;
                        }
                        return;
                    }
                    if (bonusCounts[0] == 1) {
                        if (GameApp.nextRandom(0, 3) == 0) {
                            this.finishRound(this.currentColumn);
                            this.counter = -1;
                        }
                        return;
                    }
                    this.finishRound(this.currentColumn);
                    this.counter = -1;
                    return;
                }
                else {
                    // Returning here also leaves busy at 1, so the seat stays in its discard step
                    // while action 3 is handled.
                    if (this.hasPossibleMatch()) {
                        this.pendingAction = 3;
                        return;
                    }
                    if (!this.bonusAllowed) {
                        Sound.stopCurrent();
                    }
                    // counter keeps the discarding seat so finishRound can tell a win on a discard
                    // from one on the wall.
                    this.recordMove();
                    this.previousPile = this.currentColumn;
                    this.counter = this.currentColumn;
                    final int foundPile = this.findPlayablePile();
                    boolean moved = false;
                    // Seat 0 isn't handled here because findPlayablePile has already set phase 9
                    // for it; seats 1 to 3 win through gated random rolls.
                    if (foundPile != -1 && foundPile != 0) {
                        if (Progress.characterFrames[foundPile][5] == 1 && Progress.characterFrames[foundPile][1] == 1) {
                            // With flags 5 and 1 both set, six or more useful draws blocks the win
                            // entirely, exactly five wins when the roll is even, and fewer falls
                            // back to the bonusCounts[0] gate.
                            if (this.countUsefulDraws(foundPile) < 6) {
                                if (this.countUsefulDraws(foundPile) == 5) {
                                    if (GameApp.nextRandom(0, 10) % 2 == 0) {
                                        this.finishRound(foundPile);
                                    }
                                }
                                else if (Progress.bonusCounts[0] == 0) {
                                    if (GameApp.nextRandom(0, 6) == 0) {
                                        this.finishRound(foundPile);
                                    }
                                }
                                else if (Progress.bonusCounts[0] == 1) {
                                    if (GameApp.nextRandom(0, 3) == 0) {
                                        this.finishRound(foundPile);
                                    }
                                }
                                else {
                                    this.finishRound(foundPile);
                                }
                            }
                        }
                        else if (GameApp.nextRandom(0, 6) == 0) {
                            this.finishRound(foundPile);
                        }
                    }
                    // finishRound sets phase 12, so a win ends the step here with busy left at 1.
                    if (this.phase == 12) {
                        return;
                    }
                    final boolean threat = this.hasThreat(foundPile);
                    final boolean opponentThreat = this.hasOpponentThreat(foundPile);
                    // Parsed as (seat 3 and finished) or no two-copy claim.
                    if (this.currentColumn == 3 && this.finished || !threat) {
                        moved = this.tryMoveToNeighbor();
                    }
                    // Any pending claim, animation or move keeps currentColumn where it is, so the
                    // turn doesn't pass.
                    if (this.locked || this.animating) {
                        return;
                    }
                    if (this.finished) {
                        return;
                    }
                    if (this.active) {
                        return;
                    }
                    if (this.blocked) {
                        return;
                    }
                    if (threat || opponentThreat || moved) {
                        return;
                    }
                    // Hands the turn on, wrapping seat 3 back to 0, and clears the highlighted
                    // seat.
                    ++this.currentColumn;
                    this.currentColumn %= 4;
                    this.spareCounter = -1;
                }
            }
        }
        // Reached after the dirty reset or a full pass, so the next call begins by drawing.
        this.busy = 0;
    }

    /**
     * Looks for another seat holding exactly two copies of the newest discard among its sortable
     * rows; the first such seat is the claimer. Seat 0 is handed to the player through phase 6.
     * Seats 1 to 3 claim only when seat 0 isn't taking the tile and no seat can win with it. It
     * also overwrites cardValue. Example: discard 12 and seat 2 holding two 12s makes seat 2 the
     * claimer, with pendingAction 1.
     */
    private boolean hasThreat(final int playablePile) {
        int claimer = -1;
        this.cardValue = this.discardPile[this.discardPile[0]];
        int i = 0;
        while (i <= 3) {
            if (i != this.currentColumn && this.countRows(i, this.cardValue, this.columnSizes[i], 15) == 2) {
                claimer = i;
                break;
            }
            ++i;
        }
        if (claimer != -1 && this.blockedColumns[claimer] == 1) {
            return false;
        }
        if (claimer == 0) {
            this.phase = 6;
            this.finished = true;
            return true;
        }
        if (!this.active && claimer != -1 && playablePile == -1) {
            // A seat with no fixed rows and flags 2 and 4 set passes on the claim.
            if (this.columnSizes[claimer] == 0 && Progress.characterFrames[claimer][2] == 1 && Progress.characterFrames[claimer][4] == 1) {
                return false;
            }
            this.pendingAction = 1;
            this.spareCounter = claimer;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same test as hasThreat but for exactly three copies, with pendingAction 2 and phase 7 for
     * seat 0. The loop has no break, so when several seats match, the highest seat number wins.
     */
    private boolean hasOpponentThreat(final int playablePile) {
        if (this.remaining == 0) {
            return false;
        }
        int claimer = -1;
        this.cardValue = this.discardPile[this.discardPile[0]];
        int i = 0;
        while (i <= 3) {
            if (i != this.currentColumn && this.countRows(i, this.cardValue, this.columnSizes[i], 15) == 3) {
                claimer = i;
            }
            ++i;
        }
        if (claimer != -1 && this.blockedColumns[claimer] == 1) {
            return false;
        }
        if (claimer == 0) {
            this.phase = 7;
            this.animating = true;
            this.finished = true;
            return true;
        }
        if (!this.active && claimer != -1 && playablePile == -1) {
            if (this.columnSizes[claimer] == 0 && Progress.characterFrames[claimer][2] == 1 && Progress.characterFrames[claimer][4] == 1) {
                return false;
            }
            this.pendingAction = 2;
            this.spareCounter = claimer;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Tries seats 0 to 3 in that order, skipping the discarder, so seat 0 comes first; only seat 0
     * sets active, and active is cleared first because hasThreat and hasOpponentThreat read it.
     */
    private int findPlayablePile() {
        this.active = false;
        this.cardValue = this.discardPile[this.discardPile[0]];
        if (this.currentColumn != 0 && this.canPlace(0, this.cardValue)) {
            this.phase = 9;
            this.active = true;
            return 0;
        }
        if (this.currentColumn != 1 && this.canPlace(1, this.cardValue)) {
            return 1;
        }
        if (this.currentColumn != 2 && this.canPlace(2, this.cardValue)) {
            return 2;
        }
        if (this.currentColumn != 3 && this.canPlace(3, this.cardValue)) {
            return 3;
        }
        return -1;
    }

    private boolean canPlace(final int column, final int value) {
        // Row 16 is written before the copy is taken, so after the restore it still holds value.
        this.grid[16][column] = value;
        // Keep a copy of the column so the check below cannot change it
        final int[] saved = new int[17];
        for (int i = 0; i <= 16; i++) {
            saved[i] = this.grid[i][column];
        }
        boolean result = this.searchSolution(column, this.columnSizes[column], false);
        // Put the column back as it was before the check
        for (int i = 0; i <= 16; i++) {
            this.grid[i][column] = saved[i];
        }
        return result;
    }

    /**
     * Ends the hand for seat winner. busy 0 means the win is on a discard, so the newest discard
     * goes into the winner's row 16; otherwise counter -1 marks a win on a drawn tile. The column
     * is copied before rebuildTiles and written back after, so that column leaves this method as
     * it entered.
     */
    private void finishRound(final int winner) {
        final int[] saved = new int[17];
        if (winner != 0) {
            this.pendingAction = 5;
        }
        this.phase = 12;
        this.animating2 = true;
        if (this.busy == 0) {
            this.grid[16][winner] = this.discardPile[this.discardPile[0]];
            this.cardValue = this.grid[16][winner];
        }
        else {
            this.counter = -1;
        }
        int i = 0;
        while (i < 17) {
            saved[i] = this.grid[i][winner];
            ++i;
        }
        this.activePile = winner;
        this.currentColumn = winner;
        this.busy = 1;
        this.rebuildTiles();
        ++Task.playerState.shield;
        // Example: seat 0 winning on its own draw adds to wins and drawWins; seat 2 winning on
        // seat 0's discard, with counter 0, adds to discardLosses.
        if (this.activePile == 0) {
            ++Task.playerState.bombs;
            if (this.counter == -1) {
                ++Task.playerState.level;
            }
        }
        else if (this.counter == 0) {
            ++Task.playerState.timer;
        }
        int k = 0;
        while (k < 17) {
            this.grid[k][winner] = saved[k];
            ++k;
        }
    }

    /**
     * Counts a hand, clears speedBonus and passes the dealer on, so dealer 3 becomes 0. After
     * four hands lives goes back to 0, power steps through 0 to 3 and back to 0, and
     * activeTeam goes up.
     */
    private static void advanceRound() {
        ++Task.playerState.lives;
        Task.playerState.speedBonus = 0;
        Task.playerState.stage = (Task.playerState.stage + 1) % 4;
        if (Task.playerState.lives >= 4) {
            Task.playerState.lives = 0;
            Task.playerState.power = Task.playerState.power >= 3 ? 0 : Task.playerState.power + 1;
            ++Progress.activeTeam;
        }
    }

    /**
     * Discards for the current seat. Without flag 1 it sorts the hand and lets chooseDiscard pick
     * a row; otherwise, or when that pick is negative, it discards the drawn tile in row 16. The
     * drawn tile fills the emptied row. Example: row 9 holding 21 with 14 drawn pushes 21 onto
     * discardPile and puts 14 in row 9 before the re-sort.
     */
    private void recordMove() {
        this.cardValue = this.grid[16][this.currentColumn];
        int discardRow = -1;
        if (Progress.characterFrames[this.currentColumn][1] != 1) {
            this.sortColumn(this.currentColumn, this.columnSizes[this.currentColumn], 16);
            discardRow = this.chooseDiscard(this.currentColumn);
        }
        if (discardRow < 0) {
            discardRow = 16;
        }
        // Seat 0 takes the default case, so its discards aren't logged in cellHits.
        switch (this.currentColumn) {
            case 1: {
                this.cellHits[this.currentColumn][this.countOne] = this.grid[discardRow][this.currentColumn];
                ++this.countOne;
                break;
            }
            case 2: {
                this.cellHits[this.currentColumn][this.countTwo] = this.grid[discardRow][this.currentColumn];
                ++this.countTwo;
                break;
            }
            case 3: {
                this.cellHits[this.currentColumn][this.countThree] = this.grid[discardRow][this.currentColumn];
                ++this.countThree;
                break;
            }
            default: {
                break;
            }
        }
        this.discardPile[0] = this.discardPile[0] + 1;
        this.discardPile[this.discardPile[0]] = this.grid[discardRow][this.currentColumn];
        this.grid[discardRow][this.currentColumn] = this.grid[16][this.currentColumn];
        // busy 0 means the next update2 draws for whichever seat is current then.
        this.busy = 0;
        this.sortColumn(this.currentColumn, this.columnSizes[this.currentColumn], 15);
        // Only a seat with flag 1 that isn't yet blocked goes on: with at least one useful draw it
        // gets blocked and starts animation code 3, otherwise flag 1 is cleared.
        if (Progress.characterFrames[this.currentColumn][1] != 1 || this.blockedColumns[this.currentColumn] != 0) {
            return;
        }
        if (this.countUsefulDraws(this.currentColumn) >= 1) {
            this.blockedColumns[this.currentColumn] = 1;
            this.animFrame = this.currentColumn;
            this.animating2 = true;
            this.actionCode = 3;
            return;
        }
        Progress.characterFrames[this.currentColumn][1] = 0;
    }

    /**
     * Shuffles the values 0 to 7 and deals them, skipping the one equal to emptySlots[0], into
     * emptySlots[1..3] and, when bonusCounts[1] is 0, into four tableA and tableB cells. The eight
     * values are distinct, so at most one is skipped and next never goes past 7. Example:
     * emptySlots[0] = 3 and order starting 5, 3, 0 gives emptySlots[1] = 5 and emptySlots[2] = 0.
     */
    private static void shuffleRules() {
        final int[] order = { 0, 1, 2, 3, 4, 5, 6, 7 };
        int next = 0;
        GameApp.shuffle(order);
        for (int i = 1; i <= 7; ++i) {
            if (i <= 3) {
                if (order[next] != Progress.emptySlots[0]) {
                    Progress.emptySlots[i] = order[next];
                }
                else {
                    Progress.emptySlots[i] = order[++next];
                }
            }
            else if (Progress.bonusCounts[1] == 0) {
                if (order[next] != Progress.emptySlots[0]) {
                    if (i == 4) {
                        Progress.tableA[1][2] = order[next];
                    }
                    else if (i == 5) {
                        Progress.tableA[1][3] = order[next];
                    }
                    else if (i == 6) {
                        Progress.tableB[2][2] = order[next];
                    }
                    else if (i == 7) {
                        Progress.tableB[2][3] = order[next];
                    }
                }
                else if (i == 4) {
                    Progress.tableA[1][2] = order[++next];
                }
                else if (i == 5) {
                    Progress.tableA[1][3] = order[++next];
                }
                else if (i == 6) {
                    Progress.tableB[2][2] = order[++next];
                }
                else if (i == 7) {
                    Progress.tableB[2][3] = order[++next];
                }
            }
            // next moves on once per slot even when bonusCounts[1] blocks the table writes, so
            // those shuffled values are passed over.
            ++next;
        }
        // Overwrites all six settings of every seat from Task.itemDefaults, element 0 included, so
        // any values loadPileRules put there are replaced, and emptySlots[0] must already name a
        // valid row.
        int row = 0;
        while (row <= 3) {
            int col = 0;
            while (col <= 5) {
                Progress.characterFrames[row][col] = Task.ITEM_DEFAULTS[Progress.emptySlots[row]][col];
                ++col;
            }
            ++row;
        }
    }

/*
 * Keeps tiles for four columns of a tile game in a 17-row grid and turns the selected menu option
 * into moves on them. Tile values below 30 can form runs of consecutive values, and value % 10 is
 * the rank. The top of discardPile goes to findMatches, placeGroup or tryMoveToNeighbor. The first
 * two move that tile and two partners to the front of a column's free rows and grow columnSizes by
 * three. handleKey moves cursor2 over the options that the five flags locked, finished, animating,
 * blocked and active enable, then runs the chosen one. searchSolution, wrapped by checkMoveSafe,
 * splits a column into groups of three and a pair and records that split in cardCounts.
 */

    /**
     * Commits the top discard into a three-tile group at the front of the column's free rows. The
     * partners are picked by what the free rows hold below the tile.
     */
    private void placeGroup(final int column) {
        final int tile = this.discardPile[this.discardPile[0]];
        int hasGapPair = 0;
        int hasAdjacent = 0;
        for (int pos = this.columnSizes[column]; pos < 16; ++pos) {
            final int value = this.grid[pos][column];
            // The rank guards stop a run from crossing into the next ten; tile 21 (rank 1) never
            // looks for 19.
            if (tile % 10 > 1 && tile - value == 2) {
                hasGapPair = 1;
            }
            if (tile % 10 > 0 && tile - value == 1) {
                hasAdjacent = 1;
            }
        }
        if (hasAdjacent != 0) {
            if (hasGapPair != 0) {
                for (int k = this.columnSizes[column]; k < 16; ++k) {
                    if (this.grid[k][column] == tile - 2) {
                        // This overwrite is half of a swap: the front value moves into the
                        // partner's row, and the partner value is then written to the front row
                        // below.
                        this.grid[k][column] = this.grid[this.columnSizes[column]][column];
                        break;
                    }
                }
                for (int k = this.columnSizes[column] + 1; k < 16; ++k) {
                    if (this.grid[k][column] == tile - 1) {
                        this.grid[k][column] = this.grid[this.columnSizes[column] + 1][column];
                        break;
                    }
                }
                // The old third front value goes to the spare row before it is overwritten,
                // because the column now holds one extra tile.
                this.grid[16][column] = this.grid[this.columnSizes[column] + 2][column];
                // Example: tile 15 with 13 and 14 free gives front rows 13, 15, 14 in this order.
                this.grid[this.columnSizes[column]][column] = tile - 2;
                this.grid[this.columnSizes[column] + 1][column] = tile;
                this.grid[this.columnSizes[column] + 2][column] = tile - 1;
            }
            else {
                // Only tile-1 was seen, so the group is built as tile-1, tile, tile+1.
                for (int k = this.columnSizes[column]; k < 16; ++k) {
                    if (this.grid[k][column] == tile - 1) {
                        this.grid[k][column] = this.grid[this.columnSizes[column]][column];
                        break;
                    }
                }
                for (int k = this.columnSizes[column] + 1; k < 16; ++k) {
                    if (this.grid[k][column] == tile + 1) {
                        this.grid[k][column] = this.grid[this.columnSizes[column] + 1][column];
                        break;
                    }
                }
                this.grid[16][column] = this.grid[this.columnSizes[column] + 2][column];
                this.grid[this.columnSizes[column]][column] = tile - 1;
                this.grid[this.columnSizes[column] + 1][column] = tile;
                this.grid[this.columnSizes[column] + 2][column] = tile + 1;
            }
        }
        else {
            // No lower partner was found, so the group extends upward as tile, tile+1, tile+2.
            for (int k = this.columnSizes[column]; k < 16; ++k) {
                if (this.grid[k][column] == tile + 1) {
                    this.grid[k][column] = this.grid[this.columnSizes[column]][column];
                    break;
                }
            }
            for (int k = this.columnSizes[column] + 1; k < 16; ++k) {
                if (this.grid[k][column] == tile + 2) {
                    this.grid[k][column] = this.grid[this.columnSizes[column] + 1][column];
                    break;
                }
            }
            this.grid[16][column] = this.grid[this.columnSizes[column] + 2][column];
            this.grid[this.columnSizes[column]][column] = tile + 1;
            this.grid[this.columnSizes[column] + 1][column] = tile;
            this.grid[this.columnSizes[column] + 2][column] = tile + 2;
        }
        // The three new front rows become fixed, and only the rows after them are sorted.
        this.columnSizes[column] += 3;
        this.sortColumn(column, this.columnSizes[column], 16);
        this.busy = 1;
        final int[] discardPile = this.discardPile;
        final int n = 0;
        // Pops the discard that is now part of the column.
        --discardPile[n];
        this.currentColumn = column;
    }

    /**
     * Works out which run the top discard can complete in the column. If one run fits, it is
     * written and committed. If several fit, the partner values are listed in choices and nothing
     * is committed.
     */
    private void findMatches(final int column) {
        // Stays 1 unless a choice list is built, so a tile of 30 or more, or a column with no
        // partners, still goes through the commit at the end.
        int advance = 1;
        int tile;
        if ((tile = this.discardPile[this.discardPile[0]]) < 30) {
            int pairLow = 0;
            int adjLow = 0;
            int adjHigh = 0;
            int gapHigh = 0;
            for (int pos = this.columnSizes[column]; pos < 16; ++pos) {
                final int value = this.grid[pos][column];
                // Four flags: tile-2, tile-1, tile+1 and tile+2 present in the free rows, each
                // guarded by rank so the run stays within one ten.
                if (tile % 10 > 1 && tile - value == 2) {
                    pairLow = 1;
                }
                if (tile % 10 > 0 && tile - value == 1) {
                    adjLow = 1;
                }
                if (tile % 10 < 8 && value - tile == 1) {
                    adjHigh = 1;
                }
                if (tile % 10 < 7 && value - tile == 2) {
                    gapHigh = 1;
                }
            }
            if ((pairLow & adjLow) != 0) {
                // With tile-2, tile-1 and tile+1 all free, both tile-2..tile and tile-1..tile+1
                // are possible. Example: tile 15 with 13, 14 and 16 free lists 13, 14, 16, and 17
                // too if it is free, raising the count to 4.
                if (adjHigh != 0) {
                    // several sequences are possible: offer them as choices
                    this.choices[0] = 3;
                    this.choices[1] = tile - 2;
                    this.choices[2] = tile - 1;
                    this.choices[3] = tile + 1;
                    if (gapHigh != 0) {
                        final int[] choices = this.choices;
                        final int n = 0;
                        ++choices[n];
                        this.choices[4] = tile + 2;
                    }
                    advance = 0;
                }
                else {
                    // makeRoom opens the front slot and pulls both partners up behind it; the
                    // three writes then lay the run in rising order.
                    this.makeRoom(column, tile - 2, tile - 1);
                    this.grid[this.columnSizes[column]][column] = tile - 2;
                    this.grid[this.columnSizes[column] + 1][column] = tile - 1;
                    this.grid[this.columnSizes[column] + 2][column] = tile;
                }
            }
            else if ((adjLow & adjHigh) != 0) {
                if (gapHigh != 0) {
                    this.choices[0] = 3;
                    this.choices[1] = tile - 1;
                    this.choices[2] = tile + 1;
                    this.choices[3] = tile + 2;
                    advance = 0;
                }
                else {
                    this.makeRoom(column, tile - 1, tile + 1);
                    this.grid[this.columnSizes[column]][column] = tile - 1;
                    this.grid[this.columnSizes[column] + 1][column] = tile;
                    this.grid[this.columnSizes[column] + 2][column] = tile + 1;
                }
            }
            else if ((adjHigh & gapHigh) != 0) {
                this.makeRoom(column, tile + 1, tile + 2);
                this.grid[this.columnSizes[column]][column] = tile;
                this.grid[this.columnSizes[column] + 1][column] = tile + 1;
                this.grid[this.columnSizes[column] + 2][column] = tile + 2;
            }
        }
        // Same commit as in placeGroup; phase 5 follows the move.
        if (advance != 0) {
            this.columnSizes[column] += 3;
            this.sortPile(column, this.columnSizes[column]);
            this.busy = 1;
            final int[] discardPile = this.discardPile;
            final int n2 = 0;
            --discardPile[n2];
            this.currentColumn = column;
            this.phase = 5;
        }
    }

    // shifts the column down by one slot and moves the two given tiles next to the open slot
    private void makeRoom(final int column, final int first, final int second) {
        // Copies each row into the one below, from row 16 up to columnSizes+1, so the front free
        // row is left duplicated for the caller to overwrite.
        for (int slot = 16; slot > this.columnSizes[column]; --slot) {
            this.grid[slot][column] = this.grid[slot - 1][column];
        }
        for (int slot = this.columnSizes[column] + 1; slot < 17; ++slot) {
            if (this.grid[slot][column] == first) {
                // Assigning 100 ends the loop after the first hit, so only one copy of a duplicate
                // value moves; the partner row only takes the displaced value, and the caller
                // writes the three front rows.
                this.grid[slot][column] = this.grid[this.columnSizes[column] + 1][column];
                slot = 100;
            }
        }
        for (int slot = this.columnSizes[column] + 2; slot < 17; ++slot) {
            if (this.grid[slot][column] == second) {
                this.grid[slot][column] = this.grid[this.columnSizes[column] + 2][column];
                slot = 100;
            }
        }
    }

    /**
     * Replaces every value above 39 in rows 0 to 15 with a drawn tile and records the replaced
     * value for its column in blockStats. Row 16 is not scanned.
     */
    private void normalizeGrid() {
        boolean clean = true;
        for (int col = 0; col < 4; ++col) {
            for (int row = 0; row < 16; ++row) {
                if (this.grid[row][col] > 39) {
                    ++Progress.blockStats[0][col];
                    Progress.blockStats[Progress.blockStats[0][col]][col] = this.grid[row][col];
                    this.grid[row][col] = this.drawPoolTile();
                    clean = false;
                }
            }
        }
        // Columns are sorted only after a full pass with no replacement. A drawn tile can itself
        // be above 39, so any replacement triggers a new pass by recursion.
        if (clean) {
            this.sortColumn(0, 0, 15);
            this.sortColumn(1, 0, 15);
            this.sortColumn(2, 0, 15);
            this.sortColumn(3, 0, 15);
        }
        else {
            this.normalizeGrid();
        }
    }

    private void handleKey() {
        // Input 2 moves the selection down and input 5 moves it up. Input 8 confirms it.
        switch (GameApp.inputAction) {
            case 2: {
                // Wraps from 0 to 5, then skips disabled options in descending order. Each check
                // moves at most one step, so the checks chain: from 5 with only blocked set, the
                // cursor stops at 3.
                --this.cursor2;
                if (this.cursor2 < 0) {
                    this.cursor2 = 5;
                }
                if (this.cursor2 == 4 && !this.active) {
                    --this.cursor2;
                }
                if (this.cursor2 == 3 && !this.blocked) {
                    --this.cursor2;
                }
                if (this.cursor2 == 2 && !this.animating) {
                    --this.cursor2;
                }
                if (this.cursor2 == 1 && !this.finished) {
                    --this.cursor2;
                }
                // Option 0 disabled as well leaves nothing to select, and the break leads to
                // resetting to 5.
                if (this.cursor2 == 0 && !this.locked) {
                    break;
                }
                return;
            }
            case 5: {
                // Mirror of the downward walk. Landing on a disabled option 4 breaks out to reset
                // the selection to 5.
                ++this.cursor2;
                if (this.cursor2 > 5) {
                    this.cursor2 = 0;
                }
                if (this.cursor2 == 0 && !this.locked) {
                    ++this.cursor2;
                }
                if (this.cursor2 == 1 && !this.finished) {
                    ++this.cursor2;
                }
                if (this.cursor2 == 2 && !this.animating) {
                    ++this.cursor2;
                }
                if (this.cursor2 == 3 && !this.blocked) {
                    ++this.cursor2;
                }
                if (this.cursor2 == 4 && !this.active) {
                    break;
                }
                return;
            }
            case 8: {
                // The option flags are cleared before the action runs, so a handler that enables
                // an option again keeps it enabled.
                this.animFrame = 0;
                if (this.cursor2 != 5 && this.cursor2 != 3) {
                    this.animating2 = true;
                }
                final boolean blocked = false;
                this.blocked = blocked;
                this.animating = blocked;
                this.locked = blocked;
                this.finished = blocked;
                this.active = blocked;
                if (this.cursor2 == 0) {
                    // findMatches works on column 0 only. A non-zero count in choices[0] opens the
                    // choice with the first offer selected; otherwise the column moves on to
                    // chooseDiscard.
                    this.findMatches(0);
                    if (this.choices[0] != 0) {
                        this.choice = 1;
                    }
                    else {
                        this.choice = -1;
                    }
                    this.actionCode = 0;
                    if (this.choice == -1) {
                        this.chooseDiscard(this.currentColumn);
                        final int spare = 0;
                        // When the current column's flag at index 1 is 1, option 3 is enabled
                        // again and the frame waits 100 ms.
                        if (Progress.characterFrames[this.currentColumn][1] == 1) {
                            this.blocked = true;
                            GameApp.waitFrame(100L);
                        }
                    }
                }
                else {
                    if (this.cursor2 == 5 && this.busy == 0) {
                        // Only when no group is pending does option 5 hand the turn on, cycling 0,
                        // 1, 2, 3, 0.
                        this.currentColumn = ((this.currentColumn >= 3) ? 0 : (this.currentColumn + 1));
                    }
                    else if (this.cursor2 == 1) {
                        this.addPong(0);
                        this.actionCode = 1;
                        this.chooseDiscard(this.currentColumn);
                        final int unusedFlag = 0;
                        if (Progress.characterFrames[this.currentColumn][1] == 1) {
                            this.blocked = true;
                            GameApp.waitFrame(100L);
                        }
                    }
                    else if (this.cursor2 == 2 && this.busy == 0) {
                        this.claimKong(0);
                        this.actionCode = 2;
                    }
                    else if (this.cursor2 == 2 && this.busy == 1) {
                        this.declareKong(0);
                        this.actionCode = 7;
                    }
                    else if (this.cursor2 == 3 && this.busy == 1) {
                        this.isHintShown = true;
                        this.scanFirstColumn();
                        // When column 0's entry for the cursor's tile has a zero in cardTable, the
                        // cursor steps back row by row. It wraps from columnSizes[0] to 16 and
                        // stops at the first tile with a positive entry, giving up after 17 steps.
                        if (this.cardTable[this.grid[this.cursor][0]][0] == 0) {
                            for (int step = 0; step <= 16; ++step) {
                                this.cursor = ((this.cursor > this.columnSizes[0]) ? (this.cursor - 1) : 16);
                                if (this.cardTable[this.grid[this.cursor][0]][0] > 0) {
                                    break;
                                }
                            }
                        }
                    }
                    // Every branch except option 0 sets phase 5 here, unless phase 11 is in
                    // effect.
                    if (this.phase != 11) {
                        this.phase = 5;
                    }
                    if (this.cursor2 == 4) {
                        Sound.stopCurrent();
                        Progress.elements[2].play(1);
                        if (Task.vibrationOn) {
                            Sound.vibrate(1200);
                        }
                        // actionCode is 8 when a group is pending and 4 otherwise; finishRound is
                        // called for column 0.
                        this.actionCode = ((this.busy == 1) ? 8 : 4);
                        this.finishRound(0);
                    }
                }
                this.cursor2 = 5;
                this.maxRetries = 5;
                return;
            }
            default: {
                return;
            }
        }
        this.cursor2 = 5;
    }

    /**
     * Lists in matchedCells the values of the current column that qualify for a four. It checks
     * free rows where countRows from that row to 16 returns 4, and fixed equal triples whose value
     * gives countRows 1 over the free rows.
     */
    private boolean collectMatches() {
        if (this.remaining == 0) {
            return false;
        }
        this.matchedCells[0] = 0;
        boolean found = false;
        for (int pos = this.columnSizes[this.currentColumn]; pos <= 14; ++pos) {
            if (this.countRows(this.currentColumn, this.grid[pos][this.currentColumn], pos, 16) == 4) {
                found = true;
                final int[] matchedCells = this.matchedCells;
                final int n4 = 0;
                ++matchedCells[n4];
                this.matchedCells[this.matchedCells[0]] = this.grid[pos][this.currentColumn];
            }
        }
        // Fixed rows come in threes, so stepping by 3 visits the start of each fixed group.
        for (int pos = 0; pos < this.columnSizes[this.currentColumn]; pos += 3) {
            if (this.grid[pos][this.currentColumn] == this.grid[pos + 1][this.currentColumn] && this.grid[pos][this.currentColumn] == this.grid[pos + 2][this.currentColumn] && this.countRows(this.currentColumn, this.grid[pos][this.currentColumn], this.columnSizes[this.currentColumn], 16) == 1) {
                found = true;
                final int[] matchedCells2 = this.matchedCells;
                final int n5 = 0;
                ++matchedCells2[n5];
                this.matchedCells[this.matchedCells[0]] = this.grid[pos][this.currentColumn];
            }
        }
        return found;
    }

    /**
     * Same tests as collectMatches but stops at the first hit and records nothing. The free-row
     * test always counts over the whole free range.
     */
    private boolean hasPossibleMatch() {
        if (this.remaining == 0) {
            return false;
        }
        for (int pos = this.columnSizes[this.currentColumn]; pos <= 14; ++pos) {
            if (this.countRows(this.currentColumn, this.grid[pos][this.currentColumn], this.columnSizes[this.currentColumn], 16) == 4) {
                return true;
            }
        }
        for (int pos = 0; pos < this.columnSizes[this.currentColumn]; pos += 3) {
            if (this.grid[pos][this.currentColumn] == this.grid[pos + 1][this.currentColumn] && this.grid[pos][this.currentColumn] == this.grid[pos + 2][this.currentColumn] && this.countRows(this.currentColumn, this.grid[pos][this.currentColumn], this.columnSizes[this.currentColumn], 16) == 1) {
                return true;
            }
        }
        return false;
    }

    // runs the solution search on a copy so the column is left unchanged
    private boolean checkMoveSafe() {
        // searchSolution reorders and overwrites rows, so all 17 rows, including spare row 16, are
        // restored afterwards; cardCounts is not restored and keeps the split found.
        final int[] saved = new int[17];
        for (int row = 0; row <= 16; ++row) {
            saved[row] = this.grid[row][this.currentColumn];
        }
        final boolean safe = this.searchSolution(this.currentColumn, this.columnSizes[this.currentColumn], false);
        for (int row = 0; row <= 16; ++row) {
            this.grid[row][this.currentColumn] = saved[row];
        }
        return safe;
    }

    /**
     * Tests whether the top discard, when below 30, would give the next column (cyclic) a run. If
     * so, it enables option 0 or records a pending action for that column.
     */
    private boolean tryMoveToNeighbor() {
        final int tile;
        if ((tile = this.discardPile[this.discardPile[0]]) >= 30) {
            return false;
        }
        final int neighbor = (this.currentColumn >= 3) ? 0 : (this.currentColumn + 1);
        int hasGapPair = 0;
        int hasAdjacent = 0;
        int hasAdjHigh = 0;
        int hasGapHigh = 0;
        int matchesTile = 0;
        for (int k = this.columnSizes[neighbor]; k < 16; ++k) {
            final int value = this.grid[k][neighbor];
            if (tile % 10 > 1 && tile - value == 2) {
                hasGapPair = 1;
            }
            if (tile % 10 > 0 && tile - value == 1) {
                hasAdjacent = 1;
            }
            if (tile % 10 < 8 && value - tile == 1) {
                hasAdjHigh = 1;
            }
            if (tile % 10 < 7 && value - tile == 2) {
                hasGapHigh = 1;
            }
            if (tile == value) {
                matchesTile = 1;
            }
        }
        // Needs two partners that form a run with the tile: both below, one on each side, or both
        // above.
        if ((hasGapPair & hasAdjacent) == 0 && (hasAdjacent & hasAdjHigh) == 0 && (hasAdjHigh & hasGapHigh) == 0) {
            return false;
        }
        // Column 3's neighbor is column 0, the column handleKey acts on; setting locked enables
        // option 0 there, which runs findMatches(0).
        if (this.currentColumn == 3) {
            if (this.bonusAllowed) {
                return false;
            }
            this.phase = 8;
            this.locked = true;
            return true;
        }
        else {
            // Here the neighbor is currentColumn + 1. It is refused when it already holds the same
            // tile, when its flags at indexes 2 and 4 are both 1, or when blockedColumns marks it.
            if (matchesTile == 0) {
                if (this.currentColumn != 3 && Progress.characterFrames[(this.currentColumn + 1) % 4][2] == 1 && Progress.characterFrames[(this.currentColumn + 1) % 4][4] == 1) {
                    return false;
                }
                if (this.blockedColumns[(this.currentColumn + 1) % 4] == 1) {
                    return false;
                }
                this.pendingAction = 4;
                this.spareCounter = this.currentColumn + 1;
                return true;
            }
            return false;
        }
    }

    /**
     * Looks for a column whose blockStats count is 7 while column 0 holds the eighth entry, stores
     * it in activePile and resets counter.
     */
    private boolean checkWinCondition() {
        for (int suit = 0; suit < 4; ++suit) {
            if (Progress.blockStats[0][suit] == 7) {
                if (Progress.blockStats[0][0] != 1) {
                    return false;
                }
                this.activePile = suit;
                this.counter = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the countRows results for -10 and -11 over every column's fixed rows and returns true
     * when they reach 4 in total.
     */
    private boolean isBoardFull() {
        int total = 0;
        for (int col = 0; col < 4; ++col) {
            total += this.countRows(col, -10, 0, this.columnSizes[col]) + this.countRows(col, -11, 0, this.columnSizes[col]);
        }
        if (total >= 4) {
            return true;
        }
        return false;
    }

    // recursively tries to split the column from the given row into a pair and groups of three,
    // recording the found arrangement in cardCounts
    private boolean searchSolution(final int column, int row, final boolean fromEnd) {
        // Success without splitting: eight recorded values in this column, seven with any column
        // having recorded exactly one, or the -10/-11 counts over the fixed rows reaching 4.
        if (Progress.blockStats[0][column] == 8) {
            return true;
        }
        if (Progress.blockStats[0][column] == 7 && (Progress.blockStats[0][0] == 1 || Progress.blockStats[0][1] == 1 || Progress.blockStats[0][2] == 1 || Progress.blockStats[0][3] == 1)) {
            return true;
        }
        if (this.countRows(column, -10, 0, this.columnSizes[column]) + this.countRows(column, -11, 0, this.columnSizes[column]) == 4) {
            return true;
        }
        this.sortPile(column, row);
        // The pair is only tried while no pair is taken (fromEnd false). row + 2 == 17 means the
        // pair is rows 15 and 16, with nothing after it. Otherwise the rest must split with
        // fromEnd true.
        if (!fromEnd && this.grid[row][column] == this.grid[row + 1][column] && (row + 2 == 17 || this.searchSolution(column, row + 2, true))) {
            this.cardCounts[15] = this.grid[row][column];
            this.cardCounts[16] = this.grid[row][column];
            return true;
        }
        if (row < 15 && this.grid[row][column] == this.grid[row + 1][column] && this.grid[row][column] == this.grid[row + 2][column]) {
            // A group starting at row 14 takes rows 14 to 16; this is the last group, stored in
            // slots 12 to 14.
            if (row == 14) {
                this.cardCounts[14] = (this.cardCounts[13] = (this.cardCounts[12] = this.grid[row][column]));
                return true;
            }
            if (this.searchSolution(column, row + 3, fromEnd)) {
                // After a front pair, every group sits two rows later than its slot: rows 2 to 4
                // fill cardCounts 0 to 2, keeping 15 and 16 for the pair.
                if (fromEnd) {
                    this.cardCounts[row - 2] = this.grid[row][column];
                    this.cardCounts[row - 1] = this.grid[row][column];
                    this.cardCounts[row] = this.grid[row][column];
                }
                else {
                    this.cardCounts[row] = this.grid[row][column];
                    this.cardCounts[row + 1] = this.grid[row][column];
                    this.cardCounts[row + 2] = this.grid[row][column];
                }
                return true;
            }
        }
        if (this.grid[row][column] < 30) {
            // Looks for value+1 and value+2 anywhere after this row; rank bounds are not checked,
            // so the pair of values found decides the run.
            final int firstSlot = this.findRow(column, this.grid[row][column] + 1, row + 1, 16);
            final int secondSlot = this.findRow(column, this.grid[row][column] + 2, row + 1, 16);
            if (firstSlot != -1 && secondSlot != -1) {
                if (row == 14) {
                    this.cardCounts[12] = this.grid[row][column];
                    this.cardCounts[13] = this.grid[row][column] + 1;
                    this.cardCounts[14] = this.grid[row][column] + 2;
                    return true;
                }
                // Swaps both partners next to the current row so the run takes rows row to row+2
                // before the rest is searched. The swaps stay in place if the search fails.
                this.grid[firstSlot][column] = this.grid[row + 1][column];
                this.grid[row + 1][column] = this.grid[row][column] + 1;
                this.grid[secondSlot][column] = this.grid[row + 2][column];
                this.grid[row + 2][column] = this.grid[row][column] + 2;
                if (this.searchSolution(column, row + 3, fromEnd)) {
                    if (fromEnd) {
                        this.cardCounts[row - 2] = this.grid[row][column];
                        this.cardCounts[row - 1] = this.grid[row][column] + 1;
                        this.cardCounts[row] = this.grid[row][column] + 2;
                    }
                    else {
                        this.cardCounts[row] = this.grid[row][column];
                        this.cardCounts[row + 1] = this.grid[row][column] + 1;
                        this.cardCounts[row + 2] = this.grid[row][column] + 2;
                    }
                    return true;
                }
            }
        }
        return false;
    }

/*
 * Chooses which tile value a player gives up, and counts the draws that would complete a hand.
 * Tiles are integer values stored column-wise in grid, one column per player 0..3, and rows from
 * columnSizes[p] to 16 are that player's live tiles. chooseDiscard sorts a copy of those values
 * and marks groups among them. It sets flags in characterFrames and returns the row of a tile with
 * the lowest mark. countUsefulDraws tries each nearby value in row 16 through searchSolution, and
 * scanFirstColumn repeats that for every possible discard of player 0. Both change grid for each
 * trial and restore it from a saved copy afterwards.
 */

	private int chooseDiscard(int mode) {
		// Number of live tiles in rows columnSizes[mode]..16 inclusive, e.g. 13 when the column
		// starts at row 4.
		int columnCount = 17 - columnSizes[mode];
		int[] matB = new int[columnCount];
		int[] weight = new int[columnCount];
		int[] matA = new int[columnCount];
		int[] tileScore = new int[columnCount];
		int[] ambas = new int[columnCount];
		int tileA = 0;
		int tileB = 0;
		int tileC = 0;

		for (int z = columnSizes[mode]; z <= 16; z++) {
			weight[z - columnSizes[mode]] = grid[z][mode];
		}

		// sortRange sorts weight in place, so centinela is the same array; ambas keeps these
		// sorted values so that each trial can reload tileScore from them.
		int[] centinela = sortRange(weight, columnSizes[mode] - columnSizes[mode],
				17 - 1 - columnSizes[mode]);

		for (int z = columnSizes[mode]; z <= 16; z++) {
			tileScore[z - columnSizes[mode]] = centinela[z - columnSizes[mode]];
		}

		for (int z = columnSizes[mode]; z <= 16; z++) {
			ambas[z - columnSizes[mode]] = centinela[z - columnSizes[mode]];
		}

		// four orders of grouping are scored; the best one is kept
		matB = markSequencesUp(centinela, matB);
		// Runs are marked first here, then triplets and pairs only on tiles still at 0, so the
		// order decides which tiles a group may claim. The score of an order is the sum of its
		// marks.
		matB = markTriplets(centinela, matB);

		for (int eachTile = 0; eachTile < columnCount; eachTile++) {
			tileA += matB[eachTile];
		}

		matA = markTriplets(tileScore, matA);
		matA = markSequencesUp(tileScore, matA);

		for (int eachTile = 0; eachTile < columnCount; eachTile++) {
			tileB += matA[eachTile];
		}

		// Only a strictly greater score replaces the best, so on a tie the earlier order is kept;
		// tileC records the winning order, 0 to 3.
		if (tileB > tileA) {
			tileA = tileB;
			tileC = 1;
		}

		int scoreDown = 0;
		int[] centJ = new int[columnCount];

		for (int z = columnSizes[mode]; z <= 16; z++) {
			tileScore[z - columnSizes[mode]] = ambas[z - columnSizes[mode]];
		}

		centJ = markSequencesDown(tileScore, centJ);
		centJ = markTriplets(tileScore, centJ);

		for (int eachTile = 0; eachTile < columnCount; eachTile++) {
			scoreDown += centJ[eachTile];
		}

		if (scoreDown > tileA) {
			tileA = scoreDown;
			tileC = 2;
		}

		int scoreTripletsDown = 0;
		int var[] = new int[columnCount];

		for (int z = columnSizes[mode]; z <= 16; z++) {
			tileScore[z - columnSizes[mode]] = ambas[z - columnSizes[mode]];
		}

		var = markTriplets(tileScore, var);
		var = markSequencesDown(tileScore, var);

		for (int eachTile = 0; eachTile < columnCount; eachTile++) {
			scoreTripletsDown += var[eachTile];
		}

		if (scoreTripletsDown > tileA) {
			tileC = 3;
		}

		// For a nonzero choice the winning marking is rebuilt on a fresh array; for order 0, matB
		// already holds it.
		if (tileC != 0) {
			matB = new int[columnCount];

			for (int z = columnSizes[mode]; z <= 16; z++) {
				centinela[z - columnSizes[mode]] = ambas[z - columnSizes[mode]];
			}

			switch (tileC) {
				case 0:
					matB = markSequencesUp(centinela, matB);
					matB = markTriplets(centinela, matB);
					break;

				case 1:
					matB = markTriplets(centinela, matB);
					matB = markSequencesUp(centinela, matB);
					break;

				case 2:
					matB = markSequencesDown(centinela, matB);
					matB = markTriplets(centinela, matB);
					break;

				case 3:
					matB = markTriplets(centinela, matB);
					matB = markSequencesDown(centinela, matB);
					break;

				default:
					break;
			}
		}

		// Weaker groups are added only on tiles still at 0: adjacent pairs get 2, and edge or
		// one-gap pairs get 1.
		matB = markGapPairs(centinela, matB);
		matB = markEdgeBlocks(centinela, matB);

		// freq[k] counts the tiles with mark k; marks range from 0 to 6, so seven slots are
		// enough.
		int[] freq = new int[7];

		for (int eachTile = 0; eachTile < columnCount; eachTile++) {
			freq[matB[eachTile]]++;
		}

		// freq[0..3] counts the tiles outside complete groups (marks 4, 5 and 6). With two such
		// tiles, flag 1 is set; with five and freq[3]==4 (two pairs and one loose tile), flag 1 is
		// set as well.
		if (freq[0] + freq[1] + freq[2] + freq[3] <= 8) {
			if (freq[0] + freq[1] + freq[2] + freq[3] == 2) {
				characterFrames[mode][1] = 1;
			} else if (freq[0] + freq[1] + freq[2] + freq[3] == 5) {
				if (freq[3] == 4) {
					characterFrames[mode][1] = 1;
				} else if ((freq[3] == 2) && (freq[2] >= 2)) {
					characterFrames[mode][1] = 1;
				} else if ((freq[3] == 2) && (freq[1] >= 2)) {
					characterFrames[mode][1] = 1;
				} else if ((freq[3] == 2) || (freq[1] + freq[2] >= 2)) {
					characterFrames[mode][2] = 1;
				}
			} else if (freq[0] + freq[1] + freq[2] + freq[3] == 8
					&& ((freq[3] == 6)
							|| ((freq[3] == 4) && (freq[2] >= 2))
							|| ((freq[3] == 4) && (freq[1] >= 2))
							|| ((freq[3] == 2) && (freq[2] + freq[1] >= 4)))) {
				characterFrames[mode][2] = 1;
			}
		}

		// sortByWeight orders the values by mark, highest first, and reorders matB with them, so
		// the last entry has the lowest mark; findRow turns that value back into a row of the
		// column.
		centinela = sortByWeight(centinela, matB);
		int desiredIndex = findRow(mode, centinela[columnCount - 1], columnSizes[mode], 16);
		boolean bestMove = true;
		// The choice is reconsidered only when this player's entry 3 is set and some other player
		// has flag 1.
		if (characterFrames[mode][3] == 1) {
			for (int j = 0; j <= 3; j++) {
				if (j != mode && characterFrames[j][1] == 1) {
					bestMove = false;
					break;
				}
			}
		}

		if (bestMove) {
			return desiredIndex;
		}

		// tiles already held by the other players that are flagged
		int[] invalidTiles = new int[37];
		int invalidLen = 0;

		for (int h = 0; h <= 3; h++) {
			if (h != mode && characterFrames[h][1] == 1) {
				switch (h) {
					case 0:
						for (int c = 0; c < countZero; c++) {
							invalidTiles[cellHits[h][c]] = 1;
							invalidLen++;
						}
						break;

					case 1:
						for (int c = 0; c < countOne; c++) {
							invalidTiles[cellHits[h][c]] = 1;
							invalidLen++;
						}
						break;

					case 2:
						for (int c = 0; c < countTwo; c++) {
							invalidTiles[cellHits[h][c]] = 1;
							invalidLen++;
						}
						break;

					case 3:
						for (int c = 0; c < countThree; c++) {
							invalidTiles[cellHits[h][c]] = 1;
							invalidLen++;
						}
						break;

					default:
						break;
				}
			}
		}

		int[] message = new int[invalidLen];
		int mi = 0;

		for (int h = 0; h < 37; h++) {
			if (invalidTiles[h] == 1) {
				message[mi] = h;
				mi++;
			}
		}

		boolean sp = true;

		for (int h = 0; h < mi; h++) {
			if (message[h] == grid[desiredIndex][mode]) {
				sp = false;
				break;
			}
		}

		// If the chosen tile is not among those values, the tiles are scanned from the lowest mark
		// up, and the first one that is among them becomes the choice. If none is, desiredIndex
		// stays as it was.
		if (sp) {
			boolean notfound = true;

			for (int z = columnCount - 1; z >= 0; z--) {
				for (int h = 0; h < mi; h++) {
					if (message[h] == centinela[z]) {
						notfound = false;
						break;
					}
				}

				if (!notfound) {
					desiredIndex = findRow(mode, centinela[z], columnSizes[mode], 16);
					break;
				}
			}
		}
		return desiredIndex;
	}

	// marks: 6 triplet of values from 30 up, 5 other triplet, 3 pair
	private static int[] markTriplets(int[] centJ, int[] matJ)
	{
		// Here centJ holds the sorted values and matJ the marks, the reverse of the other mark
		// methods. Sorted input keeps equal values adjacent. Example: [7,7,7,31,31,31,32,32] gives
		// [5,5,5,6,6,6,3,3].
		for (int z = 0; z < centJ.length; z++) {
			if ((z <= centJ.length - 3) && (matJ[z] == 0) && (matJ[z + 1] == 0)
					&& (matJ[z + 2] == 0) && (centJ[z] == centJ[z + 1])
					&& (centJ[z] == centJ[z + 2]) && (centJ[z] >= 3 * 10)) {
				matJ[z] = 6;
				matJ[z + 1] = 6;
				matJ[z + 2] = 6;
			} else if ((z <= centJ.length - 3) && (matJ[z] == 0)
					&& (matJ[z + 1] == 0) && (matJ[z + 2] == 0)
					&& (centJ[z] == centJ[z + 1]) && (centJ[z] == centJ[z + 2])) {
				matJ[z] = 5;
				matJ[z + 1] = 5;
				matJ[z + 2] = 5;
			} else if ((z <= centJ.length - 2) && (matJ[z] == 0)
					&& (matJ[z + 1] == 0) && (centJ[z] == centJ[z + 1])) {
				matJ[z] = 3;
				matJ[z + 1] = 3;
			}
		}

		return matJ;
	}

	// marks runs of three consecutive values with 4, searching upwards
	private int[] markSequencesUp(int[] matJ, int[] centJ)
	{
		int l = 0;
		int lx = 0;
		int b2 = 0;
		int b3 = 0;
		boolean winner = false;
		boolean sp = false;

		// matJ holds the sorted values. For each unmarked value v below 30, copies of v+1 and v+2
		// are counted from z onward. Because the copies sit together, the first unmarked copy of
		// each is found by scanning from indexOfFrom's result. Example: [1,2,2,3] gives marks
		// [4,4,0,4].
		for (int z = 0; z < matJ.length - 2; z++) {
			if ((centJ[z] == 0) && (matJ[z] < 3 * 10)) {
				winner = false;
				sp = false;
				b2 = countMatches(matJ, matJ[z] + 1, z, matJ.length - 2);
				b3 = countMatches(matJ, matJ[z] + 2, z, matJ.length - 1);

				if ((b2 >= 1) && (b3 >= 1)) {
					l = indexOfFrom(matJ, matJ[z] + 1, z, matJ.length - 2);
					lx = indexOfFrom(matJ, matJ[z] + 2, z, matJ.length - 1);

					for (int a = l; a < l + b2; a++) {
						if (centJ[a] == 0) {
							l = a;
							winner = true;
							break;
						}
					}

					for (int a = lx; a < lx + b3; a++) {
						if (centJ[a] == 0) {
							lx = a;
							sp = true;
							break;
						}
					}

					if (winner && sp) {
						centJ[z] = 4;
						centJ[l] = 4;
						centJ[lx] = 4;
					}
				}
			}
		}

		return centJ;
	}

	// marks runs of three consecutive values with 4, searching downwards
	private int[] markSequencesDown(int[] matJ, int[] centJ)
	{
		int l = 0;
		int lx = 0;
		int b2 = 0;
		int b3 = 0;
		boolean winner = false;
		boolean sp = false;

		// This mirrors markSequencesUp from the top: v-1 is sought from z-1 down to 1 and v-2 from
		// z-2 down to 0, taking the highest unmarked copy, so [1,2,2,3] gives [4,0,4,4].
		for (int z = matJ.length - 1; z > 1; z--) {
			if ((centJ[z] == 0) && (matJ[z] < 3 * 10)) {
				winner = false;
				sp = false;
				b2 = countMatchesReverse(matJ, matJ[z] - 1, z - 1, 1);
				b3 = countMatchesReverse(matJ, matJ[z] - 2, z - 2, 0);

				if ((b2 >= 1) && (b3 >= 1)) {
					l = lastIndexOfFrom(matJ, matJ[z] - 1, z - 1, 1);
					lx = lastIndexOfFrom(matJ, matJ[z] - 2, z - 2, 0);

					for (int a = l; a > l - b2; a--) {
						if (centJ[a] == 0) {
							l = a;
							winner = true;
							break;
						}
					}

					for (int a = lx; a > lx - b3; a--) {
						if (centJ[a] == 0) {
							lx = a;
							sp = true;
							break;
						}
					}

					if (winner && sp) {
						centJ[z] = 4;
						centJ[l] = 4;
						centJ[lx] = 4;
					}
				}
			}
		}

		return centJ;
	}

	// marks two consecutive middle values with 2
	private int[] markGapPairs(int[] matJ, int[] centJ)
	{
		int l = 0;
		int b2 = 0;
		boolean winner = false;

		// Only values below 30 whose last digit is 1 to 6 start a pair with v+1, e.g. unmarked 14
		// and 15 both become 2; pairs starting at digit 0 or 7 are left to markEdgeBlocks.
		for (int z = 0; z < matJ.length - 1; z++) {
			if ((centJ[z] == 0) && (matJ[z] < 3 * 10)
					&& (matJ[z] % 10 > 0) && (matJ[z] % 10 < 7)) {
				winner = false;

				if ((b2 = countMatches(matJ, matJ[z] + 1, z, matJ.length - 1)) >= 1) {
					l = indexOfFrom(matJ, matJ[z] + 1, z, matJ.length - 1);

					for (int a = l; a < l + b2; a++) {
						if (centJ[a] == 0) {
							l = a;
							winner = true;
							break;
						}
					}

					if (winner) {
						centJ[z] = 2;
						centJ[l] = 2;
					}
				}
			}
		}

		return centJ;
	}

	// marks edge pairs and pairs with one value missing in between with 1
	private int[] markEdgeBlocks(int[] matJ, int[] centJ)
	{
		int l = 0;
		int b2 = 0;
		boolean winner = false;

		for (int z = 0; z < matJ.length - 1; z++) {
			if (centJ[z] == 0) {
				// Digit 0 or 7 first looks for v+1. Only digit 0 falls back to v+2, and only when
				// no copy of v+1 exists at all; if copies exist but all are marked, the tile is
				// skipped.
				if (((matJ[z] < 3 * 10) && (matJ[z] % 10 == 0)) || (matJ[z] % 10 == 7)) {
					winner = false;

					if ((b2 = countMatches(matJ, matJ[z] + 1, z, matJ.length - 1)) >= 1) {
						l = indexOfFrom(matJ, matJ[z] + 1, z, matJ.length - 1);

						for (int a = l; a < l + b2; a++) {
							if (centJ[a] == 0) {
								l = a;
								winner = true;
								break;
							}
						}

						if (!winner) {
							continue;
						}
					} else {
						if (matJ[z] % 10 != 0
								|| (b2 = countMatches(matJ, matJ[z] + 2, z, matJ.length - 1)) < 1) {
							continue;
						}

						l = indexOfFrom(matJ, matJ[z] + 2, z, matJ.length - 1);

						for (int a = l; a < l + b2; a++) {
							if (centJ[a] == 0) {
								l = a;
								winner = true;
								break;
							}
						}

						if (!winner) {
							continue;
						}
					}
				} else {
					// Other values below 30 with last digit 1 to 6 pair only with v+2, e.g. 23 and
					// 25 both become 1.
					if (matJ[z] >= 3 * 10 || matJ[z] % 10 >= 7) {
						continue;
					}

					winner = false;

					if ((b2 = countMatches(matJ, matJ[z] + 2, z, matJ.length - 1)) < 1) {
						continue;
					}

					l = indexOfFrom(matJ, matJ[z] + 2, z, matJ.length - 1);

					for (int a = l; a < l + b2; a++) {
						if (centJ[a] == 0) {
							l = a;
							winner = true;
							break;
						}
					}

					if (!winner) {
						continue;
					}
				}

				// Every branch that reaches this line has found an unmarked partner at index l.
				centJ[z] = 1;
				centJ[l] = 1;
			}
		}

		return centJ;
	}

	private static int indexOfFrom(int[] a, int e, int s, int f) {
		// Bounds s and f are inclusive; the result is -1 when e does not occur.
		int l = -1;
		for (int x = s; x <= f; x++)
			if (a[x] == e) {
				l = x;
				break;
			}
		return l;
	}

	private static int countMatches(int[] a, int e, int s, int f) {
		int l = 0; // ocurrencias
		for (int x = s; x <= f; x++)
			if (a[x] == e)
				l++;
		return l;
	}

	private static int lastIndexOfFrom(int[] a, int e, int s, int f) {
		int l = -1;
		// Scans downward from s to f inclusive; the result is -1 when e does not occur.
		for (int x = s; x >= f; x--)
			if (a[x] == e) {
				l = x;
				break;
			}
		return l;
	}

	private static int countMatchesReverse(int[] a, int e, int s, int f) {
		int l = 0; // ocurrencias
		for (int x = s; x >= f; x--)
			if (a[x] == e)
				l++;
		return l;
	}

	private static int[] sortRange(int[] a, int s, int l) {
		// Exchange sort of a[s..l], both ends inclusive, into ascending order in place; the
		// returned array is a itself.
		for (int i = s; i < l; i++)
			for (int j = i + 1; j < l + 1; j++)
				if (a[i] > a[j]) {
					int temp = a[i];
					a[i] = a[j];
					a[j] = temp;
				}
		return a;
	}

	private static int[] sortByWeight(int[] a, int[] w) {
		// Sorts w into descending order in place and swaps a in step, so each value keeps its
		// mark; both arrays are changed.
		for (int i = a.length - 2; i >= 0; i--)
			for (int j = a.length - 1; j >= i + 1; j--)
				if (w[i] < w[j]) {
					int temp = w[i];
					w[i] = w[j];
					w[j] = temp;
					temp = a[i];
					a[i] = a[j];
					a[j] = temp; // aplicar a auxiliar
				}
		return a;
	}

	private int countUsefulDraws(int activePile) {
		int[] match = new int[15];
		int index = 0;
		int occurr = 0;
		int[] first = new int[43];
		int index2 = 0;

		// candidate draws: values equal or next to a tile in the hand
		for (int r = 0; r < 37; r++) {
			// Values whose last digit is 9 are never candidates. Row 16 is left out of the search
			// because each trial overwrites it.
			if (r % 10 < 9) {
				for (int c = columnSizes[activePile]; c < 16; c++) {
					if (grid[c][activePile] + 1 == r || grid[c][activePile] == r
							|| grid[c][activePile] - 1 == r) {
						first[index2] = r;
						index2++;
						// The break records each value once, even if several tiles are next to it.
						break;
					}
				}
			}
		}

		int[] firstColSorted = new int[17];
		for (int c = 0; c < 17; c++)
			firstColSorted[c] = grid[c][activePile];

		// The column is restored before each trial, so every candidate is tested against the same
		// rows 0..15 with itself in row 16; a true result from searchSolution counts it as
		// winning.
		for (int r = 0; r < index2; r++) {
			for (int c = 0; c < 17; c++)
				grid[c][activePile] = firstColSorted[c]; // copiar fila
			grid[16][activePile] = first[r];
			if (searchSolution(activePile, columnSizes[activePile], false)) {
				match[index] = first[r];
				index++;
			}
		}

		for (int c = 0; c < 17; c++)
			grid[c][activePile] = firstColSorted[c];

		// Winning values are recorded for currentSlot only once, while its count in entry 0 is
		// still 0.
		if (isHintShown && cardTable[currentSlot][0] == 0)
			for (int r = 0; r < index; r++) {
				cardTable[currentSlot][r + 1] = match[r];
				cardTable[currentSlot][0]++;
			}

		// copies of each winning tile not yet seen
		for (int r = 0; r < index; r++) {
			// Each value has four copies, minus those in the discard pile and in the saved column.
			// Example: a single winning value with one discarded copy and two held copies gives 1.
			occurr = occurr
					+ 4
					- countMatches(discardPile, match[r], 1, discardPile[0])
					- countMatches(firstColSorted, match[r], 0, 16);
		}
		return occurr;
	}

	// tries each tile of the first hand in turn as the discard
	private void scanFirstColumn() {
		int[] variableAssignments = new int[17];
		for (int c = 0; c < 17; c++)
			variableAssignments[c] = grid[c][0];
		for (int r = columnSizes[0]; r < 17; r++) {
			for (int c = 0; c < 17; c++)
				grid[c][0] = variableAssignments[c];
			// Row r takes row 16's tile, as if r were given up. The rows are re-sorted by
			// sortColumn, and countUsefulDraws then fills cardTable under the given-up value when
			// hints are on; its count is unused here.
			currentSlot = grid[r][0];
			grid[r][0] = grid[16][0];
			sortColumn(0, columnSizes[0], 15);
			countUsefulDraws(0);
		}
		// The column is left as it was found.
		for (int c = 0; c < 17; c++)
			grid[c][0] = variableAssignments[c];
	}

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
                if (countRows(activePile, -10, 0, columnSizes[activePile]) + countRows(activePile, -11, 0, columnSizes[activePile]) == 4) {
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
            timeLimit = Task.SHOP_ITEM_COST_DATA[bonusCounts[0]][1];
            rewardBase = Task.SHOP_ITEM_COST_DATA[bonusCounts[0]][2];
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
                blockCounts[i] = -menuOffset;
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
     * Requires countRows to report exactly 3 for each of the values 30 through 33 over rows 0
     * to 16.
     */
    private boolean isSeatWindsSet() {
        if (countRows(5, 30, 0, 16) == 3) {
            if (countRows(5, 31, 0, 16) == 3) {
                if (countRows(5, 32, 0, 16) == 3) {
                    return countRows(5, 33, 0, 16) == 3;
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
     * Weaker form of isSeatWindsSet: each of 30 through 33 only has to be found by findRow.
     */
    private boolean hasSeatSets() {
        if (findRow(5, 30, 0, 16) == -1) {
            return false;
        } else {
            if (findRow(5, 31, 0, 16) == -1) {
                return false;
            } else {
                if (findRow(5, 32, 0, 16) == -1) {
                    return false;
                } else {
                    return findRow(5, 33, 0, 16) != -1;
                }
            }
        }
    }

    /**
     * All three values 34, 35 and 36 must report 3; hasPartialSets only needs each to be nonzero.
     */
    private boolean isAllTripletSets() {
        return countRows(5, 34, 0, 16) == 3 && countRows(5, 35, 0, 16) == 3 && countRows(5, 36, 0, 16) == 3;
    }

    private boolean hasPartialSets() {
        return countRows(5, 34, 0, 16) != 0 && countRows(5, 35, 0, 16) != 0 && countRows(5, 36, 0, 16) != 0;
    }

    /**
     * Counts how many of 34, 35 and 36 report exactly 3; the result becomes the event weight.
     */
    private int countTripletRuns() {
        int runs = 0;
        if (countRows(5, 34, 0, 16) == 3) {
            ++runs;
        }

        if (countRows(5, 35, 0, 16) == 3) {
            ++runs;
        }

        if (countRows(5, 36, 0, 16) == 3) {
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
        return countRows(5, 30 + Task.playerState.power, 0, 16) == 3;
    }

    /**
     * The winner's seat wind, counted from the dealer as the wind labels are: idleTicks2 1 with
     * activePile 2 and stage 0 checks 33.
     */
    private boolean isSeatWait() {
        return countRows(5, 30 + (idleTicks2 + 4 + activePile - Task.playerState.stage) % 4, 0, 16) == 3;
    }

    private void setAnimPhase() {
        animPhase = bonusCounts[0];
    }

    /**
     * All four starting totals get the same value, and lives, power and stage are reset to 0.
     */
    private void resetPlayerState() {
        if (bonusCounts[1] == 0) {
            maxScore = Task.SHOP_ITEM_COST_DATA[bonusCounts[0]][0];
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
            offset = (direction == 1 ? Task.ROW_UP_Y_OFFSETS : Task.ROW_DOWN_Y_OFFSETS)[frame];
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
