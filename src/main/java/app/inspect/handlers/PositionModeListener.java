/*
 * A single spinner listener serving three screens, chosen by kind: 0 is the diagnostic position
 * spinner, 1 the waypoint coordinate format and anything else the antenna choice. The owner,
 * source and five view fields are untyped slots that each kind casts to its own types, so
 * constructor arguments must match the kind or a ClassCastException follows. Kind 0 updates the
 * activity's inspectionState and shows or hides views and check labels. Kind 1 rewrites the
 * coordinate fields in the chosen format. Kind 2 toggles layouts and then calls its handler.
 */
package app.inspect.handlers;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.maps.parcel.GridCoord;
import app.misc.DispatchHolder;
import app.net.http.MultiRoleHandler;
import app.waypoint2.CoordinateConfig;
import app.waypoint2.UtmZone;

import app.base.CallbackHolder;

import gpx.Waypoint;

import jp.garmerix.drgps.WayPointEditActivity;
import jp.garmerix.drgps.inspect.RecieverDiagnosticActivity;
import jp.garmerix.drgps.myzox.R;

public final class PositionModeListener implements AdapterView.OnItemSelectedListener {
	public final int kind;
	public final Object owner;
	public final Object source;
	public final View latitudeView;
	public final View longitudeView;
	public final View zoneView;
	public final View latitudeLabel;
	/**
	 * Typed as KeyEvent.Callback so that it can hold either a View or the WayPointEditActivity
	 * passed to the second constructor.
	 */
	public final KeyEvent.Callback longitudeLabel;

	@Override
    public final void onNothingSelected(AdapterView argAV) {
    }

    /**
     * The arguments fill owner, source, latitudeView, longitudeView, zoneView, latitudeLabel and
     * longitudeLabel in that order, followed by kind.
     */
    public PositionModeListener(Object value1, Object stateRef, View targetClass,
                                View mappedTowrStand, View infoColor,
                                View tex, View tar, int v) {
        kind = v;
		this.owner = value1;
		this.source = stateRef;
		this.latitudeView = targetClass;
		this.longitudeView = mappedTowrStand;
		this.zoneView = infoColor;
        this.latitudeLabel = tex;
		this.longitudeLabel = tar;
	}

    @Override
    public final void onItemSelected(AdapterView parentAV, View v, int position, long id) {
        switch (kind) {
            case 0:
                spinner(parentAV, v, position, id);
                break;
            case 1:
                kitDefinition(parentAV, v, position, id);
                break;
            default:
                antenna(parentAV, v, position, id);
                break;
        }
    }

    void spinner(AdapterView parentAV, View v, int position, long id) {
        RecieverDiagnosticActivity rdoo = (RecieverDiagnosticActivity) this.owner;
        // Position 2 only clears C and A. Any other position reruns configure with the current
        // mode and checked, which restores every status flag for that mode and undoes an earlier
        // position-2 change.
        rdoo.inspectionState.visiblePosition = position;
        if(position == 2){
            rdoo.inspectionState.showStatusC = false;
            rdoo.inspectionState.showStatusA = false;
        }
        else{
            int value3 = rdoo.inspectionState.mode;
            boolean value4 = rdoo.inspectionState.checked;
            InspectionState.configure(rdoo.inspectionState, value3, value4);
        }
        // bool2 is true for positions 3 and 4, and bool1 adds position 1. For example, position 2
        // shows source and zoneView and hides latitudeView and longitudeView.
        boolean bool2 = (3 == position) | (4 == position);
        boolean bool1 = (1 == position) | (bool2);

        int mv = (false == bool2) ? View.VISIBLE : View.GONE;
         ((View)this.source).setVisibility(mv);

        mv = (true == bool2) ? View.VISIBLE :View.GONE;
        this.latitudeView.setVisibility(mv);

        mv = (true == bool1) ? View.VISIBLE :View.GONE;
        this.longitudeView.setVisibility(mv);

        mv = ((1 == position) | (2 == position)) ? View.VISIBLE :View.GONE;
        this.zoneView.setVisibility(mv);

        // Both labels follow C and A, so position 2 always hides them.
        mv = (true == rdoo.inspectionState.showStatusC) ? View.VISIBLE :View.GONE;
        this.latitudeLabel.setVisibility(mv);


        mv = (true == rdoo.inspectionState.showStatusA) ? View.VISIBLE :View.GONE;
        ((View)this.longitudeLabel).setVisibility(mv);
        // Position 1 gets one set of check-label texts and every other position gets another; an
        // empty string leaves that label blank.
        String mp = (1 == position)? "ひずみのないこと" : "フィルムを剥がしてあること";
        rdoo.surfaceCheckLabel.setText(mp);
        mp = (1 == position)? "" : "アンテナとケーブル";
        rdoo.antennaCheckLabel.setText(mp);

        mp = (1 == position)? "ズレなく向き正しいこと" : "打痕、キズ、汚れなきこと";
        rdoo.appearanceCheckLabel.setText(mp);

        mp = (1 == position)? "" : "パッケージ外観";
        rdoo.packageCheckLabel.setText(mp);

        mp = (1 == position)? "ポッティング" : "";
        rdoo.pottingCheckLabel.setText(mp);

        mp = (1 == position)? "傾き、盛り上がりなし" : "動作に異常なきこと";
        rdoo.operationCheckLabel.setText(mp);
    }

    void kitDefinition(AdapterView parentAV1, View v1, int position1, long id1) {
        CallbackHolder holder = (CallbackHolder)this.owner;
        ((LinearLayout)holder.zoneLayout).setVisibility( ( 2 == position1)?0:8);
        Waypoint ewTmp = ((Waypoint)this.source);
        // With no waypoint the fields keep their text, but the labels below are still updated.
        if (null != ewTmp) {
                // Position 0 writes plain decimal degrees, and position 1 writes each value after
                // degreesToPackedDms.
                if(position1 == 0){

                    ((EditText)this.latitudeView).setText(Double.toString(ewTmp.lat));
                    ((EditText)this.longitudeView).setText(Double.toString(ewTmp.lon));
                } else if (1 == position1) {
                    ((EditText)this.latitudeView).setText(Double.toString(DispatchHolder.degreesToPackedDms(ewTmp.lat)));
                    ((EditText)this.longitudeView).setText(Double.toString(DispatchHolder.degreesToPackedDms(ewTmp.lon)));
                } else if ( 2 <= position1) {
                    DispatchHolder converter = (DispatchHolder)holder.converter;
                    CoordinateConfig config = (CoordinateConfig)converter.fourth;
                    // Position 2 gives type 2 and system 0. A higher position gives type 3 and
                    // system position - 2, so position 4 gives type 3 and system 2.
                    config.coordType = (2 == position1)? 2 : 3;
                    config.coordSystem = (2 == position1)? 0 : position1 - 2;
                    // The zone is read from the converter only after formatting, and is written as
                    // the number followed by the band letter, such as 54 and 'S' giving "54S", or
                    // as empty text when there is no zone.
                    GridCoord coord = converter.formatCoordinates(ewTmp.lat, ewTmp.lon);
                    EditText zoneText = (EditText)this.zoneView;
                    UtmZone zone = (UtmZone)((DispatchHolder)holder.converter).first;
                    zoneText.setText(zone != null ? String.format("%d%c", Integer.valueOf(zone.zoneNumber), Character.valueOf(zone.bandLetter)) : "");
                    EditText latitudeText = (EditText)this.latitudeView;
                    latitudeText.setText(coord.x);
                    ((EditText)this.longitudeView).setText(coord.y);
                    // Moves the cursor to the end and then selects the whole latitude text.
                    latitudeText.setSelection(latitudeText.length());
                    latitudeText.selectAll();
                }
        }
        TextView label = (TextView)this.latitudeLabel;
        // Grid formats from position 2 up clear both labels; positions 0 and 1 get the latitude
        // and longitude strings.
        if (position1 >= 2) {
            label.setText("");
            ((TextView)this.longitudeLabel).setText("");
        } else {
            label.setText(R.string.Latitude);
            ((TextView)this.longitudeLabel).setText(R.string.Longitude);
        }
    }

    void antenna(AdapterView parentAV2, View v2, int position2, long id2) {
        // Position 0 hides the first layout, and position 2 hides both layouts and also clears the
        // two edit texts.
        boolean first = (0 == position2);
        boolean second = (2 == position2);
        ((LinearLayout)this.latitudeView).setVisibility((first | second) ? 8 : 0);
        ((LinearLayout)this.longitudeView).setVisibility(second ? 8 : 0);

        if (second) {
            ((EditText)this.zoneView).setText("");
            ((EditText)this.latitudeLabel).setText("");
        }

        MultiRoleHandler on4 = (MultiRoleHandler)this.owner;
        View anchor = (View)this.source;
        // The index passed on comes from the handler's payload spinner, not from the position
        // parameter.
        int selected = ((Spinner)on4.payload).getSelectedItemPosition();
        on4.onAntennaSelected(anchor, selected);
    }

    /**
     * Fixes kind at 2 and places the activity in longitudeLabel and the anchor view in source.
     */
    public PositionModeListener(MultiRoleHandler handler, LinearLayout firstLayout, LinearLayout secondLayout,
                                EditText firstEdit, EditText secondEdit, WayPointEditActivity activity, View anchor) {
        kind = 2;
        this.owner = handler;
        this.latitudeView = firstLayout;
        this.longitudeView = secondLayout;
        this.zoneView = firstEdit;
        this.latitudeLabel = secondEdit;
        this.longitudeLabel = activity;
        this.source = anchor;
    }


}
