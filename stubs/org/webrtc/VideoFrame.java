// Stands in for org.webrtc.VideoFrame (WebRTC is not served): a decoded frame passed to sinks.
package org.webrtc;

public final class VideoFrame {
}
