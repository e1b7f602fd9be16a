/*
 * Base for keyed config entries; subclasses append key and value to a buffer.
 */
package app.gnss;

import java.nio.ByteBuffer;

public abstract class UbxConfigItem {
    public int key;

    public abstract void write(ByteBuffer byteBuffer);
}
