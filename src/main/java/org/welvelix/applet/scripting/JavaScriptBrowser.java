package org.welvelix.applet.scripting;

import java.applet.Applet;

/** The page that holds the launcher applet, as seen by a real applet that scripts it. */
public class JavaScriptBrowser {

  private Applet applet_ ;

  public JavaScriptBrowser(Applet applet) {
    applet_ = applet ;
  }
}
