package org.welvelix.services.pmanager;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.ItemExistsException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;

/**
 * One project manager: its projects are the <code>exo:project</code> children of its node.
 */
public class ProjectManager {

  static final String[] CONTAINERS = { "documents", "issues", "participants", "components", "versions" } ;
  static final String[] PERMISSIONS = { "view-issue", "create-issue", "admin-issue", "view-document",
                                        "create-document", "addmin-document", "addmin-project" } ;

  private Node node_ ;

  public ProjectManager(Node node) { node_ = node ; }

  public String getName() throws Exception { return node_.getName() ; }

  public String getPath() throws Exception { return node_.getPath() ; }

  /** Every project of the manager, in the order of its nodes. */
  public List getProjects(String userName) throws Exception {
    List projects = new ArrayList() ;
    for(NodeIterator i = node_.getNodes(); i.hasNext();) {
      Node node = i.nextNode() ;
      if(node.isNodeType("exo:project")) projects.add(new Project(node)) ;
    }
    return projects ;
  }

  /** Adds and saves a project with its containers and its permissions, open to everyone ("*"). */
  public Project createProject(String name, String description, String owner) throws Exception {
    if(node_.hasNode(name)) throw new ItemExistsException("The project " + name + " exists already") ;
    Node project = node_.addNode(name, "exo:project") ;
    project.setProperty("exo:description", description) ;
    project.setProperty("exo:owner", owner) ;
    for(String container : CONTAINERS) project.addNode(container, "nt:unstructured") ;
    Node permissions = project.addNode("permissions", "nt:unstructured") ;
    for(String permission : PERMISSIONS) permissions.setProperty(permission, "*") ;
    node_.save() ;
    return new Project(project) ;
  }
}
