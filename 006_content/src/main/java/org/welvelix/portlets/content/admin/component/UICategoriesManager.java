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
	
  static  Parameter[] ADD_CATEGORY_PARAMS = { new Parameter("op", ADD_CATEGORY) };
	
  public static class AddCategoryActionListener extends ExoActionListener
  {
    public void execute (ExoActionEvent event) throws Exception  
    {  
    	UICategoriesManager uicomp = (UICategoriesManager)event.getComponent();
    	uicomp.setRenderedComponent(categoryFormClass==null?(categoryFormClass=loadClass("org.welvelix.portlets.content.admin.component.UICategoryForm")):categoryFormClass);
    }
  }
  
  public UICategoriesManager() throws Exception 
  {
  	setRendererType("ChildrenRenderer");
  	
  	UIToolbar uitoolbar = new UIToolbar("UIToolbar");
  	uitoolbar.addLeftButton(new Button("#{UICategoriesManager.button.add}", ADD_CATEGORY_PARAMS));
    getChildren().add(uitoolbar);
    
    UICategoryList categories = (UICategoryList)addChild(categoryListClass==null?(categoryListClass=loadClass("org.welvelix.portlets.content.admin.component.UICategoryList")):categoryListClass);
    categories.setRendered(true);
    
    UICategoryForm categoryForm = (UICategoryForm)addChild(categoryFormClass==null?(categoryFormClass=loadClass("org.welvelix.portlets.content.admin.component.UICategoryForm")):categoryFormClass);
    categoryForm.setRendered(false);
    
    addActionListener(addCategoryActionListenerClass==null?(addCategoryActionListenerClass=loadClass("org.welvelix.portlets.content.admin.component.UICategoriesManager$AddCategoryActionListener")):addCategoryActionListenerClass, ADD_CATEGORY);
  }
  
  static  Class categoryListClass;
  static  Class categoryFormClass;
  static  Class addCategoryActionListenerClass;
  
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
