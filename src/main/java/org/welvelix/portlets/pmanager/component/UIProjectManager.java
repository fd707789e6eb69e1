/*
 * A portlet command component that lists the current user's projects from a project manager and
 * sends per-project actions to sibling views and forms. The constructor works out the user, reads
 * the "default" preference as a path, and gets a ProjectManager from the container service. It
 * caches that user's project list and registers one listener per operation name. The page template
 * builds its action links from the parameter-array getters, so each link carries an "op" value.
 * When an action fires, the matching nested listener looks up the project named by the event's
 * "objectId" in the cached list, loads that project into a sibling component and makes that
 * sibling the one rendered. The cached list is shared by all listeners and changes only through
 * update or setProjectManager.
 */
package org.welvelix.portlets.pmanager.component;

import java.util.List;

import javax.portlet.PortletPreferences;

import org.welvelix.container.PortalContainer;
import org.welvelix.faces.FacesUtil;
import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.pmanager.Project;
import org.welvelix.services.pmanager.ProjectManager;
import org.welvelix.services.pmanager.ProjectManagerService;

public class UIProjectManager extends UIExoCommand {
  
  /**
   * Operation names. Each one is used twice: as the "op" value in its parameter array below and as
   * the key its listener is registered under in the constructor. The two must stay equal for a
   * link to reach its listener, so the listener for CREATE_PARTICIPANT is keyed by the literal
   * "createPartcipant" as written.
   */
  static String NEW_PROJECT            = "createProject".intern();
  static String VIEW_DOCUMENTS         = "viewDocuments".intern();
  static String CREATE_DOCUMENT        = "createDocument".intern();
  static String UPLOAD_DOCUMENT        = "uploadDocument".intern();
  static String VIEW_ISSUES            = "viewIssues".intern();
  static String CREATE_ISSUE           = "createIssue".intern();
  static String VIEW_VERSIONS          = "viewVersions".intern();
  static String CREATE_VERSION         = "createVersion".intern();
  static String VIEW_COMPONENTS        = "viewComponents".intern();
  static String CREATE_COMPONENT       = "createComponent".intern();
  static String VIEW_PARTICIPANTS      = "viewParticipants".intern();
  static String CREATE_PARTICIPANT     = "createPartcipant".intern();
  static String EDIT_PERMISSIONS       = "editPermission".intern();
  
  
  /**
   * Static one-element arrays shared by every instance. Each pairs the "op" key with one operation
   * name, ready for the template to attach to a command link.
   */
  static Parameter[] NEW_PROJECT_PARAMS           = {new Parameter("op", NEW_PROJECT)};
  static Parameter[] VIEW_DOCUMENTS_PARAMS        = {new Parameter("op", VIEW_DOCUMENTS)};
  static Parameter[] CREATE_DOCUMENT_PARAMS       = {new Parameter("op", CREATE_DOCUMENT)};
  static Parameter[] UPLOAD_DOCUMENT_PARAMS       = {new Parameter("op", UPLOAD_DOCUMENT)};
  static Parameter[] VIEW_ISSUES_PARAMS           = {new Parameter("op", VIEW_ISSUES)};
  static Parameter[] CREATE_ISSUE_PARAMS          = {new Parameter("op", CREATE_ISSUE)};
  static Parameter[] VIEW_VERSIONS_PARAMS         = {new Parameter("op", VIEW_VERSIONS)};
  static Parameter[] CREATE_VERSION_PARAMS        = {new Parameter("op", CREATE_VERSION)};
  static Parameter[] VIEW_COMPONENTS_PARAMS       = {new Parameter("op", VIEW_COMPONENTS)};
  static Parameter[] CREATE_COMPONENT_PARAMS      = {new Parameter("op",CREATE_COMPONENT)};
  static Parameter[] VIEW_PARTICIPANTS_PARAMS     = {new Parameter("op", VIEW_PARTICIPANTS)};
  static Parameter[] CREATE_PARTICIPANT_PARAMS    = {new Parameter("op", CREATE_PARTICIPANT)};
  static Parameter[] EDIT_PERMISSIONS_PARAMS      = {new Parameter("op", EDIT_PERMISSIONS)};
  
  /**
   * Source of the project list. It is also handed unchanged to the project form by
   * NewProjectActionListener.
   */
  ProjectManager  pmanager_  ;
  /**
   * Raw list whose elements findProject casts to Project. It holds the result of the last
   * getProjects call for remoteUser_ and is not refreshed on its own.
   */
  List            projects_  ;
  /**
   * Fixed at construction time. It is never null, because "guest" replaces a missing user.
   */
  String          remoteUser_;
  

  /**
   * Runs the whole setup at creation: identity, rendering, the data source, the initial project
   * list, then the listener table. Any exception from the preferences or the service stops the
   * component from being built.
   */
  public UIProjectManager() throws Exception {        
    setId("UIProjectManager");
    setRendererType("VelocityRenderer");    
    remoteUser_ = getRemoteUser();
    // An anonymous request still gets a user name, so getProjects is always called with a non-null
    // argument.
    if(remoteUser_ == null) remoteUser_ = "guest";
    PortletPreferences prefs = FacesUtil.getPortletPreferences();
    // With null as the default, an unset "default" preference yields null. That null path is
    // passed on to the service as is.
    String path = prefs.getValue("default", null);
    ProjectManagerService service = 
        (ProjectManagerService)PortalContainer.getComponent(ProjectManagerService.class);
    pmanager_ = service.getProjectManager(null, path);
    // Loaded once here. Projects created later appear only after update or setProjectManager
    // reloads the list.
    projects_ = pmanager_.getProjects(remoteUser_);
    // Each listener class is bound to the operation name that its parameter array sends. The
    // thirteen registrations match the thirteen constants one to one.
    addActionListener(ViewDocumentsActionListener.class, VIEW_DOCUMENTS);
    addActionListener(CreateDocumentActionListener.class, CREATE_DOCUMENT);
    addActionListener(UploadDocumentActionListener.class, UPLOAD_DOCUMENT);
    addActionListener(CreateIssueActionListener.class, CREATE_ISSUE);
    addActionListener(ViewIssuesActionListener.class, VIEW_ISSUES);
    addActionListener(CreateVersionActionListener.class, CREATE_VERSION);
    addActionListener(ViewVersionsActionListener.class, VIEW_VERSIONS);
    addActionListener(CreateComponentActionListener.class, CREATE_COMPONENT);
    addActionListener(ViewComponentsActionListener.class, VIEW_COMPONENTS);
    addActionListener(CreateParticipantActionListener.class, CREATE_PARTICIPANT);
    addActionListener(ViewParticipantsActionListener.class, VIEW_PARTICIPANTS);
    addActionListener(EditPermissionsActionListener.class, EDIT_PERMISSIONS);
    addActionListener(NewProjectActionListener.class, NEW_PROJECT);
  }
  
  /**
   * This and the following getters return the shared static array itself, so every caller gets the
   * same instance.
   */
  public Parameter[] getNewProjectParams() {
    return NEW_PROJECT_PARAMS;
  }
  
  public Parameter[] getViewDocumentsParams() {
    return VIEW_DOCUMENTS_PARAMS;
  }
  
  public Parameter[] getCreateDocumentParams() {
    return CREATE_DOCUMENT_PARAMS;
  }
  
  public Parameter[] getUploadDocumentParams() {
    return UPLOAD_DOCUMENT_PARAMS;
  }
  
  public Parameter[] getViewIssuesParams() {
    return VIEW_ISSUES_PARAMS;
  }
  
  public Parameter[] getCreateIssueParams() {
    return CREATE_ISSUE_PARAMS;
  }
  
  public Parameter[] getViewVersionsParams() {
    return VIEW_VERSIONS_PARAMS;
  }
  
  
  public Parameter[] getCreateVersionParams() {
    return CREATE_VERSION_PARAMS;
  }
  
  public Parameter[] getViewComponentsParams() {
    return VIEW_COMPONENTS_PARAMS;
  }
  
  public Parameter[] getCreateComponentParams() {
    return CREATE_COMPONENT_PARAMS;
  }
  
  public Parameter[] getViewParticipantsParams() {
    return VIEW_PARTICIPANTS_PARAMS;
  }
  
  
  /**
   * Exposed under an "add" name, but it returns the array that carries the CREATE_PARTICIPANT
   * operation.
   */
  public Parameter[] getAddParticipantParams() {
    return CREATE_PARTICIPANT_PARAMS;
  }
  
  
  public Parameter[] getEditPermissionsParams() {
    return EDIT_PERMISSIONS_PARAMS;
  }
  
  
  
  public ProjectManager getProjectManager() { return pmanager_; }
  /**
   * Replacing the manager also reloads the project list for the same remoteUser_. Without the
   * reload, getProjects and findProject would still see the old manager's projects.
   */
  public void setProjectManager(ProjectManager pmanager) throws Exception {
    pmanager_ = pmanager;
    projects_ = pmanager_.getProjects(remoteUser_);
  }
  
  /**
   * Returns the cached list without querying the manager.
   */
  public List getProjects()  throws Exception {  
    return projects_;
  }
  
  /**
   * Call this after projects change so that listings and findProject see the current set.
   */
  public void update() throws Exception {
    projects_ = pmanager_.getProjects(remoteUser_);
  }
  
  /**
   * Linear search of the cached list by exact, case-sensitive name. It returns the first match, or
   * null when no cached project has that name; a null name throws because equals is called on it.
   * For example, with cached projects "alpha" and "beta", the name "beta" matches at index 1.
   */
  Project findProject(String name) throws Exception {
    for(int i = 0; i < projects_.size(); i++) {
      Project project = (Project) projects_.get(i);
      if(name.equals(project.getName())) return project;
    }
    return null;
  }
  
  
  /**
   * Reads the project name from the "objectId" parameter, passes that project and this class to
   * the document searcher, then switches the view to it.
   */
  public static class ViewDocumentsActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectManager uicomp = (UIProjectManager) event.getComponent();
      UIDocumentSearcher uiSearcher = (UIDocumentSearcher) uicomp.getSibling(UIDocumentSearcher.class);
      String projectName = event.getParameter("objectId");
      Project project = uicomp.findProject(projectName);      
      uiSearcher.setData(project, UIProjectManager.class);
      uicomp.setRenderedSibling(UIDocumentSearcher.class);
    }    
  }
  
  /**
   * Gives the document form the project's document collection rather than the project itself, then
   * shows the form.
   */
  public static class CreateDocumentActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectManager uicomp = (UIProjectManager) event.getComponent();
      UIDocumentForm uiForm = (UIDocumentForm) uicomp.getSibling(UIDocumentForm.class);
      String projectName = event.getParameter("objectId");
      Project project = uicomp.findProject(projectName);
      uiForm.setData(project.getDocuments(), UIProjectManager.class);
      uicomp.setRenderedSibling(UIDocumentForm.class);
    }
  }
  
  /**
   * Opens the shared upload form in its UPLOAD_DOCUMENT mode, aimed at the project's documents.
   */
  public static class UploadDocumentActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectManager uicomp = (UIProjectManager) event.getComponent();
      String projectName = event.getParameter("objectId");
      Project project = uicomp.findProject(projectName);
      UIUploadForm uiForm = (UIUploadForm) uicomp.getSibling(UIUploadForm.class);
      // The lookup happens before the sibling is fetched, so the mode, target and this class are
      // set in a single call.
      uiForm.setData(UIUploadForm.UPLOAD_DOCUMENT, project.getDocuments(), UIProjectManager.class);
      uicomp.setRenderedSibling(UIUploadForm.class);
    }
  }

  /**
   * Prepares a new issue for the looked-up project on the issue form, then displays the form.
   */
  public static class CreateIssueActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectManager uicomp = (UIProjectManager) event.getComponent();
      UIIssueForm uiForm = (UIIssueForm) uicomp.getSibling(UIIssueForm.class);
      String projectName = event.getParameter("objectId");
      Project project = uicomp.findProject(projectName);
      uiForm.addNewIssue(project, UIProjectManager.class);
      uicomp.setRenderedSibling(UIIssueForm.class);
    }
  }
  
  /**
   * Scopes the issue searcher to the selected project before making it visible.
   */
  public static class ViewIssuesActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectManager uicomp = (UIProjectManager) event.getComponent();
      UIIssueSearcher uiSearcher = (UIIssueSearcher) uicomp.getSibling(UIIssueSearcher.class);
      String projectName = event.getParameter("objectId");
      Project project = uicomp.findProject(projectName);
      uiSearcher.setProject(project, UIProjectManager.class);
      uicomp.setRenderedSibling(UIIssueSearcher.class);
    }
  }
  
  /**
   * Loads the selected project into the version form, then makes that form the rendered sibling.
   */
  public static class CreateVersionActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectManager uicomp = (UIProjectManager) event.getComponent();
      String projectName = event.getParameter("objectId");
      Project project = uicomp.findProject(projectName);
      UIProjectVersionForm uiForm = (UIProjectVersionForm) uicomp.getSibling(UIProjectVersionForm.class);
      uiForm.setData(project, UIProjectManager.class);
      uicomp.setRenderedSibling(UIProjectVersionForm.class);
    }
  }
  
  /**
   * Points the version list at the selected project and shows it.
   */
  public static class ViewVersionsActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectManager uicomp = (UIProjectManager) event.getComponent();
      String projectName = event.getParameter("objectId");
      Project project = uicomp.findProject(projectName);
      UIProjectVersions uiVersions = (UIProjectVersions) uicomp.getSibling(UIProjectVersions.class);
      uiVersions.setData(project, UIProjectManager.class);
      uicomp.setRenderedSibling(UIProjectVersions.class);
    }
  }
  
  
  /**
   * Loads the selected project into the component form and shows it.
   */
  public static class CreateComponentActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectManager uicomp = (UIProjectManager) event.getComponent();
      String projectName = event.getParameter("objectId");
      Project project = uicomp.findProject(projectName);
      UIProjectComponentForm uiForm = (UIProjectComponentForm) uicomp.getSibling(UIProjectComponentForm.class);
      uiForm.setData(project, UIProjectManager.class);
      uicomp.setRenderedSibling(UIProjectComponentForm.class);
    }
  }
  
  /**
   * Points the component list at the selected project and shows it.
   */
  public static class ViewComponentsActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectManager uicomp = (UIProjectManager) event.getComponent();
      String projectName = event.getParameter("objectId");
      Project project = uicomp.findProject(projectName);
      UIProjectComponents uiComponents = (UIProjectComponents) uicomp.getSibling(UIProjectComponents.class);
      uiComponents.setData(project, UIProjectManager.class);
      uicomp.setRenderedSibling(UIProjectComponents.class);
    }
  }
 
  /**
   * Points the participant list at the selected project and shows it.
   */
  public static class ViewParticipantsActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectManager uicomp = (UIProjectManager) event.getComponent();
      String projectName = event.getParameter("objectId");
      Project project = uicomp.findProject(projectName);
      UIProjectParticipants uiParticipants = (UIProjectParticipants) uicomp.getSibling(UIProjectParticipants.class);
      uiParticipants.setData(project, UIProjectManager.class);
      uicomp.setRenderedSibling(UIProjectParticipants.class);
    }
  }
  
  /**
   * Loads the selected project into the participant form and shows it.
   */
  public static class CreateParticipantActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectManager uicomp = (UIProjectManager) event.getComponent();
      String projectName = event.getParameter("objectId");
      Project project = uicomp.findProject(projectName);
      UIProjectParticipantForm uiForm = (UIProjectParticipantForm) uicomp.getSibling(UIProjectParticipantForm.class);
      uiForm.setData(project, UIProjectManager.class);
      uicomp.setRenderedSibling(UIProjectParticipantForm.class);
    }
  }
  
  /**
   * The only action that reads no "objectId". It resets the project form and passes it this
   * component's own manager, so the new project is created through the same manager that fills
   * this list.
   */
  public static class NewProjectActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectManager uicomp = (UIProjectManager) event.getComponent();
      UIProjectForm uiForm = (UIProjectForm) uicomp.getSibling(UIProjectForm.class);
      uiForm.reset();
      uiForm.setProjectManager(uicomp.pmanager_);
      uicomp.setRenderedSibling(UIProjectForm.class);
    }
  }

  /**
   * Loads the selected project into the permissions form, then switches the view to it.
   */
  public static class EditPermissionsActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectManager uicomp = (UIProjectManager) event.getComponent();
      String projectName = event.getParameter("objectId");
      Project project = uicomp.findProject(projectName);
      UIProjectPermissionsForm uiForm = (UIProjectPermissionsForm) uicomp.getSibling(UIProjectPermissionsForm.class);
      uiForm.setData(project, UIProjectManager.class);
      uicomp.setRenderedSibling(UIProjectPermissionsForm.class);
    }
  }
   
}
