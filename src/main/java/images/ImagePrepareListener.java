package images;

import android.view.View;
import android.view.ViewGroup;

import jp.garmerix.library.pref.ImageList.ImageListPreference;

/** The screen that fills an image list preference's dialog and draws its rows. */
public interface ImagePrepareListener {
    /** Called before the dialog is built: sets the preference's images (and its selected index). */
    void onPrepareImage(ImageListPreference preference);

    View getView(ImageSet images, int position, View convertView, ViewGroup parent);
}
