// Stands in for osmdroid's SqlTileWriter with its tile database, database file and error handling reachable (protected there), as app.camera.task.TaskRunnable kind 10 trims the tile cache.
package app.tiles;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.SqlTileWriter;

import java.io.File;

public final class SqliteArchive {
    public static final File databaseFile = new File(Configuration.getInstance().getOsmdroidTileCache(), SqlTileWriter.DATABASE_FILENAME);
    private static SQLiteDatabase database;

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            try {
                databaseFile.getParentFile().mkdirs();
                database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            } catch (Exception e) {
                handleException(e);
                return null;
            }
        }
        return database;
    }

    public static void handleException(Exception e) {
        Log.w("OsmDroid", "Tile cache database error", e);
    }
}
