/*
 * Lets the user walk a workspace's node tree and pick one node's path for a SelectorHandler. The
 * caller sets the workspace and start path, an optional list of node types and the handler. The
 * template then lists the children of the current path through getNodes, and their ids feed the
 * changeNode, select and cancel actions registered in the constructor. changeNode moves the
 * current path, select stores the picked path as the input value before calling the handler, and
 * cancel only informs the handler.
 */
package org.welvelix.faces.cms.component;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;

import org.welvelix.faces.core.Selector;
import org.welvelix.faces.core.SelectorHandler;
import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.jcr.RepositoryService;

/**
 * Browses a workspace from a path and hands the path of the node picked to its handler; with a
 * filter, only nodes of the filter's node types can be picked.
 */
public class JcrBrowser extends UIExoCommand implements Selector {

  private RepositoryService repositoryService_ ;
  private SelectorHandler handler_ ;
  private List<String> filter_ ;
  private String workspace_ ;
  private String path_ = "/" ;
  private String value_ ;

  public JcrBrowser(RepositoryService repositoryService) {
    repositoryService_ = repositoryService ;
    setId("JcrBrowser") ;
    setRendererType("VelocityRenderer") ;
    // A request's op parameter is matched against these names to choose the listener that runs.
    addActionListener(ChangeNodeActionListener.class, "changeNode") ;
    addActionListener(SelectActionListener.class, "select") ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
  }

  public void setFilter(List<String> filter) { filter_ = filter ; }

  public void setHandler(SelectorHandler handler) { handler_ = handler ; }

  /** The workspace and the path to start from. */
  public void setParameters(String[] params) {
    // Expects at least two entries: the workspace name first, then an absolute path.
    workspace_ = params[0] ;
    path_ = params[1] ;
  }

  public String getInputValue() { return value_ ; }

  public String getWorkspace() { return workspace_ ; }

  public String getPath() { return path_ ; }

  /** The parent of the shown node, URL-encoded; null at the root. */
  public String getParentId() throws Exception {
    if("/".equals(path_)) return null ;
    // Cuts the last segment: "/a/b" gives "/a", and "/a" gives the empty string, which is turned
    // back into the root "/".
    String parent = path_.substring(0, path_.lastIndexOf('/')) ;
    return URLEncoder.encode(parent.length() == 0 ? "/" : parent, "UTF-8") ;
  }

  /** The children of the shown node: name, id (the URL-encoded path) and whether it can be picked. */
  public List<Map<String, Object>> getNodes() throws Exception {
    List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>() ;
    // A fresh system session is opened on each call and logged out in the finally block, so no
    // session outlives the listing, even when reading a child fails.
    Session session = repositoryService_.getRepository().getSystemSession(workspace_) ;
    try {
      for(NodeIterator i = ((Node) session.getItem(path_)).getNodes(); i.hasNext();) {
        Node node = i.nextNode() ;
        boolean selectable = filter_ == null ;
        // With no filter every child is selectable and the loop never reads filter_; with a filter
        // the child must be of at least one listed type, so an empty list makes nothing
        // selectable.
        for(int j = 0; !selectable && j < filter_.size(); j++) selectable = node.isNodeType(filter_.get(j)) ;
        Map<String, Object> item = new HashMap<String, Object>() ;
        item.put("name", node.getName()) ;
        item.put("id", URLEncoder.encode(node.getPath(), "UTF-8")) ;
        item.put("selectable", Boolean.valueOf(selectable)) ;
        nodes.add(item) ;
      }
    } finally {
      session.logout() ;
    }
    return nodes ;
  }

  public static class ChangeNodeActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      ((JcrBrowser) event.getComponent()).path_ = event.getParameter("objectId") ;
    }
  }

  public static class SelectActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      JcrBrowser uiBrowser = (JcrBrowser) event.getComponent() ;
      uiBrowser.value_ = event.getParameter("objectId") ;
      // The value is stored before the handler runs, since the handler reads it back through
      // getInputValue.
      uiBrowser.handler_.select(uiBrowser) ;
    }
  }

  public static class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      JcrBrowser uiBrowser = (JcrBrowser) event.getComponent() ;
      uiBrowser.handler_.cancel(uiBrowser) ;
    }
  }
}
