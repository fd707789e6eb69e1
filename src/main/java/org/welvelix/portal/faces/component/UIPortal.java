package org.welvelix.portal.faces.component;

import java.util.Properties;
import java.util.TreeSet;

import javax.faces.component.UIComponent;

import org.welvelix.faces.application.PortalViewHandler;
import org.welvelix.faces.core.component.UINode;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;

/**
 * The portal page: a window for each portlet of the portal's portlet list
 * (<code>conf/portlets/*.properties</code>), with its link and the editor of its preferences.
 */
public class UIPortal extends org.welvelix.faces.core.component.UIPortlet {

  public static final String EDIT_ACTION = "edit" ;

  public UIPortal() throws Exception {
    setId("UIPortal") ;
    setRendererType("ChildrenRenderer") ;
    Properties list = PortalViewHandler.getPortlets() ;
    UINode portlets = new UINode() ;
    portlets.setId("UIPortlets") ;
    portlets.setClazz("UIPortlets") ;
    portlets.setRendererType("ChildrenRenderer") ;
    for(String name : new TreeSet<String>(list.stringPropertyNames())) {
      if(!getClass().getName().equals(list.getProperty(name).trim())) portlets.getChildren().add(new UIPortlet(name)) ;
    }
    getChildren().add(portlets) ;
    addChild(UIPortletPreferencesForm.class).setRendered(false) ;
    addActionListener(EditActionListener.class, EDIT_ACTION) ;
  }

  /** Shows this child of the page and hides the others. */
  public void setBodyComponent(UIComponent body) {
    for(Object child : getChildren()) ((UIComponent) child).setRendered(child == body) ;
  }

  /** Opens the preferences of the portlet named by <code>objectId</code>. */
  public static class EditActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIPortal uiPortal = (UIPortal) event.getComponent() ;
      UIPortlet uiPortlet = (UIPortlet) uiPortal.findComponentById(event.getParameter("objectId")) ;
      UIPortletPreferencesForm uiForm = (UIPortletPreferencesForm) uiPortal.getChildComponentOfType(UIPortletPreferencesForm.class) ;
      uiForm.setEditingPortlet((UIComponent) uiPortal.getChildren().get(0), uiPortlet) ;
      uiPortal.setBodyComponent(uiForm) ;
    }
  }
}
