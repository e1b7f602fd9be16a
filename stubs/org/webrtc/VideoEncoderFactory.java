// Stands in for org.webrtc.VideoEncoderFactory (WebRTC is not served).
package org.webrtc;

public interface VideoEncoderFactory {
}
