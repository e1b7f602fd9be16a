package jp.garmerix.library.pref.ImageList;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.fragment.app.n_2;
import androidx.preference.ListPreference;
import androidx.preference.u_2;

import dialog.DialogParams;
import dialog.FragmentLifecycleHelper;

import images.ImageItem;
import images.ImagePrepareListener;
import images.ImageSet;

import app.ui2.DialogClickListener2;

/**
 * List preference whose rows are the images of an ImageSet; the stored value is the chosen
 * ImageItem's id as a decimal string.
 */
public class ImageListPreference extends ListPreference {

    public ImageSet images;
    public ImagePrepareListener prepareListener;
    /**
     * -1 means nothing is chosen; any other value is an index into images.items.
     */
    public int selectedIndex;


    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageListPreference(Context context) {
        super(context, null);
    }

    public static class ImageListDialogFragment extends u_2 {

        @Override
        public final Dialog i(Bundle savedInstanceState) {
            // The dialog from super.i must be a FragmentLifecycleHelper, or this cast throws
            // ClassCastException.
            return (FragmentLifecycleHelper) super.i(savedInstanceState);
        }

        @Override
        public final void n(n_2 builder) {
            ImageListPreference listPreference = (ImageListPreference) k();
            // Reset before the listener runs, so no row is checked unless onPrepareImage sets an
            // index.
            listPreference.selectedIndex = -1;
            if (listPreference.prepareListener != null) {
                listPreference.prepareListener.onPrepareImage(listPreference);
            }
            ImageSet images = listPreference.images;
            int selectedIndex = listPreference.selectedIndex;
            DialogClickListener2 clickListener = new DialogClickListener2(listPreference, 6, this);
            // show the images as a single-choice list
            DialogParams params = (DialogParams) builder.i;
            params.adapter = images;
            params.onClickListener = clickListener;
            params.checkedItem = selectedIndex;
            params.isSingleChoice = true;
            params.positiveButtonText = null;
            params.positiveButtonListener = null;
        }

        /**
         * Stores a value only on a positive result with an index of 0 or more, e.g. an item with
         * id 12 stores "12".
         */
        @Override
        public final void m(boolean positiveResult) {
            ImageListPreference listPreference = (ImageListPreference) k();
            if (positiveResult) {
                if (listPreference.selectedIndex >= 0) {
                    String value = Integer.toString(((ImageItem) listPreference.images.items.get(listPreference.selectedIndex)).id);
                    if (listPreference.a(value)) {
                        // The value is stored only when a(value) returns true for it.
                        listPreference.G(value);
                    }
                }
            } else {
                listPreference.getClass();
            }

        }
    }
}
