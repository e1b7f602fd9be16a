// Stands in for material's ClearTextEndIconDelegate (package-private in com.google.android.material.textfield).
package f6;

public final class ClearIconDelegate {
    public void animateIcon(boolean show) {
    }
}
