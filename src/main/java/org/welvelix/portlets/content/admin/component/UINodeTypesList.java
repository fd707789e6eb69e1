/*
 * Lists the names of all node types of the content workspace, sorted, for its Velocity template.
 * Selecting one, with op=select and the name as objectId, passes the name to the sibling
 * UIListsManager and shows that sibling in this list's place.
 */
package org.welvelix.portlets.content.admin.component;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.nodetype.NodeTypeIterator;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portlets.content.ContentUtil;

/**
 * The node types of the repository; choosing one shows its template lists.
 */
public class UINodeTypesList extends UIExoCommand {

  static Parameter[] SELECT_PARAMS = { new Parameter("op", "select") } ;

  public UINodeTypesList() {
    setId("UINodeTypesList") ;
    setRendererType("VelocityRenderer") ;
    addActionListener(SelectActionListener.class, "select") ;
  }

  public List<String> getNodeTypes() throws Exception {
    List<String> names = new ArrayList<String>() ;
    // Each call opens a new session through ContentUtil and asks its node type manager for every
    // registered type.
    NodeTypeIterator i = ContentUtil.getCurrentSession().getWorkspace().getNodeTypeManager().getAllNodeTypes() ;
    while(i.hasNext()) names.add(i.nextNodeType().getName()) ;
    // Natural String order, which groups names by prefix, so every "mix:" type comes before every
    // "nt:" type.
    java.util.Collections.sort(names) ;
    return names ;
  }

  public Parameter[] getSelectParams() { return SELECT_PARAMS ; }

  public static class SelectActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UINodeTypesList uicomp = (UINodeTypesList) event.getComponent() ;
      ((UIListsManager) uicomp.getSibling(UIListsManager.class)).setNodeType(event.getParameter("objectId")) ;
      uicomp.setRenderedSibling(UIListsManager.class) ;
    }
  }
}
