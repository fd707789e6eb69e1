/*
 * Builds the ECM admin portlet by adding one child for each class in SCREENS, in that order, with
 * only the summary shown at first. The screens then switch among themselves by setting the
 * parent's rendered component, as UIECMAdminSummary's show action does with a tool's id.
 */
package org.welvelix.portlets.content.admin.component;

import javax.faces.component.UIComponent;

import org.welvelix.faces.cms.component.JcrBrowser;
import org.welvelix.faces.core.component.UIPortlet;
import org.welvelix.faces.user.component.UIExoPermissionBrowser;
import org.welvelix.portlets.content.drives.component.UIDriveForm;
import org.welvelix.portlets.content.drives.component.UIDriveList;
import org.welvelix.portlets.content.drives.component.UIViewList;
import org.welvelix.portlets.content.namespace.component.UINamespaceRegisterForm;
import org.welvelix.portlets.content.namespace.component.UINamespaceRegistry;
import org.welvelix.portlets.content.nodetypes.component.UIChildNodeDefinitionForm;
import org.welvelix.portlets.content.nodetypes.component.UINodeTypeForm;
import org.welvelix.portlets.content.nodetypes.component.UIOptionList;

/**
 * The ECM admin portlet: its summary first, and its tools (drives, namespaces, node types) with
 * the screens they open, one shown at a time.
 */
public class UIECMAdminPortlet extends UIPortlet {

  /**
   * Each class is added once as a child, in this order. A screen is reachable only if its class is
   * listed here.
   */
  static final Class[] SCREENS = {
    UIECMAdminSummary.class, UIDriveList.class, UIDriveForm.class, UIViewList.class,
    UIExoPermissionBrowser.class, JcrBrowser.class, UINamespaceRegistry.class, UINamespaceRegisterForm.class,
    UINodeTypeForm.class, UIOptionList.class, UIChildNodeDefinitionForm.class } ;

  public UIECMAdminPortlet() {
    setId("ecm-admin-portlet") ;
    setRendererType("ChildrenRenderer") ;
    for(Class type : SCREENS) {
      UIComponent screen = addChild(type) ;
      // Every screen except UIECMAdminSummary starts hidden.
      screen.setRendered(type == UIECMAdminSummary.class) ;
    }
  }
}
