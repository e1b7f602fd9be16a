// Stands in for Gson 2.8's internal UnsafeReflectionAccessor (gone from the Gson on the classpath); uses its plain setAccessible path.
package app.reflect;

import java.lang.reflect.AccessibleObject;

public final class ModernReflectionAccessor extends ReflectionAccessor {
  @Override
  public void makeAccessible(AccessibleObject ao) {
    ao.setAccessible(true);
  }
}
