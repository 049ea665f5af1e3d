package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import au.Authorize;

public class LicenceTrialTest {

    /** The trial build (sid -1) ends at the first round's scores with the purchase page's message. */
    @Test
    public void trialEndsAtFirstScoresWithPurchasePage() throws Exception {
        LicenceTest.trialMenu();
        // A match whose first round is over: its scores (state 7) come next.
        Progress.state = 7;
        MenuTest.press(-5); // start
        final String thanks = "感謝您的試玩, 想玩最完整的遊戲, 請按確定鍵連結下載網頁.";
        assertTrue(Emulator.waitFor(() -> thanks.equals(Emulator.dialogText())));
        assertTrue("at the scores", GameApp.currentState instanceof Progress && Progress.state == 7);
        // Then the purchase page opens (the emulator here has no browser), with no closing message.
        LicenceTest.answer(thanks);
        assertTrue("the program ends", LicenceTest.ended());
    }

    /** The purchase page for each operator (opid); joymaster.jad has CHT. */
    @Test
    public void purchasePageForEachOperator() {
        String[] saved = Authorize.params;
        String[] opids = {"CHT", "FET", "TCC", "VIBO", "OTHER"};
        int[] bids = {37, 39, 38, 38, 30};
        try {
            for (int i = 0; i < opids.length; i++) {
                Authorize.params = new String[] {"-1", null, null, opids[i], null};
                assertEquals("http://idc1.gateway.example/trail/?bid=" + bids[i], Authorize.getUrl(1, Task.PROTECTED_CODES));
            }
        } finally {
            Authorize.params = saved;
        }
    }
}
