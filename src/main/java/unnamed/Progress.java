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

    public static boolean hasSavedMatch;
    /**
     * Filled by loadSounds; effects 0, 5 and 6 are played by this class.
     */
    public static Sound[] sounds;
    /**
     * Filled by loadStrings; the panel text for NPC i is at index 14 + i and the title at 0.
     */
    public static String[] texts;
    /**
     * State 1 draws index 3 here for its first-pick and roster panels. If that entry is null, the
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
     * State 6 indexes this by seatCharacters[winnerSeat][0] and also by the fixed index 8, so it
     * needs at least nine entries when that state is shown.
     */
	/**
	 * Only sheet 8 is used here, for the per-seat character frames in display mode 0.
	 */
    /**
     * Tile sheets, chosen per slot through column 0 of seatCharacters.
     */
    public static SpriteSheet[] npcSprites;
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
     * Holds the game phase; the code sets 5 after a move and 8 from findChowClaim, and
     * handleKey leaves 11 unchanged.
     */
    private int phase;
    /**
     * Per-slot count; a positive entry makes that slot's result panel pass 2 to drawScoreValue instead
     * of 3.
     */
    private int[] scoreChanges;
    /**
     * Index 0 holds the count, 144, and indices 1 to 144 hold the values built at the start of
     * state 5.
     */
	/**
	 * Wall: wall[0] is the tile count and wall[1..count] the tiles; every removal shifts later
	 * entries left so the live range stays packed.
	 */
    /**
     * countInLog treats element 0 as the number of entries and scans elements 1 up to that count.
     */
    private int[] wall;
	/**
	 * Set to wall count minus 16 at the deal; every wall removal lowers both this and the count,
	 * so the round ends by draw while about 16 tiles are still in the wall.
	 */
    /**
     * At zero, playComputerTurn ends the hand with phase 11 after a drawn tile above 39, and
     * findKongClaim stops looking for claims.
     */
    private int remaining;
    /**
     * Row 16 holds the value just drawn for a seat; seat 0's draw is stored in hands[16][0].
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
     * -11 stand in for a neighbouring row, and scoreHand resolves them.
     */
    private int[][] hands;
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
     * the hand in playComputerTurn.
     */
    /**
     * Row 0 holds a per-column count and rows 1 to 8 hold the values recorded for that column, so
     * a column can record at most eight values.
     */
    /**
     * Per-pile lists: row 0 of each column holds the entry count (at most 8), and rows 1 to 8 hold
     * the entries.
     */
    public static int[][] flowers = new int[9][4];
    /**
     * Read by findRow and countRows instead of hands when they are passed column 5.
     */
    /**
     * Filled by searchSolution: slots 0 to 14 take five groups of three in order and slots 15 and
     * 16 take the pair.
     */
    /**
     * Flattened copy of the winner's column, rebuilt by scoreHand and read by every
     * pattern check.
     */
    private int[] arrangedHand;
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
     * Number of grid rows in use for each pile; the checks treat arrangedHand from this index onward
     * as the rest of the hand.
     */
    private int[] columnSizes;
    /**
     * canChow, canPong, canKong, canDeclareReady and canWin enable menu options 0 to 4 in handleKey, and
     * confirming any option clears all five.
     */
    private boolean canChow;
    private boolean canDeclareReady;
    private boolean canKong;
    private boolean canPong;
    private boolean canWin;
    private boolean flowerDrawn;
    /**
     * While this is nonzero, each state-5 paint copies currentColumn into lastDiscarder after
     * drawing. The slot animation drawn on the next frame therefore uses the column recorded one
     * frame earlier.
     */
    /**
     * Pending action code read in phase 5. Codes 1, 2 and 4 act for the seat in claimingSeat, 3 for
     * currentColumn, and 5 only plays the alert, in phase 12; it is cleared after one use.
     */
    private int pendingAction;
    /**
     * In phase 12 a value of -1 switches the slot animation to code 8 with argument 0. Any other
     * value draws code 4 with this seat. It defaults to 0, not -1.
     */
	/**
	 * Set to the previously current seat when a claimed kong is the fourth kong of a hand, and to
	 * -1 when a declared one is.
	 */
    /**
     * -1 makes all three other piles pay; any other value is the index of the single pile that
     * pays.
     */
    private int payingSeat;
    private int winnerSeat;
    /**
     * Step of the dealing animation. It runs from 0 to 44, one step per tick, and is not reset in
     * state 5.
     */
    private int dealStep;
    /**
     * Seat whose turn is running. Seat 0 takes the draw path in phase 5, and any other seat is
     * handed to playComputerTurn.
     */
    /**
     * Seat whose turn it is; the player's cursor and discard actions are taken only while it is 0
     * and awaitingDiscard is 1.
     */
	/**
	 * Seat that made the last claim.
	 */
    /**
     * awaitingDiscard is 0 while the current seat still has to draw and 1 once row 16 holds its new tile.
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
    private int claimingSeat;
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
    private int awaitingDiscard;
	/**
	 * Selected action id 0..4, or 5 for the fixed button at the right end of the bar.
	 */
    /**
     * Menu selection from 0 to 5; option 5 is never skipped, so every key path ends with it
     * selected again.
     */
    private int actionCursor;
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
    private int diceTotal;
    private int diceSeat;
	/**
	 * Chooses how many prearranged sets dealInitialTiles gives seats 1 to 3: 4 gives three, 3 two,
	 * 2 one, anything else none.
	 */
    private int animPhase;
    private int payment;
    /**
     * State 6 shows the down arrow while patternCount - 2 >= 3 * (patternPage + 1).
     */
    /**
     * Number of entries in patternPoints; drawPatternPage lists entries 0 to patternCount - 2 page by page and
     * always shows entry patternCount - 1 on its own row.
     */
    private int patternCount;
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
    private int[] kongValues;
    /**
     * Frame index into sprites[12] for each listed entry, paired with patternPoints by position.
     */
    /**
     * Event codes found by scoreHand, paired index for index with the weights in patternPoints;
     * the slot after the last event holds the total.
     */
    private int[] scoringPatterns;
    private int[] patternPoints;
    /**
     * A value of 0 hides the up arrow in state 6. Any value of 1 or more shows it.
     */
    // Page shown in state 6
    private int patternPage;
    /**
     * Row currentColumn receives each card that seat discards, at index discardCount0, which then
     * advances.
     */
    /**
     * Per-seat log of discards for seats 1 to 3, written at the positions discardCount1, discardCount2 and
     * discardCount3.
     */
	/**
	 * Per-player lists of tile values, read up to discardCount0, discardCount1, discardCount2 or discardCount3
	 * entries when chooseDiscard collects other players' tiles.
	 */
    private int[][] seatDiscards;
    private int discardCount0;
    private int discardCount1;
    private int discardCount2;
    private int discardCount3;
    private int[][] earlyReady;
    /**
     * Four rows of six. paint reads only column 0, and row i holds i there. So winnerSeat 0..3
     * selects npcSprites[0..3] and also the same frame number of npcSprites[8]. An winnerSeat of
     * 4 or more throws inside state 6's try, and that exception is logged.
     */
    /**
     * One row per seat. Column 1 equal to 1 marks the seat as blocked in the turn step and decides
     * the earlyReady marks.
     */
    /**
     * One row per seat; column 0 is the NPC id that loadNpcSprites loads and drawRotator draws, columns
     * 1 and 5 are flags read when deciding whether a seat finishes the round, and accepting a full
     * roster overwrites every column from Task.CHARACTER_DEFAULTS.
     */
	/**
	 * Column 0 is each seat's character frame; row 0 column 1 equal to 1 enables action 3.
	 */
    /**
     * Only column 0 is read in this class: it picks the npcSprites sheet for each slot, so by
     * default slot i uses sheet i.
     */
    /**
     * One row of six settings per seat: element 0 indexes Task.NPC_SPEECH, and elements 1, 2, 4
     * and 5 are tested against 1 as flags.
     */
    /**
     * One row per column; handleKey reads index 1, and findChowClaim reads indexes 2 and 4 of
     * the next column, each as a 0/1 flag.
     */
	/**
	 * Row p starts with p. chooseDiscard sets entry 1 or entry 2 when a player's leftover tiles
	 * fit one of its patterns, and reads entry 3 to decide whether to steer the choice toward
	 * other players' tiles.
	 */
    /**
     * Column 0 holds the row's own index; column 1 is read as a flag by scoreHand, and
     * clearState zeroes columns 1 and 2.
     */
    public static int[][] seatCharacters = {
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
    private boolean waitBeforeTransfer;
    /**
     * Four -1 entries in a static array. A write through any reference is seen by every user.
     */
    /**
     * Entry 0 is the position skipped when selectedNpc rotates in state 1. The value -1 matches no
     * position, so the rotation is then a plain single step.
     */
    /**
     * NPC ids picked in state 1: slot 0 is the first pick, slots 1 to 3 the later ones, -1 an
     * empty slot; drawPanel skips slot 0's NPC and marks ids found in slots 1 to 3.
     */
    /**
     * Element 0 is the value pickRandomOpponents must not deal; each element picks the Task.CHARACTER_DEFAULTS
     * row copied into seatCharacters.
     */
    private static int[] pickedNpcs = {
        -1, -1, -1, -1
    };
    private int pickCount;
    // First text line shown in the NPC panel
    private int panelFirstLine;
    /**
     * Wrapped lines of the panel text from the last drawPanel call; forward scrolling in state 1
     * stops at its length.
     */
    private String[] panelLines;
    /**
     * Tick counter bumped each frame and reused as a timer: 23 ticks before a key counts in state
     * 2, more than 50 in state 3, and 10 before phase 11 stops an animation.
     */
    /**
     * Blinking elements use frameTicks % 4, showing one frame for 0 and 1 and the other for 2 and
     * 3, so each frame holds for two steps.
     */
    private int frameTicks;
	/**
	 * Slide-in countdown for the action bar, lowered once per drawActions call until it reaches 0.
	 */
    private int actionBarSlide;
	/**
	 * A 1 at a seat draws marker frame 18 beside that seat's row.
	 */
    /**
     * A seat marked 1 here can't claim a discard, and discardComputerTile sets the mark.
     */
    private int[] readySeats;
    /**
     * Counts key presses in state 8 from 0 to 2 and is reset when state 5 resumes.
     */
	/**
	 * 0 shows character frames, 1 winds with dealer and seat markers, 2 score panels.
	 */
    private int displayMode;
    /**
     * Receives pendingChanges in chunks during state 7 and never drops below 0.
     */
    /**
     * Four per-slot scores in slot order, drawn in the left column of the board and ranked when
     * showRanking is set.
     */
    private int[] balances;
    /**
     * Per-slot values drawn in the right column; a zero entry hides that slot's panel.
     */
    private int[] pendingChanges;
    /**
     * Turns on the ranking part of drawScores.
     */
    private boolean showRanking;
    /**
     * Counts drawStep calls; each call reads it before incrementing, so it acts as that
     * animation's frame clock.
     */
    private int stepClock;
    /**
     * Receives place 1, 2 or 3 per slot from drawScores; a slot ranked with frame 26 keeps its
     * previous value.
     */
    private int[] placings;
    private int firstMarkerFrame;
    private int secondMarkerFrame;
    private int selectedNpc;
    /**
     * While true, confirm and the scroll actions of state 1 do nothing; actions 2 and 5 set it
     * with direction -1 or 1 and reset the text to its first page.
     */
    private boolean rotating;
    private int dieA;
    private int dieB;
    private int dieC;
    private int basePayment;
    private int pointValue;
    private int startingTotal;
    /**
     * Set by the final confirm in state 0, after which every action there is ignored.
     */
    private boolean confirmed;
    private int direction;
    private boolean animationActive;
    private int animSeat;
    private int lastDiscarder;
    private int animCode;
    /**
     * Counts 0 to 25 and resets on the next tick, so every animation lasts 26 ticks while
     * animationActive is set.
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
     * discard turns it off and readyDeclared on.
     */
    private boolean isHintShown;
    // Entry [card][0] > 0 marks a card that the hint cursor stops on
    /**
     * Row n holds a count in entry 0, followed by that many card values, as read by drawHandCard.
     */
	/**
	 * Indexed by tile value (candidateDiscard): entry 0 counts the recorded winning values, which are
	 * stored from index 1.
	 */
    private int[][] cardTable;
    private int candidateDiscard;
    private boolean readyDeclared;
    /**
     * One-shot gate: drawScores applies an outcome only while this is true and clears it right
     * after.
     */
    private boolean outcomePending;
    private boolean autoDiscardWait;
    /**
     * Entry 1 being zero lets state 7 move to the next round or team. Otherwise play goes on only
     * while all four start values stay positive.
     */
    /**
     * Option values edited in state 0: index 0 cycles 0..2 and sets how often finishRound is
     * tried, index 1 cycles 0..1 and picks between starting after one pick and picking a full
     * roster, index 2 cycles 0..3 and maps to teamCount 1, 2, 4 or 8.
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
     * Index 0 selects the Task.STAKE_LEVELS row and index 1 gates whether it is reread; both also
     * set the cursor columns in drawSeatPanel.
     */
    public static int[] matchOptions = new int[3];
    /**
     * Row cursor of state 0; actions 1 and 6 keep it in 0..1, and only the first confirm sets it
     * to 2.
     */
    private static int optionRow = 0;
    /**
     * setupStep and setupPanelDirection (starting at 0 and 1) are two of the four values state 0 passes to
     * drawSeatPanel.
     */
    /**
     * Becomes 1 on the first confirm in state 0 while matchOptions[1] is 0, which freezes the row
     * cursor on row 2 until the second confirm.
     */
    private static int setupStep = 0;
    private static int setupPanelDirection = 1;
    /**
     * State 1 tests firstPickPanel before rosterPanel. If both are true, the first-pick header and the
     * firstPickCursor marker are drawn; if neither is true, the whole overlay is skipped.
     */
    private static boolean firstPickPanel = false;
    private static boolean rosterPanel = false;
    /**
     * Set and cleared within a single confirm press while a pick is checked against earlier picks.
     */
    private static boolean alreadyPicked = false;


    /**
     * The marker's x is offsetX + 48 + 60 * selection. Selection 0 gives 48 and selection 1 gives
     * 108 pixels right of the origin.
     */
    /**
     * This and rosterCursor are the yes/no cursors of the two confirm panels in state 1, each
     * toggling between 0 and 1.
     */
    private static int firstPickCursor = 0;
    /**
     * Used in place of firstPickCursor for the marker when the roster panel is shown.
     */
    private static int rosterCursor = 0;

    /**
     * Set from matchOptions[2] when a match starts after one pick; a value outside 0..3 leaves it
     * unchanged.
     */
    /**
     * stageCode selects the branch taken by assignSlots (6, 7, 9, 10) and loadPileRules (7 to
     * 10).
     */
    public static int teamCount = 8;



    /**
     * Current team index. Reaching teamCount means the last team has been passed when state 7
     * decides what follows.
     */
    public static int activeTeam = 0;
    /**
     * Passed as the frameIndex argument to drawScene in state 2.
     */
    /**
     * In state 7, once activeTeam reaches teamCount, 99 leads to state 3 and 98 to the menu.
     * Any other value restarts at team 0; state 10 puts it back to 6.
     */
    /**
     * Outcome state starting at 6; drawScores moves it through 7 to 10 and stops it at 98 or 99.
     */
    public static int stageCode = 6;
    /**
     * Incremented once for each outcome in which slot 0 is not ranked with frame 23 or 24.
     */
    public static int matchesLost = 0;
    /**
     * upperBracket and lowerBracket are shared 3x4 tables, zero at class load: the characters
     * seated at the later tables, where the first two of a table (23, 24) go on in upperBracket
     * and the last two (25, 26) in lowerBracket.
     */
    /**
     * Rows of seat settings that assignSlots fills from seatCharacters and loadPileRules copies
     * back.
     */
    public static int[][] upperBracket = new int[3][4];
    public static int[][] lowerBracket = new int[3][4];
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
    // Sprite set names; entry 8 is loaded in every mode of loadNpcSprites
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

    private static final byte FACE_DOWN = -1;
    private static final byte KONG_MARK = -10;
    private static final byte CONCEALED_KONG_MARK = -11;

    private boolean firstFlag;
    private boolean secondFlag;
    private boolean thirdFlag;
    private int cell;

	private int tiedCell;

    /**
     * Gives every per-instance array a fixed size and seeds the counters. Fields not set here keep
     * Java defaults (0, false, null). For example, payingSeat stays 0, so phase 12 draws code 4 until
     * something sets payingSeat to -1.
     */
    public Progress()
        throws Exception
    {
        // Starting at 2 means the first state-5 frame shows only the status values, without the
        // discard pile or play field.
        phase = 2;
        scoreChanges = new int[4];
        // These sizes are fixed for the object's life. An index past them throws
        // ArrayIndexOutOfBoundsException, and nothing here grows the arrays.
        wall = new int[145];
        hands = new int[17][4];
        arrangedHand = new int[17];
        discardPile = new int[90];
        columnSizes = new int[4];
        // Starts at -1 rather than 0, so it cannot be confused with a real index 0.
        choice = -1;
        diceTotal = 0;
        diceSeat = 0;
        animPhase = 0;
        choices = new int[5];
        kongValues = new int[6];
        scoringPatterns = new int[20];
        patternPoints = new int[20];
        patternPage = 0;
        // Four rows of 25 hit counters, all zero.
        seatDiscards = new int[4][25];
        int[] zeros = {
            0, 0, 0
        };

        earlyReady = new int[4][2];
        waitBeforeTransfer = false;
        pickCount = 0;
        panelFirstLine = 0;
        frameTicks = 0;
        // Starts at 5, the only non-zero retry value set here.
        actionBarSlide = 5;
        readySeats = (new int[] {
            0, 0, 0, 0
        });
        displayMode = 0;
        balances = new int[5];
        pendingChanges = new int[5];
        showRanking = false;
        stepClock = 0;

        placings = (new int[] {
            0, 0, 0, 0
        });
        // firstMarkerFrame and secondMarkerFrame both start at 28.
        firstMarkerFrame = 28;
        secondMarkerFrame = 28;
        selectedNpc = 0;
        rotating = false;
        dieA = 0;
        dieB = 0;
        dieC = 0;
        // Starting limits: time 500, reward base 100, maximum score 20000.
        basePayment = 500;
        pointValue = 100;
        startingTotal = 20000;
        // Starts true. It is one of the values state 0 passes to drawSeatPanel from the first
        // frame.
        confirmed = true;
        direction = 0;
        animationActive = false;
        animSeat = 0;
        lastDiscarder = 0;
        animCode = 0;
        animStep = 0;
        // idleTicks starts at 1 and idlePeriod at 70, so the tick count is already nonzero before
        // any update runs.
        idleTicks = 1;
        idlePeriod = 70;
        isHintShown = false;
        // A 37x10 table of zeros, filled by later game logic.
        cardTable = new int[37][10];
        candidateDiscard = 0;
        readyDeclared = false;
        // The only flag besides confirmed that starts true.
        outcomePending = true;
        autoDiscardWait = false;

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
                // State 0 uses the shared panel drawer with setupStep, frameTicks, confirmed and
                // setupPanelDirection.
                drawSeatPanel(graphics, setupStep, confirmed, frameTicks, setupPanelDirection);
                Task.drawBorderBars(graphics);
                return;
            } catch (Exception _ex) {
                // On failure the frame ends without border bars.
                return;
            }

        case 1:
            try {
                // State 1 uses the same drawer but passes selectedNpc, direction, rotating and
                // frameTicks instead.
                drawPanel(graphics, selectedNpc, direction, rotating, frameTicks);
                if (firstPickPanel || rosterPanel) {
                    // Draws a band from sprites[3], 240 wide and 72 high, starting 72 below the
                    // origin, behind the panel frames.
                    GameApp.drawTiledImage(graphics, sprites[3], 0, Task.offsetX, Task.offsetY+72, 240, 72);
                    if (firstPickPanel)
                    {
                        // The first-pick header is frame 12 at x + 24; the roster one is frame 9
                        // at x + 66.
                        sprites[3].drawFrame(graphics, 12, Task.offsetX + 24, Task.offsetY + 78);
                    }
                    else
                    if (rosterPanel)
                    {
                        sprites[3].drawFrame(graphics, 9, Task.offsetX + 66, Task.offsetY + 78);
                    }
                    // Frames 10 and 11 are drawn for both panels, at x + 72 and x + 138.
                    sprites[3].drawFrame(graphics, 10, Task.offsetX + 72, Task.offsetY + 114);
                    sprites[3].drawFrame(graphics, 11, Task.offsetX + 138, Task.offsetY + 114);

                    // marker under the selected entry
                    if (firstPickPanel)
                    {
                        // The marker comes from Task.spriteSets[1] frame 11 on the same row as
                        // frames 10 and 11.
                        Task.spriteSets[1].drawFrame(graphics, 11, Task.offsetX + 48 + 60 * firstPickCursor, Task.offsetY + 114);
                    }
                    else if (rosterPanel)
                    {
                        Task.spriteSets[1].drawFrame(graphics, 11, Task.offsetX + 48 + 60 * rosterCursor, Task.offsetY + 114);
                    }
                }

                Task.drawBorderBars(graphics);
            } catch (Exception _ex) {}
            // Sets RGB 0x00FF00 on graphics and leaves it for later drawing. The empty catch above
            // lets this line run even after an exception.
            graphics.setColor(0xff00);
            return;

        case 2:
            drawScene(graphics, stageCode, frameTicks);
            Task.drawBorderBars(graphics);
            return;

        case 3:
            drawRound(graphics, placings, frameTicks);
            Task.drawBorderBars(graphics);
            return;

        case 5:
            try {
                // Draws the HUD from Task.playerState. A null playerState throws here, and the
                // catch then skips the rest of the state-5 frame.
                drawHud(graphics, Task.playerState.roundWind, Task.playerState.handInRound);
                drawRotator(graphics, frameTicks);
                drawBackdrop(graphics);
                // In phase 2 only the status values are drawn on top of the shared layers.
                if (phase == 2) {
                    drawStatusValues(graphics, frameTicks);
                }
                else {

                    // The discard pile goes first and the play field second, so the field covers
                    // any overlap with the pile.
                    drawDiscardPile(graphics);
                    drawPlayField(graphics);
                    // Only the first matching overlay draws. The order is: phase 12, autoDiscardWait,
                    // animationActive, isHintShown, phase 11, then any of the five action flags. In
                    // phase 12 with animationActive false, nothing is drawn.
                    if (phase == 12)
                    {
                        if (animationActive)
                        {
                            // For example, payingSeat 3 draws slot code 4 with argument 3, while
                            // payingSeat -1 draws code 8 with argument 0.
                            if (payingSeat != -1)
                            {
                                drawSlot(graphics, 4, winnerSeat, payingSeat, animStep);
                            } else
                            {
                                drawSlot(graphics, 8, winnerSeat, 0, animStep);
                            }
                        }
                    }
                    else if (autoDiscardWait)
                    {
                        drawCounter(graphics, frameTicks);
                    }
                    else if (animationActive)
                    {
                        // lastDiscarder still holds the column copied during an earlier frame,
                        // because the copy below runs after this draw.
                        drawSlot(graphics, animCode, animSeat, lastDiscarder, animStep);
                    } else
                    if (isHintShown)
                    {
                        drawHandCard(graphics, cursor);
                    } else if (phase == 11)
                    {
                        drawIndicator(graphics, frameTicks);
                    } else if (canKong || canWin || canPong || canChow || canDeclareReady)
                    {
                        drawActions(graphics);
                    }
                    // This is a state change made inside paint, so drawing order affects game
                    // data. Moving it above the overlay chain would make the animation use the
                    // current column instead of the previous one.
                    if (pendingAction != 0)
                    {
                        lastDiscarder = currentColumn;
                    }
                    // Clipping is reset and the color index set only after all overlays, so they
                    // apply to whatever draws next on this Graphics.
                    GameApp.clipToScreen(graphics);
                    GameApp.setColor(graphics, 0xff0000);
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

                // Example with winnerSeat 2: seatCharacters[2][0] is 2, so npcSprites[2] frame 0
                // is drawn at (x - 12, y - 6), and npcSprites[8] frame 2 is drawn at (x + 54, y +
                // 24).
                npcSprites[seatCharacters[winnerSeat][0]].drawFrame(graphics, 0, Task.offsetX - 12, Task.offsetY - 6);
                drawHand(graphics, winnerSeat, 0);
                npcSprites[8].drawFrame(graphics, seatCharacters[winnerSeat][0], Task.offsetX + 54, Task.offsetY + 24);
                drawPatternPage(graphics, patternPage);
                // scroll arrows when more entries lie above or below
                if (patternPage >= 1) Task.spriteSets[1].drawFrame(graphics, 12, Task.offsetX + 210, Task.offsetY + 90);
                // With patternCount 8: at patternPage 0, 6 >= 3 shows the arrow; at 1, 6 >= 6 still
                // shows it; at 2, 6 >= 9 hides it.
                if (patternCount - 2 >= 3 * (patternPage + 1))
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
 * Statics such as state, flowers, pickedNpcs and activeTeam outlive each instance. A returned
 * new Progress() therefore resumes at the state that was left, while instance fields like phase
 * and dealStep start fresh.
 */
    
    
    /**
     * Each pass runs the current state. States ending in continue do their own waiting, while
     * cases 3 and 4 break to the shared wait and repaint at the end of the loop.
     */
    public final GameApp update() throws Exception {
        while (true) {
            switch (state) {
                // Ticks until setupPanelDirection is -1, which this method never sets itself, and at least
                // four ticks have passed. It then moves to state 1, loads asset set 2 and plays
                // effect 7.
                case 0:
                    {
                        if (confirmed && setupStep == 0 && frameTicks >= 4) {
                            confirmed = false;
                        }
                        
                        waitFrame(100L);
                        frameTicks++;
                        
                        updateState();
                        
                        if (setupPanelDirection == -1 && frameTicks >= 4) {
                            state = 1;
                            Task.loadStageAssets(2, null);
                            sounds[7].play(0);
                            loadNpcSprites(seatCharacters, 3, null);
                        }
                        continue;
                    }

                // Rotates selectedNpc once when rotating is set after three ticks, then keeps
                // repainting and calling requestReset every tick. Nothing here leaves state 1.
                case 1:
                    {
                        if (rotating && frameTicks >= 3) {
                            rotating = false;
                            
                            if (direction == 1) {
                                // Steps back one place around 8, skipping pickedNpcs[0]. With
                                // selectedNpc 0 and slot 7 the candidate (0 - 1 + 8) % 8 is 7, which
                                // is skipped, so (0 - 2 + 8) % 8 = 6.
                                selectedNpc = ((((selectedNpc - 1 + 8) % 8 != pickedNpcs[0]) ? selectedNpc - 1 : selectedNpc - 2) + 8) % 8;
                            } else if (direction == -1) {
                                // Forward step with the same skip. With selectedNpc 6 and slot 7 the
                                // candidate 7 is skipped, so selectedNpc becomes (6 + 2) % 8 = 0.
                                selectedNpc = (((selectedNpc + 1) % 8 != pickedNpcs[0]) ? selectedNpc + 1 : selectedNpc + 2) % 8;
                            }
                        }
                    
                        waitFrame(100L);
                        frameTicks++;
                        
                        updateState();
                        
                        requestReset();
                        continue;
                    }

                // Waits for a key, then starts state 5 on this same instance with frameTicks back
                // at 0.
                case 2:
                    loadNpcSprites(seatCharacters, 2, null);
                    Task.loadStageAssets(2, null);
                    
                    while (true) {
                        resetInput();
                        
                        do {
                            waitFrame(100L);
                            frameTicks++;
                        } while (inputAction == 0);
                        
                        // Setting frameTicks to 25 means the next press sees a count of at least
                        // 26 and passes this check.
                        if (frameTicks >= 23) {
                            break;
                        }
                        // A key press that came too early needs a second one
                        frameTicks = 25;
                    }
                    
                    frameTicks = 0;
                    state = 5;
                    Task.loadStageAssets(3, null);
                    continue;

                // Plays effect 3 when placings[0] is 1 or 2, otherwise effect 4. It then holds
                // until more than 50 ticks have passed and a key is down, and reaches state 10
                // through the shared wait.
                case 3:
                    {
                        Sound.stopCurrent();
                        
                        (placings[0] != 1 && placings[0] != 2 
                            ? sounds[4]
                            : sounds[3]
                        ).play(1);
                        
                        resetInput();
                        
                        do {
                            waitFrame(100L);
                            frameTicks++;
                        } while (frameTicks <= 50 || inputAction == 0);
                        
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
                        
                        // diceTotal is the sum of three nextRandom(0, 6) results, and diceSeat =
                        // (diceTotal - 1) % 4. For example, 3 + 5 + 2 = 10 gives 9 % 4 = 1; Java's
                        // remainder keeps the sign, so a sum of 0 would give -1.
                        dieA = nextRandom(0, 6);
                        dieB = nextRandom(0, 6);
                        dieC = nextRandom(0, 6);
                        diceTotal = dieA + dieB + dieC;
                        diceSeat = (diceTotal - 1) % 4;
                        
                        // Reset the round state
                        wall[0] = 144;
                        // Builds four entries for each of 34 kinds k = idx / 4, valued (k / 9) *
                        // 10 + k % 9, giving 0-8, 10-18, 20-28 and 30-36. For example, idx 40
                        // gives k 10 and value 11, and idx 135 gives k 33 and value 36. The loop
                        // fills wall[1] through wall[136].
                        for (int idx  = 0; idx < 136; idx++) {
                            wall[idx + 1] = (idx/4)/9 * 10 + ((idx/4) - ((idx/4)/9)*9);
                        }
                        // wall[137] to wall[144] get 40 to 47, one of each. These are the only
                        // values above 39, and the turn step sets them aside into flowers when
                        // drawn.
                        for (int idx  = 137; idx < 145; idx++) {
                            wall[idx] = idx - 97;
                        }
                        // Only the row-0 counts are cleared. Rows 1 to 8 are overwritten in order
                        // as the counts grow again.
                        for (int idx  = 0; idx < 4; idx++) {
                            columnSizes[idx] = 0;
                            flowers[0][idx] = 0;
                        }
                        canDeclareReady = false;
                        flowerDrawn = false;
                        canPong = false;
                        canKong = false;
                        canWin = false;
                        canChow = false;
                        claimingSeat = 0;
                        awaitingDiscard = 0;
                        discardPile[0] = 0;
                        actionCursor = 5;
                        cursor = 16;
                        currentColumn = Task.playerState.dealer;
                        choices[0] = 0;
                        winnerSeat = 0;
                        payingSeat = 0;
                        claimingSeat = 0;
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
                                        if (dealStep < 44) {
                                            // dealStep starts at 0 on a new instance.
                                            // replaceDealtFlowers runs once, at step 31 of 44, and the
                                            // sound is cut at ticks 20, 24, 27 and 30.
                                            theColor = frameTicks;
                                            
                                            if (theColor == 20 || 
                                                theColor == 24 || 
                                                theColor == 27 || 
                                                theColor == 30) {
                                                Sound.stopCurrent();
                                            }
                                            
                                            dealStep++;
                                            
                                            if (dealStep == 31) {
                                                replaceDealtFlowers();
                                            }
                                        } else {
                                            // Because the increment below still runs, the turn
                                            // phase starts with frameTicks at 1.
                                            phase = 5;
                                            frameTicks = 0;
                                        }
                                        
                                        frameTicks++;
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
                                        if (animationActive) {
                                            if (animStep < 25) {
                                                animStep++;
                                            } else {
                                                animStep = 0;
                                                animationActive = false;
                                            }
                                        } else if (pendingAction != 0) {
                                            waitFrame(400L);
                                            
                                            // Codes 1, 2 and 4 take the acting seat from
                                            // claimingSeat and set claimingSeat to -1 so it is not
                                            // used twice. Code 3 acts on the current seat. Each
                                            // starts a 26-tick animation with its own animCode.
                                            switch (pendingAction) {
                                                case 1:
                                                    currentColumn = claimingSeat;
                                                    claimingSeat = -1;
                                                    addPong(currentColumn);
                                                    animCode = 1;
                                                    animSeat = currentColumn;
                                                    animationActive = true;
                                                    break;

                                                case 2:
                                                    currentColumn = claimingSeat;
                                                    claimingSeat = -1;
                                                    claimKong(currentColumn);
                                                    animCode = 2;
                                                    animSeat = currentColumn;
                                                    animationActive = true;
                                                    break;

                                                case 3:
                                                    declareKong(currentColumn);
                                                    animCode = 7;
                                                    animSeat = currentColumn;
                                                    animationActive = true;
                                                    break;

                                                case 4:
                                                    currentColumn = claimingSeat;
                                                    claimingSeat = -1;
                                                    placeChow(currentColumn);
                                                    animCode = 0;
                                                    animSeat = currentColumn;
                                                    animationActive = true;
                                                    break;

                                                default:
                                                    break;
                                            }
                                            
                                            pendingAction = 0;
                                        } else if (currentColumn != 0) {
                                            playComputerTurn();
                                        } else if (awaitingDiscard == 0) {
                                            awaitingDiscard = 1;
                                            hands[16][0] = drawPoolTile();
                                            
                                            // A value above 39 goes into the next row of
                                            // flowers column 0, and awaitingDiscard returns to 0 so a
                                            // replacement is drawn next tick. The eighth such
                                            // value finishes the round for seat 0 with payingSeat -1.
                                            // Otherwise a seat holding seven robs this eighth and
                                            // wins, paid by seat 0, and the tick ends there; else
                                            // remaining 0 leads to phase 11.
                                            if (hands[16][0] > 39) {
                                                (flowers[0][0])++;
                                                flowers[flowers[0][0]][0] = hands[16][0];
                                                awaitingDiscard = 0;
                                                
                                                if (flowers[0][0] == 8) {
                                                    finishRound(0);
                                                    payingSeat = -1;
                                                } else if (canRobEighthFlower()) {
                                                    finishRound(winnerSeat);
                                                    break;
                                                } else if (remaining == 0) {
                                                    phase = 11;
                                                    frameTicks = 0;
                                                }
                                            }
                                            
                                            cardValue = hands[16][currentColumn];
                                            
                                            // With readyDeclared set, autoDiscardWait is true during the wait. If
                                            // isHandComplete then fails, the method sets
                                            // inputAction to 8 itself.
                                            if (readyDeclared) {
                                                autoDiscardWait = true;
                                                waitSeconds();
                                                autoDiscardWait = false;
                                                canWin = isHandComplete();
                                                if (!canWin) {
                                                    inputAction = 8;
                                                }
                                            } else {
                                                // Otherwise collectKongValues and isHandComplete set
                                                // canKong and canWin. chooseDiscard runs only when
                                                // the seat is not already marked in seatCharacters
                                                // column 1, and the mark is read again after it.
                                                canKong = collectKongValues();
                                                canWin = isHandComplete();
                                                
                                                if (!readyDeclared && (seatCharacters[currentColumn][1]) == 1) {
                                                    canDeclareReady = true;
                                                }
                                                if ((seatCharacters[currentColumn][1]) != 1) {
                                                    chooseDiscard(currentColumn);
                                                    if ((seatCharacters[currentColumn][1]) == 1) {
                                                        canDeclareReady = true;
                                                    }
                                                }
                                            }
                                            
                                            // A match, a safe move or a block moves to phase 7,
                                            // which only the default branch handles; this method
                                            // never sets phase back to 5.
                                            if (canKong || canWin || canDeclareReady) {
                                                phase = 7;
                                            }
                                        }
                                        
                                        if (currentColumn == 0 && awaitingDiscard == 1) {
                                            idleTicks++;
                                        }
                                        
                                        frameTicks++;
                                        
                                        // Every idlePeriod waiting ticks, an idle animation starts
                                        // with animCode 9 and animSeat from nextRandom(1, 4),
                                        // unless isHintShown is set.
                                        if (currentColumn == 0 && awaitingDiscard == 1 && idleTicks % idlePeriod == 0 && !isHintShown) {
                                            animCode = 9;
                                            animSeat = nextRandom(1, 4);
                                            animationActive = true;
                                        }
                                        
                                        // While discardPile[0] is at most 8: at exactly 1 with the
                                        // player's seat marked, earlyReady[seat][0] is set.
                                        // Otherwise every marked seat with columnSizes 0 and no
                                        // column-0 flag gets earlyReady[idx][1].
                                        if (discardPile[0] <= 8) {
                                            if (discardPile[0] == 1 && (seatCharacters[Task.playerState.dealer][1]) == 1) {
                                                (earlyReady[Task.playerState.dealer][0]) = 1;
                                            } else {
                                                for (int idx = 0; idx <= 3; idx++) {
                                                    if (columnSizes[idx] == 0 && (seatCharacters[idx][1]) == 1 && (earlyReady[idx][0]) != 1) {
                                                        (earlyReady[idx][1]) = 1;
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
                                    frameTicks = 0;
                                    resetInput();
                                    do {
                                        waitFrame(100L);
                                        frameTicks++;
                                        if (animationActive && frameTicks > 10) {
                                            animationActive = false;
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
                                    frameTicks++;
                                    if (pendingAction == 5) {
                                        pendingAction = 0;
                                        Sound.stopCurrent();
                                        
                                        (sounds[2]).play(1);
                                        
                                        if (Task.vibrationOn) {
                                            Sound.vibrate(1200);
                                        }
                                    }
                                    if (animationActive) {
                                        if (animStep < 25) {
                                            animStep++;
                                        } else {
                                            animStep = 0;
                                            animationActive = false;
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
                        // waitBeforeTransfer is set.
                        if (waitBeforeTransfer) {
                            waitFrame(1000L);
                            waitBeforeTransfer = false;
                        }
                        // Move the pending score changes into the balances step by step
                        for (int idx = 0; idx <= 4; idx++) {
                            // Each tick moves the largest fitting chunk, 10000, 1000 or 100, per
                            // entry. For example, -2300 becomes -1300, -300, -200, -100 and 0 over
                            // five ticks while the balance drops by 2300. Amounts smaller than 100
                            // in size are never moved.
                            if (pendingChanges[idx] < 0) {
                                if (pendingChanges[idx] <= -10000) {
                                    (pendingChanges[idx]) += 10000;
                                    (balances[idx]) -= 10000;
                                } else if (pendingChanges[idx] <= -1000) {
                                    (pendingChanges[idx]) += 1000;
                                    (balances[idx]) -= 1000;
                                } else if (pendingChanges[idx] <= -100) {
                                    (pendingChanges[idx]) += 100;
                                    (balances[idx]) -= 100;
                                }
                            } else {
                                if (pendingChanges[idx] >= 10000) {
                                    (pendingChanges[idx]) -= 10000;
                                    (balances[idx]) += 10000;
                                } else if (pendingChanges[idx] >= 1000) {
                                    (pendingChanges[idx]) -= 1000;
                                    (balances[idx]) += 1000;
                                } else if (pendingChanges[idx] >= 100) {
                                    (pendingChanges[idx]) -= 100;
                                    (balances[idx]) += 100;
                                }
                            }
                            // Balances stop at 0, but the loss is still taken out of pendingChanges,
                            // so the part below zero is dropped.
                            if (balances[idx] < 0) {
                                balances[idx] = 0;
                            }
                        }
                       
                         waitFrame(100L);
                        
                        // Only entries 0 to 3 are waited for; entry 4 is moved but not checked.
                        if (pendingChanges[0] == 0 && pendingChanges[1] == 0 && pendingChanges[2] == 0 && pendingChanges[3] == 0) {
                            // && binds before ||. showRanking is set when winnerSeat is not the
                            // player's seat, the seat is 3, the team is the last one and
                            // matchOptions[1] is zero, or when any start value is 0 or less.
                            if (winnerSeat != Task.playerState.dealer && Task.playerState.dealer == 3 && activeTeam == teamCount - 1 && matchOptions[1] == 0 || Task.playerState.score0 <= 0 || Task.playerState.score1 <= 0 || Task.playerState.score2 <= 0 || Task.playerState.score3 <= 0) {
                                showRanking = true;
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
                            // advanceRound runs only when winnerSeat is not the player's seat.
                            if (winnerSeat != Task.playerState.dealer) {
                                advanceRound();
                            }
                            
                            // A start value at or below 0 forces activeTeam to teamCount, so
                            // the checks below treat the last team as passed.
                            if (Task.playerState.score0 <= 0 || Task.playerState.score1 <= 0 || Task.playerState.score2 <= 0 || Task.playerState.score3 <= 0) {
                                activeTeam = teamCount;
                            }
                            
                            // Past the last team, stageCode 99 goes to state 3 and 98 to the
                            // menu. Any other value reloads pile rules, resets board and roundWind,
                            // and starts again at team 0 through state 2. Before the last team,
                            // the next round starts on a new instance in state 5.
                            if ((matchOptions[1]) == 0) {
                                if (activeTeam >= teamCount) {
                                    if (stageCode == 99) {
                                        frameTicks = 0;
                                        state = 3;
                                        Task.loadStageAssets(5, null);
                                        continue;
                                    }
                                    if (stageCode == 98) {
                                        state = 0;
                                        clearState();
                                        state = 10;
                                        Task.loadStageAssets(1, null);
                                        continue;
                                    }
                                    loadPileRules();
                                    resetPlayerState();
                                    Task.playerState.roundWind = 0;
                                    activeTeam = 0;
                                    state = 2;
                                    
                                    Task.loadStageAssets(3, null);
                                    return new Progress();
                                }
                                
                                Task.loadStageAssets(3, null);
                                return new Progress();
                            }
                            // With matchOptions[1] nonzero, play goes on only while all four start
                            // values are positive; otherwise the session resets through state 10.
                            if (Task.playerState.score0 > 0 && Task.playerState.score1 > 0 && Task.playerState.score2 > 0 && Task.playerState.score3 > 0) {
                                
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
                // before the menu is returned. Resetting pickedNpcs to -1 makes the state 1
                // rotation a plain step again.
                case 10:
                    clearSlots(-1);
                    optionRow = 0;
                    setupStep = 0;
                    setupPanelDirection = 1;
                    firstPickPanel = false;
                    rosterPanel = false;
                    alreadyPicked = false;
                    firstPickCursor = 0;
                    rosterCursor = 0;
                    stageCode = 6;
                    activeTeam = 0;
                    
                    state = 0;
                    clearState();
                    
                    for (int idx = 0; idx < 4; idx++) {
                        flowers[0][idx] = 0;
                    }
                    for (int idx = 0; idx <= 3; idx++) {
                        pickedNpcs[idx] = -1;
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
 * from the same fields, and drawPanel stores the wrapped text in panelLines, which bounds the scroll
 * keys of state 1. The static seatCharacters, pickedNpcs and matchOptions carry picks and option
 * values between screens, and loadNpcSprites must fill npcSprites before either draw method runs.
 */

    /**
     * Handles one input per call: first the press counter of state 8, then the soft keys of state
     * 5, then inputAction for the current state. Each path ends in resetInput, so an action is
     * acted on once. The two recursive calls set inputAction to 8 to replay a confirm in state 5
     * when the menu or state 8 is left while canWin is false and readyDeclared is true.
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
                    if (!canWin && readyDeclared) {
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
                        if (canWin) {
                            return;
                        }
                        if (readyDeclared) {
                            inputAction = 8;
                            // Re-run the update with the confirm action
                            updateState();
                        }
                        return;
                    }
                    // Soft key -7: switch to state 8 while the player is to pick a card
                    else if (inputCode == -7 && phase == 5 && !canChow && !canPong) {
                        if (awaitingDiscard == 1 && currentColumn == 0) {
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
                        if (!confirmed && setupStep == 0) {
                            // Adding 2 before the modulo keeps the result non-negative: from row
                            // 0, (-1 + 2) % 2 = 1, so moving up from the first row wraps to the
                            // second.
                            optionRow = (--optionRow + 2) % 2;
                        }
                        break;
                    case 2:
                        if (!confirmed) {
                            if (optionRow == 0) {
                                // Each row steps down with wrap-around in its own range; row 2,
                                // reachable only after the first confirm, has four values, so 0
                                // becomes (-1 + 4) % 4 = 3.
                                matchOptions[optionRow] = (--matchOptions[optionRow] + 3) % 3;
                            } else if (optionRow == 1) {
                                matchOptions[optionRow] = (--matchOptions[optionRow] + 2) % 2;
                            } else if (optionRow == 2) {
                                matchOptions[optionRow] = (--matchOptions[optionRow] + 4) % 4;
                            }
                        }
                        break;
                    case 5:
                        if (!confirmed) {
                            if (optionRow == 0) {
                                // Stepping up wraps the same way: row 0 at value 2 becomes 3 % 3 =
                                // 0.
                                matchOptions[optionRow] = ++matchOptions[optionRow] % 3;
                            } else if (optionRow == 1) {
                                matchOptions[optionRow] = ++matchOptions[optionRow] % 2;
                            } else if (optionRow == 2) {
                                matchOptions[optionRow] = ++matchOptions[optionRow] % 4;
                            }
                        }
                        break;
                    case 6:
                        if (!confirmed && setupStep == 0) {
                            optionRow = ++optionRow % 2;
                        }
                        break;
                    case 8:
                        // With matchOptions[1] at 0 the first confirm freezes the cursor on row 2
                        // so its value can be set and a second confirm finishes; with
                        // matchOptions[1] at 1 one confirm finishes.
                        if (!confirmed) {
                            if (matchOptions[1] == 0) {
                                if (setupStep == 0) {
                                    setupStep++;
                                    optionRow = 2;
                                    break;
                                }
                                setupPanelDirection = -1;
                            } else {
                                setupPanelDirection = -1;
                            }
                            // Finishing resets frameTicks and calls resetPlayerState; confirmed then
                            // blocks every later action on this screen.
                            confirmed = true;
                            frameTicks = 0;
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
                        if (!rotating) {
                            // One page is 60 / Task.lineHeight lines; with pages of 4 lines a
                            // start of 6 goes back to 2, and a start of 3 clamps to 0.
                            panelFirstLine = panelFirstLine > 60 / Task.lineHeight ? panelFirstLine - 60 / Task.lineHeight : 0;
                        }
                        break;
                    case 2:
                        if (firstPickPanel) {
                            // On an open confirm panel, actions 2 and 5 toggle its yes/no cursor;
                            // with no panel they start a move to the neighbouring NPC.
                            firstPickCursor = (--firstPickCursor + 2) % 2;
                            break;
                        }
                        if (rosterPanel) {
                            rosterCursor = (--rosterCursor + 2) % 2;
                            break;
                        }
                        if (!rotating) {
                            panelFirstLine = 0;
                            frameTicks = 0;
                            rotating = true;
                            // direction records the way of the move, -1 for action 2 and 1 for
                            // action 5.
                            direction = -1;
                        }
                        break;
                    case 5:
                        if (firstPickPanel) {
                            firstPickCursor = ++firstPickCursor % 2;
                            break;
                        }
                        if (rosterPanel) {
                            rosterCursor = ++rosterCursor % 2;
                            break;
                        }
                        if (!rotating) {
                            panelFirstLine = 0;
                            frameTicks = 0;
                            rotating = true;
                            direction = 1;
                        }
                        break;
                    case 6:
                        // Scroll the panel text forward by one page
                        if (!rotating) {
                            // The start advances only while the next page would still begin inside
                            // panelLines; with 10 lines and pages of 4, starts go 0, 4, 8 and stay at
                            // 8.
                            panelFirstLine = panelFirstLine + 60 / Task.lineHeight < panelLines.length ? panelFirstLine + 60 / Task.lineHeight : panelFirstLine;
                        }
                        break;
                    case 8:
                        // Input is cleared before any branch, and a confirm is ignored while a
                        // move is in progress.
                        resetInput();
                        if (rotating) {
                            break;
                        }
                        // This panel opens after the fourth pick; cursor 0 accepts the roster,
                        // cursor 1 keeps the first pick and clears slots 1 to 3 for picking again.
                        if (rosterPanel) {
                            if (rosterCursor == 0) {
                                rosterPanel = false;
                                firstPickPanel = false;
                                // Each seat's row is copied from the Task.CHARACTER_DEFAULTS row of its
                                // picked NPC, so slots 0 to 3 must all hold ids, not -1, when this
                                // runs.
                                for (int i = 0; i <= 3; i++) {
                                    for (int j = 0; j <= 5; j++) {
                                        seatCharacters[i][j] = Task.CHARACTER_DEFAULTS[pickedNpcs[i]][j];
                                    }
                                }
                                Sound.stopCurrent();
                                state = 5;
                                // Loads sprites for the four seated NPCs plus sprite set 8 before
                                // the match screen draws them.
                                loadNpcSprites(seatCharacters, 2, null);
                                frameTicks = 0;
                                phase = 2;
                                Task.loadStageAssets(3, null);
                                break;
                            }
                            // pickCount goes back to 1, so the next pick fills slot 1 again.
                            pickCount = 1;
                            for (int i = 1; i <= 3; i++) {
                                pickedNpcs[i] = -1;
                            }
                            rosterPanel = false;
                            break;
                        }
                        // This panel opens after the first pick; cursor 0 closes it and moves on
                        // to the next NPC, cursor 1 starts the match with seatCharacters as they
                        // stand.
                        if (firstPickPanel) {
                            if (firstPickCursor == 0) {
                                firstPickPanel = false;
                                frameTicks = 0;
                                rotating = true;
                                direction = 1;
                                break;
                            }
                            if (firstPickCursor == 1) {
                                Sound.stopCurrent();
                                pickRandomOpponents();
                                firstPickPanel = false;
                                state = 5;
                                loadNpcSprites(seatCharacters, 2, null);
                                frameTicks = 0;
                                phase = 2;
                                Task.loadStageAssets(3, null);
                                break;
                            }
                            break;
                        }
                        // With matchOptions[1] at 0 one pick is enough: it fills slot 0 and state 2
                        // starts with teamCount taken from matchOptions[2], e.g. value 2 gives 4.
                        if (matchOptions[1] == 0) {
                            pickedNpcs[0] = selectedNpc;
                            pickCount++;
                            pickRandomOpponents();
                            Sound.stopCurrent();
                            state = 2;
                            frameTicks = 0;
                            phase = 2;
                            if (matchOptions[2] == 0) {
                                teamCount = 1;
                                break;
                            }
                            if (matchOptions[2] == 1) {
                                teamCount = 2;
                                break;
                            }
                            if (matchOptions[2] == 2) {
                                teamCount = 4;
                                break;
                            }
                            if (matchOptions[2] == 3) {
                                teamCount = 8;
                                break;
                            }
                            break;
                        }
                        // With matchOptions[1] at 1 the first pick fills slot 0 and opens the first
                        // panel; later picks fill slots 1 to 3 in order.
                        if (matchOptions[1] == 1) {
                            if (pickCount == 0) {
                                pickedNpcs[pickCount] = selectedNpc;
                                pickCount++;
                                firstPickPanel = true;
                                break;
                            }
                            // Choosing an NPC that is already picked takes back the last pick
                            for (int i = 1; i <= pickCount; i++) {
                                if (pickedNpcs[i] == selectedNpc) {
                                    alreadyPicked = true;
                                }
                            }
                            if (alreadyPicked) {
                                pickCount--;
                                pickedNpcs[pickCount] = -1;
                                alreadyPicked = false;
                                break;
                            }
                            pickedNpcs[pickCount] = selectedNpc;
                            pickCount++;
                            // The fourth filled slot opens the panel that accepts or redoes the
                            // roster.
                            if (pickCount >= 4) {
                                rosterPanel = true;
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
                // Phase 11 ignores input, phase 12 waits for animationActive to clear and then shows
                // results, and phase 1 only resets dealStep; any other phase is handled only while
                // none of the five blocking flags is set.
                if (phase != 11) {
                    if (phase == 12) {
                        if (!animationActive) {
                            // Waits with GameApp.waitFrame(1000L), then loads stage assets 4 and
                            // shows state 6 with effect 5.
                            GameApp.waitFrame(1000L);
                            Task.loadStageAssets(4, null);
                            state = 6;
                            sounds[5].play(0);
                        }
                    } else if (phase == 1) {
                        dealStep = 0;
                    } else if (!canChow && !canWin && !canPong && !canKong && !canDeclareReady) {
                        if (!autoDiscardWait) {
                            // Phase 5 is the discard turn; in other phases a pending claim, marked
                            // by choice not being -1, takes the input.
                            if (phase == 5) {
                                if (currentColumn == 0 && awaitingDiscard == 1) {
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
                                                    if (cardTable[hands[cursor][0]][0] > 0) {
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
                                                    if (cardTable[hands[cursor][0]][0] > 0) {
                                                        break;
                                                    }
                                                }
                                            } else {
                                                cursor = cursor < 16 ? cursor + 1 : columnSizes[0];
                                            }
                                            break;
                                        case 8: {
                                            if (!readyDeclared) {
                                                Sound.stopCurrent();
                                            }
                                            payingSeat = 0;
                                            // Push the chosen card onto the discard pile
                                            discardPile[0]++;
                                            // discardPile[0] is incremented first, so the first
                                            // card lands at index 1 and index 0 always equals the
                                            // number of cards on the pile.
                                            discardPile[discardPile[0]] = hands[cursor][0];
                                            idleTicks = 1;
                                            // Discarding with the hint shown spends it:
                                            // readyDeclared turns on, column 0 is marked in
                                            // readySeats, and animation 3 starts with effect
                                            // 6.
                                            if (isHintShown) {
                                                isHintShown = false;
                                                readyDeclared = true;
                                                readySeats[0] = 1;
                                                animSeat = 0;
                                                animationActive = true;
                                                animCode = 3;
                                                Sound.stopCurrent();
                                                sounds[6].play(0);
                                            }
                                            // currentColumn is 0 on this path, so this records the
                                            // card just pushed.
                                            seatDiscards[currentColumn][discardCount0] = hands[cursor][currentColumn];
                                            discardCount0++;
                                            // The chosen row takes the card from row 16;
                                            // sortColumn then gets 15 as its bound, where after a
                                            // claim it gets 16.
                                            hands[cursor][0] = hands[16][0];
                                            awaitingDiscard = 0;
                                            sortColumn(0, columnSizes[0], 15);
                                            // A seat's column 1 flag is cleared once readyDeclared
                                            // is off and countUsefulDraws finds nothing left for
                                            // that seat.
                                            if (seatCharacters[currentColumn][1] == 1 && !readyDeclared && countUsefulDraws(currentColumn) < 1) {
                                                seatCharacters[currentColumn][1] = 0;
                                            }
                                            cursor = 16;
                                            int discardWinner;
                                            // When findDiscardWinner returns a pile, finishRound is
                                            // tried with odds from matchOptions[0]: value 0 needs
                                            // nextRandom(0, 6) to return 0, value 1 needs
                                            // nextRandom(0, 3) to return 0, and value 2 always
                                            // tries.
                                            if ((discardWinner = findDiscardWinner()) != -1) {
                                                // For a seat with both flags 1 and 5 set, 6 or more
                                                // useful draws skips the try, exactly 5 tries on an
                                                // even nextRandom(0, 10), and fewer falls back to
                                                // the matchOptions[0] odds.
                                                if (seatCharacters[discardWinner][5] == 1 && seatCharacters[discardWinner][1] == 1) {
                                                    if (countUsefulDraws(discardWinner) < 6) {
                                                        if (countUsefulDraws(discardWinner) == 5) {
                                                            if (GameApp.nextRandom(0, 10) % 2 == 0) {
                                                                this.finishRound(discardWinner);
                                                            }
                                                        } else if (matchOptions[0] == 0) {
                                                            if (GameApp.nextRandom(0, 6) == 0) {
                                                                this.finishRound(discardWinner);
                                                            }
                                                        } else if (matchOptions[0] == 1) {
                                                            if (GameApp.nextRandom(0, 3) == 0) {
                                                                this.finishRound(discardWinner);
                                                            }
                                                        } else {
                                                            this.finishRound(discardWinner);
                                                        }
                                                    }
                                                } else if (matchOptions[0] == 0) {
                                                    if (GameApp.nextRandom(0, 6) == 0) {
                                                        this.finishRound(discardWinner);
                                                    }
                                                } else if (matchOptions[0] != 1 || GameApp.nextRandom(0, 3) == 0) {
                                                    this.finishRound(discardWinner);
                                                }
                                            }
                                            // The turn passes to the next seat only if the round
                                            // has not ended and none of the three checks takes
                                            // over; each check runs only when the one before it
                                            // returned false.
                                            if (phase != 12 && !findKongClaim(-1) && !findPongClaim(-1) && !findChowClaim()) {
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
                                    int discard = discardPile[discardPile[0]];
                                    for (int j = columnSizes[0]; j < 16; j++) {
                                        if (hands[j][0] == choices[choice]) {
                                            hands[j][0] = hands[columnSizes[0]][0];
                                            break;
                                        }
                                    }

                                    for (int j = columnSizes[0] + 1; j < 16; j++) {
                                        if (hands[j][0] == choices[choice + 1]) {
                                            hands[j][0] = hands[columnSizes[0] + 1][0];
                                            break;
                                        }
                                    }

                                    hands[16][0] = hands[columnSizes[0] + 2][0];
                                    if (discard < choices[choice]) {
                                    }

                                    hands[columnSizes[0]][0] = choices[choice];
                                    hands[columnSizes[0] + 1][0] = discard;
                                    hands[columnSizes[0] + 2][0] = choices[choice + 1];
                                    // Growing columnSizes[0] by 3 puts the triple out of the
                                    // cursor's reach; popping the pile and setting awaitingDiscard to 1 with
                                    // column 0 gives the player the next discard, and sortColumn
                                    // runs with bound 16.
                                    columnSizes[0] += 3;
                                    discardPile[0]--;
                                    awaitingDiscard = 1;
                                    currentColumn = 0;
                                    choice = -1;
                                    choices[0] = 0;
                                    phase = 5;
                                    sortColumn(0, columnSizes[0], 16);
                                }
                            }
                        }
                    } else {
                        // With autoDiscardWait set, input goes to handleKey instead.
                        handleKey();
                    }
                }
                resetInput();
                return;
            case 6:
                switch (inputAction) {
                    case 1:
                        if (patternPage >= 1) {
                            patternPage--;
                        }
                        break;
                    case 6:
                        // Paging stops by patternCount - 2: with patternCount 8 that is 6, so offset 0 may go to
                        // 1 since 6 >= 3, 1 may go to 2 since 6 >= 6, and 2 stays since 6 < 9.
                        if (patternCount - 2 >= 3 * (patternPage + 1)) {
                            patternPage++;
                        }
                        break;
                    // Confirm resets the page and moves to state 7 with outcomePending and waitBeforeTransfer
                    // set.
                    case 8:
                        patternPage = 0;
                        state = 7;
                        outcomePending = true;
                        waitBeforeTransfer = true;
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
        hasSavedMatch = in.readBoolean();
    }

    public static void save(DataOutputStream out) throws Exception {
        // Writes one byte through DataOutputStream.writeBoolean, read back by load into hasSavedMatch.
        out.writeBoolean(hasSavedMatch);
    }

    /**
     * npcSprites has nine slots for NPC ids 0 to 7 plus sprite set 8, as indexed by loadNpcSprites and
     * clearSlots.
     */
    public final void initImages() throws Exception {
        sprites = new SpriteSheet[13];
        npcSprites = new SpriteSheet[9];
    }

    /**
     * Empties npcSprites and reloads it by mode: 1 loads the NPC in npcs[0][0], 2 those of all
     * four rows, 3 ids 0 to 7, and any other mode none, with sprite set 8 after every mode. Each
     * set goes into the slot equal to its NPC id, which is how drawPanel and drawRotator find it;
     * callback is passed to every load.
     */
    public static void loadNpcSprites(final int[][] npcs, final int mode, final Callback callback) throws Exception {
        // Clear tile sprites 0-8
        clearSlots(-1);
        switch (mode) {
            case 1:
                // Load only the first NPC of the table
                Task.loadSpriteSetWithRetry(npcSprites, npcs[0][0], npcNames[npcs[0][0]], frameTable[npcs[0][0]], callback);
                break;
            case 2:
                // Load the four NPCs of the table
                for (int i = 0; i < 4; i++) {
                    Task.loadSpriteSetWithRetry(npcSprites, npcs[i][0], npcNames[npcs[i][0]], frameTable[npcs[i][0]], callback);
                }
                break;
            case 3:
                // Load all eight NPCs
                for (int i = 0; i < 8; i++) {
                    Task.loadSpriteSetWithRetry(npcSprites, i, npcNames[i], frameTable[i], callback);
                }
                break;
            default:
                break;
        }
        // Sprite set 8 is loaded in every mode
        Task.loadSpriteSetWithRetry(npcSprites, 8, npcNames[8], frameTable[8], callback);
    }

    /**
     * -1 empties all nine slots; any other value must be an index from 0 to 8.
     */
    private static void clearSlots(final int slot) {
        // -1 clears all nine slots
        if (slot == -1) {
            for (int i = 0; i < 9; i++) {
                npcSprites[i] = null;
            }
        } else {
            npcSprites[slot] = null;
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

    public final void loadSounds(final Callback callback) throws Exception {
        // Loads the effect sounds from the resource named mid; startIntro and the match code index
        // this array, so it must be filled first.
        sounds = Storage.loadSounds("mid", callback);
    }

    public final void loadStrings(final Callback callback) throws Exception {
        texts = Storage.readStrings("strc", callback);
    }

    /**
     * Plays effect 0, so loadSounds must have filled sounds before this call.
     */
    public final void startIntro() {
        sounds[0].play(0);
    }

    /**
     * Draws the picking panel for NPC index: background rows, the text texts[14 + index] paged
     * from panelFirstLine, a blinking scroll marker, and either three portraits at rest or two
     * portraits sliding along Task.ROSTER_SLIDE_POSITIONS at step frame. side 1 slides the left neighbour
     * and index, side -1 slides index and the right neighbour. index must be 0 to 7 and frame a
     * valid step of ROSTER_SLIDE_POSITIONS.
     */
    private void drawPanel(final Graphics graphics, final int index, final int side, final boolean moving, final int frame) throws Exception {
        final String text = texts[14 + index];
        final String[] lines = TextScreen.wrapText(text);
        panelLines = TextScreen.wrapText(text);
        Task.drawSecondRow(graphics);
        Task.drawIconRow(graphics);
        sprites[8].drawFrame(graphics, 3, Task.offsetX, Task.offsetY + 36);
        if (!moving) {
            sprites[8].drawFrame(graphics, 1, Task.offsetX + 36, Task.offsetY + 102);
            sprites[8].drawFrame(graphics, 2, Task.offsetX + 144, Task.offsetY + 102);
        }
        GameApp.drawTiledImage(graphics, sprites[3], 0, Task.offsetX, Task.offsetY + 162, 240, 72);
        if (panelFirstLine != 0) {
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
            GameApp.setColor(graphics, 0);
            for (int line = 0; line < 60 / Task.lineHeight; ++line) {
                if (panelFirstLine + line < lines.length) {
                    GameApp.drawString(graphics, lines[panelFirstLine + line], Task.offsetX + 30 - 12, Task.offsetY + 144 + 27 + line * Task.lineHeight);
                }
            }
        }
        Task.spriteSets[0].drawFrame(graphics, 12, Task.offsetX, Task.offsetY);
        if (!moving) {
            if (pickedNpcs[0] == -1) {
                // Neighbours wrap modulo 8, with +8 keeping the left one non-negative: index 0
                // shows 7 on its left and 1 on its right.
                npcSprites[(index - 1 + 8) % 8].drawFrame(graphics, 0, Task.offsetX - 36, Task.offsetY + 6);
                npcSprites[index].drawFrame(graphics, 0, Task.offsetX + 78, Task.offsetY + 24);
                npcSprites[(index + 1) % 8].drawFrame(graphics, 0, Task.offsetX + 186, Task.offsetY + 6);
            } else {
                // Neighbours skip the NPC stored in slot 0
                npcSprites[(index - ((index - 1 + 8) % 8 != pickedNpcs[0] ? 1 : 2) + 8) % 8].drawFrame(graphics, 0, Task.offsetX - 36, Task.offsetY + 6);
                // With slot 0 holding 2, index 3 gets 1 on its left; with slot 0 holding 0, index
                // 7 gets 1 on its right.
                npcSprites[index].drawFrame(graphics, 0, Task.offsetX + 78, Task.offsetY + 24);
                npcSprites[(index + ((index + 1) % 8 != pickedNpcs[0] ? 1 : 2)) % 8].drawFrame(graphics, 0, Task.offsetX + 186, Task.offsetY + 6);
            }
            // Sprite set 8 holds one frame per NPC, chosen by index.
            npcSprites[8].drawFrame(graphics, index, Task.offsetX + 72, Task.offsetY + 144);
            // The marker is drawn over an NPC already placed in slots 1 to 3.
            for (int slot = 1; slot <= 3; ++slot) {
                if (pickedNpcs[slot] == index) {
                    sprites[8].drawFrame(graphics, 0, Task.offsetX + 120, Task.offsetY + 36);
                }
            }
        } else if (side == 1) {
            if (pickedNpcs[0] == -1) {
                npcSprites[(index - 1 + 8) % 8].drawFrame(graphics, 0, Task.offsetX + Task.ROSTER_SLIDE_POSITIONS[0][frame][0], Task.offsetY + Task.ROSTER_SLIDE_POSITIONS[0][frame][1]);
                npcSprites[index].drawFrame(graphics, 0, Task.offsetX + Task.ROSTER_SLIDE_POSITIONS[1][frame][0], Task.offsetY + Task.ROSTER_SLIDE_POSITIONS[1][frame][1]);
            } else {
                npcSprites[(index - ((index - 1 + 8) % 8 != pickedNpcs[0] ? 1 : 2) + 8) % 8].drawFrame(graphics, 0, Task.offsetX + Task.ROSTER_SLIDE_POSITIONS[0][frame][0], Task.offsetY + Task.ROSTER_SLIDE_POSITIONS[0][frame][1]);
                npcSprites[index].drawFrame(graphics, 0, Task.offsetX + Task.ROSTER_SLIDE_POSITIONS[1][frame][0], Task.offsetY + Task.ROSTER_SLIDE_POSITIONS[1][frame][1]);
            }
        } else {
            // Any side other than 1 or -1 draws no portraits while moving.
            if (side != -1) {
                return;
            }
            if (pickedNpcs[0] == -1) {
                npcSprites[index].drawFrame(graphics, 0, Task.offsetX + Task.ROSTER_SLIDE_POSITIONS[2][frame][0], Task.offsetY + Task.ROSTER_SLIDE_POSITIONS[2][frame][1]);
                npcSprites[(index + 1) % 8].drawFrame(graphics, 0, Task.offsetX + Task.ROSTER_SLIDE_POSITIONS[3][frame][0], Task.offsetY + Task.ROSTER_SLIDE_POSITIONS[3][frame][1]);
            } else {
                npcSprites[index].drawFrame(graphics, 0, Task.offsetX + Task.ROSTER_SLIDE_POSITIONS[2][frame][0], Task.offsetY + Task.ROSTER_SLIDE_POSITIONS[2][frame][1]);
                npcSprites[(index + ((index + 1) % 8 != pickedNpcs[0] ? 1 : 2)) % 8].drawFrame(graphics, 0, Task.offsetX + Task.ROSTER_SLIDE_POSITIONS[3][frame][0], Task.offsetY + Task.ROSTER_SLIDE_POSITIONS[3][frame][1]);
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
        npcSprites[seatCharacters[3][0]].drawFrame(graphics, 0, Task.offsetX - 18, Task.offsetY + 48);
        if (cycle == GameApp.nextRandom(0, 30)) {
            npcSprites[seatCharacters[3][0]].drawFrame(graphics, 1, Task.offsetX - 18 + 24, Task.offsetY + 78);
        }
        npcSprites[seatCharacters[2][0]].drawFrame(graphics, 0, Task.offsetX + 78, Task.offsetY + 12);
        if (cycle == GameApp.nextRandom(0, 30)) {
            npcSprites[seatCharacters[2][0]].drawFrame(graphics, 1, Task.offsetX + 78 + 24, Task.offsetY + 42);
        }
        npcSprites[seatCharacters[1][0]].drawFrame(graphics, 0, Task.offsetX + 180, Task.offsetY + 48);
        if (cycle == GameApp.nextRandom(0, 30)) {
            npcSprites[seatCharacters[1][0]].drawFrame(graphics, 1, Task.offsetX + 180 + 24, Task.offsetY + 78);
        }
    }

/*
 * Renders the screen of a card-and-column game onto a MIDP Graphics, with every position measured
 * from Task.offsetX and Task.offsetY. Instance state (hands, columnSizes, readySeats, cursor,
 * awaitingDiscard, currentColumn, choice, frameTicks) is read by drawPlayField. drawPlayField draws the
 * primary row, then hands the three other columns to helpers that draw their empty places and
 * per-group markers. Card values become sprite frames through one banded mapping shared by
 * drawPickedCard, drawCardSprite and drawDiscardPile. The static sprite arrays must be filled
 * before any draw method runs, since every method indexes them directly.
 */

    /**
     * Draws the hand panel for row of hand 0: a 240 by 72 tiled strip at offsetY + 60, then the
     * cards of cardTable row hands[row][0], 28 px apart. With a count of 3 the start offset is 56,
     * so the cards land at x 84, 112 and 140. A count outside 1 to 9 leaves the offset at 0.
     */
    private void drawHandCard(Graphics g, int row) throws Exception {
        GameApp.drawTiledImage(
                g, sprites[3], 0, Task.offsetX, Task.offsetY + 60, 240, 72);
        sprites[3].drawFrame(g, 13, Task.offsetX + 6, Task.offsetY + 60);

        // the fewer cards in the row, the further right it starts, so the row stays centred
        int startOff = 0;
        if(cardTable[hands[row][0]][0] == 1) startOff = 84;
        else if(cardTable[hands[row][0]][0] == 2) startOff = 70;
        else if(cardTable[hands[row][0]][0] == 3) startOff = 56;
        else if(cardTable[hands[row][0]][0] == 4) startOff = 42;
        else if(cardTable[hands[row][0]][0] == 5) startOff = 28;
        else if(cardTable[hands[row][0]][0] == 6) startOff = 14;
        else if(cardTable[hands[row][0]][0] == 7) startOff = 0;
        else if(cardTable[hands[row][0]][0] == 8) startOff = -14;
        else if(cardTable[hands[row][0]][0] == 9) startOff = -28;
        for(int i = 1; i <= cardTable[hands[row][0]][0]; ++i) {
            // Flag 10 makes drawPickedCard place its backing frame 20 px below y, here at offsetY
            // + 116.
            drawPickedCard(g, cardTable[hands[row][0]][i], Task.offsetX + startOff + i * 14 * 2, Task.offsetY + 96, 10);
        }
    }

    /**
     * Draws roundWind and handInRound as frames 10 + value, spaced 24 px with frames 14 and 15
     * after them.
     * The top border at offsetY + 24 is built from four 60 px pieces. The two frame-20 pieces at x
     * 0 and 192 close the sides of the band at offsetY + 96.
     */
    private static void drawHud(Graphics g, int roundWind, int handInRound) throws Exception {
        Task.drawIconRow(g);
        sprites[2].drawFrame(g, 10 + roundWind, Task.offsetX + 6, Task.offsetY);
        sprites[2].drawFrame(g, 14, Task.offsetX + 6 + 24, Task.offsetY);
        sprites[2].drawFrame(g, 10 + handInRound, Task.offsetX + 6 + 48, Task.offsetY);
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
     * the left, centre and right columns, then the counter and the ready-seat marks. Later
     * draws paint over earlier ones, so each column's markers sit on top of the empty places drawn
     * just before them.
     */
    private void drawPlayField(Graphics g) {
        int extraShift = 6;
        // When the primary column is marked ready, three blinking pieces 84 px apart are drawn along
        // offsetY + 194.
        if (readySeats[COL_PRIMARY] == 1) {
            for(int i = 0; i < 3; ++i) {
                sprites[1].drawFrame(g, (frameTicks % 4 == 0 || frameTicks % 4 == 1) ? 25 : 26, Task.offsetX + (SLOT_WIDTH * 6) * i, Task.offsetY + 198 - 4);
            }
        }
        for(int i = 0; i < columnSizes[COL_PRIMARY]; ++i) {
            // Every third card adds 6 px of gap, so card 4 lands at 12 + 4 * 11 = 56 px from
            // offsetX.
            if(i != 0 && i % 3 == 0) extraShift += 6;
            // After a face-down slot, the card is drawn raised 5 px above a tile back. A KONG_MARK
            // entry repeats the previous slot's card at both heights. Both branches read hands[i -
            // 1].
            if(i != 0 && hands[i-1][0] == FACE_DOWN){
                drawCardSprite(g, -1, Task.offsetX + extraShift + i * 11, Task.offsetY + 240 - 19 - 2);
                drawCardSprite(g, hands[i][0], Task.offsetX + extraShift + i * 11, Task.offsetY - 5 + 240 - 19 - 2);
            }
            else if(hands[i][0] == KONG_MARK){
                drawCardSprite(g, hands[i-1][0], Task.offsetX + extraShift + i * 11, Task.offsetY + 240 - 19 - 2);
                drawCardSprite(g, hands[i-1][0], Task.offsetX + extraShift + i * 11, Task.offsetY - 5 + 240 - 19 - 2);
            }
            else drawCardSprite(g, hands[i][0], Task.offsetX + extraShift + i * 11, Task.offsetY + 240 - 19 - 2);
        }

        // These flags stop after the first match of each choice value, so repeated values get only
        // one highlight.
        boolean firstCard = true;
        boolean secondCard = true;

        // Places from the primary size up to 15 are drawn 14 px apart at offsetY + 218. While the
        // primary column awaits its discard, the cursor frame marks the place the cursor points at.
        for(int i = columnSizes[COL_PRIMARY]; i < 16; ++i) {
            drawPickedCard(g, hands[i][0], Task.offsetX + SLOT_WIDTH * i, Task.offsetY + 218, 0);
            if(cursor == i && currentColumn == COL_PRIMARY && awaitingDiscard == 1){
                sprites[4].drawFrame(g, (frameTicks % 4 == 0 || frameTicks % 4 == 1) ? 44 : 45, Task.offsetX + SLOT_WIDTH * i, Task.offsetY + 213);
            }
            // highlight the first card matching each of the two current choices
            if (choice > 0 && firstCard && (choices[choice] == hands[i][0])) {
                sprites[4].drawFrame(g, (frameTicks % 4 == 0 || frameTicks % 4 == 1) ? 44 : 45, Task.offsetX + SLOT_WIDTH * i, Task.offsetY + 213);
                firstCard = false;
            } else if ((choice > 0 && secondCard && (choices[choice + 1] == hands[i][0]))) {
                sprites[4].drawFrame(g, (frameTicks % 4 == 0 || frameTicks % 4 == 1) ? 44 : 45, Task.offsetX + SLOT_WIDTH * i, Task.offsetY + 213);
                secondCard = false;
            }
        }

        // Slot 16 is drawn at x 226 only while the primary column is active and autoDiscardWait is false.
        if(currentColumn == COL_PRIMARY && awaitingDiscard == 1 && !autoDiscardWait) {
            drawPickedCard(g, hands[16][0], Task.offsetX + 226, Task.offsetY + 218, 0);
            if (cursor == 16 && !autoDiscardWait) {
                sprites[4].drawFrame(g, (frameTicks % 4 == 0 || frameTicks % 4 == 1) ? 44 : 45, Task.offsetX + 226, Task.offsetY + 213);
            }
        }


        drawBorderBars(g);
        drawSectionCards(g, COL_LEFT_CHAIN);
        drawRightRows(g);
        drawSectionCards(g, COL_CENTER);
        drawSectionCards(g, COL_RIGHT_CHAIN);
        drawLockedRows(g);

        sprites[4].drawFrame(g, 48, Task.offsetX + 6-1, Task.offsetY + 198);
        if (Task.playerState.dealer == 0) sprites[2].drawFrame(g, 16, Task.offsetX + 36, Task.offsetY + 192);
        // A negative remaining is clamped to 0 and written back to the field; 37 then shows as
        // frames 3 and 7.
        if(remaining < 0) remaining = 0;
        int tensDigit = remaining / 10;
        int onesDigit = remaining % 10;

        sprites[2].drawFrame(g, tensDigit, Task.offsetX + 12, Task.offsetY + 198);
        sprites[2].drawFrame(g, onesDigit, Task.offsetX + 24, Task.offsetY + 198);

        // One mark per ready seat, each drawn near its own column.
        if (readySeats[COL_PRIMARY] == 1) sprites[2].drawFrame(g, 18, Task.offsetX + 60, Task.offsetY + 204);
        if (readySeats[COL_LEFT_CHAIN] == 1) sprites[4].drawFrame(g, 62, Task.offsetX + 179, Task.offsetY + 101);
        if (readySeats[COL_CENTER] == 1) sprites[4].drawFrame(g, 60, Task.offsetX + 60, Task.offsetY + 99);
        if (readySeats[COL_RIGHT_CHAIN] == 1) sprites[4].drawFrame(g, 61, Task.offsetX + 5, Task.offsetY + 180);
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
            // A group containing FACE_DOWN is marked -1 even if it also contains KONG_MARK,
            // because the empty check runs first.
            if(findRow(side, FACE_DOWN, start, start + 2) != -1) markers[i] = -1;
            else if(findRow(side, KONG_MARK, start, start + 2) != -1) markers[i] = -10;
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
     * DICE_PATHS[0] up to status 5, lane 1 up to 7 and lane 2 up to 8. After that, each lane
     * rests at a fixed spot with frame dieA, dieB or dieC until status 20. All three lanes use
     * the frame DICE_ROLL_FRAMES[0][status], which becomes 0 once status passes 9.
     */
    private void drawStatusValues(Graphics g, int status) {
        int rollFrame = 0;
        if (status <= 9) rollFrame = Task.DICE_ROLL_FRAMES[0][status];
        if (status <= 5) sprites[6].drawFrame(g, rollFrame, Task.offsetX + Task.DICE_PATHS[0][status][0], Task.offsetY + Task.DICE_PATHS[0][status][1]);
        else if (status <= 20) sprites[6].drawFrame(g, dieA, Task.offsetX + 66, Task.offsetY + 108);
        if (status <= 7) sprites[6].drawFrame(g, rollFrame, Task.offsetX + Task.DICE_PATHS[1][status][0], Task.offsetY + Task.DICE_PATHS[1][status][1]);
        else if (status <= 20) sprites[6].drawFrame(g, dieB, Task.offsetX + 102, Task.offsetY + 156);
        if (status <= 8) sprites[6].drawFrame(g, rollFrame, Task.offsetX + Task.DICE_PATHS[2][status][0], Task.offsetY + Task.DICE_PATHS[2][status][1]);
        else if (status <= 20) sprites[6].drawFrame(g, dieC, Task.offsetX + 138, Task.offsetY + 114);

        // Status 21 to 29 adds four places every three steps, so status 25 gives height 8; 30 or
        // more gives all 16.
        int height = 0;
        if(status >= 21 && status <= 23) height = 4;
        else if(status >= 24 && status <= 26) height = 8;
        else if(status >= 27 && status <= 29) height = 12;
        else if(status >= 30) height = 16;
        if(status >= 21 && status <= 100){
            for(int i = 0; i < height; ++i)
                drawPickedCard(g, hands[i][0], Task.offsetX + i * SLOT_WIDTH, Task.offsetY + 218, 0);
            // These loops draw the same places that drawBorderBars, drawRightRows and
            // drawLockedRows use, up to height.
            for(int i = height - 1; i >= 0; --i)
                sprites[4].drawFrame(g, 56, Task.offsetX + 232 - 3 * i, Task.offsetY + 173 - 5 * i);
            for(int i = 0; i < height; ++i)
                sprites[4].drawFrame(g, 48, Task.offsetX + 173 - 7 * i, Task.offsetY + 87);
            for(int i = 0; i < height; ++i)
                sprites[4].drawFrame(g, 52, Task.offsetX + 48 - 3 * i, Task.offsetY + 93 + 5 * i);
        }



        // Status 31 to 42 falls into four bands of three, each picking column 0 to 3 of
        // flowers[0]; drawSlot is skipped when that entry is 0 or less.
        if (status >= 31 && status <= 33) {
            if(flowers[0][0]<=0) return;
            drawSlot(g, 6, 0, 0, animStep);
        } else if (status >= 34 && status <= 36) {
            if(flowers[0][1]<=0) return;
            drawSlot(g, 6, 1, 0, animStep);
        } else if (status >= 37 && status <= 39) {
            if(flowers[0][2]<=0) return;
            drawSlot(g, 6, 2, 0, animStep);
        } else if (status >= 40 && status <= 42) {
            if(flowers[0][3]<=0) return;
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
                sprites[5].drawFrame(g, discardPile[i], Task.offsetX + chars + (i - 1 - shift) * 11, Task.offsetY + vertical);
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
        else sprites[4].drawFrame(g, 46, x, y + 20);
        if(val == -1) sprites[4].drawFrame(g, 42, x, y);
        else if(val < 10) sprites[4].drawFrame(g, val, x, y);
        else if(val < 20) sprites[4].drawFrame(g, 9 + val - 10, x, y);
        else if(val < 30) sprites[4].drawFrame(g, 18 + val - 20, x, y);
        else if(val < 40) sprites[4].drawFrame(g, 27 + val - 30, x, y);
        else if(val < 50) sprites[4].drawFrame(g, 34 + val - 40, x, y);
    }

    /**
     * Same mapping on the small sheet; -1, CONCEALED_KONG_MARK and KONG_MARK all show frame 42.
     */
    private static void drawCardSprite(Graphics g, int val, int x, int y) {
        if(val == -1 || val == CONCEALED_KONG_MARK || val == KONG_MARK) sprites[5].drawFrame(g, 42, x, y);
        else if(val < 10) sprites[5].drawFrame(g, val, x, y);
        else if(val < 20) sprites[5].drawFrame(g, 9 + val - 10, x, y);
        else if(val < 30) sprites[5].drawFrame(g, 18 + val - 20, x, y);
        else if(val < 40) sprites[5].drawFrame(g, 27 + val - 30, x, y);
        else if(val < 50) sprites[5].drawFrame(g, 34 + val - 40, x, y);
    }

    /**
     * Draws the right chain's empty places from its size up to 15, each 3 px left and 5 px down
     * from the last. While that column is active and neither canChow nor canPong, one more place
     * is drawn, so size 10 gives 6 places, or 7.
     */
    private void drawLockedRows(Graphics g){
        int cap = 16;
        if(currentColumn == COL_RIGHT_CHAIN && awaitingDiscard == 1 && !canChow && !canPong) cap = 17;
        for(int i = columnSizes[COL_RIGHT_CHAIN]; i < cap; ++i) sprites[4].drawFrame(g, 52, Task.offsetX + 48 - 3 * i, Task.offsetY + 93 + 5 * i);
    }

    /**
     * The loop runs from cap down to the size inclusive, so cap 15 draws places 15 down to size.
     * Higher places are drawn first and lie under lower ones, each stepping 3 px left and 5 px up.
     */
    private void drawBorderBars(Graphics g){
        int cap = 15;
        if(currentColumn == COL_LEFT_CHAIN && awaitingDiscard == 1 && !canChow && !canPong) cap = 16;
        for(int i = cap; i >= columnSizes[COL_LEFT_CHAIN]; --i) sprites[4].drawFrame(g, 56, Task.offsetX + 232 - 3 * i, Task.offsetY + 173 - 5 * i);
    }

    /**
     * Centre places run leftwards 7 px apart on one line at offsetY + 87; the cap rule matches
     * drawLockedRows.
     */
    private void drawRightRows(Graphics g){
        int cap = 16;
        if(currentColumn == COL_CENTER && awaitingDiscard == 1 && !canChow && !canPong) cap = 17;
        for(int i = columnSizes[COL_CENTER]; i < cap; ++i) sprites[4].drawFrame(g, 48, Task.offsetX + 173 - 7 * i, Task.offsetY + 87);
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
 * the claim buttons. The wall keeps its count at index 0, and each hand is a column
 * of hands whose rows below columnSizes are melds and whose later rows are concealed tiles. The
 * discard pile also keeps its count at index 0, with the top tile at that index. dealInitialTiles
 * must run before any claim; addPong, claimKong and declareKong rewrite one column in place and
 * re-sort its concealed rows, and the draw methods read the same arrays every frame. Emptying the
 * wall or a full board ends the round as a draw by setting phase 11 and bumping the shared round
 * counters.
 */

	private void drawActions(final Graphics graphics) {
		// The discard is shown only while awaitingDiscard is 0 or action 4 is selected.
		if (awaitingDiscard == 0 || actionCursor == 4) {
			Progress.sprites[3].drawFrame(graphics, 14, Task.offsetX + 84, Task.offsetY + 84);
			drawPickedCard(graphics, cardValue, Task.iconX, Task.iconY, 10);
		}
		// Counts offered actions and doubles as the next free slot, so buttons stay packed in the
		// fixed order 0 to 4.
		int buttonCount = 0;
		// Row 0 holds the normal frame of each offered action, row 1 its highlighted frame
		int[][] frames = { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
		if (canChow) {
			frames[0][0] = 0;
			frames[1][0] = 6;
			++buttonCount;
		}
		if (canPong) {
			frames[0][buttonCount] = 1;
			frames[1][buttonCount] = 7;
			++buttonCount;
		}
		if (canKong) {
			frames[0][buttonCount] = 2;
			frames[1][buttonCount] = 8;
			++buttonCount;
		}
		// Action 3 is offered only to seat 0 right after its pong, when no added kong is possible.
		if (seatCharacters[0][1] == 1 && currentColumn == 0 && awaitingDiscard == 1
				&& !readyDeclared) {
			frames[0][buttonCount] = 3;
			frames[1][buttonCount] = 9;
			++buttonCount;
		}
		if (canWin) {
			frames[0][buttonCount] = 4;
			frames[1][buttonCount] = 10;
			++buttonCount;
		}
		final int barY = Task.offsetY + 156;
		// Lowered before use, so the bar starts shifted right and settles one step per frame; with
		// two buttons and actionBarSlide 3 the first offset is 24 * 2 = 48 pixels.
		if (actionBarSlide > 0) {
			--actionBarSlide;
		}
		// Each extra button moves the layout base left by 24 (90, 66, 42, 18) while the right
		// button stays at offsetX + 204, e.g. 78 + 36 + 90 for one and 78 + 60 + 66 for two, so
		// the bar grows leftward.
		if (buttonCount == 1) {
			final int slide = 18 * actionBarSlide;
			Progress.sprites[1].drawFrame(graphics, 12, Task.offsetX + 78 + 90 + slide, barY);
			Progress.sprites[1].drawFrame(graphics, (actionCursor == 5) ? 11 : 5, Task.offsetX + 78 + 36 + 90 + slide, barY + 6);
			// A button uses its highlighted frame when actionCursor equals its action id, which is also
			// its normal frame number.
			Progress.sprites[1]
					.drawFrame(
							graphics,
							(actionCursor == frames[0][buttonCount - 1]) ? frames[1][buttonCount - 1]
									: frames[0][buttonCount - 1],
							Task.offsetX + 78 + 12 + 90 + slide, barY + 6);
		} else if (buttonCount == 2) {
			final int slide = 24 * actionBarSlide;
			Progress.sprites[1].drawFrame(graphics, 12, Task.offsetX + 78 + 66 + slide, barY);
			Progress.sprites[1].drawFrame(graphics, 13, Task.offsetX + 78 + 78 + 66 + slide, barY);
			Progress.sprites[1].drawFrame(graphics, (actionCursor == 5) ? 11 : 5, Task.offsetX
					+ 78 + 24 + 36 + 66 + slide, barY + 6);
			for (int i = 0; i < buttonCount; ++i) {
				Progress.sprites[1]
						.drawFrame(
								graphics,
								(actionCursor == frames[0][i]) ? frames[1][i]
										: frames[0][i],
								Task.offsetX + 78 + 12 + 24 * i + 66
										+ slide, barY + 6);
			}
		} else if (buttonCount == 3) {
			final int slide = 30 * actionBarSlide;
			Progress.sprites[1].drawFrame(graphics, 12, Task.offsetX + 78 + 42 + slide, barY);
			for (int j = 0; j <= 1; ++j) {
				Progress.sprites[1].drawFrame(graphics, 13, Task.offsetX + 78 + 78 + 24 * j + 42 + slide, barY);
			}
			Progress.sprites[1].drawFrame(graphics, (actionCursor == 5) ? 11 : 5, Task.offsetX
					+ 78 + 48 + 36 + 42 + slide, barY + 6);
			for (int k = 0; k < buttonCount; ++k) {
				Progress.sprites[1]
						.drawFrame(
								graphics,
								(actionCursor == frames[0][k]) ? frames[1][k]
										: frames[0][k],
								Task.offsetX + 78 + 12 + 24 * k + 42
										+ slide, barY + 6);
			}
		} else if (buttonCount == 4) {
			final int slide = 36 * actionBarSlide;
			Progress.sprites[1].drawFrame(graphics, 12, Task.offsetX + 78 + 18 + slide, barY);
			for (int l = 0; l <= 2; ++l) {
				Progress.sprites[1].drawFrame(graphics, 13, Task.offsetX + 78 + 78 + 24 * l + 18 + slide, barY);
			}
			Progress.sprites[1].drawFrame(graphics, (actionCursor == 5) ? 11 : 5, Task.offsetX
					+ 78 + 72 + 36 + 18 + slide, barY + 6);
			for (int k = 0; k < buttonCount; ++k) {
				Progress.sprites[1]
						.drawFrame(
								graphics,
								(actionCursor == frames[0][k]) ? frames[1][k]
										: frames[0][k],
								Task.offsetX + 78 + 12 + 24 * k + 18
										+ slide, barY + 6);
			}
		}
	}

	private void dealInitialTiles() {
		// Every removal during the deal lowers both this and the wall count, so this stays 16
		// below the count.
		this.remaining = this.wall[0] - 16;
		int prefilledRows = 0;
		for (int i = 1; i < 4; ++i) {
			// prefilledRows keeps the number of prefilled rows, the same for every seat since animPhase does
			// not change in the loop.
			switch (this.animPhase) {
			case 4: {
				prefilledRows = 9;
				pickSequence(i, 0);
				pickSequence(i, 3);
				pickSequence(i, 6);
				continue;
			}
			case 3: {
				prefilledRows = 6;
				pickSequence(i, 0);
				pickSequence(i, 3);
				continue;
			}
			case 2: {
				prefilledRows = 3;
				pickSequence(i, 0);
				continue;
			}
			}
		}
		// Rows from prefilledRows to 15 of seats 1 to 3 are filled at random, giving each 16 tiles; row 16
		// stays untouched.
		for (int j = 1; j < 4; ++j) {
			for (int k = prefilledRows; k < 16; ++k) {
				this.hands[k][j] = drawPoolTile();
			}
		}
		// The player's seat gets no prearranged sets.
		for (int l = 0; l < 16; ++l) {
			this.hands[l][0] = drawPoolTile();
		}
	}

	// Deals either a run or a triplet into three rows of the given column
	private void pickSequence(final int seat, final int row) {
		// A result of 2 forces a triplet; other results try a run.
		final int kind = GameApp.nextRandom(0, 4);
		boolean searching = true;
		while (searching) {
			// Retries with fresh random picks until one fits, removing nothing from the wall on a
			// miss.
			final int index = GameApp.nextRandom(8, this.wall[0]) - 8;
			final int tile = this.wall[index];
			// Tiles above 29 can only form triplets; a triplet needs countInLog to report more
			// than two copies.
			if (kind == 2 || tile > 29) {
				if (countInLog(this.wall[index]) > 2) {
					this.hands[row][seat] = removeTile(tile);
					this.hands[1 + row][seat] = removeTile(tile);
					this.hands[2 + row][seat] = removeTile(tile);
					searching = false;
				}
			} else {
				// Only tiles whose last digit is 1 to 7 can be the middle of a run, and both
				// neighbours must be available: a pick of 24 deals 23, 24, 25 into rows row to row +
				// 2.
				if (tile % 10 <= 0 || tile % 10 >= 8) {
					continue;
				}
				if (countInLog(tile - 1) <= 0) {
					continue;
				}
				if (countInLog(tile + 1) <= 0) {
					continue;
				}
				this.hands[row][seat] = removeTile(tile - 1);
				this.hands[1 + row][seat] = removeTile(tile);
				this.hands[2 + row][seat] = removeTile(1 + tile);
				searching = false;
			}
		}
	}

	private void addPong(final int seat) {
		this.cardValue = this.discardPile[this.discardPile[0]];
		// Swaps the first copy of the discard into row columnSizes, then the next copy into the
		// row after it.
		for (int i = this.columnSizes[seat]; i < 16; ++i) {
			if (this.hands[i][seat] == this.cardValue) {
				this.hands[i][seat] = this.hands[this.columnSizes[seat]][seat];
				break;
			}
		}
		for (int j = 1 + this.columnSizes[seat]; j < 16; ++j) {
			if (this.hands[j][seat] == this.cardValue) {
				this.hands[j][seat] = this.hands[1 + this.columnSizes[seat]][seat];
				break;
			}
		}
		// The hand gains the claimed tile, so the tile at the third meld row is kept in spare row
		// 16 before that row is overwritten.
		this.hands[16][seat] = this.hands[2 + this.columnSizes[seat]][seat];
		this.hands[this.columnSizes[seat]][seat] = (this.hands[1 + this.columnSizes[seat]][seat] = (this.hands[2 + this.columnSizes[seat]][seat] = this.cardValue));
		this.columnSizes[seat] += 3;
		// Re-sorts only the concealed rows, now including row 16.
		sortColumn(seat, this.columnSizes[seat], 16);
		this.awaitingDiscard = 1;
		--this.discardPile[0];
		this.currentColumn = seat;
	}

	private void claimKong(final int seat) {
		this.cardValue = this.discardPile[this.discardPile[0]];
		// Three copies are swapped into the three meld rows; no spare row is used since four tiles
		// become three rows.
		for (int i = this.columnSizes[seat]; i <= 15; ++i) {
			if (this.hands[i][seat] == this.cardValue) {
				this.hands[i][seat] = this.hands[this.columnSizes[seat]][seat];
				break;
			}
		}
		for (int j = 1 + this.columnSizes[seat]; j <= 15; ++j) {
			if (this.hands[j][seat] == this.cardValue) {
				this.hands[j][seat] = this.hands[1 + this.columnSizes[seat]][seat];
				break;
			}
		}
		for (int k = 2 + this.columnSizes[seat]; k <= 15; ++k) {
			if (this.hands[k][seat] == this.cardValue) {
				this.hands[k][seat] = this.hands[2 + this.columnSizes[seat]][seat];
				break;
			}
		}
		// Outer rows keep the value and the middle becomes -10, which the draw methods render as
		// two stacked copies, showing four tiles in three rows.
		this.hands[2 + this.columnSizes[seat]][seat] = (this.hands[this.columnSizes[seat]][seat] = this.cardValue);
		this.hands[1 + this.columnSizes[seat]][seat] = KONG_MARK;
		this.columnSizes[seat] += 3;
		sortColumn(seat, this.columnSizes[seat], 15);
		this.awaitingDiscard = 0;
		// Counts kong markers in the meld rows; four means payingSeat takes the seat current before
		// this claim, since currentColumn is reassigned only at the end.
		if (countRows(seat, KONG_MARK, 0, this.columnSizes[seat])
				+ countRows(seat, CONCEALED_KONG_MARK, 0, this.columnSizes[seat]) == 4) {
			this.payingSeat = this.currentColumn;
		} else if (hasFourKongs()) {
			++Task.playerState.roundsPlayed;
			++Task.playerState.drawRounds;
			this.phase = 11;
			this.frameTicks = 0;
		}
		--this.discardPile[0];
		this.currentColumn = seat;
	}

	private void declareKong(final int seat) {
		int kongValue = -1;
		boolean found = false;
		// Looks for a value with four copies among the concealed rows, including row 16.
		for (int i = this.columnSizes[seat]; i < 14; ++i) {
			if (countRows(seat, this.hands[i][seat], this.columnSizes[seat], 16) == 4) {
				kongValue = this.hands[i][seat];
				found = true;
				break;
			}
		}
		if (found) {
			for (int j = this.columnSizes[seat]; j < 16; ++j) {
				if (this.hands[j][seat] == kongValue) {
					this.hands[j][seat] = this.hands[this.columnSizes[seat]][seat];
					break;
				}
			}
			for (int k = 1 + this.columnSizes[seat]; k < 16; ++k) {
				if (this.hands[k][seat] == kongValue) {
					this.hands[k][seat] = this.hands[1 + this.columnSizes[seat]][seat];
					break;
				}
			}
			for (int l = 2 + this.columnSizes[seat]; l < 16; ++l) {
				if (this.hands[l][seat] == kongValue) {
					this.hands[l][seat] = this.hands[2 + this.columnSizes[seat]][seat];
					break;
				}
			}
			// The fourth copy is overwritten by the spare row 16 tile, so seventeen concealed
			// tiles shrink to rows up to 15 after the meld.
			for (int row = 3 + this.columnSizes[seat]; row < 16; ++row) {
				if (this.hands[row][seat] == kongValue) {
					this.hands[row][seat] = this.hands[16][seat];
					break;
				}
			}
			// Stored as -1, value, -11: the opponent view shows the value row face down, while the
			// player's own view shows it on a face-down tile.
			this.hands[1 + this.columnSizes[seat]][seat] = kongValue;
			this.hands[this.columnSizes[seat]][seat] = FACE_DOWN;
			this.hands[2 + this.columnSizes[seat]][seat] = CONCEALED_KONG_MARK;
			this.columnSizes[seat] += 3;
		} else {
			// Otherwise tries an added kong: a meld triple whose value occurs once among the
			// concealed tiles.
			for (int meldRow = 0; meldRow <= this.columnSizes[seat]; meldRow += 3) {
				if (this.hands[meldRow][seat] == this.hands[1 + meldRow][seat]
						&& this.hands[meldRow][seat] == this.hands[2 + meldRow][seat]
						&& countRows(seat, this.hands[meldRow][seat], this.columnSizes[seat], 16) == 1) {
					kongValue = this.hands[meldRow][seat];
					found = true;
					break;
				}
			}
			if (found) {
				// The pong's middle row becomes -10, and the single hand copy is replaced by the
				// row 16 tile.
				this.hands[1 + findRow(seat, kongValue, 0, this.columnSizes[seat] - 2)][seat] = KONG_MARK;
				for (int row = this.columnSizes[seat]; row <= 15; ++row) {
					if (this.hands[row][seat] == kongValue) {
						this.hands[row][seat] = this.hands[16][seat];
						break;
					}
				}
			}
		}
		sortColumn(seat, this.columnSizes[seat], 15);
		this.awaitingDiscard = 0;
		// Counts the replacement draw against the remaining tiles.
		--this.remaining;
		if (countRows(seat, KONG_MARK, 0, this.columnSizes[seat])
				+ countRows(seat, CONCEALED_KONG_MARK, 0, this.columnSizes[seat]) == 4) {
			this.payingSeat = -1;
		} else if (hasFourKongs()) {
			++Task.playerState.roundsPlayed;
			++Task.playerState.drawRounds;
			this.phase = 11;
			this.frameTicks = 0;
		}
	}

	private int drawPoolTile() {
		// At one tile left the round is marked as a draw, but this call still takes a tile.
		if (this.remaining <= 1) {
			++Task.playerState.roundsPlayed;
			++Task.playerState.drawRounds;
			this.phase = 11;
			this.frameTicks = 0;
			this.awaitingDiscard = 0;
		}
		// 1 + index must fall in 1..count. With count 5 and index 2, wall[3] is taken, the count
		// drops to 4 and wall[4] and wall[5] shift into wall[3] and wall[4].
		final int index = GameApp.nextRandom(0, this.wall[0]);
		final int tile = this.wall[1 + index];
		--this.wall[0];
		--this.remaining;
		for (int i = 1 + index; i <= this.wall[0]; ++i) {
			this.wall[i] = this.wall[1 + i];
		}
		return tile;
	}

	private int removeTile(final int value) {
		if (this.remaining <= 1) {
			++Task.playerState.roundsPlayed;
			++Task.playerState.drawRounds;
			this.phase = 11;
			this.frameTicks = 0;
			this.awaitingDiscard = 0;
		}
		int index = 0;
		// Keeps the last index holding the value, and the loop also checks index 0.
		for (int i = 0; i <= this.wall[0]; ++i) {
			if (this.wall[i] == value) {
				index = i;
			}
		}
		--this.wall[0];
		--this.remaining;
		for (int j = index; j <= this.wall[0]; ++j) {
			this.wall[j] = this.wall[1 + j];
		}
		// Returns the requested value, not a value read from the wall.
		return value;
	}

	private void drawTable(final Graphics graphics) {
		Task.drawTopAndBottomRows(graphics);
		drawTiles(graphics);
		// Seats 1, 2 and 3 use rows at y 0, 54 and 108, and seat 0 the row at y 186.
		if (this.displayMode == 0) {
			Progress.npcSprites[8].drawFrame(graphics, Progress.seatCharacters[1][0], Task.offsetX + 54, Task.offsetY);
			Progress.npcSprites[8].drawFrame(graphics, Progress.seatCharacters[2][0], Task.offsetX + 54, Task.offsetY + 54);
			Progress.npcSprites[8].drawFrame(graphics, Progress.seatCharacters[3][0], Task.offsetX + 54, Task.offsetY + 108);
			Progress.npcSprites[8].drawFrame(graphics, Progress.seatCharacters[0][0], Task.offsetX + 54, Task.offsetY + 186);
		} else if (this.displayMode == 1) {
			// Adding 4 to 7 keeps the remainder non-negative: with diceSeat 0 and dealer 3,
			// seat 0 gets 10 + (4 - 3) % 4 = frame 11.
			Progress.sprites[2].drawFrame(graphics, 10 + (5 + this.diceSeat - Task.playerState.dealer) % 4, Task.offsetX + 60, Task.offsetY);
			Progress.sprites[2].drawFrame(graphics, 10 + (6 + this.diceSeat - Task.playerState.dealer) % 4, Task.offsetX + 60, Task.offsetY + 54);
			Progress.sprites[2].drawFrame(graphics, 10 + (7 + this.diceSeat - Task.playerState.dealer) % 4, Task.offsetX + 60, Task.offsetY + 108);
			Progress.sprites[2].drawFrame(graphics, 10 + (4 + this.diceSeat - Task.playerState.dealer) % 4, Task.offsetX + 60, Task.offsetY + 186);
			switch (Task.playerState.dealer) {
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
			switch (this.diceSeat) {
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
			drawScoreValue(graphics, Task.playerState.score1, 60, 0, 1);
			drawScoreValue(graphics, Task.playerState.score2, 60, 54, 1);
			drawScoreValue(graphics, Task.playerState.score3, 60, 108, 1);
			drawScoreValue(graphics, Task.playerState.score0, 60, 186, 1);
		}
		if (this.readySeats[1] == 1) {
			Progress.sprites[2].drawFrame(graphics, 18, Task.offsetX + 192, Task.offsetY + 24);
		}
		if (this.readySeats[2] == 1) {
			Progress.sprites[2].drawFrame(graphics, 18, Task.offsetX + 192, Task.offsetY + 24 + 54);
		}
		if (this.readySeats[3] == 1) {
			Progress.sprites[2].drawFrame(graphics, 18, Task.offsetX + 192, Task.offsetY + 24 + 108);
		}
		if (this.readySeats[0] == 1) {
			Progress.sprites[2].drawFrame(graphics, 18, Task.offsetX + 192, Task.offsetY + 24 + 186);
		}
		// Opponent hands: meld rows start at x 49 (row 0 at offset -11), concealed rows are face
		// down, and row 16 is never drawn.
		for (int i = 1; i < 4; ++i) {
			for (int j = 1; j <= Progress.flowers[0][i]; ++j) {
				drawCardSprite(graphics, Progress.flowers[j][i], Task.offsetX + 150 + (j - 1) * 11, Task.offsetY + 6 + (i - 1) * 6 * 9);
			}
			for (int k = 0; k < this.columnSizes[i]; ++k) {
				// The value row of a concealed kong is drawn as two stacked face-down tiles.
				if (k != 0 && this.hands[k - 1][i] == FACE_DOWN) {
					drawCardSprite(graphics, -1, Task.offsetX + 60 + (k - 1) * 11, Task.offsetY + 54 - 19 + (i - 1) * 6 * 9);
					drawCardSprite(graphics, -1, Task.offsetX + 60 + (k - 1) * 11, Task.offsetY - 5 + 54 - 19 + (i - 1) * 6 * 9);
				} else if (this.hands[k][i] == KONG_MARK) {
					drawCardSprite(graphics, this.hands[k - 1][i], Task.offsetX + 60 + (k - 1) * 11, Task.offsetY + 54 - 19 + (i - 1) * 6 * 9);
					drawCardSprite(graphics, this.hands[k - 1][i], Task.offsetX + 60 + (k - 1) * 11, Task.offsetY - 5 + 54 - 19 + (i - 1) * 6 * 9);
				} else {
					drawCardSprite(graphics, this.hands[k][i], Task.offsetX + 60 + (k - 1) * 11, Task.offsetY + 54 - 19 + (i - 1) * 6 * 9);
				}
			}
			for (int l = this.columnSizes[i]; l < 16; ++l) {
				drawCardSprite(graphics, -1, Task.offsetX + 60 + (l - 1) * 11, Task.offsetY + 54 - 19 + (i - 1) * 6 * 9);
			}
		}
		drawHand(graphics, 0, 162);
	}

	private void drawHand(final Graphics graphics, final int seat, final int y) {
		for (int i = 1; i <= Progress.flowers[0][seat]; ++i) {
			drawCardSprite(graphics, Progress.flowers[i][seat], Task.offsetX + 150 + (i - 1) * 11, Task.offsetY + y + 30 - 1);
		}
		// Melds start 6 pixels left of the concealed tiles, leaving a gap between them.
		for (int j = 0; j < this.columnSizes[seat]; ++j) {
			// The player's own concealed kong shows its value on top of a face-down tile.
			if (j != 0 && this.hands[j - 1][seat] == FACE_DOWN) {
				drawCardSprite(graphics, -1, Task.offsetX + 54 + (j - 1) * 11, Task.offsetY + y + 78 - 19);
				drawCardSprite(graphics, this.hands[j][seat], Task.offsetX + 54 + (j - 1) * 11, Task.offsetY - 5 + y + 78 - 19);
			} else if (this.hands[j][seat] == KONG_MARK) {
				drawCardSprite(graphics, this.hands[j - 1][seat], Task.offsetX + 54 + (j - 1) * 11, Task.offsetY + y + 78 - 19);
				drawCardSprite(graphics, this.hands[j - 1][seat], Task.offsetX + 54 + (j - 1) * 11, Task.offsetY - 5 + y + 78 - 19);
			} else {
				drawCardSprite(graphics, this.hands[j][seat], Task.offsetX + 54 + (j - 1) * 11, Task.offsetY + y + 78 - 19);
			}
		}
		// The player's concealed rows run through row 16, so a tile held after a pong is shown.
		for (int k = this.columnSizes[seat]; k < 17; ++k) {
			drawCardSprite(graphics, this.hands[k][seat], Task.offsetX + 60 + (k - 1) * 11, Task.offsetY + y + 78 - 19);
		}
		if (this.readySeats[seat] == 1) {
			Progress.sprites[2].drawFrame(graphics, 18, Task.offsetX + 192, Task.offsetY + y + 48);
		}
		// Phase 14 adds the dealer mark, wind frame and score panel for that seat at the top of the
		// screen, whatever y is.
		if (this.phase == 14) {
			if (seat == Task.playerState.dealer) {
				Progress.sprites[2].drawFrame(graphics, 16, Task.offsetX + 84, Task.offsetY);
			}
			if (this.readySeats[seat] == 1) {
				Progress.sprites[2].drawFrame(graphics, 18, Task.offsetX + 192, Task.offsetY + y + 48);
			}
			switch (seat) {
			case 0: {
				Progress.sprites[2].drawFrame(graphics, 10 + (4 + this.diceSeat - Task.playerState.dealer) % 4, Task.offsetX + 60, Task.offsetY);
				drawScoreValue(graphics, Task.playerState.score0, 144, 0, 1);
				break;
			}
			case 1: {
				Progress.sprites[2].drawFrame(graphics, 10 + (5 + this.diceSeat - Task.playerState.dealer) % 4, Task.offsetX + 60, Task.offsetY);
				drawScoreValue(graphics, Task.playerState.score1, 144, 0, 1);
				break;
			}
			case 2: {
				Progress.sprites[2].drawFrame(graphics, 10 + (6 + this.diceSeat - Task.playerState.dealer) % 4, Task.offsetX + 60, Task.offsetY);
				drawScoreValue(graphics, Task.playerState.score2, 144, 0, 1);
				break;
			}
			case 3: {
				Progress.sprites[2].drawFrame(graphics, 10 + (7 + this.diceSeat - Task.playerState.dealer) % 4, Task.offsetX + 60, Task.offsetY);
				drawScoreValue(graphics, Task.playerState.score3, 144, 0, 1);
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
 * sprites and npcSprites must be filled before any of these methods runs. Column 0 of seatCharacters
 * picks each slot's tile sheet. drawScores places slot 0 on the bottom row below slots 1, 2 and 3,
 * and drawStep keeps that layout. drawStep counts its own calls in stepClock as its animation clock,
 * while stageCode and matchesLost are static and so carry across instances.
 */

    /**
     * Draws a paged list of up to three entries with their numbers over a fixed frame of
     * sprites[10] rows, plus a last row that always shows patternPoints[patternCount - 1].
     */
    private void drawPatternPage(Graphics g, int page) {
        sprites[10].drawFrame(g, 0, Task.offsetX, Task.offsetY + 78);

        for (int y = 0; y <= 4; ++y) {
            sprites[10].drawFrame(g, 2, Task.offsetX, Task.offsetY + 90 + 30 * y);
        }

        sprites[10].drawFrame(g, 1, Task.offsetX, Task.offsetY + 192);
        sprites[10].drawFrame(g, 1, Task.offsetX, Task.offsetY + 228);

        // An entry is listed only if its index is at most patternCount - 2; with patternCount 5, page 0
        // lists entries 0 to 2, page 1 lists only entry 3, and entry 4 goes to the last row.
        if (page * 3 <= this.patternCount - 2) {
            sprites[12].drawFrame(g, this.scoringPatterns[page * 3], Task.offsetX + 6, Task.offsetY + 96);
            sprites[12].drawFrame(g, 35, Task.offsetX + 138, Task.offsetY + 96);
            drawDigit(g, patternPoints[page * 3], 108, 102);
        }

        if (page * 3 + 1 <= this.patternCount - 2) {
            sprites[12].drawFrame(g, this.scoringPatterns[page * 3 + 1], Task.offsetX + 6, Task.offsetY + 126);
            sprites[12].drawFrame(g, 35, Task.offsetX + 138, Task.offsetY + 126);
            drawDigit(g, patternPoints[page * 3 + 1], 108, 132);
        }

        if (page * 3 + 2 <= this.patternCount - 2) {
            sprites[12].drawFrame(g, this.scoringPatterns[page * 3 + 2], Task.offsetX + 6, Task.offsetY + 156);
            sprites[12].drawFrame(g, 35, Task.offsetX + 138, Task.offsetY + 156);
            drawDigit(g, this.patternPoints[page * 3 + 2], 108, 162);
        }

        // The last row is drawn on every page and reads patternPoints[patternCount - 1], so patternCount must be
        // at least 1 here.
        sprites[12].drawFrame(g, 0, Task.offsetX + 6, Task.offsetY + 210);
        drawDigit(g, patternPoints[this.patternCount - 1], 108, 216);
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
        npcSprites[seatCharacters[1][0]].drawFrame(g, 2, Task.offsetX, Task.offsetY);
        npcSprites[seatCharacters[2][0]].drawFrame(g, 2, Task.offsetX, Task.offsetY + 54);
        npcSprites[seatCharacters[3][0]].drawFrame(g, 2, Task.offsetX, Task.offsetY + 108);
        npcSprites[seatCharacters[0][0]].drawFrame(g, 0, Task.offsetX - 12, Task.offsetY + 162);
    }

    /**
     * Draws the score board: background strips, the four tiles, each slot's score at x 66 and
     * result at x 144, and, when showRanking is set, each slot's place, the outcome update and the
     * drawStep animation.
     */
    private void drawScores(Graphics g, int step) {
        // Five columns 48 pixels apart cover 240 pixels for each of the four row strips.
        for (int col = 0; col <= 4; ++col) {
            Task.spriteSets[2].drawFrame(g, 31, Task.offsetX + 48 * col, Task.offsetY + 6);
            Task.spriteSets[2].drawFrame(g, 32, Task.offsetX + 48 * col, Task.offsetY + 60);
            Task.spriteSets[2].drawFrame(g, 33, Task.offsetX + 48 * col, Task.offsetY + 114);
            Task.spriteSets[2].drawFrame(g, 34, Task.offsetX + 48 * col, Task.offsetY + 186);
        }

        drawTiles(g);
        drawScoreValue(g, balances[1], 66, 12, 0);
        drawScoreValue(g, balances[2], 66, 66, 0);
        drawScoreValue(g, balances[3], 66, 120, 0);
        drawScoreValue(g, balances[0], 66, 192, 0);
        // A zero result leaves that slot's right panel empty.
        if (pendingChanges[1] != 0) {
            drawScoreValue(g, pendingChanges[1], 144, 12, scoreChanges[1] > 0 ? 2 : 3);
        }

        if (pendingChanges[2] != 0) {
            drawScoreValue(g, pendingChanges[2], 144, 66, scoreChanges[2] > 0 ? 2 : 3);
        }

        if (pendingChanges[3] != 0) {
            drawScoreValue(g, pendingChanges[3], 144, 120, scoreChanges[3] > 0 ? 2 : 3);
        }

        if (pendingChanges[0] != 0) {
            drawScoreValue(g, pendingChanges[0], 144, 192, scoreChanges[0] > 0 ? 2 : 3);
        }

        if (this.showRanking) {
            // Place frames by sorted position: position 0 maps to 26 and position 3 to 23.
            int[] placeFrames = new int[] {26, 25, 24, 23};
            int[] slotFrames = new int[4];
            int[] balanceCopy = new int[4];

            for (int index = 0; index < 4; ++index) {
                slotFrames[index] = balances[index];
                balanceCopy[index] = balances[index];
            }

            // sortRange is given a copy, so balances keeps its slot order while slotFrames is
            // rewritten below.
            int[] sortedBalances = sortRange(balanceCopy, 0, 3);

            // Replace each value by the rank frame matching its place in the sorted order
            for (int index = 0; index < 4; ++index) {
                // Each value takes the first unused sorted position equal to it, and that position
                // is set to -1 so a duplicate takes the next one; if sortRange returned {1, 3, 5,
                // 5} for scores {5, 3, 5, 1}, slots 0 to 3 would get frames 24, 25, 23 and 26.
                for (int j = 0; j < 4; ++j) {
                    if (slotFrames[index] == sortedBalances[j]) {
                        slotFrames[index] = placeFrames[j];
                        sortedBalances[j] = -1;
                        break;
                    }
                }
            }

            // Each row gets frame 22, the slot's place frame and frame 27 at x 162, 186 and 210,
            // in the same row order as the panels.
            Task.spriteSets[2].drawFrame(g, 22, Task.offsetX + 162, Task.offsetY + 12);
            Task.spriteSets[2].drawFrame(g, slotFrames[1], Task.offsetX + 186, Task.offsetY + 12);
            Task.spriteSets[2].drawFrame(g, 27, Task.offsetX + 210, Task.offsetY + 12);
            Task.spriteSets[2].drawFrame(g, 22, Task.offsetX + 162, Task.offsetY + 66);
            Task.spriteSets[2].drawFrame(g, slotFrames[2], Task.offsetX + 186, Task.offsetY + 66);
            Task.spriteSets[2].drawFrame(g, 27, Task.offsetX + 210, Task.offsetY + 66);
            Task.spriteSets[2].drawFrame(g, 22, Task.offsetX + 162, Task.offsetY + 120);
            Task.spriteSets[2].drawFrame(g, slotFrames[3], Task.offsetX + 186, Task.offsetY + 120);
            Task.spriteSets[2].drawFrame(g, 27, Task.offsetX + 210, Task.offsetY + 120);
            Task.spriteSets[2].drawFrame(g, 22, Task.offsetX + 162, Task.offsetY + 192);
            Task.spriteSets[2].drawFrame(g, slotFrames[0], Task.offsetX + 186, Task.offsetY + 192);
            Task.spriteSets[2].drawFrame(g, 27, Task.offsetX + 210, Task.offsetY + 192);

            // Frames 23, 24 and 25 become places 1, 2 and 3 in placings; frame 26 writes nothing.
            for (int index = 0; index <= 3; ++index) {
                if (slotFrames[index] == 23) {
                    placings[index] = 1;
                } else if (slotFrames[index] == 24) {
                    placings[index] = 2;
                } else if (slotFrames[index] == 25) {
                    placings[index] = 3;
                }
            }

            // The outcome is applied only when matchOptions[1] is 0 and outcomePending is set.
            if (matchOptions[1] == 0) {
                if (outcomePending) {
                    // Slot 0 counts as a true outcome when it holds frame 23 or 24, the last two
                    // sorted positions.
                    if (slotFrames[0] != 23 && slotFrames[0] != 24) {
                        assignSlots(false, slotFrames);
                        ++matchesLost;
                        // States count outcomes: 7 is one true, 9 one false, 10 one of each, 8 two
                        // true and 98 two false; from 8 either outcome gives 99, and 98 and 99 are
                        // left unchanged. For example true, false, true goes 6, 7, 10, 8.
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
                        assignSlots(true, slotFrames);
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

                    // Resets the shared player counter and clears outcomePending, so the same outcome is
                    // not applied again on the next redraw.
                    Task.playerState.counter = 0;
                    this.outcomePending = false;
                }
            } else if (matchOptions[1] == 1) {
                drawStep(g, slotFrames);
            }

            // stageCode is checked after the update above, so the call that first reaches 7 to
            // 10 already animates; when matchOptions[1] is 1 and the state is also 7 to 10,
            // drawStep runs twice in one call and stepClock advances by two.
            if (stageCode == 7 || stageCode == 8 || stageCode == 9 || stageCode == 10) {
                drawStep(g, slotFrames);
            }
        }
    }

    /**
     * Animates the place marks and result sign over the board, reading stepClock as its clock and
     * advancing it once per call; marks must hold the place frames built in drawScores.
     */
    private void drawStep(Graphics g, int[] marks) {
        int firstOffset = 0;
        int secondOffset = 0;
        // Grid cells in units of 6 pixels, putting slot 0 at y 186 and slots 1, 2 and 3 at y 6, 60
        // and 114, six pixels above the board rows.
        int[][] positions = new int[][]{{9, 31}, {9, 1}, {9, 10}, {9, 19}};
        // Frames 28, 29 and 30 grow the first-place mark over lengths 0 to 2; from stepClock 3, secondMarkerFrame
        // grows the second-place mark the same way.
        if (this.stepClock < 1) {
            this.firstMarkerFrame = 28;
        } else if (this.stepClock < 2) {
            this.firstMarkerFrame = 29;
        } else if (this.stepClock < 3) {
            this.firstMarkerFrame = 30;
        } else if (this.stepClock < 4) {
            this.firstMarkerFrame = 30;
            this.secondMarkerFrame = 28;
        } else if (this.stepClock < 5) {
            this.firstMarkerFrame = 30;
            this.secondMarkerFrame = 29;
        } else if (this.stepClock >= 5) {
            this.firstMarkerFrame = 30;
            this.secondMarkerFrame = 30;
        }

        int slot;
        for (slot = 0; slot < 4; ++slot) {
            if (marks[slot] == 23) {
                Task.spriteSets[2].drawFrame(g, this.firstMarkerFrame, Task.offsetX + 6 * positions[slot][0], Task.offsetY + 6 * positions[slot][1]);
            }
        }

        // Slots with frame 24 draw only from stepClock 4, after secondMarkerFrame was first set at stepClock 3.
        if (this.stepClock >= 4) {
            for (slot = 0; slot < 4; ++slot) {
                if (marks[slot] == 24) {
                    Task.spriteSets[2].drawFrame(g, this.secondMarkerFrame, Task.offsetX + 6 * positions[slot][0], Task.offsetY + 6 * positions[slot][1]);
                }
            }
        }

        // From stepClock 10, a column of seven sprites[7] frame 23 tiles, 36 pixels apart, is drawn
        // over the board.
        if (this.stepClock >= 10) {
            for (slot = 0; slot <= 6; ++slot) {
                sprites[7].drawFrame(g, 23, Task.offsetX, Task.offsetY + 36 * slot);
            }
        }

        // From stepClock 14 a result sign appears, chosen by whether slot 0 holds frame 23 or 24.
        if (this.stepClock >= 14) {
            if (marks[0] != 23 && marks[0] != 24) {
                if (matchOptions[1] == 0) {
                    Task.spriteSets[2].drawFrame(g, 37, Task.offsetX + 72, Task.offsetY + 96);
                    Task.spriteSets[2].drawFrame(g, 38, Task.offsetX + 120, Task.offsetY + 96);
                } else {
                    Task.spriteSets[5].drawFrame(g, 1, Task.offsetX + 30, Task.offsetY + 96);
                }
            } else {
                // The offsets make a bounce in 6-pixel steps: the first sign drops 12 pixels at
                // stepClock 15, returns at 16, rises 6 at 17 and rests from 18; the second sign
                // repeats this at lengths 19 to 21.
                if (this.stepClock == 15) {
                    firstOffset = 2;
                } else if (this.stepClock == 16) {
                    firstOffset = 0;
                } else if (this.stepClock == 17) {
                    firstOffset = -1;
                } else if (this.stepClock == 18) {
                    firstOffset = 0;
                    secondOffset = 0;
                } else if (this.stepClock == 19) {
                    secondOffset = 2;
                } else if (this.stepClock == 20) {
                    secondOffset = 0;
                } else if (this.stepClock == 21) {
                    secondOffset = -1;
                } else if (this.stepClock == 22) {
                    secondOffset = 0;
                }

                if (matchOptions[1] == 0) {
                    Task.spriteSets[2].drawFrame(g, 35, Task.offsetX + 72, Task.offsetY + 96 + 6 * firstOffset);
                    // The second sign first appears at stepClock 18, once the first has settled.
                    if (this.stepClock >= 18) {
                        Task.spriteSets[2].drawFrame(g, 36, Task.offsetX + 120, Task.offsetY + 96 + 6 * secondOffset);
                    }
                } else if (matchOptions[1] == 1) {
                    Task.spriteSets[5].drawFrame(g, 0, Task.offsetX + 30, Task.offsetY + 96 + 6 * firstOffset);
                }
            }
        }

        // Incremented after drawing, so the first call draws stepClock 0.
        ++this.stepClock;
    }

    /**
     * Draws the intro scene: the shared backdrop, Task's second row, a header frame, and the four
     * slot tiles sliding in by tick, then a marker that lands at tick 17 and bobs until tick 24.
     */
    private void drawScene(Graphics g, int frameIndex, int tick) {
        drawFrame(g);
        Task.drawSecondRow(g);
        sprites[7].drawFrame(g, frameIndex, Task.offsetX + 72, Task.offsetY);
        // Start positions -84 and 240 keep each tile off the left or right edge until its window
        // opens.
        short firstX = -84;
        short secondX = 240;
        short thirdX = -84;
        short fourthX = 240;
        // Each tile follows its own Task table over an overlapping tick window (0 to 8, 7 to 16,
        // 12 to 17, 14 to 18) and then holds a fixed entry, so the tiles arrive one after another.
        if (tick <= 8) {
            firstX = Task.SEAT0_SLIDE_X[tick];
        } else if (tick > 8) {
            firstX = Task.SEAT0_SLIDE_X[8];
        }

        if (tick >= 7 && tick <= 16) {
            secondX = Task.SEAT1_SLIDE_X[tick - 7];
        } else if (tick > 16) {
            secondX = Task.SEAT1_SLIDE_X[9];
        }

        if (tick >= 12 && tick <= 17) {
            thirdX = Task.SEAT2_SLIDE_X[tick - 12];
        } else if (tick > 17) {
            thirdX = Task.SEAT2_SLIDE_X[5];
        }

        if (tick >= 14 && tick <= 18) {
            fourthX = Task.SEAT3_SLIDE_X[tick - 14];
        } else if (tick > 18) {
            fourthX = Task.SEAT3_SLIDE_X[4];
        }

        // Each slot draws sprites[7] frame 24 six pixels right of its x before the tile; slots 0
        // and 1 share the top row and slots 2 and 3 the bottom.
        sprites[7].drawFrame(g, 24, Task.offsetX + firstX + 6, Task.offsetY + 126);
        npcSprites[seatCharacters[0][0]].drawFrame(g, 0, Task.offsetX + firstX, Task.offsetY + 18);
        sprites[7].drawFrame(g, 24, Task.offsetX + secondX + 6, Task.offsetY + 126);
        npcSprites[seatCharacters[1][0]].drawFrame(g, 0, Task.offsetX + secondX, Task.offsetY + 18);
        sprites[7].drawFrame(g, 24, Task.offsetX + thirdX + 6, Task.offsetY + 216);
        npcSprites[seatCharacters[2][0]].drawFrame(g, 0, Task.offsetX + thirdX, Task.offsetY + 108);
        sprites[7].drawFrame(g, 24, Task.offsetX + fourthX + 6, Task.offsetY + 216);
        npcSprites[seatCharacters[3][0]].drawFrame(g, 0, Task.offsetX + fourthX, Task.offsetY + 108);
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
        sprites[7].drawFrame(g, 14, Task.offsetX, Task.offsetY + 54);
        sprites[7].drawFrame(g, 19, Task.offsetX, Task.offsetY + 96);
        // Each optional frame is rolled again on every call, drawn when GameApp.nextRandom(0, 2)
        // returns 0, so it can change between redraws.
        if (GameApp.nextRandom(0, 2) == 0) {
            sprites[7].drawFrame(g, 11, Task.offsetX, Task.offsetY + 30);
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
            sprites[7].drawFrame(g, 23, Task.offsetX, Task.offsetY + 36 * slot);
        }

        sprites[7].drawFrame(g, 24, Task.offsetX + 36 + 6, Task.offsetY + 120);
        sprites[7].drawFrame(g, 24, Task.offsetX + 126, Task.offsetY + 120);
        sprites[7].drawFrame(g, 24, Task.offsetX + 6, Task.offsetY + 210);
        sprites[7].drawFrame(g, 24, Task.offsetX + 162, Task.offsetY + 210);
        // Before tick 11, one corner pair is drawn per tick, cycling top left, bottom left, top
        // right and bottom right by tick % 4.
        if (tick < 11) {
            if (tick % 4 == 0) {
                sprites[7].drawFrame(g, 15, Task.offsetX + 36, Task.offsetY - 24);
                sprites[7].drawFrame(g, 16, Task.offsetX + 36, Task.offsetY + 60);
            } else if (tick % 4 == 1) {
                sprites[7].drawFrame(g, 15, Task.offsetX, Task.offsetY + 66);
                sprites[7].drawFrame(g, 16, Task.offsetX, Task.offsetY + 150);
            } else if (tick % 4 == 2) {
                sprites[7].drawFrame(g, 17, Task.offsetX + 162, Task.offsetY - 24);
                sprites[7].drawFrame(g, 18, Task.offsetX + 126, Task.offsetY + 60);
            } else if (tick % 4 == 3) {
                sprites[7].drawFrame(g, 17, Task.offsetX + 198, Task.offsetY + 66);
                sprites[7].drawFrame(g, 18, Task.offsetX + 162, Task.offsetY + 150);
            }
        }

        // A lit slot keeps its corner pair on, one pixel left of the cycling position, and draws
        // it before the tile so the tile is drawn over it.
        if (topLeftActive) {
            sprites[7].drawFrame(g, 15, Task.offsetX + 36 - 1, Task.offsetY - 24);
            sprites[7].drawFrame(g, 16, Task.offsetX + 36 - 1, Task.offsetY + 60);
        }

        // bounces lifts the tile by 6 pixels on its hop ticks.
        npcSprites[seatCharacters[0][0]].drawFrame(g, 0, Task.offsetX + 36, Task.offsetY + bounces[0] + 12);
        if (topLeftActive) {
            sprites[7].drawFrame(g, 0, Task.offsetX + 18, Task.offsetY + 90);
            // The place number itself is used as the sprites[7] frame, drawn beside frame 0.
            sprites[7].drawFrame(g, values[0], Task.offsetX + 60, Task.offsetY + 84);
        }

        if (topRightActive) {
            sprites[7].drawFrame(g, 17, Task.offsetX + 162 - 1, Task.offsetY - 24);
            sprites[7].drawFrame(g, 18, Task.offsetX + 126 - 1, Task.offsetY + 60);
        }

        npcSprites[seatCharacters[1][0]].drawFrame(g, 0, Task.offsetX + 120, Task.offsetY + bounces[1] + 12);
        if (topRightActive) {
            sprites[7].drawFrame(g, 0, Task.offsetX + 108, Task.offsetY + 90);
            sprites[7].drawFrame(g, values[1], Task.offsetX + 150, Task.offsetY + 84);
        }

        if (bottomLeftActive) {
            sprites[7].drawFrame(g, 15, Task.offsetX - 1, Task.offsetY + 66);
            sprites[7].drawFrame(g, 16, Task.offsetX - 1, Task.offsetY + 150);
        }

        npcSprites[seatCharacters[2][0]].drawFrame(g, 0, Task.offsetX, Task.offsetY + bounces[2] + 102);
        if (bottomLeftActive) {
            sprites[7].drawFrame(g, 0, Task.offsetX - 12, Task.offsetY + 180);
            sprites[7].drawFrame(g, values[2], Task.offsetX + 30, Task.offsetY + 174);
        }

        if (bottomRightActive) {
            sprites[7].drawFrame(g, 17, Task.offsetX + 198 - 1, Task.offsetY + 66);
            sprites[7].drawFrame(g, 18, Task.offsetX + 162 - 1, Task.offsetY + 150);
        }

        npcSprites[seatCharacters[3][0]].drawFrame(g, 0, Task.offsetX + 156, Task.offsetY + bounces[3] + 102);
        if (bottomRightActive) {
            sprites[7].drawFrame(g, 0, Task.offsetX + 138, Task.offsetY + 180);
            sprites[7].drawFrame(g, values[3], Task.offsetX + 180, Task.offsetY + 174);
        }

    }

/*
 * Runs the automatic turn loop and hand bookkeeping of a four-seat tile game, plus the tile and
 * panel drawing used by its animations. Each seat's hand is one column of hands: rows from
 * columnSizes[seat] to 15 hold the sortable tiles and row 16 holds the tile just drawn or offered,
 * while discardPile keeps its length in element 0. playComputerTurn advances the current seat one step: it
 * draws, checks for a win, or discards through discardComputerTile and then asks findDiscardWinner,
 * findPongClaim and findKongClaim whether another seat takes the discard before play passes on.
 * finishRound closes a hand and updates the shared Task.playerState counters, and advanceRound
 * rotates the dealer and round wind. The static tables seatCharacters, upperBracket, lowerBracket and
 * pickedNpcs hold per-seat settings that pickRandomOpponents, assignSlots and loadPileRules rewrite, with
 * stageCode choosing the branch.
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
            // During the early steps, with winnerSeat 0, the sprite alternates between frames 7
            // and 8 as animStep goes from even to odd.
            if (animPhase <= 3 && winnerSeat == 0) {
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
     * frames from Task.NPC_SPEECH[seatCharacters[tileIndex][0]][colorIdx]. tileIndex has to be 0
     * to 3 because it also indexes seatCharacters.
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
        // Task.SPEECH_GLYPH_POSITIONS[c].
        Task.spriteSets[3].drawFrame(graphics, Task.NPC_SPEECH[seatCharacters[tileIndex][0]][colorIdx][0], Task.offsetX + 60, Task.offsetY + 108);
        int c = 1;
        do {
            if (c > 10) return;
            Task.spriteSets[4].drawFrame(graphics, Task.NPC_SPEECH[seatCharacters[tileIndex][0]][colorIdx][c], Task.offsetX + Task.SPEECH_GLYPH_POSITIONS[c][0], Task.offsetY + Task.SPEECH_GLYPH_POSITIONS[c][1]);
            ++c;
        } while (true);
    }

    /**
     * For frames 0 to 11, moves three pieces along the paths in Task.DRAWN_TILE_PATHS[0..2][frame], the
     * middle one being seat 0's drawn tile; from frame 12 on it draws nothing.
     */
    private void drawCounter(final Graphics graphics, final int frame) {
        if (frame < 12) {
            sprites[9].drawFrame(graphics, 5, Task.offsetX + Task.DRAWN_TILE_PATHS[0][frame][0], Task.offsetY + Task.DRAWN_TILE_PATHS[0][frame][1]);
            drawPickedCard(graphics, hands[16][0], Task.offsetX + Task.DRAWN_TILE_PATHS[1][frame][0], Task.offsetY + Task.DRAWN_TILE_PATHS[1][frame][1], 0);
            sprites[9].drawFrame(graphics, 6, Task.offsetX + Task.DRAWN_TILE_PATHS[2][frame][0], Task.offsetY + Task.DRAWN_TILE_PATHS[2][frame][1]);
        }
    }

    /**
     * Blocks through fourteen waitFrame(100L) calls, so frameTicks runs from 0 up to 14 for any
     * drawing that reads it meanwhile.
     */
    private void waitSeconds() {
        frameTicks = 0;
        int i = 0;
        while (true) {
            if (i > 13) {
                return;
            }
            GameApp.waitFrame(100L);
            ++frameTicks;
            ++i;
        }
    }

    /**
     * Copies seat settings from seatCharacters[..][0] into upperBracket and lowerBracket cells, chosen by
     * stageCode and by the codes 23 to 26 in codes[1..3]; codes[0] is never read and seat 0
     * always goes to a fixed cell. Example: stageCode 6, b23_24 true, codes[2] = 25 puts
     * seatCharacters[2][0] into lowerBracket[2][0].
     */
    private static void assignSlots(final boolean b23_24, final int[] codes) {
        if (b23_24) {
            if (stageCode == 6) {
                upperBracket[1][0] = seatCharacters[0][0];
                // No break here, so a later seat matching 23 or 24 overwrites an earlier one; the
                // stageCode 7, 9 and 10 loops keep the first match.
                for (int i = 1; i <= 3; ++i) {
                    if (codes[i] == 23 || codes[i] == 24) {
                        upperBracket[1][1] = seatCharacters[i][0];
                    } else if (codes[i] == 25) {
                        lowerBracket[2][0] = seatCharacters[i][0];
                    } else if (codes[i] == 26) {
                        lowerBracket[2][1] = seatCharacters[i][0];
                    }
                }
            } else if (stageCode == 7) {
                upperBracket[0][0] = seatCharacters[0][0];
                for (int i = 1; i <= 3; ++i) {
                    if (codes[i] == 23 || codes[i] == 24) {
                        upperBracket[0][1] = seatCharacters[i][0];
                        break;
                    }
                }
                upperBracket[0][2] = lowerBracket[2][2];
                upperBracket[0][3] = lowerBracket[2][3];
            } else if (stageCode == 9) {
                lowerBracket[1][0] = seatCharacters[0][0];
                for (int i = 1; i <= 3; ++i) {
                    if (codes[i] == 23 || codes[i] == 24) {
                        lowerBracket[1][1] = seatCharacters[i][0];
                        break;
                    }
                }
                lowerBracket[1][2] = upperBracket[1][2];
                lowerBracket[1][3] = upperBracket[1][3];
            } else if (stageCode == 10) {
                upperBracket[0][0] = seatCharacters[0][0];
                for (int i = 1; i <= 3; ++i) {
                    if (codes[i] == 23 || codes[i] == 24) {
                        upperBracket[0][1] = seatCharacters[i][0];
                        break;
                    }
                }
            }
        } else if (stageCode == 6) {
            lowerBracket[2][0] = seatCharacters[0][0];
            for (int i = 1; i <= 3; ++i) {
                if (codes[i] == 23) {
                    upperBracket[0][2] = seatCharacters[i][0];
                } else if (codes[i] == 24) {
                    upperBracket[0][3] = seatCharacters[i][0];
                } else if (codes[i] == 25 || codes[i] == 26) {
                    lowerBracket[2][1] = seatCharacters[i][0];
                }
            }
        } else if (stageCode == 7) {
            lowerBracket[1][0] = seatCharacters[0][0];
            for (int i = 1; i <= 3; ++i) {
                if (codes[i] == 23) {
                    upperBracket[0][2] = seatCharacters[i][0];
                } else if (codes[i] == 24) {
                    upperBracket[0][3] = seatCharacters[i][0];
                }
                if (codes[i] == 25 || codes[i] == 26) {
                    lowerBracket[1][1] = seatCharacters[i][0];
                }
            }
            lowerBracket[1][2] = lowerBracket[2][2];
            lowerBracket[1][3] = lowerBracket[2][3];
        }
    }

    /**
     * Sets element 0 of seats 1 to 3 from one table row picked by stageCode; seat 0 is never
     * changed, and stage codes outside 7 to 10 change nothing.
     */
    private static void loadPileRules() {
        if (stageCode == 7) {
            seatCharacters[1][0] = upperBracket[1][1];
            seatCharacters[2][0] = upperBracket[1][2];
            seatCharacters[3][0] = upperBracket[1][3];
        } else if (stageCode == 8) {
            seatCharacters[1][0] = upperBracket[0][1];
            seatCharacters[2][0] = upperBracket[0][2];
            seatCharacters[3][0] = upperBracket[0][3];
        } else if (stageCode == 9) {
            seatCharacters[1][0] = lowerBracket[2][1];
            seatCharacters[2][0] = lowerBracket[2][2];
            seatCharacters[3][0] = lowerBracket[2][3];
        } else if (stageCode == 10) {
            seatCharacters[1][0] = lowerBracket[1][1];
            seatCharacters[2][0] = lowerBracket[1][2];
            seatCharacters[3][0] = lowerBracket[1][3];
        }
    }

    /**
     * Sorts the column up to and including row 16, so the drawn tile is sorted in with the rest.
     */
    private void sortPile(final int seat, final int from) {
        this.sortColumn(seat, from, 16);
    }

    /**
     * Exchange sort, ascending, over rows from to to inclusive: each row is swapped with every
     * larger-valued... lower-valued later row, so rows 3, 1, 2 become 1, 2, 3. Passing 15 leaves
     * the drawn slot in row 16 where it is.
     */
    private void sortColumn(final int seat, final int from, final int to) {
        int row = from;
        while (row < to) {
            for (int other = row + 1; other < to + 1; ++other) {
                if (hands[row][seat] > hands[other][seat]) {
                    final int swap = hands[row][seat];
                    hands[row][seat] = hands[other][seat];
                    hands[other][seat] = swap;
                }
            }
            ++row;
        }
    }

    /**
     * Returns the first row in from..to holding value, reading arrangedHand when column is 5, or -1
     * when none matches.
     */
    private int findRow(final int column, final int value, final int from, final int to) {
        int i;
        if (column == 5) {
            i = from;
            while (i <= to) {
                if (arrangedHand[i] == value) {
                    return i;
                }
                ++i;
            }
        } else {
            i = from;
            while (i <= to) {
                if (hands[i][column] == value) {
                    return i;
                }
                ++i;
            }
        }
        return -1;
    }

    /**
     * Counts matches in from..to inclusive; column 5 reads arrangedHand, columns 0 up to 4 read
     * hands, and any other column gives 0.
     */
    private int countRows(final int column, final int value, final int from, final int to) {
        int total = 0;
        if (column == 5) {
            for (int i = from; i <= to; ++i) {
                if (arrangedHand[i] == value) {
                    ++total;
                }
            }
        } else if (column < 5 && column >= 0) {
            for (int j = from; j <= to; ++j) {
                if (hands[j][column] == value) {
                    ++total;
                }
            }
        }
        return total;
    }

    /**
     * Counts only the first run of equal entries: with wall = {5, 2, 7, 7, 3, 7} and val 7 it
     * counts rows 2 and 3, sees 3 after them and returns 2, leaving out the last 7.
     */
    private int countInLog(final int val) {
        int count = 0;
        int i = 1;
        while (i <= wall[0]) {
            if (wall[i] == val) {
                ++count;
                if (wall[i + 1] != val) {
                    return count;
                }
            }
            ++i;
        }
        return count;
    }

    /**
     * One step for the current seat. Each call does one of these: draw into row 16, try to win, or
     * discard and hand the turn on. awaitingDiscard and flowerDrawn carry state between calls.
     */
    private void playComputerTurn() {
        // A drawn value above 39 sets flowerDrawn and returns with awaitingDiscard 1; this next call clears flowerDrawn
        // and then falls through to awaitingDiscard = 0 at the end, so the call after that draws a
        // replacement tile.
        if (this.flowerDrawn) {
            this.flowerDrawn = false;
        }
        else {
            if (this.awaitingDiscard == 0) {
                this.awaitingDiscard = 1;
                this.hands[16][this.currentColumn] = this.drawPoolTile();
                this.cardValue = this.hands[16][this.currentColumn];
                if (this.hands[16][this.currentColumn] > 39) {
                    ++flowers[0][this.currentColumn];
                    flowers[flowers[0][this.currentColumn]][this.currentColumn] = this.hands[16][this.currentColumn];
                    this.flowerDrawn = true;
                    if (flowers[0][this.currentColumn] == 8) {
                        this.finishRound(this.currentColumn);
                        this.payingSeat = -1;
                        return;
                    }
                    if (canRobEighthFlower()) {
                        this.finishRound(this.currentColumn);
                        return;
                    }
                    if (this.remaining == 0) {
                        this.phase = 11;
                        this.frameTicks = 0;
                        return;
                    }
                }
                return;
            }
            else {
                // A failed random roll returns before awaitingDiscard is cleared, so the next call comes back
                // here and rolls again.
                if (isHandComplete()) {
                    if (Progress.matchOptions[0] == 0) {
                        if (GameApp.nextRandom(0, 6) == 0) {
                            this.finishRound(this.currentColumn);
                            this.payingSeat = -1;
                        }
                        return;
                    }
                    if (matchOptions[0] == 1) {
                        if (GameApp.nextRandom(0, 3) == 0) {
                            this.finishRound(this.currentColumn);
                            this.payingSeat = -1;
                        }
                        return;
                    }
                    this.finishRound(this.currentColumn);
                    this.payingSeat = -1;
                    return;
                }
                else {
                    // Returning here also leaves awaitingDiscard at 1, so the seat stays in its discard step
                    // while action 3 is handled.
                    if (this.hasKongToDeclare()) {
                        this.pendingAction = 3;
                        return;
                    }
                    if (!this.readyDeclared) {
                        Sound.stopCurrent();
                    }
                    // payingSeat keeps the discarding seat so finishRound can tell a win on a discard
                    // from one on the wall.
                    this.discardComputerTile();
                    this.lastDiscarder = this.currentColumn;
                    this.payingSeat = this.currentColumn;
                    final int discardWinner = this.findDiscardWinner();
                    boolean chowClaimed = false;
                    // Seat 0 isn't handled here because findDiscardWinner has already set phase 9
                    // for it; seats 1 to 3 win through gated random rolls.
                    if (discardWinner != -1 && discardWinner != 0) {
                        if (Progress.seatCharacters[discardWinner][5] == 1 && Progress.seatCharacters[discardWinner][1] == 1) {
                            // With flags 5 and 1 both set, six or more useful draws blocks the win
                            // entirely, exactly five wins when the roll is even, and fewer falls
                            // back to the matchOptions[0] gate.
                            if (this.countUsefulDraws(discardWinner) < 6) {
                                if (this.countUsefulDraws(discardWinner) == 5) {
                                    if (GameApp.nextRandom(0, 10) % 2 == 0) {
                                        this.finishRound(discardWinner);
                                    }
                                }
                                else if (Progress.matchOptions[0] == 0) {
                                    if (GameApp.nextRandom(0, 6) == 0) {
                                        this.finishRound(discardWinner);
                                    }
                                }
                                else if (Progress.matchOptions[0] == 1) {
                                    if (GameApp.nextRandom(0, 3) == 0) {
                                        this.finishRound(discardWinner);
                                    }
                                }
                                else {
                                    this.finishRound(discardWinner);
                                }
                            }
                        }
                        else if (GameApp.nextRandom(0, 6) == 0) {
                            this.finishRound(discardWinner);
                        }
                    }
                    // finishRound sets phase 12, so a win ends the step here with awaitingDiscard left at 1.
                    if (this.phase == 12) {
                        return;
                    }
                    final boolean pongClaimed = this.findPongClaim(discardWinner);
                    final boolean kongClaimed = this.findKongClaim(discardWinner);
                    // Parsed as (seat 3 and canPong) or no two-copy claim.
                    if (this.currentColumn == 3 && this.canPong || !pongClaimed) {
                        chowClaimed = this.findChowClaim();
                    }
                    // Any pending claim, animation or move keeps currentColumn where it is, so the
                    // turn doesn't pass.
                    if (this.canChow || this.canKong) {
                        return;
                    }
                    if (this.canPong) {
                        return;
                    }
                    if (this.canWin) {
                        return;
                    }
                    if (this.canDeclareReady) {
                        return;
                    }
                    if (pongClaimed || kongClaimed || chowClaimed) {
                        return;
                    }
                    // Hands the turn on, wrapping seat 3 back to 0, and clears the highlighted
                    // seat.
                    ++this.currentColumn;
                    this.currentColumn %= 4;
                    this.claimingSeat = -1;
                }
            }
        }
        // Reached after the flowerDrawn reset or a full pass, so the next call begins by drawing.
        this.awaitingDiscard = 0;
    }

    /**
     * Looks for another seat holding exactly two copies of the newest discard among its sortable
     * rows; the first such seat is the claimer. Seat 0 is handed to the player through phase 6.
     * Seats 1 to 3 claim only when seat 0 isn't taking the tile and no seat can win with it. It
     * also overwrites cardValue. Example: discard 12 and seat 2 holding two 12s makes seat 2 the
     * claimer, with pendingAction 1.
     */
    private boolean findPongClaim(final int discardWinner) {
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
        if (claimer != -1 && this.readySeats[claimer] == 1) {
            return false;
        }
        if (claimer == 0) {
            this.phase = 6;
            this.canPong = true;
            return true;
        }
        if (!this.canWin && claimer != -1 && discardWinner == -1) {
            // A seat with no fixed rows and flags 2 and 4 set passes on the claim.
            if (this.columnSizes[claimer] == 0 && Progress.seatCharacters[claimer][2] == 1 && Progress.seatCharacters[claimer][4] == 1) {
                return false;
            }
            this.pendingAction = 1;
            this.claimingSeat = claimer;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same test as findPongClaim but for exactly three copies, with pendingAction 2 and phase 7 for
     * seat 0. The loop has no break, so when several seats match, the highest seat number wins.
     */
    private boolean findKongClaim(final int discardWinner) {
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
        if (claimer != -1 && this.readySeats[claimer] == 1) {
            return false;
        }
        if (claimer == 0) {
            this.phase = 7;
            this.canKong = true;
            this.canPong = true;
            return true;
        }
        if (!this.canWin && claimer != -1 && discardWinner == -1) {
            if (this.columnSizes[claimer] == 0 && Progress.seatCharacters[claimer][2] == 1 && Progress.seatCharacters[claimer][4] == 1) {
                return false;
            }
            this.pendingAction = 2;
            this.claimingSeat = claimer;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Tries seats 0 to 3 in that order, skipping the discarder, so seat 0 comes first; only seat 0
     * sets canWin, and canWin is cleared first because findPongClaim and findKongClaim read it.
     */
    private int findDiscardWinner() {
        this.canWin = false;
        this.cardValue = this.discardPile[this.discardPile[0]];
        if (this.currentColumn != 0 && this.canWinWith(0, this.cardValue)) {
            this.phase = 9;
            this.canWin = true;
            return 0;
        }
        if (this.currentColumn != 1 && this.canWinWith(1, this.cardValue)) {
            return 1;
        }
        if (this.currentColumn != 2 && this.canWinWith(2, this.cardValue)) {
            return 2;
        }
        if (this.currentColumn != 3 && this.canWinWith(3, this.cardValue)) {
            return 3;
        }
        return -1;
    }

    private boolean canWinWith(final int seat, final int value) {
        // Row 16 is written before the copy is taken, so after the restore it still holds value.
        this.hands[16][seat] = value;
        // Keep a copy of the column so the check below cannot change it
        final int[] saved = new int[17];
        for (int i = 0; i <= 16; i++) {
            saved[i] = this.hands[i][seat];
        }
        boolean result = this.searchSolution(seat, this.columnSizes[seat], false);
        // Put the column back as it was before the check
        for (int i = 0; i <= 16; i++) {
            this.hands[i][seat] = saved[i];
        }
        return result;
    }

    /**
     * Ends the hand for seat winner. awaitingDiscard 0 means the win is on a discard, so the newest discard
     * goes into the winner's row 16; otherwise payingSeat -1 marks a win on a drawn tile. The column
     * is copied before scoreHand and written back after, so that column leaves this method as
     * it entered.
     */
    private void finishRound(final int winner) {
        final int[] saved = new int[17];
        if (winner != 0) {
            this.pendingAction = 5;
        }
        this.phase = 12;
        this.animationActive = true;
        if (this.awaitingDiscard == 0) {
            this.hands[16][winner] = this.discardPile[this.discardPile[0]];
            this.cardValue = this.hands[16][winner];
        }
        else {
            this.payingSeat = -1;
        }
        int i = 0;
        while (i < 17) {
            saved[i] = this.hands[i][winner];
            ++i;
        }
        this.winnerSeat = winner;
        this.currentColumn = winner;
        this.awaitingDiscard = 1;
        this.scoreHand();
        ++Task.playerState.handsWon;
        // Example: seat 0 winning on its own draw adds to playerWins and playerSelfDrawWins; seat 2
        // winning on seat 0's discard, with payingSeat 0, adds to playerDealIns.
        if (this.winnerSeat == 0) {
            ++Task.playerState.playerWins;
            if (this.payingSeat == -1) {
                ++Task.playerState.playerSelfDrawWins;
            }
        }
        else if (this.payingSeat == 0) {
            ++Task.playerState.playerDealIns;
        }
        int k = 0;
        while (k < 17) {
            this.hands[k][winner] = saved[k];
            ++k;
        }
    }

    /**
     * Counts a hand, clears dealerRepeats and passes the dealer on, so dealer 3 becomes 0. After
     * four hands handInRound goes back to 0, roundWind steps through 0 to 3 and back to 0, and
     * activeTeam goes up.
     */
    private static void advanceRound() {
        ++Task.playerState.handInRound;
        Task.playerState.dealerRepeats = 0;
        Task.playerState.dealer = (Task.playerState.dealer + 1) % 4;
        if (Task.playerState.handInRound >= 4) {
            Task.playerState.handInRound = 0;
            Task.playerState.roundWind = Task.playerState.roundWind >= 3 ? 0 : Task.playerState.roundWind + 1;
            ++Progress.activeTeam;
        }
    }

    /**
     * Discards for the current seat. Without flag 1 it sorts the hand and lets chooseDiscard pick
     * a row; otherwise, or when that pick is negative, it discards the drawn tile in row 16. The
     * drawn tile fills the emptied row. Example: row 9 holding 21 with 14 drawn pushes 21 onto
     * discardPile and puts 14 in row 9 before the re-sort.
     */
    private void discardComputerTile() {
        this.cardValue = this.hands[16][this.currentColumn];
        int discardRow = -1;
        if (Progress.seatCharacters[this.currentColumn][1] != 1) {
            this.sortColumn(this.currentColumn, this.columnSizes[this.currentColumn], 16);
            discardRow = this.chooseDiscard(this.currentColumn);
        }
        if (discardRow < 0) {
            discardRow = 16;
        }
        // Seat 0 takes the default case, so its discards aren't logged in seatDiscards.
        switch (this.currentColumn) {
            case 1: {
                this.seatDiscards[this.currentColumn][this.discardCount1] = this.hands[discardRow][this.currentColumn];
                ++this.discardCount1;
                break;
            }
            case 2: {
                this.seatDiscards[this.currentColumn][this.discardCount2] = this.hands[discardRow][this.currentColumn];
                ++this.discardCount2;
                break;
            }
            case 3: {
                this.seatDiscards[this.currentColumn][this.discardCount3] = this.hands[discardRow][this.currentColumn];
                ++this.discardCount3;
                break;
            }
            default: {
                break;
            }
        }
        this.discardPile[0] = this.discardPile[0] + 1;
        this.discardPile[this.discardPile[0]] = this.hands[discardRow][this.currentColumn];
        this.hands[discardRow][this.currentColumn] = this.hands[16][this.currentColumn];
        // awaitingDiscard 0 means the next playComputerTurn draws for whichever seat is current then.
        this.awaitingDiscard = 0;
        this.sortColumn(this.currentColumn, this.columnSizes[this.currentColumn], 15);
        // Only a seat with flag 1 that isn't yet blocked goes on: with at least one useful draw it
        // gets blocked and starts animation code 3, otherwise flag 1 is cleared.
        if (Progress.seatCharacters[this.currentColumn][1] != 1 || this.readySeats[this.currentColumn] != 0) {
            return;
        }
        if (this.countUsefulDraws(this.currentColumn) >= 1) {
            this.readySeats[this.currentColumn] = 1;
            this.animSeat = this.currentColumn;
            this.animationActive = true;
            this.animCode = 3;
            return;
        }
        Progress.seatCharacters[this.currentColumn][1] = 0;
    }

    /**
     * Shuffles the values 0 to 7 and deals them, skipping the one equal to pickedNpcs[0], into
     * pickedNpcs[1..3] and, when matchOptions[1] is 0, into four upperBracket and lowerBracket cells. The eight
     * values are distinct, so at most one is skipped and next never goes past 7. Example:
     * pickedNpcs[0] = 3 and order starting 5, 3, 0 gives pickedNpcs[1] = 5 and pickedNpcs[2] = 0.
     */
    private static void pickRandomOpponents() {
        final int[] order = { 0, 1, 2, 3, 4, 5, 6, 7 };
        int next = 0;
        GameApp.shuffle(order);
        for (int i = 1; i <= 7; ++i) {
            if (i <= 3) {
                if (order[next] != Progress.pickedNpcs[0]) {
                    Progress.pickedNpcs[i] = order[next];
                }
                else {
                    Progress.pickedNpcs[i] = order[++next];
                }
            }
            else if (Progress.matchOptions[1] == 0) {
                if (order[next] != Progress.pickedNpcs[0]) {
                    if (i == 4) {
                        Progress.upperBracket[1][2] = order[next];
                    }
                    else if (i == 5) {
                        Progress.upperBracket[1][3] = order[next];
                    }
                    else if (i == 6) {
                        Progress.lowerBracket[2][2] = order[next];
                    }
                    else if (i == 7) {
                        Progress.lowerBracket[2][3] = order[next];
                    }
                }
                else if (i == 4) {
                    Progress.upperBracket[1][2] = order[++next];
                }
                else if (i == 5) {
                    Progress.upperBracket[1][3] = order[++next];
                }
                else if (i == 6) {
                    Progress.lowerBracket[2][2] = order[++next];
                }
                else if (i == 7) {
                    Progress.lowerBracket[2][3] = order[++next];
                }
            }
            // next moves on once per slot even when matchOptions[1] blocks the table writes, so
            // those shuffled values are passed over.
            ++next;
        }
        // Overwrites all six settings of every seat from Task.CHARACTER_DEFAULTS, element 0 included, so
        // any values loadPileRules put there are replaced, and pickedNpcs[0] must already name a
        // valid row.
        int row = 0;
        while (row <= 3) {
            int col = 0;
            while (col <= 5) {
                Progress.seatCharacters[row][col] = Task.CHARACTER_DEFAULTS[Progress.pickedNpcs[row]][col];
                ++col;
            }
            ++row;
        }
    }

/*
 * Keeps tiles for four columns of a tile game in a 17-row grid and turns the selected menu option
 * into moves on them. Tile values below 30 can form runs of consecutive values, and value % 10 is
 * the rank. The top of discardPile goes to placeOrOfferChow, placeChow or findChowClaim. The first
 * two move that tile and two partners to the front of a column's free rows and grow columnSizes by
 * three. handleKey moves actionCursor over the options that the five flags canChow, canPong, canKong,
 * canDeclareReady and canWin enable, then runs the chosen one. searchSolution, wrapped by isHandComplete,
 * splits a column into groups of three and a pair and records that split in arrangedHand.
 */

    /**
     * Commits the top discard into a three-tile group at the front of the column's free rows. The
     * partners are picked by what the free rows hold below the tile.
     */
    private void placeChow(final int seat) {
        final int tile = this.discardPile[this.discardPile[0]];
        int hasGapPair = 0;
        int hasAdjacent = 0;
        for (int pos = this.columnSizes[seat]; pos < 16; ++pos) {
            final int value = this.hands[pos][seat];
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
                for (int k = this.columnSizes[seat]; k < 16; ++k) {
                    if (this.hands[k][seat] == tile - 2) {
                        // This overwrite is half of a swap: the front value moves into the
                        // partner's row, and the partner value is then written to the front row
                        // below.
                        this.hands[k][seat] = this.hands[this.columnSizes[seat]][seat];
                        break;
                    }
                }
                for (int k = this.columnSizes[seat] + 1; k < 16; ++k) {
                    if (this.hands[k][seat] == tile - 1) {
                        this.hands[k][seat] = this.hands[this.columnSizes[seat] + 1][seat];
                        break;
                    }
                }
                // The old third front value goes to the spare row before it is overwritten,
                // because the column now holds one extra tile.
                this.hands[16][seat] = this.hands[this.columnSizes[seat] + 2][seat];
                // Example: tile 15 with 13 and 14 free gives front rows 13, 15, 14 in this order.
                this.hands[this.columnSizes[seat]][seat] = tile - 2;
                this.hands[this.columnSizes[seat] + 1][seat] = tile;
                this.hands[this.columnSizes[seat] + 2][seat] = tile - 1;
            }
            else {
                // Only tile-1 was seen, so the group is built as tile-1, tile, tile+1.
                for (int k = this.columnSizes[seat]; k < 16; ++k) {
                    if (this.hands[k][seat] == tile - 1) {
                        this.hands[k][seat] = this.hands[this.columnSizes[seat]][seat];
                        break;
                    }
                }
                for (int k = this.columnSizes[seat] + 1; k < 16; ++k) {
                    if (this.hands[k][seat] == tile + 1) {
                        this.hands[k][seat] = this.hands[this.columnSizes[seat] + 1][seat];
                        break;
                    }
                }
                this.hands[16][seat] = this.hands[this.columnSizes[seat] + 2][seat];
                this.hands[this.columnSizes[seat]][seat] = tile - 1;
                this.hands[this.columnSizes[seat] + 1][seat] = tile;
                this.hands[this.columnSizes[seat] + 2][seat] = tile + 1;
            }
        }
        else {
            // No lower partner was found, so the group extends upward as tile, tile+1, tile+2.
            for (int k = this.columnSizes[seat]; k < 16; ++k) {
                if (this.hands[k][seat] == tile + 1) {
                    this.hands[k][seat] = this.hands[this.columnSizes[seat]][seat];
                    break;
                }
            }
            for (int k = this.columnSizes[seat] + 1; k < 16; ++k) {
                if (this.hands[k][seat] == tile + 2) {
                    this.hands[k][seat] = this.hands[this.columnSizes[seat] + 1][seat];
                    break;
                }
            }
            this.hands[16][seat] = this.hands[this.columnSizes[seat] + 2][seat];
            this.hands[this.columnSizes[seat]][seat] = tile + 1;
            this.hands[this.columnSizes[seat] + 1][seat] = tile;
            this.hands[this.columnSizes[seat] + 2][seat] = tile + 2;
        }
        // The three new front rows become fixed, and only the rows after them are sorted.
        this.columnSizes[seat] += 3;
        this.sortColumn(seat, this.columnSizes[seat], 16);
        this.awaitingDiscard = 1;
        // Pops the discard that is now part of the column.
        --this.discardPile[0];
        this.currentColumn = seat;
    }

    /**
     * Works out which run the top discard can complete in the column. If one run fits, it is
     * written and committed. If several fit, the partner values are listed in choices and nothing
     * is committed.
     */
    private void placeOrOfferChow(final int seat) {
        // Stays 1 unless a choice list is built, so a tile of 30 or more, or a column with no
        // partners, still goes through the commit at the end.
        int advance = 1;
        int tile;
        if ((tile = this.discardPile[this.discardPile[0]]) < 30) {
            int pairLow = 0;
            int adjLow = 0;
            int adjHigh = 0;
            int gapHigh = 0;
            for (int pos = this.columnSizes[seat]; pos < 16; ++pos) {
                final int value = this.hands[pos][seat];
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
                        ++this.choices[0];
                        this.choices[4] = tile + 2;
                    }
                    advance = 0;
                }
                else {
                    // makeRoom opens the front slot and pulls both partners up behind it; the
                    // three writes then lay the run in rising order.
                    this.makeRoom(seat, tile - 2, tile - 1);
                    this.hands[this.columnSizes[seat]][seat] = tile - 2;
                    this.hands[this.columnSizes[seat] + 1][seat] = tile - 1;
                    this.hands[this.columnSizes[seat] + 2][seat] = tile;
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
                    this.makeRoom(seat, tile - 1, tile + 1);
                    this.hands[this.columnSizes[seat]][seat] = tile - 1;
                    this.hands[this.columnSizes[seat] + 1][seat] = tile;
                    this.hands[this.columnSizes[seat] + 2][seat] = tile + 1;
                }
            }
            else if ((adjHigh & gapHigh) != 0) {
                this.makeRoom(seat, tile + 1, tile + 2);
                this.hands[this.columnSizes[seat]][seat] = tile;
                this.hands[this.columnSizes[seat] + 1][seat] = tile + 1;
                this.hands[this.columnSizes[seat] + 2][seat] = tile + 2;
            }
        }
        // Same commit as in placeChow; phase 5 follows the move.
        if (advance != 0) {
            this.columnSizes[seat] += 3;
            this.sortPile(seat, this.columnSizes[seat]);
            this.awaitingDiscard = 1;
            --this.discardPile[0];
            this.currentColumn = seat;
            this.phase = 5;
        }
    }

    // shifts the column down by one slot and moves the two given tiles next to the open slot
    private void makeRoom(final int seat, final int first, final int second) {
        // Copies each row into the one below, from row 16 up to columnSizes+1, so the front free
        // row is left duplicated for the caller to overwrite.
        for (int slot = 16; slot > this.columnSizes[seat]; --slot) {
            this.hands[slot][seat] = this.hands[slot - 1][seat];
        }
        for (int slot = this.columnSizes[seat] + 1; slot < 17; ++slot) {
            if (this.hands[slot][seat] == first) {
                // Assigning 100 ends the loop after the first hit, so only one copy of a duplicate
                // value moves; the partner row only takes the displaced value, and the caller
                // writes the three front rows.
                this.hands[slot][seat] = this.hands[this.columnSizes[seat] + 1][seat];
                slot = 100;
            }
        }
        for (int slot = this.columnSizes[seat] + 2; slot < 17; ++slot) {
            if (this.hands[slot][seat] == second) {
                this.hands[slot][seat] = this.hands[this.columnSizes[seat] + 2][seat];
                slot = 100;
            }
        }
    }

    /**
     * Replaces every value above 39 in rows 0 to 15 with a drawn tile and records the replaced
     * value for its column in flowers. Row 16 is not scanned.
     */
    private void replaceDealtFlowers() {
        boolean clean = true;
        for (int col = 0; col < 4; ++col) {
            for (int row = 0; row < 16; ++row) {
                if (this.hands[row][col] > 39) {
                    ++Progress.flowers[0][col];
                    Progress.flowers[Progress.flowers[0][col]][col] = this.hands[row][col];
                    this.hands[row][col] = this.drawPoolTile();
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
            this.replaceDealtFlowers();
        }
    }

    private void handleKey() {
        // Input 2 moves the selection down and input 5 moves it up. Input 8 confirms it.
        switch (GameApp.inputAction) {
            case 2: {
                // Wraps from 0 to 5, then skips disabled options in descending order. Each check
                // moves at most one step, so the checks chain: from 5 with only canDeclareReady set, the
                // cursor stops at 3.
                --this.actionCursor;
                if (this.actionCursor < 0) {
                    this.actionCursor = 5;
                }
                if (this.actionCursor == 4 && !this.canWin) {
                    --this.actionCursor;
                }
                if (this.actionCursor == 3 && !this.canDeclareReady) {
                    --this.actionCursor;
                }
                if (this.actionCursor == 2 && !this.canKong) {
                    --this.actionCursor;
                }
                if (this.actionCursor == 1 && !this.canPong) {
                    --this.actionCursor;
                }
                // Option 0 disabled as well leaves nothing to select, and the break leads to
                // resetting to 5.
                if (this.actionCursor == 0 && !this.canChow) {
                    break;
                }
                return;
            }
            case 5: {
                // Mirror of the downward walk. Landing on a disabled option 4 breaks out to reset
                // the selection to 5.
                ++this.actionCursor;
                if (this.actionCursor > 5) {
                    this.actionCursor = 0;
                }
                if (this.actionCursor == 0 && !this.canChow) {
                    ++this.actionCursor;
                }
                if (this.actionCursor == 1 && !this.canPong) {
                    ++this.actionCursor;
                }
                if (this.actionCursor == 2 && !this.canKong) {
                    ++this.actionCursor;
                }
                if (this.actionCursor == 3 && !this.canDeclareReady) {
                    ++this.actionCursor;
                }
                if (this.actionCursor == 4 && !this.canWin) {
                    break;
                }
                return;
            }
            case 8: {
                // The option flags are cleared before the action runs, so a handler that enables
                // an option again keeps it enabled.
                this.animSeat = 0;
                if (this.actionCursor != 5 && this.actionCursor != 3) {
                    this.animationActive = true;
                }
                this.canDeclareReady = false;
                this.canKong = false;
                this.canChow = false;
                this.canPong = false;
                this.canWin = false;
                if (this.actionCursor == 0) {
                    // placeOrOfferChow works on column 0 only. A non-zero count in choices[0] opens the
                    // choice with the first offer selected; otherwise the column moves on to
                    // chooseDiscard.
                    this.placeOrOfferChow(0);
                    if (this.choices[0] != 0) {
                        this.choice = 1;
                    }
                    else {
                        this.choice = -1;
                    }
                    this.animCode = 0;
                    if (this.choice == -1) {
                        this.chooseDiscard(this.currentColumn);
                        // When the current column's flag at index 1 is 1, option 3 is enabled
                        // again and the frame waits 100 ms.
                        if (Progress.seatCharacters[this.currentColumn][1] == 1) {
                            this.canDeclareReady = true;
                            GameApp.waitFrame(100L);
                        }
                    }
                }
                else {
                    if (this.actionCursor == 5 && this.awaitingDiscard == 0) {
                        // Only when no group is pending does option 5 hand the turn on, cycling 0,
                        // 1, 2, 3, 0.
                        this.currentColumn = ((this.currentColumn >= 3) ? 0 : (this.currentColumn + 1));
                    }
                    else if (this.actionCursor == 1) {
                        this.addPong(0);
                        this.animCode = 1;
                        this.chooseDiscard(this.currentColumn);
                        if (Progress.seatCharacters[this.currentColumn][1] == 1) {
                            this.canDeclareReady = true;
                            GameApp.waitFrame(100L);
                        }
                    }
                    else if (this.actionCursor == 2 && this.awaitingDiscard == 0) {
                        this.claimKong(0);
                        this.animCode = 2;
                    }
                    else if (this.actionCursor == 2 && this.awaitingDiscard == 1) {
                        this.declareKong(0);
                        this.animCode = 7;
                    }
                    else if (this.actionCursor == 3 && this.awaitingDiscard == 1) {
                        this.isHintShown = true;
                        this.scanFirstColumn();
                        // When column 0's entry for the cursor's tile has a zero in cardTable, the
                        // cursor steps back row by row. It wraps from columnSizes[0] to 16 and
                        // stops at the first tile with a positive entry, giving up after 17 steps.
                        if (this.cardTable[this.hands[this.cursor][0]][0] == 0) {
                            for (int step = 0; step <= 16; ++step) {
                                this.cursor = ((this.cursor > this.columnSizes[0]) ? (this.cursor - 1) : 16);
                                if (this.cardTable[this.hands[this.cursor][0]][0] > 0) {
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
                    if (this.actionCursor == 4) {
                        Sound.stopCurrent();
                        Progress.sounds[2].play(1);
                        if (Task.vibrationOn) {
                            Sound.vibrate(1200);
                        }
                        // animCode is 8 when a group is pending and 4 otherwise; finishRound is
                        // called for column 0.
                        this.animCode = ((this.awaitingDiscard == 1) ? 8 : 4);
                        this.finishRound(0);
                    }
                }
                this.actionCursor = 5;
                this.actionBarSlide = 5;
                return;
            }
            default: {
                return;
            }
        }
        this.actionCursor = 5;
    }

    /**
     * Lists in kongValues the values of the current column that qualify for a four. It checks
     * free rows where countRows from that row to 16 returns 4, and fixed equal triples whose value
     * gives countRows 1 over the free rows.
     */
    private boolean collectKongValues() {
        if (this.remaining == 0) {
            return false;
        }
        this.kongValues[0] = 0;
        boolean found = false;
        for (int pos = this.columnSizes[this.currentColumn]; pos <= 14; ++pos) {
            if (this.countRows(this.currentColumn, this.hands[pos][this.currentColumn], pos, 16) == 4) {
                found = true;
                ++this.kongValues[0];
                this.kongValues[this.kongValues[0]] = this.hands[pos][this.currentColumn];
            }
        }
        // Fixed rows come in threes, so stepping by 3 visits the start of each fixed group.
        for (int pos = 0; pos < this.columnSizes[this.currentColumn]; pos += 3) {
            if (this.hands[pos][this.currentColumn] == this.hands[pos + 1][this.currentColumn] && this.hands[pos][this.currentColumn] == this.hands[pos + 2][this.currentColumn] && this.countRows(this.currentColumn, this.hands[pos][this.currentColumn], this.columnSizes[this.currentColumn], 16) == 1) {
                found = true;
                ++this.kongValues[0];
                this.kongValues[this.kongValues[0]] = this.hands[pos][this.currentColumn];
            }
        }
        return found;
    }

    /**
     * Same tests as collectKongValues but stops at the first hit and records nothing. The free-row
     * test always counts over the whole free range.
     */
    private boolean hasKongToDeclare() {
        if (this.remaining == 0) {
            return false;
        }
        for (int pos = this.columnSizes[this.currentColumn]; pos <= 14; ++pos) {
            if (this.countRows(this.currentColumn, this.hands[pos][this.currentColumn], this.columnSizes[this.currentColumn], 16) == 4) {
                return true;
            }
        }
        for (int pos = 0; pos < this.columnSizes[this.currentColumn]; pos += 3) {
            if (this.hands[pos][this.currentColumn] == this.hands[pos + 1][this.currentColumn] && this.hands[pos][this.currentColumn] == this.hands[pos + 2][this.currentColumn] && this.countRows(this.currentColumn, this.hands[pos][this.currentColumn], this.columnSizes[this.currentColumn], 16) == 1) {
                return true;
            }
        }
        return false;
    }

    // runs the solution search on a copy so the column is left unchanged
    private boolean isHandComplete() {
        // searchSolution reorders and overwrites rows, so all 17 rows, including spare row 16, are
        // restored afterwards; arrangedHand is not restored and keeps the split found.
        final int[] saved = new int[17];
        for (int row = 0; row <= 16; ++row) {
            saved[row] = this.hands[row][this.currentColumn];
        }
        final boolean complete = this.searchSolution(this.currentColumn, this.columnSizes[this.currentColumn], false);
        for (int row = 0; row <= 16; ++row) {
            this.hands[row][this.currentColumn] = saved[row];
        }
        return complete;
    }

    /**
     * Tests whether the top discard, when below 30, would give the next column (cyclic) a run. If
     * so, it enables option 0 or records a pending action for that column.
     */
    private boolean findChowClaim() {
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
            final int value = this.hands[k][neighbor];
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
        // Column 3's neighbor is column 0, the column handleKey acts on; setting canChow enables
        // option 0 there, which runs placeOrOfferChow(0).
        if (this.currentColumn == 3) {
            if (this.readyDeclared) {
                return false;
            }
            this.phase = 8;
            this.canChow = true;
            return true;
        }
        else {
            // Here the neighbor is currentColumn + 1. It is refused when it already holds the same
            // tile, when its flags at indexes 2 and 4 are both 1, or when readySeats marks it.
            if (matchesTile == 0) {
                if (this.currentColumn != 3 && Progress.seatCharacters[(this.currentColumn + 1) % 4][2] == 1 && Progress.seatCharacters[(this.currentColumn + 1) % 4][4] == 1) {
                    return false;
                }
                if (this.readySeats[(this.currentColumn + 1) % 4] == 1) {
                    return false;
                }
                this.pendingAction = 4;
                this.claimingSeat = this.currentColumn + 1;
                return true;
            }
            return false;
        }
    }

    /**
     * Looks for a column whose flowers count is 7 while column 0 holds the eighth entry, stores
     * it in winnerSeat and resets payingSeat.
     */
    private boolean canRobEighthFlower() {
        for (int seat = 0; seat < 4; ++seat) {
            if (Progress.flowers[0][seat] == 7) {
                if (Progress.flowers[0][0] != 1) {
                    return false;
                }
                this.winnerSeat = seat;
                this.payingSeat = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the countRows results for -10 and -11 over every column's fixed rows and returns true
     * when they reach 4 in total.
     */
    private boolean hasFourKongs() {
        int total = 0;
        for (int col = 0; col < 4; ++col) {
            total += this.countRows(col, KONG_MARK, 0, this.columnSizes[col]) + this.countRows(col, CONCEALED_KONG_MARK, 0, this.columnSizes[col]);
        }
        if (total >= 4) {
            return true;
        }
        return false;
    }

    // recursively tries to split the column from the given row into a pair and groups of three,
    // recording the found arrangement in arrangedHand
    private boolean searchSolution(final int seat, int row, final boolean pairTaken) {
        // Success without splitting: eight recorded values in this column, seven with any column
        // having recorded exactly one, or the -10/-11 counts over the fixed rows reaching 4.
        if (Progress.flowers[0][seat] == 8) {
            return true;
        }
        if (Progress.flowers[0][seat] == 7 && (Progress.flowers[0][0] == 1 || Progress.flowers[0][1] == 1 || Progress.flowers[0][2] == 1 || Progress.flowers[0][3] == 1)) {
            return true;
        }
        if (this.countRows(seat, KONG_MARK, 0, this.columnSizes[seat]) + this.countRows(seat, CONCEALED_KONG_MARK, 0, this.columnSizes[seat]) == 4) {
            return true;
        }
        this.sortPile(seat, row);
        // The pair is only tried while no pair is taken (pairTaken false). row + 2 == 17 means the
        // pair is rows 15 and 16, with nothing after it. Otherwise the rest must split with
        // pairTaken true.
        if (!pairTaken && this.hands[row][seat] == this.hands[row + 1][seat] && (row + 2 == 17 || this.searchSolution(seat, row + 2, true))) {
            this.arrangedHand[15] = this.hands[row][seat];
            this.arrangedHand[16] = this.hands[row][seat];
            return true;
        }
        if (row < 15 && this.hands[row][seat] == this.hands[row + 1][seat] && this.hands[row][seat] == this.hands[row + 2][seat]) {
            // A group starting at row 14 takes rows 14 to 16; this is the last group, stored in
            // slots 12 to 14.
            if (row == 14) {
                this.arrangedHand[14] = (this.arrangedHand[13] = (this.arrangedHand[12] = this.hands[row][seat]));
                return true;
            }
            if (this.searchSolution(seat, row + 3, pairTaken)) {
                // After a front pair, every group sits two rows later than its slot: rows 2 to 4
                // fill arrangedHand 0 to 2, keeping 15 and 16 for the pair.
                if (pairTaken) {
                    this.arrangedHand[row - 2] = this.hands[row][seat];
                    this.arrangedHand[row - 1] = this.hands[row][seat];
                    this.arrangedHand[row] = this.hands[row][seat];
                }
                else {
                    this.arrangedHand[row] = this.hands[row][seat];
                    this.arrangedHand[row + 1] = this.hands[row][seat];
                    this.arrangedHand[row + 2] = this.hands[row][seat];
                }
                return true;
            }
        }
        if (this.hands[row][seat] < 30) {
            // Looks for value+1 and value+2 anywhere after this row; rank bounds are not checked,
            // so the pair of values found decides the run.
            final int firstSlot = this.findRow(seat, this.hands[row][seat] + 1, row + 1, 16);
            final int secondSlot = this.findRow(seat, this.hands[row][seat] + 2, row + 1, 16);
            if (firstSlot != -1 && secondSlot != -1) {
                if (row == 14) {
                    this.arrangedHand[12] = this.hands[row][seat];
                    this.arrangedHand[13] = this.hands[row][seat] + 1;
                    this.arrangedHand[14] = this.hands[row][seat] + 2;
                    return true;
                }
                // Swaps both partners next to the current row so the run takes rows row to row+2
                // before the rest is searched. The swaps stay in place if the search fails.
                this.hands[firstSlot][seat] = this.hands[row + 1][seat];
                this.hands[row + 1][seat] = this.hands[row][seat] + 1;
                this.hands[secondSlot][seat] = this.hands[row + 2][seat];
                this.hands[row + 2][seat] = this.hands[row][seat] + 2;
                if (this.searchSolution(seat, row + 3, pairTaken)) {
                    if (pairTaken) {
                        this.arrangedHand[row - 2] = this.hands[row][seat];
                        this.arrangedHand[row - 1] = this.hands[row][seat] + 1;
                        this.arrangedHand[row] = this.hands[row][seat] + 2;
                    }
                    else {
                        this.arrangedHand[row] = this.hands[row][seat];
                        this.arrangedHand[row + 1] = this.hands[row][seat] + 1;
                        this.arrangedHand[row + 2] = this.hands[row][seat] + 2;
                    }
                    return true;
                }
            }
        }
        return false;
    }

/*
 * Chooses which tile value a player gives up, and counts the draws that would complete a hand.
 * Tiles are integer values stored column-wise in hands, one column per player 0..3, and rows from
 * columnSizes[p] to 16 are that player's live tiles. chooseDiscard sorts a copy of those values
 * and marks groups among them. It sets flags in seatCharacters and returns the row of a tile with
 * the lowest mark. countUsefulDraws tries each nearby value in row 16 through searchSolution, and
 * scanFirstColumn repeats that for every possible discard of player 0. Both change hands for each
 * trial and restore it from a saved copy afterwards.
 */

	private int chooseDiscard(int seat) {
		// Number of live tiles in rows columnSizes[seat]..16 inclusive, e.g. 13 when the column
		// starts at row 4.
		int tileCount = 17 - columnSizes[seat];
		int[] marks = new int[tileCount];
		int[] values = new int[tileCount];
		int[] tripletsUpMarks = new int[tileCount];
		int[] trialValues = new int[tileCount];
		int[] savedValues = new int[tileCount];
		int bestScore = 0;
		int scoreTripletsUp = 0;
		int bestOrder = 0;

		for (int z = columnSizes[seat]; z <= 16; z++) {
			values[z - columnSizes[seat]] = hands[z][seat];
		}

		// sortRange sorts values in place, so sortedValues is the same array; savedValues keeps
		// these sorted values so that each trial can reload trialValues from them.
		int[] sortedValues = sortRange(values, columnSizes[seat] - columnSizes[seat],
				17 - 1 - columnSizes[seat]);

		for (int z = columnSizes[seat]; z <= 16; z++) {
			trialValues[z - columnSizes[seat]] = sortedValues[z - columnSizes[seat]];
		}

		for (int z = columnSizes[seat]; z <= 16; z++) {
			savedValues[z - columnSizes[seat]] = sortedValues[z - columnSizes[seat]];
		}

		// four orders of grouping are scored; the best one is kept
		marks = markSequencesUp(sortedValues, marks);
		// Runs are marked first here, then triplets and pairs only on tiles still at 0, so the
		// order decides which tiles a group may claim. The score of an order is the sum of its
		// marks.
		marks = markTriplets(sortedValues, marks);

		for (int eachTile = 0; eachTile < tileCount; eachTile++) {
			bestScore += marks[eachTile];
		}

		tripletsUpMarks = markTriplets(trialValues, tripletsUpMarks);
		tripletsUpMarks = markSequencesUp(trialValues, tripletsUpMarks);

		for (int eachTile = 0; eachTile < tileCount; eachTile++) {
			scoreTripletsUp += tripletsUpMarks[eachTile];
		}

		// Only a strictly greater score replaces the best, so on a tie the earlier order is kept;
		// bestOrder records the winning order, 0 to 3.
		if (scoreTripletsUp > bestScore) {
			bestScore = scoreTripletsUp;
			bestOrder = 1;
		}

		int scoreDown = 0;
		int[] downMarks = new int[tileCount];

		for (int z = columnSizes[seat]; z <= 16; z++) {
			trialValues[z - columnSizes[seat]] = savedValues[z - columnSizes[seat]];
		}

		downMarks = markSequencesDown(trialValues, downMarks);
		downMarks = markTriplets(trialValues, downMarks);

		for (int eachTile = 0; eachTile < tileCount; eachTile++) {
			scoreDown += downMarks[eachTile];
		}

		if (scoreDown > bestScore) {
			bestScore = scoreDown;
			bestOrder = 2;
		}

		int scoreTripletsDown = 0;
		int tripletsDownMarks[] = new int[tileCount];

		for (int z = columnSizes[seat]; z <= 16; z++) {
			trialValues[z - columnSizes[seat]] = savedValues[z - columnSizes[seat]];
		}

		tripletsDownMarks = markTriplets(trialValues, tripletsDownMarks);
		tripletsDownMarks = markSequencesDown(trialValues, tripletsDownMarks);

		for (int eachTile = 0; eachTile < tileCount; eachTile++) {
			scoreTripletsDown += tripletsDownMarks[eachTile];
		}

		if (scoreTripletsDown > bestScore) {
			bestOrder = 3;
		}

		// For a nonzero choice the winning marking is rebuilt on a fresh array; for order 0, marks
		// already holds it.
		if (bestOrder != 0) {
			marks = new int[tileCount];

			for (int z = columnSizes[seat]; z <= 16; z++) {
				sortedValues[z - columnSizes[seat]] = savedValues[z - columnSizes[seat]];
			}

			switch (bestOrder) {
				case 0:
					marks = markSequencesUp(sortedValues, marks);
					marks = markTriplets(sortedValues, marks);
					break;

				case 1:
					marks = markTriplets(sortedValues, marks);
					marks = markSequencesUp(sortedValues, marks);
					break;

				case 2:
					marks = markSequencesDown(sortedValues, marks);
					marks = markTriplets(sortedValues, marks);
					break;

				case 3:
					marks = markTriplets(sortedValues, marks);
					marks = markSequencesDown(sortedValues, marks);
					break;

				default:
					break;
			}
		}

		// Weaker groups are added only on tiles still at 0: adjacent pairs get 2, and edge or
		// one-gap pairs get 1.
		marks = markGapPairs(sortedValues, marks);
		marks = markEdgeBlocks(sortedValues, marks);

		// freq[k] counts the tiles with mark k; marks range from 0 to 6, so seven slots are
		// enough.
		int[] freq = new int[7];

		for (int eachTile = 0; eachTile < tileCount; eachTile++) {
			freq[marks[eachTile]]++;
		}

		// freq[0..3] counts the tiles outside complete groups (marks 4, 5 and 6). With two such
		// tiles, flag 1 is set; with five and freq[3]==4 (two pairs and one loose tile), flag 1 is
		// set as well.
		if (freq[0] + freq[1] + freq[2] + freq[3] <= 8) {
			if (freq[0] + freq[1] + freq[2] + freq[3] == 2) {
				seatCharacters[seat][1] = 1;
			} else if (freq[0] + freq[1] + freq[2] + freq[3] == 5) {
				if (freq[3] == 4) {
					seatCharacters[seat][1] = 1;
				} else if ((freq[3] == 2) && (freq[2] >= 2)) {
					seatCharacters[seat][1] = 1;
				} else if ((freq[3] == 2) && (freq[1] >= 2)) {
					seatCharacters[seat][1] = 1;
				} else if ((freq[3] == 2) || (freq[1] + freq[2] >= 2)) {
					seatCharacters[seat][2] = 1;
				}
			} else if (freq[0] + freq[1] + freq[2] + freq[3] == 8
					&& ((freq[3] == 6)
							|| ((freq[3] == 4) && (freq[2] >= 2))
							|| ((freq[3] == 4) && (freq[1] >= 2))
							|| ((freq[3] == 2) && (freq[2] + freq[1] >= 4)))) {
				seatCharacters[seat][2] = 1;
			}
		}

		// sortByWeight orders the values by mark, highest first, and reorders marks with them, so
		// the last entry has the lowest mark; findRow turns that value back into a row of the
		// column.
		sortedValues = sortByWeight(sortedValues, marks);
		int desiredIndex = findRow(seat, sortedValues[tileCount - 1], columnSizes[seat], 16);
		boolean keepChoice = true;
		// The choice is reconsidered only when this player's entry 3 is set and some other player
		// has flag 1.
		if (seatCharacters[seat][3] == 1) {
			for (int j = 0; j <= 3; j++) {
				if (j != seat && seatCharacters[j][1] == 1) {
					keepChoice = false;
					break;
				}
			}
		}

		if (keepChoice) {
			return desiredIndex;
		}

		// tiles already held by the other players that are flagged
		int[] seenInFlagged = new int[37];
		int flaggedEntries = 0;

		for (int other = 0; other <= 3; other++) {
			if (other != seat && seatCharacters[other][1] == 1) {
				switch (other) {
					case 0:
						for (int c = 0; c < discardCount0; c++) {
							seenInFlagged[seatDiscards[other][c]] = 1;
							flaggedEntries++;
						}
						break;

					case 1:
						for (int c = 0; c < discardCount1; c++) {
							seenInFlagged[seatDiscards[other][c]] = 1;
							flaggedEntries++;
						}
						break;

					case 2:
						for (int c = 0; c < discardCount2; c++) {
							seenInFlagged[seatDiscards[other][c]] = 1;
							flaggedEntries++;
						}
						break;

					case 3:
						for (int c = 0; c < discardCount3; c++) {
							seenInFlagged[seatDiscards[other][c]] = 1;
							flaggedEntries++;
						}
						break;

					default:
						break;
				}
			}
		}

		int[] flaggedValues = new int[flaggedEntries];
		int flaggedValueCount = 0;

		for (int value = 0; value < 37; value++) {
			if (seenInFlagged[value] == 1) {
				flaggedValues[flaggedValueCount] = value;
				flaggedValueCount++;
			}
		}

		boolean choiceNotFlagged = true;

		for (int h = 0; h < flaggedValueCount; h++) {
			if (flaggedValues[h] == hands[desiredIndex][seat]) {
				choiceNotFlagged = false;
				break;
			}
		}

		// If the chosen tile is not among those values, the tiles are scanned from the lowest mark
		// up, and the first one that is among them becomes the choice. If none is, desiredIndex
		// stays as it was.
		if (choiceNotFlagged) {
			boolean notfound = true;

			for (int z = tileCount - 1; z >= 0; z--) {
				for (int h = 0; h < flaggedValueCount; h++) {
					if (flaggedValues[h] == sortedValues[z]) {
						notfound = false;
						break;
					}
				}

				if (!notfound) {
					desiredIndex = findRow(seat, sortedValues[z], columnSizes[seat], 16);
					break;
				}
			}
		}
		return desiredIndex;
	}

	// marks: 6 triplet of values from 30 up, 5 other triplet, 3 pair
	private static int[] markTriplets(int[] values, int[] marks)
	{
		// Sorted input keeps equal values adjacent. Example: [7,7,7,31,31,31,32,32] gives
		// [5,5,5,6,6,6,3,3].
		for (int z = 0; z < values.length; z++) {
			if ((z <= values.length - 3) && (marks[z] == 0) && (marks[z + 1] == 0)
					&& (marks[z + 2] == 0) && (values[z] == values[z + 1])
					&& (values[z] == values[z + 2]) && (values[z] >= 3 * 10)) {
				marks[z] = 6;
				marks[z + 1] = 6;
				marks[z + 2] = 6;
			} else if ((z <= values.length - 3) && (marks[z] == 0)
					&& (marks[z + 1] == 0) && (marks[z + 2] == 0)
					&& (values[z] == values[z + 1]) && (values[z] == values[z + 2])) {
				marks[z] = 5;
				marks[z + 1] = 5;
				marks[z + 2] = 5;
			} else if ((z <= values.length - 2) && (marks[z] == 0)
					&& (marks[z + 1] == 0) && (values[z] == values[z + 1])) {
				marks[z] = 3;
				marks[z + 1] = 3;
			}
		}

		return marks;
	}

	// marks runs of three consecutive values with 4, searching upwards
	private int[] markSequencesUp(int[] values, int[] marks)
	{
		int secondPos = 0;
		int thirdPos = 0;
		int secondCount = 0;
		int thirdCount = 0;
		boolean secondFree = false;
		boolean thirdFree = false;

		// values is sorted. For each unmarked value v below 30, copies of v+1 and v+2
		// are counted from z onward. Because the copies sit together, the first unmarked copy of
		// each is found by scanning from indexOfFrom's result. Example: [1,2,2,3] gives marks
		// [4,4,0,4].
		for (int z = 0; z < values.length - 2; z++) {
			if ((marks[z] == 0) && (values[z] < 3 * 10)) {
				secondFree = false;
				thirdFree = false;
				secondCount = countMatches(values, values[z] + 1, z, values.length - 2);
				thirdCount = countMatches(values, values[z] + 2, z, values.length - 1);

				if ((secondCount >= 1) && (thirdCount >= 1)) {
					secondPos = indexOfFrom(values, values[z] + 1, z, values.length - 2);
					thirdPos = indexOfFrom(values, values[z] + 2, z, values.length - 1);

					for (int pos = secondPos; pos < secondPos + secondCount; pos++) {
						if (marks[pos] == 0) {
							secondPos = pos;
							secondFree = true;
							break;
						}
					}

					for (int pos = thirdPos; pos < thirdPos + thirdCount; pos++) {
						if (marks[pos] == 0) {
							thirdPos = pos;
							thirdFree = true;
							break;
						}
					}

					if (secondFree && thirdFree) {
						marks[z] = 4;
						marks[secondPos] = 4;
						marks[thirdPos] = 4;
					}
				}
			}
		}

		return marks;
	}

	// marks runs of three consecutive values with 4, searching downwards
	private int[] markSequencesDown(int[] values, int[] marks)
	{
		int secondPos = 0;
		int thirdPos = 0;
		int secondCount = 0;
		int thirdCount = 0;
		boolean secondFree = false;
		boolean thirdFree = false;

		// This mirrors markSequencesUp from the top: v-1 is sought from z-1 down to 1 and v-2 from
		// z-2 down to 0, taking the highest unmarked copy, so [1,2,2,3] gives [4,0,4,4].
		for (int z = values.length - 1; z > 1; z--) {
			if ((marks[z] == 0) && (values[z] < 3 * 10)) {
				secondFree = false;
				thirdFree = false;
				secondCount = countMatchesReverse(values, values[z] - 1, z - 1, 1);
				thirdCount = countMatchesReverse(values, values[z] - 2, z - 2, 0);

				if ((secondCount >= 1) && (thirdCount >= 1)) {
					secondPos = lastIndexOfFrom(values, values[z] - 1, z - 1, 1);
					thirdPos = lastIndexOfFrom(values, values[z] - 2, z - 2, 0);

					for (int pos = secondPos; pos > secondPos - secondCount; pos--) {
						if (marks[pos] == 0) {
							secondPos = pos;
							secondFree = true;
							break;
						}
					}

					for (int pos = thirdPos; pos > thirdPos - thirdCount; pos--) {
						if (marks[pos] == 0) {
							thirdPos = pos;
							thirdFree = true;
							break;
						}
					}

					if (secondFree && thirdFree) {
						marks[z] = 4;
						marks[secondPos] = 4;
						marks[thirdPos] = 4;
					}
				}
			}
		}

		return marks;
	}

	// marks two consecutive middle values with 2
	private int[] markGapPairs(int[] values, int[] marks)
	{
		int partnerPos = 0;
		int partnerCount = 0;
		boolean partnerFree = false;

		// Only values below 30 whose last digit is 1 to 6 start a pair with v+1, e.g. unmarked 14
		// and 15 both become 2; pairs starting at digit 0 or 7 are left to markEdgeBlocks.
		for (int z = 0; z < values.length - 1; z++) {
			if ((marks[z] == 0) && (values[z] < 3 * 10)
					&& (values[z] % 10 > 0) && (values[z] % 10 < 7)) {
				partnerFree = false;

				if ((partnerCount = countMatches(values, values[z] + 1, z, values.length - 1)) >= 1) {
					partnerPos = indexOfFrom(values, values[z] + 1, z, values.length - 1);

					for (int pos = partnerPos; pos < partnerPos + partnerCount; pos++) {
						if (marks[pos] == 0) {
							partnerPos = pos;
							partnerFree = true;
							break;
						}
					}

					if (partnerFree) {
						marks[z] = 2;
						marks[partnerPos] = 2;
					}
				}
			}
		}

		return marks;
	}

	// marks edge pairs and pairs with one value missing in between with 1
	private int[] markEdgeBlocks(int[] values, int[] marks)
	{
		int partnerPos = 0;
		int partnerCount = 0;
		boolean partnerFree = false;

		for (int z = 0; z < values.length - 1; z++) {
			if (marks[z] == 0) {
				// Digit 0 or 7 first looks for v+1. Only digit 0 falls back to v+2, and only when
				// no copy of v+1 exists at all; if copies exist but all are marked, the tile is
				// skipped.
				if (((values[z] < 3 * 10) && (values[z] % 10 == 0)) || (values[z] % 10 == 7)) {
					partnerFree = false;

					if ((partnerCount = countMatches(values, values[z] + 1, z, values.length - 1)) >= 1) {
						partnerPos = indexOfFrom(values, values[z] + 1, z, values.length - 1);

						for (int pos = partnerPos; pos < partnerPos + partnerCount; pos++) {
							if (marks[pos] == 0) {
								partnerPos = pos;
								partnerFree = true;
								break;
							}
						}

						if (!partnerFree) {
							continue;
						}
					} else {
						if (values[z] % 10 != 0
								|| (partnerCount = countMatches(values, values[z] + 2, z, values.length - 1)) < 1) {
							continue;
						}

						partnerPos = indexOfFrom(values, values[z] + 2, z, values.length - 1);

						for (int pos = partnerPos; pos < partnerPos + partnerCount; pos++) {
							if (marks[pos] == 0) {
								partnerPos = pos;
								partnerFree = true;
								break;
							}
						}

						if (!partnerFree) {
							continue;
						}
					}
				} else {
					// Other values below 30 with last digit 1 to 6 pair only with v+2, e.g. 23 and
					// 25 both become 1.
					if (values[z] >= 3 * 10 || values[z] % 10 >= 7) {
						continue;
					}

					partnerFree = false;

					if ((partnerCount = countMatches(values, values[z] + 2, z, values.length - 1)) < 1) {
						continue;
					}

					partnerPos = indexOfFrom(values, values[z] + 2, z, values.length - 1);

					for (int pos = partnerPos; pos < partnerPos + partnerCount; pos++) {
						if (marks[pos] == 0) {
							partnerPos = pos;
							partnerFree = true;
							break;
						}
					}

					if (!partnerFree) {
						continue;
					}
				}

				// Every branch that reaches this line has found an unmarked partner at partnerPos.
				marks[z] = 1;
				marks[partnerPos] = 1;
			}
		}

		return marks;
	}

	private static int indexOfFrom(int[] values, int value, int from, int to) {
		// Bounds from and to are inclusive; the result is -1 when value does not occur.
		int found = -1;
		for (int x = from; x <= to; x++)
			if (values[x] == value) {
				found = x;
				break;
			}
		return found;
	}

	private static int countMatches(int[] values, int value, int from, int to) {
		int count = 0; // ocurrencias
		for (int x = from; x <= to; x++)
			if (values[x] == value)
				count++;
		return count;
	}

	private static int lastIndexOfFrom(int[] values, int value, int from, int to) {
		int found = -1;
		// Scans downward from index from to index to, both inclusive; the result is -1 when value
		// does not occur.
		for (int x = from; x >= to; x--)
			if (values[x] == value) {
				found = x;
				break;
			}
		return found;
	}

	private static int countMatchesReverse(int[] values, int value, int from, int to) {
		int count = 0; // ocurrencias
		for (int x = from; x >= to; x--)
			if (values[x] == value)
				count++;
		return count;
	}

	private static int[] sortRange(int[] values, int from, int to) {
		// Exchange sort of values[from..to], both ends inclusive, into ascending order in place;
		// the returned array is values itself.
		for (int i = from; i < to; i++)
			for (int j = i + 1; j < to + 1; j++)
				if (values[i] > values[j]) {
					int temp = values[i];
					values[i] = values[j];
					values[j] = temp;
				}
		return values;
	}

	private static int[] sortByWeight(int[] values, int[] marks) {
		// Sorts marks into descending order in place and swaps values in step, so each value keeps
		// its mark; both arrays are changed.
		for (int i = values.length - 2; i >= 0; i--)
			for (int j = values.length - 1; j >= i + 1; j--)
				if (marks[i] < marks[j]) {
					int temp = marks[i];
					marks[i] = marks[j];
					marks[j] = temp;
					temp = values[i];
					values[i] = values[j];
					values[j] = temp; // aplicar a auxiliar
				}
		return values;
	}

	private int countUsefulDraws(int seat) {
		int[] winningValues = new int[15];
		int winningCount = 0;
		int unseenCopies = 0;
		int[] candidates = new int[43];
		int candidateCount = 0;

		// candidate draws: values equal or next to a tile in the hand
		for (int value = 0; value < 37; value++) {
			// Values whose last digit is 9 are never candidates. Row 16 is left out of the search
			// because each trial overwrites it.
			if (value % 10 < 9) {
				for (int c = columnSizes[seat]; c < 16; c++) {
					if (hands[c][seat] + 1 == value || hands[c][seat] == value
							|| hands[c][seat] - 1 == value) {
						candidates[candidateCount] = value;
						candidateCount++;
						// The break records each value once, even if several tiles are next to it.
						break;
					}
				}
			}
		}

		int[] savedColumn = new int[17];
		for (int c = 0; c < 17; c++)
			savedColumn[c] = hands[c][seat];

		// The column is restored before each trial, so every candidate is tested against the same
		// rows 0..15 with itself in row 16; a true result from searchSolution counts it as
		// winning.
		for (int r = 0; r < candidateCount; r++) {
			for (int c = 0; c < 17; c++)
				hands[c][seat] = savedColumn[c]; // copiar fila
			hands[16][seat] = candidates[r];
			if (searchSolution(seat, columnSizes[seat], false)) {
				winningValues[winningCount] = candidates[r];
				winningCount++;
			}
		}

		for (int c = 0; c < 17; c++)
			hands[c][seat] = savedColumn[c];

		// Winning values are recorded for candidateDiscard only once, while its count in entry 0 is
		// still 0.
		if (isHintShown && cardTable[candidateDiscard][0] == 0)
			for (int r = 0; r < winningCount; r++) {
				cardTable[candidateDiscard][r + 1] = winningValues[r];
				cardTable[candidateDiscard][0]++;
			}

		// copies of each winning tile not yet seen
		for (int r = 0; r < winningCount; r++) {
			// Each value has four copies, minus those in the discard pile and in the saved column.
			// Example: a single winning value with one discarded copy and two held copies gives 1.
			unseenCopies = unseenCopies
					+ 4
					- countMatches(discardPile, winningValues[r], 1, discardPile[0])
					- countMatches(savedColumn, winningValues[r], 0, 16);
		}
		return unseenCopies;
	}

	// tries each tile of the first hand in turn as the discard
	private void scanFirstColumn() {
		int[] savedColumn = new int[17];
		for (int c = 0; c < 17; c++)
			savedColumn[c] = hands[c][0];
		for (int r = columnSizes[0]; r < 17; r++) {
			for (int c = 0; c < 17; c++)
				hands[c][0] = savedColumn[c];
			// Row r takes row 16's tile, as if r were given up. The rows are re-sorted by
			// sortColumn, and countUsefulDraws then fills cardTable under the given-up value when
			// hints are on; its count is unused here.
			candidateDiscard = hands[r][0];
			hands[r][0] = hands[16][0];
			sortColumn(0, columnSizes[0], 15);
			countUsefulDraws(0);
		}
		// The column is left as it was found.
		for (int c = 0; c < 17; c++)
			hands[c][0] = savedColumn[c];
	}

/*
 * Scores the winner's hand and shows the result. scoreHand flattens that pile's
 * column of hands into arrangedHand, then runs a long chain of pattern checks over arrangedHand, hands,
 * flowers and earlyReady, recording a code and weight pair in scoringPatterns and patternPoints for each
 * hit. It sums the weights into a multiplier, turns that into per-pile gains and losses in
 * scoreChanges, and applies them to Task.playerState. hands, columnSizes, flowers, earlyReady,
 * winnerSeat, payingSeat, balances and pendingChanges must all be filled before scoreHand runs. The
 * static drawing helpers render numbers and the two selection panels from matchOptions and
 * optionRow.
 */

    /**
     * After rebuilding arrangedHand, the three checks at the top end scoring on their own; otherwise
     * every later check can add an event. The result is written to scoreChanges, balances,
     * pendingChanges and Task.playerState, and Task.playerState.dealerRepeats and bestMultiplier may change.
     */
    private void scoreHand() {
        for (int i = 0; i < columnSizes[winnerSeat]; ++i) {
            // Marker cells take their value from the row below (-1, -10) or the row above (-11),
            // so a marker in the top or bottom row reads past the used rows.
            if (hands[i][winnerSeat] == FACE_DOWN || hands[i][winnerSeat] == KONG_MARK) {
                arrangedHand[i] = hands[i + 1][winnerSeat];
            } else {
                if (hands[i][winnerSeat] == CONCEALED_KONG_MARK) {
                    arrangedHand[i] = hands[i - 1][winnerSeat];
                } else {
                    arrangedHand[i] = hands[i][winnerSeat];
                }
            }
        }

        searchSolution(winnerSeat, columnSizes[winnerSeat], false);
        patternCount = 0;
        // The eight-entry case, the seven-entry case with some pile holding one entry, and the
        // case of four -10/-11 markers are exclusive: each scores alone, weight 8.
        if (flowers[0][winnerSeat] == 8) {
            scoringPatterns[patternCount] = 5;
            patternPoints[patternCount] = 8;
            ++patternCount;
        } else {
            if (flowers[0][winnerSeat] == 7 && (flowers[0][0] == 1 || flowers[0][1] == 1 || flowers[0][2] == 1 || flowers[0][3] == 1)) {
                scoringPatterns[patternCount] = 4;
                patternPoints[patternCount] = 8;
                ++patternCount;
            } else {
                if (countRows(winnerSeat, KONG_MARK, 0, columnSizes[winnerSeat]) + countRows(winnerSeat, CONCEALED_KONG_MARK, 0, columnSizes[winnerSeat]) == 4) {
                    scoringPatterns[patternCount] = 10;
                    patternPoints[patternCount] = 8;
                    ++patternCount;
                } else {
                    // From here, checks are independent unless chained by else, so one hand can
                    // collect many codes.
                    if (hasNoTilesLeft()) {
                        scoringPatterns[patternCount] = 1;
                        patternPoints[patternCount] = 24;
                        ++patternCount;
                    }

                    if (earlyReady[winnerSeat][0] == 1) {
                        scoringPatterns[patternCount] = 3;
                        patternPoints[patternCount] = 16;
                        ++patternCount;
                    } else {
                        if (earlyReady[winnerSeat][1] == 1) {
                            scoringPatterns[patternCount] = 6;
                            patternPoints[patternCount] = 8;
                            ++patternCount;
                        } else if (winnerSeat != 0 ? seatCharacters[winnerSeat][1] == 1 : readyDeclared) {
                            scoringPatterns[patternCount] = 27;
                            patternPoints[patternCount] = 1;
                            ++patternCount;
                        }
                    }

                    if (isSeatWindsSet()) {
                        scoringPatterns[patternCount] = 2;
                        patternPoints[patternCount] = 16;
                        ++patternCount;
                    } else if (hasSeatSets()) {
                        scoringPatterns[patternCount] = 7;
                        patternPoints[patternCount] = 8;
                        ++patternCount;
                    }

                    if (isAllTripletSets()) {
                        scoringPatterns[patternCount] = 8;
                        patternPoints[patternCount] = 8;
                        ++patternCount;
                    } else {
                        if (hasPartialSets()) {
                            scoringPatterns[patternCount] = 14;
                            patternPoints[patternCount] = 4;
                            ++patternCount;
                        } else {
                            int tripletRuns;
                            if ((tripletRuns = countTripletRuns()) > 0) {
                                scoringPatterns[patternCount] = 28;
                                patternPoints[patternCount] = tripletRuns;
                                ++patternCount;
                            }
                        }
                    }

                    int triplets;
                    if ((triplets = countTriplets()) == 5) {
                        scoringPatterns[patternCount] = 9;
                        patternPoints[patternCount] = 8;
                        ++patternCount;
                    } else {
                        if (triplets == 4) {
                            scoringPatterns[patternCount] = 12;
                            patternPoints[patternCount] = 5;
                            ++patternCount;
                        } else {
                            if (triplets == 3) {
                                scoringPatterns[patternCount] = 20;
                                patternPoints[patternCount] = 2;
                                ++patternCount;
                            }
                        }

                        if (isAllPairs()) {
                            scoringPatterns[patternCount] = 15;
                            patternPoints[patternCount] = 4;
                            ++patternCount;
                        }
                    }

                    if (isSameSuitPattern()) {
                        scoringPatterns[patternCount] = 11;
                        patternPoints[patternCount] = 8;
                        ++patternCount;
                    } else {
                        if (isMixedSuitPattern()) {
                            scoringPatterns[patternCount] = 13;
                            patternPoints[patternCount] = 4;
                            ++patternCount;
                        }
                    }

                    if (distinctSets()) {
                        scoringPatterns[patternCount] = 21;
                        patternPoints[patternCount] = 2;
                        ++patternCount;
                    }

                    if (isRemainingEmpty()) {
                        scoringPatterns[patternCount] = 24;
                        patternPoints[patternCount] = 1;
                        ++patternCount;
                    }

                    // Fifteen used rows score code 18 with weight 1 when everyone pays, or code 17
                    // with weight 2 otherwise.
                    if (fifteenTiles()) {
                        if (payingSeat == -1) {
                            scoringPatterns[patternCount] = 18;
                            patternPoints[patternCount] = 1;
                        } else {
                            scoringPatterns[patternCount] = 17;
                            patternPoints[patternCount] = 2;
                        }

                        ++patternCount;
                    }

                    // Code 16 needs both allTriplets and payingSeat -1; either condition alone gives
                    // code 31 or 32 with weight 1.
                    if (allTriplets() && payingSeat == -1) {
                        scoringPatterns[patternCount] = 16;
                        patternPoints[patternCount] = 2;
                        ++patternCount;
                    } else if (allTriplets()) {
                        scoringPatterns[patternCount] = 31;
                        patternPoints[patternCount] = 1;
                        ++patternCount;
                    } else if (payingSeat == -1) {
                        scoringPatterns[patternCount] = 32;
                        patternPoints[patternCount] = 1;
                        ++patternCount;
                    }

                    if (countOwnFlowers() > 0) {
                        scoringPatterns[patternCount] = 29;
                        patternPoints[patternCount] = countOwnFlowers();
                        ++patternCount;
                    }

                    if (hasWindSets()) {
                        scoringPatterns[patternCount] = 19;
                        patternPoints[patternCount] = 1;
                        ++patternCount;
                    }

                    // The weight grows with dealerRepeats: 0 gives 1, 1 gives 3, 2 gives 5.
                    // dealerRepeats is incremented after use, so the payout step below sees the new
                    // value.
                    if (winnerSeat == Task.playerState.dealer || payingSeat == Task.playerState.dealer) {
                        if (Task.playerState.dealerRepeats == 0) {
                            scoringPatterns[patternCount] = 33;
                            patternPoints[patternCount] = 1;
                        } else {
                            scoringPatterns[patternCount] = 33;
                            patternPoints[patternCount] = Task.playerState.dealerRepeats * 2 + 1;
                        }

                        ++patternCount;
                        Task.playerState.dealerRepeats++;
                    }

                    if (hasPlayerWind()) {
                        scoringPatterns[patternCount] = 30;
                        patternPoints[patternCount] = 1;
                        ++patternCount;
                    }

                    if (isSeatWait()) {
                        scoringPatterns[patternCount] = 30;
                        patternPoints[patternCount] = 1;
                        ++patternCount;
                    }

                }
            }
        }
        // With no events, code 34 is stored with weight 0 and multiplier stays 0, so only
        // basePayment is paid.
        int multiplier = 0;
        if (patternCount == 0) {
            scoringPatterns[patternCount] = 34;
            patternPoints[patternCount] = 0;
        } else {
            for (int i = 0; i < patternCount; ++i) {
                multiplier += patternPoints[i];
            }

            // The total goes in the slot after the last event, and patternCount is then raised to include
            // it.
            patternPoints[patternCount] = multiplier;
        }

        ++patternCount;
        // When matchOptions[1] is nonzero, the basePayment and pointValue from the previous call are
        // reused.
        if (matchOptions[1] == 0) {
            basePayment = Task.STAKE_LEVELS[matchOptions[0]][1];
            pointValue = Task.STAKE_LEVELS[matchOptions[0]][2];
        }

        payment = basePayment;
        // Example: basePayment 100, pointValue 50 and multiplier 3 give payment 250.
        payment += multiplier * pointValue;

        // With payingSeat -1 the winner gains 3 times payment and each other pile loses
        // payment. With the numbers above that is +750 against three losses of 250, plus or
        // minus the dealerRepeats extra between the winner and the dealer's pile.
        for (int i = 0; i < 4; ++i) {
            if (i == winnerSeat) {
                scoreChanges[i] = payingSeat == -1 ? payment * 3 : payment;
                if (payingSeat == -1 && winnerSeat != Task.playerState.dealer) {
                    scoreChanges[i] += (Task.playerState.dealerRepeats * 2 + 1) * pointValue;
                }
            } else if (payingSeat == -1 || payingSeat == i) {
                scoreChanges[i] = -payment;
                if (payingSeat == -1 && i == Task.playerState.dealer) {
                    scoreChanges[i] -= (Task.playerState.dealerRepeats * 2 + 1) * pointValue;
                }
            } else {
                scoreChanges[i] = 0;
            }
        }

        // balances keeps the totals from before the change and pendingChanges keeps the changes
        // themselves, so both can be shown after playerState is updated.
        balances[0] = Task.playerState.score0;
        balances[1] = Task.playerState.score1;
        balances[2] = Task.playerState.score2;
        balances[3] = Task.playerState.score3;
        pendingChanges[0] = scoreChanges[0];
        pendingChanges[1] = scoreChanges[1];
        pendingChanges[2] = scoreChanges[2];
        pendingChanges[3] = scoreChanges[3];
        Task.playerState.score0 += scoreChanges[0];
        Task.playerState.score1 += scoreChanges[1];
        Task.playerState.score2 += scoreChanges[2];
        Task.playerState.score3 += scoreChanges[3];
        // Each total is clamped at 0 after the change, so the amounts deducted can be smaller than
        // the amounts in pendingChanges.
        if (Task.playerState.score0 < 0) {
            Task.playerState.score0 = 0;
        }

        if (Task.playerState.score1 < 0) {
            Task.playerState.score1 = 0;
        }

        if (Task.playerState.score2 < 0) {
            Task.playerState.score2 = 0;
        }

        if (Task.playerState.score3 < 0) {
            Task.playerState.score3 = 0;
        }

        // bestMultiplier keeps the largest multiplier pile 0 has scored.
        if (winnerSeat == 0 && multiplier > Task.playerState.bestMultiplier) {
            Task.playerState.bestMultiplier = multiplier;
        }

    }

    /**
     * True only for the stage pile when discardPile[0] and all four columnSizes are zero or less.
     */
    private boolean hasNoTilesLeft() {
        return winnerSeat == Task.playerState.dealer && (discardPile[0] <= 0 && columnSizes[0] <= 0 && columnSizes[1] <= 0 && columnSizes[2] <= 0 && columnSizes[3] <= 0);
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
        for (i = columnSizes[winnerSeat]; i < 15; i += 3) {
            // Unless everyone pays, a triple of cardValue is not counted.
            if (arrangedHand[i] == arrangedHand[i + 1] && arrangedHand[i] == arrangedHand[i + 2] && (payingSeat == -1 || cardValue != arrangedHand[i])) {
                ++triplets;
            }
        }

        for (i = 0; i < columnSizes[winnerSeat]; ++i) {
            if (hands[i][winnerSeat] == CONCEALED_KONG_MARK) {
                ++triplets;
            }
        }

        return triplets;
    }

    /**
     * True only when each of the five groups 0-2 through 12-14 holds one repeated value;
     * arrangedHand[15] and [16] are not checked.
     */
    private boolean isAllPairs() {
        for (int i = 0; i < 15; i += 3) {
            if (arrangedHand[i] != arrangedHand[i + 1] || arrangedHand[i] != arrangedHand[i + 2]) {
                return false;
            }
        }

        return true;
    }

    /**
     * The suit is the tens value of arrangedHand[0]. Only the odd indices 1 to 15 are compared
     * against it, and a leading tens value of 3 fails at once.
     */
    private boolean isSameSuitPattern() {
        int suit;
        if ((suit = arrangedHand[0] / 10) == 3) {
            return false;
        } else {
            for (int i = 1; i < 17; i += 2) {
                if (arrangedHand[i] / 10 != suit) {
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
            if (arrangedHand[i] < 30 && arrangedHand[i] >= 0) {
                suit = arrangedHand[i] / 10;
            }
        }

        if (suit == -1) {
            return false;
        } else {
            for (i = 0; i < 17; ++i) {
                if (arrangedHand[i] / 10 != suit && arrangedHand[i] / 10 != 3) {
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
            if (arrangedHand[i] > 29 || arrangedHand[i + 1] > 29 || arrangedHand[i + 2] > 29 || arrangedHand[i] == arrangedHand[i + 1] || arrangedHand[i] == arrangedHand[i + 2] || arrangedHand[i + 1] == arrangedHand[i + 2]) {
                return false;
            }
        }

        return true;
    }

    private boolean fifteenTiles() {
        return columnSizes[winnerSeat] == 15;
    }

    /**
     * Counts -11 markers over rows 0 to columnSizes inclusive; 6 used rows with two markers give
     * 2*3 == 6, so the result is true.
     */
    private boolean allTriplets() {
        if (columnSizes[winnerSeat] == 0) {
            return true;
        } else {
            int groups = 0;

            for (int i = 0; i <= columnSizes[winnerSeat]; ++i) {
                if (hands[i][winnerSeat] == CONCEALED_KONG_MARK) {
                    ++groups;
                }
            }

            return groups * 3 == columnSizes[winnerSeat];
        }
    }

    private int countOwnFlowers() {
        int matches = 0;
        int j = 0;
        // Adding 4 keeps the sum non-negative when winnerSeat is below dealer. Example: diceSeat
        // 0, winnerSeat 1, dealer 3 give 2, so entries 42 or 46 are counted.
        int ownFlower = (diceSeat + 4 + winnerSeat - Task.playerState.dealer) % 4 + 40;

        for (j = 0; j < flowers[0][winnerSeat]; ++j) {
            if (ownFlower == flowers[j + 1][winnerSeat] || ownFlower + 4 == flowers[j + 1][winnerSeat]) {
                ++matches;
            }
        }

        return matches;
    }

    /**
     * Collects which of the entry values 40 to 47 appear in the winner's list.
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
        for (j = 0; j < flowers[0][winnerSeat]; ++j) {
            if (40 == flowers[j + 1][winnerSeat]) {
                south = true;
            } else if (41 == flowers[j + 1][winnerSeat]) {
                west = 1;
            } else if (42 == flowers[j + 1][winnerSeat]) {
                north = 1;
            } else if (43 == flowers[j + 1][winnerSeat]) {
                east = 1;
            } else if (44 == flowers[j + 1][winnerSeat]) {
                spring = 1;
            } else if (45 == flowers[j + 1][winnerSeat]) {
                summer = 1;
            } else if (46 == flowers[j + 1][winnerSeat]) {
                autumn = 1;
            } else if (47 == flowers[j + 1][winnerSeat]) {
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
     * The value checked is offset from 30 by Task.playerState.roundWind.
     */
    private boolean hasPlayerWind() {
        return countRows(5, 30 + Task.playerState.roundWind, 0, 16) == 3;
    }

    /**
     * The winner's seat wind, counted from the dealer as the wind labels are: diceSeat 1 with
     * winnerSeat 2 and dealer 0 checks 33.
     */
    private boolean isSeatWait() {
        return countRows(5, 30 + (diceSeat + 4 + winnerSeat - Task.playerState.dealer) % 4, 0, 16) == 3;
    }

    private void setAnimPhase() {
        animPhase = matchOptions[0];
    }

    /**
     * All four starting totals get the same value, and handInRound, roundWind and dealer are reset to 0.
     */
    private void resetPlayerState() {
        if (matchOptions[1] == 0) {
            startingTotal = Task.STAKE_LEVELS[matchOptions[0]][0];
        }

        // When matchOptions[1] is nonzero, startingTotal keeps its previous value.
        int start = startingTotal;
        Task.playerState.score3 = start;
        Task.playerState.score2 = start;
        Task.playerState.score1 = start;
        Task.playerState.score0 = start;
        Task.playerState.handInRound = 0;
        Task.playerState.roundWind = 0;
        Task.playerState.dealer = 0;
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
            offset = (direction == 1 ? Task.SLIDE_IN_Y_OFFSETS : Task.SLIDE_OUT_Y_OFFSETS)[frame];
        }

        if (panel == 0) {
            Task.drawHeaderRow(graphics, (optionRow == 1 ? 132 : 60) + offset);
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

        // The panel 1 cursor follows optionRow: y 138 for row 1, otherwise y 66.
        int cursorY = optionRow == 1 ? 138 : 66;
        if (!animated) {
            if (panel == 0) {
                Task.spriteSets[1].drawFrame(graphics, 11, Task.offsetX + 6 + 72 * matchOptions[0], Task.offsetY + 66);
                Task.spriteSets[1].drawFrame(graphics, 11, Task.offsetX + 6 + 72 * matchOptions[1], Task.offsetY + 138);
            } else if (panel == 1) {
                Task.spriteSets[1].drawFrame(graphics, 11, Task.offsetX + 6 + 48 * matchOptions[optionRow], Task.offsetY + cursorY);
            }
        }

        Task.drawIconRow(graphics);
        // The full-screen frame 8 is drawn last so it sits over the panel.
        Task.spriteSets[0].drawFrame(graphics, 8, Task.offsetX, Task.offsetY);
    }

    /**
     * Only columns 1 and 2 of seatCharacters are zeroed, so the row index in column 0 is kept.
     */
    private void clearState() {
        for (int i = 0; i <= 3; ++i) {
            for (int j = 1; j <= 2; ++j) {
                seatCharacters[i][j] = 0;
            }
        }

        for (int i = 0; i <= 3; ++i) {
            readySeats[i] = 0;
        }

        displayMode = 0;
        stepClock = 0;
        firstMarkerFrame = 28;
        secondMarkerFrame = 28;
        setupPanelDirection = 1;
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
