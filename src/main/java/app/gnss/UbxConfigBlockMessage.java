/*
 * Builds and parses a block message whose payload holds a version byte, an item count, a short
 * options field and a list of entries. The constructor's type picks the header values: type 1 sets
 * protocol version 10, id 56 and a 28-byte payload. Any other type sets id -118, count 1 and the
 * 4-byte fixed part, which addByteItem and addIntItem then grow by the size each item writes. Only
 * type 0 writes, and only types other than 0 read.
 */
package app.gnss;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class UbxConfigBlockMessage extends BinaryMessage {
    public byte version;
    public short options;
    public final int type;
    /**
     * Holds UbxConfigItem entries added for writing or ByteFlagPair entries filled by read;
     * write's cast to UbxConfigItem holds because write emits items only for type 0 and read fills
     * them only for other types.
     */
    public final ArrayList items;
    public byte itemCount;

    public UbxConfigBlockMessage(int i) {
        this.type = i;
        this.items = new ArrayList();
        if (i != 1) {
            this.messageId = -118;
            this.itemCount = 1;
            this.payloadLength = 4;
            return;
        }
        this.protocolVersion = 10;
        this.messageId = 56;
        this.payloadLength = 28;
    }

    @Override
    public final void write(ByteBuffer byteBuffer) {
        switch (this.type) {
            case 0:
                byteBuffer.put(this.version);
                byteBuffer.put(this.itemCount);
                byteBuffer.putShort(this.options);
                // Each item appends its key and value bytes after the four fixed bytes, in
                // insertion order.
                for (int i = 0; i < this.items.size(); i++) {
                    ((UbxConfigItem) this.items.get(i)).write(byteBuffer);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final BinaryMessage read(ByteBuffer byteBuffer) {
        switch (this.type) {
            case 0:
                return null;
            default:
                if (byteBuffer == null) {
                    return null;
                }
                BinaryMessage.readHeader(byteBuffer);
                this.version = byteBuffer.get();
                this.itemCount = byteBuffer.get();
                this.options = byteBuffer.getShort();
                // Clears earlier entries so repeated reads do not accumulate.
                this.items.clear();
                // Count is unsigned, 0 to 255; each entry spans 24 bytes, of which only two are
                // kept.
                for (int i = 0; i < (this.itemCount & 0xff); i++) {
                    ByteFlagPair byteFlagPair = new ByteFlagPair();
                    byteBuffer.get();
                    byteBuffer.get();
                    byteFlagPair.low = byteBuffer.get();
                    byteFlagPair.high = byteBuffer.get();
                    byteBuffer.getInt();
                    byteBuffer.getInt();
                    byteBuffer.getShort();
                    byteBuffer.getShort();
                    byteBuffer.get();
                    byteBuffer.get();
                    byteBuffer.get();
                    byteBuffer.get();
                    byteBuffer.get();
                    byteBuffer.position(byteBuffer.position() + 3);
                    this.items.add(byteFlagPair);
                }
                return this;
        }
    }

    public final void addByteItem(byte value, int key) {
        UbxConfigByteItem ubxConfigByteItem = new UbxConfigByteItem();
        ubxConfigByteItem.key = key;
        ubxConfigByteItem.flagByte = value;
        this.items.add(ubxConfigByteItem);
        // Five bytes matches UbxConfigByteItem.write: a 4-byte key and one value byte.
        this.payloadLength += 5;
    }

    public final void addIntItem(int key, int value) {
        UbxConfigIntItem ubxConfigIntItem = new UbxConfigIntItem();
        ubxConfigIntItem.key = key;
        ubxConfigIntItem.value = value;
        this.items.add(ubxConfigIntItem);
        // Eight bytes matches UbxConfigIntItem.write. Example: one int item and one byte item on a
        // type-0 message give 4 + 8 + 5 = 17.
        this.payloadLength += 8;
    }
}
