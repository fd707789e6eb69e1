/*
 * Category admin command: a toolbar with an add button sits above a category list and a hidden
 * category form, and the add action swaps which of the two is shown.
 */
package org.welvelix.portlets.content.admin.component;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.UIToolbar;
import org.welvelix.faces.core.component.model.Button;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;

public class UICategoriesManager extends UIExoCommand
{
	static  String ADD_CATEGORY = "addCategory";
	
  /**
   * Carries op=addCategory, the same key the constructor registers AddCategoryActionListener
   * under, so pressing the toolbar button dispatches to that listener.
   */
  static  Parameter[] ADD_CATEGORY_PARAMS = { new Parameter("op", ADD_CATEGORY) };
	
  public static class AddCategoryActionListener extends ExoActionListener
  {
    public void execute (ExoActionEvent event) throws Exception  
    {  
    	UICategoriesManager uicomp = (UICategoriesManager)event.getComponent();
    	uicomp.setRenderedComponent(UICategoryForm.class);
    }
  }
  
  public UICategoriesManager() throws Exception 
  {
  	setRendererType("ChildrenRenderer");
  	
  	UIToolbar uitoolbar = new UIToolbar("UIToolbar");
  	uitoolbar.addLeftButton(new Button("#{UICategoriesManager.button.add}", ADD_CATEGORY_PARAMS));
    getChildren().add(uitoolbar);
    
    UICategoryList categories = (UICategoryList)addChild(UICategoryList.class);
    categories.setRendered(true);
    
    UICategoryForm categoryForm = (UICategoryForm)addChild(UICategoryForm.class);
    // Stays hidden until the add action, when setRenderedComponent shows it in place of the list.
    categoryForm.setRendered(false);
    
    addActionListener(AddCategoryActionListener.class, ADD_CATEGORY);
  }
}
