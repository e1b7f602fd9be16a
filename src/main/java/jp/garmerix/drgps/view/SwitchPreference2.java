/*
 * A SwitchPreference with no added behaviour; each of its three constructors passes straight to
 * the parent, the context-only one with null attributes.
 */
package jp.garmerix.drgps.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreference;

public class SwitchPreference2 extends SwitchPreference
{
	public SwitchPreference2(Context context)
	{
		super(context, null);
	}

	public SwitchPreference2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SwitchPreference2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

}
