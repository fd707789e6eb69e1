/*
 * Adds or edits a task stored under an issue node's "tasks" child. addNewTask clears the form for
 * a new entry, and editTask loads an existing task. One of them must run before Save, which uses
 * task_ to choose: null means create, anything else means update in place. Both fill the assignee
 * list from the project's participants, and Save and Cancel return to the UIIssue sibling.
 */
package org.welvelix.portlets.pmanager.component;

import java.util.List;

import javax.jcr.Node;
import javax.jcr.PathNotFoundException;

import org.welvelix.faces.core.component.UISelectBox;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.UITextArea;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.faces.core.validator.EmptyFieldValidator;
import org.welvelix.services.pmanager.Project;

public class UITaskForm extends UISimpleForm {
  static String NAME  = "name".intern();
  
  static String TODO = "todo".intern();
  
  static String ASSIGNEE  = "assignee".intern();
  
  static String STATUS = "status".intern();
  
  /**
   * Shares its status choices with the issue form.
   */
  private static List STATUS_OPTIONS = UIIssueForm.STATUS_OPTIONS;

  Node      issue_;

  /**
   * Task being edited, or null while a new one is being added.
   */
  Node      task_;

  public UITaskForm() {
    super("UITaskForm", "post", null);
    this.setId("UITaskForm") ;
    this.setRendererType("SimpleFormVelocityRenderer");
    this.add(new UIStringInput(NAME, "").addValidator(EmptyFieldValidator.class));
    this.add(new UISelectBox(ASSIGNEE, "", null).setSize(3));
    this.add(new UISelectBox(STATUS, "evaluate",  STATUS_OPTIONS));
    this.add(new UITextArea(TODO, ""));
    this.addActionListener(SaveActionListener.class, "save");
    this.addActionListener(CancelActionListener.class, CANCEL_ACTION);
  }

  public void addNewTask(Project project, Node issue) throws Exception {
    // Clearing task_ makes Save create a node instead of overwriting the previously edited task.
    this.task_ = null;
    this.issue_ = issue;
    reset();
    List list = Util.createParticipantOptions(project) ;
    // The name is editable only for new tasks because it becomes the node name.
    this.getUIStringInput(NAME).setEditable(true);
    this.getUISelectBox(ASSIGNEE).setOptions(list);
  }


  public void editTask(Project project, Node issue, String taskName) throws Exception {
    Node tasks = issue.getNode("tasks");
    Node task = tasks.getNode(taskName);
    // getNode resolves relative paths, so a name with path segments could reach a node outside the
    // tasks container. Requiring tasks as the direct parent reports any such path as not found.
    if(!task.getParent().isSame(tasks)) throw new PathNotFoundException(taskName);
    task_ = task;
    issue_ = issue;
    List list = Util.createParticipantOptions(project) ;
    this.getUISelectBox(ASSIGNEE).setOptions(list);
    
    // Read-only here because Save never renames an existing node.
    this.getUIStringInput(NAME).setEditable(false);
    this.setFieldValue(NAME, task_.getName());
    this.setFieldValue(ASSIGNEE, task_.getProperty("exo:assignee").getString());
    this.setFieldValue(STATUS, task_.getProperty("exo:status").getString());
    this.setFieldValue(TODO, task_.getProperty("exo:todo").getString());
  }
  
  static public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UITaskForm uiForm = (UITaskForm)event.getComponent() ;

      Node task = uiForm.task_;
      if(task == null) {
        Node tasks = null;
        // The tasks container is created as an exo:container on the first task.
        if(uiForm.issue_.hasNode("tasks")) {
          tasks = uiForm.issue_.getNode("tasks");
        } else {
          tasks = uiForm.issue_.addNode("tasks", "exo:container");
        }
        task = tasks.addNode(uiForm.getUIStringInput(NAME).getValue(), "exo:task");
      }
      // New and edited tasks share this path, which writes all three properties.
      task.setProperty("exo:assignee", uiForm.getUISelectBox(ASSIGNEE).getValue());
      task.setProperty("exo:status", uiForm.getUISelectBox(STATUS).getValue());
      task.setProperty("exo:todo", uiForm.getUIStringInput(TODO).getValue());
      // Saving the issue persists the new container, the task node and the property changes
      // beneath it together.
      uiForm.issue_.save();

      uiForm.setRenderedSibling(UIIssue.class);
    }
  }
  
  static public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UITaskForm uiForm = (UITaskForm)event.getComponent() ;
      uiForm.setRenderedSibling(UIIssue.class);
    }
  }
}
