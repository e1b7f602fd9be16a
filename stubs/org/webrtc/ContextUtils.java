// Stands in for org.webrtc.ContextUtils (WebRTC is not served): keeps the application context.
package org.webrtc;

import android.content.Context;

public final class ContextUtils {
    public static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
