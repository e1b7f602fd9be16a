/*
 * Shows the tile layers supplied by LayerSourceAdapter and lets the user pick, edit, add, delete
 * and reorder them. The boolean extra "isGoogleMap" (default true) picks one of two modes. In that
 * mode a tap selects a layer and closes the screen, the reorder buttons and label are hidden, and
 * no menu items are added. Otherwise a tap only selects, and the menu and the up/down buttons act
 * on the selected row. selectedIndex is the state shared by the tap handler, the delete item and
 * the move buttons, and the list is written back through adapter.saveLayerList() each time the
 * activity pauses.
 */
package jp.garmerix.drgps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui2.DialogClickListener;
import app.ui2.LayerEditListener;
import app.ui2.LayerSourceAdapter;

import app.waypoint2.MeshPackageList;

import androidx.appcompat.app.ActionBar;

import gpx.TileLayer;

import jp.garmerix.drgps.myzox.R;

public class LayerListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
    public LayerSourceAdapter adapter;
    public ListView layerList;
    public LinearLayout upDownLayout;
    /**
     * Position of the last tapped row; -1 means nothing is selected, which the range checks in the
     * delete and move handlers reject.
     */
    public int selectedIndex = -1;
    /**
     * Read from the intent in onCreate; a launch without the extra behaves as the map-picker mode.
     */
    public boolean googleMap = true;
    // Android からのイベントを受けるメソッド群
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layer_list);
        Intent intent = getIntent();
        googleMap = intent.getBooleanExtra("isGoogleMap",true);
        // The adapter is built with the mode flag before the list is wired to it, so the first
        // draw already reflects the mode.
        adapter = new LayerSourceAdapter(this, googleMap);
        layerList = (ListView) findViewById(R.id.lstLayers);
        layerList.setOnItemClickListener(this);
        layerList.setOnItemLongClickListener(this);
        layerList.setAdapter(adapter);
        upDownLayout = (LinearLayout)findViewById(R.id.lyUpdown);
        TextView label = (TextView)findViewById(R.id.textView);
        if(googleMap) {
            upDownLayout.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
        }
        else {
            upDownLayout.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
        }
        ActionBar ab = getSupportActionBar();
        if( ab != null ) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here keeps reorders, edits, additions and deletions made on this screen when the
        // user leaves it or it is covered.
        adapter.saveLayerList();
    }

    @Override
    public void onItemClick(AdapterView parent, final View view, int position, long id) {
        // The index is kept locally for the menu and buttons, and it is also passed to the adapter
        // so the tapped row can be drawn as selected once notifyDataSetChanged redraws the list.
        selectedIndex = position;
        adapter.setSelectIndex(position);
        adapter.notifyDataSetChanged();
        // In map-picker mode a tap both selects and closes the screen, and onPause then saves the
        // list.
        if(googleMap)
            finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, final View view, final int position, long id) {
        // Only existing entries open the dialog in edit form; a new layer is started from the Add
        // menu item, which passes null.
        if(adapter.getLayerSouce(position)!=null)
            showLayerDialog(adapter.getLayerSouce(position));
        return false;
    }

    public void showLayerDialog(TileLayer layerSource) {
        // A null layer means the dialog creates a new entry instead of editing one.
        boolean isEdit = layerSource != null;
        // built-in layers (id 1..99) cannot be edited
        boolean isDefaultLayer = (layerSource!=null && layerSource.id < 100 && layerSource.id > 0);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View contentView = inflater.inflate(R.layout.new_map_layer_dialog,null,false);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, 0);
        dialog.setTitle(isEdit ? "Edit Layer" : "New layer");
        dialog.setView(contentView).setCancelable(true);
        final EditText edtName = (EditText)contentView.findViewById(R.id.edtName);
        final EditText edtUrl = (EditText)contentView.findViewById(R.id.edtUrl);
        final EditText edtExtension = (EditText)contentView.findViewById(R.id.edtExtension);
        final EditText edtorganization = (EditText)contentView.findViewById(R.id.edtorganization);
        final EditText edtCopyrightUrl = (EditText)contentView.findViewById(R.id.edtCopyrightUrl);
        final EditText edtInvestigatorName = (EditText)contentView.findViewById(R.id.edtInvestigatorName);
        if(isEdit){
            edtName.setText(layerSource.name);
            edtUrl.setText(layerSource.url);
            edtExtension.setText(layerSource.extension);
            edtorganization.setText((String) layerSource.copyright.first);
            edtCopyrightUrl.setText((String) layerSource.copyright.second);
            edtInvestigatorName.setText((String) layerSource.copyright.third);
            if(isDefaultLayer){
                edtName.setEnabled(false);
                edtUrl.setEnabled(false);
                edtExtension.setEnabled(false);
                edtorganization.setEnabled(false);
                edtCopyrightUrl.setEnabled(false);
                edtInvestigatorName.setEnabled(false);
            }
        }
        // Read-only layers get no OK button, so their dialog can only be cancelled and
        // LayerEditListener is not attached for them.
        if(!isDefaultLayer) {
            // The listener gets the EditText views themselves rather than their current text,
            // together with the original layer (null when adding) and the edit flag.
            dialog.setPositiveButton("OK", new LayerEditListener(this, layerSource, edtName, edtUrl, edtExtension,
                    edtorganization, edtCopyrightUrl, edtInvestigatorName, isEdit));
        }
        dialog.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog d = dialog.create();
        d.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Map-picker mode adds no items, leaving only the Up arrow enabled in onCreate.
        if(googleMap) {
            return true;
        }
        // Item ids 1, 2 and 4 are the values onOptionsItemSelected dispatches on; delete uses
        // order 1 and the others 1001, so delete sorts ahead of them.
        menu.add(Menu.NONE,1,1001,R.string.reset_pref).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItem mnuNewLayer = menu.add(Menu.NONE,2,1001,"Add");
        mnuNewLayer.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mnuNewLayer.setIcon(android.R.drawable.ic_menu_add);

        MenuItem mnuDeleteLayer = menu.add(Menu.NONE,4,1,R.string.delete);
        mnuDeleteLayer.setIcon(android.R.drawable.ic_menu_delete);
        mnuDeleteLayer.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itmIndex = item.getItemId();
        // Id 1 resets the layer sources held by the adapter.
        if( itmIndex == 1 ) {
            adapter.resetLayerSource();
        }
        else if( itmIndex == 2 ) {
            showLayerDialog(null);
        }
        else if( itmIndex == 4 ){
            final MeshPackageList layerSources = adapter.getSources();
            // Deletion needs a list and a selection inside it; with selectedIndex at -1 or past
            // the end, the item does nothing. The confirmation message formats the layer name into
            // the string resource, and the removal is left to DialogClickListener, which receives
            // the list and the chosen layer.
            if(layerSources != null && selectedIndex >= 0 && selectedIndex < layerSources.size()) {
                final TileLayer layerSource = layerSources.get(selectedIndex);
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this, 0);
                deleteDialog.setTitle(getString(R.string.layer_delete_title));
                deleteDialog.setMessage(String.format(getString(R.string.layer_delete_message), layerSource.name));
                deleteDialog.setCancelable(true);
                deleteDialog.setPositiveButton("OK", new DialogClickListener(this, layerSources, layerSource, 0));
                deleteDialog.setNegativeButton(android.R.string.cancel, null);
                AlertDialog dd = deleteDialog.create();
                dd.show();
            }
        }
        else if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    public void onBtnDownClick(View view){
        MeshPackageList selLayerSources = adapter.getSources();
        if(selLayerSources == null)
            return;
        // Moving down swaps the selected entry with the next one and moves the selection with it:
        // with 5 entries, index 2 swaps with 3 and becomes 3, while the last index, 4, is left
        // alone.
        if(selectedIndex >= 0 && selectedIndex < selLayerSources.size() - 1){
            TileLayer upLayerSource = selLayerSources.get(selectedIndex);
            TileLayer dwLayerSource = selLayerSources.get(selectedIndex + 1);
            selLayerSources.set(selectedIndex + 1 , upLayerSource);
            selLayerSources.set(selectedIndex , dwLayerSource);
            selectedIndex = selectedIndex + 1;
            adapter.notifyDataSetChanged();
        }
    }

    public void onBtnUpClick(View view){
        MeshPackageList selLayerSources = adapter.getSources();
        // Mirror of the down move: index 0 has nothing above it and is left alone, while index 3
        // swaps with 2 and the selection becomes 2.
        if(selectedIndex > 0 && selectedIndex < selLayerSources.size()){
            TileLayer upLayerSource = selLayerSources.get(selectedIndex);
            TileLayer dwLayerSource = selLayerSources.get(selectedIndex - 1);
            selLayerSources.set(selectedIndex -1 , upLayerSource);
            selLayerSources.set(selectedIndex , dwLayerSource);
            selectedIndex = selectedIndex - 1;
            adapter.notifyDataSetChanged();
        }
    }

}
