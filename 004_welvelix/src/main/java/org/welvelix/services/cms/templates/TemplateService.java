package org.welvelix.services.cms.templates;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;

import org.welvelix.services.cms.CmsConfigurationService;
import org.welvelix.services.jcr.RepositoryService;

/**
 * The templates of the documents, kept in the content workspace: the dialogs and views of a
 * node type are the children of <code>&lt;templatesPath&gt;/&lt;node type&gt;/dialogs</code> and
 * <code>/views</code>, each holding its Velocity text in <code>exo:templateFile</code>. A node
 * type with templates is a document type.
 */
public class TemplateService {

  private RepositoryService repositoryService_ ;
  private CmsConfigurationService cmsConfig_ ;

  public TemplateService(RepositoryService repositoryService, CmsConfigurationService cmsConfig) throws Exception {
    repositoryService_ = repositoryService ;
    cmsConfig_ = cmsConfig ;
    Session session = repositoryService_.getRepository().getSystemSession(cmsConfig_.getWorkspace()) ;
    try (InputStream in = getClass().getResourceAsStream("/conf/templates/jcr-view.vm")) {
      Node view = (Node) session.getItem(cmsConfig_.getJcrPath("jcrViewTemplate")) ;
      if(!view.hasProperty("exo:templateFile")) {
        view.setProperty("exo:templateFile", new String(in.readAllBytes(), StandardCharsets.UTF_8)) ;
        session.save() ;
      }
    } finally {
      session.logout() ;
    }
  }

  /** The names of the document types. */
  public List getDocumentTemplates() throws Exception {
    List<String> types = new ArrayList<String>() ;
    Session session = repositoryService_.getRepository().getSystemSession(cmsConfig_.getWorkspace()) ;
    try {
      Node home = (Node) session.getItem(cmsConfig_.getJcrPath("templatesPath")) ;
      for(NodeIterator i = home.getNodes(); i.hasNext();) types.add(i.nextNode().getName()) ;
    } finally {
      session.logout() ;
    }
    return types ;
  }

  /** The path of the first dialog (or view) template of the node type; null when it has none. */
  public String getTemplatePath(boolean isDialog, String nodeTypeName) throws Exception {
    String path = cmsConfig_.getJcrPath("templatesPath") + "/" + nodeTypeName + (isDialog ? "/dialogs" : "/views") ;
    Session session = repositoryService_.getRepository().getSystemSession(cmsConfig_.getWorkspace()) ;
    try {
      if(!session.itemExists(path)) return null ;
      NodeIterator i = ((Node) session.getItem(path)).getNodes() ;
      return i.hasNext() ? i.nextNode().getPath() : null ;
    } finally {
      session.logout() ;
    }
  }
}
