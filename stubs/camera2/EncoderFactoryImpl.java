// Stands in for CameraX's default EncoderFactory (CameraX is not served); with no camera nothing is encoded, so it makes no encoder.
package camera2;

public final class EncoderFactoryImpl {
}
