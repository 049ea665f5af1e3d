/*
 * Tests the in-game menu by driving the emulator with key presses from the main menu into a match,
 * then opening the menu at the player's turn and going through its items 3 to 7 in order. The test
 * needs MenuTest.startAtMainMenu before startMatch, and openMenu only from the player's turn.
 * Later steps check that sub-screens return to the same MenuScreen instance. The save step leaves
 * a stored match, so the main menu later offers continue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MenuTest.BACK;
import static unnamed.MenuTest.DOWN;
import static unnamed.MenuTest.FIRE;
import static unnamed.MenuTest.LEFT;
import static unnamed.MenuTest.OK;
import static unnamed.MenuTest.await;
import static unnamed.MenuTest.item;
import static unnamed.MenuTest.press;

import java.lang.reflect.Field;

import org.junit.Test;

/** The in-game menu (left soft key during the player's turn): resume, help, settings, save, quit. */
public class InGameMenuTest {

    /**
     * True only when the current state is a Progress, its static state is 5 and its phase field,
     * read by reflection, is also 5.
     */
    static boolean playersTurn() throws Exception {
        Field phase = Progress.class.getDeclaredField("phase");
        phase.setAccessible(true);
        return GameApp.currentState instanceof Progress && Progress.state == 5
                && phase.getInt(GameApp.currentState) == 5;
    }

    /** From the main menu: a new game with the options as they stand, the first opponent, the intro. */
    static void startMatch() throws Exception {
        // Fire on the main menu starts the new game. Two more presses pass the option and opponent
        // screens, so the intro (state 1) follows.
        press(FIRE);
        await(Progress.class);
        Thread.sleep(500);
        press(FIRE);
        press(FIRE);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Progress.state == 1;
            }
        }));
        Thread.sleep(500);
        press(FIRE);
        Thread.sleep(2500);
        press(FIRE);
        // A failed reflective lookup counts as not yet the player's turn, so waitFor keeps polling
        // instead of stopping.
        assertTrue("the player's turn", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    return playersTurn();
                } catch (Exception e) {
                    return false;
                }
            }
        }));
    }

    static void openMenu() throws Exception {
        press(OK);
        await(MenuScreen.class);
        MenuTest.awaitMenu();
        // The menu opens with item 3, resume, selected.
        assertEquals(3, item());
    }

    @Test
    public void resumeHelpSettingsSaveAndQuit() throws Exception {
        MenuTest.startAtMainMenu();
        startMatch();
        Progress match = (Progress) GameApp.currentState;

        openMenu();
        press(FIRE);
        assertTrue("resumed", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    return playersTurn();
                } catch (Exception e) {
                    return false;
                }
            }
        }));
        // Resuming must return to the same Progress object, not start a new match.
        assertTrue(match == GameApp.currentState);

        openMenu();
        // The menu is kept so that later waits can check that help, settings and save each come
        // back to this instance.
        final MenuScreen menu = (MenuScreen) GameApp.currentState;
        press(DOWN);
        assertEquals(4, item());
        press(FIRE);
        await(TextScreen.class);
        press(BACK);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameApp.currentState == menu;
            }
        }));
        MenuTest.awaitMenu();

        press(DOWN);
        assertEquals(5, item());
        press(FIRE);
        MenuTest.awaitMenu();
        // The settings menu starts at item 15. DOWN then LEFT flips the hints option.
        assertEquals(15, item());
        boolean hints = Task.hintsOn;
        press(DOWN);
        press(LEFT);
        assertEquals(!hints, Task.hintsOn);
        press(BACK);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameApp.currentState == menu;
            }
        }));
        // Leaving settings shows the in-game menu's heading again, id 11.
        assertEquals(11, MenuScreen.headID);
        MenuTest.awaitMenu();

        press(DOWN);
        assertEquals(6, item());
        press(FIRE);
        assertTrue("saved", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Progress.hasSavedMatch && GameApp.currentState != menu;
            }
        }));
        assertEquals("a match is stored at offset 0", 1, Storage.dataRecord[0]);
        MenuTest.awaitMenu();
        // After saving, a further menu is shown, and fire on it leads back to the in-game menu.
        press(FIRE);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameApp.currentState == menu;
            }
        }));
        MenuTest.awaitMenu();

        press(DOWN);
        assertEquals(7, item());
        press(FIRE);
        assertTrue("back at the main menu", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Quit leads back to the main menu, whose heading id is 34. The match saved
                // earlier makes item 2 reachable there.
                return GameApp.currentState instanceof MenuScreen && MenuScreen.headID == 34;
            }
        }));
        MenuTest.awaitMenu();
        press(DOWN);
        assertEquals("continue is offered now", 2, item());
    }
}
