package app.reflect;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor {

    /**
     * Chosen once at class load from SdkVersion.major: the legacy accessor below 9, the modern one
     * otherwise.
     */
    public static final ReflectionAccessor implementation =

            JavaVersion.getMajorJavaVersion() < 9
                    ? new LegacyReflectionAccessor()
                    : new ModernReflectionAccessor();

    public abstract void makeAccessible(AccessibleObject ao);
}
