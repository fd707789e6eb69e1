/*
 * Builds the content admin portlet from two UINode children, each using ChildrenRenderer and
 * holding one manager. The categories node is added first and rendered; the templates node is
 * added second and starts unrendered. Both go straight into the list returned by getChildren, so
 * the order they are added is their child order.
 */
package org.welvelix.portlets.content.admin.component;

import java.util.List;

import org.welvelix.faces.core.component.UINode;
import org.welvelix.faces.core.component.UIPortlet;

public class UICMSAdminPortlet extends UIPortlet
{
	public UICMSAdminPortlet() throws Exception
  {
  	setId("cms-admin-portlet");
  	setRendererType("SimpleTabRenderer");
  	setClazz("UICMSAdminPortlet");
  	
    List children = getChildren();
    
    UINode uiCategoryNode = new UINode();
		uiCategoryNode.setRendererType("ChildrenRenderer");
		uiCategoryNode.setId("categorynode");
    uiCategoryNode.setName("Categories");
    uiCategoryNode.addChild(UICategoriesManager.class);
    uiCategoryNode.setRendered(true);
    children.add(uiCategoryNode);
    
    UINode uiTemplateNode = new UINode();
    uiTemplateNode.setRendererType("ChildrenRenderer");
    uiTemplateNode.setId("templatenode");
    uiTemplateNode.setName("Templates");
    uiTemplateNode.addChild(UITemplatesManager.class);
    uiTemplateNode.setRendered(false);
    children.add(uiTemplateNode);
   }

}
