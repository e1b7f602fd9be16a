// Stands in for the obfuscated play-services-location parcel helper whose static field app.image.options.NoOpBitmapPool reads.
package location;

public final class ParcelUtil {
    public static int loaded;
}
