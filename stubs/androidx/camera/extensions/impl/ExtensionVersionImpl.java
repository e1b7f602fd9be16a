// Stands in for the device maker's CameraX extensions library (it ships on devices, no registry serves it). This host has no vendor extensions: it answers no version, so no vendor runtime is selected.
package androidx.camera.extensions.impl;

public final class ExtensionVersionImpl {
    /** The vendor's version for the library version given, or null when it has none. */
    public String checkApiVersion(String version) {
        return null;
    }
}
