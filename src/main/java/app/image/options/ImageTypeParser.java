package app.image.options;

/**
 * Picks an image type from the given options.
 */
public interface ImageTypeParser extends LogFileFilter {

     int getImageType(Options options);
}
