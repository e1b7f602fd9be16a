/*
 * Drives the contextual action bar for the thumbnail grid. Creating the mode stores it in the
 * fragment, and the adapter checks that field to decide whether a tap selects a cell or opens it.
 * Destroying the mode clears the field and the selected positions, then rebinds the grid. Both
 * menu actions read the adapter's selectedPositions, which index the adapter's expanded list of
 * header and media rows.
 */
package app.datalog.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import jp.garmerix.drgps.myzox.R;

import app.tiles.DialogUtil;
import app.tiles.NumberParser;
import app.bt.LogWriter;
import app.ui2.DialogClickListener2;

public final class ActionModeCallback implements ActionMode.Callback {
    public final ThumbnailFragment fragment;

    public ActionModeCallback(ThumbnailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        fragment.actionMode = mode;

        // 削除メニュー
        MenuItem item;
        // Item ids 1 and 2 are the values switched on in onActionItemClicked, so they must stay in
        // step with those cases.
        item = menu.add(Menu.NONE, 1, Menu.NONE, R.string.delete);
        item.setIcon(android.R.drawable.ic_menu_delete);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // 共有メニュー
        item = menu.add(Menu.NONE, 2, Menu.NONE, R.string.share);
        item.setIcon(android.R.drawable.ic_menu_share);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed; both items are fixed when
        // the mode is created.
        return false;
    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {

            case 1: { // 削除処理
                ThumbnailAdapter adapter = fragment.adapter;
                ArrayList<File> deleteFiles = new ArrayList<>();
                String message = "";
                // Each selected row adds two files: the listed file itself, and the file with the
                // name NumberParser.getFileName derives from its path under the log directory's
                // files folder. The message gets one file name per row, each ending in CRLF.
                for (Integer position : adapter.selectedPositions) {
                    File file = (File) adapter.files.get(position);
                    deleteFiles.add(file);
                    // files フォルダ内の対応ファイルも削除対象にする
                    String fileName = NumberParser.getFileName(file.getAbsolutePath());
                    String filesPath = LogWriter.getLogDirectory(adapter.context) + "/files/" + fileName;
                    deleteFiles.add(new File(filesPath));
                    message = message + file.getName() + "\r\n";
                }
                // Nothing is deleted here: the list goes to DialogClickListener2 with the adapter
                // and the code 5, and the action mode stays open.
                DialogUtil.showConfirm(adapter.fragment.getActivity(), message,
                        new DialogClickListener2(adapter, 5, deleteFiles), null);
                return true;
            }

            case 2: { // 共有
                ThumbnailAdapter adapter = fragment.adapter;
                Context context = adapter.context;
                ArrayList<Uri> uris = new ArrayList<>();
                for (Integer position : adapter.selectedPositions) {
                    // Each selected file becomes a content URI under the authority of the package
                    // name plus .provider, and all of them are sent in one ACTION_SEND_MULTIPLE
                    // typed image/jpeg.
                    uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
                            (File) adapter.files.get(position)));
                }
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("image/jpeg");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                context.startActivity(Intent.createChooser(intent, "Share images"));
                // Finishing the mode runs onDestroyActionMode, which clears the selection after
                // the chooser has been launched.
                adapter.fragment.actionMode.finish();
                return true;
            }

            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // With the field cleared before rebinding, the adapter attaches MediaClickListener again
        // instead of SelectionClickListener.
        fragment.actionMode = null;
        fragment.adapter.selectedPositions.clear();
        fragment.adapter.notifyDataSetChanged();
    }
}
