package org.welvelix.applet.security;

/** An applet or plugin that is handed the launcher's trusted actions. */
public interface RestrictedActor {

  void setTrustAccess(RestrictedAction access) ;
}
