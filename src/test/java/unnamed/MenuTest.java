/*
 * Drives the main menu, its help page and settings with key presses through the emulator, in the
 * fixed order of the test names, so each test starts where the previous one left the cursor.
 * Startup waits for the title screen with loaded player options and then leaves it. The press
 * helper sends a key and waits until the game's pending input fields are back at 0, so each check
 * sees the key already handled. The last test ends the program.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu, its text pages and settings, driven with keys as a user would; the last test leaves the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * Key codes passed to Emulator.key; those shared with MatchTest have the same values.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, BACK = -7;

    @BeforeClass
    public static void startAtMainMenu() throws Exception {
        Emulator.startGame("joymaster.jad");
        await(Task.class);
        leaveTitle();
    }

    static void await(final Class<?> screen) throws InterruptedException {
        assertTrue(screen.getSimpleName() + " shown", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The title screen only counts once the player options are loaded.
                return screen.isInstance(GameApp.currentState) && (screen != Task.class || Task.playerState != null);
            }
        }));
    }

    /** A key, then the wait until the screen has taken it. */
    static void press(int key) throws InterruptedException {
        Emulator.key(key);
        // The pause lets the key be recorded first; before that both input fields are already 0
        // and the wait would pass at once.
        Thread.sleep(300);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameApp.inputAction == 0 && GameApp.inputCode == 0;
            }
        });
    }

    static void awaitMenu() throws InterruptedException {
        assertTrue("menu takes keys", Emulator.waitFor(Emulator.MENU_TAKES_KEYS));
    }

    static void leaveTitle() throws InterruptedException {
        assertTrue("main menu", Emulator.leaveTitle());
    }

    static int item() {
        return ((MenuScreen) GameApp.currentState).getSelectedItem();
    }

    @Test
    public void a_cursorWrapsAndSkipsContinueWithoutASavedMatch() throws Exception {
        assertFalse(Progress.hasSavedMatch);
        assertEquals(0, item());
        // From entry 0, DOWN goes 4, 5, 1 and wraps to 0; the continue entry is never reached
        // without a saved match.
        int[] down = {4, 5, 1, 0};
        for (int i = 0; i < down.length; i++) {
            press(DOWN);
            assertEquals(down[i], item());
        }
        int[] up = {1, 5, 4, 0};
        for (int i = 0; i < up.length; i++) {
            press(UP);
            assertEquals(up[i], item());
        }
    }

    @Test
    public void b_helpIsWrappedToThePagePagesAndLeavesWithOkBackOrFire() throws Exception {
        int[] leave = {OK, BACK, FIRE};
        for (int k = 0; k < leave.length; k++) {
            press(DOWN);
            // Each round starts on entry 0, and one DOWN reaches the help entry.
            assertEquals(4, item());
            press(FIRE);
            await(TextScreen.class);
            TextScreen page = (TextScreen) GameApp.currentState;
            Field field = TextScreen.class.getDeclaredField("lines");
            field.setAccessible(true);
            String[] lines = (String[]) field.get(page);
            assertTrue("the help text is longer than a page", lines.length > page.visibleRows);
            for (int i = 0; i < lines.length; i++) {
                // Every trimmed line must fit in 192 pixels of the default font.
                assertTrue(lines[i], GameApp.stringWidth(GameApp.defaultFont, lines[i].trim()) <= 192);
            }
            press(DOWN);
            // One DOWN scrolls by a whole page, not by a line.
            assertEquals(page.visibleRows, page.scrollOffset);
            press(UP);
            assertEquals(0, page.scrollOffset);
            press(leave[k]);
            awaitMenu();
            press(UP); // back to the first entry
        }
    }

    @Test
    public void c_settingsToggleTakeEffectAndAreSaved() throws Exception {
        press(DOWN);
        press(DOWN);
        // Two DOWNs from entry 0 pass 4 to reach 5.
        assertEquals(5, item());
        press(FIRE);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MenuScreen.headID == 9;
            }
        }));
        awaitMenu();
        final MenuScreen settings = (MenuScreen) GameApp.currentState;
        // The settings list uses its own item ids: 15, then 35 and 16 below it.
        assertEquals(15, item());
        press(RIGHT);
        assertFalse(Task.soundOn);
        assertTrue(Sound.paused);
        press(DOWN);
        assertEquals(35, item());
        press(LEFT);
        assertFalse(Task.hintsOn);
        press(DOWN);
        assertEquals(16, item());
        press(RIGHT);
        assertFalse(Task.vibrationOn);
        assertFalse(Sound.vibrationEnabled);
        // Sound and vibration are in the record store: valid flag, sound, vibration at offset 140,
        // then whether a saved match is there to continue (none).
        assertEquals(1, Storage.dataRecord[140]);
        // 0 at offsets 141 and 142 records the sound and vibration just switched off.
        assertEquals(0, Storage.dataRecord[141]);
        assertEquals(0, Storage.dataRecord[142]);
        assertEquals(0, Storage.dataRecord[143]);
        press(BACK);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameApp.currentState != settings;
            }
        }));
        // The settings screen has heading 9 and the main menu 34.
        assertEquals("the main menu's own heading", 34, MenuScreen.headID);
        awaitMenu();
        press(UP);
        press(UP);
        // From entry 5, UP goes to 4 and then to 0.
        assertEquals(0, item());
    }

    @Test
    public void d_lastEntryShowsItsPageAndLeavesTheGameWithTheTrialsClosingMessage() throws Exception {
        press(UP);
        // UP from entry 0 wraps to entry 1, the last one in the down order.
        assertEquals(1, item());
        press(FIRE);
        await(TextScreen.class);
        press(OK);
        // The trial build says goodbye, then the program ends.
        LicenceTest.answer("打的不過癮嗎? 快到\"示範遊戲城\", 快去下載最超值好玩的遊戲.");
        assertTrue("the program ends", LicenceTest.ended());
    }
}
