/*
 * A cache Key that can also transform a resource to a target width and height.
 */
package app.image.options;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

public interface ResourceTransformer extends Key {

     Resource transform(Context context, Resource resource, int outWidth, int outHeight);
     
}
