// Stands in for CameraX's Logger (debug), as the extensions version selector copy in app.extension logs through it.
package support;

import android.util.Log;

public final class PrefsReader {
    /**
     * Logs every call; CameraX's Logger first checks its minimum log level.
     */
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
