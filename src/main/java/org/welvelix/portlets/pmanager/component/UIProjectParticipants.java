/*
 * Shows the participants of one project and opens the sibling participant form to add another.
 * setData stores only the project and ignores backComponent, so getParticipants depends on setData
 * having run first. The create listener gives the form the same project, with this class as the
 * component to return to, and then makes the form the rendered sibling.
 */
package org.welvelix.portlets.pmanager.component;

import javax.jcr.Node;
import javax.jcr.NodeIterator;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.pmanager.Project;

public class UIProjectParticipants  extends UIExoCommand {

  static String CREATE_PARTICIPANT = "createComponent".intern();
  static Parameter[] CREATE_PARTICIPANT_PARAMS = {new Parameter("op", CREATE_PARTICIPANT) };

  Project project_;

  public UIProjectParticipants() throws Exception {
    setRendererType("VelocityRenderer");
    addActionListener(CreateParticipantActionListener.class, CREATE_PARTICIPANT) ;
  }

  public Parameter[] getCreateParticipantParams() { return CREATE_PARTICIPANT_PARAMS; }

  public void setData(Project project, Class backComponent) throws Exception {
    project_ = project;
  }
  
  public NodeIterator getParticipants() throws Exception { return project_.getParticipants(); }

  /**
   * Template helpers that read a participant node's username and description properties as
   * strings.
   */
  public String getUsername(Node node) throws Exception {
    return node.getProperty("username").getString();
  }
  
  public String getDescription(Node node) throws Exception {
    return node.getProperty("description").getString();
  }
  
  static  public class CreateParticipantActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectParticipants  uicomp = (UIProjectParticipants) event.getComponent() ;
      UIProjectParticipantForm uiForm = (UIProjectParticipantForm) uicomp.getSibling(UIProjectParticipantForm.class);
      // Passing this class makes the form's save and cancel actions return to this list.
      uiForm.setData(uicomp.project_, UIProjectParticipants.class);
      uicomp.setRenderedSibling(UIProjectParticipantForm.class);
    }
  }
}
