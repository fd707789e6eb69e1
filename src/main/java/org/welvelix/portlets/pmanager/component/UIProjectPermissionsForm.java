/*
 * Edits the properties of a project's permissions node through seven text inputs. setData stores
 * the project and the class to return to, then copies each property into its field. Save writes
 * each field back to its property, saves the node, and returns to that class. Field ids and stored
 * property names are spelled separately, so each pairing in setData must match the one in save, or
 * a value would be loaded from one property and written to another. Cancel writes nothing.
 */
package org.welvelix.portlets.pmanager.component;

import javax.jcr.Node;

import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.faces.core.validator.EmptyFieldValidator;
import org.welvelix.services.pmanager.Project;

public class UIProjectPermissionsForm  extends UISimpleForm {

  /**
   * Field ids for the form inputs; the stored property names appear separately in setData and in
   * the save listener.
   */
  static String VIEW_ISSUE = "viewIssue".intern();
  static String CREATE_ISSUE = "createIssue".intern();
  static String ADMIN_ISSUE = "adminIssue".intern();
  static String VIEW_DOC = "viewDocument".intern();
  static String CREATE_DOC = "createDocument".intern();
  static String ADMIN_DOC = "adminDocument".intern();
  static String ADMIN_PROJECT = "adminProject".intern();

  Project project_;
  Class backComponent_;

  public UIProjectPermissionsForm() {
    super("UIProjectPermissions", "post", null);
    setId("UIProjectPermissions");
    setRendererType("SimpleFormVelocityRenderer");
    add(new UIStringInput(VIEW_ISSUE, "").addValidator(EmptyFieldValidator.class)) ;
    add(new UIStringInput(CREATE_ISSUE, "").addValidator(EmptyFieldValidator.class)) ;
    add(new UIStringInput(ADMIN_ISSUE, "").addValidator(EmptyFieldValidator.class)) ;
    add(new UIStringInput(VIEW_DOC, "").addValidator(EmptyFieldValidator.class)) ;
    add(new UIStringInput(CREATE_DOC, "").addValidator(EmptyFieldValidator.class)) ;
    add(new UIStringInput(ADMIN_DOC, "").addValidator(EmptyFieldValidator.class)) ;
    add(new UIStringInput(ADMIN_PROJECT, "").addValidator(EmptyFieldValidator.class)) ;
    
    addActionListener(SaveActionListener.class, "save") ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
  }

  public void setData(Project project, Class backComponent) throws Exception {
    project_ = project;
    backComponent_ = backComponent;
    // Each property is read with getProperty, which in JCR throws when the property is absent, so
    // the permissions node needs all seven before the form can be filled.
    Node permissions = project.getPermissions();
    setFieldValue(VIEW_ISSUE, permissions.getProperty("view-issue").getString());
    setFieldValue(CREATE_ISSUE, permissions.getProperty("create-issue").getString());
    setFieldValue(ADMIN_ISSUE, permissions.getProperty("admin-issue").getString());
    setFieldValue(VIEW_DOC, permissions.getProperty("view-document").getString());
    setFieldValue(CREATE_DOC, permissions.getProperty("create-document").getString());
    setFieldValue(ADMIN_DOC, permissions.getProperty("addmin-document").getString());
    setFieldValue(ADMIN_PROJECT, permissions.getProperty("addmin-project").getString());
  }
  
  static  public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectPermissionsForm  uiForm = (UIProjectPermissionsForm) event.getComponent() ;
      uiForm.setRenderedSibling(uiForm.backComponent_);
    }
  }
  static  public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectPermissionsForm uiForm = (UIProjectPermissionsForm) event.getComponent() ;
      // The node is fetched from the project again here rather than kept from setData.
      Node permissions = uiForm.project_.getPermissions();
      permissions.setProperty("view-issue", uiForm.getUIStringInput(VIEW_ISSUE).getValue());
      permissions.setProperty("create-issue", uiForm.getUIStringInput(CREATE_ISSUE).getValue());
      permissions.setProperty("admin-issue", uiForm.getUIStringInput(ADMIN_ISSUE).getValue());
      permissions.setProperty("view-document", uiForm.getUIStringInput(VIEW_DOC).getValue());
      permissions.setProperty("create-document", uiForm.getUIStringInput(CREATE_DOC).getValue());
      permissions.setProperty("addmin-document", uiForm.getUIStringInput(ADMIN_DOC).getValue());
      permissions.setProperty("addmin-project", uiForm.getUIStringInput(ADMIN_PROJECT).getValue());
      // Node.save persists the pending property changes on this node; the project itself is not
      // saved here.
      permissions.save();
      // Display returns to the component class passed to setData.
      uiForm.setRenderedSibling(uiForm.backComponent_);
    }
  }
  
}
