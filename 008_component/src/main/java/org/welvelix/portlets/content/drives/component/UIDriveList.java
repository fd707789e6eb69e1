/*
 * Shows the drives known to the drive service and routes the list's commands. Add and edit prepare
 * the sibling UIDriveForm through refresh before switching to it, with edit passing the drive name
 * taken from the "objectId" parameter. Delete removes the drive named the same way and leaves the
 * list shown. Back switches to the admin summary.
 */
package org.welvelix.portlets.content.drives.component;

import java.util.List;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portlets.content.admin.component.UIECMAdminSummary;
import org.welvelix.services.cms.drives.ManageDriveService;

public class UIDriveList extends UIExoCommand {

  final static public String ADD_ACTION = "add".intern() ;
  final static public String TEMPLATE_ACTION = "template".intern() ;
  /**
   * Each array is attached to a command link; its "op" value is the action name that the
   * constructor maps to a listener.
   */
  static public Parameter[] EDIT_PARAMS = { new Parameter("op", "edit") } ;
  static public Parameter[] DELETE_PARAMS = { new Parameter("op", "delete") } ;
  static public Parameter[] ADD_PARAMS = { new Parameter("op", ADD_ACTION) } ;
  static public Parameter[] BACK_PARAMS = { new Parameter("op", "back") } ;

  private ManageDriveService dservice_ ;
  public UIDriveList(ManageDriveService dservice) throws Exception {
    setId("UIDriveList") ;
    setRendererType("VelocityRenderer") ;
    dservice_ = dservice ;
    addActionListener(EditActionListener.class, "edit") ;
    addActionListener(DeleteActionListener.class, "delete") ;
    addActionListener(AddActionListener.class, ADD_ACTION) ;
    addActionListener(BackActionListener.class, "back") ;
  }

  public Parameter[] getAddParams() { return ADD_PARAMS ; }
  public Parameter[] getEditParams() { return EDIT_PARAMS ;}
  public Parameter[] getDeleteParams() { return DELETE_PARAMS ;}
  public Parameter[] getBackParams() { return BACK_PARAMS ;}

  /**
   * Queries the service on every call, so a delete shows up the next time the list renders.
   */
  public List getAllDrives() throws Exception { return dservice_.getAllDrives() ; }
  /**
   * Builds a resource key per workspace, e.g. "collaboration" gives
   * "UIWorkspaceBrowser.icon.workspace.collaboration".
   */
  public String getIcon(String wsName) {
    return "UIWorkspaceBrowser.icon.workspace." + wsName ;
  }

  static  public class AddActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDriveList driveList = (UIDriveList)event.getSource() ;
      UIDriveForm drive = (UIDriveForm)driveList.getSibling(UIDriveForm.class) ;
      // refresh(null) clears the form and puts it in add mode, so the save listener rejects names
      // already in use.
      drive.refresh(null) ;
      driveList.setRenderedSibling(UIDriveForm.class) ;
    }
  }

  static  public class EditActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      try {
        UIDriveList driveList = (UIDriveList)event.getSource() ;
        // The link's "objectId" carries the drive name, which refresh uses to load the drive.
        String driveName = event.getParameter("objectId") ;     
        UIDriveForm drive = (UIDriveForm)driveList.getSibling(UIDriveForm.class) ;
        drive.refresh(driveName) ;
        driveList.setRenderedSibling(UIDriveForm.class) ;
      } catch (Exception e) { e.printStackTrace() ; }
    }
  }

  static  public class DeleteActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      try {
        UIDriveList driveList = (UIDriveList)event.getSource() ;
        String driveName = event.getParameter("objectId") ;
        // The name comes from the same "objectId" parameter as edit; any failure is only printed.
        driveList.dservice_.removeDrive(driveName) ;
      } catch (Exception e) { e.printStackTrace() ; }
    }
  }

  static  public class BackActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDriveList driveList = (UIDriveList)event.getSource() ;
      driveList.setRenderedSibling(UIECMAdminSummary.class) ;
    }
  }

}
