package org.welvelix.services.jcr.core;

import javax.jcr.NamespaceRegistry;
import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.nodetype.NodeTypeManager;

/**
 * The portal's repository: a login without credentials opens a session of the signed-in user.
 */
public interface ManageableRepository extends Repository {

  public String[] getWorkspaceNames() throws RepositoryException ;

  /** A session of the system on the workspace. */
  public Session getSystemSession(String workspace) throws RepositoryException ;

  public NamespaceRegistry getNamespaceRegistry() throws RepositoryException ;

  public NodeTypeManager getNodeTypeManager() throws RepositoryException ;
}
