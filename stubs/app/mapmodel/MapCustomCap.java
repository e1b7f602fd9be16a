// Stands in for Google Maps' CustomCap (Maps is not served): a line end drawn with an image at a reference stroke width.
package app.mapmodel;

public final class MapCustomCap {
    public final MapBitmapDescriptor bitmapDescriptor;
    public final float refWidth;

    public MapCustomCap(MapBitmapDescriptor bitmapDescriptor, float refWidth) {
        if (bitmapDescriptor == null) {
            throw new NullPointerException("bitmapDescriptor must not be null");
        }
        if (refWidth <= 0.0f) {
            throw new IllegalArgumentException("refWidth must be positive");
        }
        this.bitmapDescriptor = bitmapDescriptor;
        this.refWidth = refWidth;
    }
}
