// Stands in for appcompat's MenuPopupHelper with its anchor readable and its private showPopup, as app.util2.ExceptionNotifier kind 0 shows the overflow popup.
package menu;

import android.view.View;

public abstract class PopupHelper {
    public View anchorView;

    public abstract boolean isShowing();

    public abstract void show(int xOffset, int yOffset, boolean useOffsets, boolean showTitle);
}
