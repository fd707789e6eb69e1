/*
 * Form that creates a category: it reads a name and a description, then adds an nt:unstructured
 * node with that name under the repository path configured as cmsPublicationsPath. It stores the
 * description in exo:description and shows the sibling UICategoryList again. Cancel only switches
 * back to the list.
 */
package org.welvelix.portlets.content.admin.component;

import javax.jcr.Node;
import javax.jcr.Session;

import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.UITextArea;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portlets.content.ContentUtil;
import org.welvelix.services.cms.CmsConfigurationService;

public class UICategoryForm extends UISimpleForm
{
	/**
	 * Used both as the input's name in the constructor and as the lookup key in
	 * SaveActionListener, so the two must stay equal.
	 */
	static  String CATEGORY_NAME = "category".intern();
  static  String DESCRIPTION = "description".intern();
  
  private CmsConfigurationService cmsConfig_;
  
  public static class SaveActionListener extends ExoActionListener
  {
    public void execute(ExoActionEvent event) throws Exception  
    {  
      UICategoryForm uiForm = (UICategoryForm)event.getComponent();
      
      String name = uiForm.getUIStringInput(CATEGORY_NAME).getValue();
      String description = uiForm.getUIStringInput(DESCRIPTION).getValue();
      
      Session session = ContentUtil.getCurrentSession();
      Node node = (Node)session.getItem(uiForm.cmsConfig_.getJcrPath("cmsPublicationsPath"));
      
      Node newNode = node.addNode(name, "nt:unstructured");
      newNode.setProperty("exo:description", description);
      // Saving the parent persists the new child and its property together; until then they are
      // only pending changes in the session.
      node.save();
      
      uiForm.setRenderedSibling(UICategoryList.class);
    }
  }
  
  public static class CancelActionListener extends ExoActionListener
  {
    public void execute(ExoActionEvent event) throws Exception  
    {  
      UICategoryForm uiForm = (UICategoryForm)event.getComponent();
      uiForm.setRenderedSibling(UICategoryList.class);
    }
  }
  
  public UICategoryForm(CmsConfigurationService cmsConfig)
  {
    super("categoryForm", "post", null);
    setRendererType("SimpleFormVelocityRenderer");
    cmsConfig_ = cmsConfig;
    
    add(new UIStringInput(CATEGORY_NAME, ""));
    add(new UITextArea(DESCRIPTION, ""));
    
    addActionListener(SaveActionListener.class, "save");
    // CANCEL_ACTION comes from the superclass, while save uses a literal op name.
    addActionListener(CancelActionListener.class, CANCEL_ACTION);
  }

}
