package org.welvelix.applet.plugin;

/** A plugin class named by an applet component; the launcher loads it with the applet. */
public interface AppletPlugin {
}
