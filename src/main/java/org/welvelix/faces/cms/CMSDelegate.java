/*
 * Answers a document view's questions about one JCR node held in a settable field. It tells
 * whether the node's primary type has document templates and which view template path to use. It
 * also returns the nodes that exo:relation references, the node's nt:file children with sizes
 * rounded up to whole KB, and its RSS link. Template and wiki services are fetched from the portal
 * container on each call, and locale and portal name come from the current FacesContext when there
 * is one. Several getters turn a repository failure into false, null or an empty string, while the
 * list and type getters let exceptions pass.
 */
package org.welvelix.faces.cms;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.Value;

import org.welvelix.container.PortalContainer;
import org.welvelix.portlets.content.JCRUtil;
import org.welvelix.services.cms.templates.TemplateService;
import org.welvelix.services.grammar.wiki.WikiContext;
import org.welvelix.services.grammar.wiki.WikiEngineService;

/**
 * What the views of a document ask about its node: type and view template, relations
 * (<code>exo:relation</code>), attachments (<code>nt:file</code> children), RSS link (<code>exo:rssLink</code>).
 */
public class CMSDelegate {

  private Node node_ ;

  public CMSDelegate(Node node) {
    node_ = node ;
  }

  public Node getNode() { return node_ ; }

  public void setNode(Node node) { node_ = node ; }

  /**
   * True only for a property that exists and has a non-empty string value; any repository error,
   * such as calling getString on a multi-valued property, yields false instead of an exception.
   */
  public boolean hasPropertyContent(Node node, String property) {
    try {
      return node.hasProperty(property) && node.getProperty(property).getString().length() > 0 ;
    } catch(Exception ex) {
      return false ;
    }
  }

  public boolean isRssLink() { return hasPropertyContent(node_, "exo:rssLink") ; }

  public String getRssLink() {
    try {
      // The property is read only after isRssLink has found it present and non-empty, so an absent
      // or empty link gives null.
      return isRssLink() ? node_.getProperty("exo:rssLink").getString() : null ;
    } catch(Exception ex) {
      return null ;
    }
  }

  /** The nodes that <code>exo:relation</code> references. */
  public List<Node> getRelations() throws Exception {
    List<Node> relations = new ArrayList<Node>() ;
    // A node without relations gives an empty list, not null.
    if(!node_.hasProperty("exo:relation")) return relations ;
    Property p = node_.getProperty("exo:relation") ;
    // The property may hold one value or many; each value is taken as a node identifier and
    // resolved in the node's own session, so a value that names no node makes the whole call
    // throw.
    for(Value v : p.isMultiple() ? p.getValues() : new Value[] { p.getValue() }) relations.add(node_.getSession().getNodeByIdentifier(v.getString())) ;
    return relations ;
  }

  public List<Node> getAttachments() throws Exception {
    List<Node> attachments = new ArrayList<Node>() ;
    for(NodeIterator i = node_.getNodes(); i.hasNext();) {
      Node child = i.nextNode() ;
      // Only direct children of type nt:file count, in the order the repository iterates them.
      if(child.isNodeType("nt:file")) attachments.add(child) ;
    }
    return attachments ;
  }

  /** The size of a file's data, in KB. */
  public String getAttachmentSize(Node node) {
    try {
      // Rounds up to whole kilobytes: 1500 bytes gives (1500 + 1023) / 1024 = 2, 1024 bytes gives
      // 1 and an empty file gives 0 KB. A node without jcr:content or jcr:data gives an empty
      // string.
      return (node.getNode("jcr:content").getProperty("jcr:data").getLength() + 1023) / 1024 + " KB" ;
    } catch(Exception ex) {
      return "" ;
    }
  }

  public String getPortalName() {
    FacesContext context = FacesContext.getCurrentInstance() ;
    // Outside a faces request the name falls back to "portal"; otherwise it is the context path
    // without its leading slash, so "/portal" becomes "portal".
    return context == null ? "portal" : context.getExternalContext().getRequestContextPath().substring(1) ;
  }

  public String getWorkspaceName() throws Exception { return node_.getSession().getWorkspace().getName() ; }

  /** Whether the node is a document: its type has templates. */
  public boolean isNodeTypeSupported() {
    try {
      // The type name is matched against the names the template service lists as document types;
      // any failure counts as unsupported.
      return getTemplateService().getDocumentTemplates().contains(getNodeType()) ;
    } catch(Exception ex) {
      return false ;
    }
  }

  public Object getComponentInstanceOfType(String className) {
    try {
      return PortalContainer.getComponent(Class.forName(className)) ;
    } catch(ClassNotFoundException ex) {
      return null ;
    }
  }

  public WikiContext getWikiContext() { return new WikiContext() ; }

  public WikiEngineService getWikiService() { return (WikiEngineService) PortalContainer.getComponent(WikiEngineService.class) ; }

  public String getNodeType() throws Exception { return node_.getPrimaryNodeType().getName() ; }

  /** The path of the node type's view template. */
  public String getTemplatePath() throws Exception { return getTemplateService().getTemplatePath(false, getNodeType()) ; }

  public Locale getCurrentLocale() {
    FacesContext context = FacesContext.getCurrentInstance() ;
    // Falls back to the JVM default locale when there is no faces context or no view root yet.
    return context == null || context.getViewRoot() == null ? Locale.getDefault() : context.getViewRoot().getLocale() ;
  }

  public String getSmallNodeTypeIcon(Node node) {
    try {
      return CMSUtils.getSmallNodeTypeIcon(node) ;
    } catch(Exception ex) {
      return "" ;
    }
  }

  public String getLargeNodeTypeIcon(Node node) { return CMSUtils.getLargeNodeTypeIcon(node) ; }

  public String getPropertyIconByName(String name) { return "<span class=\"PropertyIcon " + name.replace(':', '_') + "\"></span>" ; }

  public String getPropertyTypeIcon(Property property) {
    try {
      return JCRUtil.getPropertyTypeIcon(property) ;
    } catch(Exception ex) {
      return "" ;
    }
  }

  private static TemplateService getTemplateService() {
    return (TemplateService) PortalContainer.getComponent(TemplateService.class) ;
  }
}
