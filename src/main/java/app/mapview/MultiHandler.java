/*
 * Implements many unrelated callbacks in one class, choosing behaviour by the integer mode and
 * reading the single target field as whatever object that mode works on. A constructor fixes mode
 * and target together, and each callback casts target to its own type, so a target of the wrong
 * type fails with ClassCastException on first use. onChanged is the main entry. Mode 20 turns
 * list, deletion and download messages into updates of a log list fragment, modes 21 and 22 go to
 * handleProgress for upload progress, and the rest go to bindItem, which fills a connection panel
 * (mode 24) or receiver time views. Mode 1 releases a latch on any task result, and the map
 * gesture methods post their work to the map view or the controller's handler. State lives in the
 * target objects, whose fields are read and written directly.
 */
package app.mapview;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.w_2;
import androidx.lifecycle.Observer;

import app.bt.NtripSession;

import waypoint.ActivityHolder;
import app.waypoint.MarkerIconDrawable;
import app.waypoint.ScrollLayout;
import app.waypoint.TimedDialog;
import app.waypoint.TrackMapController;

import app.gnss.ListPacket;
import app.gnss.NameEntry;
import app.gnss.ObservableSource;
import app.gnss.ReceiverTime;

import app.ble.firmware.UploadProgress;
import app.camera.task.TaskRunnable;
import app.util2.ExceptionNotifier;
import app.datalog.ui.LogListFragment;
import app.ui2.MainActivityTask;
import app.inspect.handlers.SocketClient;

import appbar.AppBarLayout;
import behavior.SwipeDismissBehavior;
import com.google.android.material.button.MaterialButtonToggleGroup;

import app.misc.DistanceComparator;
import model.FileEntry;
import result.ResultListener;
import callback.ItemCallback;
import com.google.android.material.behavior.SwipeDismissBehavior.OnDismissListener;
import remote.RemoteProxy;
import remote.RemoteCall;
import app.extra.ExtraDataSource;
import org.osmdroid.api.IGeoPoint;
import store.DataStore;
import androidx.core.util.ObjectsCompat;
import helper.FragmentLifecycleHelper;
import progress.ProgressHolder;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.accessibility.AccessibilityViewCommand;


import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import layer.LayerRunnable;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.googleDrive.SyncService;
import jp.garmerix.drgps.myzox.R;

public final class MultiHandler implements ResultListener, OnApplyWindowInsetsListener, AccessibilityViewCommand, ItemCallback, Observer, ItemizedIconOverlay.OnItemGestureListener {
        // Selects the role of this handler and how target is interpreted
        public int mode;
        /**
         * What target holds follows from mode, as the casts expect: 1 a CountDownLatch, 4 the
         * toggle group, 10 an AccountManager, 18 a DataStore, 20 a LogListFragment, 21 a
         * FragmentLifecycleHelper, 22 a ProgressHolder, 23 a FloatBuffer, 24 a ScrollLayout, and
         * the settings constructor stores a SocketClient. sendFlag, perform, onApplyWindowInsets
         * and the two map gestures expect a RemoteProxy, a SwipeDismissBehavior, an AppBarLayout
         * and a TrackMapController.
         */
        public Object target;

        /**
         * Mode 1 waits on a task. The latch starts at 1, so whichever of onSuccess, onFailure or
         * onCanceled runs first opens it, and a later countDown on the spent latch has no effect.
         */
        public MultiHandler() {
                this.mode = 1;
                this.target = new CountDownLatch(1);
        }

        /**
         * Gives a fixed target to a few modes: 17 keeps target null, 18 gets a fresh DataStore and
         * 23 gets a box vertex buffer. Any other value is replaced by mode 11 with a null target,
         * so new MultiHandler(5) ends up as mode 11.
         */
        public MultiHandler(int mode) {
                this.mode = mode;

                if (mode == 17) {
                        this.mode = 17;
                        this.target = null;
                        return;
                }
                if (mode == 18) {
                        this.target = new DataStore();
                        return;
                }

                if (mode == 23) {
                        /* Vertex data of the box */
                        float[] vertices = { -0.5f, -0.1f, 0.5f, 0.5f, -0.1f, 0.5f, -0.5f, 0.1f, 0.5f, 0.5f, 0.1f, 0.5f,
                                        -0.5f, -0.2f, -0.5f, 0.5f, -0.2f, -0.5f, -0.5f, 0.2f, -0.5f, 0.5f, 0.2f, -0.5f,
                                        -0.5f, -0.1f, 0.5f, -0.5f, -0.2f, -0.5f, -0.5f, 0.1f, 0.5f, -0.5f, 0.2f, -0.5f,
                                        0.5f, -0.1f, 0.5f, 0.5f, -0.2f, -0.5f, 0.5f, 0.1f, 0.5f, 0.5f, 0.2f, -0.5f,
                                        -0.5f, 0.1f, 0.5f, 0.5f, 0.1f, 0.5f, -0.5f, 0.2f, -0.5f, 0.5f, 0.2f, -0.5f,
                                        -0.5f, -0.1f, 0.5f, 0.5f, -0.1f, 0.5f, -0.5f, -0.2f, -0.5f, 0.5f, -0.2f, -0.5f };

                        // The 72 floats form 24 vertices of 3 coordinates, four per face for six
                        // faces, and need 72 * 4 = 288 bytes; a direct buffer keeps them outside
                        // the Java heap.
                        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
                        // In native byte order, native code can read the floats without swapping,
                        // and the FloatBuffer view made next inherits this order.
                        vbb.order(ByteOrder.nativeOrder());
                        this.target = vbb.asFloatBuffer();
                        ((FloatBuffer) this.target).put(vertices);
                        ((FloatBuffer) this.target).position(0);
                        // The put leaves the position at 72, so position(0) rewinds it; without
                        // that, a reader of the buffer would find no floats remaining.
                        return;
                }
                // Reached for every mode other than 17, 18 and 23.
                this.mode = 11;
                this.target = null;
        }

        /** Mode 1: a task that succeeded releases the waiting thread. */
        @Override
        public final void onSuccess(Object result) {
                ((CountDownLatch) this.target).countDown();
        }

        /** Mode 1: a task that failed releases the waiting thread. */
        @Override
        public final void onFailure(Exception e) {
                ((CountDownLatch) this.target).countDown();
        }

        /** Mode 1: a cancelled task releases the waiting thread. */
        @Override
        public final void onCanceled() {
                ((CountDownLatch) this.target).countDown();
        }

        /**
         * Sends a boolean to the remote side as one int (1 for true, 0 for false) under
         * transaction code 4, with target as a RemoteProxy. Because the method declares no checked
         * exception, a RemoteException leaves it wrapped in w_2.
         */
        public final void sendFlag(boolean flag) {
                try {
                        RemoteCall service = (RemoteProxy) this.target;
                        Parcel _data = service.obtainParcel();
                        _data.writeInt((flag) ? 1 : 0);
                        service.transact(_data, 4);
                        return;
                } catch (RemoteException e) {
                        throw new w_2(e);
                }
        }

        /**
         * Accessibility dismiss action for a swipe-dismissable child, with target as the
         * SwipeDismissBehavior. The view is moved a full width out of its slot and made
         * transparent as if it had been swiped away, then the behaviour's dismiss listener, if
         * any, is told.
         */
        @Override
        public final boolean perform(View child, AccessibilityViewCommand.CommandArguments arguments) {
                if (((SwipeDismissBehavior) this.target).canSwipeDismissView(child)) {
                        boolean isRtl = ViewCompat.getLayoutDirection(child) == 1;
                        // The sign follows both direction and layout direction. Direction 0 in a
                        // left-to-right layout gives +width and moves the view right, while the
                        // same direction in a right-to-left layout gives -width. Direction 1 does
                        // the opposite in each case.
                        int direction = ((SwipeDismissBehavior) this.target).swipeDirection;

                        // direction 0: start to end, 1: end to start
                        int distance = (direction == 0 && isRtl) || (direction == 1 && !isRtl)
                                        ? -child.getWidth()
                                        : child.getWidth();

                        // Offsetting by exactly the width puts the child's left edge where its
                        // right edge was, so no part of it overlaps its old position.
                        ViewCompat.offsetLeftAndRight(child, distance);
                        // Alpha 0 hides the moved view, matching the end state of a real swipe.
                        child.setAlpha(0f);

                        // The listener is read after the view has moved, so it sees the dismissed
                        // position; a null listener just skips the call.
                        OnDismissListener callback = ((SwipeDismissBehavior) this.target).listener;
                        if (callback != null) {
                                callback.onDismiss(child);
                        }

                        return true;
                }

                // False tells the accessibility framework the action was not done, because the
                // behaviour refuses to dismiss this child.
                return false;
        }

        /**
         * Tracks system window insets for an AppBarLayout target. Insets count only when the
         * layout fits system windows, and work happens only when they differ from the stored ones,
         * so repeated identical dispatches cause no relayout.
         */
        @Override
        public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // With fitsSystemWindows false the candidate is null, which clears any insets
                // stored earlier.
                WindowInsetsCompat lastInsets = ((AppBarLayout) this.target)
                                .getFitsSystemWindows()
                                                ? insets
                                                : null;
                // ObjectsCompat.equals treats two nulls as equal, so a layout that never fits
                // system windows stores null once and then skips. On a change the layout draws
                // only when it has a status bar foreground and a top inset above 0, and it then
                // requests a new layout pass.
                if (!ObjectsCompat.equals(((AppBarLayout) this.target).lastInsets, lastInsets)) {
                        ((AppBarLayout) this.target).lastInsets = lastInsets;
                        ((AppBarLayout) this.target)
                                        .setWillNotDraw(
                                                        !(((AppBarLayout) this.target).statusBarForeground != null
                                                                        && ((AppBarLayout) this.target)
                                                                                        .getTopInset() > 0));
                        ((AppBarLayout) this.target).requestLayout();
                }

                // The insets are returned as received; nothing is consumed here.
                return insets;
        }

        /**
         * Mode 4 keeps the toggle group as target.
         */
        public MultiHandler(MaterialButtonToggleGroup materialButtonToggleGroup) {
                this(4,materialButtonToggleGroup);
        }


        /**
         * General form for modes whose target the caller supplies. Nothing checks the target's
         * type against the mode, so a mismatch shows up as a ClassCastException in the first
         * callback that casts it.
         */
        public MultiHandler(int mode,Object target){
                this.mode=mode;
                this.target = target;
        }

        /**
         * Delegates to the mode 18 setup, so target becomes a new DataStore.
         */
        public MultiHandler(Object target){
                this(18);
        }

        /**
         * Mode 19 holds a socket client of the inspection server that the setting Inspect_Server
         * names as "host:port", 192.168.3.8:8611 when it is not set.
         */
        public MultiHandler(int mode, SharedPreferences settings){
                this.mode = mode;
                // For example, a setting of gpsbox:9000 gives host gpsbox and port 9000. The split
                // is at the last colon, so earlier colons stay in the host. A value with no colon
                // makes substring(0, -1) throw StringIndexOutOfBoundsException, and a non-numeric
                // port throws NumberFormatException.
                String server = settings.getString("Inspect_Server", "192.168.3.8:8611");
                int colon = server.lastIndexOf(':');
                this.target = new SocketClient(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
        }

        /**
         * Mode 10 holds an AccountManager.
         */
        public MultiHandler(AccountManager target){
                this.mode = 10;
                // getClass() acts as a null check here: a null manager throws NullPointerException
                // before it can be stored.
                target.getClass();
                this.target = target;
        }

        public MultiHandler(SyncService syncService){
                // AccountManager.get needs a Context, which the sync service supplies.
                this(AccountManager.get(syncService));
        }

        /**
         * Mode 9 tunes the swipe behaviour passed in.
         */
        public MultiHandler(SwipeDismissBehavior swipeDismissBehavior){
                this.mode = 9;
                // Clamping into the 0 to 1 range leaves 0.1 and 0.6 unchanged.
                swipeDismissBehavior.alphaStartSwipeDistance = Math.min(Math.max(0f, 0.1f), 1f);
                swipeDismissBehavior.alphaEndSwipeDistance = Math.min(Math.max(0f, 0.6f), 1f);
                // Direction 0 is the start-to-end case, which perform turns into a positive offset
                // in left-to-right layouts.
                swipeDismissBehavior.swipeDirection = 0;
        }

        @Override
        public final void onChanged(Object arg0) {
                // Dispatch by mode: 20 handles log list messages for a LogListFragment target, 21
                // and 22 pass upload progress to handleProgress, and 24 and every other mode pass
                // the value to bindItem.
                switch (mode) {
                        case 20: {
                                // In mode 20 the observed value is an ExtraDataSource: its extras
                                // bundle carries the codes, and its list holds the packets.
                                ExtraDataSource ds = (ExtraDataSource) arg0;
                                BaseBundle extras = ds.extras;

                                // Both codes default to 0 when absent. A bundle without CODE1
                                // therefore falls into the final else branch and returns there
                                // without doing any work.
                                int code1 = extras.getInt("jp.garmerix.KEY_EXTRA_CODE1", 0);
                                int code2 = extras.getInt("jp.garmerix.KEY_EXTRA_CODE2", 0);

                                // Code 206 carries listing (code2 0), deletion (2), deletion count
                                // (4) and download progress (1 or 8) results, and code 207 carries
                                // a download error. Only the finished download path of 206 and the
                                // 207 path with an open dialog reach the clearFlags call at the
                                // end, which lets the screen turn off again.
                                if (code1 == 206) {
                                        if (code2 == 0) {
                                                LogListFragment fragment = (LogListFragment) this.target;
                                                // A pending timer is cancelled once a listing answer
                                                // arrives. A failure while cancelling is ignored and
                                                // leaves the field set.
                                                if (fragment.timer != null) {
                                                        try {
                                                                fragment.timer.cancel();
                                                                fragment.timer = null;
                                                        } catch (Exception ex) {
                                                        }
                                                }
                                                try {
                                                        int start = fragment.loadedCount;
                                                        // loadedCount remembers how many packets of the
                                                        // source were already handled, so only new ones are
                                                        // read. With loadedCount 3 and a source of 5
                                                        // packets, packets 3 and 4 are processed and 5 is
                                                        // stored. The count moves before the loop, so a
                                                        // packet that throws below is not read again.
                                                        int end = fragment.loadedCount = ds.size();
                                                        ArrayList items = fragment.entries;
                                                        // A start of 0 means the first batch, so rows left
                                                        // from an earlier listing are dropped.
                                                        if (start == 0) {
                                                                items.clear();
                                                        }
                                                        String extension = "ubx";
                                                        // Section 1 matches nmea and every other section
                                                        // ubx. A name matches if it contains the extension
                                                        // anywhere, not only at its end.
                                                        if (fragment.sectionNumber == 1) {
                                                                extension = "nmea";
                                                        }
                                                        for (; start < end; start++) {
                                                                ListPacket packet = (ListPacket) ds.get(start);
                                                                for (int j = 0; j < packet.entries.size(); j++) {
                                                                        NameEntry entry = (NameEntry) packet.entries.get(j);
                                                                        if (entry.getName().indexOf(extension) != -1) {
                                                                                FileEntry fileEntry = new FileEntry();
                                                                                fileEntry.file = new File(entry.getName());
                                                                                // The entry's id is stored as the file size.
                                                                                fileEntry.size = entry.id;
                                                                                // indexOf compares using FileEntry.equals, so an
                                                                                // entry already present is not added again when the
                                                                                // same answer repeats.
                                                                                if (items.indexOf(fileEntry) == -1) {
                                                                                        items.add(fileEntry);
                                                                                }
                                                                        }
                                                                }
                                                                // The list is re-sorted and the adapter notified
                                                                // after every packet rather than once per batch, so
                                                                // rows appear as each packet is read.
                                                                Collections.sort(items, new DistanceComparator(5, fragment));
                                                                fragment.adapter.notifyDataSetChanged();
                                                                fragment.refresh();
                                                                // fewer than 10 entries: ask for the next part of the list
                                                                if (packet.entries.size() < 10) {
                                                                        fragment.requestMore();
                                                                }
                                                        }
                                                } catch (Exception ex) {
                                                }
                                                return;
                                        }
                                        if (code2 == 2) {
                                                // Each packet names deleted files, and every list
                                                // row whose file name equals one of them is removed.
                                                LogListFragment fragment = (LogListFragment) this.target;
                                                try {
                                                        int start = fragment.loadedCount;
                                                        int end = fragment.loadedCount = ds.size();
                                                        // Deletion answers share the loadedCount cursor with
                                                        // listing answers, so each packet is read once
                                                        // whatever kind it is.
                                                        for (; start < end; start++) {
                                                                ListPacket packet = (ListPacket) ds.get(start);
                                                                int deleted = 0;
                                                                for (int j = 0; j < packet.entries.size(); j++) {
                                                                        String name = ((NameEntry) packet.entries.get(j)).getName();
                                                                        ArrayList items = fragment.entries;
                                                                        // Walking k downward keeps the indexes of unvisited
                                                                        // rows valid after remove(k). An upward walk would
                                                                        // skip the row that shifts into k.
                                                                        for (int k = items.size() - 1; k >= 0; k--) {
                                                                                if (((FileEntry) items.get(k)).file.getName().equals(name)) {
                                                                                        items.remove(k);
                                                                                        fragment.adapter.notifyDataSetChanged();
                                                                                        deleted++;
                                                                                }
                                                                        }
                                                                }
                                                                // One toast per packet reports how many rows it
                                                                // removed; a packet that matched nothing shows no
                                                                // toast.
                                                                if (deleted > 0) {
                                                                        Toast.makeText(fragment.activity,
                                                                                        String.format(fragment.getString(R.string.deleted_message),
                                                                                                        Integer.valueOf(deleted)),
                                                                                        Toast.LENGTH_LONG).show();
                                                                        // refresh runs once per packet that removed rows,
                                                                        // after the adapter has already been told of each
                                                                        // removal.
                                                                        fragment.refresh();
                                                                }
                                                        }
                                                } catch (Exception ex) {
                                                }
                                                return;
                                        }

                                        if (code2 == 4) {
                                                LogListFragment fragment = (LogListFragment) this.target;
                                                int start = fragment.loadedCount;
                                                int end = fragment.loadedCount = ds.size();
                                                for (; start < end; start++) {
                                                        ListPacket packet = (ListPacket) ds.get(start);
                                                        // Here the packet's count is taken as the number
                                                        // deleted; no rows are matched.
                                                        int deletedCount = packet.count;
                                                        String extension = ((LogListFragment) this.target).sectionNumber == 1 ? "nmea" : "ubx";
                                                        // The whole list is emptied only when the first
                                                        // entry's name equals this section's extension
                                                        // exactly and the count is above 0. So a fragment of
                                                        // section 1 reacts to nmea and ignores ubx.
                                                        if (((NameEntry) packet.entries.get(0)).getName().equals(extension) && deletedCount > 0) {
                                                                LogListFragment current = (LogListFragment) this.target;
                                                                Toast.makeText(current.activity,
                                                                                String.format(current.getString(R.string.deleted_message),
                                                                                                Integer.valueOf(deletedCount)),
                                                                                Toast.LENGTH_LONG).show();
                                                                ((LogListFragment) this.target).entries.clear();
                                                                ((LogListFragment) this.target).adapter.notifyDataSetChanged();
                                                                ((LogListFragment) this.target).refresh();
                                                        }
                                                }
                                                return;
                                        }

                                        // Any other code2 ends here; 1 and 8 continue as download
                                        // progress.
                                        if (code2 != 1 && code2 != 8) {
                                                return;
                                        }

                                        // Only the fragment whose section matches the activity's
                                        // versionSwitch handles progress: sectionNumber 1 matches
                                        // versionSwitch 0, and sectionNumber 2 matches 1.
                                        if (((LogListFragment) this.target).activity.versionSwitch != ((LogListFragment) this.target).sectionNumber
                                                        - 1)
                                                return;

                                        // The progress dialog is built on the first progress
                                        // message and reused for later ones, and the screen is
                                        // kept on from then until the download ends or fails.
                                        if (((LogListFragment) this.target).dialog == null) {
                                                // The file name shown in the dialog title comes from
                                                // the Name extra of that first message.
                                                String name = extras.getString("Name");
                                                LogListFragment fragment = (LogListFragment) this.target;
                                                try {
                                                        View view = LayoutInflater.from(fragment.getContext())
                                                                        .inflate(R.layout.progress_dialog_horiz, null, false);
                                                        // A theme of 0 makes the builder use the context's
                                                        // default dialog theme.
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), 0);
                                                        builder.setTitle("Downloading file " + name + "\n Please wait...");
                                                        // setCancelable(false) keeps the back key from
                                                        // closing the dialog. It closes only on the finish
                                                        // and error paths below, which also clear the
                                                        // fragment's references.
                                                        builder.setView(view).setCancelable(false);
                                                        // The bar and status text are stored on the fragment
                                                        // so later messages can update them.
                                                        fragment.loadingBar = (ProgressBar) view.findViewById(R.id.progressBar2);
                                                        (fragment.emptyText = (TextView) view.findViewById(R.id.txtStatus))
                                                                        .setVisibility(View.VISIBLE);
                                                        (fragment.dialog = builder.create()).show();
                                                } catch (Exception ex) {
                                                }
                                                ((LogListFragment) this.target).getActivity().getWindow()
                                                                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                        }

                                        ProgressBar progressBar = ((LogListFragment) this.target).loadingBar;
                                        // If building the dialog threw, the exception was
                                        // swallowed and loadingBar stays null, so the message is
                                        // dropped here.
                                        if (progressBar == null) {
                                                return;
                                        }

                                        int total = extras.getInt("Total", 0);
                                        int current = extras.getInt("Current", 0);
                                        // For example, current 51200 and total 102400 give
                                        // 50KB/100KB (50.0%). The KB values use integer division,
                                        // so 1500 bytes show as 1KB.
                                        String text = String.format("%dKB/%dKB (%.1f%%)",
                                                        (current / 1024),
                                                        total / 1024,
                                                        current * 100.0 / total);
                                        ((LogListFragment) this.target).emptyText.setText(text);
                                        // Max and progress are both in bytes, so the bar needs no
                                        // scaling.
                                        progressBar.setMax(total);
                                        progressBar.setProgress(current);

                                        String message;
                                        // Equal values with a total above 0 mean the download
                                        // finished. The dialog is closed and its references
                                        // cleared so the next download builds a new one, and the
                                        // success message is chosen.
                                        if (total > 0 && total == current) {
                                                ((LogListFragment) this.target).dialog.dismiss();
                                                ((LogListFragment) this.target).dialog = null;
                                                ((LogListFragment) this.target).loadingBar = null;
                                                message = "正常にダウンロードが完了しました";
                                        } else {
                                                // Unequal values mean the download is still running,
                                                // so the method returns and keeps both the dialog
                                                // and the keep-screen-on flag.
                                                if (total != current) {
                                                        return;
                                                }
                                                ((LogListFragment) this.target).dialog.dismiss();
                                                ((LogListFragment) this.target).dialog = null;
                                                ((LogListFragment) this.target).loadingBar = null;
                                                // Reached when total and current are equal but total
                                                // is 0 or less, for example both 0, which counts as
                                                // a failed download.
                                                message = "ダウンロードでエラーが発生しました。\n Unknown error";
                                        }
                                        // After the message is shown, control falls through to
                                        // clearing the keep-screen-on flag.
                                        LogListFragment.showMessage((LogListFragment) this.target, message);
                                } else {
                                        // Code 207 matters only while a download dialog is open.
                                        // Without an ErrorMsg key the dialog stays, but the
                                        // keep-screen-on flag is still cleared below.
                                        if (code1 != 207 || ((LogListFragment) this.target).dialog == null) {
                                                return;
                                        }
                                        if (extras.containsKey("ErrorMsg")) {
                                                String msg = extras.getString("ErrorMsg");
                                                ((LogListFragment) this.target).dialog.dismiss();
                                                ((LogListFragment) this.target).dialog = null;
                                                ((LogListFragment) this.target).loadingBar = null;
                                                // The received error text is appended after the
                                                // fixed error message.
                                                LogListFragment.showMessage((LogListFragment) this.target,
                                                                "ダウンロードでエラーが発生しました。\n" + msg);
                                        }
                                }
                                ((LogListFragment) this.target).getActivity().getWindow()
                                                .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                                return;
                        }
                        // Modes 21 and 22 share handleProgress, which tells them apart by mode
                        // again.
                        case 21:
                                handleProgress((UploadProgress) arg0);
                                return;
                        case 22:
                                handleProgress((UploadProgress) arg0);
                                return;
                        // Mode 24 and the default both call bindItem, which switches on mode again
                        // to choose between NtripSession and ReceiverTime handling.
                        case 24:
                                bindItem((ObservableSource) arg0);
                                return;
                        default:
                                bindItem((ObservableSource) arg0);
                                return;
                }
        }

        /**
         * Shows upload progress on the target's views; onChanged routes modes 21 and 22 here.
         */
        public final void handleProgress(UploadProgress ret) {
                switch (mode) {
                        case 21: {
                                FragmentLifecycleHelper helper = (FragmentLifecycleHelper) this.target;
                                // Values that arrive while started is false are dropped.
                                if (helper.started) {
                                        // Mode 21 values are percents in hundredths, with two
                                        // special values: -1 for success and 211 for an error that
                                        // carries text. Any other value, such as 4250, sets the
                                        // bar to 42 and the text to 42.50%.
                                        int val = ret.percent;
                                        String errMsg = ret.error;
                                        try {
                                                if (val == -1) {
                                                        Toast.makeText(((ProgressBar) helper.progressView).getContext(),
                                                                        "File upload to receiver success", Toast.LENGTH_LONG)
                                                                        .show();
                                                        // finish ends the progress display after either
                                                        // outcome.
                                                        helper.finish();
                                                } else if (val == 211) {
                                                        Toast.makeText(((ProgressBar) helper.progressView).getContext(),
                                                                        errMsg,
                                                                        Toast.LENGTH_LONG)
                                                                        .show();
                                                        helper.finish();
                                                } else {
                                                        ((ProgressBar) helper.progressView).setProgress(val / 100);
                                                        ((TextView) helper.percentView)
                                                                        .setText(String.format("%.2f%%", val / 100.0));
                                                }
                                        } catch (Exception ex) {
                                                // A failure while updating the views also finishes,
                                                // so the display does not stay up half-updated.
                                                helper.finish();
                                        }
                                }
                                return;
                        }
                        default: {
                                // The default branch (mode 22 from onChanged) uses whole percents.
                                // 200 and 201 are ignored, 202 reports success with the name held
                                // in fifth, and -2 shows the error text. Any other value, such as
                                // 37, sets the bar to 37 and the text to (37%).
                                ProgressHolder holder = (ProgressHolder) this.target;
                                if (holder.started) {
                                        int val = ret.percent;
                                        String errMsg = ret.error;
                                        if (val != 201 && val != 200) {
                                                if (val == 202) {
                                                        Toast.makeText(
                                                                        ((ProgressBar) holder.second).getContext(),
                                                                        (String) holder.fifth
                                                                                        +
                                                                                        " firmware updated!",
                                                                        Toast.LENGTH_LONG)
                                                                        .show();
                                                        holder.finish();
                                                } else if (val == -2) {
                                                        Toast.makeText(
                                                                        ((ProgressBar) holder.second).getContext(), errMsg,
                                                                        Toast.LENGTH_LONG)
                                                                        .show();
                                                        holder.finish();
                                                } else {
                                                        ((ProgressBar) holder.second).setProgress(val);
                                                        ((TextView) holder.fourth).setText(
                                                                        String.format("(%d%%)", Integer.valueOf(val)));
                                                }
                                        }
                                }
                                return;
                        }
                }
        }

        /**
         * Fills views from an observed value. Mode 24 renders a connection session into a
         * ScrollLayout, and every other mode shows receiver time state on a ProgressHolder's
         * views.
         */
        public final void bindItem(ObservableSource bleHubGpioValues) {
                switch (mode) {
                        case 24: {
                                // In mode 24 the value must be an NtripSession and the target a
                                // ScrollLayout.
                                NtripSession df = (NtripSession) bleHubGpioValues;

                                // Any exception while filling is swallowed. TaskRunnable kind 4 is
                                // still posted to the detail panel afterwards, so that follow-up
                                // runs on every bind.
                                try {
                                        // change stays true only for states 0, 6 and 8; every
                                        // other state sets it false, which closes any open
                                        // TimedDialog below.
                                        boolean change = true;
                                        int signalLevelStatus = 0;
                                        int ibStatus = 0;

                                        // With a session mode of 0 or less, only the summary text
                                        // is cleared and the other views keep their old state.
                                        if (df.mode > 0) {
                                                // Flags 64 and 8 are exact matches, so a combined
                                                // value such as 72 sets neither status. The later
                                                // checks use flags at or above 64 instead, so 72
                                                // still blanks the IP, user and device name.
                                                if (df.flags == 64)
                                                        ibStatus = 1;
                                                if (df.flags == 8) {
                                                        signalLevelStatus = 1;
                                                }

                                                ((ScrollLayout) this.target).firstDetailRow
                                                                .setVisibility((ibStatus == 1) ? View.GONE
                                                                                : View.VISIBLE);
                                                ((ScrollLayout) this.target).secondDetailRow
                                                                .setVisibility((ibStatus == 1) ? View.GONE
                                                                                : View.VISIBLE);
                                                ((ScrollLayout) this.target).thirdDetailRow
                                                                .setVisibility((ibStatus == 1) ? View.GONE
                                                                                : View.VISIBLE);

                                                // The caption row needs neither status and a
                                                // non-empty mount point.
                                                if (ibStatus == 0 && signalLevelStatus == 0 && !df.mountPoint.equals("")) {
                                                        ((ScrollLayout) this.target).captionRow.setVisibility(View.VISIBLE);
                                                } else {
                                                        ((ScrollLayout) this.target).captionRow.setVisibility(View.GONE);
                                                }

                                                ((ScrollLayout) this.target).placeholderView.setVisibility(View.GONE);
                                                ((ScrollLayout) this.target).toggleButton.setVisibility(View.VISIBLE);

                                                ((ScrollLayout) this.target).captionText.setText(df.mountPoint);
                                                // Below flags 64 the subtitle shows the local IP
                                                // and, further down, the note shows the user; from
                                                // 64 up both are blank.
                                                if (df.flags < 64) {
                                                        ((ScrollLayout) this.target).subtitleText.setText(df.localIp);
                                                } else {
                                                        ((ScrollLayout) this.target).subtitleText.setText("");
                                                }

                                                ((ScrollLayout) this.target).expandCheck.setVisibility(View.VISIBLE);
                                                ((ScrollLayout) this.target).detailPanel
                                                                .setVisibility(((ScrollLayout) this.target).expandCheck
                                                                                .isChecked() ? View.VISIBLE
                                                                                                : View.GONE);
                                                // The device name comes from lastError only below
                                                // flags 64, and the row is hidden while the state is
                                                // 5.
                                                String deviceName = df.flags >= 64 ? "" : df.lastError;
                                                if (deviceName != null && !deviceName.equals("") && df.state != 5) {
                                                        // With flags 8, a name that contains SSID hides the
                                                        // row instead of showing it.
                                                        if (signalLevelStatus == 1 && deviceName.indexOf("SSID") >= 0) {
                                                                ((ScrollLayout) this.target).deviceRow.setVisibility(View.GONE);
                                                        } else {
                                                                // show main device's Devicename/SSID also
                                                                ((ScrollLayout) this.target).deviceRow
                                                                                .setVisibility(View.VISIBLE);
                                                                if (deviceName != null) {
                                                                        ((ScrollLayout) this.target).deviceNameText
                                                                                        .setText(deviceName);
                                                                } else {
                                                                        ((ScrollLayout) this.target).deviceNameText.setText("");
                                                                }
                                                        }
                                                } else {
                                                        ((ScrollLayout) this.target).deviceRow.setVisibility(View.GONE);
                                                }

                                                ((ScrollLayout) this.target).labelText
                                                                .setText(df.getModeText());
                                                String addrString = df.getAddress();

                                                ((ScrollLayout) this.target).addressText.setText(addrString);
                                                if (df.flags < 64) {
                                                        ((ScrollLayout) this.target).noteText.setText(
                                                                        df.user);
                                                } else {
                                                        ((ScrollLayout) this.target).noteText.setText("");
                                                }

                                                ((ScrollLayout) this.target).statusText
                                                                .setText(df.getStatusText());
                                                ((ScrollLayout) this.target).statusSummaryText
                                                                .setText(df.getStatusText());

                                                ((ScrollLayout) this.target).signalText
                                                                .setText(df.state == 5
                                                                                ? df.getSignalReport()
                                                                                : "");

                                                ((ScrollLayout) this.target).toggleButton
                                                                .setVisibility(ibStatus == 0 ? View.VISIBLE : View.GONE);

                                                // The toggle shows pause by default and play only
                                                // for states 0 and 6.
                                                int icon = android.R.drawable.ic_media_pause;
                                                // Status colours are red for 0 and 6, yellow for 1,
                                                // 8 and 9, and green for 2, 3, 7 and 10. State 5
                                                // depends on how recent the last update is, and any
                                                // other state leaves the colour as it was.
                                                switch (df.state) {
                                                        case 0:
                                                        case 6:
                                                                ((ScrollLayout) this.target).statusText
                                                                                .setTextColor(0xffff0000);
                                                                icon = android.R.drawable.ic_media_play;
                                                                break;
                                                        case 1:
                                                                ((ScrollLayout) this.target).statusText
                                                                                .setTextColor(0xffffff00);
                                                                change = false;
                                                                break;
                                                        case 2:
                                                        case 10:
                                                                ((ScrollLayout) this.target).statusText
                                                                                .setTextColor(0xff00ff00);
                                                                change = false;
                                                                break;
                                                        case 3:
                                                        case 7:
                                                                ((ScrollLayout) this.target).statusText
                                                                                .setTextColor(0xff00ff00);
                                                                change = false;
                                                                break;
                                                        case 5: {
                                                                // For example, 2000 ms since the last update shows
                                                                // green and 5000 ms shows yellow. Past 10000 ms with
                                                                // flags 64 the state is also set to 0, but the
                                                                // signal text and icon were already chosen for state
                                                                // 5, so the change only shows on the next bind.
                                                                long td = System.currentTimeMillis() - df.lastUpdateTime;
                                                                // no update for more than 10 seconds: treat as disconnected
                                                                if (td > 10000 && df.flags == 64) {
                                                                        df.state = 0;
                                                                }

                                                                int color = (td < 3000) ? 0xff00ff00
                                                                                : 0xffffff00;
                                                                ((ScrollLayout) this.target).statusText
                                                                                .setTextColor(color);
                                                                change = false;
                                                                break;
                                                        }
                                                        case 8:
                                                                ((ScrollLayout) this.target).statusText
                                                                                .setTextColor(0xffffff00);
                                                                break;
                                                        case 9:
                                                                ((ScrollLayout) this.target).statusText
                                                                                .setTextColor(0xffffff00);
                                                                change = false;
                                                                break;
                                                        default:
                                                                change = false;
                                                                break;
                                                }

                                                // TimedDialog.instance is a shared static field, and
                                                // setting it to null after dismiss records that no
                                                // dialog is open.
                                                TimedDialog dlg = TimedDialog.instance;

                                                if (!change) {
                                                        if (dlg != null) {
                                                                dlg.dismiss();
                                                                TimedDialog.instance = null;
                                                        }
                                                }

                                                ((ScrollLayout) this.target).statusSummaryText
                                                                .setTextColor(
                                                                                ((ScrollLayout) this.target).statusText
                                                                                                .getTextColors());

                                                // The icon is replaced only when it differs from the
                                                // current one, and the button's tag is set to the
                                                // same resource id.
                                                if (icon != ((ScrollLayout) this.target).toggleIconRes) {
                                                        ((ScrollLayout) this.target).toggleIconRes = icon;
                                                        ((ScrollLayout) this.target).toggleButton
                                                                        .setImageResource(((ScrollLayout) this.target).toggleIconRes);
                                                        ((ScrollLayout) this.target).toggleButton
                                                                        .setTag(((ScrollLayout) this.target).toggleIconRes);
                                                }

                                        } // end of if
                                        else {
                                                ((ScrollLayout) this.target).statusSummaryText.setText("");
                                        }
                                } catch (Exception e) {
                                }

                                ((ScrollLayout) this.target).detailPanel.post(new TaskRunnable(4, this));
                                break;
                        }
                        // Default branch: the ProgressHolder's first, second and third are text
                        // views for status, week and drift. Its fourth is a LinearLayout, hidden
                        // while timeValid is not 1.
                        default:
                                ReceiverTime receiverTime = (ReceiverTime) bleHubGpioValues;
                                // Any timeValid other than 1 counts as an error and shows
                                // deactive. The drift is divided by 100 and shown with one
                                // decimal, so 1234 shows as 12.3.
                                boolean isError = receiverTime.timeValid != 1;
                                ((LinearLayout) ((ProgressHolder) this.target).fourth).setVisibility(isError ? View.GONE : View.VISIBLE);
                                ((TextView) (((ProgressHolder) this.target).first)).setText(isError ? "deactive" : "in-progress");
                                ((TextView) (((ProgressHolder) this.target).second)).setText(Integer.toString(receiverTime.week));
                                ((TextView) (((ProgressHolder) this.target).third)).setText(String.format("%.1f", (Double) (receiverTime.clockDriftRate / 100.0)));

                                // started guards a one-time step. The first value with fixType 1
                                // sets it, enables recording and schedules MainActivityTask kind 2
                                // for 2000 ms later on the activity's main handler; later values
                                // skip this.
                                if ((((ProgressHolder) this.target).started == false) && receiverTime.fixType == 1) {
                                        ((ProgressHolder) this.target).started = true;
                                        // If fifth is null only the flag is set; otherwise it must
                                        // be a MainActivity.
                                        ActivityHolder holder = (ActivityHolder) ((ProgressHolder) this.target).fifth;
                                        if (holder != null) {
                                                MainActivity activity = (MainActivity) holder;
                                                activity.setRecordingEnabled(true);
                                                activity.mainHandler.postDelayed(new MainActivityTask(activity, 2), 2000L);
                                        }
                                }
                }
        }

        /**
         * Long press on a map marker. The item must be an OverlayItem whose drawable is a
         * MarkerIconDrawable, and its drawable and point go to a LayerRunnable of kind 2.
         * Returning true consumes the gesture.
         */
        @Override
        public final boolean onItemLongPress(int arg0, Object item) {
                OverlayItem selectedItem = (OverlayItem) item;
                MultiHandler handler = this;
                MarkerIconDrawable layer = (MarkerIconDrawable) selectedItem.getDrawable();
                IGeoPoint point = selectedItem.getPoint();
                ((TrackMapController) handler.target).mapView
                                .post(new LayerRunnable(handler, layer, selectedItem, point, 2));
                return true;
        }

        /**
         * A tap on a map marker (the listener part of osmdroid's single-tap step): unless the map
         * is paused, the marker's highlight is switched on the controller's handler.
         */
        @Override
        public final boolean onItemSingleTapUp(int index, Object item) {
                TrackMapController controller = (TrackMapController) this.target;
                // While the controller is paused, the tap is reported as not handled.
                if (controller.paused) {
                        return false;
                }
                MarkerIconDrawable marker = (MarkerIconDrawable) ((OverlayItem) item).getDrawable();
                // The highlight runs later on the controller's handler through ExceptionNotifier
                // kind 25, and true marks the tap as handled.
                controller.handler.post(new ExceptionNotifier(this, 25, marker));
                return true;
        }
}
