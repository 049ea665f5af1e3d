/*
 * Caches both records in memory during open, which must run before any other call here. The header
 * fields live in statics, recordRun rewrites the header, and the data readers and writers work on
 * the cached blob at a byte offset. The rest loads jar resources as raw bytes, counted string
 * tables, images and sound lists, ticking a Callback once per item.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Wrapper around a {@link RecordStore} plus file-style resource readers.
 * The record-store backs:
 * <ol>
 *   <li><b>Record 1</b> -- header: {@code int 0, long firstPlayTime,
 *       long lastPlayTime, boolean unlocked, byte runCount}</li>
 *   <li><b>Record 2</b> -- free-form data blob, sized at first launch.</li>
 * </ol>
 *
 * <p>{@link #isExpired(int)} checks either a day limit (positive
 * argument) or a run-count limit (otherwise).</p>
 */
public final class Storage {

    public static void open(int dataBlobSize) throws IOException {
        boolean created = false;

        try {
            RecordStore store = RecordStore.openRecordStore("jms", true);
            try {
                // Fewer than two records means a first launch. Record IDs start at 1, so adding
                // the header and then the blob gives IDs 1 and 2.
                if (store.getNumRecords() < 2) {
                    // 22 bytes is an int (4), two longs (16), a boolean (1) and a byte (1).
                    headerRecord = new byte[HEADER_RECORD_SIZE];
                    store.addRecord(headerRecord, 0, HEADER_RECORD_SIZE);
                    firstPlayTime = lastPlayTime = System.currentTimeMillis();
                    created = true;
                    dataLength = dataBlobSize;
                    dataRecord = new byte[dataBlobSize];
                    store.addRecord(dataRecord, 0, dataBlobSize);
                } else {
                    headerRecord = store.getRecord(1);
                    dataRecord = store.getRecord(2);
                    // dataLength comes from the argument, not from the stored record, and bounds
                    // every openDataReader call.
                    dataLength = dataBlobSize;
                    DataInputStream in = new DataInputStream(
                                    new ByteArrayInputStream(headerRecord, 0, HEADER_RECORD_SIZE));
                    try {
                        in.readInt();
                        firstPlayTime = in.readLong();
                        lastPlayTime = in.readLong();
                        unlocked = in.readBoolean();
                        runCount = in.readUnsignedByte();
                    } finally {
                        in.close();
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            // Record-store failures reach callers as IOException.
            throw new IOException(e.getMessage());
        }
        // MicroEmulator closes a store at its first close, however often it was opened, so the
        // header is written once this open has ended.
        if (created) {
            writeHeader();
        }
    }

    private static void writeHeader() throws IOException {
        DataOutputStream out = RecordStoreOutputStream.create(1, headerRecord, 0);
        try {
            out.writeInt(0);
            out.writeLong(firstPlayTime);
            out.writeLong(lastPlayTime);
            out.writeBoolean(unlocked);
            out.writeByte(runCount);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Stamps the last play time and counts a run unless unlocked;
     * {@code reset} restarts the first play time and the run count.
     */
    public static void recordRun(boolean reset) throws IOException {
        // While unlocked is false, each call adds one run; reset zeroes the count first, so a
        // resetting call leaves runCount at 1.
        lastPlayTime = System.currentTimeMillis();
        if (reset) {
            firstPlayTime = lastPlayTime;
            runCount = 0;
        }
        if (!unlocked) {
            runCount++;
        }
        writeHeader();
    }

    public static boolean isExpired(int limit) {
        if (limit > 0) {
            // A clock set back before the last play also counts as expired
            long now = System.currentTimeMillis();
            // A limit of 30 allows 30 * 86,400,000 = 2,592,000,000 ms since the first play; the
            // 1000L factor makes the product a long so it cannot overflow an int.
            if (now >= lastPlayTime && now - firstPlayTime <= limit * 1000L * 60L * 60L * 24L) {
                return false;
            }
            return true;
        }
        // A non-positive limit counts runs instead: -5 expires from the fifth run, and 0 is always
        // expired because runCount is never negative.
        if (runCount >= -limit) {
            return true;
        }
        return false;
    }

    public static DataOutputStream openDataWriter(int offset) throws IOException {
        return RecordStoreOutputStream.create(2, dataRecord, offset);
    }

    public static DataInputStream openDataReader(int offset) throws IOException {
        // Reads come from the in-memory copy taken at open, from offset up to dataLength.
        return new DataInputStream(new ByteArrayInputStream(dataRecord, offset, dataLength - offset));
    }

    public static DataInputStream openResource(String path) throws IOException {
        // The leading slash resolves the path from the jar root.
        return new DataInputStream(GameApp.midlet.getClass().getResourceAsStream("/" + path));
    }

    public static ByteArrayInputStream readResourceBytes(String path) throws IOException {
        InputStream in = openResource(path);
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            int b;
            // Copying the resource into memory gives a stream that supports reset, which Sound
            // relies on to rewind.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            out.flush();
            return new ByteArrayInputStream(out.toByteArray());
        } finally {
            in.close();
            out.close();
        }
    }

    public static String[] readStrings(String path, Callback onCount) throws IOException {
        DataInputStream in = openResource(path);
        try {
            // The layout is an unsigned short count followed by that many modified-UTF strings;
            // each string ticks the callback once.
            String[] result = new String[in.readUnsignedShort()];
            for (int i = 0; i < result.length; i++) {
                result[i] = in.readUTF();
                if (onCount != null) {
                    onCount.update();
                }
            }
            return result;
        } finally {
            in.close();
        }
    }

    public static Image loadImage(String path) throws IOException {
        // A name without a dot gets .png appended, so "logo" loads /logo.png.
        if (path.indexOf(".") == -1)
            path = path + ".png";
        return Image.createImage("/" + path);
    }

    public static Sound[] loadSounds(String path, Callback onCount) throws IOException {
        String[] names = readStrings(path, onCount);
        Sound[] sounds = new Sound[names.length];
        for (int i = 0; i < names.length; i++) {
            try {
                // A sound that fails to load stays null and gets no tick; if every load succeeds,
                // a list of n names ticks the callback 2n times.
                sounds[i] = Sound.load(names[i]);
                if (onCount != null) {
                    onCount.update();
                }
            } catch (Throwable e) {
            }
        }
        return sounds;
    }

    /**
     * Cached copies of records 1 and 2; the header fields below mirror record 1.
     */
    public static byte[] headerRecord;
    public static byte[] dataRecord;
    public static int dataLength;
    public static long firstPlayTime;
    public static long lastPlayTime;
    public static boolean unlocked;
    public static int runCount;

    private static final int HEADER_RECORD_SIZE = 22;
}
