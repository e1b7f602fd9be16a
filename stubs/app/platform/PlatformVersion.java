// Stands in for Kotlin stdlib's JDK7 platform ReflectSdkVersion (the Android SDK level, null off Android).
package app.platform;

public final class PlatformVersion {
    /**
     * Never null here; Kotlin's reads SDK_INT by reflection, null off Android.
     */
    public static final Integer apiLevel = android.os.Build.VERSION.SDK_INT;
}
