package org.welvelix.commons.utils;

/**
 * Formats values for the views; one shared default instance.
 */
public class Formater {

  private static Formater default_ = new Formater() ;

  public static Formater getDefaultFormater() { return default_ ; }
}
