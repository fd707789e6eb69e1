/*
 * Template admin command for one node type, holding a dialog toolbar and list and a view toolbar
 * and list, each list filtered by its template type. The add actions point the sibling
 * UITemplateForm at the node type's dialogs or views folder and then show it. Cancel shows the
 * sibling UINodeTypesList instead.
 */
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
	/**
	 * Null until setNodeType is called, which must happen before either add action builds a path
	 * from it.
	 */
	private String nodeType;
	
	public static class AddDialogActionListener extends ExoActionListener
  {
    public void execute(ExoActionEvent event) throws Exception  
    {
    	UIListsManager uicomp = (UIListsManager)event.getComponent();
    	
    	UITemplateForm form = (UITemplateForm)uicomp.getSibling(UITemplateForm.class);
    	// With templatesPath /t and nodeType n this gives /t/n/dialogs; the form is given its path
    	// before it is shown.
    	form.setTemplatePath(uicomp.templatesPath + "/" + uicomp.nodeType + "/dialogs");
    	
    	uicomp.setRenderedSibling(UITemplateForm.class);
    }
  }
  
	public static class AddViewActionListener extends ExoActionListener
  {
    public void execute(ExoActionEvent event) throws Exception  
    {
    	UIListsManager uicomp = (UIListsManager)event.getComponent();
    	UITemplateForm form = (UITemplateForm)uicomp.getSibling(UITemplateForm.class);
    	form.setTemplatePath(uicomp.templatesPath + "/" + uicomp.nodeType + "/views");
    	
    	uicomp.setRenderedSibling(UITemplateForm.class);
    }
  }
  
  public static class CancelActionListener extends ExoActionListener
  {
    public void execute(ExoActionEvent event) throws Exception  
    {
    	UIListsManager uicomp = (UIListsManager)event.getComponent();
    	
    	// Cancel does not show the template form; it shows the node type list sibling.
    	uicomp.setRenderedSibling(UINodeTypesList.class);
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
    UITemplatesList dialogs = (UITemplatesList)addChild(UITemplatesList.class);
    dialogs.setId("DialogList");
    // The two lists differ only by id and template type, which must match the folder suffixes the
    // add listeners append.
    dialogs.setTemplateType("/dialogs");
    
    
    UIToolbar uitoolbar = new UIToolbar("viewToolbar");
  	uitoolbar.addLeftButton(new Button("#{UIListsManager.button.add-view}", ADD_VIEW_PARAMS));
    getChildren().add(uitoolbar);
    UITemplatesList views = (UITemplatesList)addChild(UITemplatesList.class);
    views.setId("ViewList");
    views.setTemplateType("/views");
    
    // Each op value here matches the op carried by the Parameter arrays that the toolbar buttons
    // and getters use.
    addActionListener(AddDialogActionListener.class, ADD_DIALOG);
    addActionListener(AddViewActionListener.class, ADD_VIEW);
    addActionListener(CancelActionListener.class, CANCEL_ACTION);
  }
  
  public Parameter[] getAddDialogParams() { return ADD_DIALOG_PARAMS; }
  public Parameter[] getAddViewParams() { return ADD_VIEW_PARAMS; }
  public Parameter[] getCancelParams() { return CANCEL_PARAMS; }
  
  /**
   * Stores the node type for the add listeners and pushes it to every UITemplatesList child so
   * both lists show the same type; the instanceof test skips the toolbars.
   */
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

}
