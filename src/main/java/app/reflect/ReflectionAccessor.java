package app.reflect;

import util.SdkVersion;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor {

    /**
     * Chosen once at class load from SdkVersion.major: the legacy accessor below 9, the modern one
     * otherwise.
     */
    public static final ReflectionAccessor implementation =

            SdkVersion.major < 9
                    ? new LegacyReflectionAccessor()
                    : new ModernReflectionAccessor();

    public abstract void makeAccessible(AccessibleObject ao);
}
