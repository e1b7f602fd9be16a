/*
 * Lists two color spaces, sRGB and Display P3, for use as option values.
 */
package app.image.options;

public enum ColorSpace2 {
	SRGB, DISPLAY_P3
}
