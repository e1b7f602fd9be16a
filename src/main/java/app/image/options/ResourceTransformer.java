package app.image.options;

import engine.ChunkSource;

/**
 * Transforms a resource and contributes to the cache key.
 */
public interface ResourceTransformer extends CacheKey {

     ChunkSource transform(com.bumptech.glide.g_2 context, ChunkSource resource, int outWidth, int outHeight);
     
}
