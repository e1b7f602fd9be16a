// Stands in for appcompat's private ActionMenuPresenter.OverflowPopup, as app.util2.ExceptionNotifier kind 0 shows it.
package app.util2;

import menu.PopupHelper;

public abstract class OverflowPopup extends PopupHelper {
}
