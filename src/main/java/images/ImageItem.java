package images;

import android.graphics.Bitmap;

/** One row of an image list: the value stored when chosen, its title and its picture. */
public final class ImageItem {
    public int id;
    public String title;
    /** null when the drawable is missing; the row then shows no picture. */
    public Bitmap bitmap;
}
