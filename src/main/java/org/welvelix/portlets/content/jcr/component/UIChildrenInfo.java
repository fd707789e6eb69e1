package org.welvelix.portlets.content.jcr.component;

import org.welvelix.faces.core.component.UIExoCommand;

/**
 * The children of the explorer's selected node: name, type and path.
 */
public class UIChildrenInfo extends UIExoCommand {

  public UIChildrenInfo() {
    setRendererType("VelocityRenderer") ;
  }
}
