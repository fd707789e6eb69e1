package org.welvelix.faces.core.component;

/**
 * A component that answers the actions of its links and forms.
 */
public class UIExoCommand extends UIExoComponentBase {

  public UIExoCommand() {
  }
}
