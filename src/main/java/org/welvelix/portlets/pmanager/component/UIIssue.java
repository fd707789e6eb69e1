/*
 * Shows one issue, stored as a JCR node within a project, and routes the user's actions on it. The
 * constructor registers one listener class per "op" value. The template gets Parameter arrays
 * carrying those same values, so a clicked link reaches the matching listener. setData must run
 * before rendering or any action, because every getter and listener reads project_, issue_ or
 * backComponent_. Remove listeners delete a child under the issue's "tasks", "comments" or
 * "resources" node and save it. The other listeners pass the issue to a sibling component and make
 * that sibling the rendered one.
 */
package org.welvelix.portlets.pmanager.component;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.pmanager.Project;
import org.welvelix.services.pmanager.ProjectACL;

public class UIIssue extends UIExoCommand
{
  /**
   * Each op string serves both as the key a listener is registered under and as the "op" value
   * sent back by the page, so the two must stay identical or the action reaches no listener.
   */
  static String NEW_TASK = "newTask";
  static String REMOVE_TASK = "removeTask";
  static String EDIT_TASK = "editTask";
  static String NEW_COMMENT = "newComment";
  static String REMOVE_COMMENT = "removeComment";
  static String NEW_RESOURCE = "newResource";
  static String REMOVE_RESOURCE = "removeResource";
  static String VIEW_RESOURCE = "viewResource";

  /**
   * These arrays are static and the getters return them directly, so every UIIssue instance shares
   * them and a change to an element would affect all of them.
   */
  static Parameter[] BACK_PARAMS = { new Parameter("op", CANCEL_ACTION) };
  static Parameter[] EDIT_PARAMS = { new Parameter("op", "edit") } ;
  static Parameter[] NEW_TASK_PARAMS = { new Parameter("op", NEW_TASK) } ;
  static Parameter[] EDIT_TASK_PARAMS = { new Parameter("op", EDIT_TASK) } ;
  static Parameter[] REMOVE_TASK_PARAMS = { new Parameter("op", REMOVE_TASK) } ;
  static Parameter[] NEW_COMMENT_PARAMS = { new Parameter("op", NEW_COMMENT) } ;
  static Parameter[] REMOVE_COMMENT_PARAMS = { new Parameter("op", REMOVE_COMMENT) } ;
  static Parameter[] NEW_RESOURCE_PARAMS = { new Parameter("op", NEW_RESOURCE) } ;
  static Parameter[] REMOVE_RESOURCE_PARAMS = { new Parameter("op", REMOVE_RESOURCE) } ;
  static Parameter[] VIEW_RESOURCE_PARAMS = { new Parameter("op", VIEW_RESOURCE) } ;


  /**
   * The project, the issue node and the component class to return to are all set only by setData,
   * and stay null until then.
   */
  Project project_ ;
  Node issue_ ;
  Class backComponent_ ;

  public UIIssue() throws Exception {
    setId("UIDocuments") ;
    setRendererType("VelocityRenderer") ;
    // CANCEL_ACTION comes from the superclass, and the "edit" key is a literal that must match the
    // value in EDIT_PARAMS.
    addActionListener(BackActionListener.class, CANCEL_ACTION) ;
    addActionListener(EditActionListener.class, "edit") ;
    addActionListener(NewTaskActionListener.class, NEW_TASK) ;
    addActionListener(EditTaskActionListener.class, EDIT_TASK) ;
    addActionListener(RemoveTaskActionListener.class, REMOVE_TASK) ;
    addActionListener(NewCommentActionListener.class, NEW_COMMENT) ;
    addActionListener(RemoveCommentActionListener.class, REMOVE_COMMENT) ;
    addActionListener(NewResourceActionListener.class, NEW_RESOURCE) ;
    addActionListener(RemoveResourceActionListener.class, REMOVE_RESOURCE) ;
    addActionListener(ViewResourceActionListener.class, VIEW_RESOURCE) ;
  }

  public Parameter[] getBackParams() { return BACK_PARAMS ; }
  public Parameter[] getEditParams() { return EDIT_PARAMS ; }
  public Parameter[] getNewTaskParams() { return NEW_TASK_PARAMS ; }
  public Parameter[] getEditTaskParams() { return EDIT_TASK_PARAMS ; }
  public Parameter[] getRemoveTaskParams() { return REMOVE_TASK_PARAMS ; }
  public Parameter[] getNewCommentParams() { return NEW_COMMENT_PARAMS ; }
  public Parameter[] getRemoveCommentParams() { return REMOVE_COMMENT_PARAMS ; }
  public Parameter[] getNewResourceParams() { return NEW_RESOURCE_PARAMS ; }
  public Parameter[] getRemoveResourceParams() { return REMOVE_RESOURCE_PARAMS ; }
  public Parameter[] getViewResourceParams() { return VIEW_RESOURCE_PARAMS ; }

  /**
   * Delegates to the project given in setData, so it fails if setData has not been called.
   */
  public ProjectACL getProjectACL() { return project_.getProjectACL() ;} 

  public void setData(Project project, Node issue, Class backComponent) throws Exception {
    project_ = project ;
    issue_ = issue ;
    backComponent_ = backComponent ;
  }

  /**
   * Each issue getter reads one string property of issue_; per the JCR API, getProperty throws
   * PathNotFoundException when the property is absent rather than returning null.
   */
  public String getCreator() throws Exception { return issue_.getProperty("exo:creator").getString() ;}

  public String getType() throws Exception { return issue_.getProperty("exo:type").getString() ; }

  public String getSummary() throws Exception { return issue_.getProperty("exo:summary").getString() ; }

  public String getStatus() throws Exception { return issue_.getProperty("exo:status").getString() ; }

  public String getDueDate() throws Exception { return issue_.getProperty("exo:dueDate").getString() ; }

  public String getAssignee() throws Exception { return issue_.getProperty("exo:assignee").getString() ; }

  public String getReporter() throws Exception { return issue_.getProperty("exo:reporter").getString() ; }

  public String getDescription() throws Exception { return issue_.getProperty("exo:description").getString() ; }

  public String getResolution() throws Exception { return issue_.getProperty("exo:resolution").getString() ; }

  /**
   * Returns null rather than an empty iterator when the issue has no "tasks" child yet, so callers
   * must test for null before iterating.
   */
  public NodeIterator getTasks() throws Exception {
    if (issue_.hasNode("tasks")) return issue_.getNode("tasks").getNodes() ;
    return null ;
  }

  /**
   * The task's node name is its identifier, and it is what the page must send back as "objectId"
   * for the edit and remove actions.
   */
  public String getTaskName(Node node) throws Exception { return node.getName() ; }
  public String getTaskAssignee(Node node) throws Exception { return node.getProperty("exo:assignee").getString() ; }
  public String getTaskStatus(Node node) throws Exception { return node.getProperty("exo:status").getString() ; }
  public String getTaskTodo(Node node) throws Exception { return node.getProperty("exo:todo").getString() ; }

  /**
   * Like getTasks, yields null when no "comments" child exists.
   */
  public NodeIterator getComments() throws Exception {
    if (issue_.hasNode("comments")) return issue_.getNode("comments").getNodes() ;
    return null ;
  }

  public String getCommentCreator(Node node) throws Exception { return node.getProperty("exo:creator").getString() ; }
  public String getCommentCreatedDate(Node node) throws Exception { return node.getProperty("exo:createdDate").getString() ; }
  public String getCommentData(Node node) throws Exception { return node.getProperty("exo:data").getString() ; }

  /**
   * Unlike tasks and comments, resources use a separate existence check.
   */
  public boolean hasResources() throws Exception { return issue_.hasNode("resources") ; }

  /**
   * No existence check here, so getNode throws PathNotFoundException unless hasResources returned
   * true first.
   */
  public NodeIterator getResources() throws Exception { return issue_.getNode("resources").getNodes() ; }

  public String getResourceMimeType(Node node) throws Exception { return node.getProperty("exo:mimeType").getString() ; }

  public static class ViewResourceActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIIssue uicomp = (UIIssue)event.getComponent() ;
      // The "objectId" request parameter names the resource child to show; UIIssue.class is passed
      // so the document view can return here.
      Node resources = uicomp.issue_.getNode("resources") ;
      String documentName = event.getParameter("objectId") ;
      Node document = resources.getNode(documentName) ;
      UIDocument uiDocument = (UIDocument)uicomp.getSibling(UIDocument.class) ;
      uiDocument.setData(document, UIIssue.class) ;
      uicomp.setRenderedSibling(UIDocument.class) ;
    }
  }

  public static class RemoveResourceActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIIssue uicomp = (UIIssue)event.getComponent() ;
      // Throws PathNotFoundException if the issue has no "resources" child.
      Node resources = uicomp.issue_.getNode("resources") ;
      String resourceName = event.getParameter("objectId") ;
      Node node = resources.getNode(resourceName) ;
      // getNode accepts a relative path, so an objectId such as "a/b" would resolve to a
      // grandchild whose parent is "a"; this check allows removal only of a direct child of
      // resources and otherwise throws.
      if(!node.getParent().isSame(resources)) throw new PathNotFoundException(resourceName) ;
      node.remove() ;
      // Saving the parent resources node persists the pending removal of its child; without the
      // save the removal is not stored.
      resources.save() ;
    }
  }

  public static class NewResourceActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIIssue uicomp = (UIIssue)event.getComponent() ;
      UIUploadForm uiForm = (UIUploadForm)uicomp.getSibling(UIUploadForm.class) ;
      // The upload form gets the issue-document mode, the issue node to attach to, and
      // UIIssue.class as the component to return to.
      uiForm.setData(UIUploadForm.UPLOAD_ISSUE_DOCUMENT, uicomp.issue_, UIIssue.class) ;
      uicomp.setRenderedSibling(UIUploadForm.class) ;
    }
  }

  public static class RemoveCommentActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIIssue uicomp = (UIIssue)event.getComponent() ;
      // Same pattern as resource removal: resolve by objectId, allow only a direct child of
      // comments, remove it, then save the parent.
      Node comments = uicomp.issue_.getNode("comments") ;
      String comment = event.getParameter("objectId") ;
      Node node = comments.getNode(comment) ;
      if(!node.getParent().isSame(comments)) throw new PathNotFoundException(comment) ;
      node.remove() ;
      comments.save() ;
    }
  }

  public static class NewCommentActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIIssue uicomp = (UIIssue)event.getComponent() ;
      UICommentForm uiForm = (UICommentForm)uicomp.getSibling(UICommentForm.class) ;
      // The comment form is prepared for a new comment on this issue before it is made the
      // rendered sibling.
      uiForm.addNewComment(uicomp.issue_) ;
      uicomp.setRenderedSibling(UICommentForm.class) ;
    }
  }

  public static class RemoveTaskActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIIssue uicomp = (UIIssue)event.getComponent() ;
      Node tasks = uicomp.issue_.getNode("tasks") ;
      String taskName = event.getParameter("objectId") ;
      // The parent check that follows rejects an objectId with path segments that would reach
      // below tasks.
      Node node = tasks.getNode(taskName) ;
      if(!node.getParent().isSame(tasks)) throw new PathNotFoundException(taskName) ;
      node.remove() ;
      tasks.save() ;
    }
  }

  public static class EditTaskActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIIssue uicomp = (UIIssue)event.getComponent() ;
      String taskName = event.getParameter("objectId") ;
      UITaskForm uiForm = (UITaskForm)uicomp.getSibling(UITaskForm.class) ;
      // The task form receives the project, the issue and the task's node name, so it looks the
      // task up itself.
      uiForm.editTask(uicomp.project_, uicomp.issue_, taskName) ;
      uicomp.setRenderedSibling(UITaskForm.class) ;
    }
  }

  public static class NewTaskActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIIssue uicomp = (UIIssue)event.getComponent() ;
      UITaskForm uiForm = (UITaskForm)uicomp.getSibling(UITaskForm.class) ;
      // A new task needs both the project and the issue, unlike a new comment, which needs only
      // the issue.
      uiForm.addNewTask(uicomp.project_, uicomp.issue_) ;
      uicomp.setRenderedSibling(UITaskForm.class) ;
    }
  }

  public static class EditActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIIssue uicomp = (UIIssue)event.getComponent() ;
      UIIssueForm uiForm = (UIIssueForm)uicomp.getSibling(UIIssueForm.class) ;
      // UIIssue.class is passed so the issue form can bring the user back to this view after
      // editing.
      uiForm.editIssue(uicomp.project_, uicomp.issue_, UIIssue.class) ;
      uicomp.setRenderedSibling(UIIssueForm.class) ;
    }
  }

  public static class BackActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIIssue uicomp = (UIIssue)event.getComponent() ;
      // Returns to whichever component class setData recorded as the caller.
      uicomp.setRenderedSibling(uicomp.backComponent_) ;
    }
  }

}
