/*
 * Renames a node by moving it within its parent and saving the node's own session at once. update
 * must set node_ before "save". Save and cancel both broadcast a change for the explorer's
 * selected node. This form's onChange hides it, so either action closes the form through that
 * broadcast.
 */
package org.welvelix.portlets.content.jcr.component;

import javax.jcr.Node;

import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.faces.core.validator.NameValidator;
import org.welvelix.portlets.content.jcr.JCRExceptionManager;

/**
 * Renames a node of the explorer: the node is moved to the new name under its parent, and saved.
 */
public class UIRenameForm extends UISimpleForm implements ChangeNodeListener {

  /**
   * The node being renamed; a save before update has set it cannot find a node.
   */
  private Node node_ ;

  public UIRenameForm() {
    super("renameForm", "post", null) ;
    add(new UIStringInput("name", "").addValidator(NameValidator.class)) ;
    addActionListener(SaveActionListener.class, "save") ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
  }

  /** Opens the form on the node; a referenced node is renamed in its own workspace. */
  public void update(Node node, boolean isReferenced) throws Exception {
    node_ = node ;
    // The field starts with the current name; isReferenced is not read.
    getUIStringInput("name").setValue(node.getName()) ;
  }

  /**
   * Called for every explorer change, including the ones this form broadcasts, and hides the form.
   */
  public void onChange(UIJCRExplorer explorer, Node node) { setRendered(false) ; }

  static public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIRenameForm uiForm = (UIRenameForm) event.getComponent() ;
      UIJCRExplorer uiExplorer = (UIJCRExplorer) uiForm.getAncestorOfType(UIJCRExplorer.class) ;
      try {
        String parentPath = uiForm.node_.getParent().getPath() ;
        String name = uiForm.getUIStringInput("name").getValue() ;
        // A root parent "/" would otherwise give "//name"; so "/" gives "/name" while "/a" gives
        // "/a/name".
        uiForm.node_.getSession().move(uiForm.node_.getPath(), ("/".equals(parentPath) ? "" : parentPath) + "/" + name) ;
        // A move through the session stays pending until saved, so the save here makes the rename
        // permanent at once.
        uiForm.node_.getSession().save() ;
        uiExplorer.broadcastOnChange(uiExplorer.getSelectNode()) ;
      } catch(Exception ex) {
        JCRExceptionManager.process(findInformationProvider(uiForm), ex) ;
      }
    }
  }

  static public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIJCRExplorer uiExplorer = (UIJCRExplorer) ((UIRenameForm) event.getComponent()).getAncestorOfType(UIJCRExplorer.class) ;
      // Broadcasting with nothing changed still triggers onChange, which is what hides this form.
      uiExplorer.broadcastOnChange(uiExplorer.getSelectNode()) ;
    }
  }
}
