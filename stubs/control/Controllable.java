// Stands in for the R8-renamed CameraX CameraControlInternal interface that app.image.options.NoOpBitmapPool implements.
package control;

import android.graphics.Rect;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

import listeners.ControlListener;

public interface Controllable {
    Controllable getTransformation();

    ListenableFuture toResource(float value);

    ListenableFuture createBlankResource(int width, int height);

    ListenableFuture toResourceList(List list, int width, int height);

    void setCallback(ControlCallback callback);

    void setCache(ControlCache cache);

    ControlCache getCache();

    Rect createRect();

    void setKeepAlive(int value);

    void setListener(ControlListener listener);

    void reset();
}
