package org.welvelix.portlets.backup.component;

import org.welvelix.faces.core.component.UIPortlet;

/**
 * The backup portlet: the lists of the service and of the user archives, and the view of one
 * archive in their place.
 */
public class UIBackupPortlet extends UIPortlet {

  public UIBackupPortlet() {
    setId("UIBackupPortlet") ;
    addChild(UIBackupServiceData.class) ;
    addChild(UIBackupUserData.class) ;
    addChild(UIData.class).setRendered(false) ;
  }
}
