// Stands in for the R8-renamed Glide BitmapPool interface that app.image.options.NoOpBitmapPool implements.
package bitmap;

import android.graphics.Bitmap;

public interface BitmapProvider {
    Bitmap getBitmap(int width, int height, Bitmap.Config config);

    Bitmap getDirtyBitmap(int width, int height, Bitmap.Config config);

    void releaseBitmap(Bitmap bitmap);

    void clearCache();

    void setTrimLevel(int level);
}
