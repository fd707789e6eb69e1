/*
 * Returns the int form of any Number through its intValue method.
 */
package org.welvelix.velocity.utils;

public class VelocityUtils {
  
  public int getIntValue(Number value) { return value.intValue(); }
  
}
