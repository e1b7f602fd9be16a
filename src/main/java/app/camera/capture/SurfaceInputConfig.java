/*
 * Pairs a surface edge with its list of output configurations as an immutable value whose equality
 * and hash cover both fields. The constructor rejects nulls, so equals, hashCode and toString can
 * dereference both fields without checks.
 */
package app.camera.capture;

import java.util.List;

import capture.SurfaceEdge;

public final class SurfaceInputConfig {
    public final SurfaceEdge surfaceEdge;
    public final List outConfigs;

    public SurfaceInputConfig(SurfaceEdge trackLayerItem, List list) {
        // Null checks run in field order, so with both arguments null the exception message names
        // surfaceEdge.
        if (trackLayerItem == null) {
            throw new NullPointerException("Null surfaceEdge");
        }
        this.surfaceEdge = trackLayerItem;
        if (list == null) {
            throw new NullPointerException("Null outConfigs");
        }
        this.outConfigs = list;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = true;
        if (obj == this) {
            return true;
        }
        if (obj instanceof SurfaceInputConfig) {
            SurfaceInputConfig surfaceInputConfig = (SurfaceInputConfig) obj;
            if (!this.surfaceEdge.equals(surfaceInputConfig.surfaceEdge) || !this.outConfigs.equals(surfaceInputConfig.outConfigs)) {
                result = false;
            }
            return result;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The edge's hash is XORed with 1000003 and multiplied by it before the list's hash is
        // XORed in, so the order of the two fields affects the result.
        return ((this.surfaceEdge.hashCode() ^ 1000003) * 1000003) ^ this.outConfigs.hashCode();
    }

    @Override
    public final String toString() {
        return "In{surfaceEdge=" + this.surfaceEdge + ", outConfigs=" + this.outConfigs + "}";
    }
}
