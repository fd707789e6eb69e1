package org.welvelix.portlets.content.admin.component;

import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.UIToolbar;
import org.welvelix.faces.core.component.model.Button;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.cms.CmsConfigurationService;

public class UIListsManager extends UIExoCommand
{
	static  String ADD_DIALOG = "addDialog";
	static  String ADD_VIEW = "addView";

  static  Parameter[] ADD_DIALOG_PARAMS  = { new Parameter("op", ADD_DIALOG) };
  static  Parameter[] ADD_VIEW_PARAMS  = { new Parameter("op", ADD_VIEW) };
  static  Parameter[] CANCEL_PARAMS  = { new Parameter("op", CANCEL_ACTION) };
	
	private String templatesPath;
	private String nodeType;
	
	public static class AddDialogActionListener extends ExoActionListener
  {
    public void execute(ExoActionEvent event) throws Exception  
    {
    	UIListsManager uicomp = (UIListsManager)event.getComponent();
    	
    	UITemplateForm form = (UITemplateForm)uicomp.getSibling(templateFormClass==null?(templateFormClass=loadClass("org.welvelix.portlets.content.admin.component.UITemplateForm")):templateFormClass);
    	form.setTemplatePath(uicomp.templatesPath + "/" + uicomp.nodeType + "/dialogs");
    	
    	uicomp.setRenderedSibling(templateFormClass==null?(templateFormClass=loadClass("org.welvelix.portlets.content.admin.component.UITemplateForm")):templateFormClass);
    }
  }
  
	public static class AddViewActionListener extends ExoActionListener
  {
    public void execute(ExoActionEvent event) throws Exception  
    {
    	UIListsManager uicomp = (UIListsManager)event.getComponent();
    	UITemplateForm form = (UITemplateForm)uicomp.getSibling(templateFormClass==null?(templateFormClass=loadClass("org.welvelix.portlets.content.admin.component.UITemplateForm")):templateFormClass);
    	form.setTemplatePath(uicomp.templatesPath + "/" + uicomp.nodeType + "/views");
    	
    	uicomp.setRenderedSibling(templateFormClass==null?(templateFormClass=loadClass("org.welvelix.portlets.content.admin.component.UITemplateForm")):templateFormClass);
    }
  }
  
  public static class CancelActionListener extends ExoActionListener
  {
    public void execute(ExoActionEvent event) throws Exception  
    {
    	UIListsManager uicomp = (UIListsManager)event.getComponent();
    	
    	uicomp.setRenderedSibling(nodeTypesListClass==null?(nodeTypesListClass=loadClass("org.welvelix.portlets.content.admin.component.UINodeTypesList")):nodeTypesListClass);
    }
  }
  
  public UIListsManager(CmsConfigurationService cmsConfigurationService) throws Exception 
  {
  	setId("UIListsManager");
  	setRendererType("VelocityRenderer");
  	
  	templatesPath = cmsConfigurationService.getJcrPath("templatesPath");
  	
  	UIToolbar dialogToolbar = new UIToolbar("dialogToolbar");
  	dialogToolbar.addLeftButton(new Button("#{UIListsManager.button.add-dialog}", ADD_DIALOG_PARAMS));
    getChildren().add(dialogToolbar);
    UITemplatesList dialogs = (UITemplatesList)addChild(templatesListClass==null?(templatesListClass=loadClass("org.welvelix.portlets.content.admin.component.UITemplatesList")):templatesListClass);
    dialogs.setId("DialogList");
    dialogs.setTemplateType("/dialogs");
    
    
    UIToolbar uitoolbar = new UIToolbar("viewToolbar");
  	uitoolbar.addLeftButton(new Button("#{UIListsManager.button.add-view}", ADD_VIEW_PARAMS));
    getChildren().add(uitoolbar);
    UITemplatesList views = (UITemplatesList)addChild(templatesListClass==null?(templatesListClass=loadClass("org.welvelix.portlets.content.admin.component.UITemplatesList")):templatesListClass);
    views.setId("ViewList");
    views.setTemplateType("/views");
    
    addActionListener(addDialogActionListenerClass==null?(addDialogActionListenerClass=loadClass("org.welvelix.portlets.content.admin.component.UIListsManager$AddDialogActionListener")):addDialogActionListenerClass, ADD_DIALOG);
    addActionListener(addViewActionListenerClass==null?(addViewActionListenerClass=loadClass("org.welvelix.portlets.content.admin.component.UIListsManager$AddViewActionListener")):addViewActionListenerClass, ADD_VIEW);
    addActionListener(cancelActionListenerClass==null?(cancelActionListenerClass=loadClass("org.welvelix.portlets.content.admin.component.UIListsManager$CancelActionListener")):cancelActionListenerClass, CANCEL_ACTION);
  }
  
  public Parameter[] getAddDialogParams() { return ADD_DIALOG_PARAMS; }
  public Parameter[] getAddViewParams() { return ADD_VIEW_PARAMS; }
  public Parameter[] getCancelParams() { return CANCEL_PARAMS; }
  
  public void setNodeType(String nodeType) 
  { 
  	this.nodeType = nodeType;	
  	List children = getChildren();
    for(Iterator iter = children.iterator(); iter.hasNext();) 
    {
      UIComponent component = (UIComponent)iter.next();
      if(component instanceof UITemplatesList) 
      {
      	((UITemplatesList)component).setNodeType(nodeType);
      }
    }
  }

  static  Class templatesListClass;
  static  Class addDialogActionListenerClass;
  static  Class addViewActionListenerClass;
  static  Class cancelActionListenerClass;
  static  Class templateFormClass;
  static  Class nodeTypesListClass;
  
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
