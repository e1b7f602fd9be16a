// Stands in for androidx.core.app.ActivityRecreator (package-private in androidx.core 1.5.0): the reflected members its callers read; unset, so callers fall back to Activity.recreate().
package compat;

import android.os.Handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ActivityRecreator {
    public static Class<?> threadClass;
    public static Handler mainHandler;
    public static Field threadField;
    public static Field tokenField;
    public static Method performStopActivity3Params;
    public static Method performStopActivity2Params;
    public static Method relaunchMethod;
}
