/*
 * Collects a version number, name and description and records them as a new version of a project.
 * setData must be called first to supply the project and the sibling component to return to,
 * because both listeners read those fields. Save creates the version through ProjectUtil, saves
 * the project and then shows the return component again. Cancel only switches back and writes
 * nothing.
 */
package org.welvelix.portlets.pmanager.component;

import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.UITextArea;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.pmanager.Project;
import org.welvelix.services.pmanager.ProjectUtil;

public class UIProjectVersionForm extends UISimpleForm {

    static String VERSION_NUMBER = "versionNumber".intern();

    static String NAME = "name".intern();

    static String DESCRIPTION = "description".intern();

    /**
     * Project that receives the new version. It stays null until setData runs, so a Save before
     * that throws when the project is saved.
     */
    Project           project_ ;

    /**
     * Sibling component class that is shown again after Save or Cancel.
     */
    Class             backComponent_;

    public UIProjectVersionForm() {
      super("UIProjectVersionForm", "post", null);
      this.setId("UIProjectVersionForm") ;    
      this.setRendererType("SimpleFormVelocityRenderer");
      this.add(new UIStringInput(VERSION_NUMBER, ""));
      this.add(new UIStringInput(NAME, ""));      
      this.add(new UITextArea(DESCRIPTION, ""));
      this.addActionListener(SaveActionListener.class, "save");
      this.addActionListener(CancelActionListener.class, CANCEL_ACTION);
    }


    public void setData(Project project, Class backComponent) {
      this.project_ = project;
      this.backComponent_ = backComponent;
    }


    static public class SaveActionListener extends ExoActionListener {
      public void execute(ExoActionEvent event) throws Exception {
        UIProjectVersionForm uiForm = (UIProjectVersionForm)event.getComponent() ;
        String versionNumber = uiForm.getUIStringInput(VERSION_NUMBER).getValue();
        String name = uiForm.getUIStringInput(NAME).getValue();
        String description = uiForm.getUIStringInput(DESCRIPTION).getValue();
        // The version is created first and the project saved afterwards, so the new entry is
        // persisted in the same action.
        ProjectUtil.createVersion(uiForm.project_, versionNumber, name, description);
        uiForm.project_.save() ;
        uiForm.setRenderedSibling(uiForm.backComponent_);
      }
    }

    static public class CancelActionListener extends ExoActionListener {
      public void execute(ExoActionEvent event) throws Exception {
        UIProjectVersionForm uiForm = (UIProjectVersionForm)event.getComponent() ;
        uiForm.setRenderedSibling(uiForm.backComponent_);
      }
    }

}
