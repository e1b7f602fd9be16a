/*
 * Forwards every edit of a text field to the converter's sumAndShow, passing the changed text, the
 * field and an output view; the before and during callbacks do nothing.
 */
package app.waypoint;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import app.net.http.MultiRoleHandler;

public final class EditTextWatcher implements TextWatcher
{
  public final MultiRoleHandler converter;
  public final EditText inputField;
  public final TextView outputView;

  public EditTextWatcher(final MultiRoleHandler converter, final EditText inputField,
      final TextView outputView)
  {
    this.converter = converter;
    this.inputField = inputField;
    this.outputView = outputView;
  }

  @Override
  public void afterTextChanged(final Editable editable)
  {
    // The text is taken from the Editable given to the callback, not read from inputField, so it
    // is the content of whichever field this watcher is attached to.
    this.converter.sumAndShow(editable.toString(), this.inputField, this.outputView);
  }

  @Override
  public void beforeTextChanged(final CharSequence s, final int start, final int count,
      final int after)
  {
  }

  @Override
  public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
  {
  }
}
