// Stands in for CameraX's AudioUtils (CameraX is not served): the byte-size to frame-count and frame-count to nanoseconds conversions app.work.StreamChunk uses.
package y;

import java.util.concurrent.TimeUnit;

public final class Preconditions {
    public static long sizeToCount(int bytesPerFrame, long size) {
        return size / bytesPerFrame;
    }

    public static long countToOffset(int sampleRate, long frameCount) {
        return TimeUnit.SECONDS.toNanos(frameCount) / sampleRate;
    }
}
