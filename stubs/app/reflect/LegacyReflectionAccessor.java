// Stands in for Gson 2.8's internal PreJava9ReflectionAccessor (gone from the Gson on the classpath).
package app.reflect;

import java.lang.reflect.AccessibleObject;

public final class LegacyReflectionAccessor extends ReflectionAccessor {
  @Override
  public void makeAccessible(AccessibleObject ao) {
    ao.setAccessible(true);
  }
}
