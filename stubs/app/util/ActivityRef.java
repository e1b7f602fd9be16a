// Stands in for appcompat's package-private AlertController.AlertParams (only mCheckedItems), as ItemListAdapter mode 0 reads it.
package app.util;

public class ActivityRef {
    public boolean[] checkedItems;
}
