/*
 * Links two switch preferences so that, when exclusive is true, turning either one on turns the
 * other off. It takes over each switch's change listener and forwards every change to the listener
 * that switch had before, returning that listener's answer or true when there was none.
 */
package jp.garmerix.library.pref;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

public final class ExclusivePreferenceListener implements Preference.OnPreferenceChangeListener
{

	public final SwitchPreference firstSwitch;

	public final SwitchPreference secondSwitch;

	public Preference.OnPreferenceChangeListener firstListener = null;

	public Preference.OnPreferenceChangeListener secondListener = null;

	public boolean exclusive;

	public ExclusivePreferenceListener(SwitchPreference preference1,
			SwitchPreference preference2, boolean exclusive)
	{
		this.exclusive = exclusive;
		firstSwitch = preference1;
		secondSwitch = preference2;
		firstListener = preference1.getOnPreferenceChangeListener();
		secondListener = preference2.getOnPreferenceChangeListener();
		preference1.setOnPreferenceChangeListener(this);
		preference2.setOnPreferenceChangeListener(this);
		// Applies the rule once at construction: if the second switch is already on and exclusive
		// is set, the first is turned off, and the second's earlier listener is called.
		onPreferenceChange(preference2, preference2.isChecked());
	}

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object newValue)
	{
		// newValue must be a non-null Boolean; anything else throws here.
		boolean checked = (Boolean) newValue;

		boolean result = true;

		if( preference == firstSwitch )
		{
			if( checked && exclusive )
			{
				secondSwitch.setChecked(false);
			}

			if( null != firstListener )
			{
				result = firstListener.onPreferenceChange(preference, newValue);
			}
		}
		if( preference == secondSwitch )
		{
			if( checked && exclusive )
			{
				firstSwitch.setChecked(false);
			}

			if( null != secondListener )
			{
				result = secondListener.onPreferenceChange(preference, newValue);
			}
		}

		return result;
	}
}
