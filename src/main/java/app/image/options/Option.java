/*
 * Describes a named option whose equality and hash depend only on its key, so two Options with the
 * same key match in a map whatever their values or updaters. Each Option carries a default value
 * and a KeyUpdater, and caches its key's bytes for digesting.
 */
package app.image.options;

import android.text.TextUtils;

public final class Option {

     public static final NoOpBitmapPool NO_OP_UPDATER = new NoOpBitmapPool();

     /**
      * Filled lazily by Options.updateDiskCacheKey. Because it is volatile, other threads see the
      * bytes once written, and a race only recomputes identical bytes.
      */
     public volatile byte[] cachedKeyBytes;

     public final String key;
     public final KeyUpdater updater;
     public final Object value;

     public Option(String key, Object value, KeyUpdater updater) {
          // Null or empty keys throw, so key is never null inside equals and hashCode.
          if(!TextUtils.isEmpty(key)) {
               this.key = key;
               this.value = value;
               this.updater = updater;
          } else {
               throw new IllegalArgumentException("Must not be null or empty");
          }
     }

     public static Option of(Object value, String key) {
          // Takes the value first and the key second. The option gets the no-op updater, so it
          // adds nothing to disk cache keys.
          return new Option(key, value, NO_OP_UPDATER);
     }

     @Override
     public final boolean equals(Object o) {
          if (o instanceof Option) {
               Option other = (Option) o;
               return this.key.equals(other.key);
          } else {
               return false;
          }
     }

     @Override
     public final int hashCode() {
          return this.key.hashCode();
     }

     @Override
     public final String toString() {
          StringBuilder sb = new StringBuilder("Option{key='");
          return sb.append(this.key).append("'}").toString();
     }
}
