// Stands in for appcompat's MenuBuilder with its callback readable (private mCallback there), as app.util2.ExceptionNotifier kind 0 reads it.
package menu;

public class MenuModel {
    public MenuCallback callback;
}
