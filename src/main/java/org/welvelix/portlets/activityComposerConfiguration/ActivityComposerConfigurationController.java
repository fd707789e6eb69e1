/*
 * Serves the activity composer settings by reading and writing JCR nodes through a fresh system
 * session per request, logged out in a finally block. The user's hidden flag lives on a child node
 * named after the remote user, under the path configured as activityComposerUsersPath, and that
 * node is created on the first write. A space's flag lives on the space's node under spacesPath.
 * Space lists come back as hand-built JSON arrays of node names, and updates answer with the list
 * of spaces now in the requested state.
 */
package org.welvelix.portlets.activityComposerConfiguration;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;

import juzu.Response;
import juzu.impl.request.Request;

import org.welvelix.container.PortalContainer;
import org.welvelix.portlets.activityComposerConfiguration.templates.index;
import org.welvelix.services.cms.CmsConfigurationService;
import org.welvelix.services.jcr.RepositoryService;

/**
 * Whether the activity composer is hidden, for the signed-in user and for each space. The user's
 * setting is a node under <code>activityComposerUsersPath</code>, a space's a property of the
 * space's node, a child of <code>spacesPath</code>.
 */
public class ActivityComposerConfigurationController {

  /**
   * Name of the boolean property; a node without it counts as showing the composer.
   */
  static final String HIDDEN = "activityComposerHidden" ;

  private index index_ ;

  @Inject
  public ActivityComposerConfigurationController(index index) {
    index_ = index ;
  }

  public Response.Content index() throws Exception {
    return index_.ok() ;
  }

  public Response.Content getUserActivityComposerState() throws Exception {
    Session session = session() ;
    try {
      Node users = (Node) session.getItem(path("activityComposerUsersPath")) ;
      String user = Request.getCurrent().getRemoteUser() ;
      // A user with no settings node reads as "false".
      return Response.ok(String.valueOf(users.hasNode(user) && isHidden(users.getNode(user)))) ;
    } finally {
      session.logout() ;
    }
  }

  public Response.Content showHideUserActivityComposer(String hideUserActivityComposer) throws Exception {
    Session session = session() ;
    try {
      Node users = (Node) session.getItem(path("activityComposerUsersPath")) ;
      String user = Request.getCurrent().getRemoteUser() ;
      Node node = users.hasNode(user) ? users.getNode(user) : users.addNode(user, "nt:unstructured") ;
      // parseBoolean gives true only for "true" in any letter case; null or any other text shows
      // the composer.
      node.setProperty(HIDDEN, Boolean.parseBoolean(hideUserActivityComposer)) ;
      session.save() ;
      return Response.ok(String.valueOf(isHidden(node))) ;
    } finally {
      session.logout() ;
    }
  }

  public Response.Content getSpacesWithActivityComposer() throws Exception {
    return Response.ok(spaces(false)) ;
  }

  public Response.Content getSpacesWithoutActivityComposer() throws Exception {
    return Response.ok(spaces(true)) ;
  }

  public Response.Content hideSpaceActivityComposer(String spaces) throws Exception {
    return setSpaces(spaces, true) ;
  }

  public Response.Content showSpaceActivityComposer(String spaces) throws Exception {
    return setSpaces(spaces, false) ;
  }

  /** The names of the spaces whose composer is hidden (or shown), as a JSON array. */
  private String spaces(boolean hidden) throws Exception {
    Session session = session() ;
    try {
      StringBuilder names = new StringBuilder("[") ;
      for(NodeIterator i = ((Node) session.getItem(path("spacesPath"))).getNodes(); i.hasNext();) {
        Node space = i.nextNode() ;
        if(isHidden(space) != hidden) continue ;
        // A length above one means an element already follows the opening bracket, so a comma is
        // needed.
        if(names.length() > 1) names.append(',') ;
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // escaped again.
        names.append('"').append(space.getName().replace("\\", "\\\\").replace("\"", "\\\"")).append('"') ;
      }
      return names.append(']').toString() ;
    } finally {
      session.logout() ;
    }
  }

  private Response.Content setSpaces(String spaces, boolean hidden) throws Exception {
    Session session = session() ;
    try {
      Node home = (Node) session.getItem(path("spacesPath")) ;
      // Names are comma-separated and trimmed. Blank and unknown names are skipped, and a null
      // argument changes nothing; for example, "s1, ghost" flags s1 only.
      for(String name : spaces == null ? new String[0] : spaces.split(",")) {
        if(name.trim().length() > 0 && home.hasNode(name.trim())) home.getNode(name.trim()).setProperty(HIDDEN, hidden) ;
      }
      session.save() ;
      // Answers with every space now in the requested state, not only the ones named.
      return Response.ok(spaces(hidden)) ;
    } finally {
      session.logout() ;
    }
  }

  private static boolean isHidden(Node node) throws Exception {
    return node.hasProperty(HIDDEN) && node.getProperty(HIDDEN).getBoolean() ;
  }

  private static String path(String alias) {
    return ((CmsConfigurationService) PortalContainer.getComponent(CmsConfigurationService.class)).getJcrPath(alias) ;
  }

  private static Session session() throws Exception {
    CmsConfigurationService config = (CmsConfigurationService) PortalContainer.getComponent(CmsConfigurationService.class) ;
    RepositoryService repository = (RepositoryService) PortalContainer.getComponent(RepositoryService.class) ;
    return repository.getRepository().getSystemSession(config.getWorkspace()) ;
  }
}
