/*
 * Test helper: starts MicroEmulator inside the test's JVM the way org.microemu.app.Headless does,
 * but keeps hold of the display so that tests can press keys and look at the screen.
 */
package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

final class Emulator {

    static Common common;

    /** Starts the emulator with an in-memory record store; args as on MicroEmulator's command line. */
    static void start(String... args) {
        final NoUiDisplayComponent display = new NoUiDisplayComponent();
        final J2SEInputMethod input = new J2SEInputMethod();
        final J2SEFontManager fonts = new J2SEFontManager();
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        common = new Common(context);
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory"));
        params.addAll(Arrays.asList(args));
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        // With no MIDlet named, MicroEmulator starts its launcher, which gives the record store a suite.
        common.initMIDlet(true);
    }

    /** Starts the game from its class, with the app properties of the given .jad. */
    static void startGame(String jad) {
        start("--appclassloader", "system", "--propertiesjad", jad, "unnamed.Joymaster");
    }

    /** Starts the game with its record store kept in files under home, as the emulator's window keeps it. */
    static void startGame(String jad, String home) {
        System.setProperty("user.home", home);
        start("--rms", "file", "--appclassloader", "system", "--propertiesjad", jad, "unnamed.Joymaster");
    }

    /**
     * An earlier run of the game, in a JVM of its own with its record store under home. Each step is
     * a key code, pressed 400 ms after the one before, "wait:ms", or "until:Screen", which waits until
     * the game runs that screen class. The JVM then ends, as a phone that is switched off.
     */
    static void runEarlier(String jad, String home, String... steps) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), Emulator.class.getName(), jad, home));
        command.addAll(Arrays.asList(steps));
        Process run = new ProcessBuilder(command).inheritIO().start();
        if (run.waitFor() != 0) {
            throw new AssertionError("the earlier run failed");
        }
    }

    public static void main(String[] args) throws Exception {
        startGame(args[0], args[1]);
        for (int i = 2; i < args.length; i++) {
            final String step = args[i];
            if (step.startsWith("wait:")) {
                Thread.sleep(Long.parseLong(step.substring(5)));
            } else if (step.equals("title")) {
                if (!leaveTitle()) {
                    System.exit(2);
                }
            } else if (step.startsWith("until:")) {
                if (!waitFor(new Condition() {
                    public boolean holds() {
                        // The title is up once Task has loaded everything.
                        return GameApp.currentState.getClass().getSimpleName().equals(step.substring(6))
                                && (!(GameApp.currentState instanceof Task) || Task.playerState != null);
                    }
                }) || GameApp.currentState instanceof MenuScreen && !waitFor(MENU_TAKES_KEYS)) {
                    System.exit(2);
                }
            } else {
                Thread.sleep(400);
                key(Integer.parseInt(step));
            }
        }
        System.exit(0);
    }

    /** A menu that has slid in and takes keys. */
    static final Condition MENU_TAKES_KEYS = new Condition() {
        public boolean holds() {
            try {
                Field pause = MenuScreen.class.getDeclaredField("pause");
                pause.setAccessible(true);
                return GameApp.currentState instanceof MenuScreen && !pause.getBoolean(GameApp.currentState);
            } catch (Exception e) {
                return false;
            }
        }
    };

    /** Any key leaves the title once its frame loop runs: fire is pressed until the main menu takes keys. */
    static boolean leaveTitle() throws InterruptedException {
        for (int i = 0; i < 30 && !(GameApp.currentState instanceof MenuScreen); i++) {
            key(-5);
            Thread.sleep(1000);
        }
        return waitFor(MENU_TAKES_KEYS);
    }

    /** The text of the dialog on screen, or null when none is shown. */
    static String dialogText() {
        Displayable shown = GameApp.display.getCurrent();
        if (!(shown instanceof Form) || ((Form) shown).size() == 0) {
            return null;
        }
        return ((StringItem) ((Form) shown).get(0)).getText();
    }

    /** Presses the first command of the screen shown, as its soft key does. */
    static void pressDialogCommand() throws Exception {
        Displayable shown = GameApp.display.getCurrent();
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Command command = (Command) ((Vector<?>) getCommands.invoke(shown)).elementAt(0);
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, shown);
    }

    /** A key press and release, as the phone's keypad sends them. */
    static void key(int code) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
    }

    interface Condition {
        boolean holds();
    }

    /** Waits up to thirty seconds for the condition; false if it never held. */
    static boolean waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.holds();
    }
}
