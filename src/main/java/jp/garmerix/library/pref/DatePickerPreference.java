package jp.garmerix.library.pref;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.text.DateFormat;
import java.util.Calendar;

// Preferences画面で日付を設定するクラス
public class DatePickerPreference extends DialogPreference
{
	public DatePickerPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	/**
	 * Writes the current date, formatted for the locale, as the summary; defaultValue is ignored.
	 */
	@Override
	public final void onSetInitialValue(Object defaultValue)
	{
		Calendar calendar = Calendar.getInstance();
		setSummary(DateFormat.getDateInstance().format(calendar.getTime()));
	}

}
