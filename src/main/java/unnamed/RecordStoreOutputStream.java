/*
 * Collects the bytes written through DataOutputStream methods in memory. On close it copies them
 * into the caller's record image at the given offset and stores the whole image as one record of
 * the "jms" record store. Nothing reaches the store until close is called, and the store must
 * already exist, because it is opened without creating it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordStoreOutputStream extends DataOutputStream {
    public ByteArrayOutputStream buffer;
    public int recordId;
    public byte[] recordData;
    public int offset;

    public static DataOutputStream create(int recordId, byte[] recordData, int offset) {
        return new RecordStoreOutputStream(new ByteArrayOutputStream(), recordId, recordData, offset);
    }

    @Override
    public final void close() throws IOException {
    	RecordStore store = null;
		try {
			buffer.flush();
			byte[] result = buffer.toByteArray();
			// The caller's array is overwritten in place, so the written bytes must fit after
			// offset.
			System.arraycopy(result, 0, recordData, offset, result.length);
			store = RecordStore.openRecordStore("jms", false);
			try {
				store.setRecord(recordId, recordData, 0, recordData.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreFullException e) {
			// A full store gets its own message; other store errors keep theirs, both as
			// IOException.
			throw new IOException("儲存空間已滿");
		} catch (RecordStoreException e) {
			throw new IOException(e.getMessage());
		}
    }

    private RecordStoreOutputStream(ByteArrayOutputStream buffer, int recordId, byte[] recordData, int offset) {
        super(buffer);
        this.buffer = buffer;
        this.recordId = recordId;
        this.recordData = recordData;
        this.offset = offset;
    }
}
