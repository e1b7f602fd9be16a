// Stands in for org.webrtc.AudioSource (WebRTC is not served).
package org.webrtc;

public class AudioSource {
}
