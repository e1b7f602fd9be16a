// Stands in for org.webrtc.SoftwareVideoDecoderFactory (WebRTC is not served).
package org.webrtc;

public final class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
}
