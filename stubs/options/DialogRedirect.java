// Stands in for play-services-base's obfuscated callback that closes the "updating" dialog, as app.util2.ExceptionNotifier kind 11 creates it.
package options;

import android.app.Dialog;

public class DialogRedirect {
    public final Object owner;
    private final Dialog dialog;

    public DialogRedirect(Object owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
