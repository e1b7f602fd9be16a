/*
 * Runs one of several unrelated jobs chosen by kind, each reading its state from target, which
 * must be the type that branch casts it to. Most branches update views or dialogs. The
 * service-wait branch reposts this same object until a service is bound. The tile branches loop
 * until their work is drained. Any kind without its own case, including negative ones, falls to
 * the default branch, which runs a stored runnable and then clears a flag.
 */
package app.camera.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.datepicker.d_2;

import model.FileEntry;

import app.datalog.ui.BackgroundTask;
import app.datalog.ui.DataListFragment;
import app.datalog.ui.LogListFragment;
import app.mapview.MultiHandler;
import app.net.http.MultiRoleHandler;
import app.ui2.ActivityTimerTask;
import app.waypoint.DataUpdater;
import app.waypoint.NearestSearchThread;
import app.waypoint.PositioningTimerTask;
import app.waypoint.ScrollLayout;
import app.waypoint.SurveyDialog;
import app.waypoint.TimedDialog;

import app.tiles.SqliteArchive;
import org.osmdroid.tileprovider.modules.MapTileDownloader;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.modules.CantContinueException;

import org.osmdroid.config.Configuration;

import app.extra.ExtraDataSource;
import org.osmdroid.tileprovider.MapTileCache;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

import app.threads.ThreadTask;

import org.osmdroid.util.MapTileAreaList;

import app.loader.TileLoader;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.SDFileActivity;
import jp.garmerix.drgps.ui.camera.CameraActivity;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each case casts target before touching anything, so a kind paired with the wrong target
        // fails with ClassCastException and changes nothing.
        switch (this.kind) {
            case 0:
                CameraActivity cameraActivity = (CameraActivity) this.target;
                // Resets the GNSS readout to Unknown; -1 is the colour int with every channel at
                // 255, which is opaque white.
                cameraActivity.gnssText.setText("Unknown");
                cameraActivity.gnssText.setTextColor(-1);
                return;
            case 1:
                DataListFragment dataListFragment = ((BackgroundTask) this.target).fragment;
                // Clears the selection flag of every entry before redrawing, so the list comes
                // back with nothing checked.
                for (int index = 0; index < dataListFragment.items.size(); index++) {
                    ((FileEntry) dataListFragment.items.get(index)).selected = false;
                }
                View view = dataListFragment.progressBar;
                if (view != null) {
                    // The list's layout (status line and list), hidden by reloadList, is swapped
                    // in only when a progress view exists.
                    view.setVisibility(View.GONE);
                    dataListFragment.listLayout.setVisibility(View.VISIBLE);
                    dataListFragment.updateStatus();
                }
                // The adapter is notified whether or not a progress view exists, so the cleared
                // selections are drawn either way.
                dataListFragment.adapter.notifyDataSetChanged();
                return;
            case 2:
                LogListFragment logListFragment = (LogListFragment) ((ActivityTimerTask) this.target).target;
                // getClass() makes a null fragment fail with NullPointerException here, outside
                // the try, instead of being swallowed by the catch below.
                logListFragment.getClass();
                try {
                    View progressView = logListFragment.progressBar;
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    // Entries are emptied before the service check, so the list stays empty while
                    // this runnable waits for the service.
                    logListFragment.entries.clear();
                    SDFileActivity sdFileActivity = logListFragment.activity;
                    // waits until the activity has its service bound
                    if (sdFileActivity.service == null) {
                        if (sdFileActivity.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                            // Polls by reposting this same runnable on the main looper every 10
                            // ms; once the activity is destroyed the polling stops.
                            new Handler(Looper.getMainLooper()).postDelayed(this, 10L);
                        }
                        return;
                    }
                    ExtraDataSource extraData = DrGPSLocationService.state.logWriter;
                    MultiHandler observer = logListFragment.refreshTask;
                    // The shared LiveData is created on first use, and observing with the activity
                    // as lifecycle owner ties the refresh observer to that activity's lifecycle.
                    if (extraData.liveData == null) {
                        extraData.liveData = new MutableLiveData();
                    }
                    extraData.liveData.observe(sdFileActivity, observer);
                    int listType = logListFragment.sectionNumber;
                    // The list is loaded on a new background thread, and sectionNumber selects the
                    // list type passed to ThreadTask.
                    new Thread(new ThreadTask(listType, 2, logListFragment)).start();
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 3:
                ((DataUpdater) this.target).views.toneGenerator.stopTone();
                return;
            case 4:
                MultiHandler multiHandler = (MultiHandler) this.target;
                // Sums the title, info and detail heights; measuredHeight3 is the total height of
                // these three views.
                int measuredHeight = ((ScrollLayout) multiHandler.target).titleView.getMeasuredHeight();
                int measuredHeight2 = ((ScrollLayout) multiHandler.target).infoView.getMeasuredHeight() + measuredHeight;
                int measuredHeight3 = ((ScrollLayout) multiHandler.target).detailView.getMeasuredHeight() + measuredHeight2;
                int scrollY = ((ScrollLayout) multiHandler.target).scrollView.getScrollY();
                ScrollLayout scrollLayout = (ScrollLayout) multiHandler.target;
                // Example: lastHeight 300, new total 400, scrollY 1000 and detail top 0. Because 0
                // + 400 < 1000, it scrolls to 1000 + 400 - 300 = 1100, moving by exactly the 100
                // px growth. A lastHeight of 0 means there was no earlier measurement, so nothing
                // moves.
                int lastHeight = scrollLayout.lastHeight;
                // keeps the visible content in place when the header height changes
                if (lastHeight != 0 && measuredHeight3 != lastHeight && scrollLayout.detailView.getTop() + measuredHeight3 < scrollY) {
                    ((ScrollLayout) multiHandler.target).scrollView.scrollTo(0, (scrollY + measuredHeight3) - ((ScrollLayout) multiHandler.target).lastHeight);
                }
                ((ScrollLayout) multiHandler.target).lastHeight = measuredHeight3;
                return;
            case 5:
                PositioningTimerTask positioningTimerTask = (PositioningTimerTask) this.target;
                try {
                    // Each tick advances the bar by one. With max 60, the tick that would reach 61
                    // instead cancels the timer, makes the bar indeterminate and shows the waiting
                    // message.
                    int progress = positioningTimerTask.owner.dialog.progressBar.getProgress() + 1;
                    if (progress <= positioningTimerTask.owner.dialog.progressBar.getMax()) {
                        positioningTimerTask.owner.dialog.progressBar.setProgress(progress);
                    } else {
                        if (positioningTimerTask.owner.dialog.timer != null) {
                            positioningTimerTask.owner.dialog.timer.cancel();
                        }
                        positioningTimerTask.owner.dialog.progressBar.setIndeterminate(true);
                        positioningTimerTask.owner.dialog.messageView.setText("Waiting for RTCM 1005 Antenna position 15 seconds...");
                    }
                    return;
                } catch (Exception e) {
                    e.getStackTrace();
                    return;
                }
            case 6:
                TimedDialog timedDialog = (TimedDialog) this.target;
                // The prefix increment means the label shows the new count, so a count of 4
                // becomes 5 and the message is followed by 5.
                timedDialog.messageView.setText(timedDialog.message + " " + ++timedDialog.count);
                // Only a count of exactly 55 ends the countdown: onTimeout runs and timeTask is
                // not reposted. Otherwise timeTask is rescheduled one second later.
                if (timedDialog.count == 55) {
                    timedDialog.onTimeout();
                    return;
                } else {
                    timedDialog.handler.postDelayed(timedDialog.timeTask, 1000L);
                    return;
                }
            case 7:
                NearestSearchThread nearestSearchThread = (NearestSearchThread) this.target;
                SurveyDialog surveyDialog = nearestSearchThread.origin;
                boolean found = nearestSearchThread.found;
                String name = nearestSearchThread.resultName;
                int number = nearestSearchThread.resultId;
                // The controls are re-enabled and the busy bar is swapped for the icon whatever
                // the search found; the text fields change only on a hit.
                surveyDialog.startTimeEdit.setEnabled(true);
                surveyDialog.okButton.setEnabled(true);
                surveyDialog.cancelButton.setEnabled(true);
                surveyDialog.iconView.setVisibility(View.VISIBLE);
                surveyDialog.busyBar.setVisibility(View.GONE);
                if (found) {
                    // On a hit the result name goes into startTimeEdit and the id, as decimal
                    // text, into endTimeEdit.
                    surveyDialog.startTimeEdit.setText(name);
                    surveyDialog.endTimeEdit.setText(Integer.toString(number));
                    surveyDialog.startTimeEdit.requestFocus();
                    return;
                }
                return;
            case 8:
                d_2 pickerState = (d_2) this.target;
                pickerState.a(false);
                ((ArrayAdapter) pickerState.b).notifyDataSetChanged();
                ((Runnable) pickerState.f).run();
                return;
            case 9:
                // Drains the loader's key iterator: each pass takes one key and tries to load it,
                // and the loop ends only when the iterator is empty.
                while (true) {
                    TileLoader tileLoader = (TileLoader) this.target;
                    MapTileAreaList tileCacheLock = (MapTileAreaList) tileLoader.lock;
                    long key;
                    nextKey:
                    {
                        // Holding the area list's lock makes hasNext and next one step, so runners
                        // sharing this iterator never take the same key. -1 marks an exhausted
                        // iterator.
                        synchronized (tileCacheLock) {
                            if (!((Iterator) tileLoader.keyIterator).hasNext()) {
                                key = -1L;
                                break nextKey;
                            }
                            key = (Long) ((Iterator) tileLoader.keyIterator).next();
                        }
                        // tiles that are already cached are skipped
                        if (((MapTileCache) tileLoader.cache).getMapTile(key) != null) {
                            // continue starts the next pass of the outer while, so an already
                            // cached key never reaches the providers.
                            continue;
                        }
                    }
                    if (key != -1L) {
                        TileLoader loader = (TileLoader) this.target;
                        Iterator it = ((List) loader.providers).iterator();
                        // Providers are tried in list order, and the first non-null drawable is
                        // cached, which ends the search for that key. A key that no provider loads
                        // is left uncached, and a CantContinueException moves on to the next
                        // provider.
                        while (it.hasNext()) {
                            MapTileModuleProviderBase tileSource2 = (MapTileModuleProviderBase) it.next();
                            try {
                                if (tileSource2 instanceof MapTileDownloader) {
                                    ITileSource tileResult = ((MapTileDownloader) tileSource2).getTileSource();
                                    // A downloader whose online source policy rejects preventive
                                    // loading is skipped, so bulk prefetch only fetches from
                                    // sources that allow it.
                                    if ((tileResult instanceof OnlineTileSourceBase) && !((OnlineTileSourceBase) tileResult).getTileSourcePolicy().acceptsPreventive()) {
                                        continue;
                                    }
                                }
                                Drawable drawable = tileSource2.getTileLoader().loadTile(key);
                                if (drawable != null) {
                                    ((MapTileCache) loader.cache).putTile(key, drawable);
                                    break;
                                }
                            } catch (CantContinueException ignored) {
                            }
                        }
                    } else {
                        return;
                    }
                }
            case 10:
                // creates the expiry index and trims the tile cache when the database file is too large
                SQLiteDatabase database = SqliteArchive.getDatabase();
                if (database != null && database.isOpen()) {
                    // The index on expires serves the ORDER BY expires query in the trimming loop
                    // below.
                    database.execSQL("CREATE INDEX IF NOT EXISTS expires_index ON tiles (expires);");
                    long length = SqliteArchive.databaseFile.length();
                    // Trims only above the maximum size, and then down to the trim size. For
                    // example, a 600 MB file with a 550 MB maximum and a 500 MB trim size must
                    // free 100 MB.
                    if (length > Configuration.getInstance().getTileFileSystemCacheMaxBytes()) {
                        long bytesToFree = length - Configuration.getInstance().getTileFileSystemCacheTrimBytes();
                        int bulkSize = Configuration.getInstance().getTileGCBulkSize();
                        long pauseMillis = Configuration.getInstance().getTileGCBulkPauseInMillis();
                        StringBuilder builder = new StringBuilder();
                        SQLiteDatabase cleanupDatabase = SqliteArchive.getDatabase();
                        // Pauses between batches but not before the first, so a trim that needs
                        // one batch runs without delay.
                        boolean first = true;
                        while (bytesToFree > 0L) {
                            if (first) {
                                first = false;
                            } else if (pauseMillis > 0L) {
                                try {
                                    Thread.sleep(pauseMillis);
                                } catch (InterruptedException ignored) {
                                }
                            }
                            System.currentTimeMillis();
                            Cursor cursor;
                            try {
                                // Each batch reads up to bulkSize tiles with the earliest expiry.
                                // LENGTH(HEX(tile))/2 is each blob's size in bytes, since hex uses
                                // two characters per byte. Tiles whose expires is null are never
                                // selected.
                                cursor = cleanupDatabase.rawQuery("SELECT key,LENGTH(HEX(tile))/2 FROM tiles WHERE expires IS NOT NULL "
                                        + "" + "ORDER BY " + "expires" + " ASC LIMIT " + bulkSize, null);
                            } catch (Exception e) {
                                SqliteArchive.handleException(e);
                                return;
                            }
                            cursor.moveToFirst();
                            builder.setLength(0);
                            builder.append("key in (");
                            String separator = "";
                            // Builds a clause of the form key in (k1,k2,...), subtracting each
                            // tile's size and stopping once enough bytes are counted, so the last
                            // batch names only as many tiles as needed.
                            while (!cursor.isAfterLast()) {
                                long tileKey = cursor.getLong(0);
                                long tileSize = cursor.getLong(1);
                                cursor.moveToNext();
                                builder.append(separator);
                                builder.append(tileKey);
                                bytesToFree -= tileSize;
                                separator = ",";
                                if (bytesToFree <= 0L) {
                                    break;
                                }
                            }
                            cursor.close();
                            // An empty separator means the query returned no rows; returning here
                            // ends the loop when nothing deletable is left, even if bytesToFree is
                            // still positive.
                            if ("".equals(separator)) {
                                return;
                            }
                            builder.append(')');
                            try {
                                cleanupDatabase.delete("tiles", builder.toString(), null);
                            } catch (SQLiteFullException e) {
                                Log.e("OsmDroid", "SQLiteFullException while cleanup.", e);
                                SqliteArchive.handleException(e);
                            } catch (Exception e) {
                                SqliteArchive.handleException(e);
                                return;
                            }
                        }
                    }
                } else if (Configuration.getInstance().isDebugMode()) {
                    // Without an open database nothing is indexed or trimmed, and the abort is
                    // logged only in debug mode.
                    Log.d("OsmDroid", "Finished init thread, aborted due to null database reference");
                }
                return;
            default:
                MultiRoleHandler multiRoleHandler = (MultiRoleHandler) this.target;
                // The flag is cleared in finally, so it is reset even when the payload throws;
                // that exception still propagates to the caller.
                try {
                    ((Runnable) multiRoleHandler.payload).run();
                    return;
                } finally {
                    ((AtomicBoolean) multiRoleHandler.extra).set(false);
                }
        }
    }
}
