/*
 * Config entry written as its 4-byte key followed by one flag byte, five bytes in all.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class UbxConfigByteItem extends UbxConfigItem {
    public byte flagByte;

    @Override
    public final void write(ByteBuffer byteBuffer) {
        byteBuffer.putInt(this.key);
        byteBuffer.put(this.flagByte);
    }
}
