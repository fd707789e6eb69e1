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
    uiCategoryNode.addChild(categoriesManagerClass==null?(categoriesManagerClass=loadClass("org.welvelix.portlets.content.admin.component.UICategoriesManager")):categoriesManagerClass);
    uiCategoryNode.setRendered(true);
    children.add(uiCategoryNode);
    
    UINode uiTemplateNode = new UINode();
    uiTemplateNode.setRendererType("ChildrenRenderer");
    uiTemplateNode.setId("templatenode");
    uiTemplateNode.setName("Templates");
    uiTemplateNode.addChild(templatesManagerClass==null?(templatesManagerClass=loadClass("org.welvelix.portlets.content.admin.component.UITemplatesManager")):templatesManagerClass);
    uiTemplateNode.setRendered(false);
    children.add(uiTemplateNode);
   }

	static  Class categoriesManagerClass;
	static  Class templatesManagerClass;
	
	static java.lang.Class loadClass(String className){
		try{
			try
			{
				return Class.forName(className);
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError().initCause(e);
			}
		}
		catch(Throwable t){ throw rethrow(t); }
	}

	// Throws any throwable without having to declare it
	private static <T extends java.lang.Throwable> RuntimeException rethrow( java.lang.Throwable t ) throws T
	{
		throw (T)t;
	}

}
