/*
 * ListPreference whose dialog shows an ImageSet as a single-choice list and saves the chosen
 * image's id, as a decimal string, as the preference value. Before the dialog is built,
 * selectedIndex is reset to -1 and the optional prepareListener gets the preference; images and
 * selectedIndex are read only after it returns. Row clicks go to a DialogClickListener2, and on a
 * positive close the id at selectedIndex is offered to the change listener.
 */
package jp.garmerix.library.pref.ImageList;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceDialogFragmentCompat;


import images.ImageItem;
import images.ImagePrepareListener;
import images.ImageSet;

import app.ui2.DialogClickListener2;

public class ImageListPreference extends ListPreference {

    public ImageSet images;
    public ImagePrepareListener prepareListener;
    /**
     * Index into images.items of the chosen row, or -1 for none. It is reset each time the dialog
     * is prepared.
     */
    public int selectedIndex;


    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageListPreference(Context context) {
        super(context, null);
    }

    /** Redraws the preference's row after a row of its dialog is chosen. */
    public void notifySelectionChanged() {
        notifyChanged();
    }

    public static class ImageListDialogFragment extends PreferenceDialogFragmentCompat {

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog from super.onCreateDialog must be an AlertDialog, or this cast throws
            // ClassCastException.
            return (AlertDialog) super.onCreateDialog(savedInstanceState);
        }

        @Override
        public final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
            ImageListPreference listPreference = (ImageListPreference) getPreference();
            // Reset before the listener runs, so a choice left from an earlier dialog is neither
            // checked nor saved.
            listPreference.selectedIndex = -1;
            if (listPreference.prepareListener != null) {
                listPreference.prepareListener.onPrepareImage(listPreference);
            }
            ImageSet images = listPreference.images;
            // Read after the listener, so any index it sets becomes the checked row.
            int selectedIndex = listPreference.selectedIndex;
            DialogClickListener2 clickListener = new DialogClickListener2(listPreference, 6, this);
            // show the images as a single-choice list
            builder.setSingleChoiceItems(images, selectedIndex, clickListener);
            // A null text leaves the dialog without a positive button.
            builder.setPositiveButton(null, null);
        }

        @Override
        public final void onDialogClosed(boolean positiveResult) {
            ImageListPreference listPreference = (ImageListPreference) getPreference();
            if (positiveResult) {
                // -1 means nothing was chosen, so nothing is saved.
                if (listPreference.selectedIndex >= 0) {
                    // The saved value is the item's id, not its position. For example,
                    // selectedIndex 2 holding an item with id 7 saves "7".
                    String value = Integer.toString(((ImageItem) listPreference.images.items.get(listPreference.selectedIndex)).id);
                    // callChangeListener lets an OnPreferenceChangeListener reject the value
                    // before setValue persists it.
                    if (listPreference.callChangeListener(value)) {
                        listPreference.setValue(value);
                    }
                }
            } else {
                listPreference.getClass();
            }

        }
    }
}
