/*
 * Base for summary providers, holding the text shown above the value and static helpers that turn
 * stored preference values into display titles. Lists are read as two parallel arrays, values and
 * titles, from resources or CharSequence arrays, and the index where the value matches picks the
 * title.
 */
package jp.garmerix.library.pref;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import prefs.PrefsReader;

public abstract class PreferenceSummaryBase implements Preference.SummaryProvider
{
	/**
	 * Prefix text for the summary; subclasses decide how to join it, and MaskedSummaryProvider
	 * treats "" as none.
	 */
	protected String m_defaultText = "";

	public PreferenceSummaryBase(String defaultText)
	{
		m_defaultText = defaultText;
	}

	// Arrayリソースのvalueからidxを取得
	public static int getArrayIndex(Context context, int arrayId, String value)
	{
		// Linear search returning the first matching index, or -1 when the value is absent.
		int idx = -1;
		String[] values = context.getResources().getStringArray(arrayId);
		for( int i = 0; i < values.length; i++ )
		{
			if( values[i].equals(value) )
			{
				idx = i;
				break;
			}
		}
		return idx;
	}

	// ListPreferenceのvalueからtitleを取得
	public static String getListValue(Context context, String key,
			String default_value, int valueId, int titleId)
	{
		String value = "";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		value = PrefsReader.getString(prefs, key, default_value);
		// Reads the stored string for key, with default_value when unset, then maps it through the
		// value array to the title at the same index; a value not in the array, or an index past
		// the end of the titles, gives "".
		int idx = getArrayIndex(context, valueId, value);
		String[] titles = context.getResources().getStringArray(titleId);
		if( idx >= 0 && idx < titles.length )
			value = titles[idx];
		else
			value = "";
		return value;
	}

	// ListPreferenceのvalueからtitleを取得
	public static String getListValue(Context context, String value,
			int valueId, int titleId)
	{
		String ret = "";
		// Same mapping for a value already in hand, without reading preferences.
		int idx = getArrayIndex(context, valueId, value);
		String[] titles = context.getResources().getStringArray(titleId);
		if( idx >= 0 && idx < titles.length )
			ret = titles[idx];
		else
			ret = "";
		return ret;
	}

	// ListPreferenceのvalueからtitleを取得
	public static String getListValue(Context context, String key,
			String default_value, CharSequence[] valueId, CharSequence[] titleId)
	{
		String value = "";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		value = PrefsReader.getString(prefs, key, default_value);
		int idx = -1;
		for( int i = 0; i < valueId.length; i++ )
		{
			// Elements are compared with equals against the String value, and the first equal one
			// wins.
			if( valueId[i].equals(value) )
			{
				idx = i;
				break;
			}
		}
		if( idx >= 0 && idx < titleId.length )
			value = titleId[idx].toString();
		else
			value = "";
		return value;
	}

	// ListPreferenceのvalueからtitleを取得
	public static String getListValue(Context context, String value,
			CharSequence[] valueId, CharSequence[] titleId)
	{
		String ret = "";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int idx = -1;
		for( int i = 0; i < valueId.length; i++ )
		{
			if( valueId[i].equals(value) )
			{
				idx = i;
				break;
			}
		}
		if( idx >= 0 && idx < titleId.length )
			ret = titleId[idx].toString();
		else
			ret = "";
		return ret;
	}

	// CheckPreferenceのtrueのtitleのみ表示
	public static String getBooleanOnTitle(Context context, String key,
			boolean def_value, int titleId)
	{
		String ret = "";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if( PrefsReader.getBoolean(prefs, key, def_value) )
			ret = context.getString(titleId) + " ";
		return ret;
	}

	// CheckPreferenceのtrueのtitleのみ表示
	public static String getBooleanOnTitle(Context context, String key,
			boolean def_value, String title)
	{
		String s = "";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if( PrefsReader.getBoolean(prefs, key, def_value) )
			s = title + " ";
		return s;
	}

	// CheckPreferenceの値を取得
	public static boolean getBooleanValue(Context context, String key,
			boolean def_value)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return PrefsReader.getBoolean(prefs, key, def_value);
	}
}
