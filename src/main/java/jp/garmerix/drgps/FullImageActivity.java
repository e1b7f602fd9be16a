/*
 * Shows a list of image files in a swipeable pager with pinch-zoom and gesture handling, plus menu
 * actions to view chosen Exif tags of the current image and to share it. onCreate reads the paths
 * and starting position from the intent and creates one ImageSize entry per path. It then connects
 * the pager to an adapter, a page-change listener and a touch listener, each given this activity.
 * fitImageToView writes the shared imageMatrix and scale fields, using the ImageSize entry picked
 * by the view's tag: a tag of n reads entry n-1. If the view has not been laid out yet, it defers
 * itself through a posted task.
 */
package jp.garmerix.drgps;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.activity.ActionRunnable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import androidx.exifinterface.media.ExifInterface;

import geo.AttitudeData;

import java.util.ArrayList;

import jp.garmerix.drgps.myzox.R;

import app.tiles.NumberParser;

import app.ui2.FullImagePagerAdapter;
import app.ui2.FullImagePageChangeListener;
import app.ui2.LabelValue;
import app.ui2.FullImageScaleListener;
import app.ui2.ImageSize;
import app.util.ItemListAdapter;

import gestures.GestureListener;

public class FullImageActivity extends AppCompatActivity {
    public ViewPager viewPager;
    /**
     * Shared by all pages and reset on every fit.
     */
    public Matrix imageMatrix;
    public String[] imagePaths;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    /**
     * Current zoom factor, overwritten with the fitted value by fitImageToView.
     */
    public float scale = 1f;
    public boolean fitPending = true;
    public final Handler handler = new Handler();
    public final ActionRunnable backCallback = new ActionRunnable(18, this);

    public static final int defaultIndex = 0;

    // ImageViewごとの情報を管理するリスト
    public final ArrayList<ImageSize> imageInfos = new ArrayList<>();


    /**
     * Tags are shown in this order in the Exif dialog; GPS latitude, longitude and altitude are
     * converted before display.
     */
    public final String[] exifTags = {
            "DateTime",
            "GPSLatitude",
            "GPSLongitude",
            "GPSAltitude",
            "Orientation",
            "Artist",
            "Model",
            "Make",
            "FocalLength",
            "ExposureTime",
            "FNumber",
            "ISOSpeedRatings",
            "ShutterSpeedValue",
            "ExposureProgram",
            "ExposureBiasValue",
            "WhiteBalance",
    };
    public boolean exifLoaded = false;
    public ImageView pendingView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        // Intentから画像のパスと位置を取得
        imagePaths = getIntent().getStringArrayExtra("imagePaths");
        // The position defaults to 0 and is used for both the title and the starting page, so it
        // must lie within imagePaths, which must itself be present in the intent.
        int position = getIntent().getIntExtra("position", defaultIndex);


        //Toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }

        viewPager = findViewById(R.id.viewPager);
        scaleDetector = new ScaleGestureDetector(this,
                new FullImageScaleListener(this));
        gestureDetector = new GestureDetector(this, new GestureListener(this));

        // ViewPagerにタッチリスナーを設定
        viewPager.setOnTouchListener(new touch.TouchListener(1, this));

        imageMatrix = new Matrix();

        // ImageViewごとの情報を初期化
        for (int i = 0; i < imagePaths.length; i++) {
            // One ImageSize per path, so imageInfos index i matches page i.
            imageInfos.add(new ImageSize());
        }

        // PagerAdapterを設定
        FullImagePagerAdapter adapter = new FullImagePagerAdapter(this);
        viewPager.setAdapter(adapter);

        // ViewPagerのページ変更を監視
        viewPager.addOnPageChangeListener(new FullImagePageChangeListener(this));

        setTitle(NumberParser.formatName(imagePaths[position]));
        viewPager.setCurrentItem(position);

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // アクションバーの戻るボタン押下時の処理
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Item 1 ("Show exif") builds one label/value row per tag from the file on the current
        // page.
        if (id == 1) {
            ArrayList<LabelValue> exifDatas = new ArrayList<>();

            try {
                ExifInterface exif = new ExifInterface(imagePaths[viewPager.getCurrentItem()]);
                for (String tag : this.exifTags) {
                    LabelValue exifData = new LabelValue();
                    exifData.label = tag;
                    exifData.value = exif.getAttribute(exifData.label);
                    if (exifData.label.equals("GPSLatitude") || exifData.label.equals("GPSLongitude")) {
                        // Latitude and longitude go through AttitudeData.toDecimal and are shown
                        // as a double string.
                        exifData.value = Double.toString(AttitudeData.toDecimal(exifData.value));
                    } else if (exifData.label.equals("GPSAltitude")) {
                        double altitude = 0;
                        String altStr = exifData.value;
                        if (altStr != null) {
                            try {
                                // Altitude is an Exif rational "numerator/denominator", so
                                // "1234/10" gives 123.4; a missing tag or text that fails to split
                                // or parse gives 0.0.
                                String[] altInfo = altStr.split("/");
                                altitude = Double.parseDouble(altInfo[0]) / Double.parseDouble(altInfo[1]);
                            } catch (Exception e) {
                                altitude = 0;
                            }
                        }
                        exifData.value = Double.toString(altitude);
                    }
                    if (exifData.value != null) {
                        exifData.value = exifData.value.trim();
                    }
                    exifDatas.add(exifData);
                }

            } catch (Exception e) {
                // Any failure opening the file or reading tags replaces the list with an empty
                // one, so the dialog shows no rows rather than a partial list.
                e.printStackTrace();
                exifDatas = new ArrayList<>();
            }
            ItemListAdapter exifListAdapter = new ItemListAdapter(this, getApplicationContext(), exifDatas);
            ListView exifListView = new ListView(this);
            exifListView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            exifListView.setAdapter(exifListAdapter);

            new AlertDialog.Builder(this)
                    .setTitle("Exif Information").setView(exifListView)
                    .setMessage("　")
                    .create()
                    .show();
            return true;
        } else if (id == 2) {

            // Item 2 shares the current file through a FileProvider whose authority is the package
            // name plus ".provider"; this must match the provider declared in the manifest.
            Uri imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new java.io.File(imagePaths[viewPager.getCurrentItem()]));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(shareIntent, "Share image via"));
            return true;
        }


        return super.onOptionsItemSelected(item);

    }

    /**
     * Fits the image by scaling against half the stored image size: width in portrait, height in
     * landscape, with that view dimension cut to 75% when the image is taller than wide. The
     * scaled image is then centered. For example, in portrait a 1000x1600 view with a 1000x800
     * image gives scale 1000/500 = 2, translateX (1000-500*2)/2 = 0 and translateY (1600-400*2)/2
     * = 400.
     */
    public final void fitImageToView(ImageView imageView) {
        // A null view only clears the pending state.
        if (imageView == null) {
            fitPending = true;
            pendingView = null;
            return;
        }
        int orientation = getResources().getConfiguration().orientation;
        // ImageViewのサイズを取得
        if (imageView.getWidth() == 0 || imageView.getHeight() == 0) {
            // 遅延処理を追加
            imageView.post(new fitting.FitImageTask(this, 1, imageView));

            // The view has no size yet, so a FitImageTask is posted to its queue to retry after
            // layout, and the matrix stays untouched.
            return;
        }
        // スケーリングと位置調整の計算
        imageMatrix.reset();
        scale = 1;

        // ImageViewの情報を取得
        ImageSize imageInfo = imageInfos.get((int) imageView.getTag() - 1);

        // 画像をビューにフィットさせるためのスケールと位置調整を計算
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (imageInfo.width < imageInfo.height) {
                viewWidth = (int) (viewWidth * 0.75);
            }
            scale = viewWidth / (imageInfo.width / 2);
        } else {
            if (imageInfo.width < imageInfo.height) {
                viewHeight = (int) (viewHeight * 0.75);
            }
            scale = viewHeight / (imageInfo.height / 2);
        }
        // Scaling about the origin leaves centering entirely to the translation below.
        imageMatrix.postScale(scale, scale, 0, 0);

        // 中央に配置するための位置調整
        float translateX = (viewWidth - imageInfo.width / 2 * scale) / 2;
        float translateY = (viewHeight - imageInfo.height / 2 * scale) / 2;
        imageMatrix.postTranslate(translateX, translateY);

        // マトリックスをImageViewに適用
        imageView.setImageMatrix(imageMatrix);
        fitPending = true;
        pendingView = null;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;
        item = menu.add(Menu.NONE, 1, 1, "Show exif");
        item.setIcon(android.R.drawable.ic_menu_info_details);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item = menu.add(Menu.NONE, 2, 0, R.string.share);
        item.setIcon(android.R.drawable.ic_menu_share);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
	}

}
