package org.welvelix.portlets.content.jcr.component;

import javax.jcr.Node;

import org.welvelix.faces.core.component.UIExoCommand;

/**
 * The editor that UIContentManager's edit action opens, until 005's UIDocumentFormController
 * (its document form, DESIGN.md) takes its place: the node's properties in the node form.
 */
public class UIContentFormController extends UIExoCommand implements ChangeNodeListener {

  public UIContentFormController() {
    setRendererType("ChildrenRenderer") ;
    addChild(UINodeForm.class) ;
  }

  public void showEditContentForm(Node node, boolean isReferenced) throws Exception {
    ((UINodeForm) getChildComponentOfType(UINodeForm.class)).setNodeType(node.getPrimaryNodeType(), node) ;
  }

  public void onChange(UIJCRExplorer explorer, Node node) { setRendered(false) ; }
}
