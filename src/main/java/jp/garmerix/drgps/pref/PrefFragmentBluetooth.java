/*
 * Shows the Bluetooth preference screen and gives the auto-connect interval a masked summary with
 * a "sec" unit. The nested provider builds the parent entry's summary from the reconnect interval
 * and three boolean options, each read back from stored preferences. Items are separated by two
 * spaces, and the result is placed below m_defaultText when that text is not empty.
 */
package jp.garmerix.drgps.pref;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.PreferenceSummaryBase;
import jp.garmerix.library.pref.MaskedSummaryProvider;

import androidx.lifecycle.viewmodel.CreationExtras;

public class PrefFragmentBluetooth extends PreferenceFragmentCompat {

	public CreationExtras getDefaultViewModelCreationExtras(){
		return CreationExtras.Empty.INSTANCE;
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.pref_bluetooth, rootKey);
		Preference parent = getPreferenceScreen();
		parent.setIconSpaceReserved(false);
		MaskedSummaryProvider mask = new MaskedSummaryProvider(parent.getContext().getString(R.string.pref_auto_connect_summary),"sec");
		findPreference("PREF_AUTO_MATIC_CONNECT").setSummaryProvider(mask);
	}

	public static class SummaryProviderForParent extends PreferenceSummaryBase {
		public SummaryProviderForParent(String defValue){
			super(defValue);
		}

		@Override
		public CharSequence provideSummary(Preference preference) {
			StringBuilder str2;
			Context context = preference.getContext();
			String reconnectStr = getListValue(context, "PREF_AUTO_MATIC_CONNECT","0",R.array.reconnectInterval,R.array.reconnectInterval);
			// "0", as stored or as the default, means no reconnect; any other value such as "10"
			// becomes "Retries:10sec".
			if(reconnectStr.equals("0")){
				reconnectStr = "<No reconnect>";
			}else {
				str2 = new StringBuilder();
				reconnectStr = str2.append("Retries:").append(reconnectStr).append("sec").toString();
			}
			// Each option adds its title after a two-space separator; the trim afterwards removes
			// any spaces left at either end.
			String summaryStr = new StringBuilder().append(reconnectStr).append("  ").append(getBooleanOnTitle(context,"PREF_BT_INSECURE",false,R.string.pref_bt_adv_insecure)).toString();
			summaryStr = new StringBuilder().append(summaryStr).append("  ").append(getBooleanOnTitle(context,"PREF_BT_USE_PORT1",false,R.string.pref_bt_adv_port1)).toString();
			summaryStr = new StringBuilder().append(summaryStr).append("  ").append(getBooleanOnTitle(context,"PREF_BT_KEEP_ALIVE",false,R.string.pref_bt_adv_keep_alive_title)).toString();
			summaryStr = summaryStr.trim();
			// An empty m_defaultText returns only the status, so no leading blank line appears.
			if(m_defaultText.equals("")){
				return summaryStr;
			}else{
				str2 = new StringBuilder();
				return str2.append(m_defaultText).append("\n").append(summaryStr).toString();
			}
		}
	}


}
