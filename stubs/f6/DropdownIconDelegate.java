// Stands in for material's DropdownMenuEndIconDelegate (package-private in com.google.android.material.textfield).
package f6;

import android.widget.AutoCompleteTextView;

public final class DropdownIconDelegate {
    public AutoCompleteTextView textView;
    public boolean dropdownShowing;

    public void setIconChecked(boolean checked) {
    }
}
