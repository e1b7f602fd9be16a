/*
 * The decoder contract: handles reports whether a model with the given options is supported, and
 * decode turns that model into a Resource of the requested size.
 */
package app.image.options;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

public interface ResourceDecoder {

     boolean handles(Object model, Options options) throws IOException;

     Resource decode(Object model, int width, int height, Options options) throws IOException;
}
