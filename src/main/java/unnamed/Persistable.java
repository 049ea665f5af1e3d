/*
 * Defines a save/load contract plus batch helpers that stream several objects through one offset
 * of the storage data blob.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Persistable {

    public abstract void writeState(DataOutputStream out) throws IOException;

    public abstract void readState(DataInputStream in) throws IOException;

    public static void loadAll(int offset, Persistable[] items) throws IOException {
        DataInputStream in = Storage.openDataReader(offset);
        try {
            // A false leading flag, as in a freshly zeroed blob, leaves every item unchanged;
            // items must be read in the order saveAll wrote them.
            if (in.readBoolean())
                for (int i = 0; i < items.length; i++) {
                    items[i].readState(in);
                }
        } finally {
            in.close();
        }
    }

    public static void saveAll(int offset, Persistable[] items) throws IOException {
        DataOutputStream out = Storage.openDataWriter(offset);
        try {
            out.writeBoolean(true);
            for (int i = 0; i < items.length; i++) {
                items[i].writeState(out);
            }
        } finally {
            out.close();
        }
    }
}
