package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MatchTest.FIRE;
import static unnamed.MatchTest.RIGHT;
import static unnamed.MatchTest.choose;
import static unnamed.MatchTest.get;
import static unnamed.MatchTest.grid;
import static unnamed.MatchTest.hold;
import static unnamed.MatchTest.is;
import static unnamed.MatchTest.myTurnWith;
import static unnamed.MatchTest.num;
import static unnamed.MatchTest.playOn;
import static unnamed.MatchTest.prepare;
import static unnamed.MatchTest.release;
import static unnamed.MatchTest.until;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The claims and declarations the code offers the player through its action buttons, each taken
 * with the keys, and the claims the computer seats make on the player's discards. Every case
 * starts at the player's turn from prepared tiles: the computer seats hold lone tiles and throw
 * what they draw, and the wall holds copies of one tile.
 */
public class MatchClaimTest {

    @BeforeClass
    public static void startMatch() throws Exception {
        MatchTest.newMatch("joymaster.jad");
    }

    /** A seat's rows from (inclusive) to to: melds come first, then the tiles in hand. */
    static int[] rows(int seat, int from, int to) {
        int[] r = new int[to - from];
        for (int i = from; i < to; i++) {
            r[i - from] = grid()[i][seat];
        }
        return r;
    }

    static int melds(int seat) {
        return ((int[]) get("columnSizes"))[seat];
    }

    /** Throws the prepared tile in row 16, then waits for the code to offer the given button. */
    static void throwAndAwait(String what, String offer) throws Exception {
        Emulator.key(FIRE);
        until(what, () -> is(offer) && !is("animationActive"));
    }

    @Test
    public void runIsClaimedFromTheSeatOnTheLeft() throws Exception {
        playOn("the player's turn", MatchTest::myTurn);
        prepare(new int[] {0, 1, 2, 3, 4, 5, 14, 16, 20, 21, 22, 24, 26, 28, 35, 36, 18}, 0, 15);
        throwAndAwait("a run offered when seat 3 throws 15", "canChow");
        assertEquals("and only then", 3, num("currentColumn"));
        choose(0);
        until("the player's turn after the run", MatchTest::myTurn);
        assertEquals(3, melds(0));
        assertArrayEquals(new int[] {14, 15, 16}, rows(0, 0, 3));
        // the claim's label and panel draw from the game's sheets
        MatchTest.call(MatchTest.game, "drawSlot", Image.createImage(240, 320).getGraphics(), 0, 0, 0, 5);

        // With 13, 14 and 16 in hand, 15 makes two runs: the player picks the second.
        prepare(new int[] {0, 1, 2, 3, 4, 5, 13, 14, 16, 20, 21, 22, 24, 28, 35, 36, 18}, 0, 15);
        throwAndAwait("a run offered", "canChow");
        choose(0);
        until("the runs to choose from", () -> num("choice") == 1);
        Emulator.key(RIGHT);
        until("the second run", () -> num("choice") == 2);
        Emulator.key(FIRE);
        until("the player's turn after the run", MatchTest::myTurn);
        assertArrayEquals(new int[] {14, 15, 16}, rows(0, 0, 3));
        assertTrue("13 kept in the hand", Arrays.stream(rows(0, 3, 17)).anyMatch(v -> v == 13));
    }

    @Test
    public void tripletAndKongAreClaimedFromADiscard() throws Exception {
        playOn("the player's turn", MatchTest::myTurn);
        prepare(new int[] {0, 1, 2, 3, 4, 5, 20, 21, 22, 24, 26, 28, 33, 33, 35, 36, 16}, 0, 33);
        throwAndAwait("a triplet offered for two copies", "canPong");
        choose(1);
        until("the player's turn after the triplet", MatchTest::myTurn);
        assertArrayEquals(new int[] {33, 33, 33}, rows(0, 0, 3));

        prepare(new int[] {0, 1, 2, 3, 4, 5, 20, 21, 22, 24, 26, 28, 33, 33, 33, 36, 16}, 0, 33);
        throwAndAwait("a kong offered for three copies", "canKong");
        choose(2);
        until("a tile drawn in place of the fourth", MatchTest::myTurn);
        assertArrayEquals(new int[] {33, -10, 33}, rows(0, 0, 3));
        assertEquals(3, melds(0));
    }

    @Test
    public void kongsAreDeclaredOnThePlayersOwnDraw() throws Exception {
        playOn("the player's turn", MatchTest::myTurn);
        prepare(new int[] {0, 1, 2, 3, 4, 5, 20, 21, 22, 24, 26, 28, 33, 33, 33, 36, 16}, 0, 33);
        Emulator.key(FIRE);
        playOn("the fourth copy drawn", () -> myTurnWith("canKong"));
        choose(2);
        until("a tile drawn in its place", MatchTest::myTurn);
        assertArrayEquals("a concealed kong", new int[] {-1, 33, -11}, rows(0, 0, 3));

        prepare(new int[] {33, 33, 33, 0, 1, 2, 3, 4, 5, 20, 21, 22, 24, 26, 28, 36, 16}, 3, 33);
        Emulator.key(FIRE);
        playOn("the fourth copy drawn", () -> myTurnWith("canKong"));
        choose(2);
        until("a tile drawn in its place", MatchTest::myTurn);
        assertArrayEquals("an added kong", new int[] {33, -10, 33}, rows(0, 0, 3));
    }

    @Test
    public void readyIsDeclaredAndTheDrawsAreThenThrownForThePlayer() throws Exception {
        playOn("the player's turn", MatchTest::myTurn);
        prepare(new int[] {0, 1, 2, 3, 4, 5, 20, 21, 22, 23, 24, 25, 30, 30, 30, 36, 16}, 0, 35);
        Emulator.key(FIRE);
        playOn("one tile from a win after the draw", () -> myTurnWith("canDeclareReady"));
        choose(3);
        until("the tiles that keep the hand ready shown", () -> is("isHintShown") && MatchTest.myTurn());
        int thrown = grid()[num("cursor")][0];
        assertTrue(thrown == 35 || thrown == 36);
        Emulator.key(FIRE);
        until("declared", () -> is("readyDeclared"));
        assertEquals(1, ((int[]) get("readySeats"))[0]);
        until("its cue", () -> Sound.current == Progress.sounds[6]);
        int thrownSoFar = num("discardCount0");
        until("the next draw thrown without a key", () -> num("discardCount0") > thrownSoFar);
    }

    @Test
    public void computerSeatsClaimThePlayersDiscard() throws Exception {
        int[] hand = {0, 1, 2, 3, 4, 5, 20, 21, 22, 23, 24, 25, 30, 30, 31, 35, 16};
        // {seat, the tiles it is given}: two 16s for a triplet, three for a kong, and 15 and 17 for
        // a run, which only the next seat may claim
        int[][] claims = {{2, 16, 16}, {3, 16, 16, 16}, {1, 15, 17}};
        int[][] melds = {{16, 16, 16}, {-10, 16, 16}, {15, 16, 17}};
        for (int c = 0; c < 3; c++) {
            playOn("the player's turn", MatchTest::myTurn);
            prepare(hand, 0, 36);
            hold();
            for (int i = 1; i < claims[c].length; i++) {
                grid()[i][claims[c][0]] = claims[c][i];
            }
            release();
            Emulator.key(FIRE);
            int seat = claims[c][0];
            until("seat " + seat + " claims the 16", () -> melds(seat) == 3 && !is("animationActive"));
            int[] meld = rows(seat, 0, 3);
            Arrays.sort(meld);
            assertArrayEquals(melds[c], meld);
        }
    }
}
