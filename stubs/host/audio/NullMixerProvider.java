/*
 * Stand-in for a phone's sound device (stubs/, see README): a Java Sound mixer with no hardware
 * behind it. MicroEmulator plays the game's MIDI through Java's software synthesizer, which needs
 * an audio line; on a machine without a sound card there is none and the emulator prints a stack
 * trace for every sound. This mixer's line takes the audio and drops it, taking as long as the
 * audio would play, so sounds start, run and end as on a device.
 */
package host.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class NullMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Null mixer", "stubs", "Drops all audio", "1.0") {
    };
    static final Line.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat(44100f, 16, 2, true, false));

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (INFO.equals(info)) {
            return new NullMixer();
        }
        throw new IllegalArgumentException("not this provider's mixer: " + info);
    }

    /** Base of the mixer and its lines: open state and no controls. */
    static class NullLine implements Line {
        boolean open;

        public Line.Info getLineInfo() { return LINE; }
        public void open() { open = true; }
        public void close() { open = false; }
        public boolean isOpen() { return open; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type type) { return false; }
        public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls"); }
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }

    static final class NullMixer extends NullLine implements Mixer {
        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] {LINE}; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        public boolean isLineSupported(Line.Info info) { return info.getLineClass().isAssignableFrom(SourceDataLine.class); }
        public Line getLine(Line.Info info) { return new NullSourceLine(); }
        public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { }
        public void unsynchronize(Line[] lines) { }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    }

    /** Takes audio at the pace it would play and drops it. */
    static final class NullSourceLine extends NullLine implements SourceDataLine {
        AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
        int bufferSize = 44100;
        long frames;
        boolean running;

        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            this.bufferSize = bufferSize > 0 ? bufferSize : this.bufferSize;
            open = true;
        }
        public void open(AudioFormat format) { open(format, bufferSize); }
        public int write(byte[] b, int off, int len) {
            int frameBytes = Math.max(1, format.getFrameSize());
            long played = len / frameBytes;
            frames += played;
            try {
                Thread.sleep((long) (played * 1000 / Math.max(1f, format.getFrameRate())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return len;
        }
        public void drain() { }
        public void flush() { }
        public void start() { running = true; }
        public void stop() { running = false; }
        public boolean isRunning() { return running; }
        public boolean isActive() { return running; }
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return bufferSize; }
        public int available() { return bufferSize; }
        public int getFramePosition() { return (int) frames; }
        public long getLongFramePosition() { return frames; }
        public long getMicrosecondPosition() { return (long) (frames * 1000000L / Math.max(1f, format.getFrameRate())); }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    }
}
