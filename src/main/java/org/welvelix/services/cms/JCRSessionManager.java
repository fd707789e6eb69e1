package org.welvelix.services.cms;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.welvelix.services.jcr.RepositoryService;

/**
 * Keeps one repository session per workspace and user session, so that what a session holds
 * (its pending changes, its locks) stays with the user from request to request.
 */
public class JCRSessionManager implements AutoCloseable {

  private RepositoryService repositoryService_ ;
  private Map<String, Session> sessions_ = new HashMap<String, Session>() ;

  public JCRSessionManager(RepositoryService repositoryService) {
    repositoryService_ = repositoryService ;
  }

  /** The session of the signed-in user on the workspace, for the user session of that id. */
  public Session openSession(String workspace, String sessionId) throws RepositoryException {
    return open(workspace, sessionId, false) ;
  }

  /** A session of the system on the workspace, kept for the given id. */
  public Session openSystemSession(String workspace, String id) throws RepositoryException {
    return open(workspace, id, true) ;
  }

  private synchronized Session open(String workspace, String id, boolean system) throws RepositoryException {
    String key = (system ? "system:" : "user:") + workspace + ":" + id ;
    Session session = sessions_.get(key) ;
    if(session == null || !session.isLive()) {
      session = system ? repositoryService_.getRepository().getSystemSession(workspace) : repositoryService_.getRepository().login(workspace) ;
      sessions_.put(key, session) ;
    }
    return session ;
  }

  public synchronized void close() {
    for(Session session : sessions_.values()) if(session.isLive()) session.logout() ;
    sessions_.clear() ;
  }
}
