// Stands in for the obfuscated play-services-location status-callback binder used by app.image.options.NoOpBitmapPool.
package location;

import android.os.Binder;

import com.google.android.gms.tasks.TaskCompletionSource;

public class LocationCallbackBinder extends Binder {
    public final TaskCompletionSource sink;

    public LocationCallbackBinder(TaskCompletionSource sink) {
        this.sink = sink;
    }
}
