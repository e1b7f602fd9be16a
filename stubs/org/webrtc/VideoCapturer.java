// Stands in for org.webrtc.VideoCapturer (WebRTC is not served).
package org.webrtc;

public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
