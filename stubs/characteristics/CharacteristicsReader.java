// Stands in for CameraX camera2's CameraCharacteristicsCompat (get), as app.misc.DispatchHolder kind 1 reads zoom and sensor values.
package characteristics;

import android.hardware.camera2.CameraCharacteristics;

public interface CharacteristicsReader {
    Object get(CameraCharacteristics.Key key);
}
