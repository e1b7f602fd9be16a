/*
 * Shows one section of the log listing, with multi-select to share or delete files and a menu item
 * to remove all. Its entries list is drawn by a WaypointFileAdapter built over the same list. A
 * daemon Timer started in onResume runs ActivityTimerTask(2, this) each second. loadedCount marks
 * how many of the service's logWriter replies were already taken in. Commands go to the service by
 * raising event 0x2000000 with a type: 1 for share, 4 or 0x104 for remove all, and 8 to continue.
 * The static actionMode is shared by every instance, so finishing it from any listener ends the
 * mode of whichever list opened it.
 */
package app.datalog.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import app.mapview.MultiHandler;
import app.tiles.DialogUtil;
import app.ui2.ActivityTimerTask;
import app.ui2.DialogClickListener2;
import app.ui2.WaypointFileAdapter;
import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.SDFileActivity;
import jp.garmerix.drgps.myzox.R;
import model.FileEntry;

public class LogListFragment extends Fragment implements AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener, View.OnClickListener {
    public SDFileActivity activity;
    /**
     * Reset to 0 whenever a command is sent to the service.
     */
    public int pendingCommand;
    public int sectionNumber;
    public AlertDialog dialog;
    public WaypointFileAdapter adapter;
    /**
     * Index of the entry awaiting a result for request code 1001; -1 means none.
     */
    public int pendingPosition;
    public ListView list;
    public ProgressBar loadingBar;
    public Timer timer;
    public TextView emptyText;
    public ProgressBar progressBar;
    public LinearLayout listLayout;
    public TextView statusText;
    /**
     * Raw list of FileEntry objects shared with the adapter, so every access casts.
     */
    public final ArrayList entries;
    /** Packets of the receiver's current file listing already taken into the list (MultiHandler kind 20). */
    public int loadedCount;
    public final MultiHandler refreshTask;
    public final Handler handler;
    public static ActionMode actionMode;

    public LogListFragment() {
        this.adapter = null;
        this.entries = new ArrayList();
        this.refreshTask = new MultiHandler(20, this);
        this.handler = new Handler();
        this.pendingCommand = 0;
        this.sectionNumber = 1;
        this.timer = null;
        this.pendingPosition = -1;
        this.dialog = null;
        this.loadingBar = null;
        this.emptyText = null;
    }

    public static void showMessage(LogListFragment fragment, String body) {
        View root = fragment.getActivity().findViewById(R.id.layoutRoot);
        String content = body + "\n\n";
        // Duration -2 is Snackbar.LENGTH_INDEFINITE, so the message stays until dismissed.
        Snackbar.make(root, content, -2).show();
    }

    /**
     * Does nothing when no mode is active; an exception from finish is ignored and the field is
     * cleared in either case.
     */
    public static void finishActionMode() {
        if (actionMode == null) {
            return;
        }
        try {
            actionMode.finish();
        } catch (Exception e) {}
        actionMode = null;
    }

    public final void shareSelected() {
        // Selected names are joined in reverse list order with a newline after each; e.g. selected
        // A then B gives "B\nA\n".
        StringBuilder selected = new StringBuilder();
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (((FileEntry) entries.get(i)).selected) {
                selected.append(((FileEntry) entries.get(i)).file.getName());
                selected.append("\n");
            }
        }
        String requested = selected.toString();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putString("WORKER_TASK_SD_CMD", requested);
        // commit writes synchronously, so the name list is stored before the pause and before
        // event type 1 is raised.
        editor.commit();
        pendingCommand = 0;
        try { Thread.sleep(100); } catch (Exception e) {}
        DrGPSLocationService.setEventFlag(0x2000000, 1);
        finishActionMode();
    }

    public final void clearSelection() {
        ArrayList list = this.entries;
        for (int i = 0; i < list.size(); i++) {
            ((FileEntry) entries.get(i)).selected = false;
            ((FileEntry) entries.get(i)).file.getName();
        }
        // progressBar is non-null only after onCreateView, and only then are the bars swapped and
        // the status text updated.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            updateStatus();
        }
        adapter.notifyDataSetChanged();
    }

    public final void deleteSelected() {
        StringBuilder files = new StringBuilder();
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (((FileEntry) entries.get(i)).selected) {
                files.append(((FileEntry) entries.get(i)).file.getName());
                files.append("\n");
            }
        }
        String selectedFiles = files.toString();
        // The name list is shown for confirmation; DialogClickListener2 kind 4 receives the same
        // names, and ConfirmClickListener(this, 1) ends the action mode.
        DialogUtil.showConfirm(activity, selectedFiles, new DialogClickListener2(this, 4, selectedFiles), new ConfirmClickListener(this, 1));
    }

    /** Shows the list again after its entries changed, with the count and size line. */
    public final void refresh() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
        updateStatus();
    }

    /**
     * Asks the session to go on with the SD card command after a listing's last page: a download
     * that ended with gaps gets its missing blocks again (the session raises the same event itself
     * when a download ends with gaps or a block could not be written).
     */
    public final void requestMore() {
        DrGPSLocationService.setEventFlag(0x2000000, 8);
    }

    public final int countSelected() {
        int selected = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (((FileEntry) entries.get(i)).selected) {
                selected++;
            }
        }
        return selected;
    }

    public final void updateStatus() {
        ArrayList list = this.entries;
        int count = list.size();
        long totalBytes = 0L;
        // Sizes are summed as long so the total may pass the int range; e.g. 1048576 and 524288
        // bytes give count 2 and 1.5 MB.
        for (int i = 0; i < list.size(); i++) {
            totalBytes += (long) ((FileEntry) list.get(i)).size;
        }
        String text = String.format(this.getString(R.string.loglist_status), count, totalBytes / (1024.0 * 1024.0));
        statusText.setText(text);
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Delete only opens a confirmation, so the mode stays open for it. Other items update the
        // status and end the mode in finally, even after an exception.
        boolean refreshAfterClose = item.getItemId() != 1;
        try {
            switch (item.getItemId()) {
                case 4:
                    shareSelected();
                    break;
                case 1:
                    deleteSelected();
                    break;
            }
        } catch (Exception error) {
            // A failure is shown as a toast only when it carries a message.
            if (error.getMessage() != null) {
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        } finally {
            adapter.notifyDataSetChanged();
            if (refreshAfterClose) {
                updateStatus();
                finishActionMode();
            }
        }
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1001 == requestCode) {
            if (data != null) {
                String filename = data.getStringExtra("filename");
                // A null or empty filename leaves the entry unchanged, and pendingPosition is
                // cleared for any result with this request code.
                if (filename != null && !filename.equals("") && pendingPosition != -1) {
                    ((FileEntry) entries.get(pendingPosition)).file = new File(filename);
                    adapter.notifyDataSetChanged();
                }
            }
            pendingPosition = -1;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onClick(View view) {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments sectionNumber stays 1.
        if (getArguments() != null) {
            sectionNumber = getArguments().getInt("section_number");
        }
        // The host activity must be an SDFileActivity; its fab is used by the action-mode
        // callbacks.
        activity = (SDFileActivity) getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        adapter.showCheckBoxes = true;
        // Ids 1 (delete) and 4 (share) are the ids onActionItemClicked switches on; show-as-action
        // 2 is SHOW_AS_ACTION_ALWAYS.
        MenuItem delete = menu.add(0, 1, 2, R.string.delete);
        delete.setIcon(android.R.drawable.ic_menu_delete);
        delete.setShowAsAction(2);
        MenuItem share = menu.add(0, 4, 3, R.string.share);
        share.setIcon(android.R.drawable.stat_sys_download);
        share.setShowAsAction(2);
        activity.fab.setVisibility(View.INVISIBLE);
        return true;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Id 7 is matched in onOptionsItemSelected to open the remove-all confirmation.
        menu.add(0, 7, 1001, "Remove All").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_data, container, false);
        list = (ListView) fragmentView.findViewById(R.id.lstLog);
        listLayout = (LinearLayout) fragmentView.findViewById(R.id.lylist);
        statusText = (TextView) fragmentView.findViewById(R.id.txtStaus);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        // Choice mode 3 is CHOICE_MODE_MULTIPLE_MODAL, which makes a long press start the action
        // mode handled by this class.
        list.setChoiceMode(3);
        list.setMultiChoiceModeListener(this);
        list.setOnItemClickListener(this);
        adapter = new WaypointFileAdapter(activity, entries);
        list.setAdapter(adapter);
        adapter.showPoints = false;
        adapter.showActualSize = true;
        activity.fab.setOnClickListener(null);
        return fragmentView;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        adapter.showCheckBoxes = false;
        // Selections are cleared so the next action mode starts with none.
        for (int i = 0; i < entries.size(); i++) {
            ((FileEntry) entries.get(i)).selected = false;
        }
        actionMode = null;
        activity.fab.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // With 14 entries already selected, checking another shows the limit toast and leaves it
        // unselected; positions outside entries are ignored.
        if (checked && countSelected() == 14) {
            Toast.makeText(activity, R.string.sd_remove_max_files, Toast.LENGTH_LONG).show();
        } else if (position >= 0 && position < entries.size()) {
                ((FileEntry) entries.get(position)).selected = checked;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(AdapterView parent, View item, int position, long id) {
        if (position >= 0) {
            entries.size();
        }
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == 7) {
                // ConfirmClickListener(this, 0) raises the remove event once confirmed; an
                // exception here falls through to the superclass.
                DialogUtil.showConfirm(activity, "すべてのファイル", new ConfirmClickListener(this, 0), null);
                return true;
            }
        } catch (Exception e) {


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        // The timer is cancelled and dropped on pause, so onResume always builds a fresh one.
        if (timer != null) {
            try {
                timer.cancel();
                timer = null;
            } catch (Exception ignored) {
            }
        }
        super.onPause();
        finishActionMode();
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int selected = countSelected();
        // Reports a menu update only when at least one entry is selected.
        return selected > 0;
    }

    @Override
    public final void onResume() {
        super.onResume();
        finishActionMode();
        // The session keeps every list reply it got; this screen takes those that come from now on.
        loadedCount = DrGPSLocationService.state != null ? DrGPSLocationService.state.logWriter.size() : 0;
        if (timer == null) {
            timer = new Timer(true);
        }
        // The task first runs after 100 ms and then every 1000 ms.
        timer.schedule(new ActivityTimerTask(2, this), 100, 1000);
    }
}
