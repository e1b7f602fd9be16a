// Stands in for org.webrtc.EglBase (WebRTC is not served): an EGL context holder; this stand-in creates no EGL context.
package org.webrtc;

public interface EglBase {
    /** The context other WebRTC objects share. */
    interface Context {
    }

    static EglBase create() {
        return new EglBase() {
            private final Context context = new Context() {
            };

            @Override
            public Context getEglBaseContext() {
                return context;
            }

            // Frees nothing, unlike WebRTC, which releases its EGL context here.
            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
