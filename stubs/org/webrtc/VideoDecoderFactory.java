// Stands in for org.webrtc.VideoDecoderFactory (WebRTC is not served).
package org.webrtc;

public interface VideoDecoderFactory {
}
