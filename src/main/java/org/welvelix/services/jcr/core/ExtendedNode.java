package org.welvelix.services.jcr.core;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * A node of the portal's repository: every node that its sessions hand out is one
 * (see {@link ExtendedItems}).
 */
public interface ExtendedNode extends Node {

  /** Throws an AccessControlException unless the session may do the actions ("read", "add_node,set_property", "remove"...) on the node. */
  public void checkPermission(String actions) throws RepositoryException ;

  public ACL getACL() throws RepositoryException ;

  /** The access data of a node: its owner is the user who created it, where the node records it. */
  public static class ACL {
    private String owner_ ;

    public ACL(String owner) { owner_ = owner ; }

    public String getOwner() { return owner_ ; }
  }
}
