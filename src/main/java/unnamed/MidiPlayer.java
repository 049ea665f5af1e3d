/*
 * Wraps a single MIDI resource in a javax.microedition.media Player and keeps one shared static
 * reference, current, to the track that was last asked to play. load builds an instance, and play
 * stops and deallocates whatever current holds before it prefetches and starts its own player.
 * stopCurrent and setMuted act on current. setMuted deallocates current when muting, and on
 * unmuting restarts it only under set conditions. The vibration flag gates vibrate the same way
 * the mute flag gates play.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer implements PlayerListener
{

    public static boolean vibrationEnabled = true;

    /**
     * When true, unmuting restarts current, but only if current was started with loopCount 0.
     */
    public static boolean restartOnResume = false;

    /**
     * The last value given to play, kept so setMuted can replay the track with the same count.
     */
    public int loopCount;

    /**
     * Stays null when load fails, so every use checks it first.
     */
    public volatile Player player;

    /**
     * Assigned by play even when muted or when starting failed, so a later unmute still knows
     * which track to resume.
     */
    public static MidiPlayer current;

    public static boolean muted;

    /**
     * While nonzero, setMuted only records the new flag and leaves the current player alone.
     */
    public static int lockCount;

    private MidiPlayer() {
    }

    public final void playerUpdate(final Player player, final String event, final Object data) {
    }

    /**
     * Any failure inside the try is swallowed, so the returned instance may have a null player
     * rather than the caller seeing an exception.
     */
    public static MidiPlayer load(final String midiFileName) throws IOException {
        final MidiPlayer m = new MidiPlayer();
        try {
            m.player = Manager.createPlayer(Storage.openResource(midiFileName), "audio/midi");
            m.player.realize();
            m.player.addPlayerListener(m);
        } catch (Throwable t) {}
        return m;
    }

    public final void play(final int loopCount) {
        try {
            if (!MidiPlayer.muted) {
                if (MidiPlayer.current != null && MidiPlayer.current.player != null) {
                    // Only one player holds resources at a time, so the previous one is stopped and
                    // deallocated first.
                    if (MidiPlayer.current.player.getState() == Player.STARTED) {
                        MidiPlayer.current.player.stop();
                    }
                    MidiPlayer.current.player.deallocate();
                }
                if (this.player != null) {
                    // A freshly loaded player is only REALIZED, and one stopped by deallocate
                    // drops back there, so prefetch is needed again before start.
                    if (this.player.getState() < Player.PREFETCHED) {
                        this.player.prefetch();
                    }
                    // A count of 0 becomes -1, which the media API treats as endless looping;
                    // play(3) passes 3 and the clip plays three times.
                    this.player.setLoopCount((loopCount == 0) ? -1 : loopCount);
                    this.player.start();
                }
            }
        } catch (Throwable t) {}
        MidiPlayer.current = this;
        this.loopCount = loopCount;
    }

    public static void stopCurrent() {
        if (MidiPlayer.current != null) {
            try {
                if (MidiPlayer.current.player != null) {
                    if (MidiPlayer.current.player.getState() == Player.STARTED) {
                        MidiPlayer.current.player.stop();
                    }
                    MidiPlayer.current.player.deallocate();
                }
            } catch (Throwable t) {
                // If stopping fails, the player reference is dropped so no later call touches it
                // again.
                MidiPlayer.current.player = null;
            }
            MidiPlayer.current = null;
        }
    }

    public static void setMuted(final boolean mute) {
        // Setting the same value again changes nothing.
        if (MidiPlayer.muted != mute) {
            MidiPlayer.muted = mute;
            if (MidiPlayer.lockCount == 0 && MidiPlayer.current != null) {
                // Muting releases the player but keeps current set, so unmuting can find it again.
                if (MidiPlayer.muted) {
                    try {
                        if (MidiPlayer.current.player != null) {
                            MidiPlayer.current.player.getState();
                            MidiPlayer.current.player.deallocate();
                        }
                        return;
                    } catch (Throwable e) {
                        GameApp.logError(e.toString());
                        return;
                    }
                }
                // Tracks played with a finite loop count are not resumed; play prefetches again
                // because the player was deallocated.
                if (MidiPlayer.current.loopCount == 0 && MidiPlayer.restartOnResume) {
                    MidiPlayer.current.play(MidiPlayer.current.loopCount);
                }
            }
        }
    }

    public static void setVibrationEnabled(final boolean vibrationEnabled) {
        MidiPlayer.vibrationEnabled = vibrationEnabled;
    }

    /**
     * The duration is passed unchanged to GameApp.display.vibrate, and nothing happens when
     * vibration is off.
     */
    public static void vibrate(final int duration) {
        if (MidiPlayer.vibrationEnabled) {
            GameApp.display.vibrate(duration);
        }
    }
}
