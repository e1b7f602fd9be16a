/*
 * Lists semi dyna parameter packages read from SmdParaDesc.xml in the log directory, falling back
 * to default packages when loading throws. A dialog lets the user add or edit entries, and the
 * checked packages can be downloaded and installed. In action mode, each checked package is queued
 * as a DownloadTask that fetches its zip to semiDyna.zip, followed by a DownloadTask2 with that
 * zip as source and the package's file name as target. The queue runs on its own thread behind a
 * non-cancelable progress dialog. As the task listener, this activity drives the bar in
 * onProgress, retitles the dialog in onTaskFailed, and dismisses it in onComplete or onError.
 */
package jp.garmerix.drgps;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.ActionRunnable;

import app.bt.LogWriter;

import androidx.appcompat.app.AppCompatActivity;

import jp.garmerix.drgps.myzox.R;

import app.ui2.ParaFileAdapter;
import app.ui2.ParaSaveClickListener;

import app.waypoint2.DownloadTask;
import app.waypoint2.DownloadTask2;
import app.waypoint2.MeshPackage;
import app.waypoint2.MeshPackageList;
import app.waypoint2.MeshStore;
import app.waypoint2.Task;
import app.waypoint2.TaskListener;
import app.waypoint2.TaskQueue;

import androidx.appcompat.app.ActionBar;

// Lists semi dyna parameter files and installs the checked ones
public class SemiDynaParaListActivity extends AppCompatActivity implements ListView.MultiChoiceModeListener, ListView.OnItemClickListener, app.waypoint2.TaskListener {

    private static final int ITEM_PARAM_ADD = 1;
    private static final int ITEM_PARAM_RESET = 2;
    private static final int ITEM_INSTALL = 10;
    private static final int ITEM_OPEN_CHIRIIN = 502;
    private static final int ITEM_OPEN_SEMIDYNA_HELP = 503;
    /**
     * The base for both the zip download urls and the reference page opened from the menu.
     */
    private static final String HTTPS_PREFIX = "https://www.gsi.go.jp/";

    public final MeshPackageList paramList =  new MeshPackageList(0);
    public ParaFileAdapter adapter;
    public ListView listView;
    public AlertDialog progressDialog;
    /**
     * Set only when an install starts; until then onProgress does nothing.
     */
    public ProgressBar progressBar = null;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_semidyna_para_list);

        this.listView = findViewById(R.id.params);
        // Show Back button
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        try {
            String xmlPath = LogWriter.getLogDirectory(this) + "SmdParaDesc.xml";
            this.paramList.clear();
            if(xmlPath.equals("") == false) {
                this.paramList.load(xmlPath);
            }
        }catch(Exception ex) {
            // Any exception while clearing or loading falls back to the default package list.
            this.paramList.addDefaultPackages();
        }

        ParaFileAdapter paraAdapter = new ParaFileAdapter();
        // The adapter is configured through its public fields. forceRecheck stays false until an
        // install starts and goes back to false in onError.
        paraAdapter.showCheckBoxes = false;
        paraAdapter.forceRecheck = false;
        paraAdapter.context = this;
        paraAdapter.paraFileList = paramList;
        paraAdapter.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        adapter = paraAdapter;
        this.listView.setAdapter(adapter);

        this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        this.listView.setMultiChoiceModeListener(this);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Every package is unchecked when a new action mode starts, so an install takes only
        // packages checked in this mode.
        for (int i = 0; i < this.paramList.size(); i++) {
            this.paramList.get(i).setChecked(false);
        }
        adapter.showCheckBoxes = true;
        MenuItem item = menu.add(0, ITEM_INSTALL, 1, "Install");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Always true; the menu built in onCreateActionMode is never changed.
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        if(item.getItemId() == ITEM_INSTALL){

            LayoutInflater inflater = LayoutInflater.from(this);
            View rootView = inflater.inflate(R.layout.progress_dialog_horiz,
                    null, false);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
            builder.setTitle("Downloading semi dyna data.\n Please wait...");
            builder.setView(rootView).setCancelable(false);

            this.progressBar = rootView.findViewById(R.id.progressBar2);

            app.waypoint2.TaskQueue queue = new app.waypoint2.TaskQueue();
            adapter.forceRecheck = true;
            // Stays false when nothing is checked, which skips both the dialog and the thread.
            boolean fetchFlg = false;
            for (int i = 0; i < this.paramList.size(); i++) {
                app.waypoint2.MeshPackage param = this.paramList.get(i);
                if(param.isChecked()){

                    // Example: a package whose zipName is X downloads from the prefix followed by
                    // common/X.zip.
                    String url = HTTPS_PREFIX + "common/" + param.zipName + ".zip";
                    // Every checked package downloads to the same semiDyna.zip path; each install
                    // task is queued right after its own download.
                    String downPath = LogWriter.getLogDirectory(this) + "semiDyna.zip";

                    app.waypoint2.DownloadTask task1 = new app.waypoint2.DownloadTask(url, downPath, this);
                    // The zip name labels this download step.
                    queue.enqueue(task1, param.zipName);
                    downPath = LogWriter.getLogDirectory(this) + "semiDyna.zip";
                    String targetPath = param.getFileName(this);
                    app.waypoint2.DownloadTask2 task2 = new app.waypoint2.DownloadTask2();

                    task2.sourcePath = downPath;
                    task2.targetPath = targetPath;
                    task2.listener = this;

                    // The string is passed to onTaskFailed as its param and shown in the dialog
                    // title.
                    queue.enqueue(task2, Integer.toString(param.year) + " Prameter data");

                    fetchFlg = true;
                }
            }
            if(fetchFlg) {
                this.progressDialog = builder.create();
                this.progressDialog.show();
                // The activity also receives queue errors through errorListener.
                queue.errorListener = this;
                // Tasks run on a background thread; the dialog is not cancelable, so the user
                // waits for onComplete or onError.
                new Thread(queue).start();
            }else{
                Toast.makeText(this, "No install target !", Toast.LENGTH_SHORT).show();

            }
            // The action mode ends whether or not anything was queued, which hides the checkboxes
            // through onDestroyActionMode.
            mode.finish();
        }
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        adapter.showCheckBoxes = false;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Ids match the branches in onOptionsItemSelected; order 2001 places help after the items
        // at 1001.
        MenuItem item = menu.add(0, ITEM_PARAM_ADD, 1001, "Add");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(android.R.drawable.ic_menu_add);


        item = menu.add(0, ITEM_PARAM_RESET, 1001, R.string.reset_pref);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        item = menu.add(0, ITEM_OPEN_CHIRIIN, 1001, R.string.show_chiriin_web);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);


        item = menu.add(0, ITEM_OPEN_SEMIDYNA_HELP, 2001, R.string.show_smd_help);
        item.setIcon(R.drawable.ic_action_help);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // 戻るボタン処理
        if (itemId == android.R.id.home) {
            onBackPressed();

        } else if (itemId == ITEM_PARAM_ADD) {

            this.showParamDialog(null);

        } else if (itemId == ITEM_PARAM_RESET) {
            // Adds the default packages to the current list, saves the list as XML, and redraws it
            // even when saving throws.
            this.paramList.addDefaultPackages();
            try {
                this.paramList.saveXml(SemiDynaParaListActivity.this);
                Toast.makeText(this, "Successfully returned to the default.", Toast.LENGTH_LONG).show();
            }catch(Exception ex){}
            this.adapter.notifyDataSetChanged();
        } else {
            // Opening a page throws if no app handles ACTION_VIEW; the exception is dropped, so
            // the tap does nothing.
            try {
                if (itemId == ITEM_OPEN_CHIRIIN) {
                    Uri uri = Uri.parse(HTTPS_PREFIX + "sokuchikijun/semidyna.html#file");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                } else if (itemId == ITEM_OPEN_SEMIDYNA_HELP) {
                    Uri uri = Uri.parse("https://blog.example/entry/semi_dyna#%E3%83%91%E3%83%A9%E3%83%A1%E3%83%BC%E3%82%BF%E3%83%95%E3%82%A1%E3%82%A4%E3%83%AB%E3%81%AE%E6%96%B0%E8%A6%8F%E3%82%A4%E3%83%B3%E3%82%B9%E3%83%88%E3%83%BC%E3%83%AB");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
            }catch(Exception ex){
            }
        }
        return true;
    }

    /**
     * A null param means add, anything else means edit. The year field is disabled, so an added
     * item gets the last year plus one and an edit keeps the existing year.
     */
    public final void showParamDialog(MeshPackage param) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.semi_dyna_add_dialog,
                null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
        builder.setView(rootView);

        if(param == null){
            builder.setTitle("Add item");
        }else{
            builder.setTitle("Edit item");
        }
        builder.setMessage(R.string.dialog_add_semidyna_msg);

        final EditText edtZipName = (EditText)rootView.findViewById(R.id.edtZipName);
        final EditText edtVer = (EditText)rootView.findViewById(R.id.edtVer);

        final EditText edtYear = (EditText)rootView.findViewById(R.id.edtYear);

        edtYear.setEnabled(false);

        if(param != null) {

            edtZipName.setText(param.zipName);
            edtYear.setText(Integer.toString(param.year));
            edtVer.setText(param.version);

        } else {

            // paramList must hold at least one entry here. Example: a last year of 2023 gives
            // 2024, with version 1.0.0.
            MeshPackage base = paramList.get(paramList.size() - 1);
            edtYear.setText(Integer.toString(base.year + 1));
            edtVer.setText("1.0.0");
        }

        // The listener gets param, which is null for a new item, and the three fields.
        builder.setPositiveButton("OK", new ParaSaveClickListener(
                this, param, edtZipName, edtYear, edtVer));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        if(position >= 0 && position < this.paramList.size()) {
            this.paramList.get(position).setChecked(checked);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside action mode, a tap opens the edit dialog for that package.
        if(position >= 0 && position < this.paramList.size()) {
            showParamDialog(this.paramList.get(position));
        }
    }

    @Override
    public final void onProgress(long total, long process) {
        if(this.progressBar != null){
            // Sizes are divided by 1000 before the int cast so large totals fit. Example: a total
            // of 52,000,000 and progress of 13,000,000 give a max of 52000 and progress of 13000.
            int totalLen = (int)(total / 1000);
            int processLen = (int)(process / 1000);

            this.progressBar.setMax(totalLen);
            this.progressBar.setProgress(processLen);
        }
    }

    @Override
    public final void onTaskFailed(app.waypoint2.Task task, String param) {
        this.adapter.notifyDataSetChanged();

        // DownloadTask2 steps are titled Installing and every other task Downloading, each with
        // the label it was queued under.
        if(task instanceof app.waypoint2.DownloadTask2){
            this.progressDialog.setTitle("Installing " + param + ".\n Please wait...");
        }else {
            this.progressDialog.setTitle("Downloading " + param + ".\n Please wait...");
        }
    }

    @Override
    public final void onComplete() {

        // Dismissing the dialog, resetting MeshStore.instance and the toast share one try, so a
        // failure in any of them silently skips the rest.
        try {
            this.progressDialog.dismiss();
            app.waypoint2.MeshStore.instance = null;
            Toast.makeText(this, "Installing data(s) success", Toast.LENGTH_SHORT).show();
        }catch(Exception ex){

        }
        this.adapter.notifyDataSetChanged();

        // A Handler built with no Looper argument binds to the looper of the thread that calls
        // onComplete.
        Handler handler = new Handler();
        handler.post(new ActionRunnable(24, this));
    }

    @Override
    public final void onError(String message) {
        try {
            this.progressDialog.dismiss();
            Toast.makeText(this, "Error!!!, Installing error occurred\n" + message, Toast.LENGTH_LONG).show();
        }catch(Exception ex){

        }
        this.adapter.notifyDataSetChanged();
        // forceRecheck is reset only here; after onComplete it stays true.
        adapter.forceRecheck = false;
    }
}
