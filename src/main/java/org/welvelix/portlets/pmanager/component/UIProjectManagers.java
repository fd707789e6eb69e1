/*
 * Lists project managers kept as portlet preferences and handles two commands on them: showing one
 * manager in the sibling UIProjectManager, or removing its preference. update rebuilds managers_
 * from the preferences, turning each key other than "default" into a Preference whose path is the
 * key and whose name is the stored value. The constructor calls update once, and the remove
 * listener calls it again after writing the preference store. The view listener looks up a manager
 * by path through ProjectManagerService and makes the manager view visible.
 */
package org.welvelix.portlets.pmanager.component;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.portlet.PortletPreferences;

import org.welvelix.container.PortalContainer;
import org.welvelix.faces.FacesUtil;
import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.pmanager.ProjectManager;
import org.welvelix.services.pmanager.ProjectManagerService;

public class UIProjectManagers extends UIExoCommand {

  public static String VIEW = "view";
  public static String REMOVE_URI = "removeURI";

  /**
   * Parameters the template attaches to command links; the op value picks which listener
   * registered in the constructor runs.
   */
  static Parameter[] VIEW_PARAMS = {new Parameter("op", VIEW) };
  static Parameter[] REMOVE_URI_PARAMS = {new Parameter("op", REMOVE_URI) };

  List managers_;

  public UIProjectManagers() throws Exception {
    setId("UIProjectManagers");
    setRendererType("VelocityRenderer");
    update();
    // Requests with op=view go to the view listener and op=removeURI to the remove listener.
    addActionListener(ViewProjectManagerActionListener.class, VIEW) ;
    addActionListener(RemoveURIActionListener.class, REMOVE_URI) ;
  }

  public Parameter[] getViewParams() { return VIEW_PARAMS ; }

  public Parameter[] getRemoveURIParams() { return REMOVE_URI_PARAMS ; }

  public List getProjectManagers() { return managers_; }
  
  /**
   * Assigns a new list rather than clearing the old one, so a caller still holding the previous
   * list keeps walking it unchanged. With preferences {default, /a=Alpha}, managers_ ends up
   * holding one Preference, with path /a and name Alpha.
   */
  public void update() throws Exception {
    PortletPreferences prefs = FacesUtil.getPortletPreferences() ;
    managers_ = new ArrayList();
    Enumeration e = prefs.getNames();
    while(e.hasMoreElements()) {
      String key =(String) e.nextElement();
      if("default".equals(key)) continue;
      String value = prefs.getValue(key, null);
      Preference pref = new Preference(key, value);
      managers_.add(pref);
    }
  }
  
  public static class Preference {
    String path_;
    String name_;
    
    public Preference(String path, String name) {
      name_ = name; path_ = path;
    }
    
    public String getName() { return name_; }
    public String getPath() { return path_; }
  }

  static public class RemoveURIActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectManagers  uicomp = (UIProjectManagers) event.getComponent();
      // objectId carries the preference key, which is the manager's path.
      String path = event.getParameter("objectId");
      List list = uicomp.getProjectManagers();
      for(int i = 0; i < list.size();i++ ){
        Preference pref = (Preference)list.get(i);
        if(path.equals(pref.getPath())) {
          PortletPreferences prefs = FacesUtil.getPortletPreferences() ;
          // reset drops the preference for this key, store persists the change, and update
          // rebuilds managers_; the loop keeps iterating the earlier list held in list.
          prefs.reset(path);
          prefs.store();
          uicomp.update();
        }
      }
    }
  }

  static public class ViewProjectManagerActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectManagers  uicomp = (UIProjectManagers) event.getComponent();
      String path = event.getParameter("objectId");
      UIProjectManager uimanager = (UIProjectManager) uicomp.getSibling(UIProjectManager.class);
      ProjectManagerService service = (ProjectManagerService)PortalContainer.getComponent(ProjectManagerService.class);
      // The first argument is passed as null; the path taken from objectId selects the manager.
      ProjectManager pmanager = service.getProjectManager(null, path);
      uimanager.setProjectManager(pmanager);
      // The manager view is filled before it is made the rendered sibling.
      uicomp.setRenderedSibling(UIProjectManager.class);
    }
  }

}
