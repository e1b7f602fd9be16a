// Stands in for CameraX's EncodedData (close), as app.misc.DispatchHolder's recorder callback receives it.
package encoder;

public interface EncodedPacket extends AutoCloseable {
    @Override
    void close();
}
