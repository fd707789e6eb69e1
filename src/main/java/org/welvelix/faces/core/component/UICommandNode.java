package org.welvelix.faces.core.component;

/**
 * A container of panels that answer actions, drawn one after the other.
 */
public class UICommandNode extends UINode {

  public UICommandNode() {
    setRendererType("ChildrenRenderer") ;
  }
}
