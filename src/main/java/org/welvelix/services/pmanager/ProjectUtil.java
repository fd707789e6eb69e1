/*
 * Adds nt:unstructured nodes into a project's components, participants or versions container. The
 * raw name is recorded as a property as well, since the node name may be escaped.
 */
package org.welvelix.services.pmanager;

import javax.jcr.Node;

import org.apache.jackrabbit.util.Text;

/**
 * Adds the components, participants and versions of a project; the caller saves the project.
 */
public class ProjectUtil {

  public static Node createComponent(Project project, String name, String description) throws Exception {
    Node node = addNode(project, "components", name) ;
    node.setProperty("name", name) ;
    node.setProperty("description", description) ;
    return node ;
  }

  public static Node createParticipant(Project project, String username, String description) throws Exception {
    Node node = addNode(project, "participants", username) ;
    node.setProperty("username", username) ;
    node.setProperty("description", description) ;
    return node ;
  }

  public static Node createVersion(Project project, String versionNumber, String name, String description) throws Exception {
    Node node = addNode(project, "versions", versionNumber) ;
    node.setProperty("versionNumber", versionNumber) ;
    node.setProperty("name", name) ;
    node.setProperty("description", description) ;
    return node ;
  }

  /**
   * escapeIllegalJcrChars escapes characters not allowed in node names, such as '/' or ':'. A
   * version "1.0/beta" therefore still makes one child rather than a path, while the property
   * keeps the original text.
   */
  private static Node addNode(Project project, String container, String name) throws Exception {
    return project.node_.getNode(container).addNode(Text.escapeIllegalJcrChars(name), "nt:unstructured") ;
  }
}
