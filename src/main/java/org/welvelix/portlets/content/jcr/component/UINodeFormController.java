package org.welvelix.portlets.content.jcr.component;

import javax.jcr.Node;

import org.welvelix.faces.core.component.UIExoCommand;

/**
 * The node form of the explorer: a new child of the selected node, of the type chosen in the
 * type selector, or the selected node itself to edit.
 */
public class UINodeFormController extends UIExoCommand {

  public UINodeFormController() throws Exception {
    setRendererType("ChildrenRenderer") ;
    addChild(UISelectTypeForm.class) ;
    addChild(UINodeForm.class) ;
  }

  public void showNewNodeForm() throws Exception {
    UISelectTypeForm uiSelect = (UISelectTypeForm) getChildComponentOfType(UISelectTypeForm.class) ;
    uiSelect.setRendered(true) ;
    uiSelect.update() ;
    ((UINodeForm) getChildComponentOfType(UINodeForm.class)).setNodeType(uiSelect.getDefaultNodeType(), null) ;
  }

  public void showEditNodeForm() throws Exception {
    getChildComponentOfType(UISelectTypeForm.class).setRendered(false) ;
    Node node = ((UIJCRExplorer) getAncestorOfType(UIJCRExplorer.class)).getSelectNode() ;
    ((UINodeForm) getChildComponentOfType(UINodeForm.class)).setNodeType(node.getPrimaryNodeType(), node) ;
  }
}
