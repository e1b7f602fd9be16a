// Stands in for CameraX's AudioStream.PacketInfo (CameraX is not served): size in bytes and timestamp, as app.work.StreamChunk reads and returns it.
package app.work;

public final class PacketInfo {
    public final int size;
    public final long offset;

    public PacketInfo(int size, long offset) {
        this.size = size;
        this.offset = offset;
    }
}
