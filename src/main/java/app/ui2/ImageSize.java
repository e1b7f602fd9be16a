/*
 * Mutable bounds of one image, swapped by the pager for rotated files.
 */
package app.ui2;

public final class ImageSize {
    public float width;
    public float height;
}
