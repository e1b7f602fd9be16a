/*
 * List adapter that shows one row per MeshPackage in paraFileList: zip name with ".zip", year with
 * 年度, version and install state, plus an optional check box. Install state is cached in each
 * package's kind field, where 0 means unknown, 1 installed and 2 not installed. It is worked out
 * by checking whether getFileName(context) exists, and only when kind is 0 or forceRecheck is set.
 * There is no constructor, so inflater, context and paraFileList must be assigned before the list
 * asks for rows.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.waypoint2.MeshPackage;
import app.waypoint2.MeshPackageList;

import java.io.File;

import jp.garmerix.drgps.myzox.R;

/**
 * SemiDynaParaListActivity で使用する、半ダイナミック補正パラメータの簡単な情報を表示する。
 */
public final class ParaFileAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Context context;
    public MeshPackageList paraFileList;
    public boolean showCheckBoxes;
    /**
     * When true, every getView repeats the file check even if kind is already known.
     */
    public boolean forceRecheck;


    @Override
    public int getCount() {
        int ret = paraFileList.size();
        return ret;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of letting the list throw.
        if (position < 0) {
            return null;
        }
        if (position >= paraFileList.size()) {
            return null;
        }

        return paraFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when none is given.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.semi_dyna_param_line, null);
        }

        // ZIP file名
        TextView txtFilename = (TextView) view.findViewById(R.id.txtFilename);
        TextView txtVersion = (TextView) view.findViewById(R.id.txtVer);
        TextView txtYear = (TextView) view.findViewById(R.id.txtYear);
        TextView txtInstall = (TextView) view.findViewById(R.id.txtInstall);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.chkLine);

        // For a position out of range the recycled row keeps whatever it showed before.
        if (position >= 0 && position < paraFileList.size()) {
            final MeshPackage paraFile = (MeshPackage) paraFileList.get(position);
            txtFilename.setText(paraFile.zipName + ".zip");
            txtYear.setText(paraFile.year + "年度");
            txtVersion.setText(paraFile.version);

            // kind caches the check result, e.g. a package with kind 0 whose file exists becomes 1
            // and reads "Installed" on later draws without touching the disk.
            if (paraFile.kind == 0 || forceRecheck) {
                paraFile.kind = (byte) (((new File(paraFile.getFileName(context))).exists()) ?
                        1 : 2);
            }
            txtInstall.setText(paraFile.kind == 1 ? "Installed" : "Not installed");
            checkBox.setChecked(paraFile.isChecked());
            checkBox.setVisibility(showCheckBoxes ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
