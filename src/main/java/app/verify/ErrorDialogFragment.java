/*
 * A dialog fragment that shows a dialog set from outside, or else an empty AlertDialog built on
 * demand, and passes cancel events to an optional listener.
 */
package app.verify;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.internal.Preconditions;

public class ErrorDialogFragment extends androidx.fragment.app.DialogFragment {
    public Dialog dialog = null;
    public AlertDialog alertDialog = null;
    public DialogInterface.OnCancelListener cancelListener = null;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = this.dialog;
        // With no preset dialog, setShowsDialog(false) is called, and the AlertDialog is created
        // once and reused on later calls.
        if (dialog == null) {
            setShowsDialog(false);
            if (this.alertDialog == null) {
                Context context = getContext();
                // checkNotNull throws when the fragment has no context, as happens before it is
                // attached.
                Preconditions.checkNotNull(context);
                this.alertDialog = new AlertDialog.Builder(context).create();
            }
            dialog = this.alertDialog;
        }
        return dialog;
    }

    @Override
    public final void show(FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancel events are dropped when no listener is set.
        final DialogInterface.OnCancelListener listener = this.cancelListener;
        if (listener != null) {
            listener.onCancel(dialog);
        }
    }
}
