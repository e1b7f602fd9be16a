package callback;

import android.text.Editable;
import android.text.TextWatcher;

import app.tiles.NumberParser;
import app.waypoint.SurveyDialog;

/**
 * Text watcher of the waypoint dialog's antenna bottom field: after each change the antenna
 * height (bottom plus antenna constant) is shown to three decimals. kind is the role number the
 * caller gives; the waypoint dialog (3) is the only role.
 */
public final class TextChangeHandler implements TextWatcher {
    public final int kind;
    public final SurveyDialog dialog;

    public TextChangeHandler(int kind, SurveyDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        double height = NumberParser.parseDouble(editable.toString())
                + NumberParser.parseDouble(dialog.antennaConstView.getText().toString());
        dialog.antennaHeightView.setText(String.format("%.3f", height));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
