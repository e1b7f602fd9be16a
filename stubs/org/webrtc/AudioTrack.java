// Stands in for org.webrtc.AudioTrack (WebRTC is not served).
package org.webrtc;

public class AudioTrack {
}
