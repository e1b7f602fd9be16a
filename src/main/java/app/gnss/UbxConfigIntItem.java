/*
 * Config entry written as its 4-byte key followed by a 4-byte int, eight bytes in all.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class UbxConfigIntItem extends UbxConfigItem {
    public int value;

    @Override
    public final void write(ByteBuffer byteBuffer) {
        byteBuffer.putInt(this.key);
        byteBuffer.putInt(this.value);
    }
}
