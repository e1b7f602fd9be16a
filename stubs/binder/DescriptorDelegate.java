// Stands in for Google Maps' IBitmapDescriptorFactoryDelegate interface (Maps is not served), the delegate that KeyDispatchHelper.initRenderer (MapsInitializer) keeps in checks.Preconditions.
package binder;

import android.os.IInterface;

public interface DescriptorDelegate extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate";
}
