/* Stand-in for the Juzu web framework (not fetched): only what the activity-composer app calls. */
package juzu.impl.common;

import java.lang.reflect.Method;

public class Tools {

  /** The public method of the class, or null when it has none of that name and parameters. */
  public static Method safeGetMethod(Class<?> type, String name, Class<?>... parameterTypes) {
    try {
      return type.getMethod(name, parameterTypes);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }
}
