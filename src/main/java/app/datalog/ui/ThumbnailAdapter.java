/*
 * Shows the files as a grid grouped by last-modified day. The constructor expands the sorted list
 * so that each day's first file appears twice. getItemViewType treats an entry whose day differs
 * from the previous entry as a header, so the duplicate becomes the header and the original
 * becomes the cell. selectedPositions and all listeners use positions in this expanded list, and
 * fragment.actionMode decides whether a tap selects or opens.
 */
package app.datalog.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import jp.garmerix.drgps.myzox.R;

import app.bt.LogWriter;
import app.tiles.NumberParser;

public final  class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ThumbnailFragment fragment;
    public List files;
    public final Context context;
    /**
     * Holds indexes into the expanded list, header rows included; onDestroyActionMode in
     * ActionModeCallback clears it.
     */
    public final HashSet<Integer> selectedPositions = new HashSet<>(); // 削除対象のアイテムインデックスを保持
    /**
     * The first four characters are the year and the rest is month/day; onBindViewHolder splits
     * the header text there. Equal strings mean the same day in the default time zone.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM/dd", Locale.getDefault());

    public ThumbnailAdapter(ThumbnailFragment fragment, List files, Context context) {
        super();
        this.fragment = fragment;
        this.files = files;
        this.context = context;

        List<File> dataList = new ArrayList<>();

        String lastDate = "";

        // Files X and Y from one day and Z from the next become X, X, Y, Z, Z. An empty list stays
        // empty, and a null list throws NullPointerException here.
        for (File file : (List<File>) this.files) {
            String fileDate = dateFormat.format(new Date(file.lastModified()));
            if (!fileDate.equals(lastDate)) {
                lastDate = fileDate;
                dataList.add(file);
            }
            dataList.add(file);
        }

        this.files = dataList;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always a header, because the first entry is the duplicate added for its
        // day.
        if (position == 0) return 0;

        long t1 = ((File) files.get(position)).lastModified();
        long t2 = ((File) files.get(position - 1)).lastModified();

        // 日付を yyyyMM/dd 形式で取得
        String date1 = dateFormat.format(new Date(t1));
        String date2 = dateFormat.format(new Date(t2));

        if (date1.equals(date2)) {
            String ext = NumberParser.getExtension(((File) files.get(position)).getName());
            // Only an extension equal to mp4 marks a video; every other file counts as an image,
            // type 1.
            if (ext.equals("mp4")) return 2; // 動画の場合
            else return 1; // デフォルト画像ViewHolder
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            String dateStr = dateFormat.format(new Date(((File) files.get(position)).lastModified()));

            DateHeaderViewHolder dateHeaderViewHolder = (DateHeaderViewHolder) holder;

            dateHeaderViewHolder.dateYearText.setText(dateStr.substring(0, 4));
            dateHeaderViewHolder.dateText.setText(dateStr.substring(4));

        } else {
            File file = (File) files.get(position);

            String path = file.getAbsolutePath();
            String extends_path = NumberParser.getFileName(path);
            extends_path = LogWriter.getLogDirectory(context) + "/files/" + extends_path;

            // The thumbnail is loaded from the log directory's files folder, not from the listed
            // file. replace swaps every mp4 in the whole path for jpg, so a video shows the jpg
            // with the same name.
            String thumb_path = extends_path.replace("mp4", "jpg");
            // 写真を取得してセット
            Glide.with(context)
                    .load(new File(thumb_path))
                    .into(((ThumbnailViewHolder) holder).thumbnailImage);

            // アイテムの長押しイベントを登録
            holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, position));

            // 選択モード内の処理
            if (fragment.actionMode != null) {
                // Listeners are chosen at bind time. The grid must therefore be rebound whenever
                // the mode starts or ends, or taps will not switch between selecting and opening.
                holder.itemView.setOnClickListener(new SelectionClickListener(this, position));
            } else {
                holder.itemView.setOnClickListener(new MediaClickListener(this, file, position));
            }

            // アイテムの選択状態を更新
            if (selectedPositions.contains(position)) {
                ((ThumbnailViewHolder) holder).checkMarkIcon.setVisibility(View.VISIBLE);
            } else {
                ((ThumbnailViewHolder) holder).checkMarkIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 2 share the thumbnail layout; only type 0 gets the header layout.
        if (viewType == 0) {
            // 日付ビューを作成
            View dateView = LayoutInflater.from(context).inflate(R.layout.date_header_item, parent, false);
            DateHeaderViewHolder dateHeaderViewHolder = new DateHeaderViewHolder(dateView);

            dateHeaderViewHolder.dateYearText = dateView.findViewById(R.id.dateYear);
            dateHeaderViewHolder.dateText = dateView.findViewById(R.id.date);

            return dateHeaderViewHolder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.thumbnail_item, parent, false);
            ThumbnailViewHolder thumbnailViewHolder = new ThumbnailViewHolder(view);

            // 画像と選択状態の表示アイコン
            thumbnailViewHolder.thumbnailImage = view.findViewById(R.id.thumbnailImage);
            thumbnailViewHolder.checkMarkIcon = view.findViewById(R.id.checkMarkIcon);

            return thumbnailViewHolder;
        }
    }

    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }

        // 選択解除後、選択数が0になった場合はアクションモードを解除
        if (fragment.actionMode != null && selectedPositions.isEmpty()) {
            fragment.actionMode.finish();
        }
    }

}
