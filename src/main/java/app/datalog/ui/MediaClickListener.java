/*
 * Opens a tapped media cell. A video row goes to an external viewer as a content URI. Any other
 * row opens FullImageActivity with the paths of every image row and the index of the tapped one.
 */
package app.datalog.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import jp.garmerix.drgps.FullImageActivity;

public final class MediaClickListener implements View.OnClickListener {
    public final ThumbnailAdapter adapter;
    public final File file;
    public final int position;

    public MediaClickListener(ThumbnailAdapter adapter, File file, int position){
        this.adapter = adapter;
        this.file = file;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if(file != null) {
            // Type 2 means the extension is mp4. The read grant lets the receiving app open the
            // FileProvider URI, and any failure is caught, so the tap then does nothing.
            if(adapter.getItemViewType(position) == 2) {
                File file = (File) adapter.files.get(position);
                try {
                    Uri uri = FileProvider.getUriForFile(adapter.context, adapter.context.getPackageName() + ".provider", file);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/mp4");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    adapter.fragment.startActivity(intent);

                } catch (Exception e) {
                    e.getMessage();
                }
            } else {

                // 複数画像表示用インテント
                Intent detailIntent = new Intent(adapter.context, FullImageActivity.class);
                ArrayList<String> imagePathList = new ArrayList<>();

                int clickedImageIndex = 0;

                // 現在リスト内の写真のページに移動(日付ヘッダーや動画が間に入っている場合があるため再計算)
                for (int i = 0; i < adapter.files.size(); i++) {
                    if (adapter.getItemViewType(i) == 1) {
                        imagePathList.add(((File) adapter.files.get(i)).getAbsolutePath());
                        if (i == position) clickedImageIndex = imagePathList.size() - 1;
                    }
                }
                detailIntent.putExtra("imagePaths"
                        , imagePathList.toArray(new String[0]));
                detailIntent.putExtra("position", clickedImageIndex);
                adapter.context.startActivity(detailIntent);
            }
        }
    }
}
