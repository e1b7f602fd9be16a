package app.work;

import java.nio.ByteBuffer;

import y.Preconditions;

/**
 * Buffered data together with its packet offset. Reading hands the data out piece by piece
 * and moves the offset past the part already handed out.
 */
public final class StreamChunk {
    public final int burst;
    public final ByteBuffer data;
    public long offset;
    public final int rate;

    public StreamChunk(ByteBuffer data, PacketInfo info, int rate, int burst) {
        // Rewinding first means the size check covers the whole buffer, from zero to its limit.
        data.rewind();
        int count = data.limit() - data.position();
        if (count != info.size) {
            throw new IllegalStateException("Byte buffer size is not match with packet info: " + count + " != " + info.size);
        }
        this.rate = rate;
        this.burst = burst;
        this.data = data;
        this.offset = info.offset;
    }

    // Copies as much of the remaining data as fits into the buffer; returns the copied size and its offset.
    public final PacketInfo transferTo(ByteBuffer buffer) {
        int target;
        ByteBuffer put;
        long currentOffset = this.offset;
        ByteBuffer byteBuffer = this.data;
        int currentSize = byteBuffer.position();
        int inSize = buffer.position();
        // When the chunk holds more than the buffer can take, only a slice of the buffer's free
        // length is copied, and the offset moves forward by the matching count.
        if (byteBuffer.remaining() > buffer.remaining()) {
            int target2 = buffer.remaining();
            // The copied size is turned into a count by rate, then into an offset step by burst.
            this.offset += Preconditions.countToOffset(this.burst, Preconditions.sizeToCount(this.rate, target2));
            // A duplicate keeps this chunk's own position and limit untouched while the slice is
            // copied.
            ByteBuffer duplicate = byteBuffer.duplicate();
            duplicate.position(currentSize).limit(currentSize + target2);
            target = target2;
            put = buffer.put(duplicate);
        } else {
            int count = byteBuffer.remaining();
            target = count;
            put = buffer.put(byteBuffer);
        }
        // Leaves the buffer showing just the bytes written by this call, from its old position to
        // old position plus copied size.
        put.limit(inSize + target).position(inSize);
        // Moves past the copied bytes so the next call carries on from here.
        byteBuffer.position(currentSize + target);
        // The returned offset is the value from before this call.
        return new PacketInfo(target, currentOffset);
    }
}
