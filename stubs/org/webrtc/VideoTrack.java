// Stands in for org.webrtc.VideoTrack (WebRTC is not served).
package org.webrtc;

public class VideoTrack {
}
