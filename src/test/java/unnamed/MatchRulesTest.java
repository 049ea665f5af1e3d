/*
 * Checks the match rules by calling the game's own private methods through MatchTest's reflection
 * helpers, on hands written straight into the hands grid instead of played with keys. The emulator
 * starts once for the class. Before each test a new game instance, fresh player options (every
 * seat on 10000, as the score checks show), empty flowers and cleared match options reset the
 * shared statics, and seats 1 to 3 get lone tiles. hand, wins, discard and score fill the grid,
 * meld count, discard pile and seat to move before each call, and patterns reads the result fields
 * back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MatchTest.call;
import static unnamed.MatchTest.grid;
import static unnamed.MatchTest.is;
import static unnamed.MatchTest.num;
import static unnamed.MatchTest.set;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the match rests on, checked with the game's own methods on prepared hands. */
public class MatchRulesTest {

    @BeforeClass
    public static void startEmulator() {
        Emulator.start();
    }

    @Before
    public void freshHand() throws Exception {
        // The helpers' get, set and call act on MatchTest.game, so it must point at this fresh
        // instance before any of them runs.
        MatchTest.game = new Progress();
        Task.playerState = new GameOptions(10000, 10000, 10000, 10000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1,
                new int[3], new int[3]);
        // Row 0 of each seat's column holds its flower count and rows 1 to 8 the flower tiles, as
        // MatchTest.census reads them.
        Progress.flowers = new int[9][4];
        Progress.matchOptions = new int[3];
        for (int[] seat : Progress.seatCharacters) {
            // Only indices 1 to 5 are cleared; index 0 keeps the face picked for the seat.
            Arrays.fill(seat, 1, 6, 0);
        }
        set("remaining", 20);
        for (int s = 1; s < 4; s++) {
            // Lone tiles have no pair and no two tiles of a run, so no computer seat can claim a
            // discard or win during these checks.
            hand(s, 0, MatchTest.LONE);
        }
    }

    /** Gives the seat its tiles from row 0 (melds first) and the number of meld rows. */
    static void hand(int seat, int melds, int... tiles) {
        for (int r = 0; r < 17; r++) {
            // Rows past the given tiles are set to 0, which is also a tile value, so every row of
            // the seat is written.
            grid()[r][seat] = r < tiles.length ? tiles[r] : 0;
        }
        ((int[]) MatchTest.get("columnSizes"))[seat] = melds;
    }

    static boolean wins(int melds, int... tiles) throws Exception {
        hand(0, melds, tiles);
        set("currentColumn", 0);
        // The seat to move is set to 0 first so the completeness check looks at the hand just
        // written.
        return (Boolean) call(MatchTest.game, "isHandComplete");
    }

    /** The top of the discard pile, thrown by the given seat. */
    static void discard(int seat, int tile) throws Exception {
        int[] pile = (int[]) MatchTest.get("discardPile");
        pile[0] = 1;
        // Index 0 holds the pile's length and index 1 its only tile; the thrower becomes the seat
        // to move.
        pile[1] = tile;
        set("currentColumn", seat);
    }

    @Test
    public void winningHandsAreRecognisedAndOthersNot() throws Exception {
        // Suits run in tens (0 to 8, 10 to 18, 20 to 28) and honours are 30 to 36; here
        // 0,0,1,1,2,2 give two runs, 3 to 5 two more, 6,7,8 a fifth and 8,8 the pair.
        assertTrue("five runs and a pair", wins(0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 7, 8, 8, 8));
        assertTrue("five triplets and a pair", wins(0, 0, 0, 0, 11, 11, 11, 22, 22, 22, 33, 33, 33, 36, 36, 36, 35, 35));
        // Six meld rows: 33,-10,33 is an open kong of 33 and -1,12,-11 a concealed kong of 12.
        assertTrue("two kongs melded, three sets and a pair",
                wins(6, 33, -10, 33, -1, 12, -11, 0, 1, 2, 20, 21, 22, 30, 30, 30, 5, 5));
        assertFalse("one tile off", wins(0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 7, 8, 8, 18));
        assertFalse("no pair", wins(0, 0, 1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 20, 21, 22, 30, 31));
        assertFalse("honours make no run", wins(0, 30, 31, 32, 0, 1, 2, 3, 4, 5, 10, 11, 12, 20, 21, 22, 5, 5));
        // 7,8,10 is not a run because 10 starts the next suit.
        assertFalse("no run across suits", wins(0, 7, 8, 10, 0, 1, 2, 3, 4, 5, 11, 12, 13, 20, 21, 22, 5, 5));
        Progress.flowers[0][0] = 8;
        assertTrue("eight flowers", wins(0, MatchTest.LONE));
        Progress.flowers[0][0] = 7;
        assertFalse("seven flowers while the eighth is in the wall", wins(0, MatchTest.LONE));
        Progress.flowers[0][2] = 1;
        // Seat 2 now holds the eighth flower, so seat 0's seven can win on it.
        assertTrue("seven flowers and another seat draws the eighth", wins(0, MatchTest.LONE));
    }

    @Test(timeout = 10000)
    public void sevenFlowersRobTheEighthOnlyOnceItIsDrawn() throws Exception {
        Progress.flowers[0][2] = 7;
        assertFalse("the eighth still in the wall", (Boolean) call(MatchTest.game, "canRobEighthFlower"));
        Progress.flowers[0][0] = 1;
        // Once seat 0 draws the eighth, seat 2's seven win and seat 2 is recorded as the winner.
        assertTrue("seat 0 drew the eighth", (Boolean) call(MatchTest.game, "canRobEighthFlower"));
        assertEquals(2, num("winnerSeat"));
    }

    @Test
    public void claimsAreOfferedOnlyWhenTheHandAllows() throws Exception {
        hand(0, 0, 0, 1, 2, 3, 4, 5, 14, 16, 20, 21, 22, 24, 26, 33, 33, 36);
        discard(1, 33);
        assertTrue("a triplet from two copies", (Boolean) call(MatchTest.game, "findPongClaim", -1));
        // An offered pong also moves the hand to phase 6.
        assertTrue(is("canPong") && num("phase") == 6);
        assertFalse("no kong from two copies", (Boolean) call(MatchTest.game, "findKongClaim", -1));
        discard(1, 36);
        assertFalse("no triplet from one copy", (Boolean) call(MatchTest.game, "findPongClaim", -1));
        assertEquals("and no win", -1, call(MatchTest.game, "findDiscardWinner"));
        // Row 15 held the lone 36; with 33 there seat 0 holds three 33s.
        grid()[15][0] = 33;
        discard(2, 33);
        set("canPong", false);
        assertTrue("a kong from three copies", (Boolean) call(MatchTest.game, "findKongClaim", -1));
        assertTrue("offered with the triplet", is("canKong") && is("canPong"));
        ((int[]) MatchTest.get("readySeats"))[0] = 1;
        set("canKong", false);
        assertFalse("nothing after the player declared ready", (Boolean) call(MatchTest.game, "findKongClaim", -1));

        discard(3, 15);
        // Seat 3 throws just before seat 0, and 14,15,16 would complete a run with the held 14 and
        // 16.
        assertTrue("a run from the seat on the left", (Boolean) call(MatchTest.game, "findChowClaim"));
        assertTrue(is("canChow"));
        set("canChow", false);
        discard(1, 15);
        assertFalse("no run from another seat", (Boolean) call(MatchTest.game, "findChowClaim"));
        assertFalse(is("canChow"));
        hand(0, 0, 0, 1, 2, 3, 4, 5, 8, 12, 20, 21, 22, 24, 26, 31, 33, 36);
        discard(3, 32);
        assertFalse("no run of honours", (Boolean) call(MatchTest.game, "findChowClaim"));
        discard(3, 10);
        assertFalse("no run across suits", (Boolean) call(MatchTest.game, "findChowClaim"));

        // Two runs in suit 0, two in suit 2, a 30 triplet and a lone 36, so a discarded 36 makes
        // the pair.
        hand(0, 0, 0, 1, 2, 3, 4, 5, 20, 21, 22, 23, 24, 25, 30, 30, 30, 36);
        discard(2, 36);
        assertEquals("a win on the discard", 0, call(MatchTest.game, "findDiscardWinner"));
        // A win on a discard moves the hand to phase 9.
        assertTrue(is("canWin") && num("phase") == 9);

        // Row 16 is the drawn tile; with it seat 0 holds four 33s.
        hand(0, 0, 0, 1, 2, 3, 4, 5, 20, 21, 22, 24, 26, 28, 33, 33, 33, 36, 33);
        set("currentColumn", 0);
        assertTrue("a concealed kong on the draw", (Boolean) call(MatchTest.game, "collectKongValues"));
        // Three meld rows hold an open 33 triplet, and the drawn 33 adds the fourth.
        hand(0, 3, 33, 33, 33, 0, 1, 2, 3, 4, 5, 20, 21, 22, 24, 26, 28, 36, 33);
        assertTrue("an added kong on the draw", (Boolean) call(MatchTest.game, "collectKongValues"));
        grid()[16][0] = 35;
        assertFalse("no kong without the fourth copy", (Boolean) call(MatchTest.game, "collectKongValues"));
    }

    /** The winner's hand is scored; returns what each seat gains or loses. */
    static int[] score(int winner, boolean selfDrawn, int dealer) throws Exception {
        Task.playerState.dealer = dealer;
        set("awaitingDiscard", selfDrawn ? 1 : 0);
        call(MatchTest.game, "finishRound", winner);
        // Cloned because the next round overwrites the same array.
        return ((int[]) MatchTest.get("scoreChanges")).clone();
    }

    /** The patterns found, as code and weight pairs, then the total weight. */
    static int[] patterns() {
        int[] codes = (int[]) MatchTest.get("scoringPatterns");
        int[] weights = (int[]) MatchTest.get("patternPoints");
        // The count includes the total as its last entry, so four patterns plus the total give 2 *
        // 5 - 1 = 9 values.
        int[] found = new int[2 * num("patternCount") - 1];
        for (int i = 0; i < num("patternCount") - 1; i++) {
            found[2 * i] = codes[i];
            found[2 * i + 1] = weights[i];
        }
        found[found.length - 1] = weights[num("patternCount") - 1];
        return found;
    }

    @Test
    public void knownHandsScoreWhatTheirPatternsGive() throws Exception {
        // The dealer draws the last tile of a concealed hand of runs in one suit: one suit 8, all
        // runs 2, concealed and self-drawn 2, dealer 1; 500 + 13 * 100 from each other seat.
        hand(0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 7, 8, 8, 8);
        ((int[]) MatchTest.get("discardPile"))[0] = 4;
        assertArrayEquals(new int[] {5400, -1800, -1800, -1800}, score(0, true, 0));
        assertArrayEquals(new int[] {11, 8, 21, 2, 16, 2, 33, 1, 13}, patterns());
        // 10000 + 5400; the round's gains are added to the running scores.
        assertEquals(15400, Task.playerState.score0);
        // 10000 - 1800 for a seat that paid.
        assertEquals(8200, Task.playerState.score1);
        // The dealer wins the next hand too, his second in a row (dealer 3): 500 + 15 * 100 each.
        assertArrayEquals("the next hand's payments replace the last", new int[] {6000, -2000, -2000, -2000},
                score(0, true, 0));

        // Seat 2 wins on seat 0's discard with a melded red dragon triplet, a white one
        // concealed and a pair of green ones: small three dragons 4; only the discarder pays. The
        // dice put the dealer's wind on seat 2 (diceSeat 2): no seat-wind triplet here.
        freshHand();
        // Three meld rows hold the red dragon triplet; 10 to 14 plus the discarded 15 make runs
        // 10-12 and 13-15.
        hand(2, 3, 36, 36, 36, 10, 11, 12, 13, 14, 20, 21, 22, 34, 34, 34, 35, 35);
        discard(0, 15);
        set("diceSeat", 2);
        // 500 + 4 * 100 = 900, from seat 0 alone since the win came on its discard.
        assertArrayEquals(new int[] {-900, 0, 900, 0}, score(2, false, 1));
        assertArrayEquals(new int[] {14, 4, 4}, patterns());

        // Eight flowers score alone (8); a self-draw by a seat other than the dealer also takes
        // one unit from the dealer.
        freshHand();
        Progress.flowers[0][1] = 8;
        // 500 + 8 * 100 = 1300 from seats 2 and 3, the dealer pays one unit more (1400), and seat
        // 1 takes 1400 + 1300 + 1300 = 4000.
        assertArrayEquals(new int[] {-1400, 4000, -1300, -1300}, score(1, true, 0));
        assertArrayEquals(new int[] {5, 8, 8}, patterns());
    }

    @Test
    public void computerSeatThrowsItsLoneTile() throws Exception {
        hand(1, 0, 0, 1, 2, 3, 4, 5, 10, 11, 12, 14, 15, 20, 21, 22, 33, 33, 36);
        int row = (Integer) call(MatchTest.game, "chooseDiscard", 1);
        // The only tile that neither pairs nor joins a run is the 36, so the chosen row must hold
        // it.
        assertEquals(36, grid()[row][1]);
    }
}
