package widget;

import android.text.Editable;
import android.text.TextWatcher;

import app.waypoint.ReceiverPanel;

/**
 * Shared watcher of the session dialog's antenna fields: after a change in any of them both antenna
 * panels show their total height again. kind is the role number the caller gives; the session
 * dialog (2) is the only role.
 */
public final class DispatchingTextWatcher implements TextWatcher {
    /**
     * The role number the caller gives. The session dialog passes 2.
     */
    public final int kind;
    public final ReceiverPanel panel;

    public DispatchingTextWatcher(int kind, ReceiverPanel panel) {
        this.kind = kind;
        this.panel = panel;
    }

    /**
     * This runs once per edit in any watched field. Both totals are recomputed because one watcher
     * instance is shared by all the antenna fields.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        ReceiverPanel.updateTotal(panel.antennaPanel);
        ReceiverPanel.updateTotal(panel.customPanel);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
