package org.welvelix.applet.scripting;

/** A real applet that is handed the page's {@link JavaScriptBrowser}. */
public interface ScriptableBrowserSupport {

  void setBrowser(JavaScriptBrowser browser) ;
}
