/*
 * Applies the layer dialog's six text fields to a TileLayer when the button is pressed. With no
 * layer given, it builds a new one with a time-derived id and a default zoom range. When isEdit is
 * false, the layer is appended, the selection is cleared and the list is saved. The adapter is
 * always told to redraw.
 */
package app.ui2;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Calendar;

import jp.garmerix.drgps.LayerListActivity;
import app.waypoint2.MeshPackageList;
import gpx.TileLayer;

public final class LayerEditListener implements DialogInterface.OnClickListener {

    public final LayerListActivity activity;
    public final TileLayer settings;
    public final EditText nameField, descField, keyField, valueField, extraField, remarkField;
    public final boolean isEdit;

    public LayerEditListener(LayerListActivity activity,
                             TileLayer settings,
                             EditText nameField,
                             EditText descField,
                             EditText keyField,
                             EditText valueField,
                             EditText extraField,
                             EditText remarkField,
                             boolean isEdit) {
        this.activity = activity;
        this.settings = settings;
        this.nameField = nameField;
        this.descField = descField;
        this.keyField = keyField;
        this.valueField = valueField;
        this.extraField = extraField;
        this.remarkField = remarkField;
        this.isEdit = isEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MeshPackageList list = activity.adapter.layerSources;

        TileLayer ts = settings;
        if (ts == null) {
            ts = new TileLayer();
            // 現在日時から ID を生成する
            Calendar cal = Calendar.getInstance();
            // The id packs years since 2020, day of year and second of day into decimal fields;
            // e.g. day 45 at 13:05:30, four years on, gives 400000000 + 4500000 + 47130 =
            // 404547130. Layers created in the same second share an id.
            ts.id = (cal.get(Calendar.YEAR) - 2020) * 100000000L + cal.get(Calendar.DAY_OF_YEAR) * 100000L +
                    cal.get(Calendar.HOUR_OF_DAY) * 3600L + cal.get(Calendar.MINUTE) * 60L + cal.get(Calendar.SECOND);
            ts.zoomMax = 18;
            ts.zoomMin = 5;
        }

        ts.name = nameField.getText().toString();
        ts.url = descField.getText().toString();
        ts.extension = keyField.getText().toString();
        String utfLooseText = valueField.getText().toString();
        ts.copyright.first = utfLooseText;
        ts.copyright.second = extraField.getText().toString();
        ts.copyright.third = remarkField.getText().toString();

        // Only a new layer is added to the list and saved.
        if (!isEdit) {
            list.add(ts);
            activity.selectedIndex = -1;
            activity.adapter.saveLayerList();
        }

        // メインスレッドでの UI 更新
        activity.adapter.notifyDataSetChanged();
    }
}
