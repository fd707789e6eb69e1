package org.welvelix.applet.plugin;

import java.applet.Applet;

/** A plugin that follows the life cycle of the applet it was loaded with. */
public interface LifeCyclePlugin extends AppletPlugin {

  void init(Applet target) ;

  void start() ;

  void stop() ;

  void destroy() ;
}
