// Stands in for CameraX's Logger (CameraX is not served), under the name ControlClickListener uses for it.
package core;

import android.util.Log;

public final class PrefsReader {
    public static void log(String tag, String message) {
        Log.e(tag, message);
    }
}
