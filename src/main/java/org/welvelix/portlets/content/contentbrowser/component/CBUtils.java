/*
 * Holds the string keys shared by the content browser's forms and preferences, and answers two
 * repository questions: which workspaces exist, and whether a node type has templates. Both look
 * up the RepositoryService from the PortalContainer on each call. isDocument opens a system
 * session on the configured workspace and logs it out in finally, even when the lookup throws.
 */
package org.welvelix.portlets.content.contentbrowser.component;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.jcr.nodetype.NodeType;

import org.welvelix.container.PortalContainer;
import org.welvelix.services.cms.CmsConfigurationService;
import org.welvelix.services.jcr.RepositoryService;

/**
 * The names of the content browser's settings (each one both a portlet preference and a form
 * field), its use cases, and the repository facts its forms need.
 */
public class CBUtils {

  public static final String COLON = ":" ;

  /**
   * UIConfigForm reads each input's preference by the input's name, so a field's name must equal
   * its key here.
   */
  public static final String WORKSPACE = "workspace" ;
  public static final String JCR_PATH = "path" ;
  public static final String DOCUMENT_NAME = "documentName" ;
  public static final String NB_PER_PAGE = "nbPerPage" ;
  public static final String BOX_TEMPLATE = "boxTemplate" ;
  public static final String TARGET_PAGE = "targetPage" ;
  public static final String TARGET_COMPONENT = "targetComponent" ;
  public static final String VIEW_TOOLBAR = "viewToolbar" ;
  public static final String DETAIL_MAXIMIZED = "detailMaximized" ;
  public static final String REF_DOCUMENT = "refDocument" ;
  public static final String CHILD_DOCUMENT = "childDocument" ;
  public static final String QUERY_LANGUAGE = "queryLanguage" ;
  public static final String QUERY_STATEMENT = "queryStatement" ;
  public static final String TEMPLATE = "template" ;
  public static final String SCRIPT_NAME = "scriptName" ;
  public static final String USECASE = "usecase" ;

  public static final String FORM_PATH = "Path" ;
  public static final String USE_JCR_QUERY = "Query" ;
  public static final String USE_SCRIPT = "Script" ;
  public static final String USE_DOCUMENT = "Document" ;

  public static String[] getWorkspaceNames() throws Exception {
    return repositoryService().getRepository().getWorkspaceNames() ;
  }

  /** A document is a node of a type that has templates: a child of the templates node names it. */
  public static boolean isDocument(NodeType nodeType) throws Exception {
    CmsConfigurationService config = (CmsConfigurationService) PortalContainer.getComponent(CmsConfigurationService.class) ;
    // A system session, not the user's, so the check works whatever the signed-in user can read.
    Session session = repositoryService().getRepository().getSystemSession(config.getWorkspace()) ;
    try {
      // getItem throws if the templates path is missing. Otherwise the type counts as a document
      // only when that node has a child named exactly as the type, with its prefix.
      return ((Node) session.getItem(config.getJcrPath("templatesPath"))).hasNode(nodeType.getName()) ;
    } finally {
      session.logout() ;
    }
  }

  private static RepositoryService repositoryService() {
    return (RepositoryService) PortalContainer.getComponent(RepositoryService.class) ;
  }
}
