package imagelist;

import images.ImageItem;

import java.util.ArrayList;

/** The rows built for an image list dialog. */
public final class AttitudeList extends ArrayList<ImageItem> {
}
