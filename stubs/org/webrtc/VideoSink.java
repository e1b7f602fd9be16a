// Stands in for org.webrtc.VideoSink (WebRTC is not served).
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
