/*
 * Static lookup from four string keys to osmdroid archive classes, filled once when the class
 * initializes.
 */
package app.tiles;

import java.util.HashMap;

import org.osmdroid.tileprovider.modules.DatabaseFileArchive;
import org.osmdroid.tileprovider.modules.GEMFFileArchive;
import org.osmdroid.tileprovider.modules.MBTilesFileArchive;
import org.osmdroid.tileprovider.modules.ZipFileArchive;

public abstract class FormatRegistry {
    public static final HashMap formats;

    static {
        HashMap<String, Object> hashMap = new HashMap<>();
        formats = hashMap;
        // Keys are lowercase and HashMap matching is case-sensitive, so "ZIP" finds nothing.
        hashMap.put("zip", ZipFileArchive.class);
        formats.put("sqlite", DatabaseFileArchive.class);
        formats.put("mbtiles", MBTilesFileArchive.class);
        formats.put("gemf", GEMFFileArchive.class);
    }
}
