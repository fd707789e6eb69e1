/*
 * Creates comment nodes under an issue. addNewComment sets the issue and clears the text. Save
 * appends an nt:unstructured child, with creator, date and text, to the issue's comments
 * container, saves it and shows UIIssue again.
 */
package org.welvelix.portlets.pmanager.component;

import java.util.Calendar;

import javax.jcr.Node;

import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UITextArea;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.faces.core.validator.EmptyFieldValidator;

/**
 * Adds a comment to an issue, under its <code>comments</code> node.
 */
public class UICommentForm extends UISimpleForm {

  /**
   * Set by addNewComment; save needs it to be set first.
   */
  Node issue_ ;

  public UICommentForm() {
    super("UICommentForm", "post", null) ;
    add(new UITextArea("comment", "").addValidator(EmptyFieldValidator.class)) ;
    addActionListener(SaveActionListener.class, "save") ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
  }

  public void addNewComment(Node issue) throws Exception {
    issue_ = issue ;
    // Clears the text area left from an earlier comment.
    reset() ;
  }

  static public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UICommentForm uiForm = (UICommentForm) event.getComponent() ;
      Node issue = uiForm.issue_ ;
      // The comments container is created on the first comment.
      Node comments = issue.hasNode("comments") ? issue.getNode("comments") : issue.addNode("comments", "exo:container") ;
      // UIIssueForm.newName picks the child name under comments, starting from "comment".
      Node comment = comments.addNode(UIIssueForm.newName(comments, "comment"), "nt:unstructured") ;
      comment.setProperty("exo:creator", uiForm.getRemoteUser()) ;
      comment.setProperty("exo:createdDate", Calendar.getInstance()) ;
      comment.setProperty("exo:data", uiForm.getUIStringInput("comment").getValue()) ;
      // Saving the issue persists the changes below it, which include the new comments node.
      issue.save() ;
      uiForm.setRenderedSibling(UIIssue.class) ;
    }
  }

  static public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      ((UICommentForm) event.getComponent()).setRenderedSibling(UIIssue.class) ;
    }
  }
}
