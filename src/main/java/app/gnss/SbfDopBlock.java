/*
 * Reads 24 bytes: after 8 skipped bytes, three of four signed shorts in hundredths become axisX,
 * axisY and axisZ (250 gives 2.5), then two floats are skipped.
 */
package app.gnss;

import app.tiles.TileSource;

import java.nio.ByteBuffer;

public final class SbfDopBlock extends TileSource {
    public float axisX;
    public float axisY;
    public float axisZ;

    @Override
    public final void readBlock(int length, ByteBuffer buffer) {
        buffer.getInt();
        buffer.getShort();
        buffer.get();
        buffer.get();

        axisX = buffer.getShort() / 100.0f;
        buffer.getShort();
        axisY = buffer.getShort() / 100.0f;
        axisZ = buffer.getShort() / 100.0f;

        buffer.getFloat();
        buffer.getFloat();
    }
}
