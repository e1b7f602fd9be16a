/*
 * Static pass-through wrappers, each forwarding one call to an Android framework API: location
 * test providers and provider lookups fixed to the network or GPS provider names, display rounded
 * corners, notification action authentication, and ContentInfo builder creation and setters. No
 * checks or fallbacks are added beyond what the framework call itself does.
 */
package app.bt;

import android.app.Notification;
import android.content.ClipData;
import android.location.LocationManager;
import android.location.provider.ProviderProperties;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

/**
 * Declared abstract and holding only static methods, so it is used without creating instances.
 */
public abstract class ApiCompat {
    /**
     * The provider name is fixed to the network provider, so the given properties apply to that
     * name only.
     */
    public static void addTestProvider(LocationManager locationManager, ProviderProperties providerProperties) {
        locationManager.addTestProvider(LocationManager.NETWORK_PROVIDER, providerProperties);
    }

    /**
     * Each corner getter returns what the insets report for that position, which can be null when
     * the display has no rounded corner there.
     */
    public static RoundedCorner getTopLeftRoundedCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }

    public static RoundedCorner getTopRightRoundedCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
    }

    public static void setAuthenticationRequired(Notification.Action.Builder actionBuilder, boolean isAuthRequired) {
        actionBuilder.setAuthenticationRequired(isAuthRequired);
    }

    public static void setContentExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static void setContentFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setContentLinkUri(ContentInfo.Builder builder, Uri value) {
        builder.setLinkUri(value);
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clipData, int flags) {
        return new ContentInfo.Builder(clipData, flags);
    }

    public static ProviderProperties getNetworkProviderProperties(LocationManager locationManager) {
        return locationManager.getProviderProperties(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean hasGpsProvider(LocationManager locationManager) {
        return locationManager.hasProvider(LocationManager.GPS_PROVIDER);
    }
}
