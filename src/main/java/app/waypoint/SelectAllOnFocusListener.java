/*
 * Focus listener with two behaviours chosen by mode. Mode 0 selects all of an EditText's text when
 * it gains focus. Any other mode forwards focus gains to the ShareHelper's own focus listener.
 * Losing focus does nothing in either mode.
 */
package app.waypoint;

import android.view.View;
import android.widget.EditText;

import app.share.ShareHelper;


public final class SelectAllOnFocusListener implements android.view.View.OnFocusChangeListener {
    public final int mode;
    public final ShareHelper dialog;


    public SelectAllOnFocusListener(ShareHelper dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0:
                if (hasFocus) {
                    EditText editText = (EditText) view;
                    // The cursor goes to the end first, so an empty field still gets a caret there
                    // while selectAll is skipped.
                    editText.setSelection(editText.getText().length());
                    if (editText.getText().length() > 0) {
                        editText.selectAll();
                    }
                }
                break;

            default:
                if(hasFocus) {
                    ((View.OnFocusChangeListener) dialog.focusListener).onFocusChange(view, hasFocus);
                }
        }
    }
}
