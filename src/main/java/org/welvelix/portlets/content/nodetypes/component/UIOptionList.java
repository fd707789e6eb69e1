/*
 * Shows one checkbox per primary node type, sorted by name, for the child definition form to pick
 * types. update rebuilds the boxes and records which field they are for. Save sends the checked
 * names back to UIChildNodeDefinitionForm and shows it again, and cancel just shows it.
 */
package org.welvelix.portlets.content.nodetypes.component;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.jcr.nodetype.NodeTypeIterator;
import javax.jcr.nodetype.NodeTypeManager;

import org.welvelix.faces.core.component.UICheckBox;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;

/**
 * One box per primary node type: the types checked go back to the child definition form, as its
 * required types or (the first one) as its default type, after the key given to update.
 */
public class UIOptionList extends UISimpleForm {

  /**
   * "requiredTypes" routes the result to setRequiredTypes; any other key fills the default type
   * field.
   */
  private String key_ ;

  public UIOptionList() {
    super("uiOptionList", "post", null) ;
    addActionListener(SaveActionListener.class, "save") ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
  }

  public void update(NodeTypeManager ntManager, List selectedNames, String key) throws Exception {
    key_ = key ;
    // Earlier boxes are dropped, so each update starts from the current node types.
    getChildren().clear() ;
    // A TreeSet sorts the names and drops repeats.
    TreeSet<String> names = new TreeSet<String>() ;
    for(NodeTypeIterator i = ntManager.getPrimaryNodeTypes(); i.hasNext();) names.add(i.nextNodeType().getName()) ;
    // A box starts checked when its name is in selectedNames.
    for(String name : names) add(new UICheckBox(name, "", selectedNames.contains(name))) ;
  }

  public static class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIOptionList uiList = (UIOptionList) event.getComponent() ;
      List<String> checked = new ArrayList<String>() ;
      // Each child is cast to UICheckBox, which holds because update adds nothing else and the
      // constructor adds no children.
      for(Object child : uiList.getChildren()) {
        if(((UICheckBox) child).getSelect()) checked.add(((UICheckBox) child).getName()) ;
      }
      UIChildNodeDefinitionForm uiForm = (UIChildNodeDefinitionForm) uiList.getSibling(UIChildNodeDefinitionForm.class) ;
      if("requiredTypes".equals(uiList.key_)) uiForm.setRequiredTypes(checked) ;
      else uiForm.getUIStringInput("defaulttype").setValue(checked.isEmpty() ? "" : checked.get(0)) ;
      uiList.setRenderedSibling(UIChildNodeDefinitionForm.class) ;
    }
  }

  public static class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      ((UIOptionList) event.getComponent()).setRenderedSibling(UIChildNodeDefinitionForm.class) ;
    }
  }
}
