// Stands in for org.webrtc.DefaultVideoDecoderFactory (WebRTC is not served): the codec choice handed to the native peer.
package org.webrtc;

public final class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public final EglBase.Context eglContext;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
        this.eglContext = eglContext;
    }
}
