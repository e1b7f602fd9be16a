/*
 * Filters an EditText as the user types, keeping only digits and dots and rewriting the field with
 * the result.
 */
package jp.garmerix.library.pref;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import prefs.PrefsReader;

public final class DecimalTextWatcher implements TextWatcher
{
	public final EditText editText;

	public DecimalTextWatcher(EditText editText)
	{
		this.editText = editText;
	}

	@Override
	public final void afterTextChanged(Editable s)
	{
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count)
	{
		String strText = s.toString();
		String result = "";
		int dotFlag = 0;

		// setText below fires this method again; because the result was first stored in the shared
		// static PrefsReader.lastText, that second call sees equal text and returns.
		if( strText.equals(PrefsReader.lastText) )
			return;

		for( int n = 0; n < strText.length(); ++n )
		{
			// dotFlag counts digits since the start or the last dot, and a fourth is dropped; e.g.
			// "12345.6789" becomes "123.678". Dots are always kept and any other character is
			// dropped.
			if( dotFlag < 3 && strText.charAt(n) >= '0'
					&& strText.charAt(n) <= '9' )
			{ // 数値チェック
				result = new StringBuilder(result).append(strText.charAt(n)).toString();
				++dotFlag;
			}
			else if( strText.charAt(n) == '.' )
			{
				result = new StringBuilder(result).append(strText.charAt(n)).toString();
				dotFlag = 0;
			}
		}

		PrefsReader.lastText = result;
		editText.setText(result);
		editText.setSelection(editText.getText().length()); // カーソルを最後尾に移動
	}
}
