/*
 * Binder carrying a DrGPSLocationService reference, readable by any holder through the service
 * field.
 */
package app.ui2;

import android.os.Binder;

import jp.garmerix.drgps.DrGPSLocationService;

public final class ServiceBinder extends Binder {
    public final DrGPSLocationService service;

    public ServiceBinder(DrGPSLocationService service) {
        this.service = service;
    }
}
