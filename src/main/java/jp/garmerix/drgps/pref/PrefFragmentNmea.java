/*
 * Screen for the NMEA output settings, showing or hiding options for the receiver type read from
 * SharedPreferences. onCreatePreferences inflates the XML and registers the fragment as change
 * listener on the output switches and the TCP server-type list, then feeds each current value
 * through onPreferenceChange once so the first layout matches the stored settings.
 * onPreferenceChange turns the value into a flag (swt), lets setEnabedByReceiverType rebuild
 * visibility, entries and forced values, then shows or hides the detail rows of the changed
 * option. The field m_useNewSettings carries the new-firmware choice between those calls.
 * SummaryProviderForParent builds a text summary of all outputs straight from the stored values.
 */
package jp.garmerix.drgps.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import app.bt.ReceiverSettings;

import java.util.Set;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.PreferenceSummaryBase;
import jp.garmerix.library.pref.MaskedSummaryProvider;

import app.tiles.NumberParser;

import prefs.PrefsReader;

public class PrefFragmentNmea extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    /**
     * Chooses between the older message lists and the newer ones with per-output message lists;
     * forced true for rwsDc receivers, otherwise copied from the new-firmware switch only when
     * that switch itself is the changed preference on an RTK receiver.
     */
    private boolean m_useNewSettings = false;
    private SwitchPreference fsd;
    private ListPreference ftcp;
    private SwitchPreference fusb;
    private SwitchPreference fusbext;
    private SwitchPreference ftcpAnd;
    private SwitchPreference fuseNewFW;
    private SwitchPreference swTcpOnReceiver;
    private PreferenceCategory fMessageType;

    /**
     * Gives view models made through this fragment an empty CreationExtras instead of the
     * fragment's defaults.
     */
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come first: every findPreference call below needs the inflated hierarchy.
        setPreferencesFromResource(R.xml.pref_nmea, rootKey);


        fMessageType = (PreferenceCategory) findPreference("PREF_GRP_MSGTYPE");

        fuseNewFW = (SwitchPreference) findPreference("FIRM_DATA_SERVICE_NEW_FIRM");
        fuseNewFW.setOnPreferenceChangeListener(this);
        // The new-firmware switch is synced first because this call sets m_useNewSettings, which
        // the later initial calls read when they decide which message lists to show.
        onPreferenceChange(fuseNewFW, fuseNewFW.isChecked());

        ftcp = (ListPreference) findPreference("PREF_TCP_SRV_TYPE");
        ftcp.setOnPreferenceChangeListener(this);
        // The list value is a String; onPreferenceChange parses it into the server type.
        onPreferenceChange(ftcp, ftcp.getValue());

        ftcpAnd = (SwitchPreference) findPreference("PREF_DATA_SERVICE_USE_TCP_AND");
        ftcpAnd.setOnPreferenceChangeListener(this);
        onPreferenceChange(ftcpAnd, ftcpAnd.isChecked());

        fusb = (SwitchPreference) findPreference("PREF_DATA_SERVICE_USE_USB");
        fusb.setOnPreferenceChangeListener(this);
        onPreferenceChange(fusb, fusb.isChecked());

        fusbext = (SwitchPreference) findPreference("PREF_DATA_SERVICE_USE_USB_EXT");
        fusbext.setOnPreferenceChangeListener(this);
        onPreferenceChange(fusbext, fusbext.isChecked());

        fsd = (SwitchPreference) findPreference("PREF_DATA_SERVICE_MSGLOG_SD");
        // No initial call here; setEnabedByReceiverType already hides and unchecks this switch on
        // every pass.
        fsd.setOnPreferenceChangeListener(this);




        MultiSelectListPreference fmsgs = (MultiSelectListPreference) findPreference("PREF_MSGS_TCP");
        MultiSelectListPreference fmsgsSd = (MultiSelectListPreference) findPreference("PREF_MSGS_SD");
        MultiSelectListPreference fmsgsSerial = (MultiSelectListPreference) findPreference("PREF_MSGS_SERIAL");
        MultiSelectListPreference fbtMsg = (MultiSelectListPreference) findPreference("PREF_MSGS_BT");
        fmsgs.setSummaryProvider(
                new MaskedSummaryProvider("",""));
        fmsgsSd.setSummaryProvider(
                new MaskedSummaryProvider("",""));
        fmsgsSerial.setSummaryProvider(
                new MaskedSummaryProvider("",""));
        fbtMsg.setSummaryProvider(
                new MaskedSummaryProvider("",""));
        PrefsReader.setupPortPreference((EditTextPreference) findPreference("PREF_DATA_TCP_PORT"));
        PrefsReader.setupHostPreference((EditTextPreference) findPreference("PREF_DATA_HOST_ADDR"));

    }

    @Override
    public void onUnbindPreferences() {
        // On unbind, PREF_MOVING_BASE_ROLE is reset to "0" when it is not 64 and swTcpOnReceiver
        // exists and is checked; commit() writes synchronously before the screen goes away.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int movingBaseRole = NumberParser.parseInt(prefs.getString("PREF_MOVING_BASE_ROLE", "0"));
        if (movingBaseRole != 64){
            if (swTcpOnReceiver != null && swTcpOnReceiver.isChecked()) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("PREF_MOVING_BASE_ROLE", "0");
                editor.commit();
            }
        }
    }

    /**
     * Re-reads the receiver type from prefs on each call; preference and swt only matter for
     * updating m_useNewSettings when the new-firmware switch is the one changing.
     */
    public void setEnabedByReceiverType(SharedPreferences prefs, Preference preference, boolean swt){
        boolean rtk = ReceiverSettings.isRtkReceiverType(prefs);

        // Flags have precedence: RTK beats DG Pro1 RW, which beats plain DG Pro1, so a receiver
        // reported as both RTK and RW counts only as RTK.
        boolean dgproRw = (ReceiverSettings.isDgPro1RwReceiver(prefs) && !rtk);
        boolean dgpro1 = (ReceiverSettings.isDgPro1Receiver(prefs) && !dgproRw && !rtk);
        boolean rwsDc = ReceiverSettings.isRwsReceiver(prefs);
        boolean rzdD = ReceiverSettings.isRwsDcReceiver(prefs) || ReceiverSettings.isRzsDReceiver(prefs);
        boolean rzd7 = ReceiverSettings.isRzsDReceiver(prefs);

        boolean usbHost = usbHostSupport();



        SwitchPreference fusb = (SwitchPreference) findPreference("PREF_DATA_SERVICE_USE_USB");
        // Without the USB host system feature the USB switch is disabled and also unchecked, so no
        // stored true value survives.
        fusb.setEnabled(usbHost);
        if (!usbHost){
            fusb.setChecked(false);
        }

        SwitchPreference fuseNewFW = (SwitchPreference) findPreference("FIRM_DATA_SERVICE_NEW_FIRM");
        if(!rwsDc){
            fuseNewFW.setVisible(rtk);
            if(!rtk){
                fuseNewFW.setChecked(false);
            }else{
                // swt is used instead of isChecked() because, when called from the listener, the
                // switch has not yet stored the incoming value.
                if(preference == fuseNewFW){
                    m_useNewSettings = swt;
                }
            }
        }else{
            fuseNewFW.setVisible(false);
            m_useNewSettings = true;
        }

        MultiSelectListPreference fMessages = (MultiSelectListPreference) findPreference("PREF_MSGS_BT");
        if(fMessages != null){
            // With old settings and neither DG Pro1 variant, the Bluetooth entries are left as
            // they were.
            if(!m_useNewSettings){
                if(dgpro1){
                    fMessages.setEntries(R.array.msgsPro1S);
                    fMessages.setEntryValues(R.array.msgsValues);
                }else if(dgproRw){
                    fMessages.setEntries(R.array.msgsRW);
                    fMessages.setEntryValues(R.array.msgsRWValues);
                }
            }else{
                // rzd7 swaps in the Mx5 entry arrays; the same pattern repeats for the other lists
                // below.
                fMessages.setEntries(rzd7?R.array.msgsMx5:R.array.msgs);
                fMessages.setEntryValues(rzd7?R.array.msgsValuesMx5:R.array.msgsValues);
            }
        }

        Preference fReceiver = (Preference) findPreference("PREF_GRP_MSG_PNRECEIVER");
        ListPreference prefSrvType = (ListPreference) findPreference("PREF_TCP_SRV_TYPE");   // TCP server type

        SwitchPreference fusbExt = (SwitchPreference) findPreference("PREF_DATA_SERVICE_USE_USB_EXT");
        SwitchPreference fsd = (SwitchPreference) findPreference("PREF_DATA_SERVICE_MSGLOG_SD");

        MultiSelectListPreference fmsgs = (MultiSelectListPreference) findPreference("PREF_MSGS_TCP");
        MultiSelectListPreference fmsgsSd = (MultiSelectListPreference) findPreference("PREF_MSGS_SD");
        MultiSelectListPreference fmsgsSerial = (MultiSelectListPreference) findPreference("PREF_MSGS_SERIAL");

        fReceiver.setVisible(rtk);
        prefSrvType.setVisible(rtk);
        fusbExt.setVisible(rtk);
        fsd.setVisible(false);

        if(!rtk){
            // Non-RTK receivers have the server type forced to "0" and external serial turned off,
            // so hidden options cannot stay active.
            prefSrvType.setValue("0");//tcp server type
            fusbExt.setChecked(false);
        }

        fsd.setChecked(false);

        // During a change of the server-type list, getValue() still returns the old value;
        // onPreferenceChange then corrects this visibility using the new value.
        fmsgs.setVisible(m_useNewSettings && NumberParser.parseInt(prefSrvType.getValue()) > 0);
        fmsgsSd.setVisible(false);
        // For the external-serial switch, onPreferenceChange likewise overrides this with the
        // incoming value.
        fmsgsSerial.setVisible(rtk && fusbExt.isChecked());

        Preference fmsgType = findPreference("PREF_MSGS_SD");

        fmsgType.setVisible(false);

        if(!m_useNewSettings){
            String title = fMessages.getContext().getString(R.string.pref_msg_sel_title);
            if (!TextUtils.equals(title, fMessages.getTitle())) {
                fMessages.setTitle(title);
            }
            fMessages.setDialogTitle(fMessages.getContext().getString(R.string.pref_msg_sel_title));

            fMessageType.setVisible(true);
        }else{
            String title = "Bluetooth Message type";
            if (!TextUtils.equals(title, fMessages.getTitle())) {
                fMessages.setTitle(title);
            }
            fMessages.setDialogTitle("Bluetooth  Message type");

            if(!rwsDc){
                fmsgsSerial.setEntries(R.array.msgsExtSerial);
                fmsgsSerial.setEntryValues(R.array.msgsExtSerialValues);
                // Inside this branch m_useNewSettings is true, so fmsgs always receives
                // R.array.msgs and R.array.msgsValues.
                fmsgs.setEntries(m_useNewSettings?R.array.msgs:R.array.msgsExtSerial);
                fmsgs.setEntryValues(m_useNewSettings?R.array.msgsValues:R.array.msgsExtSerialValues);
            }else{
                fmsgsSerial.setEntries(rzd7?R.array.msgsMx5:R.array.msgs);
                fmsgsSerial.setEntryValues(rzd7?R.array.msgsValuesMx5:R.array.msgsValues);
                fmsgsSd.setEntries(rzd7?R.array.msgsMx5:R.array.msgs);
                fmsgsSd.setEntryValues(rzd7?R.array.msgsValuesMx5:R.array.msgsValues);
                fmsgs.setEntries(rzd7?R.array.msgsMx5:R.array.msgs);
                fmsgs.setEntryValues(rzd7?R.array.msgsValuesMx5:R.array.msgsValues);
            }
            // The message-type category appears only with the old settings, where the per-output
            // lists are hidden.
            fMessageType.setVisible(false);
        }

        Preference pBlueTooth = findPreference("PREF_MSGS_BT");
        // The bitwise | on booleans evaluates every operand and gives the same result as ||;
        // Bluetooth messages are editable only for RTK or either DG Pro1 variant.
        pBlueTooth.setEnabled(rtk | (dgpro1 | dgproRw));

        Preference pFormate = findPreference("PREF_NMEA_FORMATE_GRP");
        pFormate.setEnabled(rtk | (dgpro1 | dgproRw));

    }

    private boolean usbHostSupport()
    {
        // Needs an attached activity; getActivity() is dereferenced directly.
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean swt = true;
        int serverType = 0;

        if (preference == ftcp) {
            serverType = NumberParser.parseInt((String) value);
            swt = (serverType > 0);
        } else {
            // Every other registered preference is a SwitchPreference, whose value unboxes to
            // boolean here.
            swt = (boolean) value;
        }

        // Runs before the blocks below so their visibility, based on the incoming value, overrides
        // what this call derived from stored values.
        setEnabedByReceiverType(prefs, preference, swt);
        if (preference == ftcp) {
            findPreference("PREF_DATA_HOST_ADDR").setVisible(swt);
            findPreference("PREF_DATA_TCP_PORT").setVisible(swt);
            findPreference("PREF_MSGS_TCP").setVisible(m_useNewSettings && swt);

            EditTextPreference edtHostAddr = (EditTextPreference) findPreference("PREF_DATA_HOST_ADDR");   // TCP server address
            if (serverType == 2) {
                edtHostAddr.setText("0.0.0.0");
                edtHostAddr.setEnabled(false);
            } else {
                edtHostAddr.setEnabled(true);
            }
        }

        if (preference == ftcpAnd) {
            findPreference("PREF_DATA_HOST_ADDR_AND").setVisible(swt);
            findPreference("PREF_DATA_TCP_PORT_AND").setVisible(swt);
        }

        if (preference == fusbext) {
            findPreference("PREF_SERIAL_BAUDRATE_EXT").setVisible(swt);
            findPreference("PREF_SERIAL_DATABIT_EXT").setVisible(swt);
            findPreference("PREF_SERIAL_PARITY_EXT").setVisible(swt);
            findPreference("PREF_SERIAL_STOPBIT_EXT").setVisible(swt);
            findPreference("PREF_SERIAL_FLOWCONTROL_EXT").setVisible(swt);
            findPreference("PREF_MSGS_SERIAL").setVisible(m_useNewSettings && swt);
        }

        if (preference == fusb) {
            findPreference("PREF_SERIAL_BAUDRATE").setVisible(swt);
            findPreference("PREF_SERIAL_DATABIT").setVisible(swt);
            findPreference("PREF_SERIAL_PARITY").setVisible(swt);
            findPreference("PREF_SERIAL_STOPBIT").setVisible(swt);
            findPreference("PREF_SERIAL_FLOWCONTROL").setVisible(swt);
        }

        return true;
    }

    /**
     * Summary for a parent entry, built from the stored output settings rather than from the
     * preference it is attached to; segments are joined with the ideographic space U+3000.
     */
    public static class SummaryProviderForParent extends PreferenceSummaryBase {

        public SummaryProviderForParent(String label) {
            super(label);
        }

        /**
         * Reads the set from the package's default preferences file; each value is mapped to its
         * display name and only the text before the first U+3000 is kept. Names lacking that
         * separator, or starting with it, are skipped. A null or empty set gives "".
         */
        private String getMulitSelectPrefSummary(Context context, String prefKey, int valArrayId, int nameArrayId) {
            String ret = "";
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            Set<String> messages = pref.getStringSet(prefKey, null);
            if (messages != null && messages.size() > 0) {
                for (String msg : messages) {
                    if (ret == null) {
                        ret = "";
                    }
                    String sep = "\u3000";
                    String name = getListValue(context, msg, valArrayId, nameArrayId);
                    int sepIdx = name.indexOf(sep);
                    if (sepIdx > 0) {
                        ret += name.substring(0, sepIdx) + ", ";
                    }
                }

                if (ret == null || ret.equals("")) {
                    ret = "";
                } else {
                    // Removes the trailing ", " left by the loop, e.g. "GGA, RMC, " becomes "GGA,
                    // RMC"; order follows the set's iteration.
                    ret = ret.substring(0, ret.length() - 2);
                }

            }

            return ret;
        }

        @Override
        public CharSequence provideSummary(Preference preference) {


            Context context = preference.getContext();

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            String partV = "";

            boolean tcp_msg = false;
            boolean and_srv = false;
            boolean usb_srv = false;
            boolean msglog_and = false;

            final int tcpSrvType = PrefsReader.getInt(prefs, "PREF_TCP_SRV_TYPE", 0);
            // The TCP segment appears only for a server type above 0, matching the visibility rule
            // in onPreferenceChange.
            if (tcpSrvType > 0) {
                tcp_msg = true;
            }

            if (tcp_msg) {
                String addrPort = "";
                // The stored type value is mapped to its display name; the segment takes the form
                // "<type name>:<host>:<port> <messages>" followed by U+3000.
                partV = getListValue(context, PrefsReader.getString(prefs, "PREF_TCP_SRV_TYPE", "0"), R.array.tcp_service_type_values, R.array.tcp_service_types);
                addrPort += partV + ":";
                partV = PrefsReader.getString(prefs, "PREF_DATA_HOST_ADDR", "");
                addrPort += partV;

                // addrPort already ends with ":" at this point, so the port part is always
                // appended.
                if (!addrPort.equals("")) {
                    addrPort += ":";
                    addrPort += PrefsReader.getString(prefs, "PREF_DATA_TCP_PORT", "");
                    addrPort += " ";
                }

                String msgs = getMulitSelectPrefSummary(context, "PREF_MSGS_TCP", R.array.msgsValues, R.array.msgs);
                if (!msgs.equals("")) {
                    addrPort += msgs;
                }

                partV = addrPort;
                if (!partV.equals("")) {
                    partV += "\u3000";
                }
            } else {
                partV = "";
            }

            // and_srv is reused later for the second TCP output.
            and_srv = getBooleanValue(context, "PREF_DATA_SERVICE_USE_USB_EXT", false);
            if (and_srv) {
                String infoDataUsb = partV;
                // Gives "Serial:<baud>bps <messages>" appended after any TCP segment.
                infoDataUsb = infoDataUsb + "Serial";
                if (!infoDataUsb.equals("")) {
                    infoDataUsb += ":";
                    infoDataUsb += PrefsReader.getString(prefs, "PREF_SERIAL_BAUDRATE_EXT", "");
                    infoDataUsb += "bps ";
                }
                String msgs = getMulitSelectPrefSummary(context, "PREF_MSGS_SERIAL", R.array.msgsValues, R.array.msgs);
                if (!msgs.equals("")) {
                    infoDataUsb += msgs;
                }

                partV = infoDataUsb;
                if (!partV.equals("")) {
                    partV += "\u3000";
                }
            }

            // Snapshot of the text so far; the SD segment is appended to it.
            String infoDataUsb = partV;

            msglog_and = getBooleanValue(context, "PREF_DATA_SERVICE_MSGLOG_SD", false);
            if (msglog_and) {

                String title = "SD:";
                title = infoDataUsb + title;
                partV = title;
                String msgs = getMulitSelectPrefSummary(context, "PREF_MSGS_SD", R.array.msgsValues, R.array.msgs);
                if (!msgs.equals("")) {
                    partV += msgs;
                }

                if (!partV.equals("")) {
                    partV += "\u3000";
                }
            }

            and_srv = getBooleanValue(context, "PREF_DATA_SERVICE_USE_TCP_AND", false);
            if (and_srv) {
                String infoDataTcp = partV;

                // Gives "TcpAnd:<host>:<port>" followed by U+3000.
                String title = "TcpAnd:";

                partV = infoDataTcp + title;
                partV += PrefsReader.getString(prefs, "PREF_DATA_HOST_ADDR_AND", "");
                if (!partV.equals("")) {
                    partV += ":";
                    partV += PrefsReader.getString(prefs, "PREF_DATA_TCP_PORT_AND", "");
                    partV += "\u3000";
                }
            }

            usb_srv = getBooleanValue(context, "PREF_DATA_SERVICE_USE_USB", false);
            if (usb_srv) {
                String infoDataUsb1 = partV;
                // With the ":" added below, the segment reads "usb::<baud>bps ".
                infoDataUsb1 = infoDataUsb1 + "usb:";

                partV = infoDataUsb1;
                if (!partV.equals("")) {
                    partV += ":";
                    partV += PrefsReader.getString(prefs, "PREF_SERIAL_BAUDRATE", "");
                    partV += "bps ";
                }
            }

            // A separate key from the SD logging switch read above.
            msglog_and = getBooleanValue(context, "PREF_DATA_SERVICE_MSGLOG_AND", false);
            if (msglog_and) {
                String info = partV;
                info = info + "log:on";
                partV = info;
            }

            // The Bluetooth segment is added only when at least one Bluetooth message is selected.
            String msgs = getMulitSelectPrefSummary(context, "PREF_MSGS_BT", R.array.msgsValues, R.array.msgs);
            if (!msgs.equals("")) {
                String infoMsg = partV + "Bluetooth:";
                infoMsg = infoMsg + msgs;
                partV = infoMsg;
            }


            if (partV.equals("")) partV = "<Not set>";
            // Two lines: the base class's m_defaultText, then the details or "<Not set>" when
            // nothing was added.
            return m_defaultText + "\n" + partV;
        }
    }
}
