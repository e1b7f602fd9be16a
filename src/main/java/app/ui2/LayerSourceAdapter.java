package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import app.bt.LogWriter;
import app.waypoint2.MeshPackageList;
import androidx.core.content.res.ResourcesCompat;
import gpx.TileLayer;
import jp.garmerix.drgps.myzox.R;

/**
 * List adapter for the map layer sources (layer_list_line rows).
 */
public final class LayerSourceAdapter extends BaseAdapter {

    /**
     * These row view fields are overwritten on every getView call, so they only describe the row
     * bound most recently.
     */
    public TextView nameView;
    public TextView urlView;
    public TextView copyrightView;
    public LinearLayout lineLayout;
    public Drawable defaultBackground;
    public ImageView selectedView;

    public LayoutInflater inflater;
    public Context context;
    public MeshPackageList layerSources;
    public boolean useGoogleSource;

    public LayerSourceAdapter(Context context, boolean useGoogleSource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.useGoogleSource = useGoogleSource;
        this.layerSources = new MeshPackageList(1);
        reloadLayerSources();
    }

    /** The list file in the log directory that reloadLayerSources reads first. */
    public final String getLayerListPath() {
        return LogWriter.getLogDirectory(context)
                + (useGoogleSource ? "google_layer_source_list.xml" : "osm_layer_source_list.xml");
    }

    /** Writes the list, with each layer's shown flag, to the file the maps read. */
    public final void saveLayerList() {
        try {
            layerSources.saveLayerXml(getLayerListPath());
        } catch (Exception e) {
        }
    }

    /**
     * Marks the tapped row (flag 8 paints it). In Google Map mode the tapped layer becomes the one
     * shown (flag 2 on it alone); for the tile map a tap turns the layer's flag 2 on or off, as
     * several tile layers may be drawn at once.
     */
    public final void setSelectIndex(int index) {
        for (int i = 0; i < layerSources.size(); i++) {
            TileLayer layer = (TileLayer) layerSources.get(i);
            layer.clearFlags(i == index);
            if (useGoogleSource) {
                layer.flags = (char) (i == index ? layer.flags | 2 : layer.flags & ~2);
            } else if (i == index) {
                layer.flags = (char) (layer.flags ^ 2);
            }
        }
    }

    /** The layer at position, or null when position is out of range. */
    public final TileLayer getLayerSouce(int position) {
        return (position >= 0 && position < layerSources.size()) ? (TileLayer) layerSources.get(position) : null;
    }

    /** Drops the saved list and goes back to the bundled one. */
    public final void resetLayerSource() {
        new File(getLayerListPath()).delete();
        reloadLayerSources();
        notifyDataSetChanged();
    }

    public final MeshPackageList getSources() {
        return layerSources;
    }

    // A list file in the log directory takes precedence over the bundled asset list.
    public void reloadLayerSources() {
        // Clears before loading, so a failed load leaves the list empty rather than stale.
        MeshPackageList osfl = layerSources;
        osfl.clear();
        String def = "google_layer_source_list.xml";
        // The override file name depends only on useGoogleSource; the country suffix applies just
        // to the asset fallback.
        File file = new File(LogWriter.getLogDirectory(context) + (useGoogleSource ? def : "osm_layer_source_list.xml"));
        // The asset name carries the default locale's country code, e.g.
        // osm_layer_source_list_JP.xml for Japan.
        def = String.format("osm_layer_source_list_%s.xml", Locale.getDefault().getCountry());
        def = (useGoogleSource ? "google_layer_source_list.xml" : def);
        try {
            if (file.exists()) {
                osfl.clear();
                osfl.load(file.getPath());
            } else {
                osfl.loadAsset(context, def);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        return layerSources.size();
    }

    @Override
    public Object getItem(int position) {

        return ((position >= 0) && (layerSources.size() > position)) ? layerSources.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions report id -1; otherwise the id comes from the TileLayer itself.
        return ((position >= 0) && (layerSources.size() > position)) ? ((TileLayer) layerSources.get(position)).id
                : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.layer_list_line, null);
            lineLayout = (LinearLayout) view.findViewById(R.id.lyLayerLine);
            // The background is captured only when a row is first inflated, so recycled rows
            // restore the one saved from the latest fresh row.
            defaultBackground = lineLayout.getBackground();
        }

        nameView = (TextView) view.findViewById(R.id.txtName);
        urlView = (TextView) view.findViewById(R.id.txtUrl);
        copyrightView = (TextView) view.findViewById(R.id.txtCopyright);
        lineLayout = (LinearLayout) view.findViewById(R.id.lyLayerLine);
        selectedView = (ImageView) view.findViewById(R.id.imgSelected);

        if ((position >= 0) && (layerSources.size() > position)) {
            nameView.setText(((TileLayer) layerSources.get(position)).name);
            urlView.setText(((TileLayer) layerSources.get(position)).url);
            copyrightView.setText((String) ((TileLayer) layerSources.get(position)).copyright.first);
            // Flag bit 8 paints the row dark gray; every other row must reset the background
            // because recycled views keep the old colour.
            if ((((TileLayer) layerSources.get(position)).flags & 8) == 8) {
                lineLayout.setBackgroundColor(Color.DKGRAY);
            } else {
                lineLayout.setBackground(defaultBackground);
            }
            // flag 2 marks the selected layer
            if ((((TileLayer) layerSources.get(position)).flags & 2) == 2) {
                Resources resources = context.getResources();
                selectedView.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.green_circle, null));
            } else {
                selectedView.setBackground(null);
            }

        } else {
            // Out-of-range positions blank the recycled row so it does not show a previous layer.
            nameView.setText("");
            urlView.setText("");
            copyrightView.setText("");
            selectedView.setBackground(null);
            lineLayout.setBackground(defaultBackground);
        }

        return view;
    }
}
