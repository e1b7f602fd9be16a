/*
 * Builds the app-options preference screen: an installed app to launch after connecting, its
 * launch delay, and whether NMEA output is switched on after connecting. onCreatePreferences
 * inflates the XML and starts loadApplist, which runs applicationInfoList on a worker thread and
 * then posts back to the creating thread to fill the list with appNameList and appPackageList.
 * Those two arrays line up index for index behind a leading "NONE"/"" entry. onPreferenceChange
 * enables the delay field only for a real package, and the nested provider builds the parent
 * screen's summary from the stored values.
 */
package jp.garmerix.drgps.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.PreferenceSummaryBase;
import jp.garmerix.library.pref.MaskedSummaryProvider;

import app.bt.ReceiverSettings;

import androidx.lifecycle.viewmodel.CreationExtras;

import prefs.PrefsReader;

public class PrefFragmentAppOpt extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.pref_app_opt, rootKey);
		PreferenceScreen screen = getPreferenceScreen();
		screen.setIconSpaceReserved(false);
		//アプリのリストを取得
		ListPreference pref = (ListPreference)findPreference("PREF_START_AFTER_CONNECTED");
		// Returns at once with an empty list; the entries are filled in later from the posted
		// runnable.
		loadApplist(pref);
		pref.setOnPreferenceChangeListener(this);
		// The listener fires only on user edits, so it is called by hand to set the delay field's
		// enabled state from the value already stored.
		onPreferenceChange(pref,pref.getValue());

		//遅延の変更
		EditTextPreference editPref = (EditTextPreference) findPreference("PREF_APP_LAUNCH_DELAY");
		editPref.setSummaryProvider(new MaskedSummaryProvider(pref.getContext().getString(R.string.pref_app_lunch_delay_summary),"sec"));
		PrefsReader.setupSummary(editPref);

		// NMEA出力設定の有効/無効
		// DG-PRO1受信機でRTK受信機でない場合のみ有効にする
		SharedPreferences pref2 = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean isRTKReceiver = ReceiverSettings.isRtkReceiverType(pref2);
		boolean isDGPRO1Receiver = ReceiverSettings.isDgPro1Receiver(pref2);
		// The toggle is enabled only for a DG-PRO1 receiver that is not an RTK type.
		findPreference("PREF_NMEA_ON_AFTER_CONNECT").setEnabled(!isRTKReceiver && isDGPRO1Receiver);
	}

	/**
	 * Labels are shifted by one behind "NONE", so label i+1 belongs to appList[i]; for two apps
	 * the result has length 3. A null context, as when getActivity() returns null after detaching,
	 * yields null, which the caller checks.
	 */
	public static CharSequence[] appNameList(Context activity, ApplicationInfo[] appList) {
		if(activity != null){
			PackageManager pm = activity.getPackageManager();
			CharSequence[] appNames = new CharSequence[appList.length+1];
			appNames[0] = "NONE";
			int i=0;
			for (ApplicationInfo appInfo : appList) {
				appNames[++i] = appInfo.loadLabel(pm);
			}
			return appNames;
		}else{
			return null;
		}
	}

	/**
	 * Same layout as appNameList, with "" at index 0, so picking "NONE" stores an empty package
	 * name.
	 */
	public static CharSequence[] appPackageList(ApplicationInfo[] appList) {
		CharSequence[] appPackages = new CharSequence[appList.length+1];
		appPackages[0] = "";
		int i=0;
		for (ApplicationInfo appInfo : appList) {
			appPackages[++i] = appInfo.packageName;
		}
		return appPackages;
	}

	public static ApplicationInfo[] applicationInfoList(Context activity) {
		PackageManager pm=activity.getPackageManager();
		List<ApplicationInfo> appList=pm.getInstalledApplications(0);
		// Walks backwards so that remove(i) shifts only entries already visited.
		for (int i=appList.size()-1;i>=0;i--) {
			ApplicationInfo info = appList.get(i);
			// Drops every package whose name contains this app's prefix, and apps whose label is
			// just their package name.
			if(info.packageName.indexOf("jp.garmerix.drgps") >= 0 ||  info.packageName.equals(info.loadLabel(pm))){
				appList.remove(i);
			}
		}
		ApplicationInfo[] infoList = new ApplicationInfo[appList.size()];
		for (int i=0;i<appList.size(); i++) {
			infoList[i] = appList.get(i);
		}
		// Sorts case-insensitively by label, loading both labels on each comparison.
		Arrays.sort(infoList, new Comparator<ApplicationInfo>() {
			String str1,str2;
			@Override
			public int compare(ApplicationInfo object1, ApplicationInfo object2) {
				str1 = object1.loadLabel(pm).toString();
				str2 = object2.loadLabel(pm).toString();
				return str1.compareToIgnoreCase(str2);
			}
		});
		return infoList;
	}

	private void loadApplist(final ListPreference pref) {
		// Bound to the calling thread's Looper, so the posted runnables run on the thread that
		// built the screen.
		final Handler handler = new Handler();
		FragmentActivity activity = getActivity();
		LayoutInflater inflater = LayoutInflater.from(activity);

		View vv = inflater.inflate(R.layout.progress_dialog,null,false);
		AlertDialog.Builder b = new AlertDialog.Builder(activity,0);
		b.setTitle("Loading app list...");
		// Not cancelable, so only the dismiss calls in the posted runnables close it.
		b.setView(vv).setCancelable(false);
		final AlertDialog dilg = b.create();

		dilg.show();
		//アプリのリストを読込
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// The package-manager queries and label loading run here, off the calling
					// thread.
					final ApplicationInfo[] installedAppList = applicationInfoList(getActivity());
					handler.post(
							new Runnable() {
								@Override
								public void run() {
									try{
										CharSequence[] appNamelist = appNameList(getActivity(), installedAppList);
										if(appNamelist != null) {
											pref.setEntries(appNamelist);
											pref.setEntryValues(appPackageList(installedAppList));
											// getEntry matches the stored value against the new
											// entry values and gives null when that package is no
											// longer in the list.
											String value = (pref.getEntry() != null) ? pref.getEntry().toString() : "";
											//サマリーの動作を一時的に無効にする
											Preference.SummaryProvider provider = pref.getSummaryProvider();
											// Preference.setSummary throws IllegalStateException
											// while a SummaryProvider is set, so the provider is
											// detached around the call.
											pref.setSummaryProvider(null);
											pref.setSummary(value);
											//サマリーを戻す
											pref.setSummaryProvider(provider);
										}
										// Dismissed on success and in the catch, so the dialog
										// does not stay open after an error.
										dilg.dismiss();
									}catch (Exception e){
										dilg.dismiss();
									}
								}
							});
				}catch(Exception e){
					// On failure the value is cleared and the dialog dismissed on the Handler's thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							try{
								pref.setValue("");
								dilg.dismiss();
							}catch (Exception ex){}
						}
					});
				}
			}
		}).start();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Null, "" and "NONE" all count as "no app" and disable the delay field.
		if(newValue == null) newValue="";
		String packageName =  (String) newValue;
		boolean enabled = !(packageName.equals("NONE") || packageName.equals(""));
		findPreference("PREF_APP_LAUNCH_DELAY").setEnabled(enabled);
		// Returning true lets the new value be saved.
		return true;
	}



	/**
	 * Builds the parent entry's summary, e.g. boot on, app "Maps", delay "5" and NMEA on gives
	 * "boot start app:Maps delay:5sec" followed by a line with the NMEA title.
	 */
	public static class SummaryProviderForParent extends PreferenceSummaryBase {
		public SummaryProviderForParent(String defValue) {
			super(defValue);
		}

		@Override
		public CharSequence provideSummary(Preference preference) {
			StringBuilder str = new StringBuilder();
			Context context = preference.getContext();
			SharedPreferences pref2 = PreferenceManager.getDefaultSharedPreferences(context);

			boolean isBoot = getBooleanValue(context, "PREF_START_ON_BOOT", false);
			str.append((isBoot) ?  "boot start " : "");

			String autoStart = PrefsReader.getString(pref2, "PREF_START_AFTER_CONNECTED", "NONE");
			try{
				if(autoStart.equals("NONE") || autoStart.equals("")) {
					str.append("app:<None> ");
				}else {
					PackageManager pm = preference.getContext().getPackageManager();
					// Throws if the stored package has been uninstalled; the catch then shows
					// "app:<None> " instead.
					ApplicationInfo appInfo = pm.getApplicationInfo(autoStart, 0);
					String label = appInfo.loadLabel(pm).toString();
					str.append("app:").append(label).append(" ");
					// The delay is shown only when the app resolves, matching the enabled state of
					// the delay field.
					String delay = PrefsReader.getString(pref2, "PREF_APP_LAUNCH_DELAY", "0");
					str.append("delay:").append(delay).append("sec ");
				}
			}catch (Exception e){
				str.append("app:<None> ");
			}
			// NMEA出力の有無をサマリーに表示（有効時のみ）
			if (getBooleanValue(context, "PREF_NMEA_ON_AFTER_CONNECT", false)) {
				str.append("\n").append(context.getString(R.string.pref_nmea_on_after_connect_title));
			}
			// Trimming removes the trailing space left by the last appended item.
			String summaryStr = str.toString().trim();
			// With an empty m_defaultText the status is returned alone; otherwise it goes on its
			// own line below that text.
			if (m_defaultText.equals("")) {
				return summaryStr;
			}
			return new StringBuilder().append(m_defaultText).append("\n").append(summaryStr).toString();
		}
	}

}
