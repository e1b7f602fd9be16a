// Stands in for CameraX's MediaStoreOutputOptions (CameraX is not served): a recording saved as a MediaStore row.
package video;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public final class MediaStoreOutputOptions {
    public final long fileSizeLimit;
    public final long durationLimitMillis;
    public final ContentResolver contentResolver;
    public final Uri collectionUri;
    public final ContentValues contentValues;

    public MediaStoreOutputOptions(long fileSizeLimit, long durationLimitMillis, ContentResolver contentResolver, Uri collectionUri, ContentValues contentValues) {
        this.fileSizeLimit = fileSizeLimit;
        this.durationLimitMillis = durationLimitMillis;
        this.contentResolver = contentResolver;
        this.collectionUri = collectionUri;
        this.contentValues = contentValues;
    }
}
