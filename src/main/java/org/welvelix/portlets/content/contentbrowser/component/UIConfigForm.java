/*
 * Base of a use case's settings form. The constructor adds a workspace select box and wires four
 * actions; subclasses add their own inputs through text, box and boxTemplates, each preset from
 * the portlet preference of the same name. Edit unlocks the inputs and loads the box templates.
 * Cancel returns to UINewConfigForm when isChangedForm_ is set, and otherwise reloads the
 * preferences and locks again. Save merges the stored values of UIContentBrowserConfig.KEYS with
 * the form's inputs, checks the path when the form has one, and hands the result and the use case
 * to the parent UIContentBrowserConfig.
 */
package org.welvelix.portlets.content.contentbrowser.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.portlet.PortletPreferences;

import org.welvelix.container.PortalContainer;
import org.welvelix.faces.FacesUtil;
import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.component.UICheckBox;
import org.welvelix.faces.core.component.UIInput;
import org.welvelix.faces.core.component.UISelectBox;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.model.SelectItem;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portal.Information;
import org.welvelix.portlets.content.jcr.JCRExceptionManager;
import org.welvelix.services.cms.views.ManageViewService;
import org.welvelix.services.jcr.RepositoryService;

/**
 * The settings form of one use case, as UIDocumentConfig is for documents: its fields start from
 * the portlet's preferences, locked until Edit or the wizard opens it; Save stores them with the
 * use case through UIContentBrowserConfig, the other settings kept.
 */
public abstract class UIConfigForm extends UISimpleForm {

  protected UISelectBox workspaces_ ;
  private String usecase_ ;
  /**
   * Records the state last pushed to the inputs by setEditable; it is false until that is first
   * called.
   */
  private boolean editable_ ;
  /**
   * When true, Cancel leaves for UINewConfigForm instead of putting the stored values back. Edit
   * sets it to false.
   */
  private boolean isChangedForm_ ;

  public UIConfigForm(String name, String usecase) throws Exception {
    super(name, "post", null) ;
    usecase_ = usecase ;
    List<SelectItem> options = new ArrayList<SelectItem>() ;
    // One option per workspace, using the workspace name as both value and label. The selection
    // starts at the stored workspace preference, or at "" when none is stored.
    for(String workspace : CBUtils.getWorkspaceNames()) options.add(new SelectItem(workspace, workspace)) ;
    workspaces_ = new UISelectBox(CBUtils.WORKSPACE, preference(CBUtils.WORKSPACE), options) ;
    add(workspaces_) ;
    addActionListener(SaveActionListener.class, "save") ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
    // The new and edit actions share UIDocumentConfig's action names.
    addActionListener(NewConfigActionListener.class, UIDocumentConfig.NEW_CONFIG_ACTION) ;
    addActionListener(EditConfigActionListener.class, UIDocumentConfig.EDIT_CONFIG_ACTION) ;
  }

  static String preference(String name) throws Exception {
    // A missing preference reads as "", not null.
    return FacesUtil.getPortletPreferences().getValue(name, "") ;
  }

  protected UIStringInput text(String name) throws Exception { return new UIStringInput(name, preference(name)) ; }

  protected UICheckBox box(String name) throws Exception { return new UICheckBox(name, preference(name)) ; }

  protected UISelectBox boxTemplates() throws Exception {
    // The options stay null until updateSelectBoxes fills them on Edit.
    return new UISelectBox(CBUtils.BOX_TEMPLATE, preference(CBUtils.BOX_TEMPLATE), null) ;
  }

  public boolean isEditable() { return editable_ ; }

  public void setEditable(boolean editable) {
    editable_ = editable ;
    // Applies to every input added so far, the workspace box included.
    for(UIInput input : getUIInputs().values()) input.setEditable(editable) ;
  }

  public void setChangedForm(boolean isChangedForm) { isChangedForm_ = isChangedForm ; }

  public void updateFormValues() throws Exception {
    // Each input takes the preference with its own name, which drops unsaved edits; an input with
    // no stored preference becomes "".
    for(UIInput input : getUIInputs().values()) input.setValue(preference(input.getName())) ;
  }

  /** The detail templates the box template is chosen from. */
  public void updateSelectBoxes() throws Exception {
    ManageViewService viewService = (ManageViewService) PortalContainer.getComponent(ManageViewService.class) ;
    List<SelectItem> options = new ArrayList<SelectItem>() ;
    // Each node the view service returns gives one option, using the node name as both value and
    // label; the new list replaces the old one.
    for(Node template : viewService.getAllTemplates("cbDetaiViewTemplates")) {
      options.add(new SelectItem(template.getName(), template.getName())) ;
    }
    getUISelectBox(CBUtils.BOX_TEMPLATE).setOptions(options) ;
  }

  /**
   * Leaves this form for the sibling UINewConfigForm.
   */
  public static class NewConfigActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      ((UIConfigForm) event.getSource()).setRenderedSibling(UINewConfigForm.class) ;
    }
  }

  public static class EditConfigActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIConfigForm form = (UIConfigForm) event.getSource() ;
      // Unlocks the inputs and fills the box templates. Clearing the changed mark afterwards makes
      // a later Cancel revert in place.
      form.setEditable(true) ;
      form.updateSelectBoxes() ;
      form.setChangedForm(false) ;
    }
  }

  public static class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIConfigForm form = (UIConfigForm) event.getSource() ;
      // A changed form goes back to the new-configuration screen; otherwise the stored values
      // return and the inputs lock.
      if(form.isChangedForm_) form.setRenderedSibling(UINewConfigForm.class) ;
      else {
        form.updateFormValues() ;
        form.setEditable(false) ;
      }
    }
  }

  public static class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIConfigForm form = (UIConfigForm) event.getSource() ;
      PortletPreferences prefs = FacesUtil.getPortletPreferences() ;
      Map<String, String> values = new HashMap<String, String>() ;
      // Starts from the stored value of every known key, then lets the form's inputs override the
      // keys they name. A setting this form has no input for keeps its stored value if its key is
      // in KEYS; a key in neither place reads as null below.
      for(String key : UIContentBrowserConfig.KEYS) values.put(key, prefs.getValue(key, "")) ;
      for(UIInput input : form.getUIInputs().values()) values.put(input.getName(), input.getValue()) ;
      // The error message and the success message both go to this provider.
      Information iprovider = findInformationProvider(form) ;
      // Only forms with a path input check it: the path must resolve to an item in the chosen
      // workspace.
      if(form.getUIInput(CBUtils.JCR_PATH) != null) {
        RepositoryService repositoryService = (RepositoryService) PortalContainer.getComponent(RepositoryService.class) ;
        Session session = null ;
        try {
          session = repositoryService.getRepository().getSystemSession(values.get(CBUtils.WORKSPACE)) ;
          // Only whether the item exists matters; the item itself is not kept.
          session.getItem(values.get(CBUtils.JCR_PATH)) ;
        } catch(Exception e) {
          // A failed lookup, a bad workspace included, is reported through JCRExceptionManager and
          // returns before anything is stored, leaving the form editable with its values.
          JCRExceptionManager.process(iprovider, e) ;
          return ;
        } finally {
          // The system session is logged out on success and on failure alike.
          if(session != null) session.logout() ;
        }
      }
      ((UIContentBrowserConfig) form.getParent()).saveBrowserConfig(
        values.get(CBUtils.WORKSPACE), values.get(CBUtils.JCR_PATH), values.get(CBUtils.QUERY_LANGUAGE), values.get(CBUtils.QUERY_STATEMENT),
        values.get(CBUtils.NB_PER_PAGE), values.get(CBUtils.TEMPLATE), values.get(CBUtils.BOX_TEMPLATE), values.get(CBUtils.TARGET_PAGE),
        values.get(CBUtils.TARGET_COMPONENT), values.get(CBUtils.REF_DOCUMENT), values.get(CBUtils.CHILD_DOCUMENT),
        values.get(CBUtils.VIEW_TOOLBAR), values.get(CBUtils.DETAIL_MAXIMIZED), form.usecase_, values.get(CBUtils.DOCUMENT_NAME),
        values.get(CBUtils.SCRIPT_NAME)) ;
      // Reached only when the path check passed or the form has no path; the message key must
      // exist in the bundle.
      iprovider.addMessage(new ExoFacesMessage(getApplicationResourceBundle().getString("UIContentBrowserConfig.msg.save-config-successfully"))) ;
      // Reloads from the preferences so the form shows what was stored, then locks it.
      form.updateFormValues() ;
      form.setEditable(false) ;
    }
  }
}
