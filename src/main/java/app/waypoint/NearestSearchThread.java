/*
 * Searches up to ten waypoint files, off the main thread, for a point within one metre of the
 * SurveyDialog's position, then posts the outcome to the main thread. run lists the files, sorts
 * them with DistanceComparator and scans each file's waypoints. On the first match it records the
 * point's number and name, then hands off through TaskRunnable kind 7.
 */
package app.waypoint;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import app.bt.LogWriter;
import app.camera.task.TaskRunnable;
import app.misc.DistanceComparator;
import model.FileEntry;
import gpx.GpxDocument;
import gpx.Waypoint;

import java.util.ArrayList;
import java.util.Collections;

public final class NearestSearchThread extends Thread {
    /** What the thread looks for; SurveyDialog's nearest-point search (0) is the only one. */
    public int action;
    public SurveyDialog origin;
    public String resultName;
    public int resultId;
    public boolean found;

    @Override
    public final void run() {
        super.run();
        SurveyDialog detailDlg = NearestSearchThread.this.origin;
        String findPointName = "";

        // An exact 0,0 position skips the search and leaves found false.
        if (detailDlg.latitude != 0 || detailDlg.longitude != 0) {
            ArrayList<FileEntry> allPointArray = new ArrayList();
            WaypointFileFilter filter = new WaypointFileFilter();
            LogWriter.listLogFiles(detailDlg.dialog.getContext(), allPointArray, filter);

            Collections.sort(allPointArray, new DistanceComparator(6, NearestSearchThread.this));

            // Only the first ten sorted files are opened; for example, 25 files gives 10.
            int num = Math.min(allPointArray.size(), 10);
            float[] distance = new float[3];

            search:
            for (int i = 0; i < num; i++) {

                GpxDocument allPoints = new GpxDocument();
                try {
                    allPoints.load(allPointArray.get(i).file.getAbsolutePath(), false);
                } catch (Exception e) {
                    continue;
                }
                try {

                    for (int j = 0; j < allPoints.size(); j++) {
                        Waypoint gp1 = (Waypoint) allPoints.get(j);
                        Location.distanceBetween(detailDlg.latitude, detailDlg.longitude, gp1.lat, gp1.lon, distance);
                        // distanceBetween writes the distance in metres to element 0; the labelled
                        // break ends both loops on the first match.
                        if (distance[0] < 1.0) {
                            resultId = gp1.pointNumber;
                            findPointName = gp1.name;
                            break search;
                        }
                    }
                } catch (Exception e) {
                    // a broken file only ends the search in that file
                }

            }
        }

        resultName = findPointName;
        // A match with an empty name counts as not found, and resultId keeps its old value when
        // nothing matches.
        found = !resultName.equals("");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The fields are set before posting, so the runnable on the main looper reads the finished
        // result.
        mainHandler.post(new TaskRunnable(7, NearestSearchThread.this));
    }
}
