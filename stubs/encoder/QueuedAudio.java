// Stands in for CameraX's BufferCopiedEncodedData, as app.misc.DispatchHolder's recorder callback queues audio with it.
package encoder;

public final class QueuedAudio {
    public final EncodedPacket packet;

    public QueuedAudio(EncodedPacket packet) {
        this.packet = packet;
    }
}
