/*
 * Renders each FileEntry as a row with a name, a size, a checkbox and, when requested, a point
 * count with summaries of the first and last waypoints. The four public flags change what getView
 * shows, so callers set them and then refresh the list. The ArrayList is the caller's own
 * reference, so changes the caller makes to it show up on the next refresh.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;

import model.FileEntry;
import app.bt.LogWriter;
import gpx.GpxDocument;
import gpx.Waypoint;
import jp.garmerix.drgps.myzox.R;

/**
 * List adapter for waypoint files (wp_list_line rows).
 */
public final class WaypointFileAdapter extends BaseAdapter {
    /**
     * The row checkbox is shown only while this is true; otherwise it is set to GONE.
     */
    public boolean showCheckBoxes = false;
    public boolean showFileName = true;
    public boolean showPoints = false;
    /**
     * When true, the size column uses FileEntry.size instead of the file's length on disk.
     */
    public boolean showActualSize = false;
    public final ArrayList files;
    public final LayoutInflater inflater;

    public WaypointFileAdapter(Context context, ArrayList files) {
        this.files = files;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return (position < 0 || position >= files.size()) ? null : files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.wp_list_line, null);
        }
        TextView fileNameView = (TextView) view.findViewById(R.id.txtFilename);
        TextView sizeView = (TextView) view.findViewById(R.id.txtSize);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.chkLine);
        TextView pointNumView = (TextView) view.findViewById(R.id.txtPointNum);
        TextView firstPointView = (TextView) view.findViewById(R.id.txtFirstPoint);
        TextView lastPointView = (TextView) view.findViewById(R.id.txtLastPoint);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb1);
        // This is the default size color; it is replaced by Color.GRAY for names that
        // LogWriter.isFileListed accepts.
        int sizeColor = -9117188;
        checkBox.setVisibility(this.showCheckBoxes ? 0 : 8);
        if (position >= 0 && position < files.size()) {
            // Any exception while filling a row is swallowed, leaving whatever was set up to that
            // point.
            try {
                File file = ((FileEntry) this.files.get(position)).file;
                GpxDocument points = ((FileEntry) this.files.get(position)).document;
                String name = file.getName();
                if (!this.showFileName) {
                    // When file names are turned off, the name is cut before the first .pref,
                    // matched without regard to case.
                    name = name.substring(0, name.toLowerCase().indexOf(".pref"));
                }
                boolean hasPoints = this.showPoints && points != null;
                // points not loaded yet: show the progress bar instead
                boolean loading = this.showPoints && points == null;
                pointNumView.setVisibility(hasPoints ? 0 : 8);
                firstPointView.setVisibility(hasPoints ? 0 : 8);
                lastPointView.setVisibility(hasPoints ? 0 : 8);
                progressBar.setVisibility(loading ? 0 : 8);
                fileNameView.setText(name);
                checkBox.setChecked(((FileEntry) this.files.get(position)).selected);
                // The point views are visible only when a document is loaded, and a document with
                // a single point hides the last line.
                if (this.showPoints && hasPoints) {
                    pointNumView.setText(points.size() + "pos");
                    if (points.size() > 0) {
                        firstPointView.setText(((Waypoint) points.get(0)).summary());
                    }
                    if (points.size() > 1) {
                        lastPointView.setText("... " + ((Waypoint) points.get(points.size() - 1)).summary());
                    } else {
                        lastPointView.setVisibility(8);
                    }
                }
                if (this.showFileName) {
                    // Bytes are rounded up to whole KB by adding just under 1 before truncating:
                    // 1500 bytes gives 1.46 + 0.9999, shown as 2 KB, while exactly 1024 bytes
                    // gives 1 KB and 0 bytes gives 0.
                    long length = (long) ((file.length() / 1024.0d) + 0.9998999834060669d);
                    if (this.showActualSize) {
                        length = (long) ((((FileEntry) this.files.get(position)).size / 1024.0d) + 0.9998999834060669d);
                    }
                    // NumberFormat.getInstance() groups digits according to the default locale.
                    sizeView.setText(NumberFormat.getInstance().format(length) + " KB");
                    if (LogWriter.isFileListed(file.getName())) {
                        sizeColor = Color.GRAY;
                    }
                    sizeView.setTextColor(sizeColor);
                }
            } catch (Exception e) {
            }
        } else {
            // An out-of-range position clears only the name and size text.
            fileNameView.setText("");
            sizeView.setText("");
        }
        return view;
    }
}
