package org.welvelix.applet.plugin;

/** A real applet that receives the plugins loaded with it. */
public interface Pluggable {

  void addPlugin(AppletPlugin plugin) ;
}
