/*
 * Helpers for the Licence*Test classes; it has no tests of its own. They start the licence-server
 * stand-in with the JVM's HTTP proxy pointed at it, write .jad files, prepare a record store whose
 * first play lies some days back, and answer the game's dialogs.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;

import host.licence.LicenceServer;

final class LicenceTest {

    static final String CHECK = "請按下確認鍵(功能鍵), 開始驗證您的會員身份.( 若進行網路連線檢驗, 可能需時10~20秒, 請耐心等候 )";
    static final String REFUSED = "抱歉! 您必須先申請或續訂本服務才能進入遊戲.";
    static final String NO_CONNECTION = "連線異常, 請確認已啟動網路連結功能, 或請稍後再試, 謝謝!";
    static final long DAY = 24L * 60 * 60 * 1000;

    /** Points this JVM's HTTP proxy at the port, so that no request for an outside address leaves this machine. */
    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Starts the stand-in on a free port, behind the proxy setting too, and returns the port. */
    static int startStandIn() throws Exception {
        int port = LicenceServer.start(0).getAddress().getPort();
        proxyTo(port);
        return port;
    }

    /** A fresh home for a file record store. */
    static String newHome() throws Exception {
        return Files.createTempDirectory("licence").toString();
    }

    /** The README's HOST .jad with its auth-value moved to the port, written under home. */
    static String hostJad(String home, int port) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("licence-host.jad")), "UTF-8");
        File jad = new File(home, "licence-host.jad");
        Files.write(jad.toPath(), text.replace("127.0.0.1:8765", "127.0.0.1:" + port).getBytes("UTF-8"));
        return jad.getPath();
    }

    /**
     * Leaves a record store under home whose first play lies the given days back: an earlier run of
     * the game, in a JVM of its own with this JVM's proxy setting, plays once and moves the date back.
     */
    static void firstPlayedDaysAgo(String jad, String home, int days) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + System.getProperty("http.proxyPort"),
                "-cp", System.getProperty("java.class.path"), LicenceTest.class.getName(), jad, home, "" + days));
        Process run = new ProcessBuilder(command).inheritIO().start();
        if (run.waitFor() != 0) {
            throw new AssertionError("the earlier run failed");
        }
    }

    public static void main(String[] args) throws Exception {
        Emulator.startGame(args[0], args[1]);
        if (!Emulator.waitFor(() -> Task.playerState != null)) {
            System.exit(2);
        }
        Storage.firstPlayTime = System.currentTimeMillis() - Integer.parseInt(args[2]) * DAY;
        Storage.recordRun(false);
        System.exit(0);
    }

    /** Waits for the dialog with this text and presses its OK command until it is gone. */
    static void answer(final String text) throws Exception {
        assertTrue("dialog: " + text, Emulator.waitFor(() -> text.equals(Emulator.dialogText())));
        Displayable dialog = GameApp.display.getCurrent();
        // A press is lost while the dialog has not yet seen itself shown; it is pressed again then.
        for (int i = 0; i < 10 && GameApp.display.getCurrent() == dialog; i++) {
            try {
                Emulator.pressDialogCommand();
            } catch (RuntimeException gone) {
            }
            for (int j = 0; j < 20 && GameApp.display.getCurrent() == dialog; j++) {
                Thread.sleep(50);
            }
        }
    }

    /**
     * Starts the game from a record store first played 32 days ago: the check message comes, then
     * the given message, and the program ends without loading the game.
     */
    static void expiredRunEndsWith(String jad, String home, String message) throws Exception {
        firstPlayedDaysAgo(jad, home, 32);
        Emulator.startGame(jad, home);
        answer(CHECK);
        answer(message);
        assertTrue("the program ends", ended());
        assertNull("the game is not loaded", Task.playerState);
    }

    /**
     * Starts the trial build (joymaster.jad) and goes from its title to the main menu, once the menu
     * takes keys. Sound stays off: here MicroEmulator's MIDI sequencer at times holds up a sound's
     * start, and with it the menu, for many seconds.
     */
    static void trialMenu() throws Exception {
        Sound.setPaused(true);
        Emulator.startGame("joymaster.jad");
        assertTrue("title shown", Emulator.waitFor(() -> Task.playerState != null));
        Task.soundOn = false;
        MenuTest.leaveTitle();
    }

    /** Whether the game has ended (the emulator's launcher has taken over). */
    static boolean ended() throws Exception {
        return Emulator.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Joymaster));
    }
}
