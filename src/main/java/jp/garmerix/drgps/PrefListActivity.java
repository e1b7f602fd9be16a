/*
 * Lists the pref files in the log directory so the user can pick one, or select several to delete
 * or share. It also imports a .pref file that another app hands in through the intent data or
 * EXTRA_STREAM. When there is no "mode" extra and the intent has a type, onCreate copies the
 * incoming stream into the log directory, after checking that the name resolves inside it.
 * onResume calls refreshList, which runs loadFiles on a worker thread; the results are swapped
 * into the shared entries list on the UI thread before the adapter is notified. The action mode
 * callbacks keep each FileEntry's selected flag in step with the list checks, and deleteSelected
 * and shareSelected act on those flags.
 */
package jp.garmerix.drgps;

import model.FileEntry;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.bt.LogWriter;

import app.misc.DistanceComparator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.garmerix.drgps.myzox.R;

import app.tiles.NumberParser;

import app.ui2.DialogClickListener;
import app.ui2.PrefFileFilter;
import app.ui2.WaypointFileAdapter;

// Lists pref files and imports a pref file shared from another app
public class PrefListActivity extends AppCompatActivity implements ListView.MultiChoiceModeListener, ListView.OnItemClickListener {

    public ListView listView;
    public LinearLayout listLayout;
    public TextView folderText;
    public WaypointFileAdapter adapter = null;
    /**
     * Shared with the adapter and only cleared and refilled in place, so the adapter always sees
     * the same list object.
     */
    public final ArrayList<FileEntry> entries = new ArrayList<>();

    /**
     * Set only when the mode extra equals 1002; onPrepareActionMode then returns false.
     */
    public boolean selectMode = false;
    public static final int DEFAULT_VALUE = 0;
    public ProgressBar progressBar;
    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity; both
     * posts from the worker thread run through it in order.
     */
    public final Handler handler = new Handler();

    /**
     * True from onPrepareActionMode until onDestroyActionMode; onItemClick ignores taps while it
     * is set.
     */
    public boolean actionModeActive = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pref_list);

        this.listView = findViewById(R.id.lstLog);
        this.listLayout = findViewById(R.id.lylist);
        this.folderText = findViewById(R.id.txtFolder);
        this.progressBar = findViewById(R.id.progressBar);

        // Enable multi select mode
        this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        this.listView.setMultiChoiceModeListener(this);
        this.listView.setOnItemClickListener(this);

        // file list
        this.adapter = new WaypointFileAdapter(this, entries);
        this.listView.setAdapter(adapter);
        this.folderText.setText(R.string.pref_select_msg);
        // Rows hide the file name for this list.
        this.adapter.showFileName = false;

        Intent intent = getIntent();;

        // Any mode extra skips the import path entirely. Only the value 1002 switches to select
        // mode, where the choice mode becomes none, so a long press no longer starts the
        // multi-select action mode.
        if(intent.hasExtra("mode")){
            if(intent.getIntExtra("mode", DEFAULT_VALUE) == 1002){
                this.selectMode = true;
                this.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                setTitle("Select Waypoint file");
            }
        }else {
            // With no mode extra, an intent that has a MIME type is treated as a file to import. A
            // plain launch has no type and imports nothing.
            if (intent.getType() != null) {
                try {
                    // getFileNAme can return null when the provider has no display name; the
                    // toLowerCase call then throws and lands in the catch below.
                    String name = this.getFileNAme(intent);
                    // The match is case-insensitive and anywhere in the name, so both Base.PREF
                    // and a.pref.bak pass.
                    if (name.toLowerCase().indexOf(".pref") != -1) {
                        ParcelFileDescriptor target = this.getContentResolver().openFileDescriptor(getUri(intent), "r");
                        InputStream is = new ParcelFileDescriptor.AutoCloseInputStream(target);
                        String logDir = LogWriter.getLogDirectory(this);
                        // The name is appended straight to logDir with no separator added between
                        // them.
                        File file = new File(logDir + name);
                        // A display name such as ../x.pref would resolve outside logDir. This
                        // check rejects it, and the thrown IOException reaches the catch below,
                        // which shows the failure toast and finishes.
                        if (!isInsideDirectory(new File(logDir), file)) {
                            is.close();
                            throw new IOException("Invalid file name");
                        }
                        // An existing file is overwritten only after the user presses OK; the open
                        // stream and the target file are both handed to DialogClickListener.
                        if (file.exists()) {
                            AlertDialog.Builder dlg = new AlertDialog.Builder(this, 0);
                            dlg.setTitle(R.string.dialog_file_exist_title);
                            dlg.setMessage(R.string.dialog_file_exist_msg);
                            dlg.setPositiveButton("OK", new DialogClickListener(this, file, is, 2));

                            dlg.setNegativeButton(android.R.string.cancel, null);
                            dlg.create().show();
                        } else {
                            this.copyToFile(file, is);
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.app_title) + "\nThis pref file cannot be imported.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception ex) {
                    Toast.makeText(this, getString(R.string.app_title) + "\nThis pref file cannot be imported.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }

        // Checked on every launch, including imports and select mode; type 3 only changes the
        // header text.
        if(intent.getIntExtra("type", DEFAULT_VALUE) == 3){
            //Update mode
            this.folderText.setText(R.string.pref_update_msg);
        }

        // Show Back button
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Compares canonical paths, so .. segments are resolved first, and appending the separator
     * stops a sibling such as /data/logs2 from matching base /data/logs. Example:
     * /data/logs/../x.pref becomes /data/x.pref, which lacks the prefix /data/logs/, so the method
     * returns false.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Returns the last path segment for file: uris, otherwise the file name from the provider's
     * display name; null when the cursor is empty or missing.
     */
    private String getFileNAme(Intent preIntent) {
        // The string form is used only to test for the file scheme; getUri is called again for
        // each later use.
        String name = this.getUri(preIntent).toString();
        if (name.startsWith("file:")) {
            name = NumberParser.lastSegment(this.getUri(preIntent).getPath());
        } else {
            name = null;
            // Only DISPLAY_NAME is queried, and File.getName strips any directory part from it, so
            // only the last segment reaches the path built in onCreate.
            Cursor cursor = this.getContentResolver().query(this.getUri(preIntent), new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String imagePath = cursor.getString(0);
                        name = new File(imagePath).getName();
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return name;
    }

    private Uri getUri(Intent preIntent) {
        Uri uri = null;
        // A send intent carries the file in EXTRA_STREAM; any other action carries it as the
        // intent data.
        if (Intent.ACTION_SEND.equals(preIntent.getAction())) {
            uri = (Uri)preIntent.getExtras().get(Intent.EXTRA_STREAM);
        } else {
            uri = preIntent.getData();
        }
        return uri;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Checkboxes stay on for the life of the action mode; onDestroyActionMode turns them off.
        adapter.showCheckBoxes = true;

        // Ids 1, 2 and 4 are the ones onActionItemClicked dispatches on.
        MenuItem item = menu.add(0, 1, 1, R.string.delete);
        item.setIcon(android.R.drawable.ic_menu_delete);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(0, 2, 1, R.string.share);
        item.setIcon(android.R.drawable.ic_menu_share);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(0, 4, 3, R.string.menu_log_selectall);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // On a television UI, Select all is always on the bar; elsewhere it stays in the overflow
        // menu.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }else{
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Set before the early return, so onItemClick is disabled even in select mode.
        this.actionModeActive = true;

        if(this.selectMode){
            return false;
        }
        int selectCount = 0;

        for(int i =0; i< this.entries.size(); i++){
            if(entries.get(i).selected){
                selectCount++;
            }
        }
        // The return value only tells the framework whether the menu changed; here it is true once
        // at least one entry is selected.
        return selectCount > 0;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Exceptions from delete or share, such as FileProvider rejecting a path, are shown as a
        // toast when they carry a message.
        try {
            if(item.getItemId() == 1){
                this.deleteSelected();

            }else if (item.getItemId() == 2){

                this.shareSelected();

            }else if (item.getItemId() == 4) {
                // Select all sets only the entry flags; the list view's own checked states are
                // left unchanged.
                for(int i =0; i< this.entries.size(); i++){
                    this.entries.get(i).selected = true;
                }
            }
        }catch(Exception ex){
            if(ex.getMessage() != null){
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }

        }finally{
            // Delete and share always end the action mode, which clears every selected flag in
            // onDestroyActionMode. Select all keeps the mode open so the user can act on the
            // selection.
            this.adapter.notifyDataSetChanged();
            if(item.getItemId() != 4){
                mode.finish();
            }
        }
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        adapter.showCheckBoxes = false;

        // Clearing the flags here means each new action mode starts with nothing selected.
        for(int i =0; i< this.entries.size(); i++){
            this.entries.get(i).selected = false;
        }

        this.actionModeActive = false;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem item = menu.add(0, 3, 1001, "Refresh");
        item.setIcon(R.drawable.ic_menu_refresh);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Both checks run independently, and every item returns true, so the framework does no
        // further handling.
        int itemid = item.getItemId();
        if(itemid == 3){
            this.refreshList();
        }
        // 戻るボタン処理
        if (itemid == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Positions outside entries are ignored rather than throwing, for example after
        // deleteSelected has shrunk the list.
        if (position >= 0 && position < this.entries.size()) {
            this.entries.get(position).selected = checked;
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignored during action mode, so taps there only toggle selection. The result carries just
        // the file name, not its path, and both branches set RESULT_OK.
        if (position >= 0 && position < this.entries.size() && this.actionModeActive == false) {
            Intent intent = new Intent();
            intent.putExtra("Filename", this.entries.get(position).file.getName());
            if(this.selectMode){
                setResult(RESULT_OK, intent);
            }else {
                setResult(RESULT_OK,intent);
            }
            finish();
        }
    }

    /**
     * Overwrites the file from the start in 1 KB chunks, then closes both streams and shows a
     * success toast. On failure it closes them only if the output stream was opened, then toasts
     * the exception message.
     */
    public final void copyToFile(File file, InputStream is){

        FileOutputStream os = null;

        try {
            os = new FileOutputStream(file, false);
            byte[] buf = new byte[1024];
            int numRead = 0;
            // The loop ends when read returns -1 at end of stream, or 0.
            while (0 < (numRead = is.read(buf))) {
                os.write(buf, 0, numRead);
            }
            os.close();
            is.close();
            Toast.makeText(this, getString(R.string.app_title) + "\nSave settings file Successful!", Toast.LENGTH_SHORT).show();
        }catch(Exception ex) {
            if(os != null){
                try{
                    os.close();
                    is.close();
                }catch(Exception ex2){}
            }
            Toast.makeText(this, ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    public final void loadFiles() {
        // Reads into a separate list; the shown list is replaced only on the UI thread, and the
        // adapter is notified only after the post.
        final ArrayList<FileEntry> loaded = new ArrayList<>();
        // The same directory that imports are written to in onCreate.
        File logroot = new File(LogWriter.getLogDirectory(this));
        if (logroot.exists()) {
            // listFiles returns null on an I/O error; that is shown as an empty list.
            File[] files = logroot.listFiles(new PrefFileFilter());
            if (files == null) {
                files = new File[0];
            }
            // The sort order comes from DistanceComparator(3, this); the loop below reverses it.
            Arrays.sort(files, new DistanceComparator(3, this));
            for (int i = 0; i < files.length; i++) {
                FileEntry entry = new FileEntry();
                entry.file = files[i];
                // Inserting each file at index 0 reverses the sorted order. Example: sorted a, b,
                // c is listed c, b, a.
                loaded.add(0, entry);
            }
        }
        Runnable apply = new Runnable() {
            @Override
            public void run() {
                entries.clear();
                entries.addAll(loaded);
            }
        };
        // On the main thread the swap runs at once. From refreshList's worker it is posted
        // instead, so it runs before refreshList's later post that notifies the adapter, because
        // one handler runs posts in order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            apply.run();
        } else {
            handler.post(apply);
        }
    }

    /**
     * Hides the list behind the progress bar while loadFiles reads the directory off the UI
     * thread. The runnable posted afterwards restores both views and notifies the adapter once
     * entries holds the new files.
     */
    public final void refreshList(){
        this.progressBar.setVisibility(View.VISIBLE);
        this.listLayout.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                loadFiles();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds one uri per selected entry and opens a chooser for ACTION_SEND_MULTIPLE with any MIME
     * type. With nothing selected, the chooser opens with an empty list.
     */
    public final void shareSelected(){

        ArrayList<Uri> uris = new ArrayList<>();

        for(int i =0; i< this.entries.size(); i++) {
            if (this.entries.get(i).selected) {
                File file = this.entries.get(i).file;
                Uri uri = null;

                // From API 24, file uris exposed to other apps are refused. A FileProvider uri
                // under the authority packageName.provider is used instead, and read permission is
                // granted on the intent.
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                uris.add(uri);
            }
        }

        //複数ファイル送信用のIntent
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("*/*");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        String text = "Share setting files";

        startActivity(Intent.createChooser(intent,text));
    }

    /**
     * Walks backward, so removing index i does not shift entries still to be visited. Example:
     * with selected indexes 1 and 3 in a list of 5, index 3 is removed first, then 1.
     */
    public final void deleteSelected() {
        int deleteCount = 0;

        for (int i = this.entries.size() - 1; i >= 0; i--) {
            if (this.entries.get(i).selected) {
                File target = this.entries.get(i).file;
                // Files that LogWriter.isFileListed reports are skipped and stay in the list,
                // selected or not.
                if (LogWriter.isFileListed(target.getName()) == false) {
                    // A file that was already gone still counts as deleted and is removed from the
                    // list.
                    if (target.delete() == true || target.exists() == false) {
                        this.entries.remove(i);
                        deleteCount++;
                    }
                }
            }
        }
        // deleted_message is a format string that takes the count.
        if(deleteCount > 0) {
            Toast.makeText(this,
                    String.format(getString(R.string.deleted_message), deleteCount)
                    , Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads on every resume, so a file imported in onCreate appears once the activity is in
        // front.
        this.refreshList();
    }
}
