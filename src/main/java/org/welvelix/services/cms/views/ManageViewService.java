package org.welvelix.services.cms.views;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;

import org.welvelix.services.cms.CmsConfigurationService;
import org.welvelix.services.cms.views.impl.ViewDataImpl;
import org.welvelix.services.jcr.RepositoryService;

/**
 * The views of the content portlets and their view templates, kept as nodes of the content
 * workspace: a view is a child of the <code>viewsPath</code> node, a template a child of
 * <code>viewTemplatesPath/&lt;group&gt;</code>. The ones of <code>conf/cms-views.properties</code>
 * are made at start where they are missing.
 */
public class ManageViewService {

  private RepositoryService repositoryService_ ;
  private CmsConfigurationService cmsConfig_ ;

  public ManageViewService(RepositoryService repositoryService, CmsConfigurationService cmsConfig) throws Exception {
    repositoryService_ = repositoryService ;
    cmsConfig_ = cmsConfig ;
    Properties settings = new Properties() ;
    try (InputStream in = getClass().getResourceAsStream("/conf/cms-views.properties")) { settings.load(in) ; }
    Session session = systemSession() ;
    try {
      for(String key : settings.stringPropertyNames()) {
        Node parent = (Node) session.getItem(key.equals("views") ? cmsConfig_.getJcrPath("viewsPath") : cmsConfig_.getJcrPath("viewTemplatesPath")) ;
        if(key.startsWith("templates.")) parent = child(parent, key.substring("templates.".length())) ;
        for(String name : settings.getProperty(key).split(",")) child(parent, name.trim()) ;
      }
      session.save() ;
    } finally {
      session.logout() ;
    }
  }

  public boolean hasView(String name) throws Exception {
    Session session = systemSession() ;
    try {
      return ((Node) session.getItem(cmsConfig_.getJcrPath("viewsPath"))).hasNode(name) ;
    } finally {
      session.logout() ;
    }
  }

  public List getAllViews() throws Exception {
    List<ViewDataImpl> views = new ArrayList<ViewDataImpl>() ;
    Session session = systemSession() ;
    try {
      for(NodeIterator i = ((Node) session.getItem(cmsConfig_.getJcrPath("viewsPath"))).getNodes(); i.hasNext();) {
        views.add(new ViewDataImpl(i.nextNode().getName())) ;
      }
    } finally {
      session.logout() ;
    }
    return views ;
  }

  /** The template nodes of a group, read through a system session of the content workspace. */
  public List<Node> getAllTemplates(String group) throws Exception {
    List<Node> templates = new ArrayList<Node>() ;
    Node home = (Node) systemSession().getItem(cmsConfig_.getJcrPath("viewTemplatesPath")) ;
    if(!home.hasNode(group)) return templates ;
    for(NodeIterator i = home.getNode(group).getNodes(); i.hasNext();) templates.add(i.nextNode()) ;
    return templates ;
  }

  private Session systemSession() throws Exception {
    return repositoryService_.getRepository().getSystemSession(cmsConfig_.getWorkspace()) ;
  }

  private static Node child(Node parent, String name) throws Exception {
    return parent.hasNode(name) ? parent.getNode(name) : parent.addNode(name, "nt:unstructured") ;
  }
}
