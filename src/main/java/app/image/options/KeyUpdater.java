/*
 * The callback Options uses to mix each option's key bytes and value into a disk-cache digest.
 */
package app.image.options;

import java.security.MessageDigest;

public interface KeyUpdater {

     void updateDiskCacheKey(byte[] keyBytes, Object value, MessageDigest digest);
     
}
