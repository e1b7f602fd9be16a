/*
 * Stores option values in a map keyed by Option and acts as a cache Key whose digest, equality and
 * hash all come from that map. updateDiskCacheKey visits the entries in the map's index order, and
 * each option's updater writes its key bytes and value into the digest. get returns the option's
 * default value when the option is absent.
 */
package app.image.options;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {

     public final CachedHashCodeArrayMap values = new CachedHashCodeArrayMap();

     @Override
     public final void updateDiskCacheKey(MessageDigest digest) {
          int index = 0;
          while(index < this.values.size()) {
               Option option = (Option) this.values.keyAt(index);
               Object target = this.values.valueAt(index);
               KeyUpdater updater = option.updater;
               // The encoded key is cached on the Option itself, so every Options that holds the
               // same Option shares it and the encoding is normally done once.
               if (option.cachedKeyBytes == null) {
                    option.cachedKeyBytes = option.key.getBytes(Key.CHARSET);
               }

               // With the no-op updater this call adds nothing, so the option has no effect on the
               // digest.
               updater.updateDiskCacheKey(option.cachedKeyBytes, target, digest);
               ++index;
          }

     }

     @Override
     public final boolean equals(Object o) {
          if (o instanceof Options) {
               Options other = (Options)o;
               return this.values.equals(other.values);
          } else {
               return false;
          }
     }

     @Override
     public final int hashCode() {
          // Hashes the same map that equals compares, which keeps hashCode consistent with equals.
          return this.values.hashCode();
     }

     @Override
     public final String toString() {
          StringBuilder sb = new StringBuilder("Options{values=");
          sb.append(this.values);
          sb.append('}');
          return sb.toString();
     }

     public final Object get(Option key) {
          // containsKey is checked first, so an explicit null stored in the map comes back as null
          // and is not replaced by the default.
          return this.values.containsKey(key) ? this.values.getOrDefault(key, (Object)null) : key.value;
     }
}
