// Stands in for CameraX's Logger (debug), as app.misc.DispatchHolder's recorder callback logs through it.
package cameracore;

import android.util.Log;

public final class PrefsReader {
    /**
     * Logs always; CameraX's Logger first checks the tag's log level.
     */
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
