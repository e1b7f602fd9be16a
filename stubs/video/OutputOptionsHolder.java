// Stands in for CameraX's OutputOptions (CameraX is not served): the output of a recording.
package video;

import android.content.ContentValues;

public final class OutputOptionsHolder {
    public static final ContentValues EMPTY_CONTENT_VALUES = new ContentValues();

    public final MediaStoreOutputOptions mediaStoreOutputOptions;

    public OutputOptionsHolder(MediaStoreOutputOptions mediaStoreOutputOptions) {
        this.mediaStoreOutputOptions = mediaStoreOutputOptions;
    }
}
