/*
 * Builds a preference's summary from its stored value: titles of the chosen entries for
 * multi-select lists, the chosen title for lists, or the raw stored string otherwise. Keys
 * containing "PASSWORD" show one asterisk per character, other values are trimmed and get the
 * suffix, and m_defaultText, when not empty, goes on a line above.
 */
package jp.garmerix.library.pref;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import prefs.PrefsReader;

import java.util.HashSet;

public final class MaskedSummaryProvider extends PreferenceSummaryBase
{
	public final String suffix;

	@Override
	public final CharSequence provideSummary(Preference preference)
	{
		CharSequence result = "";

		final Context context = preference.getContext();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		String value = null;

		if( preference instanceof MultiSelectListPreference )
		{
			MultiSelectListPreference e_pref = (MultiSelectListPreference) preference;
			value = "";
			String tmp;
			// Shows only the text before the first U+3000 space of each selected entry's title. Titles
			// without a space, or with one at position 0, are skipped.
			for( String key : (HashSet<String>) e_pref.getValues() )
			{
				// Each selected value is matched against entryValues to get its entry title; a
				// value with no match yields "" and is skipped.
				tmp = PreferenceSummaryBase.getListValue(context, key,
						e_pref.getEntryValues(), e_pref.getEntries());
				int idx = tmp.indexOf("\u3000");
				if( idx > 0 )
					value = value + tmp.substring(0, idx) + ", ";
			}

			if( value == null || value.equals("") )
				;
			else
				value = value.substring(0, value.length() - 2);
		}
		else if( preference instanceof ListPreference )
		{
			ListPreference l_pref = (ListPreference) preference;
			value = PreferenceSummaryBase.getListValue(context,
					preference.getKey(), "0", l_pref.getEntryValues(),
					l_pref.getEntries());
		}
		else if( prefs.contains(preference.getKey()) )
		{
			value = PrefsReader.getString(prefs, preference.getKey(), "0");
		}

		if( value == null || value.equals("") )
		{
			// An empty result, including a list value with no matching entry, shows as <Not set>
			// without the suffix.
			value = "<Not set>";
		}
		else
		{
			if( preference.getKey().indexOf("PASSWORD") != -1 )
			{
				int len = value.length();
				value = "";
				for( int i = 0; i < len; i++ )
				{
					value = value + "*";
				} 
			}
			else
			{
				value = value.trim() + suffix;
			}
		}

		if( m_defaultText.equals("") )
			result = value;
		else
			result = m_defaultText + "\n" + value;

		return result;
	}

	public MaskedSummaryProvider(String defaultText, String suffix)
	{
		super(defaultText);
		this.suffix = suffix;
	}

}
