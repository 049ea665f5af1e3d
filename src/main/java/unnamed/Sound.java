/*
 * Plays MIDI from in-memory jar data through the Media API and keeps at most one sound's player
 * active: play stops the previous current sound and closes its player before starting its own.
 * Pausing closes the current player. After a pause, resuming replays only an endless track, and
 * only when restartOnResume is set. Vibration is a separate global switch.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * {@link Manager}-backed background-music player.
 *
 * <p>Each sound keeps its MIDI data in memory so every play can rewind
 * it without re-opening the resource.</p>
 *
 * <p>{@link #current} tracks the most recent sound so pausing can stop
 * and later resume the same music.</p>
 */
public final class Sound implements PlayerListener {

    private Sound() {
    }

    /**
     * Loads a sound's data from the given jar resource.
     */
    public static Sound load(String name) throws IOException {
        Sound s = new Sound();
        try {
            // A read failure is swallowed, leaving midiData null.
            s.midiData = Storage.readResourceBytes(name);
        } catch (Throwable t) {
        }
        return s;
    }

    /**
     * Starts (or restarts) playback.
     *
     * @param loop {@code 0} = infinite loop, otherwise the loop count
     *             passed to the player.
     */
    public final void play(int loop) {
        try {
            // While paused nothing starts, but current and loopCount are still recorded below, so
            // a resume targets this sound.
            if (!paused) {
                if (current != null && current.player != null) {
                    if (current.player.getState() == Player.STARTED)
                        current.player.stop();
                    // Replaying the same sound keeps its player and only rewinds it; a different
                    // sound's player is closed to release it.
                    if (current != this) {
                        current.player.close();
                        current.player = null;
                    }
                }
                if (player == null) {
                    // reset rewinds the byte stream to its start so the new player reads the whole
                    // file.
                    midiData.reset();
                    player = Manager.createPlayer(midiData, "audio/midi");
                    player.addPlayerListener(this);
                }
                if (player != null) {
                    if (player.getState() < Player.PREFETCHED)
                        player.prefetch();
                    // Seeking to 0 restarts from the beginning even when an existing player is
                    // reused.
                    player.setMediaTime(0L);
                    player.setLoopCount(loop == 0 ? -1 : loop);
                    player.start();
                }
            }
        } catch (Throwable t) {
        }
        current = this;
        loopCount = loop;
    }

    /**
     * Stops and releases whatever is playing.
     */
    public static void stopCurrent() {
        if (current != null) {
            try {
                if (current.player != null) {
                    if (current.player.getState() == Player.STARTED)
                        current.player.stop();
                    current.player.close();
                    current.player = null;
                }
            } catch (Throwable t) {
            }
            current = null;
        }
    }

    /**
     * Pauses or resumes the current track. Pausing releases the player;
     * resuming restarts it, or replays an endless track when
     * {@link #restartOnResume} is set.
     */
    public static void setPaused(boolean pause) {
        if (paused != pause) {
            paused = pause;
            // While suspendCount is nonzero only the flag changes, and players are left as they
            // are.
            if (suspendCount == 0) {
                try {
                    if (current != null) {
                        if (paused) {
                            if (current.player.getState() == Player.STARTED)
                                current.player.stop();
                            // Because pausing closes the player, a later resume normally finds
                            // player null and falls through to the restart check.
                            current.player.close();
                            current.player = null;
                        } else if (current.player != null) {
                            if (current.player.getState() < Player.PREFETCHED)
                                current.player.prefetch();
                            current.player.setLoopCount(current.loopCount == 0 ? -1 : current.loopCount);
                            current.player.start();
                        } else if (current.loopCount == 0 && restartOnResume) {
                            current.play(current.loopCount);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Globally enables/disables device vibration.
     */
    public static void setVibrationEnabled(boolean on) {
        vibrationEnabled = on;
    }

    /**
     * Triggers a haptic pulse (no-op if the flag is off).
     *
     * @param durationMs pulse length passed to the display's vibrate call.
     */
    public static void vibrate(int durationMs) {
        if (vibrationEnabled) {
            GameApp.display.vibrate(durationMs);
        }
    }

    @Override
    public final void playerUpdate(Player player, String event, Object data) {
        // Intentionally empty -- the game doesn't react to playback events.
    }

    public static Sound current;
    /**
     * paused blocks play for every sound; restartOnResume decides whether an endless track replays
     * after a pause.
     */
    public static boolean paused;
    public static int suspendCount;
    public static boolean vibrationEnabled = true;
    public static boolean restartOnResume = false;
    /**
     * volatile, so a player set or cleared on one thread is seen by others.
     */
    public volatile Player player;
    public ByteArrayInputStream midiData;
    /**
     * The loop count from the last play call, where 0 means endless; setPaused reuses it.
     */
    public int loopCount;
}
