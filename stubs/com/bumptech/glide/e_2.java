// Stands in for Google Maps' internal creator loader (zzcc, which the renamer put under Glide's package): the maps module's ICreator. Play services is not here, so the module is the in-process maps.MapsModule.
package com.bumptech.glide;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import maps.MapsCreator;
import maps.MapsModule;

public final class e_2 {
    public static MapsCreator w(Context context) throws GooglePlayServicesNotAvailableException {
        if (context == null) {
            throw new NullPointerException("null reference");
        }
        return new MapsCreator(MapsModule.creator());
    }
}
