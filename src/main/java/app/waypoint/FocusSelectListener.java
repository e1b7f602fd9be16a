/*
 * Focus listener that, in mode 0, selects all text of an EditText gaining focus, and in any other
 * mode forwards focus gains to the survey dialog's cancelListener; focus losses are ignored.
 */
package app.waypoint;

import android.view.View;
import android.widget.EditText;

public final class FocusSelectListener implements android.view.View.OnFocusChangeListener {
	public final int focusMode;
	public final SurveyDialog delegate;

	public FocusSelectListener(SurveyDialog dialog, int focusMode) {
		this.focusMode = focusMode;
		this.delegate = dialog;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (focusMode) {
		case 0:
			if (hasFocus) {
				EditText editText = (EditText) view;
				editText.setSelection(editText.getText().length());
				if (editText.getText().length() > 0) {
					editText.selectAll();
				}
			}
			break;
		default:
			if (hasFocus) {
				// Needs a non-null dialog; mode 0 never touches it.
				delegate.cancelListener.onFocusChange(view, hasFocus);
			}
			break;
		}
	}
}
