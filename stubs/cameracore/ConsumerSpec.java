// Stands in for CameraX's internal surface-output settings (size, crop, camera, rotation, mirroring), as app.misc.DispatchHolder kind 2 builds them.
package cameracore;

import android.graphics.Rect;
import android.util.Size;

import core.InputSurface;

public final class ConsumerSpec {
    public final Size size;
    public final Rect cropRect;
    public final InputSurface input;
    public final int rotationDegrees;
    public final boolean mirrored;

    public ConsumerSpec(Size size, Rect cropRect, InputSurface input, int rotationDegrees, boolean mirrored) {
        this.size = size;
        this.cropRect = cropRect;
        this.input = input;
        this.rotationDegrees = rotationDegrees;
        this.mirrored = mirrored;
    }
}
