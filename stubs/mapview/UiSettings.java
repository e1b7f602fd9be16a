// Stands in for Google Maps' UiSettings (Maps is not served), as app.misc.DispatchHolder kind 13 wraps its delegate.
package mapview;

import mapinternal.UiSettingsDelegate;

public final class UiSettings {
    public final int kind;
    public final UiSettingsDelegate delegate;

    public UiSettings(int kind, UiSettingsDelegate delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }
}
