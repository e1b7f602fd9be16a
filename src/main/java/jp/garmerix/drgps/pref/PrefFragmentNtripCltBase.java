/*
 * Provides the NTRIP client settings screen and keeps its fields consistent with the chosen caster
 * type. onPreferenceChange is the hub: a type change fills in fixed host, port and mount point
 * values, clears credentials, and enables or locks each field. onCreatePreferences replays that
 * logic once to set the initial state. The mount point is edited in a dialog that can offer a
 * provider list or entries built from bonded Bluetooth receivers. Back navigation is held until
 * validation passes, and onUnbindPreferences writes dependent network and station settings from
 * the final choice.
 */
package jp.garmerix.drgps.pref;

import input.EditTextBinder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import app.bt.ReceiverSettings;
import app.waypoint.GeoidDownloader;
import app.waypoint2.GeoidGrid;
import app.tiles.NumberParser;

import gpx.Waypoint;

import java.io.StringReader;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.MaskedSummaryProvider;
import jp.garmerix.library.pref.PreferenceSummaryBase;

import ntrip.MountPointLists;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import prefs.PrefsReader;

public class PrefFragmentNtripCltBase extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {


    //NTRIP Caster Config
    public static final int OTHER = 0;
    /**
     * Caster type codes. PREF_NTRIP_CLIENT_HOST_TYPE stores them as strings, and they are compared
     * after NumberParser.toInt. The two VRSC codes 21 and 22 sit apart from the 0-9 range but are
     * handled with VRSC_RTCM.
     */
    public static final int DROGGER_NTRIP_CASTER = 1;
    public static final int VRSC_RTCM  = 2;
    public static final int RTK2GO = 3;
    public static final int SOFTBANK = 4;
    public static final int DOCOMO = 5;
    public static final int JENOBA = 6;
    public static final int NIPPON_GPS_DATA_SERVICE = 7;
    public static final int TERASAT_JAPAN = 8;
    public static final int RCV_SELF_CASTER = 9;

    public static final int VRSC_CLAS  = 21;
    public static final int VRSC_MADOCA  = 22;


    /**
     * Switch for a fixed GGA position. Whether it and the PREF_GRP_VRS_POS group are enabled
     * depends on the GGA mode and the caster type.
     */
    protected SwitchPreference fusevrs;
    protected ListPreference fgga;
    protected EditTextPreference m_port;
    protected EditTextPreference m_lat;
    protected EditTextPreference m_lon;
    protected ListPreference fntripType;
    protected Preference m_mt;

    protected EditTextPreference m_passwd;
    protected EditTextPreference m_host;

    protected EditTextPreference m_user;


    /**
     * Read once in onCreatePreferences and compared against mount point names when the fragment
     * unbinds.
     */
    protected String m_ssid;
    protected String m_wifipasswd;
    /**
     * Loaded from PREF_NTRIP_SRV_ON_WIFI. When true, setSendGgaEnable keeps the fixed-position
     * switch disabled whatever the GGA mode is.
     */
    protected boolean m_isNtripOnReceiver = false;
    protected Preference m_ntrip;
    /**
     * The GGA value must be an integer string, or parseInt throws. A fixed position is allowed
     * only when GGA sending is on and NTRIP does not run on the receiver. For example, "11" with
     * m_isNtripOnReceiver false enables the switch, and "0" disables and unchecks it. setChecked
     * does not call the change listener, so the group's enabled state is re-read from the switch
     * at the end.
     */
    private void setSendGgaEnable(String value) {
        boolean isEnable = Integer.parseInt(value) == 0 ? false : true;
        boolean isVrs = false;
        if(!m_isNtripOnReceiver && isEnable == true){
            isVrs = true;
        }
        Preference gng_pos = findPreference("PREF_VRS_FIX_POS");
        gng_pos.setEnabled(isVrs);
        if(isVrs==false){
            fusevrs.setChecked(false);
        }
        gng_pos = findPreference("PREF_GRP_VRS_POS");
        gng_pos.setEnabled(fusevrs.isChecked());
    }

    /**
     * Uses the first entry of the configuration's locale list on API 24 and above, and the older
     * single locale field below that.
     */
    private  Locale getCurrentLocale(Context context){
        int version = Build.VERSION.SDK_INT;
        if(version >= Build.VERSION_CODES.N){

            return context.getResources().getConfiguration().getLocales().get(0);
        }
        else{

            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * Builds the one-line connection summary for the parent screen.
     */
    public static class SummaryProviderForParent extends PreferenceSummaryBase {

        public SummaryProviderForParent(String defaultString) {
            super(defaultString);
        }

        /**
         * Reads the default shared preferences file, the package name plus "_preferences", so it
         * works from a Context alone without this fragment. With an empty user, host "h", default
         * port and mount "MP", it yields "h:2101/MP <position label> GGA:<gga label>". The labels
         * come from the value and label arrays via getListValue.
         */
        public static String getSummary(Context context){

            SharedPreferences spref = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE );
            String user = PrefsReader.getString(spref, "PREF_NTRIP_USERNAME", "");
            // The "@" separator is added only when a user name exists, so an empty user gives no
            // stray "@".
            if(!user.equals("")){
                user += "@";
            }

            String summary = user + PrefsReader.getString(spref, "PREF_NTRIP_HOST", "");
            summary += ":" + PrefsReader.getString(spref, "PREF_NTRIP_PORT", "2101") + "/";
            summary += PrefsReader.getString(spref, "PREF_NTRIP_MOUNTPOINT", "") + " ";




            summary += PreferenceSummaryBase.getListValue(context, "PREF_STATION_POS_INFO", "3", R.array.positionInfoValues, R.array.positionInfo) + " ";
            summary += "GGA:";
            summary += PreferenceSummaryBase.getListValue(context, "PREF_NTRIP_SEND_GGA", "0", R.array.ntripGGAValues, R.array.ntripGGA);
            // Trimming drops the trailing space left when the GGA label is empty.
            summary = summary.trim();
            if(summary.equals("")){
                summary = "<Do not output>";
            }
            return summary;
        }

        @Override
        public CharSequence provideSummary(Preference preference) {
            // Recomputed on every call, so the summary follows preference changes made anywhere in
            // the app.
            String summary = PrefFragmentNtripCltBase.SummaryProviderForParent.getSummary(preference.getContext());
            if(m_defaultText.equals("")){
                return summary;
            }

            // When m_defaultText is non-empty, it goes on its own line above the connection
            // summary.
            StringBuilder sb = new StringBuilder();
            sb.append(m_defaultText);
            sb.append("\n");
            sb.append(summary);
            return sb.toString();
        }
    }

    /**
     * The mount point row is a plain Preference with no editor of its own, so the value is written
     * to shared preferences directly and the summary is set by hand. commit() is synchronous, so
     * validationFailMessage reads the new value right away.
     */
    private void setMountPoint(String mnt){
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("PREF_NTRIP_MOUNTPOINT", mnt);
        editor.commit();
        m_mt.setSummary(mnt);
    }



    /**
     * onPreferenceChange passes its result through for VRSC_MADOCA. A false result rejects the
     * type change, and the stored type stays as it was.
     */
    public  boolean MadocaValidate(int val, String name) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is bound to the view lifecycle owner, so it is removed when the fragment's
        // view is destroyed.
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), new androidx.activity.OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // An empty message means every check passed. Otherwise a toast is shown
                        // and back is consumed, so the user stays on the screen.
                        String message = validationFailMessage();
                        if(!message.equals("")){
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                        else{
                            // Disabling this callback before re-dispatching back lets the next
                            // handler or the default behaviour run, instead of looping into this
                            // method again.
                            setEnabled(false);
                            requireActivity().getOnBackPressedDispatcher().onBackPressed();
                        }
                    }
                });
    }


    /**
     * Checks run in a fixed order, and the first failure's message is returned. Lat and lon are
     * checked only when the fixed position is on, and only the exact text "0" counts as unset, so
     * "0.0" passes. The host needs at least one dot. The port must be non-empty and not "0". The
     * mount point is read from shared preferences because m_mt holds no value of its own.
     */
    private String validationFailMessage(){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String msg = "";
        if(fusevrs.isChecked()){
            if(m_lat.getText()==null || m_lon.getText()==null || m_lat.getText().equals("0") || m_lon.getText().equals("0")){
                return getContext().getString(R.string.pref_err_gga);
            }
        }
        if(m_host.getText()==null || m_host.getText() == null || m_host.getText().equals("") || m_host.getText().indexOf(".") < 0 ){
            return getContext().getString(R.string.pref_err_host);
        }
        if(m_port.getText()==null || m_port.getText().equals("") || m_port.getText().equals("0")){
            return getContext().getString(R.string.pref_err_port);
        }
        if(PrefsReader.getString(pref, "PREF_NTRIP_MOUNTPOINT", "").equals("")){
            return getContext().getString(R.string.pref_err_mt);
        }
        return msg;
    }



    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The layout must be inflated before any findPreference call below, or those calls return
        // null.
        setPreferencesFromResource(R.xml.pref_ntrip_client, rootKey);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        PreferenceScreen ntripsrv = getPreferenceScreen();

        ntripsrv.setIconSpaceReserved(false);

        m_ntrip = findPreference("PREF_GRP_NTIRP_CLT");

        // Only the type, GGA and fixed-position preferences get this fragment as change listener.
        // The mount point gets it as click listener further down.
        fntripType = (ListPreference) findPreference("PREF_NTRIP_CLIENT_HOST_TYPE");
        fntripType.setOnPreferenceChangeListener(this);

        m_host = (EditTextPreference) findPreference("PREF_NTRIP_HOST");
        PrefsReader.setTextInput(m_host);

        m_port = (EditTextPreference) findPreference("PREF_NTRIP_PORT");
        PrefsReader.setNumberInput(m_port);

        m_mt =  findPreference("PREF_NTRIP_MOUNTPOINT");


        // The mount point row shows its stored value as its summary. onPreferenceClick later reads
        // that summary back to prefill the dialog.
        m_mt.setSummary(pref.getString("PREF_NTRIP_MOUNTPOINT",""));

        m_user = (EditTextPreference) findPreference("PREF_NTRIP_USERNAME");
        PrefsReader.setTextInput(m_user);

        m_passwd = (EditTextPreference) findPreference("PREF_NTRIP_PASSWORD");

        m_passwd.setOnBindEditTextListener(new EditTextBinder(8));

        MaskedSummaryProvider maskedSummaryProvider = new MaskedSummaryProvider("", "");
        m_passwd.setSummaryProvider(maskedSummaryProvider);

        fgga = (ListPreference) findPreference("PREF_NTRIP_SEND_GGA");
        fgga.setOnPreferenceChangeListener(this);

        fusevrs = (SwitchPreference) findPreference("PREF_VRS_FIX_POS");
        fusevrs.setOnPreferenceChangeListener(this);


        // The receiver-side flag and the Wi-Fi values are taken once here, so later edits on other
        // screens are not seen until the fragment is recreated.
        m_isNtripOnReceiver =PrefsReader.getBoolean(pref, "PREF_NTRIP_SRV_ON_WIFI", false);

        m_ssid = PrefsReader.getString(pref, "PREF_WIFI_SSID", "");
        m_wifipasswd = PrefsReader.getString(pref, "PREF_WIFI_PASSWD", "");

        m_mt =  findPreference("PREF_NTRIP_MOUNTPOINT");
        m_mt.setOnPreferenceClickListener(this);

        // ウェイポイントを選択して固定位置を取得
        findPreference("PREF_TMODE_FROM_WP").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the data activity in mode 1003 to pick a waypoint. The result comes back
                // in onActivityResult under request code 1253.
                Intent intent = new Intent(getContext(), jp.garmerix.drgps.DataActivity.class);
                intent.putExtra("mode",  1003);
                startActivityForResult(intent, 1253);
                return false;
            }
        });







        m_lat = (EditTextPreference) findPreference("PREF_VRS_POS_LAT");
        PrefsReader.setDecimalInput(m_lat);

        m_lon = (EditTextPreference) findPreference("PREF_VRS_POS_LON");
        PrefsReader.setDecimalInput(m_lon);

        EditTextPreference  vrs = (EditTextPreference) findPreference("PREF_VRS_POS_HEIGHT");
        PrefsReader.setDecimalInput(vrs);

        // Replays the current values through the listener to set the initial enabled states. The
        // type goes last so its locks win. A null GGA value becomes "0". Old and new types are
        // equal here, so no field is cleared, but fixed hosts and ports are rewritten.
        onPreferenceChange(fgga, fgga.getValue());
        onPreferenceChange(fusevrs, fusevrs.isChecked());
        onPreferenceChange(fntripType, fntripType.getValue());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the waypoint request is handled, and resultCode is not checked. A missing extra,
        // such as on cancel, leaves the fields untouched.
        if(1253 == requestCode){
            if(data!=null && data.hasExtra("Waypoint")) {
                Waypoint wp = new Waypoint();
                EditTextPreference EditTextFloat = (EditTextPreference) findPreference("PREF_VRS_POS_LAT");
                EditTextPreference elev = (EditTextPreference) findPreference("PREF_VRS_POS_HEIGHT");
                EditTextPreference vrs = (EditTextPreference) findPreference("PREF_VRS_POS_LON");


                try {
                    String strWp = data.getStringExtra("Waypoint");

                    // The extra holds an XML element, which is parsed into a DOM so
                    // Waypoint.readElement can fill lat, lon, ele and geoidHeight.
                    InputSource is = new InputSource(new StringReader(strWp));
                    DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
                    Document doc = null;
                    DocumentBuilder builder = dbfactory.newDocumentBuilder();
                    doc = builder.parse(is);
                    Element root = doc.getDocumentElement();

                    wp.readElement(root);

                    // Locale.US keeps a dot as the decimal separator whatever the device locale
                    // is, so the numbers parse back the same way.
                    EditTextFloat.setText(String.format(Locale.US, "%.10f", wp.lat));
                    vrs.setText(String.format(Locale.US, "%.10f", wp.lon));
                    // The stored height is elevation plus geoid height. For example, ele 30.5 and
                    // geoidHeight 36.7 give "67.2000". Any parse or read error is shown as a
                    // toast, and the fields are left partly or not at all updated.
                    elev.setText(String.format(Locale.US, "%.4f", wp.ele + wp.geoidHeight));

                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // A null value, as when the list has no selection yet, is treated as GGA off.
        if(preference ==  fgga){
            String value = newValue == null ? "0" : (String)newValue;
            setSendGgaEnable(value);
        }

        if(preference == fusevrs){

            // Only the fixed-position group follows the switch. Whether the switch itself is
            // allowed is decided in setSendGgaEnable.
            boolean value = (boolean)newValue;

            Preference gng_pos = findPreference("PREF_GRP_VRS_POS");
            gng_pos.setEnabled(value);

        }

        if(preference == fntripType){


            // This listener runs before the new value is stored, so fntripType.getValue() below
            // still returns the previous type. That is how type_change is detected, and why the
            // replay at creation sees no change.
            String  strtype = (String)newValue;
            int type = NumberParser.toInt(strtype);
            if(type == VRSC_MADOCA && !MadocaValidate(0, strtype)) {
                return false;
            }

            int old_type = NumberParser.toInt(fntripType.getValue());
            //true:変更 false:変更なし
            boolean type_change = old_type == type ? false : true;


            // These four types point at a fixed local address and port, and every other field is
            // locked.
            boolean isRtkLib = type == RCV_SELF_CASTER || type == VRSC_RTCM || type == VRSC_CLAS || type ==  VRSC_MADOCA;

            if(isRtkLib) {

                m_host.setText("192.168.4.1");
                m_port.setText("2101");

                // The mount point and credentials are reset only on a real type change, so
                // reopening the screen keeps what was stored. Example: switching from OTHER to
                // VRSC_CLAS sets the mount point to "RAW_L6D" and blanks user and password.
                if(type_change){

                    String strMt="";
                    switch (type) {
                        case VRSC_RTCM:
                            strMt = "VRSC";
                            break;
                        case VRSC_CLAS:
                            strMt = "RAW_L6D";
                            break;
                        case VRSC_MADOCA:
                            strMt = "RAW_L6E";
                            break;
                        case RCV_SELF_CASTER:
                            strMt = "RTCM3";
                            break;
                    }
                    if(!strMt.equals("")) setMountPoint(strMt);

                    m_user.setText("");
                    m_passwd.setText("");
                }
                // GGA is forced off and the fixed position unchecked, so setSendGgaEnable at the
                // end disables the position switch as well.
                fgga.setValue("0");
                fusevrs.setChecked(false);
                m_host.setEnabled(false);
                m_port.setEnabled(false);
                m_user.setEnabled(false);
                m_passwd.setEnabled(false);
                fgga.setEnabled(false);
                fusevrs.setEnabled(false);
            }else{
                // For this caster, only the password stays editable. GGA is locked here and set
                // from the mount point name in the mount point dialog.
                if (type == DROGGER_NTRIP_CASTER) {
                    m_host.setText("ntrip1.caster.example");
                    m_port.setText("2101");
                    if (type_change) {
                        fgga.setValue("0");
                        m_user.setText("");
                        setMountPoint("");
                        m_passwd.setText("");
                    }
                    m_host.setEnabled(false);
                    m_port.setEnabled(false);
                    m_user.setEnabled(false);
                    m_passwd.setEnabled(true);
                    fgga.setEnabled(false);
                    fusevrs.setChecked(false);
                    fusevrs.setEnabled(true);
                }
                else if (type == RTK2GO){
                    // The password is cleared on every pass, not only on a change, and stays
                    // locked, while the user name stays editable.
                    m_host.setText("rtk2go.com");
                    m_port.setText("2101");
                    m_passwd.setText("");
                    if (type_change) {
                        fgga.setValue("0");
                        m_user.setText("");
                        setMountPoint("");
                    }
                    m_host.setEnabled(false);
                    m_port.setEnabled(false);
                    m_user.setEnabled(true);
                    m_passwd.setEnabled(false);
                    fgga.setEnabled(true);
                    fusevrs.setChecked(false);
                    fusevrs.setEnabled(true);
                }
                else{
                    // OTHER only unlocks every field and writes no value, so whatever was entered
                    // before is kept.
                    if (type == OTHER) {
                        fusevrs.setEnabled(true);
                        m_host.setEnabled(true);
                        m_port.setEnabled(true);
                        m_user.setEnabled(true);
                        m_passwd.setEnabled(true);
                        fgga.setEnabled(true);

                    }else{
                        // The remaining provider types keep the port as it is, but clear the host,
                        // mount point and credentials when the type changes.
                        if (type_change){
                            m_host.setText("");
                            setMountPoint("");
                            m_user.setText("");
                            m_passwd.setText("");
                        }
                        fgga.setEnabled(true);
                        fusevrs.setEnabled(true);

                        if (type != OTHER) {
                            // These providers always get GGA mode "11", locked against editing.
                            fgga.setValue("11");
                            fgga.setEnabled(false);
                        }
                        m_host.setEnabled(true);
                        m_port.setEnabled(true);
                        m_user.setEnabled(true);
                        m_passwd.setEnabled(true);
                    }
                }
            }
            // Programmatic setValue and setChecked calls do not invoke this listener, so the
            // GGA-dependent states are recomputed from the value now stored.
            setSendGgaEnable(fgga.getValue());

        }
        return true;
    }



    @Override
    public boolean onPreferenceClick(Preference preference) {


        // The type is captured when the dialog opens, so the OK handler and list button act on
        // that type even if it changes later.
        final int Provider = NumberParser.toInt(fntripType.getValue());

        final LayoutInflater factory = LayoutInflater.from(getActivity());
        final View view = factory.inflate(R.layout.mountpoint_select_dialog, null, false);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);

        builder.setTitle(getString(R.string.pref_mount_point_title));
        builder.setView(view);
        final EditText edt = (EditText)view.findViewById(R.id.edtMaountPoint);

        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The text is saved as entered, empty included. Choosing from the list only fills
                // this field, and nothing is stored until OK is pressed.
                String mount =  edt.getText().toString();
                setMountPoint(mount);
                // For this caster, a mount point starting with "NEAR-" sets GGA to "1" and any
                // other sets "0". This is the only place its locked GGA value changes.
                if(Provider == DROGGER_NTRIP_CASTER) {
                    String stream = mount.indexOf("NEAR-") == 0 ? "1" : "0";
                    fgga.setValue(stream);
                }
            }
        });


        final Dialog dlg = builder.create();
        // The prefill comes from the summary that setMountPoint keeps in step with the stored
        // value.
        final CharSequence mount =  m_mt.getSummary();
        edt.setText(mount);

        // Forces the soft keyboard to show once the field gains focus, since requestFocus runs
        // after the dialog is shown.
        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        Button btn = (Button)view.findViewById(R.id.button);
        // The list button is shown only for the five types that have a mount point source below.
        // For any other type it is hidden.
        if(fntripType == null || !(Provider == DROGGER_NTRIP_CASTER || Provider == JENOBA || Provider == SOFTBANK || Provider == TERASAT_JAPAN || Provider == NIPPON_GPS_DATA_SERVICE )){
            btn.setVisibility(View.GONE);
        }else{
            final int fProvider = Provider;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final View view2 = factory.inflate(R.layout.bt_devaice_list_dialog, null, false);
                    final AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity(), 0);
                    builder2.setView(view2);


                    final ListView list = (ListView) view2.findViewById(R.id.list);
                    final ArrayAdapter<String> adapter = new  ArrayAdapter<String>(getActivity(),R.layout.spinner_dropdown_item);
                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

                    builder2.setTitle("Mount point List");
                    builder2.setMessage("Select Mount point");

                    // This caster's list is built from bonded Bluetooth devices. The other four
                    // use fixed lists from MountPointLists.
                    if(fProvider == DROGGER_NTRIP_CASTER){
                        addMtFromBluetoothDevice(adapter);
                    }
                    else if(fProvider== JENOBA){
                        adapter.addAll(MountPointLists.jenobaMountPoints);
                    }
                    else if(fProvider== SOFTBANK){
                        adapter.addAll(MountPointLists.softbankMountPoints);
                    }
                    else if(fProvider== TERASAT_JAPAN){
                        adapter.addAll(MountPointLists.terasatJapanMountPoints);
                    }
                    else if(fProvider== NIPPON_GPS_DATA_SERVICE){
                        adapter.addAll(MountPointLists.nipponGpsDataServiceMountPoints);
                    }

                    list.setAdapter(adapter);

                    final Dialog d = builder2.create();
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String val = adapter.getItem(position);

                            // Receiver entries look like "12789ABC (name)". Splitting on spaces
                            // and keeping the first of exactly two parts leaves "12789ABC". A
                            // "NEAR-" entry has one part and is used as it is.
                            if(fProvider == DROGGER_NTRIP_CASTER){
                                String vals[] = val.split(" ");
                                if(vals.length == 2){
                                    val = vals[0];
                                }
                            }
                            edt.setText(val);
                            edt.setSelection(val.length());
                            d.dismiss();
                        }
                    });
                    // The list dialog opens over the mount point dialog and is dismissed on
                    // selection, which returns focus to the text field.
                    d.show();
                }
            });
        }

        dlg.show();
        edt.requestFocus();
        return true;
    }

    /**
     * When the device has no Bluetooth adapter, nothing is added and the list stays empty.
     */
    private void addMtFromBluetoothDevice(ArrayAdapter<String> adapter) {
        BluetoothAdapter btAda = BluetoothAdapter.getDefaultAdapter();
        if(btAda != null){
            String scan = "";
            Set<BluetoothDevice> devices = btAda.getBondedDevices();
            // The three "NEAR-" entries come first, ahead of any receiver entries. Picking one
            // sets GGA to "1" in the OK handler.
            adapter.add("NEAR-ALL");
            adapter.add("NEAR-FIXED");
            adapter.add("NEAR-TRUST");

            for (BluetoothDevice device : devices) {
                // Bonded devices whose name contains one of these receiver tags are listed; the
                // address characters 0-1, 9-10, 12-13 and 15-16 are parsed as hex and printed as
                // four uppercase hex pairs, then " (name)" is appended. Example: address
                // 12:34:56:78:9A:BC gives "12789ABC (name)". Devices without a name are
                // skipped.
                String name = device.getName();
                if (name == null) {
                    continue;
                }
                if (name.indexOf("DG-PRO1RW") >= 0
                        || name.indexOf("RWS.") >= 0
                        || name.indexOf("RZS.D") >= 0
                        || name.indexOf("RZS.DC") >= 0){

                    int a1,a2,a3,a4;
                    a1 = Integer.parseInt(device.getAddress().substring(0,2),16);
                    a2 = Integer.parseInt(device.getAddress().substring(9,11),16);
                    a3 = Integer.parseInt(device.getAddress().substring(12,14),16);
                    a4 = Integer.parseInt(device.getAddress().substring(15,17),16);
                    scan = String.format("%02X%02X%02X%02X",a1,a2,a3,a4);
                    scan += " ("+name+")";
                    adapter.add(scan);
                }
            }
        }
    }
    /**
     * Runs when the preferences are unbound from the screen, and writes settings other screens
     * depend on, based on the caster type left selected. A null fntripType skips the type-based
     * writes.
     */
    @Override
    public void onUnbindPreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if(fntripType != null ){

            SharedPreferences.Editor editor = pref.edit();
            int ntype = NumberParser.toInt(fntripType.getValue());
            // For the receiver-hosted types, the receiver-side NTRIP flag copies
            // ReceiverSettings.isRtkReceiverType.
            boolean isRcvTcp =ReceiverSettings.isRtkReceiverType(pref);
            // Self-caster mode selects network type "0" with DHCP, clears any static address, mask
            // and gateway, and sets station position info "3".
            if(ntype == RCV_SELF_CASTER){
                editor.putBoolean("PREF_NTRIP_SRV_ON_WIFI",isRcvTcp);
                editor.putString("PREF_NETWORK_TYPE","0");
                editor.putBoolean("PREF_WIFI_DHCP",true);
                editor.putString("PREF_WIFI_IP_ADDR","");
                editor.putString("PREF_WIFI_IP_MASK","");
                editor.putString("PREF_WIFI_GATEWAY","");
                editor.putString("PREF_STATION_POS_INFO","3");
                editor.commit();
            }else if(ntype == VRSC_RTCM || ntype == VRSC_CLAS|| ntype == VRSC_MADOCA){
                editor.putBoolean("PREF_NTRIP_SRV_ON_WIFI",isRcvTcp);
                editor.putString("PREF_NTRIP_MOUNTPOINT","VRSC");
                if(ntype == VRSC_RTCM && m_ssid.indexOf("VRSC") == -1) {
                    editor.putString("PREF_NTRIP_MOUNTPOINT", "VRSC");
                }
                if(ntype == VRSC_CLAS && m_ssid.indexOf("RAW_L6D") == -1) {
                    editor.putString("PREF_NTRIP_MOUNTPOINT", "RAW_L6D");
                }
                if(ntype == VRSC_MADOCA && m_ssid.indexOf("RAW_L6D") == -1) {
                    editor.putString("PREF_NTRIP_MOUNTPOINT", "RAW_L6E");
                }
                // The VRSC types also fix the receiver's Wi-Fi credentials and DHCP, and set
                // station position info "1".
                editor.putString("PREF_NETWORK_TYPE","0");
                editor.putString("PREF_WIFI_SSID", "VRSC");
                editor.putString("PREF_WIFI_PASSWD", "12345678");
                editor.putBoolean("PREF_WIFI_DHCP",true);
                editor.putString("PREF_WIFI_IP_ADDR","");
                editor.putString("PREF_WIFI_IP_MASK","");
                editor.putString("PREF_WIFI_GATEWAY","");
                editor.putString("PREF_STATION_POS_INFO","1");
                 editor.commit();
            }
            else if(ntype== JENOBA || ntype==NIPPON_GPS_DATA_SERVICE || ntype== TERASAT_JAPAN || ntype== SOFTBANK || ntype== DOCOMO){
                editor.putBoolean("PREF_GNSS_GLONASS",true);
                editor.putString("PREF_STATION_POS_INFO","0");
                editor.commit();
            }
            else{
                editor.putString("PREF_STATION_POS_INFO","3");
                editor.commit();
            }
        }
        // Runs after the type block, so an active fixed position overrides the receiver-side NTRIP
        // flag written above.
        if(fusevrs != null && fusevrs.isChecked()){
            Locale locale = getCurrentLocale(getActivity());
            // Only when the device locale's country is "JP" is the local geoid switched on, and
            // the grid download starts if it is not installed yet.
            if(locale.getCountry().equals("JP")) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("PREF_USE_JPN_GEOID",true);
                editor.commit();
                if (!GeoidGrid.isInstalled(getActivity())) {
                    GeoidDownloader d = new GeoidDownloader();
                    d.start2(getActivity(), null);
                }
            }

            // A fixed GGA position needs NTRIP to run in the app, so the receiver-side server flag
            // is cleared, whatever the type block wrote.
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("PREF_NTRIP_SRV_ON_WIFI",false);
            editor.commit();
        }
    }
}
