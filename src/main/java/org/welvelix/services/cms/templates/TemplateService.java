package org.welvelix.services.cms.templates;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;

import org.welvelix.services.cms.CmsConfigurationService;
import org.welvelix.services.jcr.RepositoryService;

/**
 * The templates of the documents, kept in the content workspace: the dialogs and views of a
 * node type are the children of <code>&lt;templatesPath&gt;/&lt;node type&gt;/dialogs</code> and
 * <code>/views</code>, each holding its Velocity text in <code>exo:templateFile</code>. A node
 * type with templates is a document type. The templates of <code>conf/cms-templates.properties</code>
 * (<code>node type = dialog file, view file</code> of <code>conf/templates/</code>) are made at start
 * for the types that have none.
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
      Properties settings = new Properties() ;
      try (InputStream types = getClass().getResourceAsStream("/conf/cms-templates.properties")) { settings.load(types) ; }
      Node home = (Node) session.getItem(cmsConfig_.getJcrPath("templatesPath")) ;
      for(String type : new TreeSet<String>(settings.stringPropertyNames())) {
        if(home.hasNode(type)) continue ;
        String[] files = settings.getProperty(type).split(",") ;
        Node typeNode = home.addNode(type, "nt:unstructured") ;
        typeNode.addNode("dialogs", "nt:unstructured").addNode("dialog1", "nt:unstructured").setProperty("exo:templateFile", read(files[0].trim())) ;
        typeNode.addNode("views", "nt:unstructured").addNode("view1", "nt:unstructured").setProperty("exo:templateFile", read(files[1].trim())) ;
      }
      session.save() ;
    } finally {
      session.logout() ;
    }
  }

  private String read(String file) throws Exception {
    try (InputStream in = getClass().getResourceAsStream("/conf/templates/" + file)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8) ; }
  }

  public boolean isManagedNodeType(String nodeTypeName) throws Exception {
    return getDocumentTemplates().contains(nodeTypeName) ;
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
