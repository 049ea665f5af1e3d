package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import host.licence.LicenceServer;

public class LicenceGraceTest {

    /** Within 31 days of the first play the game runs, no server is asked, and the run is counted. */
    @Test
    public void withinThirtyOneDaysGameRunsAndRunIsCounted() throws Exception {
        LicenceTest.startStandIn();
        String home = LicenceTest.newHome();
        LicenceTest.firstPlayedDaysAgo("licence-vibo.jad", home, 30);
        long start = System.currentTimeMillis();
        Emulator.startGame("licence-vibo.jad", home);
        assertTrue("title shown", Emulator.waitFor(() -> Task.playerState != null));
        assertEquals(0, LicenceServer.requests);

        RecordStore store = RecordStore.openRecordStore("jms", false);
        DataInputStream header = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        header.readInt();
        assertTrue("first play kept", header.readLong() < start - 29 * LicenceTest.DAY);
        assertTrue("last play now", header.readLong() >= start);
        header.readBoolean();
        // The earlier run, its moving of the date, and this run.
        assertEquals(3, header.readUnsignedByte());
    }
}
