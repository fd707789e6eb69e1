/*
 * Lists and deletes categories, which are the direct children of the node at the configured
 * cmsPublicationsPath. The path and the current JCR session are captured once in the constructor
 * and reused by both getCategoryIterator and the delete listener.
 */
package org.welvelix.portlets.content.admin.component;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portlets.content.ContentUtil;
import org.welvelix.services.cms.CmsConfigurationService;

public class UICategoryList extends UIExoCommand
{
	public static  String DELETE_CATEGORY = "deleteCategory";
	
  static  Parameter[] DELETE_CATEGORY_PARAMS = { new Parameter("op", DELETE_CATEGORY) };
	
	private Session session;
	private String publicationsPath;
	
	public static class DeleteCategoryActionListener extends ExoActionListener
  {
    public void execute(ExoActionEvent event) throws Exception  
    {
      UICategoryList uicomp = (UICategoryList)event.getComponent();
      
      // objectId names the category to delete and is resolved relative to the categories node.
      String categoryName = event.getParameter("objectId");
      Node categoriesNode = (Node)uicomp.session.getItem(uicomp.publicationsPath);
      Node categoryNode = categoriesNode.getNode(categoryName);
      // getNode accepts a relative path, so a value such as a/b would reach a grandchild. The
      // depth and parent checks let only a direct child be removed, e.g. depth 3 under a node at
      // depth 2; anything else returns without deleting.
      if(categoryNode.getDepth() != categoriesNode.getDepth() + 1 || !categoryNode.getParent().isSame(categoriesNode))
      {
        return;
      }
      
      categoryNode.remove();
      categoriesNode.save();
    }
  }
  
  public UICategoryList(CmsConfigurationService cmsConfigurationService) throws Exception 
  {
  	setId("UICategoryList");
  	setRendererType("VelocityRenderer");
  	
  	publicationsPath = cmsConfigurationService.getJcrPath("cmsPublicationsPath");
  	
  	session = ContentUtil.getCurrentSession();
  	
  	addActionListener(DeleteCategoryActionListener.class, DELETE_CATEGORY);
  }
  
  public NodeIterator getCategoryIterator() throws Exception 
  {
    Node publicationsHome = (Node)session.getItem(publicationsPath);
    return publicationsHome.getNodes();
  }
  
  public Parameter[] getDeleteCategoryParams() { return DELETE_CATEGORY_PARAMS; }

}
