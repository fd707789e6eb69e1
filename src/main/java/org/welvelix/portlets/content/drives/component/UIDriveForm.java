/*
 * Provides the form for creating or editing a drive: its name, workspace, home path, icon,
 * comma-separated views, permissions and four view flags. A drive list calls refresh to load the
 * fields, either blank for a new drive or from a stored drive. The path, icon and group buttons
 * open a sibling browser, register this form as its handler and record in selectAction_ which
 * field the browser's choice fills when select is called back. On save, the listener checks each
 * field in turn and stops at the first failure with a warning; on success it stores the drive
 * through the drive service and returns to the refreshed list.
 */
package org.welvelix.portlets.content.drives.component;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.jcr.Session;

import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.cms.component.JcrBrowser;
import org.welvelix.faces.core.Selector;
import org.welvelix.faces.core.SelectorHandler;
import org.welvelix.faces.core.component.UICheckBox;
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

/**
 * Acts as the SelectorHandler for the JCR browser and the permission browser, which call cancel or
 * select on it when the user finishes picking.
 */
public class UIDriveForm extends UISimpleForm implements SelectorHandler {
  //Actions
  private static final String SELECT_VIEWS_ACTION = "selectView".intern() ;
  //Params
  private static final String VIEW_PREFERENCES      = "viewPreferences".intern() ;
  private static final String VIEW_NON_DOCUMENT = "viewNonDocument".intern() ;
  private static final String VIEW_EXPLORER = "viewExplorer".intern() ;
  private static final String VIEW_CLIPBOARD = "viewClipboard".intern() ;
  private static final String NAME = "name".intern() ;
  private static final String PATH = "path".intern() ;
  private static final String VIEWS = "views".intern() ;
  private static final String WORKSPACE = "workspace".intern() ;
  private static final String ICON = "icon".intern() ;
  /**
   * Used both as the initial value of every input and as the value refresh writes to clear them
   * for a new drive.
   */
  private static final String EMPTY = "".intern() ;
  /**
   * Public so page templates can build the button parameters; the same strings are also stored in
   * selectAction_ to remember which browser was opened.
   */
  public static final String SELECT_PATH_ACTION = "selectPath".intern() ;
  public static final String SELECT_ICON_ACTION = "selectIcon".intern() ; 
  public static final String SEARCH_GROUP = "searchGroup" ;
  //Children UI
  private UIExoPermissionSelector userOrGroup_ ;
  /**
   * Kept as fields, unlike the name and views inputs, because select writes into them directly
   * when a browser returns a value.
   */
  private UIStringInput path_ ;
  private UIStringInput icon_ ;
  private UISelectBox workspace_ ; 
  private ManageDriveService dservice_ ;
  private ManageableRepository repository_ ;
  private ManageViewService vservice_ ;
  /**
   * Shared between the three browser-opening listeners, which set it, and select, which reads it;
   * it starts as the path action, so a select call before any button is pressed fills the path.
   */
  private String selectAction_ = SELECT_PATH_ACTION ;
  /**
   * Set only by refresh and read by the save listener to decide whether a drive with the same name
   * must be rejected.
   */
  private boolean isAddNew_ = false ;

  public UIDriveForm(ManageDriveService dservice,RepositoryService repositoryService, 
                     ManageViewService vservice) throws Exception {
    super("uiDriveForm","post", null) ;
    setRendererType("SimpleFormVelocityRenderer");
    dservice_ = dservice ;
    vservice_ = vservice ;
    // The repository is kept so the save listener can log into the chosen workspace and check that
    // the home path exists.
    repository_ = repositoryService.getRepository() ;
    UIStringInput name = new UIStringInput(NAME, EMPTY) ;
    path_ = new UIStringInput(PATH, EMPTY) ;
    List<SelectItem> workspaceItems = new ArrayList<SelectItem> () ;
    // Each workspace name becomes one option whose value and label are both the name, so the
    // stored workspace value is the plain workspace name.
    String[] wsNames = repository_.getWorkspaceNames() ;
    for(int i = 0; i < wsNames.length; i ++) {
      workspaceItems.add(new SelectItem(wsNames[i].toString(), wsNames[i].toString())) ;
    }
    workspace_ = new UISelectBox(WORKSPACE, EMPTY, workspaceItems) ;
    icon_ = new UIStringInput(ICON, EMPTY) ;
    UIStringInput views = new UIStringInput(VIEWS, EMPTY) ;
    userOrGroup_ = new UIExoPermissionSelector("userOrGroup",null);
    // The permission selector gets a permission validator, and the save listener additionally
    // rejects an empty value.
    userOrGroup_.addValidator(PermissionValidator.class) ;
    UICheckBox viewPreferences = new UICheckBox(VIEW_PREFERENCES,EMPTY,false) ;
    UICheckBox viewNonDocument = new UICheckBox(VIEW_NON_DOCUMENT, EMPTY,false);
    UICheckBox viewExplorer = new UICheckBox(VIEW_EXPLORER, EMPTY,false);
    UICheckBox viewClipboard = new UICheckBox(VIEW_CLIPBOARD, EMPTY,false) ;
    add(name);
    add(path_);
    add(workspace_);
    add(icon_) ;
    add(views) ;
    add(userOrGroup_);
    add(viewPreferences);
    add(viewNonDocument);
    add(viewExplorer);
    add(viewClipboard) ;
    // Each action name is bound to its listener class, and the event's action name picks which
    // listener runs.
    addActionListener(SelectViewsActionListener.class, SELECT_VIEWS_ACTION) ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
    addActionListener(SaveActionListener.class, "save") ;
    addActionListener(SearchGroupActionListener.class, SEARCH_GROUP) ;
    addActionListener(SelectPathActionListener.class, SELECT_PATH_ACTION) ;
    addActionListener(SelectIconActionListener.class, SELECT_ICON_ACTION) ;
  }
  
  /**
   * Returns the same text as SEARCH_GROUP, so the template's group button reaches
   * SearchGroupActionListener.
   */
  public String getSearchGroupAction() { return "searchGroup";}
  
  public String getSelectViewsAction(){ return SELECT_VIEWS_ACTION; }
  public String getSelectPathParams() { return SELECT_PATH_ACTION ;}
  public String getSelectIconParams() { return SELECT_ICON_ACTION ;}
  
  /**
   * A null name clears every field and unlocks the name for a new drive; otherwise the stored
   * drive's values are copied in and the name is locked, so a save cannot rename it.
   */
  public void refresh(String driveName) throws Exception {
    if(driveName == null) {
      getUIStringInput(NAME).setValue(EMPTY);
      getUIStringInput(NAME).setEditable(true);
      getUIStringInput(VIEWS).setValue(EMPTY);
      getUIStringInput(PATH).setValue(EMPTY);
      getUIStringInput(ICON).setValue(EMPTY);
      userOrGroup_.setValue(EMPTY);
      getUICheckBox(VIEW_PREFERENCES).setSelect(false);
      getUICheckBox(VIEW_NON_DOCUMENT).setSelect(false);
      getUICheckBox(VIEW_EXPLORER).setSelect(false);
      getUICheckBox(VIEW_CLIPBOARD).setSelect(false);
      isAddNew_ = true ;
    } else {
      // If no drive has this name, no field changes and isAddNew_ keeps its previous value.
      DriveData drive = dservice_.getDriveByName(driveName) ;
      if(drive != null) {
        getUIStringInput(NAME).setValue(drive.getName());
        getUIStringInput(NAME).setEditable(false);
        getUIStringInput(VIEWS).setValue(drive.getViews());
        getUISelectBox(WORKSPACE).setValue(drive.getWorkspace()) ;
        getUIStringInput(PATH).setValue(drive.getHomePath());
        getUIStringInput(ICON).setValue(drive.getIcon());
        getUICheckBox(VIEW_PREFERENCES).setSelect(drive.getViewPreferences());
        getUICheckBox(VIEW_NON_DOCUMENT).setSelect(drive.getViewNonDocument());
        getUICheckBox(VIEW_EXPLORER).setSelect(drive.getViewExplorer());
        getUICheckBox(VIEW_CLIPBOARD).setSelect(drive.getViewClipboard());
        userOrGroup_.setValue(drive.getPermissions()) ;
        isAddNew_ = false;
      }
    }
  }

  /**
   * Called when the user leaves a browser without choosing; it only shows this form again and
   * keeps the field values.
   */
  public void cancel(Selector selector){
    selector.setRenderedSibling(UIDriveForm.class);
  }   

  /**
   * Routes the chosen value by selectAction_: the path action fills the path, the group action
   * fills the permissions, and any other value, which in practice is the icon action, fills the
   * icon.
   */
  public void select(Selector selector) throws Exception {
    if(selectAction_.equals(SELECT_PATH_ACTION)) {
      path_.setValue(selector.getInputValue()) ;
    } else if(selectAction_.equals(SEARCH_GROUP)) {
      // The cast holds only because the group action is set by the listener that hands this form
      // to the permission browser.
      UIExoPermissionBrowser browser =(UIExoPermissionBrowser)selector;
      // A group selection goes through setPermission with the browser's input value, while a user
      // selection stores the selected user as the whole value.
      if(browser.isGroup()) userOrGroup_.setPermission(selector.getInputValue()) ;
      else userOrGroup_.setValue(browser.getSelectedUser());
    } else icon_.setValue(selector.getInputValue()) ;
    selector.setRenderedSibling(UIDriveForm.class);
  }

  /**
   * Validates in a fixed order: name, workspace, path existence, views, permissions, then the
   * duplicate check for a new drive. Each failure adds a warning to the information provider and
   * returns, so the form stays visible with the user's input.
   */
  static  public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      try {
        UIDriveForm uiForm = (UIDriveForm) event.getSource();
        ResourceBundle res = getApplicationResourceBundle() ;
        Information iprovider = findInformationProvider(uiForm);
        
        String name = uiForm.getUIStringInput(NAME).getValue();
        if(name == null || name.length() < 1){
          iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_WARN, 
              res.getString("UIDriveForm.msg.drive-name-invalid"))) ;
          return ;
        }
        String workspace = uiForm.getUISelectBox(WORKSPACE).getValue() ;
        if(workspace == null || workspace.length() < 1){
          iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_WARN, 
              res.getString("UIDriveForm.msg.drive-workspace-invalid"))) ;          
          return ;
        }
        String path = uiForm.getUIStringInput(PATH).getValue();
        // An empty path defaults to the workspace root, so a drive with no path starts at "/".
        if(path == null || path.length() == 0) path = "/" ;
        Session session = null ;
        try {
          // Logging into the chosen workspace and reading the item proves the path exists; any
          // failure, including a login error, is reported as an invalid workspace or path.
          session = uiForm.repository_.login(workspace);
          session.getItem(path) ;
        } catch (Exception e) {
          iprovider.addMessage(new ExoFacesMessage(res.getString("UIDriveForm.msg.workspace-path-invalid"))) ;          
          return ;
        } finally {
          // The session is only needed for this check, so it is logged out in every outcome, even
          // on the early return.
          if(session != null) session.logout() ;
        }
        
        String views = uiForm.getUIStringInput(VIEWS).getValue();
        if(views == null || views.length() < 1){
          iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_WARN, 
              res.getString("UIDriveForm.msg.drive-views-invalid"))) ;           
          return ;
        }   
        // Each entry is trimmed before lookup, so "a, b" checks "a" and then "b"; the first name
        // the view service does not know is put into the warning and stops the save.
        String[] array = views.split(",");
        for(int i = 0 ; i < array.length ; i++){
          if(!uiForm.vservice_.hasView(array[i].trim())) {
            Object[] arg = { array[i].trim()};
            iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_WARN, 
                res.getString("UIDriveForm.msg.view-not-exist"), arg)) ;            
            return ;
          }
        }
        String icon = uiForm.getUIStringInput(ICON).getValue();
        String permissions = uiForm.userOrGroup_.getValue();
        if(permissions == null || permissions.length() < 1){
          iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_WARN, 
            res.getString("UIDriveForm.msg.permissions-not-empty"))) ;
          return ;
        }
        boolean viewPreferences = uiForm.getUICheckBox(VIEW_PREFERENCES).getSelect() ;
        boolean viewExplorer = uiForm.getUICheckBox(VIEW_EXPLORER).getSelect();
        boolean viewNonDocument = uiForm.getUICheckBox(VIEW_NON_DOCUMENT).getSelect();
        boolean viewClipboard = uiForm.getUICheckBox(VIEW_CLIPBOARD).getSelect() ;
        // Only a new drive is checked against existing names, because an edited drive keeps its
        // locked name.
        if(uiForm.isAddNew_) {
          if(uiForm.dservice_.getDriveByName(name) != null) {
            iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_WARN, 
                res.getString("UIDriveForm.msg.drive-exists"))) ;
            return ;
          }
          uiForm.dservice_.addDrive(name,workspace,permissions, path, views,icon, 
              viewPreferences, viewNonDocument, viewExplorer,viewClipboard) ;
        } else {
          // The same call and arguments are used for an existing drive, with its unchanged name.
          uiForm.dservice_.addDrive(name,workspace,permissions,path, views,icon, 
              viewPreferences, viewNonDocument, viewExplorer,viewClipboard) ;
        }
        // After a successful save the list is reloaded before it is shown, so the new or changed
        // drive appears.
        UIDriveList driveList = (UIDriveList) uiForm.getSibling(UIDriveList.class) ;
        driveList.refresh() ;
        uiForm.setRenderedSibling(UIDriveList.class);
      }catch (Exception e) {
        // Failures from the services are printed and also passed to JCRExceptionManager, which
        // reports them through the form's information provider.
        e.printStackTrace() ;
        JCRExceptionManager.process(findInformationProvider((UIDriveForm) event.getSource()), e) ;
      }
    }
  }

  /**
   * Leaves the form without saving; field values stay until the next refresh.
   */
  static  public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDriveForm viewForm = (UIDriveForm)event.getSource();
      viewForm.setRenderedSibling(UIDriveList.class);
    }
  }

  /**
   * Records the group action before opening the permission browser, so select later writes the
   * choice into the permissions field.
   */
  static  public class SearchGroupActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDriveForm uiForm = (UIDriveForm)event.getSource();
      uiForm.selectAction_ = SEARCH_GROUP ;
      UIExoPermissionBrowser uiGroupBrowser = 
        (UIExoPermissionBrowser)uiForm.getSibling(UIExoPermissionBrowser.class) ;
      uiGroupBrowser.setHandler(uiForm) ;
      uiForm.setRenderedSibling(UIExoPermissionBrowser.class);
    }
  }
  
  /**
   * Opens the JCR browser on the root of the workspace currently chosen in the form, so change the
   * workspace before picking a path.
   */
  static public class SelectPathActionListener extends ExoActionListener {    
    public void execute(ExoActionEvent event) throws Exception {
      UIDriveForm uicomp =  (UIDriveForm)event.getComponent();
      uicomp.selectAction_ = SELECT_PATH_ACTION ;
      JcrBrowser jcrBrowser =  (JcrBrowser) uicomp.getSibling(JcrBrowser.class) ;
      // Clearing the filter matters because the icon listener sets one on the same shared browser;
      // without this, path browsing would show only file nodes.
      jcrBrowser.setFilter(null);
      jcrBrowser.setHandler(uicomp) ;
      jcrBrowser.setParameters(new String[]{uicomp.workspace_.getValue(), "/"}) ;      
      uicomp.setRenderedSibling(JcrBrowser.class) ;
    }
  }

  /**
   * Opens the shared JCR browser on the root of the "digital-assets" workspace, limited to
   * "nt:file" nodes, so only files can be chosen as icons.
   */
  static public class SelectIconActionListener extends ExoActionListener {    
    public void execute(ExoActionEvent event) throws Exception {
      UIDriveForm uicomp =  (UIDriveForm)event.getComponent();
      uicomp.selectAction_ = SELECT_ICON_ACTION ;
      JcrBrowser jcrBrowser =  (JcrBrowser) uicomp.getSibling(JcrBrowser.class) ;
      jcrBrowser.setHandler(uicomp) ;
      List<String> filter = new ArrayList<String>() ;
      filter.add("nt:file") ;
      jcrBrowser.setFilter(filter);
      jcrBrowser.setParameters(new String[]{"digital-assets", "/"}) ;      
      uicomp.setRenderedSibling(JcrBrowser.class) ;
    }
  } 
  
  /**
   * Turns the views text into a list of trimmed names and hands it to the view list before showing
   * it; for example " a , b" gives ["a", "b"], "a" gives ["a"], and an empty or null value gives
   * an empty list.
   */
  static  public class SelectViewsActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      try {
        UIDriveForm uiForm = (UIDriveForm)event.getSource();
        String views = uiForm.getUIStringInput(VIEWS).getValue();
        List <String>types = new ArrayList<String>();
        if(views != null && views.length() > 0){
          if(views.indexOf(",") > -1){
            String[] array = views.split(",");
            for(int i = 0; i < array.length ;i++){
              types.add(array[i].trim());
            }
          }else {
            types.add(views.trim());
          }
        }
        UIViewList viewList = (UIViewList)uiForm.getSibling(UIViewList.class);
        viewList.update(types);
        uiForm.setRenderedSibling(UIViewList.class);
      } catch (Exception e) {
        e.printStackTrace() ;
      }
    }
  }

}
