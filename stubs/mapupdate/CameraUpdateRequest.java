// Stands in for Google Maps' CameraUpdate (its wrapped token), as app.misc.DispatchHolder kind 13 sends it.
package mapupdate;

public final class CameraUpdateRequest {
    public final Object token;

    public CameraUpdateRequest(Object token) {
        this.token = token;
    }
}
