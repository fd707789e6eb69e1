/*
 * Shows the stored drives as a paged list and handles its add, edit, delete and back actions. The
 * page list is built from the drive service when the list is created and rebuilt by refresh after
 * a delete or after the drive form saves. Add and edit load the sibling drive form through refresh
 * before showing it, and getIcon produces the icon markup for each row.
 */
package org.welvelix.portlets.content.drives.component;

import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.jcr.Node;
import javax.jcr.Session;

import org.welvelix.container.PortalContainer;
import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.UIPageListIterator;
import org.welvelix.faces.core.component.model.PageListDataHandler;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portlets.content.ContentPageList;
import org.welvelix.portlets.content.JCRUtil;
import org.welvelix.portlets.content.admin.component.UIECMAdminSummary;
import org.welvelix.services.cms.drives.DriveData;
import org.welvelix.services.cms.drives.ManageDriveService;
import org.welvelix.services.jcr.RepositoryService;

public class UIDriveList extends UIExoCommand {
  //actions
  public static final String ADD_ACTION = "add".intern();
  public static final String TEMPLATE_ACTION = "template".intern();

  //params
  public static Parameter[] EDIT_PARAMS = {new Parameter("op", "edit")};
  /**
   * Every action link carries an "op" parameter, and its value matches the action name each
   * listener is registered under.
   */
  public static Parameter[] DELETE_PARAMS = {new Parameter("op", "delete")};
  public static Parameter[] ADD_PARAMS = {new Parameter("op",ADD_ACTION )};
  public static Parameter[] BACK_PARAMS = {new Parameter("op","back")};
  
  private ManageDriveService dservice_;
  /**
   * Public and added as a child so the renderer can page through the rows; its page list is
   * replaced, not updated, on each refresh.
   */
  public UIPageListIterator uiPageIterator_;
  
  public UIDriveList(ManageDriveService dservice) throws Exception {
    setId("UIDriveList");
    setRendererType("VelocityRenderer");
    dservice_ = dservice;
    uiPageIterator_ = new UIPageListIterator(new PageListDataHandler());
    getChildren().add(uiPageIterator_);
    addActionListener(EditActionListener.class, "edit");
    addActionListener(DeleteActionListener.class, "delete");
    addActionListener(AddActionListener.class, ADD_ACTION);
    addActionListener(BackActionListener.class, "back");
    // Loads every drive at construction, so the list is filled before any action runs.
    uiPageIterator_.setPageList(new ContentPageList(getAllDrives()));
  }

  /**
   * Returns the rows the page iterator's data handler holds for the current page.
   */
  public Collection getPageListDataHandler() throws Exception {
    return uiPageIterator_.getPageListDataHandler().getDatas();
  }

  public Parameter[] getAddParams(){  return ADD_PARAMS; }
  public Parameter[] getEditParams(){ return EDIT_PARAMS; }
  public Parameter[] getDeleteParams(){ return DELETE_PARAMS; }
  public Parameter[] getBackParams(){ return BACK_PARAMS; }

  public List getAllDrives() throws Exception {
    return dservice_.getAllDrives();
  }
  
  /**
   * Fetches every drive again and swaps in a new page list, which makes the change visible on the
   * next render.
   */
  public void refresh() throws Exception {
    uiPageIterator_.setPageList(new ContentPageList(getAllDrives()));
  }
  
  /**
   * Uses the drive's own icon only when its path names a node in the "digital-assets" workspace
   * that has a "jcr:content" child; then it returns an img tag served through the portal's "/jcr"
   * address. Otherwise, or on any repository error, it falls back to the bundle entry for the
   * drive's workspace.
   */
  public String getIcon(DriveData drive) throws Exception {
    String icon = null ;
    String path = drive.getIcon() ;    
    if(path != null && path.length()> 0) {
      Session session = null ;
      try {
        RepositoryService repositoryService =
            (RepositoryService) PortalContainer.getInstance()  
            .getComponentInstanceOfType(RepositoryService.class) ;
        session = repositoryService.getRepository().getSystemSession("digital-assets") ;
        Node file = (Node) session.getItem(path) ;
        if(file.hasNode("jcr:content")) {
          String portalName = PortalContainer.getInstance().getPortalContainerInfo().getContainerName() ;
          icon = "<img src=\"/"+ portalName +"/jcr?workspace=digital-assets&path=" + 
              file.getPath() +"&relativePath=jcr:content\" width=\"16\" height=\"16\" />" ;
          return icon ;
        }
      } catch (Exception ex) {
        // fall back to the workspace icon
      } finally {
        // Runs even on the early return above, so the system session is always logged out.
        if(session != null) session.logout() ;
      }
    }
    ResourceBundle res = JCRUtil.getPortletBundle() ;  
    // For a drive in workspace "collaboration" this looks up the key
    // "UIWorkspaceBrowser.icon.workspace.collaboration".
    icon = res.getString("UIWorkspaceBrowser.icon.workspace." + drive.getWorkspace() );  
    return icon ;
  }
  
  /**
   * Passes null to the form's refresh, which clears its fields and marks it as a new drive.
   */
  public static class AddActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDriveList driveList = (UIDriveList)event.getSource();
      UIDriveForm drive = (UIDriveForm)driveList.getSibling(UIDriveForm.class);
      drive.refresh(null);
      driveList.setRenderedSibling(UIDriveForm.class);
    }
  }
  
  static  public class EditActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {      
      try {
        UIDriveList driveList = (UIDriveList)event.getSource();
        // The "objectId" parameter carries the drive name of the clicked row.
        String driveName = event.getParameter("objectId");
        UIDriveForm drive = (UIDriveForm)driveList.getSibling(UIDriveForm.class);
        drive.refresh(driveName);
        driveList.setRenderedSibling(UIDriveForm.class);
      } catch (Exception e) {
        // A failure here is only printed, and the list stays visible.
        e.printStackTrace() ;
      }
    }
  }

  static  public class DeleteActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      try {
        UIDriveList driveList = (UIDriveList)event.getSource();
        String driveName = event.getParameter("objectId");
        // The list is rebuilt right after removal, so the deleted drive disappears from the
        // current view.
        driveList.dservice_.removeDrive(driveName);
        driveList.refresh();
      }catch (Exception e) {
        e.printStackTrace() ;
      }
    }
  }

  static  public class BackActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDriveList driveList = (UIDriveList)event.getSource() ;
      // Returns to the admin summary page.
      driveList.setRenderedSibling(UIECMAdminSummary.class);
    }
  }
}
