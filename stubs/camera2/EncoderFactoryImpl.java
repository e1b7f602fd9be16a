// Stands in for CameraX's default EncoderFactory (CameraX is not served); the stand-in Recorder writes its plain MP4 itself, so it makes no encoder.
package camera2;

public final class EncoderFactoryImpl {
}
