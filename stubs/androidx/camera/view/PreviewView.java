// Stands in for CameraX's PreviewView (CameraX is not served): the view finder; the stand-in camera sends it no frames, so it stays blank.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import core.PreviewUseCase;

public final class PreviewView extends FrameLayout {
    public final PreviewUseCase.SurfaceProvider surfaceProvider = new PreviewUseCase.SurfaceProvider() {
    };

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewUseCase.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}
