/*
 * Output stream that buffers written data in memory and, on close, patches it into a caller-owned
 * record image and rewrites one record of the "jms" record store. Callers get it from create,
 * write through the DataOutputStream methods, then must call close; nothing reaches the store
 * before that. The recordData array is modified in place and stored whole, not only the written
 * part.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordStoreOutput extends DataOutputStream {
		public int recordId;
		public byte[] recordData;
		public int offset;
		public ByteArrayOutputStream buffer;
		
		public static DataOutputStream create(int recordId, byte[] recordData, int offset) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			return new RecordStoreOutput(baos, recordId, recordData, offset);
		}
		
		public final void close() throws IOException {
			RecordStore rs = null;
			try {
				this.buffer.flush();
				byte[] out = this.buffer.toByteArray();
				// The written bytes must fit within recordData starting at offset, or arraycopy
				// throws before the store is opened.
				System.arraycopy(out, 0, this.recordData, this.offset, out.length);
				rs = RecordStore.openRecordStore("jms", false);
				rs.setRecord(this.recordId, this.recordData, 0, this.recordData.length);
			} catch (RecordStoreFullException e) {
				throw new IOException("儲存空間已滿");
			} catch (RecordStoreException e) {
				throw new IOException(e.getMessage());
			} finally {
				if (rs != null) {
					try {
						rs.closeRecordStore();
					} catch (RecordStoreException e) {
							;
                        }
				}
			}
		}

		private RecordStoreOutput(ByteArrayOutputStream baos, int recordId, byte[] recordData, int offset) {
			super(baos);
			this.buffer = baos;
			this.recordId = recordId;
			this.recordData = recordData;
			this.offset = offset;
		}
	}
