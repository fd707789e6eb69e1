/*
 * Edits the content-browser settings for the document use case, which are a workspace, a parent
 * path, a document name, the page size, a detail template, a target page and component, and two
 * display checkboxes, all read from the portlet preferences. The Edit action unlocks the inputs
 * and reloads the template options. Save checks in the repository that the named child of the path
 * exists and is a document node. It then hands the values to the parent UIContentBrowserConfig,
 * reloads the form from preferences and locks it. Cancel either returns to the UINewConfigForm
 * wizard, when the changed-form flag is set, or restores the stored values.
 */
package org.welvelix.portlets.content.contentbrowser.component;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.Session;
import javax.portlet.PortletPreferences;

import org.welvelix.container.PortalContainer;
import org.welvelix.faces.FacesUtil;
import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.component.UICheckBox;
import org.welvelix.faces.core.component.UISelectBox;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.component.model.SelectItem;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portal.Information;
import org.welvelix.portlets.content.jcr.JCRExceptionManager;
import org.welvelix.services.cms.views.ManageViewService;
import org.welvelix.services.jcr.RepositoryService;

public class UIDocumentConfig extends UISimpleForm {
  /**
   * Action names bound to listeners in the constructor; the Parameter arrays pair the request key
   * "op" with each of them.
   */
  public static final String NEW_CONFIG_ACTION = "newConfig".intern();
  public static final String EDIT_CONFIG_ACTION = "editConfig".intern();

  public static Parameter[] EDIT_CONFIG_PARAMS = { new Parameter("op", EDIT_CONFIG_ACTION) };
  public static Parameter[] NEW_CONFIG_PARAMS = { new Parameter("op", NEW_CONFIG_ACTION) };

  private UIStringInput pathInput_;
  private UIStringInput nbPerPage_;
  private UISelectBox boxTemplateSelectBox_;
  private UIStringInput targetPage_;
  private UIStringInput targetComponent_;
  private UIStringInput documentNameInput_;
  private UICheckBox viewToolbarBox_;
  private UICheckBox viewDetailMaximizedBox_;
  /**
   * Protected so UINewConfigForm, in the same package, can preset the workspace chosen in the
   * wizard and lock this select.
   */
  protected UISelectBox workspaces_;

  /**
   * Holds the flag last passed to setEditable; false until a setEditable(true) call.
   */
  private boolean editable_;
  
  /**
   * Set by the wizard's Next action and cleared by Edit; it decides whether Cancel goes back to
   * the wizard or restores the stored values.
   */
  private boolean isChangedForm_;

  public UIDocumentConfig() throws Exception {
    super("DocumentConfig", "post", null);
    setId("DocumentConfig");
    setRendererType("SimpleFormVelocityRenderer");
    PortletPreferences prefs = FacesUtil.getPortletPreferences();
    String[] workspaceNames = CBUtils.getWorkspaceNames();
    List<SelectItem> workspaceOptions = new ArrayList<SelectItem>();
    for (String workspace : workspaceNames) {
      workspaceOptions.add(new SelectItem(workspace, workspace));
    }
    // The initial value is the stored workspace preference, or "" when none is stored.
    workspaces_ = new UISelectBox(CBUtils.WORKSPACE, prefs.getValue(CBUtils.WORKSPACE, ""), workspaceOptions);
    add(workspaces_);
    pathInput_ = new UIStringInput(CBUtils.JCR_PATH, prefs.getValue(CBUtils.JCR_PATH, ""));
    add(pathInput_);
    
    documentNameInput_ = new UIStringInput(CBUtils.DOCUMENT_NAME, prefs.getValue(CBUtils.DOCUMENT_NAME, ""));
    add(documentNameInput_);
        
    nbPerPage_ = new UIStringInput(CBUtils.NB_PER_PAGE, prefs.getValue(CBUtils.NB_PER_PAGE, ""));
    add(nbPerPage_);
    // Starts with an empty value and no options; updateSelectBoxes at the end of the constructor
    // fills the options, and only updateFormValues applies the stored template name.
    boxTemplateSelectBox_ = new UISelectBox(CBUtils.BOX_TEMPLATE, "", new ArrayList<SelectItem>());
    add(boxTemplateSelectBox_);
    targetPage_ = new UIStringInput(CBUtils.TARGET_PAGE, prefs.getValue(CBUtils.TARGET_PAGE, ""));
    add(targetPage_);
    targetComponent_ = new UIStringInput(CBUtils.TARGET_COMPONENT, prefs.getValue(CBUtils.TARGET_COMPONENT, ""));
    add(targetComponent_);
    // The selection state is fixed here (toolbar on, maximized detail off), apart from the stored
    // string passed as the value; Save reads the selection state, not that value.
    viewToolbarBox_ = new UICheckBox(CBUtils.VIEW_TOOLBAR, prefs.getValue(CBUtils.VIEW_TOOLBAR, "")).setSelect(true);
    add(viewToolbarBox_);
    viewDetailMaximizedBox_ =
        new UICheckBox(CBUtils.DETAIL_MAXIMIZED, prefs.getValue(CBUtils.DETAIL_MAXIMIZED, "")).setSelect(false);
    add(viewDetailMaximizedBox_);
    // Must run after boxTemplateSelectBox_ has been created, because it replaces that select's
    // options.
    updateSelectBoxes();
    addActionListener(SaveActionListener.class, "save");
    addActionListener(CancelActionListener.class, CANCEL_ACTION);
    addActionListener(NewConfigActionListener.class, NEW_CONFIG_ACTION);
    addActionListener(EditConfigActionListener.class, EDIT_CONFIG_ACTION);
  }

  public boolean isEditable() {
    return editable_;
  }

  public String getEditConfigParams() {
    return EDIT_CONFIG_ACTION;
  }

  public String getNewConfigParams() {
    return NEW_CONFIG_ACTION;
  }

  /**
   * Drops any unsaved input by copying every stored preference back into its field, using "" for a
   * missing key.
   */
  public void updateFormValues() throws Exception {
    PortletPreferences prefs = FacesUtil.getPortletPreferences();
    workspaces_.setValue(prefs.getValue(CBUtils.WORKSPACE, ""));
    pathInput_.setValue(prefs.getValue(CBUtils.JCR_PATH, ""));
    nbPerPage_.setValue(prefs.getValue(CBUtils.NB_PER_PAGE, ""));
    boxTemplateSelectBox_.setValue(prefs.getValue(CBUtils.BOX_TEMPLATE, ""));
    targetPage_.setValue(prefs.getValue(CBUtils.TARGET_PAGE, ""));
    targetComponent_.setValue(prefs.getValue(CBUtils.TARGET_COMPONENT, ""));
    documentNameInput_.setValue(prefs.getValue(CBUtils.DOCUMENT_NAME, ""));
    viewToolbarBox_.setValue(prefs.getValue(CBUtils.VIEW_TOOLBAR, ""));
    viewDetailMaximizedBox_.setValue(prefs.getValue(CBUtils.DETAIL_MAXIMIZED, ""));
  }

  /**
   * Replaces the template options with the templates that ManageViewService returns for
   * "cbDetaiViewTemplates", each node name serving as both value and label; an empty result leaves
   * the select with no options.
   */
  public void updateSelectBoxes() throws Exception {
    ManageViewService viewService = (ManageViewService) PortalContainer.getComponent(ManageViewService.class);

    List<SelectItem> docTempOptions = new ArrayList<SelectItem>();
    List<Node> docTemplates = viewService.getAllTemplates("cbDetaiViewTemplates");
    for (Node template : docTemplates) {
      docTempOptions.add(new SelectItem(template.getName(), template.getName()));
    }

    boxTemplateSelectBox_.setOptions(docTempOptions);
  }

  /**
   * Toggles all nine inputs together, the workspace included, so callers that keep the workspace
   * fixed must lock it again after this call.
   */
  public void setEditable(boolean editable) {
    editable_ = editable;
    workspaces_.setEditable(editable_);
    pathInput_.setEditable(editable_);
    nbPerPage_.setEditable(editable_);
    boxTemplateSelectBox_.setEditable(editable_);
    targetPage_.setEditable(editable_);
    targetComponent_.setEditable(editable_);
    documentNameInput_.setEditable(editable_);
    viewToolbarBox_.setEditable(editable_);
    viewDetailMaximizedBox_.setEditable(editable_);
  }
  
  public void setChangedForm(boolean isChangedForm) {
    isChangedForm_ = isChangedForm;
  }
  
  /**
   * Hides this form and shows the UINewConfigForm sibling, so the user can start a configuration
   * for another use case.
   */
  public static class NewConfigActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDocumentConfig documentConfig = (UIDocumentConfig)event.getSource();
      documentConfig.setRenderedSibling(UINewConfigForm.class);
    }
  }

  /**
   * Clearing the changed flag makes a later Cancel restore the stored values instead of returning
   * to the wizard.
   */
  public static class EditConfigActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDocumentConfig documentConfig = (UIDocumentConfig) event.getSource();
      documentConfig.setEditable(true);
      documentConfig.updateSelectBoxes();
      documentConfig.setChangedForm(false);
    }
  }

  public static class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDocumentConfig documentConfig = (UIDocumentConfig) event.getSource();
      // Cancel switches back to the wizard, or shows the stored values again and locks this one.
      if(documentConfig.isChangedForm_) {
        documentConfig.setRenderedSibling(UINewConfigForm.class);
      } else {
        documentConfig.updateFormValues();
        documentConfig.setEditable(false);        
      }
    }
  }

  /**
   * Reads every input, validates the document in the repository, and only then writes the whole
   * configuration through the parent form.
   */
  public static class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDocumentConfig documentConfig = (UIDocumentConfig) event.getSource();
      PortletPreferences prefs = FacesUtil.getPortletPreferences();

      String workspace = documentConfig.getUIInput(CBUtils.WORKSPACE).getValue();
      String path = documentConfig.pathInput_.getValue();
      String documentName = documentConfig.getUIInput(CBUtils.DOCUMENT_NAME).getValue();
      String nbPerPage = documentConfig.getUIInput(CBUtils.NB_PER_PAGE).getValue();
      String boxTemplate = documentConfig.getUISelectBox(CBUtils.BOX_TEMPLATE).getValue();
      String targetPage = documentConfig.getUIInput(CBUtils.TARGET_PAGE).getValue();
      String targetComponent = documentConfig.getUIInput(CBUtils.TARGET_COMPONENT).getValue();
      UICheckBox viewToolbarBox = (UICheckBox)documentConfig.getUIInput(CBUtils.VIEW_TOOLBAR);
      UICheckBox detailMaximizedBox = (UICheckBox)documentConfig.getUIInput(CBUtils.DETAIL_MAXIMIZED);
      
      // Checkbox states are stored as the strings "true" or "false".
      String viewToolbar = Boolean.toString(viewToolbarBox.getSelect());
      String detailMaximized = Boolean.toString(detailMaximizedBox.getSelect());
      // The use case saved from this form is always the document one.
      String usecase = CBUtils.USE_DOCUMENT;

      Information iprovider = findInformationProvider(documentConfig);
      ResourceBundle res = getApplicationResourceBundle();
      Session session = null;
      Node node = null;
      // For example, a path "/a" and a document name "b" require the node /a/b to exist in the
      // chosen workspace and to have a document node type. A non-document type raises
      // ItemNotFoundException, so it is reported in the same way as a missing node.
      try {
        RepositoryService repositoryService =
            (RepositoryService) PortalContainer.getComponent(RepositoryService.class);
        session = repositoryService.getRepository().getSystemSession(workspace);
        node = (Node) session.getItem(path);
        Node document = node.getNode(documentName);
        if(!CBUtils.isDocument(document.getPrimaryNodeType())) {
          throw new ItemNotFoundException();
        }    
      } catch (Exception e) {
        // Any failure (a missing item, a path that is not a node, a repository error) is reported
        // to the user and the save stops before any preference is written.
        JCRExceptionManager.process(iprovider, e);
        return;
      } finally {
        // Runs on the early return as well, so the system session opened for the check is always
        // logged out.
        if(session != null) session.logout();
      }

      // These settings belong to other use cases; they are read from the stored preferences and
      // passed through unchanged.
      String showRefDocument = prefs.getValue(CBUtils.REF_DOCUMENT, "");
      String showChildDocument = prefs.getValue(CBUtils.CHILD_DOCUMENT, "");
      String queryLanguage = prefs.getValue(CBUtils.QUERY_LANGUAGE, "");
      String queryStatement = prefs.getValue(CBUtils.QUERY_STATEMENT, "");

      UIContentBrowserConfig uiconfig = (UIContentBrowserConfig) documentConfig.getParent();
      String template = prefs.getValue(CBUtils.TEMPLATE, "");

      // A null target becomes "", so saveBrowserConfig never receives null for this argument.
      if (targetComponent == null || targetComponent.length() == 0)
        targetComponent = "";

      if (targetPage == null || targetPage.length() == 0)
        targetPage = "";

      uiconfig.saveBrowserConfig(workspace, path, queryLanguage, queryStatement, nbPerPage, template, boxTemplate,
                                 targetPage, targetComponent, showRefDocument, showChildDocument, viewToolbar,
                                 detailMaximized, usecase, documentName, "");
      iprovider.addMessage(new ExoFacesMessage(res.getString("UIContentBrowserConfig.msg.save-config-successfully")));
      // After the save, the form shows the stored values and goes back to read-only mode.
      documentConfig.updateFormValues();
      documentConfig.setEditable(false);
    }
  }
}
