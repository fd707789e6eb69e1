package org.welvelix.portlets.pmanager.component;

import javax.jcr.Node;

import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.pmanager.Project;

/**
 * Edits the permission properties stored on the project's permissions node. Every field carries
 * EmptyFieldValidator, so each one must hold a value.
 */
public class UIProjectPermissionsForm  extends UISimpleForm {

  static String VIEW_ISSUE = "viewIssue".intern();
  static String CREATE_ISSUE = "createIssue".intern();
  static String ADMIN_ISSUE = "adminIssue".intern();
  static String VIEW_DOC = "viewDocument".intern();
  static String CREATE_DOC = "createDocument".intern();
  static String ADMIN_DOC = "adminDocument".intern();
  static String ADMIN_PROJECT = "adminProject".intern();

  Project project_;
  Class backComponent_;
  
  static Class emptyFieldValidatorClass;
  static Class saveActionListenerClass;
  static Class cancelActionListenerClass;

  public UIProjectPermissionsForm() {
    super("UIProjectPermissions", "post", null);
    setId("UIProjectPermissions");
    setRendererType("SimpleFormVelocityRenderer");
    // The validator class is resolved on first use and then shared by every field.
    add(new UIStringInput(VIEW_ISSUE, "").addValidator(emptyFieldValidatorClass == null? emptyFieldValidatorClass =  classForName("org.welvelix.faces.core.validator.EmptyFieldValidator"): emptyFieldValidatorClass)) ;
    add(new UIStringInput(CREATE_ISSUE, "").addValidator(emptyFieldValidatorClass == null? emptyFieldValidatorClass =  classForName("org.welvelix.faces.core.validator.EmptyFieldValidator"): emptyFieldValidatorClass)) ;
    add(new UIStringInput(ADMIN_ISSUE, "").addValidator(emptyFieldValidatorClass == null? emptyFieldValidatorClass =  classForName("org.welvelix.faces.core.validator.EmptyFieldValidator"): emptyFieldValidatorClass)) ;
    add(new UIStringInput(VIEW_DOC, "").addValidator(emptyFieldValidatorClass == null? emptyFieldValidatorClass =  classForName("org.welvelix.faces.core.validator.EmptyFieldValidator"): emptyFieldValidatorClass)) ;
    add(new UIStringInput(CREATE_DOC, "").addValidator(emptyFieldValidatorClass == null? emptyFieldValidatorClass =  classForName("org.welvelix.faces.core.validator.EmptyFieldValidator"): emptyFieldValidatorClass)) ;
    add(new UIStringInput(ADMIN_DOC, "").addValidator(emptyFieldValidatorClass == null? emptyFieldValidatorClass =  classForName("org.welvelix.faces.core.validator.EmptyFieldValidator"): emptyFieldValidatorClass)) ;
    add(new UIStringInput(ADMIN_PROJECT, "").addValidator(emptyFieldValidatorClass == null? emptyFieldValidatorClass =  classForName("org.welvelix.faces.core.validator.EmptyFieldValidator"): emptyFieldValidatorClass)) ;
    
    addActionListener(saveActionListenerClass == null? saveActionListenerClass =  classForName("org.welvelix.portlets.pmanager.component.UIProjectPermissionsForm$SaveActionListener"): saveActionListenerClass, "save") ;
    addActionListener(cancelActionListenerClass == null? cancelActionListenerClass =  classForName("org.welvelix.portlets.pmanager.component.UIProjectPermissionsForm$CancelActionListener"): cancelActionListenerClass, CANCEL_ACTION) ;
  }

  /**
   * The field names differ from the node property names. For each field, setData and
   * SaveActionListener must use the same property name, including "addmin-document" and
   * "addmin-project", or saved values will not read back. getProperty throws PathNotFoundException
   * for a missing property, so the node must already hold every name read here.
   */
  public void setData(Project project, Class backComponent) throws Exception {
    project_ = project;
    backComponent_ = backComponent;
    Node permissions = project.getPermissions();
    setFieldValue(VIEW_ISSUE, permissions.getProperty("view-issue").getString());
    setFieldValue(CREATE_ISSUE, permissions.getProperty("create-issue").getString());
    setFieldValue(ADMIN_ISSUE, permissions.getProperty("admin-issue").getString());
    setFieldValue(VIEW_DOC, permissions.getProperty("view-document").getString());
    setFieldValue(CREATE_DOC, permissions.getProperty("create-document").getString());
    setFieldValue(ADMIN_DOC, permissions.getProperty("addmin-document").getString());
    setFieldValue(ADMIN_PROJECT, permissions.getProperty("addmin-project").getString());
  }
  
  // Resolves a class by name, rethrowing any failure unchecked
  static Class classForName(String className){
    try {
      try {
        return Class.forName(className);
      } catch(java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError().initCause(e);
      } } catch(Throwable throwable) { throw rethrow(throwable); }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;}
  
  static  public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectPermissionsForm  uiForm = (UIProjectPermissionsForm) event.getComponent() ;
      uiForm.setRenderedSibling(uiForm.backComponent_);
    }
  }
  static  public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectPermissionsForm uiForm = (UIProjectPermissionsForm) event.getComponent() ;
      // Writes every field back and saves only the permissions node, not the whole project. The
      // form returns to backComponent_ only after the save succeeds.
      Node permissions = uiForm.project_.getPermissions();
      permissions.setProperty("view-issue", uiForm.getUIStringInput(VIEW_ISSUE).getValue());
      permissions.setProperty("create-issue", uiForm.getUIStringInput(CREATE_ISSUE).getValue());
      permissions.setProperty("admin-issue", uiForm.getUIStringInput(ADMIN_ISSUE).getValue());
      permissions.setProperty("view-document", uiForm.getUIStringInput(VIEW_DOC).getValue());
      permissions.setProperty("create-document", uiForm.getUIStringInput(CREATE_DOC).getValue());
      permissions.setProperty("addmin-document", uiForm.getUIStringInput(ADMIN_DOC).getValue());
      permissions.setProperty("addmin-project", uiForm.getUIStringInput(ADMIN_PROJECT).getValue());
      permissions.save();
      uiForm.setRenderedSibling(uiForm.backComponent_);
    }
  }
  
}
