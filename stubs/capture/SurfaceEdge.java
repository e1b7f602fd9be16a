// Stands in for CameraX's internal SurfaceEdge (androidx.camera.core.processing), held by app.camera.capture.SurfaceInputConfig for app.misc.DispatchHolder kind 2.
package capture;

import android.graphics.Matrix;
import android.graphics.Rect;

import java.util.ArrayList;

import core.InputSurface;
import core.StreamSpec;

public class SurfaceEdge {
    public int target;
    public int format;
    public StreamSpec streamSpec;
    public Matrix matrix;
    public boolean usesInput;
    public Rect cropRect;
    public int sensorRotation;
    public int targetRotation;
    public boolean mirrored;
    public boolean linked;
    public EdgeSource source;
    public final ArrayList<Runnable> pending = new ArrayList<>();

    public SurfaceEdge() {
    }

    public SurfaceEdge(int target, int format, StreamSpec streamSpec, Matrix matrix, boolean usesInput, Rect cropRect,
                       int sensorRotation, int targetRotation, boolean mirrored) {
        this.target = target;
        this.format = format;
        this.streamSpec = streamSpec;
        this.matrix = matrix;
        this.usesInput = usesInput;
        this.cropRect = cropRect;
        this.sensorRotation = sensorRotation;
        this.targetRotation = targetRotation;
        this.mirrored = mirrored;
    }

    public void prepare() {
        throw new UnsupportedOperationException("CameraX is not served");
    }

    public void setListener(Runnable listener) {
        throw new UnsupportedOperationException("CameraX is not served");
    }

    public Object createInputFor(InputSurface camera, boolean primary) {
        throw new UnsupportedOperationException("CameraX is not served");
    }
}
