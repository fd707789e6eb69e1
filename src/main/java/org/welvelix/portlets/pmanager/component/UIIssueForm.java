/*
 * Adds a new issue to a project's issues node or edits an existing one, through one form whose
 * seven field names are also the property names without their "exo:" prefix. addNewIssue or
 * editIssue must run first: both call setData, which records the project, the issue (null for a
 * new one) and the screen to return to, and reloads the assignee choices from the project. The
 * save listener creates the node when the issue is null, copies every field, saves the project and
 * shows the return screen. Cancel only shows the return screen.
 */
package org.welvelix.portlets.pmanager.component;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;

import org.welvelix.faces.core.component.UISelectBox;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.UITextArea;
import org.welvelix.faces.core.component.model.SelectItem;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.faces.core.validator.EmptyFieldValidator;
import org.welvelix.services.pmanager.Project;

/**
 * Adds an issue to a project or edits one: each field is kept in the issue's <code>exo:&lt;field&gt;</code>
 * property; the creator and the reporter are the user who adds it.
 */
public class UIIssueForm extends UISimpleForm {

  /**
   * Public so other code can offer the same status values; each item uses the same string as its
   * value and its label.
   */
  public static List STATUS_OPTIONS = options("evaluate", "open", "in-progress", "resolved", "closed") ;
  static List TYPE_OPTIONS = options("bug", "feature", "task") ;
  /**
   * Order matters only for iteration. Each name is a form input name, and with the "exo:" prefix
   * it is the issue property that editIssue reads and save writes.
   */
  static String[] FIELDS = { "summary", "type", "status", "assignee", "dueDate", "description", "resolution" } ;

  Project project_ ;
  Node issue_ ;
  Class backComponent_ ;

  public UIIssueForm() {
    super("UIIssueForm", "post", null) ;
    add(new UIStringInput("summary", "").addValidator(EmptyFieldValidator.class)) ;
    add(new UISelectBox("type", "bug", TYPE_OPTIONS)) ;
    add(new UISelectBox("status", "evaluate", STATUS_OPTIONS)) ;
    // Starts with no options; setData fills them from the project's participants each time the
    // form is opened.
    add(new UISelectBox("assignee", "", null)) ;
    add(new UIStringInput("dueDate", "")) ;
    add(new UITextArea("description", "")) ;
    add(new UITextArea("resolution", "")) ;
    addActionListener(SaveActionListener.class, "save") ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
  }

  public void addNewIssue(Project project, Class backComponent) throws Exception {
    // Clears values left over from an earlier edit before the form is shown empty.
    reset() ;
    setData(project, null, backComponent) ;
  }

  public void editIssue(Project project, Node issue, Class backComponent) throws Exception {
    setData(project, issue, backComponent) ;
    // Loads each field from its property, so an issue must already hold all seven "exo:"
    // properties to be edited here.
    for(String field : FIELDS) setFieldValue(field, issue.getProperty("exo:" + field).getString()) ;
  }

  void setData(Project project, Node issue, Class backComponent) throws Exception {
    project_ = project ;
    issue_ = issue ;
    backComponent_ = backComponent ;
    getUISelectBox("assignee").setOptions(Util.createParticipantOptions(project)) ;
  }

  static List options(String... values) {
    List options = new ArrayList() ;
    for(String value : values) options.add(new SelectItem(value, value)) ;
    return options ;
  }

  /** The first name <code>prefix-N</code> that the parent does not hold. */
  static String newName(Node parent, String prefix) throws Exception {
    // Counts up from 1 and takes the first unused number. For example, with issue-1 and issue-2
    // present the result is issue-3, and if only issue-2 exists it is issue-1.
    int n = 1 ;
    while(parent.hasNode(prefix + "-" + n)) n++ ;
    return prefix + "-" + n ;
  }

  static public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIIssueForm uiForm = (UIIssueForm) event.getComponent() ;
      Node issue = uiForm.issue_ ;
      // A null issue means the form was opened through addNewIssue.
      if(issue == null) {
        Node issues = uiForm.project_.getIssues() ;
        issue = issues.addNode(newName(issues, "issue"), "nt:unstructured") ;
        // Creator and reporter are set only on creation, so editing keeps the original values.
        issue.setProperty("exo:creator", uiForm.getRemoteUser()) ;
        issue.setProperty("exo:reporter", uiForm.getRemoteUser()) ;
      }
      // Overwrites every field, including the ones the user left unchanged.
      for(String field : FIELDS) issue.setProperty("exo:" + field, uiForm.getUIInput(field).getValue()) ;
      // One save on the project persists the new node and all its properties together.
      uiForm.project_.save() ;
      uiForm.setRenderedSibling(uiForm.backComponent_) ;
    }
  }

  static public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIIssueForm uiForm = (UIIssueForm) event.getComponent() ;
      uiForm.setRenderedSibling(uiForm.backComponent_) ;
    }
  }
}
