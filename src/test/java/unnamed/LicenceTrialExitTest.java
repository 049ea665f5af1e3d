package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LicenceTrialExitTest {

    /** Leaving the trial build from its menu shows the trial's closing message, then the program ends. */
    @Test
    public void trialExitShowsClosingMessage() throws Exception {
        LicenceTest.trialMenu();
        LicenceTest.press(-1); // up to the last entry, which shows its page and leaves the game
        LicenceTest.press(-5);
        assertTrue("last page", Emulator.waitFor(() -> GameApp.currentState instanceof TextScreen));
        Thread.sleep(400);
        Emulator.key(-6);
        LicenceTest.answer("打的不過癮嗎? 快到\"示範遊戲城\", 快去下載最超值好玩的遊戲.");
        assertTrue("the program ends", LicenceTest.ended());
    }
}
