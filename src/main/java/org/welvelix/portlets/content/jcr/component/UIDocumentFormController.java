/*
 * Container that renders its two children, a document-type selector and the document form, and
 * remembers the node last reported by the explorer. New-document mode updates the selector for
 * that node, shows it and opens the form with the selector's default type. Edit mode hides the
 * selector and loads the given node into the form. Any node change records the node and hides the
 * whole controller.
 */
package org.welvelix.portlets.content.jcr.component;

import javax.jcr.Node;

import org.welvelix.faces.core.component.UIExoComponentBase;

public class UIDocumentFormController extends UIExoComponentBase implements ChangeNodeListener {
  
  private Node currentNode_ ;
  
  public UIDocumentFormController() throws Exception {  
    setRendererType("ChildrenRenderer");
    addChild(UISelectDocumentForm.class) ;
    addChild(UIDocumentForm.class) ;
  }

  public void onChange(UIJCRExplorer uiExplorer, Node node) throws Exception {
    // Kept for showNewDocumentForm, which updates the selector with it. It stays null until the
    // first change event.
    currentNode_ = node ;
    setRendered(false) ;
  }
  
  public void showNewDocumentForm() throws Exception {
    UISelectDocumentForm uiSelect = (UISelectDocumentForm)getChildComponentOfType(UISelectDocumentForm.class) ;
    uiSelect.update(currentNode_);
    uiSelect.setRendered(true);
    UIDocumentForm uiForm = (UIDocumentForm)getChildComponentOfType(UIDocumentForm.class) ;
    uiForm.showNewDocument(uiSelect.getDefaultDocument()) ;
  }
  
  public void showEditDocumentForm(Node editNode , boolean isReferenced) throws Exception{    
    UISelectDocumentForm uiSelect = (UISelectDocumentForm)getChildComponentOfType(UISelectDocumentForm.class) ;
    uiSelect.setRendered(false);
    UIDocumentForm uiForm = (UIDocumentForm)getChildComponentOfType(UIDocumentForm.class) ;
    uiForm.editDocument(editNode, isReferenced) ;
  }
}
