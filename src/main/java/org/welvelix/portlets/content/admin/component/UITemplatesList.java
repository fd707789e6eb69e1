/*
 * Lists the names of the child nodes under the templates path for one node type and one template
 * type. Both are set from outside before getTemplates runs, and each call opens its own session
 * and logs it out.
 */
package org.welvelix.portlets.content.admin.component;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.portlets.content.ContentUtil;
import org.welvelix.services.cms.CmsConfigurationService;

/**
 * The templates of one type (dialogs or views) of the chosen node type, stored under
 * <code>&lt;templatesPath&gt;/&lt;nodeType&gt;&lt;templateType&gt;</code>.
 */
public class UITemplatesList extends UIExoCommand {

  private String templatesPath_ ;
  private String templateType_ ;
  private String nodeType_ ;

  public UITemplatesList(CmsConfigurationService cmsConfig) {
    setRendererType("VelocityRenderer") ;
    // The templates root is read once, when the component is built.
    templatesPath_ = cmsConfig.getJcrPath("templatesPath") ;
  }

  public void setTemplateType(String templateType) { templateType_ = templateType ; }

  public void setNodeType(String nodeType) { nodeType_ = nodeType ; }

  public List<String> getTemplates() throws Exception {
    List<String> names = new ArrayList<String>() ;
    Session session = ContentUtil.getCurrentSession() ;
    // The node type and template type are joined with no separator, so the template type must
    // carry its own: node type "a:b" with type "/x" gives <templatesPath>/a:b/x.
    String path = templatesPath_ + "/" + nodeType_ + templateType_ ;
    // With no node type chosen, or no node at the path, the list is empty.
    if(nodeType_ != null && session.itemExists(path)) {
      for(NodeIterator i = ((Node) session.getItem(path)).getNodes(); i.hasNext();) names.add(i.nextNode().getName()) ;
    }
    session.logout() ;
    return names ;
  }
}
