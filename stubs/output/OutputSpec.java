// Stands in for CameraX's OutConfig of SurfaceProcessorNode, as app.misc.DispatchHolder kind 2 reads it.
package output;

import android.graphics.Rect;
import android.util.Size;

public final class OutputSpec {
    public int target;
    public int format;
    public Rect cropRect;
    public Size size;
    public int rotationDegrees;
    public boolean mirrored;
    public boolean hasCropRect;
}
