package org.welvelix.services.cms.actions;

import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;

import org.welvelix.services.jcr.core.ExtendedNode;

/**
 * The actions that users may run on a node: the children of its <code>exo:actions</code> node,
 * each offered to the groups of its <code>exo:roles</code>. Running an action sets the action's
 * own properties (the <code>jcr:</code> ones and <code>exo:roles</code> aside) on the node.
 */
public class ActionServiceContainer {

  /** The actions of the node on which the session has the permission. */
  public List<Node> getActions(Node node, String permission) throws Exception {
    List<Node> actions = new ArrayList<Node>() ;
    if(!node.hasNode("exo:actions")) return actions ;
    for(NodeIterator i = node.getNode("exo:actions").getNodes(); i.hasNext();) {
      Node action = i.nextNode() ;
      try {
        ((ExtendedNode) action).checkPermission(permission) ;
        actions.add(action) ;
      } catch(AccessControlException ex) {
        // not for this user
      }
    }
    return actions ;
  }

  public void executeAction(String userId, Node node, String actionName) throws Exception {
    Node action = node.getNode("exo:actions/" + actionName) ;
    for(PropertyIterator i = action.getProperties(); i.hasNext();) {
      Property p = i.nextProperty() ;
      if(p.getName().startsWith("jcr:") || p.getName().equals("exo:roles")) continue ;
      if(p.isMultiple()) node.setProperty(p.getName(), p.getValues()) ;
      else node.setProperty(p.getName(), p.getValue()) ;
    }
    node.save() ;
  }
}
