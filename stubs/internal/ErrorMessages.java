// Stands in for play-services-base's internal ConnectionErrorMessages (the text of an error dialog), as app.util2.ExceptionNotifier kind 11 shows it; the localized texts are not here, so the error name is used.
package internal;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

public final class ErrorMessages {
    public static String getMessage(Context context, int errorCode) {
        return GooglePlayServicesUtilLight.getErrorString(errorCode);
    }
}
