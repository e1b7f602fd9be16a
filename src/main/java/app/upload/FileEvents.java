/*
 * Keeps an SQLite table of local file names and their upload state: a row holds state 0 while
 * pending and is set to 1, with the remote id in did, once uploaded. The static helpers reach the
 * database only while the shared instance is set. The insert, delete and mark helpers each open
 * the database, run one statement and close it again.
 */
package app.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.tiles.NumberParser;

public final class FileEvents extends SQLiteOpenHelper {
	public static FileEvents instance;

	public static void insertFile(int uploadSstate, String filename) {
		SQLiteDatabase ldb;

		if (instance != null) {
			ldb = instance.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("name", filename);
			values.put("uploadSstate", uploadSstate);
			// did is left NULL; SQLite lets many NULLs share a UNIQUE column, so any number of
			// pending rows without a remote id can coexist.
			values.put("did", (String) null);
			ldb.insert("files", null, values);
			ldb.close();
		}
	}

	public static void closeDatabase() {
		if (instance != null) {
			instance.close();
		}
	}

	public static void deleteFile(String filename) {
		SQLiteDatabase ldb;

		if (instance != null) {
			ldb = instance.getWritableDatabase();
			ldb.delete("files", "name = ?", new String[] {filename});
			ldb.close();
		}
	}

	public static void upsertFile(String filename) {
		SQLiteDatabase ldb;
		Cursor cursor;
		String safeQryComprodStr;
		String safeString;

		safeString = NumberParser.getFileName(filename);
		cursor = null;

		if (instance != null) {
			ldb = instance.getReadableDatabase();
			// Single quotes are doubled so the name stays one literal, e.g. a'b.gpx is matched as
			// 'a''b.gpx'.
			safeQryComprodStr = "SELECT * FROM files WHERE name = '" + safeString.replace("'", "''") + "'";
			cursor = ldb.rawQuery(safeQryComprodStr, null);
		}

		// An existing row is set back to pending but keeps its did, so the next upload can update
		// that remote copy instead of creating a new one.
		if (cursor != null && cursor.getCount() != 0) {
			if (instance != null) {
				ldb = instance.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("name", safeString);
				values.put("uploadSstate", 0);
				ldb.update("files", values, "name = ?", new String[] {safeString});
				ldb.close();
			}
		} else {
			insertFile(0, safeString);
		}

		if (cursor != null) {
			cursor.close();
		}
	}

	public static void markUploaded(String filename, String did) {
		SQLiteDatabase ldb;

		if (instance != null) {
			ldb = instance.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("name", filename);
			values.put("uploadSstate", 1);
			values.put("did", did);
			ldb.update("files", values, "name = ?", new String[] {filename});
			ldb.close();
		}
	}

	@Override
	public final void onCreate(SQLiteDatabase ldb) {
		ldb.execSQL("CREATE TABLE IF NOT EXISTS files (id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT UNIQUE, name TEXT, uploadSstate INTEGER);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase ldb, int i, int i1) {
		ldb.beginTransaction();
		try {
			ldb.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT UNIQUE, name TEXT, uploadSstate INTEGER);", "filesTMP"));

			// copy the rows still waiting for upload to the temp table
			ldb.execSQL("INSERT INTO filesTMP (did, name, uploadSstate) SELECT did, name, uploadSstate FROM files WHERE uploadSstate = '0'");

			// Rows in any state other than 0 are lost here, and the copied rows get new id values;
			// if any step fails, the transaction leaves the old table as it was.
			ldb.execSQL("DROP TABLE files");

			// rename the tempTable, to files
			ldb.execSQL("ALTER TABLE filesTMP RENAME TO files");

			ldb.setTransactionSuccessful();
		} finally {
			ldb.endTransaction();
		}
	}

	public FileEvents(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
}
