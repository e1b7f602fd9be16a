/*
 * Backs an AdapterView from one of two sources fixed by the constructor: mode 0 shows String[]
 * rows in wp_comp_line, and mode 1 shows Waypoint entries of a GpxDocument in wp_pos_line.
 * getCount, getItem and getView each switch on mode and cast items to the matching type, treating
 * any mode other than 0 as the GpxDocument case. The mutable detailed flag changes what getView
 * shows: which columns a mode-0 row reads, and whether a mode-1 row's checkbox is visible. Views
 * passed back as convertView are reused rather than inflated again.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.misc.DispatchHolder;
import jp.garmerix.drgps.WayPointEditActivity;
import jp.garmerix.drgps.myzox.R;
import gpx.GpxDocument;
import gpx.Waypoint;

/**
 * 共通 WayPoint アダプタ
 *
 * mode:
 *   0 -> 文字列配列の行表示 (wp_comp_line)
 *   1 -> GpxDocument のポイント表示 (wp_pos_line)
 */
public final class WayPointAdapter extends BaseAdapter {
    /**
     * Set only by the constructor chosen: 0 for the String[] list, 1 for a GpxDocument.
     */
    public final int mode;
    /**
     * Starts true in mode 0 and false in mode 1; being public and non-final, it can be flipped
     * later and takes effect when getView next fills rows.
     */
    public boolean detailed;
    /**
     * Must match mode, since every method casts it without checking and a mismatch throws
     * ClassCastException.
     */
    public final Object items;   // ArrayList<String[]> または GpxDocument
    public final LayoutInflater inflater;

    /**
     * 行表示モード (mode = 0)
     * @param activity コンテキスト元
     * @param items List<String[]> データ
     */
    public WayPointAdapter(WayPointEditActivity activity, ArrayList<String[]> items) {
        this.mode = 0;
        this.detailed = true;
        this.items = items;
        this.inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 位置表示モード (mode = 1)
     * @param activity コンテキスト元
     * @param items GpxDocument データ
     */
    public WayPointAdapter(WayPointEditActivity activity, GpxDocument items) {
        this.mode = 1;
        this.detailed = false;
        this.items = items;
        this.inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        switch (mode) {
            case 0: return ((ArrayList) items).size();
            default: return ((GpxDocument) items).size();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getItem(int position) {
        switch (mode) {
            case 0:
                final List<String[]> list0 = (List<String[]>) items;
                // In both modes, an index outside 0..size-1 yields null rather than an exception.
                return (position >= 0 && position < list0.size()) ? list0.get(position) : null;
            default:
                final GpxDocument list1 = (GpxDocument) items;
                return (position >= 0 && position < list1.size()) ? list1.get(position) : null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0:
                View view = convertView;
                // A recycled view is reused as is; a new row is inflated with no parent, so the
                // layout root's layout parameters are not applied.
                if (null == view) {
                    // 画面作成
                    view = inflater.inflate(R.layout.wp_comp_line, null);
                }

                TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                TextView txtHori = (TextView) view.findViewById(R.id.txtHori);
                TextView txtAngle = (TextView) view.findViewById(R.id.txtAngle);
                TextView txtHeight = (TextView) view.findViewById(R.id.txtHeight);
                // If either of these two views is missing, the row is returned untouched; txtAngle
                // and txtHeight are not checked and are assumed present.
                if (txtTitle == null || txtHori == null) {
                    return view;
                }
                // データの入力
                String val = "";
                String sTitle = "";
                String sAngle = "";
                String sHori = "";
                String sVert = val;

                @SuppressWarnings("unchecked")
                List<String[]> list0 = ((List<String[]>) items);
                // Out of range, all four texts stay empty, which clears a recycled row instead of
                // leaving its old values.
                if (position >= 0 && position < list0.size()) {
                    String[] itemData = list0.get(position);
                    // Column 0 is the title and column 3 the height in both cases. When detailed,
                    // angle and horizontal come from columns 1 and 2; otherwise from 4 and 5, so
                    // rows need six entries when detailed is false. E.g.
                    // {"A","10","20","30","40","50"} shows A, 10, 20, 30 when detailed and A, 40,
                    // 50, 30 when not.
                    sTitle = itemData[0];
                    if (detailed) {
                        sAngle = itemData[1];
                        sHori = itemData[2];
                    } else {
                        sAngle = itemData[4];
                        sHori = itemData[5];
                    }
                    sVert = itemData[3];
                }
                txtTitle.setText(sTitle);            // タイトルの入力
                txtAngle.setText(sAngle);
                txtHori.setText(sHori);
                txtHeight.setText(sVert);
                return view;
            default:
                View v = convertView;
                if (v == null) {
                    v = inflater.inflate(R.layout.wp_pos_line, null);
                }

                TextView txtName = v.findViewById(R.id.txtName);
                TextView txtPointNum = v.findViewById(R.id.txtPointNum);
                TextView txtCoordGen = v.findViewById(R.id.txtCoordGen);
                TextView txtLat = v.findViewById(R.id.txtLat);
                TextView txtLon = v.findViewById(R.id.txtLon);
                TextView txtX = v.findViewById(R.id.txtX);
                TextView txtY = v.findViewById(R.id.txtY);
                LinearLayout lyCoord = (LinearLayout) v.findViewById(R.id.lyCoordinate);
                LinearLayout lyPos = (LinearLayout) v.findViewById(R.id.lyPos);
                LinearLayout lyMesure = (LinearLayout) v.findViewById(R.id.lyMesure);
                LinearLayout lyEle = (LinearLayout) v.findViewById(R.id.lyEle);
                TextView txtCoordinateType = v.findViewById(R.id.txtCoordinateType);
                TextView txtAntennaHeightNote = v.findViewById(R.id.txtAntennaHeightNote);
                TextView txtAntennaHeightTitle = v.findViewById(R.id.txtAntennaHeightTitle);
                TextView txtAntennaHeightMesure = v.findViewById(R.id.txtAntennaHeightMesure);
                TextView txtAntennaConst = v.findViewById(R.id.txtAntennaConst);
                CheckBox chkLine = (CheckBox) v.findViewById(R.id.chkLine);
                // chkLine is assumed present in the layout; it shows only when detailed, and its
                // checked state is set from the waypoint below.
                chkLine.setVisibility(detailed ? CheckBox.VISIBLE: CheckBox.GONE);

                // Tagging lyPos with the row position lets code that holds that layout find which
                // row it belongs to.
                lyPos.setTag(position);

                GpxDocument gpxDoc = ((GpxDocument) items);

                // Out of range, only the checkbox visibility and the tag change, so a recycled
                // view keeps its previous texts.
                if (position >= 0 && position < gpxDoc.size()) {
                    chkLine.setChecked(((Waypoint)gpxDoc.get(position)).isChecked());

                    Waypoint wp = (Waypoint) gpxDoc.get(position);

                    txtName.setText(wp.name);
                    // A pointNumber of 0 shows as an empty field rather than 0.
                    if (wp.pointNumber == 0) {
                        txtPointNum.setText("");
                    } else {
                        txtPointNum.setText(Integer.toString(wp.pointNumber));
                    }

                    txtCoordGen.setText(wp.receiverModel() + "   " + wp.coordGeneration);
                    // String.format without a Locale uses the default locale, so the decimal
                    // separator follows the device setting; latitude and longitude get nine
                    // decimals.
                    txtLat.setText(String.format("%.9f", wp.lat));
                    txtLon.setText(String.format("%.9f", wp.lon));
                    // coordType decides the coordinate block. A value of 0 or less hides it and
                    // leaves its texts as they were. A value of 1 shows lat and lon through
                    // formatDms, and any larger value shows gridX and gridY to four decimals.
                    lyCoord.setVisibility(wp.coordType > 0 ? View.VISIBLE : View.GONE);
                    if (wp.coordType == 1) {
                        txtCoordinateType.setText(DispatchHolder.formatCoordinateLabel(wp.utmZone, wp.coordType, wp.coordSystem));
                        txtX.setText(DispatchHolder.formatDms(wp.lat));
                        txtY.setText(DispatchHolder.formatDms(wp.lon));
                    } else if (wp.coordType > 0) {
                        txtCoordinateType.setText(DispatchHolder.formatCoordinateLabel(wp.utmZone, wp.coordType, wp.coordSystem));
                        txtX.setText(String.format("%.4f", wp.gridX));
                        txtY.setText(String.format("%.4f", wp.gridY));
                    }
                    // The elevation block is hidden only when ele is exactly 0. The shown
                    // elevation subtracts antennaHeightNote, so ele 52.5 with a note of 1.5
                    // displays 51.0000.
                    lyEle.setVisibility(wp.ele != 0 ? View.VISIBLE : View.GONE);
                    if (lyEle.getVisibility() == View.VISIBLE) {
                        TextView txtEllipsoid = (TextView) v.findViewById(R.id.txtEllipsoid);
                        TextView txtEle = (TextView) v.findViewById(R.id.txtEle);
                        TextView txtGeoid = (TextView) v.findViewById(R.id.txtGeoid);
                        TextView txtGeoidSys = (TextView) v.findViewById(R.id.txtGeoidSys);
                        txtEllipsoid.setText(String.format("%.4f", wp.ellipsoidHeight()));
                        txtEle.setText(String.format("%.4f", wp.ele - wp.antennaHeightNote));
                        txtGeoid.setText(String.format("%.4f", wp.geoidHeight));
                        txtGeoidSys.setText(wp.geoidSystem);
                    }
                    // The three antenna height values are always filled with three decimals, and
                    // the title label is fixed text.
                    txtAntennaHeightNote.setText(String.format("%.3f", wp.antennaHeightNote));
                    txtAntennaHeightTitle.setText("AntennaHeight:");
                    txtAntennaHeightMesure.setText(String.format("%.3f", wp.antennaHeightMesure));
                    txtAntennaConst.setText(String.format("%.3f", wp.antennaHeightConst));

                    // Measurement details appear only for a non-empty startTime; endTime is then
                    // read too and must be non-null, since replace is called on it.
                    lyMesure.setVisibility(wp.startTime != null && wp.startTime.length() != 0 ? LinearLayout.VISIBLE: LinearLayout.GONE);

                    if (lyMesure.getVisibility() == View.VISIBLE) {
                        TextView txtStart = v.findViewById(R.id.txtStart);
                        TextView txtEnd = v.findViewById(R.id.txtEnd);
                        TextView txtEpocks = v.findViewById(R.id.txtEpocks);
                        TextView txtSats = v.findViewById(R.id.txtSats);
                        TextView txtSatMinEle = v.findViewById(R.id.txtSatMinEle);
                        TextView txtSignals = v.findViewById(R.id.txtSignals);
                        TextView txtCarrSats = v.findViewById(R.id.txtCarrSats);
                        TextView txtFixMode = v.findViewById(R.id.txtFixMode);
                        TextView txtStddevHrz = v.findViewById(R.id.txtStddevHrz);
                        TextView txtStddevVrt = v.findViewById(R.id.txtStddevVrt);
                        TextView txtlastHacc = v.findViewById(R.id.txtlastHacc);
                        TextView txtlastVacc = v.findViewById(R.id.txtlastVacc);
                        TextView txtlastDopH = v.findViewById(R.id.txtlastDopH);
                        TextView txtlastDopV = v.findViewById(R.id.txtlastDopV);
                        TextView txtlastDopP = v.findViewById(R.id.txtlastDopP);
                        TextView txtTiltCorrection = v.findViewById(R.id.txtTiltCorrection);

                        TextView txtBasePos = v.findViewById(R.id.txtBasePos);
                        LinearLayout lyBasePos = (LinearLayout) v.findViewById(R.id.lyBasePos);

                        // The date-time separator T is replaced by three spaces for display.
                        txtStart.setText(wp.startTime.replace("T", "   "));
                        txtEnd.setText(wp.endTime.replace("T", "   "));
                        txtEpocks.setText(Integer.toString(wp.epochs));
                        txtSats.setText(Integer.toString(wp.satCount));
                        txtSatMinEle.setText(Float.toString(wp.satMinEle));
                        txtSignals.setText(wp.signals);
                        txtCarrSats.setText(wp.carrierWaveSats);
                        txtFixMode.setText(wp.fixMode);
                        txtStddevHrz.setText(String.format("%.4f", wp.stddevDistanceMeter));
                        txtStddevVrt.setText(String.format("%.4f", wp.stddevHeightMeter));
                        txtlastHacc.setText(String.format("%.3f", wp.lastHacc));
                        txtlastVacc.setText(String.format("%.3f", wp.lastVacc));
                        // hdop, vdop and pdop get one decimal each.
                        txtlastDopH.setText(String.format("%.1f", wp.hdop));
                        txtlastDopV.setText(String.format("%.1f", wp.vdop));
                        txtlastDopP.setText(String.format("%.1f", wp.pdop));
                        // "ON " is padded to the width of "OFF". When enabled, the tilt antenna
                        // height is appended, e.g. 1.8 gives "ON 1.8".
                        txtTiltCorrection.setText((wp.enableTiltCorrection ? "ON " : "OFF") + (wp.enableTiltCorrection ? wp.tiltAntHeight : ""));

                        // The base position shows only when baseStation exists and its first
                        // geodetic value is non-zero. Indexes 0 to 2 are printed with 9, 9 and 4
                        // decimals, so the array needs three entries.
                        int basePosVisibility = View.GONE; // デフォルトは非表示

                        if (wp.baseStation != null) {
                            double[] baseGeodetic = wp.baseStation.geodetic;
                            if (baseGeodetic[0] != 0) {
                                txtBasePos.setText(String.format("%.9f %.9f %.4f",
                                        baseGeodetic[0], baseGeodetic[1], baseGeodetic[2]));
                                basePosVisibility = View.VISIBLE;
                            }
                        }
                        lyBasePos.setVisibility(basePosVisibility);
                    }
                }
                return v;
        }
    }
}
