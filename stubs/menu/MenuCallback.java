// Stands in for appcompat's MenuBuilder.Callback as the renamed menu below carries it (app.util2.ExceptionNotifier kind 0).
package menu;

public interface MenuCallback {
    void onMenuModeChange(MenuModel menu);
}
