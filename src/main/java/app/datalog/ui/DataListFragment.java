/*
 * Lists the log or waypoint files for one section of the hosting DataActivity and lets the user
 * open, pick, rename, delete or share them, convert a UBX log to GPX, and import a GPX or SIM file
 * that another app shares or opens. onCreate reads the section number and the launching intent,
 * and imports the intent's stream when it carries a type. onCreateView binds a modal multi-choice
 * ListView to an adapter over the shared items list. onResume calls reloadList, which empties
 * items and starts a BackgroundTask on a new thread. Each FileEntry's selected flag is the
 * selection state that the action-mode commands read and clear, while the static pickMode,
 * waypointMode and actionMode fields are shared across instances.
 */
package app.datalog.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.ui2.WaypointFileAdapter;
import app.misc.DispatchHolder;
import app.upload.FileEvents;
import app.gnss.DecoderContext;
import app.gnss.NmeaUtil;
import app.gnss.UbxMeasurementDecoder;
import gpx.GpxDocument;
import app.bt.LogWriter;
import app.waypoint2.CoordinateConfig;
import app.waypoint2.MeshStore;
import model.FileEntry;
import prefs.PrefsReader;
import app.share.ShareHelper;
import text.StringUtil;
import app.tiles.DialogUtil;
import app.tiles.NumberParser;
import app.tiles.PrefUtil;
import app.verify.PackageVerifier;
import app.waypoint.FilenameInputFilter;
import app.waypoint.LogFileOwner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import jp.garmerix.drgps.DataActivity;
import jp.garmerix.drgps.LogView;
import jp.garmerix.drgps.WayPointEditActivity;
import jp.garmerix.drgps.myzox.R;

import org.xml.sax.SAXException;

public class DataListFragment extends Fragment implements AbsListView.MultiChoiceModeListener,
        AdapterView.OnItemClickListener, View.OnClickListener, LogFileOwner {
    /**
     * Action-mode menu ids. Literal 10 is used for UBX export and 100 for the share submenu
     * header; onActionItemClicked skips its finishing step for ids of 100 and above.
     */
    private static final int MENU_ID_DELETE   = 1;
    private static final int MENU_ID_SHARE    = 2;
    private static final int MENU_ID_MAKE_WP  = 11;
    private static final int MENU_ID_SHARESIM = 5;
    private static final int MENU_ID_SELECTALL = 4;
    private static final int MENU_ID_RENAME   = 6;

    /**
     * Request code for the waypoint editor; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int REQ_CODE_EDIT    = 1001;
    /**
     * Compared with the launching intent's "mode" extra in onCreate to retitle the activity for
     * file selection.
     */
    private static final int REQ_CODE_OPEN    = 1002;

    // mode flags
    public static boolean pickMode;
    /**
     * When pickMode is set without waypointMode, tapping a file returns its path to the caller.
     * With waypointMode, the editor is opened in mode 1003 and a chosen waypoint name is passed
     * back.
     */
    public static boolean waypointMode;

    public static DataListFragment instance;

    /**
     * Set by onCreateView's action mode callback and cleared by finishActionMode and
     * onDestroyActionMode, so it is non-null only while a selection bar is shown.
     */
    public static ActionMode actionMode;

    // views
    public ListView listView;
    /**
     * These views are assigned in onCreateView. Until then they are null, which is why reloadList
     * checks progressBar first.
     */
    public LinearLayout listLayout;
    public TextView statusText;
    public ProgressBar progressBar;

    /**
     * Cast from getActivity() in onCreate. Every method that uses it assumes onCreate has already
     * run.
     */
    public DataActivity    activity;
    /**
     * Replaced on each showNameDialog call, so it always refers to the input of the most recently
     * opened name dialog.
     */
    public EditText        suffixEdit;
    /**
     * Created in onCreateView over the same items list, so changes to items show after
     * notifyDataSetChanged.
     */
    public WaypointFileAdapter adapter = null;
    /**
     * Shared with the adapter and filled by the background reload. The selected flag on each entry
     * drives the share, delete, rename, export and make-waypoint commands.
     */
    public final ArrayList<FileEntry> items = new ArrayList<>();
    /**
     * Bound to the thread that constructs the fragment. refreshLogs posts its per-file callbacks
     * through it.
     */
    public final Handler handler   = new Handler();
    /**
     * Section 1 lists waypoint files (points column, FAB, SIM share and the editor on tap).
     * Section 2 adds make-waypoint and section 5 adds UBX export; sections other than 1 open
     * LogView on tap.
     */
    public int             sectionNumber = 1;
    /**
     * Shown only while exactly one entry is selected; onItemCheckedStateChanged updates it.
     */
    public MenuItem        renameItem  = null;
    /**
     * Reset to -1 after every editor result, so a later result cannot update a stale row.
     */
    public int             pendingIndex = -1;  // index of the entry opened for editing


    /**
     * Safe to call whether or not a selection bar is open. Exceptions from finish() are ignored
     * and the field is always cleared.
     */
    public static void finishActionMode() {
        if (actionMode != null) {
            try { actionMode.finish(); } catch(Exception ignored) {}
            actionMode = null;
        }
    }

    /**
     * newName is appended directly to getParent() with no separator, so it must begin with one: a
     * parent of /logs and a name of /a.gpx give /logs/a.gpx. When the path is unchanged, no rename
     * is attempted and the file is still reported to FileEvents.
     */
    public static File renameFile(AppCompatActivity act, File currentFile, String newName) {
        File newFile = new File(currentFile.getParent() + newName);

        if(!currentFile.getPath().equals(newFile.getPath()) &&
           (newFile.exists() || !currentFile.renameTo(newFile))) {
            // exists() is checked again to choose the message: a target that exists means a name
            // clash, otherwise renameTo itself returned false.
            String toast = (newFile.exists())
                ? "Error! Already exists file."
                : "Error! Rename is failed.";
            Toast.makeText(act, toast, Toast.LENGTH_LONG).show();
            return null;
        }

        // Reached on success or when the name is unchanged. Callers get a non-null File only here
        // and null on any failure.
        FileEvents.upsertFile(newFile.getPath());
        return newFile;
    }

    // file I/O helpers
    public final void saveStream(File file, InputStream is) {
        try {
            FileOutputStream os = new FileOutputStream(file, false);
            int size;
            byte[] buffer = new byte[1024];

            // The loop stops when read returns -1 at end of stream, and also on a zero-length
            // read.
            while((size = is.read(buffer)) > 0) {
                os.write(buffer, 0, size);
            }
            os.close();
            is.close();

            String msg = String.format("%s\nSave %s Successful!", getString(R.string.app_title), file.getName());
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            reloadList();
        } catch (Exception e) {
            String msg = getString(R.string.app_title) + " Error!\n" + e.getMessage();
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * Converts the first selected UBX log into GPX content. The content is appended to, or starts,
     * the waypoint file whose path PrefUtil.getString returns. Decoded CSV output goes to a new
     * log file named by LogWriter. Every failure after the target file is read is silently
     * ignored, so the user gets no feedback from this method.
     */
    public final void exportToGpx() {
        for (int i=0; i<items.size(); i++) {
            if(items.get(i).selected) {
                File input = items.get(i).file;

                Context context = this.getContext();

                // The decoder holds a reference back to its context. output stays null until the
                // input loop opens dc.name, and the listener is replaced by the MeshStore instance
                // below.
                DecoderContext dc  = new DecoderContext();
                dc.decoder = new UbxMeasurementDecoder(dc);
                dc.output   = null;
                dc.listener = null;

                // The DispatchHolder acts as the context's filter; its coordinate settings and
                // elevation data are loaded before any frame is decoded.
                DispatchHolder holder = new DispatchHolder(19);
                dc.filter = holder;
                ((CoordinateConfig) holder.fourth).load(context);
                holder.loadElevationData();
                dc.name   = LogWriter.createLogFileName(context, "csv");
                dc.listener = MeshStore.getInstance(context);

                String fileName = input.getAbsolutePath();

                StringBuilder outpubText = new StringBuilder();
                Boolean isInitializeWptFile = false;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // When this preference is on, an existing target file is kept only if its stored
                // reference position still matches.
                isInitializeWptFile = prefs.getBoolean("WP_IS_CHECK_BASEPOS", false);

                String simpleFileName = PrefUtil.getString(context,"");

                File output = new File(simpleFileName);

                boolean isExist = output.exists();

                // When the target exists and the position check fails, including when the GPX
                // cannot be loaded, the old file is renamed with a time-stamped suffix. A fresh
                // file path is then taken and isExist is cleared so that a new header is written.
                if (isExist) {
                    boolean isSamePosition = true;
                    // Check the same reference position
                    if (isInitializeWptFile) {
                        GpxDocument gd = new GpxDocument();
                        isSamePosition = false;
                        try {
                            gd.load(output.getPath(), false);
                            isSamePosition = gd.isSamePosition(null);
                        } catch (Exception e) {
                        }
                        if (!isSamePosition) {
                            // rename the wpt file.
                            // create a new wpt file name.
                            Calendar calendar = Calendar.getInstance();
                            String date = String.format(
                                    "%04d/%02d/%02d", calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)
                            );
                            calendar = Calendar.getInstance();
                            String time = String.format(
                                    "%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                                    calendar.get(Calendar.SECOND)
                            );
                            // Separators are replaced so the stamp is a valid file name: the
                            // pattern YYYY/MM/DD_HH:MM:SS becomes YYYY-MM-DD_HH-MM-SS.
                            String substFileName = date + "_" + time;
                            substFileName = substFileName.replace(":" , "-");
                            substFileName = substFileName.replace("/" , "-");
                            output.renameTo(new File(PrefUtil.getString(context, substFileName)));
                            simpleFileName = PrefUtil.getString(context,"");
                            output = new File(simpleFileName);
                            isExist = false;
                        }
                    }
                    // isSamePosition stays true when the check is off, so an existing file is then
                    // always reused.
                    if (isSamePosition) {
                        // open the current file
                        BufferedReader br = null;
                        try {
                            br = new BufferedReader( new FileReader(output) );

                            String line;
                            // Every line is kept except one that equals exactly "</gpx>", so new
                            // content lands inside the root element; the closing tag is re-added
                            // before writing. A read failure aborts the whole export.
                            while( ( line = br.readLine() ) != null ) {
                                if (!line.equals("</gpx>")) {
                                    outpubText.append(line);
                                    outpubText.append("\r\n");
                                }
                            }
                            br.close();
                        } catch( FileNotFoundException e ) {
                            return;
                        } catch( IOException e ) {
                            return;
                        } finally {
                            if( br != null ) {
                                try {
                                    br.close();
                                } catch( IOException e ) {
                                }
                            }
                        }
                    }
                }

                // A missing or renamed target gets a new XML declaration and GPX header before any
                // decoded content.
                if (!isExist) {
                    // create a gpx document if the specified file does not exist.
                    outpubText.append("<?xml version='1.0' encoding='utf-8' ?>\n");
                    outpubText.append(GpxDocument.gpxHeader(context, "gpx"));
                }

                InputStream printStream = null;
                File inpfile = new File(fileName);
                // GPS week number taken from the input file's modification time: milliseconds are
                // turned into nanoseconds, the GPS epoch is subtracted, and the result is divided
                // by one week. A file stamped 1.5 weeks after the epoch gives 1.
                dc.epochId = (int)((TimeUnit.MILLISECONDS.toNanos(inpfile.lastModified())
                    - NmeaUtil.GPS_EPOCH_NANOS) / NmeaUtil.WEEK_NANOS);
                // 6-byte header, a payload of up to 65535 bytes (the largest 16-bit length) and a
                // 2-byte checksum. Little-endian order matches UBX field encoding.
                byte[] packetBuf = new byte[6 + 65535 + 2]; // the longest UBX frame
                ByteBuffer byteBuffer = ByteBuffer.wrap(packetBuf);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

                try {
                    dc.output = new FileOutputStream(dc.name);
                    printStream = new FileInputStream(inpfile);

                    // Scans byte by byte for the sync pair 0xB5 followed by 'b' (0x62). A
                    // mismatched second byte resumes the scan from the next byte.
                    while(true) {
                        int data = printStream.read();
                        if(data == -1) break; // EOF
                        data &= 0xFF;
                        if(data != 0xB5) continue; // Not ubx packet
                        packetBuf[0] = (byte)(data & 0xFF);
                        data = printStream.read();
                        if(data == -1) break; // EOF
                        data &= 0xFF;
                        if(data != 'b') continue; // Not ubx packet
                        packetBuf[1] = (byte)data;
                        // header size is 6byte
                        if(printStream.read(packetBuf, 2, 4) == -1) break; // EOF
                        // The length field is stored little-endian at bytes 4 and 5. Bytes 0x10
                        // 0x00 give 16, and adding 2 for the checksum means 18 more bytes are read
                        // into the buffer from offset 6.
                        data = ((packetBuf[5] & 0xFF) << 8) | (packetBuf[4] & 0xFF);
                        data += 2; // tail size
                        printStream.read(packetBuf, 6, data);
                        // Only for class 0x02 / id 0x15 is the buffer position reset to 4, the
                        // start of the length field.
                        if(packetBuf[2] == 0x02 &&
                            packetBuf[3] == 0x15) { // rawx data
                            byteBuffer.rewind();
                            byteBuffer.position(4);
                        }

                        UbxMeasurementDecoder decoder = dc.decoder;
                        // Only frames with class/id 0x0D/0x03, 0x01/0x14 or 0x01/0x07 are passed
                        // to the decoder, which appends its output to the GPX text.
                        if((((packetBuf[2] == 0x0D) && (packetBuf[3] == 0x03)) ||
                            ((packetBuf[2] == 0x01) && ((packetBuf[3] == 0x14) ||
                            (packetBuf[3] == 0x07))))) {
                            decoder.decode(byteBuffer, outpubText);
                        }
                    }

                    // The whole text, with the closing tag restored, overwrites the target file.
                    // Open and write errors are swallowed, but the finally block still closes the
                    // writer.
                    FileWriter os = null;
                    try{
                        os = new FileWriter(output, false);
                        outpubText.append("</gpx>\r\n");
                        String outputStr = outpubText.toString();
                        os.write(outputStr);
                    } catch( FileNotFoundException e ) {
                    } catch( IOException e ) {
                    } finally {
                        if(os != null) {
                            try {
                                os.close();
                            } catch( IOException e ) {
                            }
                        }
                    }

                    printStream.close();
                    dc.output.close();

                } catch (Exception ex) {
                }

                // Closing again here covers the path where an exception skipped the close inside
                // the try.
                try {
                    if(printStream != null) {
                        printStream.close();
                    }
                } catch (Exception e) {
                }

                // only the first selected entry is converted
                break;
            }
        }
    }

    /**
     * Tries the media DATA column first. If that value is null, it runs a second query for
     * DISPLAY_NAME, and if the resolver returns no cursor it uses the Uri path. Only the last path
     * segment is returned, and null when nothing yields a name, which onCreate treats as not
     * importable.
     */
    public final String getFileName(Uri uri) {
        String result = null;
        ContentResolver resolver = activity.getContentResolver();
        String [] column = { MediaStore.Images.Media.DATA };
        String [] column2 = { MediaStore.Images.ImageColumns.DISPLAY_NAME };
        Cursor cursor = resolver.query(uri, column, null, null, null);
        if(cursor != null) {
            try{
                if(cursor.moveToFirst()) {
                    String str = cursor.getString(0);
                    if(str != null) {
                        File tmp = new File(str);
                        result = tmp.getName();
                    } else {
                        // The second cursor replaces the first, so the finally block closes only
                        // this one.
                        cursor = resolver.query(uri, column2, null, null, null);
                        if(cursor.moveToFirst()){
                            str = cursor.getString(0);
                            if(str != null){
                                File tmp = new File(str);
                                result = tmp.getName();
                            }
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        } else {
            String path = uri.getPath();
            if(path != null) {
                result = new File(path).getName();
            }
        }

        return result;
    }

    /**
     * Maps an imported name to its destination in the log directory, matching case-insensitively.
     * "site.SIM" becomes "site_wpt.gpx", "a_WPT.sim" becomes "a_WPT.gpx", and any name without
     * ".sim" is kept unchanged.
     */
    public final File resolveLogFile(String filename) {
        String name          = filename.toLowerCase();
        boolean isWayPoint = name.indexOf("_wpt.") != -1;
        boolean isSim     = name.indexOf(".sim") != -1;

        // SIM format always resolves to a _wpt file
        if(isSim) {
            filename = isWayPoint
                ? NumberParser.removeExtension(filename) + ".gpx"
                : NumberParser.removeExtension(filename) + "_wpt.gpx";
        }

        String filepath = LogWriter.getLogDirectory(activity);
        filepath = StringUtil.concat(filepath, filename);
        return new File(filepath);
    }

    /**
     * Gives each entry a new GpxDocument before loading, so the entry holds a document even if
     * every load fails. Each load is tried up to three times, sleeping 200 ms after each failure,
     * which blocks the calling thread for up to 600 ms per unreadable file. An interruption ends
     * the loop for all remaining entries.
     */
    public final void refreshLogs() {
        try {
            for(int i = 0; i < items.size(); i++) {
                GpxDocument gd = new GpxDocument();
                items.get(i).document = gd;

                // retry loading up to three times
                for (int count = 0; count < 3; count++) {
                    try {
                        gd.load(items.get(i).file.getPath(), false);
                        // One callback is posted per successfully loaded file, through the
                        // fragment's handler.
                        handler.post(new BackgroundTask(this, 0));
                        break;
                    } catch (Exception e) {
                        Thread.sleep(200);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ActionMode methods
    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        try {
            final int itemId = item.getItemId();
            switch (itemId) {
                case MENU_ID_SELECTALL:
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).selected = true;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case MENU_ID_DELETE:
                    deleteSelected();
                    break;
                case MENU_ID_SHARE:
                    shareSelected(null);
                    break;
                case MENU_ID_RENAME:
                    renameSelected();
                    break;
                case MENU_ID_SHARESIM:
                    // SIM share is the plain share with a converter: shareSelected sends each
                    // selected file through convertToSim before building its Uri.
                    PackageVerifier pv = new PackageVerifier(getContext(), 9, 0);
                    shareSelected(pv);
                    break;
                case 10:
                    exportToGpx();
                    break;
                case MENU_ID_MAKE_WP:
                    // Only the first selected file is sent, with this fragment passed as the
                    // LogFileOwner.
                    for (int i = 0; i < items.size(); i++) {
                        if(items.get(i).selected){
                            File inputFile = items.get(i).file;
                            new ShareHelper(1).send(
                                this.getActivity(), inputFile, this);
                            break;
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        } finally {
            adapter.notifyDataSetChanged();
            if(item.getItemId() != MENU_ID_SELECTALL &&
                    item.getItemId() != MENU_ID_DELETE && item.getItemId() < 100) {
                updateStatus();
                finishActionMode();
            }
        }
        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false cancels the selection bar. When picking a file without waypoint mode,
        // only tapping is allowed.
        if(pickMode && !waypointMode) return false;

        actionMode = mode;
        adapter.showCheckBoxes = true;

        renameItem = menu.add(0, MENU_ID_RENAME, 1, R.string.rename);
        renameItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem item;
        item = menu.add(0, MENU_ID_DELETE, 2, R.string.delete);
        item.setIcon(android.R.drawable.ic_menu_delete);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(0, MENU_ID_SHARE, 3, R.string.share);
        item.setIcon(android.R.drawable.ic_menu_share);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem sub;
        // Each section adds at most one extra command: a share submenu with the SIM item for
        // section 1, UBX export for section 5 and make-waypoint for section 2. Other sections get
        // none.
        switch(sectionNumber) {
        case 1:
            SubMenu themes = menu.addSubMenu(0, 100, 4, R.string.share);
            sub = themes.add(0, MENU_ID_SHARESIM, 4, "SIMA (.sim)");
            sub.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            sub.setIcon(android.R.drawable.ic_menu_share);
            break;
        case 5:
            sub = menu.add(0, 10, 3, R.string.ubx_export_title);
            sub.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            break;
        case 2:
            sub = menu.add(0, MENU_ID_MAKE_WP, 3, R.string.make_wp_title);
            sub.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            break;
        }

        sub = menu.add(0, MENU_ID_SELECTALL, 5, R.string.menu_log_selectall);

        // On television UI mode select-all sits on the bar, where it can be reached without the
        // overflow menu.
        UiModeManager uiManger = (UiModeManager) this.getActivity().getSystemService(Context.UI_MODE_SERVICE);
        if(uiManger.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            sub.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            sub.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // The FAB is hidden while selecting; onDestroyActionMode shows it again, but only for
        // section 1.
        activity.updateFabVisibility(false);
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; the extras alone decide what happens. In waypoint mode a
        // non-empty "Waypoint" name is returned to this activity's caller, and the activity
        // finishes.
        if(REQ_CODE_EDIT == requestCode) {
            if(data != null) {
                if(waypointMode && data.hasExtra("Waypoint")) {
                    String name = data.getStringExtra("Waypoint");
                    if(name != null && !name.equals("")) {
                        Intent result = new Intent();
                        result.putExtra("Waypoint", name);
                        activity.setResult(Activity.RESULT_OK, result);
                        activity.finish();
                    }
                }

                // The editor may report a different file path, for example after a rename, so the
                // edited row is pointed at it.
                String fileName = data.getStringExtra("filename");
                if(fileName != null && !fileName.equals("") && pendingIndex != -1) {
                    items.get(pendingIndex).file = new File(fileName);
                    adapter.notifyDataSetChanged();
                }
            }
            pendingIndex = -1;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onClick(View view) {
        // Opens the name dialog with an empty default. Waypoint naming rules apply only in section
        // 1.
        if(view == activity.fab) {
            showNameDialog("", "New waypoint",
                sectionNumber == 1, new ActionClickListener(this, 2));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sectionNumber = getArguments().getInt("section_number");
        }

        activity = (DataActivity)getActivity();
        Intent it = activity.getIntent();

        if (it.hasExtra("mode")) {
            int mode = it.getIntExtra("mode", 0);
            if (mode == REQ_CODE_OPEN) {
                activity.setTitle("Select Waypoint file");
            }
            it.removeExtra("mode");
        } else if (it.getType() != null) {
            // Sim file and GPX file copy
            try{
                Uri uri;
                // For ACTION_SEND the file arrives as the EXTRA_STREAM extra; for other actions it
                // is the intent's data Uri.
                if (it.getAction() == Intent.ACTION_SEND) {
                    uri = (Uri)it.getExtras().get(Intent.EXTRA_STREAM);
                } else {
                    uri = it.getData();
                }
                // Clearing the type makes a later onCreate on the same intent skip this import
                // branch.
                it.setType(null);
                String filename = getFileName(uri);

                if (filename != null) {
                    String name      = filename.toLowerCase();
                    // The checks look for ".gpx" or ".sim" anywhere in the lowercased name, not
                    // only at its end.
                    boolean isWayPoint = name.indexOf(".gpx") != -1;
                    boolean isSim     = name.indexOf(".sim") != -1;

                    if (isWayPoint || isSim) {
                        ParcelFileDescriptor parcelFileDescriptor
                                = activity.getContentResolver().openFileDescriptor(uri, "r");
                        ParcelFileDescriptor.AutoCloseInputStream is = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
                        File file = resolveLogFile(filename);
                        // An existing destination needs confirmation. The open stream and the SIM
                        // flag are handed to the OK listener, and returning here skips the failure
                        // toast below.
                        if(file.exists()) {
                            AlertDialog.Builder dlg = new AlertDialog.Builder(activity, 0);
                            dlg.setTitle(R.string.dialog_file_exist_title);
                            dlg.setMessage(R.string.dialog_file_exist_msg);
                            dlg.setPositiveButton("OK", new ImportClickListener(this, file, isSim, is));
                            dlg.setNegativeButton(android.R.string.cancel, new ActionClickListener(this, 3));
                            dlg.create().show();
                            return;
                        }

                        // SIM data first needs a coordinate type chosen in a dialog, while GPX is
                        // copied byte for byte.
                        if (isSim) {
                            importSimFile(file, is);
                        } else {
                            saveStream(file, is);
                        }
                        return;
                    }
                }
            } catch (Exception e) {
            }
            // Reached when the name is null, is neither GPX nor SIM, or an exception occurred; the
            // activity is closed.
            Toast.makeText(activity, getString(R.string.app_title) + "\nThis file cannot be imported.", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        adapter.showCheckBoxes = false;
        for(int i = 0; i < items.size(); i++) {
            items.get(i).selected = false;
        }
        actionMode = null;
        renameItem = null;
        activity.updateFabVisibility(sectionNumber == 1);
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        if(position >= 0 && position < items.size()) {
            items.get(position).selected = checked;
        }
        renameItem.setVisible(countSelected() == 1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(AdapterView adapter, View v, int position, long id) {
        if(position >= 0 && position < items.size()) {
            if (pickMode && !waypointMode) {
                Intent result = new Intent();
                result.putExtra("filename", items.get(position).file.getPath());
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            } else if (sectionNumber == 1) {
                Intent intent = new Intent(getActivity(), WayPointEditActivity.class);
                intent.putExtra("filename", items.get(position).file.getPath());
                // Mode 1003 marks a waypoint-choosing session; the editor's "Waypoint" result is
                // then handled in onActivityResult.
                if(waypointMode) intent.putExtra("mode", 1003);
                pendingIndex = position;
                startActivityForResult(intent, REQ_CODE_EDIT);
            } else {
                Intent intent = new Intent(getActivity(), LogView.class);
                intent.putExtra("filename", items.get(position).file.getPath());
                intent.putExtra("type", sectionNumber);
                startActivity(intent);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        finishActionMode();
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int selected = countSelected();
        return !pickMode && !waypointMode && (selected > 0);
    }

    @Override
    public final void onResume() {
        super.onResume();
        finishActionMode();
        reloadList();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_data, container, false);

        listView = (ListView)v.findViewById(R.id.lstLog);
        listLayout = (LinearLayout)v.findViewById(R.id.lylist);
        statusText = (TextView)v.findViewById(R.id.txtStaus);
        progressBar = (ProgressBar)v.findViewById(R.id.progressBar);

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(this);
        listView.setOnItemClickListener(this);
        adapter = new WaypointFileAdapter(activity, items);
        listView.setAdapter(adapter);
        adapter.showPoints = (sectionNumber == 1);

        if(sectionNumber == 1 && !pickMode) {
            activity.fab.setOnClickListener(this);
        }

        return v;
    }

    /**
     * Only builds the confirmation text and shows it; deleting happens in the dialog's OK
     * listener. Names are collected last to first and skip files that no longer exist or that
     * LogWriter.isFileListed reports.
     */
    public final void deleteSelected() {
        // delete process
        String listStr = "";
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).selected) {
                File file = items.get(i).file;
                if (file.exists() && !LogWriter.isFileListed(file.getName())) {
                    listStr = StringUtil.builder(listStr).append(file.getName())
                                       .append("\n").toString();
                }
            }
        }

        DialogUtil.showConfirm(activity, listStr,
                new ActionClickListener(this, 0), new ActionClickListener(this, 1));
    }

    /**
     * Counts by scanning the whole list, so it is linear in the number of files.
     */
    public final int countSelected() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) count++;
        }
        return count;
    }

    /**
     * Builds one content Uri per selected file and clears its flag. API 24 and later use the
     * FileProvider authority "<package>.provider" plus a read grant; older versions use file Uris.
     * Conversion and Uri errors propagate to onActionItemClicked, which shows them as a toast.
     */
    public final void shareSelected(PackageVerifier pv) throws IOException, ParseException,
                                  ParserConfigurationException, SAXException {
        final ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                File file = items.get(i).file;
                if (pv != null) {
                    file = pv.convertToSim(file);
                }
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    String authority = activity.getApplicationContext().getPackageName() + ".provider";
                    uri = FileProvider.getUriForFile(activity, authority, file);
                } else {
                    uri = Uri.fromFile(file);
                }
                uris.add(uri);
                items.get(i).selected = false;
            }
        }
        Intent intent;
        intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("*/*");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(intent, "Share log files"));
    }

    /**
     * Asks for the coordinate system of the SIM data before it is saved. The OK listener receives
     * the three spinners, the zone input, the destination file and the still-open stream. The
     * spinner listener is attached after the dialog is shown.
     */
    public final void importSimFile(File file, InputStream is) {
        Context context = this.getContext();
        View layout = LayoutInflater.from(context).inflate(R.layout.wp_sim_import_dialog, null, false);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context, 0);
        dialog.setMessage("\n" + getString(R.string.sim_imp_dlg_msg));
        dialog.setTitle("Coordinate Type");

        LinearLayout lyZone = (LinearLayout)layout.findViewById(R.id.lyzone);
        EditText edtZone = (EditText)layout.findViewById(R.id.edtZone);

        Spinner spnGen = (Spinner)layout.findViewById(R.id.spnGen);
        ArrayAdapter<String> adapterGen = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        String[] generator = context.getResources().getStringArray(R.array.positionInfo);
        // Only entries 1 and 2 of the positionInfo array are offered, and the first of them is
        // preselected.
        adapterGen.add(generator[1]);
        adapterGen.add(generator[2]);
        adapterGen.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spnGen.setAdapter(adapterGen);
        spnGen.setSelection(0);

        Spinner spnJunit = (Spinner)layout.findViewById(R.id.spinner);
        ArrayAdapter<String> adapterJunit = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        adapterJunit.addAll(context.getResources().getStringArray(R.array.junitNum));
        // Each insert goes at index 0, so the final order is default, DMS, UTM, then the junitNum
        // entries from index 3.
        adapterJunit.insert("UTM", 0);
        adapterJunit.insert("DMS(dddmmss.ssss)", 0);
        adapterJunit.insert(context.getString(R.string.latlon_type_default), 0);
        adapterJunit.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spnJunit.setAdapter(adapterJunit);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A unit of 3 selects a zone entry shifted by the zone preference: unit 3 with zone 4
        // gives index 6, the fourth junitNum entry. An out-of-range index falls back to 0, and a
        // non-numeric preference throws NumberFormatException.
        int junit = Integer.parseInt(prefs.getString("PREF_LATLON_UNIT", "0"));
        int jsub = Integer.parseInt(prefs.getString("PREF_JUNIT_NUM", "1"));
        if(junit == 3) junit += (jsub - 1);
        spnJunit.setSelection(junit  < 0 || junit >= adapterJunit.getCount() ? 0 : junit);

        Spinner spnElev = (Spinner)layout.findViewById(R.id.spnEleType);
        ArrayAdapter<String> adapterElev = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        adapterElev.addAll(context.getResources().getStringArray(R.array.eleType));
        adapterElev.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spnElev.setAdapter(adapterElev);
        spnElev.setSelection(1);

        dialog.setView(layout).setCancelable(true);
        dialog.setNegativeButton(android.R.string.cancel, new ActionClickListener(this, 4));
        dialog.setPositiveButton("OK", new SaveFileClickListener(this, spnJunit, edtZone, spnGen, spnElev, file, is));
        dialog.create().show();

        spnJunit.setOnItemSelectedListener(new SpinnerItemListener(this, 0, lyZone));
    }

    /**
     * Empties items on the calling thread before the background task starts, so the adapter sees
     * an empty list at once. The progress bar is shown, and the list is hidden, only once the
     * views exist.
     */
    public final void reloadList() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        }

        items.clear();
        Thread th = new Thread(new BackgroundTask(this, 1));
        th.start();
    }

    /**
     * Sums the file sizes into megabytes and shows them as a percentage of PREF_LOG_TOTAL_LOGSIZE,
     * which defaults to 500. Three files totalling 52,428,800 bytes give 50.0 MB and "(10.0%)".
     */
    public final void updateStatus() {
        int cnt = items.size();
        long total_size = 0;
        for (int i=0; i< items.size(); i++) {
            total_size += items.get(i).file.length();
        }
        double total_MB = total_size / 1024.0 / 1024.0;
        String msg = String.format(getString(R.string.loglist_status), cnt, total_MB);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int max_total = PrefsReader.getInt(prefs, "PREF_LOG_TOTAL_LOGSIZE", 500);

        msg = StringUtil.builder(msg).append(String.format("   (%.1f%%)", total_MB * 100.0 / max_total)).toString();
        statusText.setText(msg);
    }

    /**
     * Renames only the first selected entry, passing its row index so the listener can update that
     * row.
     */
    public final void renameSelected() {
        FileEntry entry = null;
        int position = 0;

        for (int i = 0; i < items.size(); i++) {
            entry = items.get(i);
            if (entry.selected) {
                position = i;
                break;
            }
        }

        // With no selection the loop leaves entry at the last item, so the selected check is what
        // stops an unwanted rename; an empty list leaves entry null.
        if (entry == null || !entry.selected) return;

        showNameDialog(entry.file.getName(), "Change filename", sectionNumber == 1,
                new RenameClickListener(this, entry, position));
    }

    /**
     * Input is limited by FilenameInputFilter and capped at 25 characters. The extension is
     * removed from the default. For waypoint names, a default of 11 or more characters whose first
     * 10 parse as a date is replaced by its day of year and a dash (day 45 gives "45-"). Otherwise
     * everything from the last underscore on is dropped, so "site_wpt.gpx" becomes "site".
     */
    public final void showNameDialog(String defname, String title, boolean wp, DialogInterface.OnClickListener ok) {
        boolean isClear = defname.length() == 0;

        View layout = LayoutInflater.from(this.getContext()).inflate(R.layout.btn_suffix_dialog, null, false);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this.getContext(), 0);
        dialog.setTitle(title);
        dialog.setMessage(R.string.data_name_dlg_msg);
        dialog.setView(layout).setCancelable(false);

        suffixEdit = (EditText)layout.findViewById(R.id.edtSuffix);
        // The waypoint hint is used only when renaming an existing waypoint file, not when
        // creating a new one.
        suffixEdit.setHint(wp && !isClear ? R.string.wp_name_dlg_hint : R.string.data_name_dlg_hint);
        suffixEdit.setFilters(new InputFilter[]{new FilenameInputFilter(1), new InputFilter.LengthFilter(25)});
        suffixEdit.setText(NumberParser.removeExtension(defname));

        if(wp) {
            Calendar cal = defname.length() >= 11 ? NumberParser.parseDate(defname.substring(0,10)) : null;
            if(cal != null) {
                int listCnt = cal.get(Calendar.DAY_OF_YEAR);
                suffixEdit.setText(Integer.toString(listCnt) + "-");
                dialog.setMessage(R.string.wp_name_dlg_msg);
            } else {
                int underbar = defname.lastIndexOf('_');
                if(underbar != -1) {
                    defname = defname.substring(0, underbar);
                    suffixEdit.setText(defname);
                }
            }
        }

        // The cursor is moved to the end, then any prefilled text is fully selected so typing
        // replaces it.
        suffixEdit.setSelection(suffixEdit.getText().length());
        if(suffixEdit.getText().length() > 0) suffixEdit.selectAll();
        suffixEdit.requestFocus();

        dialog.setPositiveButton("OK", ok);
        // The dialog cannot be cancelled with Back, so closing it always goes through OK or
        // Cancel, and Cancel only dismisses.
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.create().show();
    }
}
