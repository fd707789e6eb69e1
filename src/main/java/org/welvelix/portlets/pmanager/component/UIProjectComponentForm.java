/*
 * Collects a name and a description for a new project component. setData supplies the target
 * project and the class of the view to return to. Save creates the component through ProjectUtil,
 * saves the project and shows that return view. Cancel shows the return view without touching the
 * project.
 */
package org.welvelix.portlets.pmanager.component;

import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.UITextArea;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.pmanager.Project;
import org.welvelix.services.pmanager.ProjectUtil;

public class UIProjectComponentForm extends UISimpleForm {
  static String NAME = "name".intern() ;
  static String DESCRIPTION = "description".intern() ;
  /**
   * Both fields are set only by setData. Save dereferences project_, so setData must run before
   * the form is submitted.
   */
  Project project_ ;
  Class backComponent_ ;
  
  public UIProjectComponentForm() {
    super("UIProjectComponentForm", "post", null) ;
    setId("UIProjectComponentForm") ;
    setRendererType("SimpleFormVelocityRenderer");
    add(new UIStringInput(NAME, "")) ;
    add(new UITextArea(DESCRIPTION, "")) ;
    addActionListener(SaveActionListener.class, "save") ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
  }
  
  public void setData(Project project, Class backComponent)  {
    project_ = project ;
    backComponent_ = backComponent ;
  }

  static public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectComponentForm uiForm = (UIProjectComponentForm)event.getComponent() ;
      // The description is fetched through getUIStringInput even though the constructor added it
      // as a UITextArea. Both lookups use the same NAME and DESCRIPTION ids given to the inputs.
      String name = uiForm.getUIStringInput(NAME).getValue() ;
      String description = uiForm.getUIStringInput(DESCRIPTION).getValue() ;
      ProjectUtil.createComponent(uiForm.project_, name, description) ;
      // The project is saved only after createComponent returns. The view switch comes last, so if
      // either call throws, the form stays shown.
      uiForm.project_.save() ;
      uiForm.setRenderedSibling(uiForm.backComponent_) ;
    }
  }
  
  static public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectComponentForm uiForm = (UIProjectComponentForm)event.getComponent() ;
      uiForm.setRenderedSibling(uiForm.backComponent_) ;
    }
  }
}
