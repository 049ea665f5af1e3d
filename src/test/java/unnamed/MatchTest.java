package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A match from the main menu in the trial build: opponent choice, intro, the deal, the player's
 * and the computer seats' turns, pause and resume, and a drawn hand. (The trial's end at the
 * first scores is LicenceTrialTest's.) The static helpers below serve the other Match*Test
 * classes too.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {

    static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /** Sixteen lone tiles for a computer seat: no pair, no two of a run, no suit-1 tiles, no 36. */
    static final int[] LONE = {0, 2, 4, 6, 8, 20, 22, 24, 26, 28, 30, 31, 32, 33, 34, 35};

    static Progress game;

    static Object get(String name) {
        try {
            if (GameApp.currentState instanceof Progress) {
                game = (Progress) GameApp.currentState;
            }
            Field f = Progress.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(game);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int num(String name) {
        return (Integer) get(name);
    }

    static boolean is(String name) {
        return (Boolean) get(name);
    }

    static void set(String name, Object value) throws Exception {
        Field f = Progress.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(game, value);
    }

    static int[][] grid() {
        return (int[][]) get("hands");
    }

    /** Calls one of the game's own methods on the given instance. */
    static Object call(Progress on, String name, Object... args) throws Exception {
        for (Method m : Progress.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(on, args);
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** Where the game stands, for failure messages. */
    static String where() {
        return " (" + GameApp.currentState + ", state " + Progress.state + (game == null ? ")"
                : ", phase " + num("phase") + ", seat " + num("currentColumn") + ", busy " + num("awaitingDiscard")
                        + ", offered " + offered() + ", animation " + is("animationActive") + ")");
    }

    static void until(String what, Emulator.Condition condition) throws Exception {
        assertTrue(what + where(), Emulator.waitFor(condition));
    }

    /** Presses the key, again if nothing happened within a second, until the condition holds. */
    static void press(int key, String what, Emulator.Condition condition) throws Exception {
        for (int i = 0; i < 10 && !condition.holds(); i++) {
            Emulator.key(key);
            for (int j = 0; j < 24 && !condition.holds(); j++) {
                Thread.sleep(50);
            }
        }
        assertTrue(what + where(), condition.holds());
    }

    static boolean offered() {
        return is("canChow") || is("canPong") || is("canKong") || is("canWin") || is("canDeclareReady");
    }

    /** The player's turn to discard, with nothing offered and no animation running. */
    static boolean myTurn() {
        return GameApp.currentState instanceof Progress && Progress.state == 5 && num("phase") == 5
                && num("currentColumn") == 0 && num("awaitingDiscard") == 1 && !offered() && !is("animationActive")
                && num("pendingAction") == 0;
    }

    /** The player has drawn and the code offers the given button. */
    static boolean myTurnWith(String offer) {
        return num("currentColumn") == 0 && num("awaitingDiscard") == 1 && is(offer) && !is("animationActive");
    }

    /**
     * Starts the game with its sound switched off, as the settings allow: MicroEmulator restarts a
     * looping tune from Java Sound's event thread, and rewinding that tune from the game's thread
     * at the same moment can deadlock the sequencer. The cues asked for still show in
     * Sound.current.
     */
    static void startSilent(String jad) throws Exception {
        Sound.setPaused(true);
        Emulator.startGame(jad);
        until("the title", () -> GameApp.currentState instanceof Task && Task.playerState != null);
        Task.soundOn = false;
    }

    /** Starts the game and plays from the main menu to the player's first discard. */
    static void newMatch(String jad) throws Exception {
        startSilent(jad);
        press(FIRE, "the main menu", () -> GameApp.currentState instanceof MenuScreen);
        startMatch();
    }

    /** From the main menu, new game with the first options and opponent, to the player's first discard. */
    static void startMatch() throws Exception {
        press(FIRE, "the match options", () -> GameApp.currentState instanceof Progress);
        press(FIRE, "the number of opponents", () -> (Integer) get("setupStep") == 1);
        press(FIRE, "the opponent choice", () -> Progress.state == 1);
        press(FIRE, "the intro", () -> Progress.state == 2);
        press(FIRE, "the deal", () -> Progress.state == 5);
        playOn("the player's first turn", MatchTest::myTurn);
    }

    /** Stops the game's frame loop (as a hidden canvas does, without the pause menu). */
    static void hold() throws Exception {
        GameApp.runState = 2;
        Thread.sleep(400);
    }

    static void release() {
        GameApp.runState = 1;
    }

    /**
     * At the player's turn: gives the player the tiles of hand (rows 0 to 16, melds first, row 16
     * the tile to discard), the computer seats lone tiles, and fills the wall with wall. Seats 1 to
     * 3 then throw away what they draw.
     */
    static void prepare(int[] hand, int melds, int wall) throws Exception {
        hold();
        int[][] g = grid();
        int[] sizes = (int[]) get("columnSizes");
        for (int r = 0; r < 17; r++) {
            g[r][0] = hand[r];
            for (int s = 1; s < 4; s++) {
                g[r][s] = r < 16 ? LONE[r] : 0;
            }
        }
        for (int s = 0; s < 4; s++) {
            sizes[s] = s == 0 ? melds : 0;
            Progress.seatCharacters[s][1] = s == 0 ? 0 : 1;
            Progress.seatCharacters[s][2] = 0;
            ((int[]) get("readySeats"))[s] = 0;
        }
        int[] cells = (int[]) get("wall");
        cells[0] = 50;
        for (int i = 1; i <= 50; i++) {
            cells[i] = wall;
        }
        set("remaining", 40);
        set("cursor", 16);
        set("readyDeclared", false);
        set("isHintShown", false);
        release();
    }

    /**
     * Lets the hand go on until the condition holds: the player passes every claim the code
     * offers and throws the tile just drawn.
     */
    static void playOn(String what, Emulator.Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            if (myTurn() || offered() && !is("animationActive") && num("phase") != 12) {
                Emulator.key(FIRE);
            }
            Thread.sleep(300);
        }
        assertTrue(what + where(), condition.holds());
    }

    /** Moves the action cursor with the left key onto the given button, then confirms it. */
    static void choose(int button) throws Exception {
        press(LEFT, "button " + button, () -> num("actionCursor") == button);
        Emulator.key(FIRE);
    }

    /**
     * Every tile of the set, counted where it is: the wall, the hands (a kong's marker rows stand
     * for the copies they hide), the drawn tile of the seat to move, the discards and the flowers.
     */
    static int[] census() {
        int[] n = new int[48];
        int[] cells = (int[]) get("wall");
        int[] pile = (int[]) get("discardPile");
        int[][] g = grid();
        for (int i = 1; i <= cells[0]; i++) {
            n[cells[i]]++;
        }
        for (int i = 1; i <= pile[0]; i++) {
            n[pile[i]]++;
        }
        for (int s = 0; s < 4; s++) {
            for (int r = 0; r < 17; r++) {
                int v = g[r][s];
                if (r == 16 && (s != num("currentColumn") || num("awaitingDiscard") != 1)) {
                    continue;
                }
                // kongs: X, -10, X (open or added) and -1, X, -11 (concealed)
                n[v == -10 || v == -11 ? g[r - 1][s] : v == -1 ? g[r + 1][s] : v] += v == -10 || v == -1 ? 2 : 1;
            }
            for (int j = 1; j <= Progress.flowers[0][s]; j++) {
                n[Progress.flowers[j][s]]++;
            }
        }
        return n;
    }

    static void assertFullSet() {
        int[] n = census();
        for (int v = 0; v < 48; v++) {
            assertEquals("copies of tile " + v, v >= 40 ? 1 : v % 10 == 9 || v > 36 ? 0 : 4, n[v]);
        }
    }

    @Test
    public void a_opponentIsChosenAndTheMatchStarts() throws Exception {
        startSilent("joymaster.jad");
        press(FIRE, "the main menu", () -> GameApp.currentState instanceof MenuScreen);
        press(FIRE, "new game: the match options", () -> GameApp.currentState instanceof Progress);
        press(FIRE, "the number of opponents", () -> (Integer) get("setupStep") == 1);
        press(RIGHT, "two opponents", () -> Progress.matchOptions[2] == 1);
        press(FIRE, "the opponent choice", () -> Progress.state == 1);
        until("its tune", () -> Sound.current == Progress.sounds[7]);
        press(LEFT, "the next face", () -> num("selectedNpc") == 1);
        press(FIRE, "the intro", () -> Progress.state == 2);
        assertEquals(2, Progress.teamCount);
        int[] slots = (int[]) get("pickedNpcs");
        assertEquals(1, slots[0]);
        for (int s = 0; s < 4; s++) {
            assertEquals(slots[s], Progress.seatCharacters[s][0]);
            for (int t = 0; t < s; t++) {
                assertTrue("four different faces", slots[s] != slots[t]);
            }
        }
        press(FIRE, "the deal", () -> Progress.state == 5);
    }

    @Test
    public void b_dealGivesEverySeatSixteenTilesAndSetsFlowersAside() throws Exception {
        playOn("the player's first turn", MatchTest::myTurn);
        for (int s = 0; s < 4; s++) {
            for (int r = 0; r < 16; r++) {
                assertTrue("a tile, no flower, in every row", grid()[r][s] >= 0 && grid()[r][s] < 40);
            }
        }
        assertTrue("the dealer drew a seventeenth", grid()[16][0] >= 0 && grid()[16][0] < 40);
        assertFullSet();
    }

    @Test
    public void c_playerDiscardsAndTheComputerSeatsPlay() throws Exception {
        playOn("the player's turn", MatchTest::myTurn);
        press(RIGHT, "the cursor wraps to the first tile", () -> num("cursor") == 0);
        press(RIGHT, "the cursor moves", () -> num("cursor") == 1);
        press(RIGHT, "the cursor moves", () -> num("cursor") == 2);
        press(LEFT, "the cursor moves back", () -> num("cursor") == 1);
        int thrown = grid()[1][0];
        int drawn = grid()[16][0];
        Emulator.key(FIRE);
        until("the turn passes", () -> num("currentColumn") != 0);
        assertEquals(thrown, ((int[][]) get("seatDiscards"))[0][0]);
        int[] kept = new int[16];
        for (int r = 0; r < 16; r++) {
            kept[r] = grid()[r][0];
        }
        int[] sorted = kept.clone();
        Arrays.sort(sorted);
        assertArrayEquals("the drawn tile sorted into the hand", sorted, kept);
        assertTrue(Arrays.binarySearch(sorted, drawn) >= 0 || drawn == thrown);
        playOn("the three computer seats played", () -> myTurn() || num("phase") == 11 || num("phase") == 12);
        assertTrue("each seat drew and threw", num("discardCount1") + num("discardCount2") + num("discardCount3") > 0);
        if (myTurn()) {
            assertFullSet();
        }
    }

    @Test
    public void d_gamePausesWhileHiddenAndOffersItsMenuWhenShown() throws Exception {
        playOn("the player's turn", MatchTest::myTurn);
        Progress hand = game;
        Texts canvas = (Texts) GameApp.canvas;
        canvas.hideNotify();
        Thread.sleep(300);
        int ticks = num("idleTicks");
        Thread.sleep(600);
        assertEquals("no frame runs while hidden", ticks, num("idleTicks"));
        canvas.showNotify();
        until("the pause menu", () -> GameApp.currentState instanceof MenuScreen);
        Emulator.key(FIRE);
        until("back to the hand", () -> GameApp.currentState == hand);
        until("the hand goes on", () -> num("idleTicks") > ticks + 2);
    }

    @Test
    public void e_wallRunsOutInADrawnHand() throws Exception {
        playOn("the player's turn", MatchTest::myTurn);
        int drawn = Task.playerState.drawRounds;
        int dealer = Task.playerState.dealer;
        hold();
        set("remaining", 3);
        release();
        Emulator.key(FIRE);
        playOn("the wall runs out", () -> num("phase") == 11);
        assertTrue("a drawn hand counted", Task.playerState.drawRounds > drawn);
        Progress old = game;
        press(FIRE, "a new deal", () -> GameApp.currentState != old && Progress.state == 5);
        assertEquals("the dealer keeps the deal", dealer, Task.playerState.dealer);
        until("the new hand's first turn", () -> num("currentColumn") == dealer && num("awaitingDiscard") == 1);
    }
}
