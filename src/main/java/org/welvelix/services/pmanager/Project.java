/*
 * Wraps one project node. Each accessor looks up its fixed child by name on every call, so a
 * missing container throws PathNotFoundException from getNode.
 */
package org.welvelix.services.pmanager;

import javax.jcr.Node;
import javax.jcr.NodeIterator;

/**
 * A project: its node holds the documents, issues, participants, components and versions
 * containers and the permissions node.
 */
public class Project {

  /**
   * Package-private so that ProjectUtil and ProjectACL reach the node directly.
   */
  Node node_ ;

  public Project(Node node) { node_ = node ; }

  public String getName() throws Exception { return node_.getName() ; }

  /**
   * Throws if the node has no exo:description property.
   */
  public String getDescription() throws Exception { return node_.getProperty("exo:description").getString() ; }

  public Node getDocuments() throws Exception { return node_.getNode("documents") ; }

  public Node getIssues() throws Exception { return node_.getNode("issues") ; }

  public NodeIterator getIssueIterator() throws Exception { return getIssues().getNodes() ; }

  public Node getIssue(String name) throws Exception { return getIssues().getNode(name) ; }

  /** Removes the issue; <code>save()</code> keeps the change. */
  public void removeIssue(String name) throws Exception { getIssue(name).remove() ; }

  public NodeIterator getParticipants() throws Exception { return node_.getNode("participants").getNodes() ; }

  public NodeIterator getComponents() throws Exception { return node_.getNode("components").getNodes() ; }

  public NodeIterator getVersions() throws Exception { return node_.getNode("versions").getNodes() ; }

  public Node getPermissions() throws Exception { return node_.getNode("permissions") ; }

  /**
   * Makes a new ACL on each call; it reads the permissions node whenever it is asked.
   */
  public ProjectACL getProjectACL() { return new ProjectACL(this) ; }

  /**
   * Saves pending changes at and below the project node, such as a removed issue or a component
   * added by ProjectUtil.
   */
  public void save() throws Exception { node_.save() ; }
}
