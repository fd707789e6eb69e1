package org.welvelix.applet.util;

import java.applet.Applet;

public class ExoAppletUtils {

  /** The deploy root the applet was loaded from, as text. */
  public static String getCodeBase(Applet applet) {
    return applet.getCodeBase().toExternalForm() ;
  }
}
