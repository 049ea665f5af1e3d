package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MatchTest.FIRE;
import static unnamed.MatchTest.get;
import static unnamed.MatchTest.hold;
import static unnamed.MatchTest.is;
import static unnamed.MatchTest.num;
import static unnamed.MatchTest.playOn;
import static unnamed.MatchTest.press;
import static unnamed.MatchTest.release;
import static unnamed.MatchTest.set;
import static unnamed.MatchTest.until;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A match after its hands: the score screen, the next round, the next table's opponents, the
 * ending screen and the way back to the main menu. The trial build stops at the first scores, so
 * this is the licensed build within its 31 days from the first play (the licence check lets it
 * run and counts the run); each case starts from the player's turn, with the seats' totals and
 * the match's round and table prepared where a case needs a later point of the match.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchEndTest {

    /** Five runs and a 30 waiting for its pair; row 16, the 36, is thrown away. */
    static final int[] READY = {0, 1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 20, 21, 22, 30, 36};

    @BeforeClass
    public static void startLicensedMatch() throws Exception {
        MatchTest.newMatch("licence-host.jad");
    }

    static int[] ints(String name) {
        return Arrays.copyOf((int[]) get(name), 4);
    }

    static int[] totals() {
        GameOptions p = Task.playerState;
        return new int[] {p.score0, p.score1, p.score2, p.score3};
    }

    /** Sets the seats' totals and the dealer and hands played of the current round of the table. */
    static void prepareMatch(int[] totals, int dealer, int hands) throws Exception {
        hold();
        GameOptions p = Task.playerState;
        p.score0 = totals[0];
        p.score1 = totals[1];
        p.score2 = totals[2];
        p.score3 = totals[3];
        p.dealer = dealer;
        p.handInRound = hands;
        release();
    }

    /**
     * The player, one 30 from a win, takes the 30 that seat 1 throws or draws it, and the score
     * screen comes; returns the points each seat gains.
     */
    static int[] win(boolean selfDrawn) throws Exception {
        playOn("the player's turn", MatchTest::myTurn);
        MatchTest.prepare(READY, 0, 30);
        hold();
        for (int s = 0; s < 4; s++) {
            Progress.flowers[0][s] = 0; // no flowers from the deal: the hand alone scores
        }
        if (selfDrawn) {
            set("awaitingDiscard", 0);
        }
        release();
        if (!selfDrawn) {
            Emulator.key(FIRE);
        }
        until("a win offered", () -> is("canWin") && !is("animationActive"));
        assertEquals(selfDrawn ? 0 : 1, num("currentColumn"));
        MatchTest.choose(4);
        until("its cue", () -> Sound.current == Progress.sounds[2]);
        until("the hand's result, with its tune", () -> Progress.state == 6 && Sound.current == Progress.sounds[5]);
        press(FIRE, "the score screen", () -> Progress.state == 7);
        return ints("pendingChanges");
    }

    static void counted() throws Exception {
        until("the points moved", () -> Arrays.equals(new int[4], ints("pendingChanges")));
        assertArrayEquals("the screen's totals", totals(), ints("balances"));
    }

    @Test
    public void a_winOnADiscardIsPaidByTheDiscarderAndTheDealerKeepsTheDeal() throws Exception {
        int[] gain = win(false);
        assertArrayEquals(new int[] {900, -900, 0, 0}, gain);
        until("a hundred at a time", () -> ints("balances")[0] == 10100 && ints("pendingChanges")[0] == 800);
        assertEquals(9900, ints("balances")[1]);
        counted();
        assertArrayEquals(new int[] {10900, 9100, 10000, 10000}, totals());
        Progress hand = MatchTest.game;
        press(FIRE, "the next hand", () -> GameApp.currentState != hand && Progress.state == 5);
        assertEquals("the dealer won and deals again", 0, Task.playerState.dealer);
        assertEquals(0, Task.playerState.handInRound);
    }

    @Test
    public void b_selfDrawnWinIsPaidByAllAndTheDealPasses() throws Exception {
        playOn("the player's turn", MatchTest::myTurn);
        prepareMatch(new int[] {10000, 10000, 10000, 10000}, 2, 0);
        int[] gain = win(true);
        assertEquals(0, gain[0] + gain[1] + gain[2] + gain[3]);
        assertTrue("the others pay alike", gain[1] == gain[3] && gain[1] < 0);
        assertTrue("the dealer pays more", gain[2] < gain[1]);
        counted();
        Progress hand = MatchTest.game;
        press(FIRE, "the next hand", () -> GameApp.currentState != hand && Progress.state == 5);
        assertEquals("the next seat deals", 3, Task.playerState.dealer);
        assertEquals(1, Task.playerState.handInRound);
    }

    @Test
    public void c_lastHandOfTheTableSeatsTheNextOpponents() throws Exception {
        playOn("the player's turn", MatchTest::myTurn);
        // the last dealer of the last round: seat 1 will be second at the table
        prepareMatch(new int[] {12000, 12000, 11000, 10000}, 3, 3);
        int second = Progress.seatCharacters[1][0];
        win(false);
        counted();
        press(FIRE, "the next table's intro", () -> Progress.state == 2);
        assertEquals("first at the first table", 7, Progress.stageCode);
        assertEquals("the one second at the table plays on", second, Progress.seatCharacters[1][0]);
        assertEquals(0, Task.playerState.dealer);
        int[] fresh = totals();
        assertTrue("new totals", fresh[0] == fresh[1] && fresh[1] == fresh[2] && fresh[2] == fresh[3]);
        press(FIRE, "its first hand", () -> Progress.state == 5);
    }

    @Test
    public void d_finalWonEndsWithTheEndingScreenThenTheMenu() throws Exception {
        playOn("the player's turn", MatchTest::myTurn);
        // the last hand of the final, after two tables won
        Progress.stageCode = 8;
        prepareMatch(new int[] {10000, 10000, 10000, 10000}, 3, 3);
        win(false);
        counted();
        press(FIRE, "the ending screen", () -> Progress.state == 3);
        until("its tune for the first two", () -> Sound.current == Progress.sounds[3]);
        assertEquals(1, ((int[]) get("placings"))[0]);
        press(FIRE, "the main menu", () -> GameApp.currentState instanceof MenuScreen);
    }

    @Test
    public void e_sevenFlowersRobThePlayersEighthAndTheLoserGoesBackToTheMenu() throws Exception {
        MatchTest.startMatch();
        // the last hand of a table after one lost: the player is out unless first or second
        Progress.stageCode = 9;
        prepareMatch(new int[] {10000, 10000, 10000, 10000}, 3, 3);
        MatchTest.prepare(READY, 0, 47);
        hold();
        for (int s = 0; s < 4; s++) {
            Progress.flowers[0][s] = s == 2 ? 7 : 0;
        }
        for (int r = 1; r <= 7; r++) {
            Progress.flowers[r][2] = 39 + r;
        }
        set("awaitingDiscard", 0); // the player draws the eighth flower
        release();
        until("seat 2 wins", () -> num("phase") == 12);
        assertEquals(2, num("winnerSeat"));
        until("a computer's win has the win cue", () -> Sound.current == Progress.sounds[2]);
        until("the hand's result", () -> Progress.state == 6);
        press(FIRE, "the score screen", () -> Progress.state == 7);
        int[] gain = ints("pendingChanges");
        assertTrue("the player pays seat 2 alone", gain[0] < 0 && gain[2] == -gain[0] && gain[1] == 0 && gain[3] == 0);
        counted();
        until("third or fourth: out", () -> Progress.stageCode == 98);
        press(FIRE, "the main menu", () -> GameApp.currentState instanceof MenuScreen);
    }
}
