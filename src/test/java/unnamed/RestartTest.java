/*
 * Checks that settings and a saved match outlive a restart. One emulator run replays a script of
 * key presses and waits in a fresh home directory, turning sound and vibration off and saving a
 * two-opponent match. A second start in the same home must read both back. The test then follows
 * the menu's continue entry into the running match.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MenuTest.FIRE;
import static unnamed.MenuTest.await;
import static unnamed.MenuTest.item;
import static unnamed.MenuTest.press;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Settings and a saved match come back after the phone is switched off and the game started again. */
public class RestartTest {

    @Test
    public void settingsAndSavedMatchComeBack() throws Exception {
        // Both runs share this directory, so the second start can only find what the first one
        // stored here.
        String home = Files.createTempDirectory("jms").toString();
        Emulator.runEarlier("joymaster.jad", home,
                "until:Task", "title",
                // settings: sound off, vibration off
                "-2", "-2", "-5", "wait:500", "until:MenuScreen", "-4", "-2", "-2", "-4", "-7", "wait:500", "until:MenuScreen",
                // a new game with options 2 and 1 (two opponents), the first opponent, then save it
                "-1", "-1", "-5", "until:Progress", "wait:500", "-4", "-4", "-5", "-4", "-5", "wait:1500",
                "-5", "wait:3000", "-5", "wait:10000", "-6", "until:MenuScreen", "-2", "-2", "-2", "-5", "wait:500",
                "until:MenuScreen", "-5", "wait:1000");
        // The first run must have left its emulator data under this home before the restart is
        // worth checking.
        assertTrue(new File(home, ".microemulator").isDirectory());

        Emulator.startGame("joymaster.jad", home);
        await(Task.class);
        assertFalse(Task.soundOn);
        assertFalse(Task.vibrationOn);
        // The restored setting must reach the sound code too, not only the flag the menu keeps.
        assertFalse(Sound.vibrationEnabled);
        assertTrue(Progress.hasSavedMatch);
        MenuTest.leaveTitle();
        // With sound saved as off, leaving the title must leave the sound paused.
        assertTrue(Sound.paused);
        MenuTest.awaitMenu();
        press(MenuTest.DOWN);
        assertEquals("continue", 2, item());
        press(FIRE);
        // Blocks until the menu head changes to 13 and fails if it never does.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MenuScreen.headID == 13;
            }
        }));
        // These values match the scripted new game: options 2 and 1, and two opponents.
        assertEquals(2, Progress.matchOptions[0]);
        assertEquals(1, Progress.matchOptions[2]);
        assertEquals(2, Progress.teamCount);
        MenuTest.awaitMenu();
        press(FIRE);
        await(Progress.class);
        assertEquals("the match goes on", 5, Progress.state);
    }
}
