package app.waypoint;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.waypoint2.DownloadTask;
import app.waypoint2.GeoidGrid;
import app.waypoint2.Task;
import app.waypoint2.TaskListener;
import app.waypoint2.TaskQueue;
import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.myzox.R;

/**
 * Shows a progress dialog and downloads the geoid grid file on a background thread through a
 * TaskQueue.
 */
public final class GeoidDownloader implements TaskListener
{
    public Context         context;
    public AlertDialog     dialog;
    public ProgressBar progressBar = null;
    public GeoidCallback   listener = null;
    /** How the download was started: 3 from the main screen (download), 0 from the settings screens (start2). */
    public int kind;

    public GeoidDownloader() {
    }

    public GeoidDownloader(int kind) {
        this.kind = kind;
    }

    /**
     * Downloads the geoid grid for the main screen, which hears of it when the file is in place;
     * name is the data set shown in the progress dialog's title.
     */
    public final void download(MainActivity activity, String name) {
        start2(activity, activity);
        if (name != null) {
            dialog.setTitle("Downloading " + name + ".\n Please wait...");
        }
    }

    @Override
    public final void onComplete() {
        try {
            if (listener instanceof MainActivity) {
                // Only a MainActivity listener has status views to refresh; other callbacks
                // still get the dialog dismissed and the toast below.
                MainActivity main = (MainActivity)listener;
                main.statusViews.update(main);
            }
            dialog.dismiss();
            Toast.makeText(context, "Loading data(s) success", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    public final void start2(Context context, GeoidCallback activity) {
        this.context = context;
        listener = activity;
        View view    = LayoutInflater.from(context).inflate(R.layout.progress_dialog_horiz, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,0);
        builder.setTitle("Downloading japan data.\n Please wait...");
        builder.setView(view).setCancelable(false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
        dialog      = builder.create();
        dialog.show();

        TaskQueue tq = new TaskQueue();
        // The file name follows GeoidGrid.geoidVersion; 220 picks the 2.2 grid.
        String urlStr = "https://downloads.example/gps/geoid/" + (GeoidGrid.geoidVersion==220 ? "jgeoid2.2.bin" : "jgeoid2024.1.bin");
        String path = GeoidGrid.getFilePath(context);
        // The file is saved to GeoidGrid.getFilePath(context), where it is looked up later.
        DownloadTask task = new DownloadTask(urlStr, path, this);
        tq.enqueue(task, "Geoid data");
        tq.errorListener = this;
        // The download runs off the UI thread; the callbacks below touch views.
        Thread th = new Thread(tq);
        th.start();
    }

    @Override
    public final void onTaskFailed(Task task, String taskName) {
        dialog.setTitle("Downloading " + taskName +".\n Please wait...");
    }

    @Override
    public final void onProgress(long total, long current) {
        if (progressBar != null) {
            // Sizes are divided by 1000 so byte counts fit in an int; a 5,000,000-byte file gives
            // a max of 5000.
            progressBar.setMax((int) (total / 1000L));
            progressBar.setProgress((int) (current / 1000L));
        }
    }

    @Override
    public final void onError(String s) {
        try {
            dialog.dismiss();
            Toast.makeText(context, "Loading data error !!!\n" + s, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }
}
