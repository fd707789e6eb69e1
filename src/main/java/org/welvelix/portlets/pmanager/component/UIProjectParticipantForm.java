/*
 * Form for adding a participant to a project, with a username input, a description area, and save
 * and cancel actions. setData must run before either action, because both listeners read project_
 * and backComponent_ from it. Save creates the participant through ProjectUtil and saves the
 * project. Save and cancel both hand display back to the component class given to setData.
 */
package org.welvelix.portlets.pmanager.component;

import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.UITextArea;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.pmanager.Project;
import org.welvelix.services.pmanager.ProjectUtil;

public class UIProjectParticipantForm extends UISimpleForm {

  /**
   * These interned names serve both as field ids and as the keys the save listener uses to read
   * the values back.
   */
  static String USERNAME = "username".intern();
  static String DESCRIPTION = "description".intern();
  
  Project project_;
  Class backComponent_;

  public UIProjectParticipantForm() {
    super("UIProjectParticipantForm", "post", null);
    setId("UIProjectParticipantForm");
    setRendererType("SimpleFormVelocityRenderer");
    
    add(new UIStringInput(USERNAME, "")) ;
    add(new UITextArea(DESCRIPTION, ""));
    
    addActionListener(SaveActionListener.class, "save") ;

    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
  }

  public void setData(Project project, Class backComponent) {
    project_ = project;
    backComponent_ = backComponent;
  }
  
  static  public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectParticipantForm  uiForm = (UIProjectParticipantForm) event.getComponent() ;
      // Cancel writes nothing; only the visible sibling changes.
      uiForm.setRenderedSibling(uiForm.backComponent_);
    }
  }
  static  public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectParticipantForm uiForm = (UIProjectParticipantForm) event.getComponent() ;
      String name = uiForm.getUIStringInput(USERNAME).getValue();
      String description = uiForm.getUIStringInput(DESCRIPTION).getValue();
      ProjectUtil.createParticipant(uiForm.project_, name, description);
      // The project is saved after the participant is created, so the new participant is persisted
      // along with it.
      uiForm.project_.save();
      uiForm.setRenderedSibling(uiForm.backComponent_);
    }
  }
}
