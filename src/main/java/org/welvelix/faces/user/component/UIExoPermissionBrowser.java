/*
 * Offers the user names and role names from SecurityService.getUsers as choices, and reports a
 * pick or a cancel to the SelectorHandler given by setHandler. A select action records whether a
 * group or a user was picked and the picked name, then calls the handler's select. The handler
 * reads the pick back through isGroup, getSelectedUser and getInputValue. The static read also
 * serves the permission validator, so both see the same names.
 */
package org.welvelix.faces.user.component;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.welvelix.faces.core.Selector;
import org.welvelix.faces.core.SelectorHandler;
import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.security.SecurityService;

/**
 * Lists the portal's users and groups (the users of the sign-in users file, their roles as groups)
 * and hands the one picked to its handler.
 */
public class UIExoPermissionBrowser extends UIExoCommand implements Selector {

  /**
   * Must be set before any select or cancel action arrives, because both listeners call it.
   */
  private SelectorHandler handler_ ;
  private boolean group_ ;
  private String value_ ;

  public UIExoPermissionBrowser() {
    setId("UIExoPermissionBrowser") ;
    setRendererType("VelocityRenderer") ;
    // Both selection actions share one listener, which tells them apart by the action name.
    addActionListener(SelectActionListener.class, "selectUser") ;
    addActionListener(SelectActionListener.class, "selectGroup") ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
  }

  public void setHandler(SelectorHandler handler) { handler_ = handler ; }

  public boolean isGroup() { return group_ ; }

  /**
   * Null when the last pick was a group.
   */
  public String getSelectedUser() { return group_ ? null : value_ ; }

  public String getInputValue() { return value_ ; }

  public List<String> getUsers() throws Exception { return read(false) ; }

  public List<String> getGroups() throws Exception { return read(true) ; }

  /** The user names, or the group names, of the users file, sorted. */
  public static List<String> read(boolean groups) throws Exception {
    Map<String, List<String>> users = SecurityService.getUsers() ;
    if(!groups) return new java.util.ArrayList<String>(users.keySet()) ;
    // Group names are the union of every user's roles: the TreeSet drops duplicates and sorts
    // them, while user names keep the map's key order.
    TreeSet<String> names = new TreeSet<String>() ;
    for(List<String> roles : users.values()) names.addAll(roles) ;
    return new java.util.ArrayList<String>(names) ;
  }

  public static class SelectActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIExoPermissionBrowser uiBrowser = (UIExoPermissionBrowser) event.getComponent() ;
      uiBrowser.group_ = "selectGroup".equals(event.getAction()) ;
      uiBrowser.value_ = event.getParameter("objectId") ;
      uiBrowser.handler_.select(uiBrowser) ;
    }
  }

  public static class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIExoPermissionBrowser uiBrowser = (UIExoPermissionBrowser) event.getComponent() ;
      uiBrowser.handler_.cancel(uiBrowser) ;
    }
  }
}
