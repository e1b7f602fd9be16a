package jp.garmerix.library.pref;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.util.Calendar;

// Preferences画面で日付を設定するクラス
public class DatePickerPreference extends DialogPreference
{
	public DatePickerPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	/**
	 * Writes Calendar.toString(), a debug description of the calendar, rather than a formatted
	 * date; defaultValue is ignored.
	 */
	@Override
	public final void onSetInitialValue(Object defaultValue)
	{
		Calendar calendar = Calendar.getInstance();
		setSummary(calendar.toString());
	}

}
