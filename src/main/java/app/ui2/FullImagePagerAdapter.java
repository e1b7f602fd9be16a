/*
 * Pages the activity's imagePaths array, one ImageView per path. Creating a page reads only the
 * image bounds and records them into the activity's imageInfos entry, swapping width and height
 * for EXIF rotations of 90 or 270. Glide then loads the picture at half size into a matrix-scaled
 * view. Views are tagged with position plus one, the tag that FullImageScaleListener looks up.
 */
package app.ui2;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import h7.XmlUtil;
import jp.garmerix.drgps.FullImageActivity;

public final class FullImagePagerAdapter extends PagerAdapter {
    public final FullImageActivity activity;

    public FullImagePagerAdapter(FullImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.imagePaths.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Out-of-range positions return null without adding a view.
        if (position < 0 || position >= activity.imagePaths.length) return null;
        ImageView image = new ImageView(activity);
        image.setTag(position + 1);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without allocating
        // pixels.
        opt.inJustDecodeBounds = true;
        String path = activity.imagePaths[position];
        BitmapFactory.decodeFile(path, opt);
        // imageInfos must already hold an ImageSize at this index, since the result of get is cast
        // and the same object is set back.
        ImageSize size = (ImageSize) activity.imageInfos.get(position);
        size.width  = opt.outWidth;
        size.height = opt.outHeight;

        int orientation = XmlUtil.readExifOrientation(activity.imagePaths[position]);
        if (orientation == 90 || orientation == 270) {
            float tmp = size.width;
            size.width = size.height;
            size.height = tmp;
        }

        activity.imageInfos.set(position, size);
        String.format("W:%f H:%f", size.width, size.height);
        // Glide's override below uses the raw bounds, not the swapped ones, so a 4000x3000 file
        // loads at 2000x1500 whatever its orientation.
        image.setScaleType(ImageView.ScaleType.MATRIX);

        // 元画像の半分のサイズで読み込む
        RequestManager requestManager = Glide.with(activity);
        ((RequestBuilder<Drawable>) requestManager.asDrawable()
                .load(activity.imagePaths[position])
                .override((int) (opt.outWidth / 2f), (int) (opt.outHeight / 2f))).into(image);

        activity.fitImageToView(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }
}
