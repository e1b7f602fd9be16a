/*
 * Uploads the files recorded as pending in FileEvents to Google Drive; drive and context must be
 * set before use. uploadPending walks the pending rows, finds each file on local storage by its
 * extension and picks one of three target folders. It hands each file to uploadFile and records
 * the returned Drive id on success. The folder ids it takes can come from getRootFolderId and
 * findOrCreateFolder. uploadPending is synchronized on this object, so two passes on one instance
 * run one after the other.
 */
package app.upload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import app.bt.LogWriter;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import app.tiles.NumberParser;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.FileContent;

public final class SyncTask {
	public Drive drive;
	public Context context;
	public boolean ready;

	public static File getAppDirectory() {
		File mediaStorageDir;

		// Each level is created when missing before the next one is resolved.
		mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}

		mediaStorageDir = new File(mediaStorageDir, "drogger");

		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}

		return mediaStorageDir;
	}

	public static String getMimeType(File file) {
		String extension;

		// The extension match is exact and case-sensitive, so photo.JPG yields an empty string,
		// which uploadFile treats as not uploadable.
		extension = NumberParser.getExtension(file.getName());

		if (extension.equals("gpx")) {
			return "application/gpx+xml";
		} else if (extension.equals("csv")) {
			return "text/csv";
		} else if (extension.equals("txt")) {
			return "text/plain";
		} else if (extension.equals("nmea")) {
			return "text/nmea";
		} else if (extension.equals("pref")) {
			return "application/octet-stream";
		} else if (extension.equals("ubx")) {
			return "application/octet-stream";
		} else if (extension.equals("jpg")) {
			return "image/jpeg";
		} else if (extension.equals("mp4")) {
			return "video/mp4";
		} else {
			return "";
		}
	}

	public final String getRootFolderId() throws IOException {
		Drive drive;
		FileList result;

		drive = this.drive;
		// The search is not limited to any parent, so a matching folder anywhere in the drive is
		// reused, and with several matches the first one listed wins.
		result = drive.files().list()
				.setQ("name = 'Drogger-GPS' and mimeType = 'application/vnd.google-apps.folder' and trashed = false")
				.setSpaces("drive")
				.setFields("files(id, name)")
				.execute();

		if (result.getFiles().isEmpty()) {
			com.google.api.services.drive.model.File folderMetadata;
			folderMetadata = new com.google.api.services.drive.model.File();
			folderMetadata.setName("Drogger-GPS");
			folderMetadata.setMimeType("application/vnd.google-apps.folder");

			return drive.files().create(folderMetadata)
					.setFields("id")
					.execute().getId();
		} else {
			return result.getFiles().get(0).getId();
		}
	}

	public final String findOrCreateFolder(String name, String parentId) throws IOException {
		Drive localDriveRef;
		FileList result;
		String query;

		// quotes and backslashes must be escaped inside a Drive query string literal
		String quotedName = name.replace("\\", "\\\\").replace("'", "\\'");
		// For example, a'b appears as 'a\'b' in the query; only direct children of parentId match,
		// and a new folder is created there when none does.
		query = "name = '" + quotedName + "' and mimeType = 'application/vnd.google-apps.folder' and trashed = false";
		query += " and '" + parentId + "' in parents";

		localDriveRef = this.drive;
		result = localDriveRef.files().list()
				.setQ(query)
				.setSpaces("drive")
				.setFields("files(id, name)")
				.execute();

		if (result.getFiles().isEmpty()) {
			com.google.api.services.drive.model.File folderMetadata;
			folderMetadata = new com.google.api.services.drive.model.File();
			folderMetadata.setName(name);
			folderMetadata.setParents(Collections.singletonList(parentId));
			folderMetadata.setMimeType("application/vnd.google-apps.folder");
			return localDriveRef.files().create(folderMetadata).setFields("id").execute().getId();

		} else {
			return result.getFiles().get(0).getId();
		}
	}

	public final void uploadPending(final String dataFolderId, final String mediaFolderId, final String prefFolderId) {
		synchronized (this) {
			SQLiteDatabase ldb;
			Cursor cur = null;
			String safeQryComprodStr;

			// The column is INTEGER, so SQLite converts the text '0' to a number before comparing,
			// and the pending rows match.
			safeQryComprodStr = "SELECT * FROM files WHERE uploadSstate = '0'";

			if (FileEvents.instance != null) {
				ldb = FileEvents.instance.getReadableDatabase();
				cur = ldb.rawQuery(safeQryComprodStr, null);
			}

			try {
				if (cur != null) {
					for (boolean hasRow = cur.moveToFirst(); hasRow; hasRow = cur.moveToNext()) {
						String filename;
						String did;

						filename = cur.getString(cur.getColumnIndexOrThrow("name"));
						did = cur.getString(cur.getColumnIndexOrThrow("did"));
						// An empty did tells uploadFile that there is no remote copy yet, so it
						// creates one.
						if (did == null) {
							did = "";
						}

						File file;
						String fileId;
						String extension;

						extension = NumberParser.getExtension(filename);

						// adjust the log files location according to the extensions
						if (extension.equals("jpg") || extension.equals("mp4")) {
							file = new File(getAppDirectory(), filename);
						} else {
							file = new File(LogWriter.getLogDirectory(context), filename);
						}

						// A row whose file is gone is removed so that it is not retried on every
						// pass.
						if (!file.exists()) {
							FileEvents.deleteFile(file.getName());
							continue;
						}

						// pref files go to prefFolderId, jpg and mp4 files to mediaFolderId, and
						// all others to dataFolderId.
						if (NumberParser.getExtension(filename).equals("pref")) {
							fileId = uploadFile(file, prefFolderId, did);
						} else {
							extension = NumberParser.getExtension(filename);

							if (extension.equals("jpg") || extension.equals("mp4")) {
								fileId = uploadFile(file, mediaFolderId, did);
							} else {
								fileId = uploadFile(file, dataFolderId, did);
							}
						}

						// An empty id means the upload failed or the type is unsupported; the row
						// stays at state 0 and is tried again on the next pass.
						if (!fileId.equals("")) {
							FileEvents.markUploaded(filename, fileId);
						}
					}
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				if (cur != null)
					cur.close();
				// The shared helper is closed after every pass; later FileEvents calls reopen it
				// through getReadableDatabase or getWritableDatabase.
				FileEvents.closeDatabase();
			}
		}
	}

	/**
	 * Returns the Drive id of the created or updated file, or an empty string when the MIME type
	 * is unknown or the upload fails.
	 */
	public final String uploadFile(File localFile, String folderId, String fileId) {
		Drive drive;
		com.google.api.services.drive.model.File fileMeta;
		FileContent mediaContent;

		try {
			// Setup metadata
			fileMeta = new com.google.api.services.drive.model.File();
			fileMeta.setName(localFile.getName());

			// set the mime type
			String mimeType;
			mimeType = getMimeType(localFile);
			if (mimeType.equals("")) {
				return "";
			}

			// mediaContent
			mediaContent = new FileContent(mimeType, localFile);

			drive = this.drive;
			com.google.api.services.drive.model.File file;

			// Insert or update based on whether file already exists
			if (fileId.equals("")) {
				fileMeta.setParents(Collections.singletonList(folderId));
				file = drive.files().create(fileMeta, mediaContent)
						.setFields("id")
						.execute();
			} else {
				boolean needNew = false;

				try {
					com.google.api.services.drive.model.File newMetadata = drive.files().get(fileId)
							.setFields("trashed, name, parents")
							.execute();

					if (newMetadata != null) {
						String parentId = (newMetadata.getParents() != null && !newMetadata.getParents().isEmpty())
								? newMetadata.getParents().get(0) : "";

						// A trashed file, or one whose first parent differs from folderId, gets a
						// fresh copy in folderId instead of an update; e.g. a file now under
						// folder X while folderId is Y is created anew, and its new id replaces
						// did.
						needNew = newMetadata.getTrashed() || !parentId.equals(folderId);
					}
				} catch (GoogleJsonResponseException e) {
					needNew = true;
				}

				if (needNew) {
					fileMeta.setParents(Collections.singletonList(folderId));

					file = drive.files().create(fileMeta, mediaContent)
							.setFields("id")
							.execute();
				} else {
					// The update keeps the same Drive id and replaces both the name and the
					// content.
					file = drive.files().update(fileId, fileMeta, mediaContent)
							.setFields("id")
							.execute();
				}
			}

			if (file.getId() == null) {
				throw new IOException("File upload failed.");
			}

			return file.getId();

		} catch (GoogleJsonResponseException e) {
			// the stored file no longer exists: upload it as a new one
			if (e.getMessage().indexOf("404") >= 0 && !fileId.equals("")) {
				// The retry passes an empty id, so this branch cannot run for it again and the
				// recursion stops after one level.
				return uploadFile(localFile, folderId, "");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "";
	}

}
