package org.welvelix.portal.faces.component;

import javax.faces.context.FacesContext;

import org.welvelix.container.PortalContainer;
import org.welvelix.faces.application.PortalViewHandler;
import org.welvelix.faces.core.component.UIExoComponentBase;
import org.welvelix.portal.config.ExoPortletPreferencesPersister;
import org.welvelix.portal.config.model.PortletPreferences;

/**
 * A portlet's window on the portal page; its window id is the portlet's name.
 */
public class UIPortlet extends UIExoComponentBase {

  private PortletModel model_ ;

  public UIPortlet(String windowId) {
    setId(windowId) ;
    setRendererType("VelocityRenderer") ;
    model_ = new PortletModel(windowId) ;
  }

  public String getWindowId() { return model_.windowId_ ; }

  public PortletModel getPortletModel() { return model_ ; }

  /** The URL the portlet is served at. */
  public String getURL() {
    FacesContext context = FacesContext.getCurrentInstance() ;
    return context.getApplication().getViewHandler().getActionURL(context, "/" + getWindowId()) ;
  }

  /** The portlet as the portal keeps it. */
  public static class PortletModel {
    private String windowId_ ;

    PortletModel(String windowId) { windowId_ = windowId ; }

    /** Saves the preferences through the persister; the user's portlet then starts anew with them. */
    public void setPortletPreferences(PortletPreferences preferences) throws Exception {
      FacesContext context = FacesContext.getCurrentInstance() ;
      String user = context.getExternalContext().getRemoteUser() ;
      if(preferences.getCreator() == null) preferences.setCreator(user) ;
      preferences.setModifier(user) ;
      ((ExoPortletPreferencesPersister) PortalContainer.getComponent(ExoPortletPreferencesPersister.class)).savePortletPreferences(preferences) ;
      PortalViewHandler.removeView(context, "/" + windowId_) ;
    }
  }
}
