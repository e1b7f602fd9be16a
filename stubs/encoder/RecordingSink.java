// Stands in for CameraX's internal EncoderCallback of the recorder's audio encoder, as app.misc.DispatchHolder implements it.
package encoder;

import camera.ErrorHandler;

public interface RecordingSink {
    void onEncodeStart();

    void onEncodeStop();

    void onEncodedAudio(EncodedPacket packet);

    void onEventRecorded(RecordingEvent event);

    void setErrorHandler(ErrorHandler errorHandler);
}
