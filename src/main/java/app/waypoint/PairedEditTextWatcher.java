/*
 * After any edit of the field it is attached to, hands sourceField's current text, with
 * targetField and totalView, to the converter's sumAndShow; the before and during callbacks do
 * nothing.
 */
package app.waypoint;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import app.net.http.MultiRoleHandler;

public final class PairedEditTextWatcher implements TextWatcher
{
  public final MultiRoleHandler converter;
  public final EditText sourceField;
  public final EditText targetField;
  public final TextView totalView;

  public PairedEditTextWatcher(final MultiRoleHandler converter, final EditText sourceField,
      final EditText targetField, final TextView totalView)
  {
    this.converter = converter;
    this.sourceField = sourceField;
    this.targetField = targetField;
    this.totalView = totalView;
  }

  @Override
  public void afterTextChanged(final Editable editable)
  {
    // The Editable argument is ignored and the text is always read from sourceField, so the
    // watcher can sit on another field and still pass sourceField's value.
    this.converter.sumAndShow(this.sourceField.getText().toString(), this.targetField,
        this.totalView);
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
