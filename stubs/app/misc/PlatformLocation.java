// Stands in for appcompat's ActionMode under the name app.misc.DispatchHolder kind 0 uses.
package app.misc;

public abstract class PlatformLocation extends androidx.appcompat.view.ActionMode {
}
