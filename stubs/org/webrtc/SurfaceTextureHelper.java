// Stands in for org.webrtc.SurfaceTextureHelper (WebRTC is not served): the capture thread of a texture; this stand-in only runs the thread.
package org.webrtc;

import android.os.HandlerThread;

public final class SurfaceTextureHelper {
    public final HandlerThread thread;

    public SurfaceTextureHelper(HandlerThread thread) {
        this.thread = thread;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return new SurfaceTextureHelper(thread);
    }

    public void dispose() {
        thread.quitSafely();
    }
}
