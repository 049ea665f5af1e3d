/*
 * Starts the game and checks that loading finishes with every resource table filled before the
 * title and the main menu appear.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesMainMenuWithResourcesLoaded() throws Exception {
        Emulator.startGame("joymaster.jad");
        // The title counts as shown only once the player state exists, since loading fills it.
        assertTrue("title shown after loading", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameApp.currentState instanceof Task && Task.playerState != null;
            }
        }));
        // The table sizes pin the loaded resources: a changed resource set changes these counts.
        assertEquals(12, Task.stringTable.length);
        assertEquals(22, Progress.texts.length);
        assertEquals(8, Progress.sounds.length);
        assertNotNull(Task.spriteSets[0]);
        assertNotNull(Progress.sprites[2]);
        assertTrue("main menu after a key", Emulator.leaveTitle());
    }
}
