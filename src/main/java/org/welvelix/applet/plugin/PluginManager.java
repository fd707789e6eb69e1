/*
 * Keeps the applet and its plugins from construction. Each call walks the array in order, passes
 * the matching life-cycle step to those that are LifeCyclePlugins and skips the rest; an exception
 * from one plugin stops the loop for those after it.
 */
package org.welvelix.applet.plugin;

import java.applet.Applet;

/** Forwards the real applet's life cycle to its {@link LifeCyclePlugin}s. */
public class PluginManager {

  private Applet target_ ;
  private AppletPlugin[] plugins_ ;

  public PluginManager(Applet target, AppletPlugin[] plugins) {
    target_ = target ;
    plugins_ = plugins ;
  }

  public void initLifeCyclePlugins() {
    for (AppletPlugin p : plugins_) if (p instanceof LifeCyclePlugin) ((LifeCyclePlugin) p).init(target_) ;
  }

  public void startLifeCyclePlugins() {
    for (AppletPlugin p : plugins_) if (p instanceof LifeCyclePlugin) ((LifeCyclePlugin) p).start() ;
  }

  public void stopLifeCyclePlugins() {
    for (AppletPlugin p : plugins_) if (p instanceof LifeCyclePlugin) ((LifeCyclePlugin) p).stop() ;
  }

  public void shutdownLifeCyclePlugins() {
    for (AppletPlugin p : plugins_) if (p instanceof LifeCyclePlugin) ((LifeCyclePlugin) p).destroy() ;
  }
}
