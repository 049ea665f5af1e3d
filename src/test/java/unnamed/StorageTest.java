/*
 * Tests the storage layer and the expiry rules. Items are saved through Persistable, then read
 * back after the cached copies are cleared. A whole match is saved, replaced and restored through
 * Task.accessDataStore. Expiry is checked against both a day limit and a run limit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class StorageTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** A saved item: one int and one string. */
    static final class Item extends Persistable {
        int number;
        String text;

        public void writeState(DataOutputStream out) throws IOException {
            out.writeInt(number);
            out.writeUTF(text);
        }

        public void readState(DataInputStream in) throws IOException {
            number = in.readInt();
            text = in.readUTF();
        }
    }

    @BeforeClass
    public static void startEmulator() {
        Emulator.start();
    }

    @Test
    public void savedItemsAndRunCountComeBackAfterReopen() throws IOException {
        Storage.open(150);
        Item first = new Item();
        first.number = 1234;
        first.text = "east wind";
        Item second = new Item();
        second.number = -7;
        second.text = "";
        // The empty string on the second item checks that a zero-length writeUTF comes back as ""
        // and not as null.
        Persistable.saveAll(10, new Persistable[] {first, second});
        int runs = Storage.runCount;
        // The run count read back later must be one higher than before this call.
        Storage.recordRun(false);

        // Forget the cached copies: reopening must read them from the "jms" record store.
        Storage.dataRecord = null;
        // Zeroed so that the count asserted below can only come from the reopened store.
        Storage.runCount = 0;
        Storage.open(150);

        Item firstBack = new Item();
        Item secondBack = new Item();
        Persistable.loadAll(10, new Persistable[] {firstBack, secondBack});
        assertEquals(1234, firstBack.number);
        assertEquals("east wind", firstBack.text);
        assertEquals(-7, secondBack.number);
        assertEquals("", secondBack.text);
        assertEquals(runs + 1, Storage.runCount);
    }

    @Test
    public void unsavedBlobLeavesItemsUnchanged() throws IOException {
        Storage.open(150);
        Item item = new Item();
        item.number = 5;
        // Nothing was ever saved under 100, so loading must leave the item's 5 untouched.
        Persistable.loadAll(100, new Persistable[] {item});
        assertEquals(5, item.number);
    }

    /**
     * The timeout fails the test instead of hanging if a store access blocks.
     */
    @Test(timeout = 10000)
    public void savedMatchComesBackWhole() throws IOException {
        Storage.open(Progress.getHeight());
        Task.playerState = new GameOptions(9000, 11000, 10000, 10000, 2, 1, 0, 0, 3, 1, 0, 13, 0, 0, 1,
                new int[3], new int[3]);
        Progress.activeTeam = 1;
        // Saves with table 1 active; the calls that follow overwrite the live state before it is
        // loaded back.
        Task.accessDataStore(1);
        Task.accessDataStore(0); // a new game in between
        // Reset so that the assertion on the table can only pass if loading restores 1.
        Progress.activeTeam = 0;
        Task.accessDataStore(-1);
        assertEquals(9000, Task.playerState.score0);
        assertEquals("the hands' statistics", 3, Task.playerState.handsWon);
        assertEquals(13, Task.playerState.bestMultiplier);
        assertEquals("the table reached", 1, Progress.activeTeam);
    }

    @Test
    public void thirtyOneDayLimit() {
        long now = System.currentTimeMillis();
        Storage.lastPlayTime = now - DAY;
        Storage.firstPlayTime = now - 30 * DAY;
        // First play 30 days back against a 31-day limit is still in time; 32 days back is over
        // it.
        assertFalse(Storage.isExpired(31));
        Storage.firstPlayTime = now - 32 * DAY;
        assertTrue(Storage.isExpired(31));
        // A clock set back before the last play counts as expired.
        Storage.firstPlayTime = now - DAY;
        Storage.lastPlayTime = now + DAY;
        assertTrue(Storage.isExpired(31));
    }

    @Test
    public void runCountLimit() {
        Storage.runCount = 4;
        // A negative argument works as a run limit: −5 allows 4 runs and expires at 5.
        assertFalse(Storage.isExpired(-5));
        Storage.runCount = 5;
        assertTrue(Storage.isExpired(-5));
    }
}
