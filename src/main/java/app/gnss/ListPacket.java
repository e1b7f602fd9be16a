/*
 * Encodes and decodes a list message whose kind byte selects the layout: NameEntry records of a
 * 4-byte id plus 64 name bytes, or for kind 8 one record followed by 4-byte ids. read fills
 * entries, or for kinds 1, 4 and 8 with a count above one copies the remaining payload into
 * rawData.
 */
package app.gnss;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class ListPacket extends BinaryMessage {
    public byte kind;
    public int count;
    public int dataLength = 0;
    public final ArrayList entries = new ArrayList();
    public ArrayList ids = null;
    public byte[] rawData = null;

    public ListPacket() {
        messageId = -79;
    }

    public static boolean isValidHeader(FrameHeader frame) {
        return frame.type == 2 && frame.lengthLow == 6 && frame.lengthHigh == -79;
    }

    @Override
    public final short getPayloadLength() {
        byte kind = this.kind;
        // Mirrors write: kind 8 is 1 kind byte + 4 count + 4 id + 64 name = 73 plus 4 per id;
        // other kinds are 5 plus 68 per entry, e.g. 3 entries give 209.
        return (short) (kind == 8 ? ((ids.size() * 4) + 73) : ((entries.size() * 68) + 5));
    }

    @Override
    public final void write(ByteBuffer buffer) {
        buffer.put(this.kind);

        byte kind = this.kind;
        if (kind == 2 || kind == 1) {
            // count is recomputed from the lists for kinds 1, 2 and 8; other kinds write the
            // stored count.
            this.count = this.entries.size();
        } else if (kind == 8) {
            this.count = this.ids.size();
        }

        buffer.putInt(this.count);

        kind = this.kind;
        int i;
        if (kind == 8) {
            buffer.putInt(((NameEntry) this.entries.get(0)).id);
            buffer.put(((NameEntry) this.entries.get(0)).nameBytes);

            // At most 200 ids are written.
            i = Math.min(200, this.ids.size());
            for (int j = 0; j < i; ++j) {
                buffer.putInt(((Integer) this.ids.get(j)).intValue());
            }
        } else {
            for (i = 0; i < this.entries.size(); ++i) {
                buffer.putInt(((NameEntry) this.entries.get(i)).id);
                buffer.put(((NameEntry) this.entries.get(i)).nameBytes);
            }
        }
    }

    @Override
    public final BinaryMessage read(ByteBuffer data) {
        if (data == null) {
            return null;
        }

        int len = BinaryMessage.readHeader(data);
        this.kind = data.get();
        this.count = data.getInt();

        byte i = this.kind;
        if (i == 0 || i == 2) {
            ArrayList entries = this.entries;
            entries.clear();
            for (int j = 0; j < this.count; ++j) {
                this.readEntry(data);
            }

            entries.size();
            return this;
        }

        if (i != 1 && i != 4 && i != 8) {
            return this;
        }

        this.entries.clear();
        if (i == 4) {
            this.readEntry(data);
        }

        if (this.count > 1) {
            if (this.rawData == null) {
                this.rawData = new byte[1024];
            }

            int available = Math.min(this.rawData.length, data.remaining());
            // len - 5 drops the kind byte and count int already read; e.g. len 100 with 200 bytes
            // remaining copies 95 bytes, and the buffer position stays where it was.
            this.dataLength = Math.max(0, Math.min(len - 5, available));
            System.arraycopy(data.array(), data.position(), this.rawData, 0, this.dataLength);
        } else if (this.count == 1) {
            this.readEntry(data);
        }

        return this;
    }

    public final void readEntry(ByteBuffer buffer) {
        NameEntry entry = new NameEntry();
        entry.id = buffer.getInt();
        // Copies straight from the backing array, which leaves the position unchanged, hence the
        // manual 64-byte skip.
        System.arraycopy(buffer.array(), buffer.position(), entry.nameBytes, 0, 64);

        buffer.position(buffer.position() + 64);
        this.entries.add(entry);
    }
}
