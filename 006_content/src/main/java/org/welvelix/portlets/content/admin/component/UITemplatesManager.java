package org.welvelix.portlets.content.admin.component;

import org.welvelix.faces.core.component.UIExoCommand;

/**
 * The Templates tab of the CMS admin portlet.
 */
public class UITemplatesManager extends UIExoCommand {

  public UITemplatesManager() {
    setRendererType("ChildrenRenderer") ;
  }
}
