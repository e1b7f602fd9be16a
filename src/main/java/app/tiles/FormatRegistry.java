package app.tiles;

import java.util.HashMap;

/**
 * Maps a lowercase format key to the class that handles it; values are Class objects, filled once
 * at class load.
 */
public abstract class FormatRegistry {
    public static final HashMap formats;

    static {
        HashMap<String, Object> hashMap = new HashMap<>();
        formats = hashMap;
        hashMap.put("zip", NumberParser.class);
        formats.put("sqlite", PrefUtil.class);
        formats.put("mbtiles", DialogUtil.class);
        formats.put("gemf", TileSource.class);
    }
}
