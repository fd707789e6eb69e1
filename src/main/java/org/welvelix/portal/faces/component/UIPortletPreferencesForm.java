/*
 * Lets a user edit the stored preferences of one portlet window and hand the edited values back to
 * that portlet. setEditingPortlet loads the window's PortletPreferences from the container's
 * persister, remembers which component to return to, and rebuilds the children as one UIPreference
 * per stored preference. The restore listener puts that return component back as the portal body,
 * copies each child's preference into the loaded list in child order, and sets the result on the
 * portlet's model. setEditingPortlet must run before either action, because both listeners read
 * the fields it sets.
 */
package org.welvelix.portal.faces.component;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

import org.welvelix.container.PortalContainer;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portal.config.ExoPortletPreferencesPersister;
import org.welvelix.portal.config.model.PortletPreferences;
import org.welvelix.portal.config.model.Preference;

public class UIPortletPreferencesForm extends UISimpleForm {
  
  static String RESTORE_ACTION = "restore";
  static String PREFERENCE = "preference";
  
  UIPortlet uiPortlet_;
  
  UIComponent returnComponent_ ;
  PortletPreferences preferences_ ;
  
  public UIPortletPreferencesForm() {
    super("portletPreferencesForm", "post", null);
    setRendererType("SimpleFormVelocityRenderer");
    addActionListener(RestoreActionListener.class, RESTORE_ACTION);
    addActionListener(CancelActionListener.class, CANCEL_ACTION);
  }

  /**
   * Returns null when nothing was loaded, and "system" when preferences exist but have no creator
   * recorded.
   */
  public String getPreferencesCreator() {
    if(preferences_ == null) return null;
    String creator = preferences_.getCreator();
    if(creator == null) return "system";
    return creator;
  }

  public String getPreferencesModifier() {
    if(preferences_ == null) return null;
    String modifier = preferences_.getModifier();
    if(modifier == null) return "system";
    return modifier;
  }

  /**
   * Children are cleared even when the persister finds no data, so no rows from a previously
   * edited portlet remain.
   */
  public void setEditingPortlet(UIComponent returnComponent, UIPortlet uiPortlet) throws Exception {
    returnComponent_ = returnComponent;
    ExoPortletPreferencesPersister persister = (ExoPortletPreferencesPersister)PortalContainer.getComponent(ExoPortletPreferencesPersister.class) ;
    uiPortlet_ = uiPortlet;
    preferences_ = persister.getPortletPreferencesData(uiPortlet.getWindowId()) ;
    List children = getChildren();
    children.clear();
    if(preferences_ != null) {
      List list = preferences_.getPreferences() ;
      for(int i = 0; i < list.size(); ++i) {
        Preference pref = (Preference)list.get(i);
        children.add(new UIPreference(pref));
      }      
    }
  }
  
  public String getRestoreAction() {
    return RESTORE_ACTION;
  }
  
  private PortletPreferences getPortletPreferences() {
    return preferences_;
  }

  private void setPortletPreferences(PortletPreferences portletPreferences) {
    this.preferences_ = portletPreferences;
  }
  
  private UIPortlet getUIPortlet() {
    return uiPortlet_;
  }
  
  public static class RestoreActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIPortletPreferencesForm uiForm = (UIPortletPreferencesForm)event.getSource();
      UIPortal uiPortal = (UIPortal)uiForm.getAncestorOfType(UIPortal.class);
      // The body is restored before the null check, so the user always leaves the form, even when
      // nothing was loaded to apply.
      uiPortal.setBodyComponent(uiForm.returnComponent_) ;
      
      UIPortlet uiPortlet = uiForm.getUIPortlet();
      PortletPreferences portletPreferences = uiForm.getPortletPreferences();

      if(uiPortlet == null || portletPreferences == null) return;

      // rebuild the preference list from the edited child components
      ArrayList preferences = uiForm.getPortletPreferences().getPreferences();
  		// Clears the list that getPreferences returns and refills it from the children; each cast
  		// holds because setEditingPortlet adds only UIPreference children.
  		preferences.clear();
  		
  		List children = uiForm.getChildren();
  		for(int i = 0; i < children.size(); ++i){
  			UIPreference uiPreference = (UIPreference)children.get(i);
  			preferences.add(uiPreference.getPreference());
  		}
  		portletPreferences.setPreferences(preferences);
  		
  		// Edited values reach the portlet through its model object.
  		uiPortlet.getPortletModel().setPortletPreferences(portletPreferences);
    }
  }
  
  public static class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIPortletPreferencesForm uiForm = (UIPortletPreferencesForm)event.getSource();
      UIPortal uiPortal = (UIPortal)uiForm.getAncestorOfType(UIPortal.class);
      // Cancel only swaps the body back, so edits made in the child components are not copied into
      // the preferences.
      uiPortal.setBodyComponent(uiForm.returnComponent_) ;
    }
  }
}
