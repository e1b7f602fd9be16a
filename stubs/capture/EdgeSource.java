// Stands in for CameraX's internal SettableSurface provider of an output edge, as app.misc.DispatchHolder kind 2 reads it.
package capture;

import com.google.common.util.concurrent.ListenableFuture;

public interface EdgeSource {
    ListenableFuture<Object> create();
}
