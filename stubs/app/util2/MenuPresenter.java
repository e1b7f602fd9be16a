// Stands in for appcompat's package-private ActionMenuPresenter (menu, menu view, overflow popup, posted open runnable), as app.util2.ExceptionNotifier kind 0 reads them.
package app.util2;

import menu.MenuModel;

public class MenuPresenter {
    public MenuModel menu;
    public Object menuView;
    public OverflowPopup overflowPopup;
    public Runnable pendingOpenRunnable;
}
