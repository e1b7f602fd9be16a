// Stands in for CameraX's TransformUtils (the calls app.misc.DispatchHolder kind 2 makes); CameraX is not served.
package camerautil;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

public final class SurfaceTransforms {
    // the normalized rectangle (-1,-1)-(1,1)
    public static final RectF identityRect = new RectF(-1.0f, -1.0f, 1.0f, 1.0f);

    public static Size rectToSize(Rect rect) {
        return new Size(rect.width(), rect.height());
    }

    public static Size rotateSize(int rotationDegrees, Size size) {
        return rotationDegrees % 180 == 0 ? size : new Size(size.getHeight(), size.getWidth());
    }

    /**
     * Ignores roundingAllowed; CameraX then tolerates a rounding error, this stub needs exact
     * ratios.
     */
    public static boolean isAspectRatioMatching(Size first, boolean roundingAllowed, Size second) {
        return (long) first.getWidth() * second.getHeight() == (long) second.getWidth() * first.getHeight();
    }

    // maps source onto target through the normalized rectangle, rotating and mirroring there
    public static Matrix buildTransform(int rotationDegrees, RectF source, RectF target, boolean mirrored) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(source, identityRect, Matrix.ScaleToFit.FILL);
        matrix.postRotate(rotationDegrees);
        if (mirrored) {
            matrix.postScale(-1.0f, 1.0f);
        }
        Matrix toTarget = new Matrix();
        toTarget.setRectToRect(identityRect, target, Matrix.ScaleToFit.FILL);
        matrix.postConcat(toTarget);
        return matrix;
    }
}
