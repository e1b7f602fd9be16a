// Stands in for org.webrtc.SoftwareVideoEncoderFactory (WebRTC is not served).
package org.webrtc;

public final class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
}
