package org.welvelix.services.pmanager;

import javax.jcr.Node;
import javax.jcr.Session;

import org.welvelix.services.jcr.RepositoryService;

/**
 * The project managers of the repository: each one is a node whose children are its projects.
 */
public class ProjectManagerService {

  /** The manager shown when no path is given. */
  public static final String DEFAULT_PATH = "/pmanager" ;

  private RepositoryService repositoryService_ ;

  public ProjectManagerService(RepositoryService repositoryService) {
    repositoryService_ = repositoryService ;
  }

  /** The manager at the path (the default one for null), on a session of the signed-in user; made where missing. */
  public ProjectManager getProjectManager(String workspace, String path) throws Exception {
    Session session = repositoryService_.getRepository().login(workspace) ;
    Node node = getNode(session, path == null ? DEFAULT_PATH : path) ;
    session.save() ;
    return new ProjectManager(node) ;
  }

  public void createProjectManager(ProjectManagerConfig config) throws Exception {
    Session session = repositoryService_.getRepository().login((String) null) ;
    try {
      Node node = getNode(session, config.getPath() + "/" + config.getName()) ;
      node.setProperty("exo:name", config.getName()) ;
      node.setProperty("exo:description", config.getDescription()) ;
      session.save() ;
    } finally {
      session.logout() ;
    }
  }

  /** The node of the path, with its missing nodes added; empty steps ("//") are skipped. */
  private static Node getNode(Session session, String path) throws Exception {
    Node node = session.getRootNode() ;
    for(String name : path.split("/")) {
      if(name.length() == 0) continue ;
      node = node.hasNode(name) ? node.getNode(name) : node.addNode(name, "nt:unstructured") ;
    }
    return node ;
  }
}
