// Stands in for org.webrtc.VideoSource (WebRTC is not served).
package org.webrtc;

public class VideoSource {
}
