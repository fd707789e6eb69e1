package org.welvelix.portlets.content.admin.component;

import org.welvelix.faces.core.component.UIExoCommand;

/**
 * The Templates tab of the CMS admin portlet: the node types, then the dialog and view templates
 * of the chosen one, and the form that adds a template.
 */
public class UITemplatesManager extends UIExoCommand {

  public UITemplatesManager() {
    setRendererType("ChildrenRenderer") ;
    addChild(UINodeTypesList.class) ;
    addChild(UIListsManager.class).setRendered(false) ;
    addChild(UITemplateForm.class).setRendered(false) ;
  }
}
