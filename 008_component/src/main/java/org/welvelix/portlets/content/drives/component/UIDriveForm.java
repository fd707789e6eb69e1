/*
 * Builds the form for creating or editing a drive: a name, a home path, a workspace chosen from
 * the repository's workspace names, an icon, a comma-separated list of views and a permission.
 * Callers must call refresh before showing the form, because refresh fills the fields and sets
 * isAddNew_, which the save listener reads. The select-views action hands the current views to the
 * sibling UIViewList, which later writes its choice back into the views field. The search-group
 * action opens the sibling permission browser with this form as its SelectorHandler, so the
 * browser's select or cancel returns here. Save validates the fields, stores the drive through the
 * drive service and switches to UIDriveList.
 */
package org.welvelix.portlets.content.drives.component;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.jcr.Session;

import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.Selector;
import org.welvelix.faces.core.SelectorHandler;
import org.welvelix.faces.core.component.UISelectBox;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.model.SelectItem;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.faces.core.validator.PermissionValidator;
import org.welvelix.faces.user.component.UIExoPermissionBrowser;
import org.welvelix.faces.user.component.UIExoPermissionSelector;
import org.welvelix.portal.Information;
import org.welvelix.portlets.content.jcr.JCRExceptionManager;
import org.welvelix.services.cms.drives.DriveData;
import org.welvelix.services.cms.drives.ManageDriveService;
import org.welvelix.services.cms.views.ManageViewService;
import org.welvelix.services.jcr.RepositoryService;
import org.welvelix.services.jcr.core.ManageableRepository;

public class UIDriveForm extends UISimpleForm implements SelectorHandler {

  private static final String SELECT_VIEWS_ACTION = "selectView".intern();
  public static final String SEARCH_GROUP = "searchGroup";

  protected UIExoPermissionSelector userOrGroup_ ;
  private ManageDriveService dservice_ ;
  private ManageableRepository repository_ ;
  private ManageViewService vservice_ ;
  /**
   * Set only by refresh: true after refresh(null) and false after an existing drive is loaded. If
   * refresh gets a name the service does not find, the flag keeps its previous value.
   */
  private boolean isAddNew_ = false ;

  public UIDriveForm(ManageDriveService dservice, RepositoryService repositoryService, ManageViewService vservice)
      throws Exception {
    super("uiDriveForm", "post", null);
    setRendererType("SimpleFormVelocityRenderer") ;
    dservice_ = dservice ;
    vservice_ = vservice ;
    // Fetched once and kept; the save listener logs into the chosen workspace through it to check
    // the home path.
    repository_ = repositoryService.getRepository()  ;
    UIStringInput name = new UIStringInput("name", "") ;
    UIStringInput path = new UIStringInput("path", "") ;
    List<SelectItem> workspaceItems = new ArrayList<SelectItem>() ;
    // Workspace options are built only here, with label and value both set to the workspace name,
    // so the list reflects the workspaces that existed when the form was constructed.
    String[] wsNames = repository_.getWorkspaceNames() ;
    for(int i = 0; i < wsNames.length; i++ ) {
      workspaceItems.add(new SelectItem(wsNames[i].toString(), wsNames[i].toString())) ;
    }
    UISelectBox workspace = new UISelectBox("workspace", "", workspaceItems) ;
    UIStringInput icon = new UIStringInput("icon", "") ;
    UIStringInput views = new UIStringInput("views", "") ;
    userOrGroup_ = new UIExoPermissionSelector("userOrGroup", null) ;
    userOrGroup_.addValidator(PermissionValidator.class) ;
    add(name) ;
    add(path) ;
    add(workspace) ;
    add(icon);
    add(views) ;
    add(userOrGroup_) ;
    // These action names must match the ones templates get from getSelectViewsAction and
    // getSearchGroupAction.
    addActionListener(SelectViewsActionListener.class, SELECT_VIEWS_ACTION) ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
    addActionListener(SaveActionListener.class, "save") ;
    addActionListener(SearchGroupActionListener.class, "searchGroup") ;
  }

  public String getSearchGroupAction() { return "searchGroup" ; }
  public String getSelectViewsAction() { return SELECT_VIEWS_ACTION ; }

  /**
   * A null name puts the form in add mode with blank fields and an editable name; the workspace
   * box keeps whatever it last held. A known name loads that drive and locks the name field. An
   * unknown name changes no field.
   */
  public void refresh(String driveName) throws Exception {
    if(driveName == null) {
      getUIStringInput("name").setValue("") ;
      getUIStringInput("name").setEditable(true) ;
      getUIStringInput("views").setValue("") ;
      getUIStringInput("path").setValue("") ;
      getUIStringInput("icon").setValue("") ;
      userOrGroup_.setValue("") ;
      isAddNew_ = true ;
    } else {
      DriveData drive = dservice_.getDriveByName(driveName) ;
      if(drive != null) {
        getUIStringInput("name").setValue(drive.getName()) ;
        getUIStringInput("name").setEditable(false) ;
        getUIStringInput("views").setValue(drive.getViews()) ;
        getUISelectBox("workspace").setValue(drive.getWorkspace()) ;
        getUIStringInput("path").setValue(drive.getHomePath()) ;
        getUIStringInput("icon").setValue(drive.getIcon()) ;
        userOrGroup_.setValue(drive.getPermissions()) ;
        isAddNew_ = false ;
      }
    }
  }

  /**
   * Callback from the permission browser when the user backs out; the permission field is left
   * unchanged.
   */
  public void cancel(Selector selector) { selector.setRenderedSibling(UIDriveForm.class) ; }

  /**
   * Callback from the permission browser with the chosen permission; it is copied into the
   * permission selector before the form is shown again.
   */
  public void select(Selector selector) throws Exception {
    UIExoPermissionSelector editPrefPerm = (UIExoPermissionSelector)getUIInput("userOrGroup") ;
    editPrefPerm.setPermission(selector.getInputValue()) ;
    selector.setRenderedSibling(UIDriveForm.class) ;
  }

  /**
   * Checks run in order and stop at the first failure. Each failure adds one message and leaves
   * this form shown. Any other exception is printed and shown to the user, and the form stays shown.
   */
  static  public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      try {
        UIDriveForm uiForm = (UIDriveForm)event.getSource() ;
        ResourceBundle res = getApplicationResourceBundle() ;
        Information iprovider = findInformationProvider(uiForm) ;
        String name = uiForm.getUIStringInput("name").getValue() ;
        if(name == null || name.length() < 1) {
          iprovider.addMessage(new ExoFacesMessage(res.getString("UIDriveForm.msg.drive-name-invalid"))) ;
          return ;
        }
        String workspace = uiForm.getUISelectBox("workspace").getValue() ;
        if(workspace == null || workspace.length() < 1) {
          iprovider.addMessage(new ExoFacesMessage(res.getString("UIDriveForm.msg.drive-workspace-invalid"))) ;
          return ;
        }
        String path = uiForm.getUIStringInput("path").getValue() ;
        // An empty path means the workspace root, so a drive saved without a path points at "/".
        if(path == null || path.length() == 0) path = "/" ;        
        Session session = null ;
        // Any exception from login or getItem, such as a missing path or an unknown workspace, is
        // reported as an invalid workspace path. The finally block logs the session out on both
        // outcomes.
        try {
          session = uiForm.repository_.login(workspace) ;
          session.getItem(path) ;
        } catch (Exception e) {
          iprovider.addMessage(new ExoFacesMessage(res.getString("UIDriveForm.msg.workspace-path-invalid"))) ;
          return ;
        } finally {
          if(session != null) session.logout() ;
        }
        String views = uiForm.getUIStringInput("views").getValue() ;
        if(views == null || views.length() < 1) {
          iprovider.addMessage(new ExoFacesMessage(res.getString("UIDriveForm.msg.drive-views-invalid"))) ;
          return ;
        } else {
          // Each entry is trimmed before lookup, e.g. "a, b" is checked as "a" then "b". The first
          // name the view service does not know is reported, with that name as the message
          // argument.
          String[] array = views.split(",") ;
          for(int i = 0; i < array.length; i ++) {
            if(!uiForm.vservice_.hasView(array[i].trim())) {
              Object[] arg = { array[i].trim() } ;
              iprovider.addMessage(new ExoFacesMessage(res.getString("UIDriveForm.msg.view-not-exist"), arg)) ;
              return ;
            }
          }
        }
        String icon = uiForm.getUIStringInput("icon").getValue() ;
        String permissions = uiForm.userOrGroup_.getValue() ;
        if(permissions == null || permissions.length() < 1) {
          iprovider.addMessage(new ExoFacesMessage(res.getString("UIDriveForm.msg.permissions-not-empty"))) ;
          return ;
        }
        // Both branches call addDrive with the same arguments; only add mode first rejects a name
        // that already belongs to a drive.
        if(uiForm.isAddNew_) {
          if(uiForm.dservice_.getDriveByName(name) != null) {
            iprovider.addMessage(new ExoFacesMessage(res.getString("UIDriveForm.msg.drive-exists"))) ;
            return ;
          }
          uiForm.dservice_.addDrive(name, workspace, permissions, path, views, icon) ;
        } else {
          uiForm.dservice_.addDrive(name, workspace, permissions, path, views, icon) ;
        }
        uiForm.setRenderedSibling(UIDriveList.class) ;
      } catch(Exception e) {
        e.printStackTrace() ;
        // Unexpected errors are passed to JCRExceptionManager with the form's information
        // provider, and the form stays shown.
        JCRExceptionManager.process(findInformationProvider((UIDriveForm) event.getSource()), e) ;
      }
    }
  }

  static  public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDriveForm viewForm = (UIDriveForm)event.getSource() ;
      viewForm.setRenderedSibling(UIDriveList.class) ;
    }
  }

  static  public class SearchGroupActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDriveForm uiForm = (UIDriveForm) event.getSource() ;
      // Registering this form as the handler makes the browser call back select or cancel on it.
      UIExoPermissionBrowser uiGroupBrowser = (UIExoPermissionBrowser) uiForm.getSibling(UIExoPermissionBrowser.class) ;
      uiGroupBrowser.setHandler(uiForm) ;
      uiForm.setRenderedSibling(UIExoPermissionBrowser.class) ;
    }
  }

  static  public class SelectViewsActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      try {
        UIDriveForm uiForm = (UIDriveForm)event.getSource() ;
        String views = uiForm.getUIStringInput("views").getValue() ;
        List<String> types = new ArrayList<String>() ;
        // Splits the views field into trimmed names. "a, b" gives ["a", "b"], "a" gives ["a"], and
        // null or empty gives an empty list, so no box is preselected.
        if(views != null && views.length() > 0) {
          if(views.indexOf(",") > -1) {
            String[] array = views.split(",") ;
            for(int i = 0; i < array.length; i ++)
              types.add(array[i].trim()) ;
          } else types.add(views.trim()) ;
        }
        // update rebuilds the checkboxes before the list is shown. An exception is only printed,
        // and the drive form stays shown because the switch is not reached.
        UIViewList viewList = (UIViewList)uiForm.getSibling(UIViewList.class) ;
        viewList.update(types) ;
        uiForm.setRenderedSibling(UIViewList.class) ;
      } catch(Exception e) { e.printStackTrace() ;}
    }
  }
}
