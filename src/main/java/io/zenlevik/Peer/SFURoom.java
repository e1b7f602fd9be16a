/*
 * Room variant whose close() and replaceStream() delegate straight to native methods; event
 * handling, sending and disposal all come from Room, and the constructor only forwards the native
 * context and creating Peer.
 */
package io.zenlevik.Peer;

import io.zenlevik.Peer.Browser.MediaStream;

/**
 * SFURoomのAPIを提供するクラスです。
 *
 * @category Main
 */
public class SFURoom extends Room{

    private static final String TAG = "ZenleVikAndroid_SFURoom";

    private native void nativeClose();
    private native void nativeReplaceStream(MediaStream stream);

    public SFURoom(long nativeContext, Peer provider) {
        super(nativeContext, provider);
    }

    @Override
    public void close() {
        this.nativeClose();
    }

    /**
     * {@link io.zenlevik.Peer.Browser.MediaStream} を入れ替える
     * 
     * @param stream 新しいストリーム
     */
    public void replaceStream(MediaStream stream) {
        this.nativeReplaceStream(stream);
    }
}
