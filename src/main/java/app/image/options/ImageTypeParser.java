/*
 * An encoder that also reports an integer image type for a given Options instance.
 */
package app.image.options;

import com.bumptech.glide.load.Encoder;

public interface ImageTypeParser extends Encoder {

     int getImageType(Options options);
}
