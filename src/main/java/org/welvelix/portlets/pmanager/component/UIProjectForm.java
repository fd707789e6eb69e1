/*
 * Collects a name and a description and creates a new project through the ProjectManager supplied
 * by setProjectManager. On save it asks the sibling UIProjectManager to refresh and then shows it.
 * Cancel shows UIProjectManager with no project created.
 */
package org.welvelix.portlets.pmanager.component;

import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.pmanager.ProjectManager;

public class UIProjectForm extends UISimpleForm {
  static String NAME = "name" ;
  static String DESCRIPTION = "description" ;
  /**
   * Set only by setProjectManager. Save dereferences it, so the manager must be injected before
   * the form is submitted, or a NullPointerException is thrown.
   */
  ProjectManager pmanager_ ;
  
  public UIProjectForm() {
    super("projectForm", "post", null) ;
    setId("UIProjectForm") ;
    setClazz("UIExoForm") ;
    setRendererType("SimpleFormVelocityRenderer") ;
    add(new UIStringInput(NAME, "")) ;
    add(new UIStringInput(DESCRIPTION, "")) ;
    addActionListener(SaveActionListener.class, "save") ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
  }
  
  public void setProjectManager(ProjectManager manager) { pmanager_ = manager ; }

  static public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectForm uiForm =  (UIProjectForm) event.getComponent() ;
      uiForm.setRenderedSibling(UIProjectManager.class) ;
      String name = uiForm.getUIStringInput(NAME).getValue() ;
      String description = uiForm.getUIStringInput(DESCRIPTION).getValue() ;
      // The third argument is passed as the fixed literal "exo"; only the name and description
      // come from the form.
      uiForm.pmanager_.createProject(name, description, "exo") ;
      UIProjectManager uicomp = (UIProjectManager)uiForm.getSibling(UIProjectManager.class) ;
      // The refresh runs after createProject, so the new project is already known to the manager
      // when the list reloads.
      uicomp.update() ;
      uiForm.setRenderedSibling(UIProjectManager.class) ;
    }
  } 
  
  static public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectForm uiForm = ((UIProjectForm) event.getComponent());
      uiForm.setRenderedSibling(UIProjectManager.class) ;      
    }
  } 
}
