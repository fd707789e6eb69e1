package org.welvelix.portlets.content.admin.component;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.UIExoComponentBase;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;

/**
 * The first screen of the ECM admin portlet: a link to each of its tools.
 */
public class UIECMAdminSummary extends UIExoCommand {

  /** The ids of the tools, siblings of this screen. */
  public static final String[] TOOLS = { "UIDriveList", "NamespaceRegistry", "UINodeTypeForm" } ;

  public UIECMAdminSummary() {
    setId("UIECMAdminSummary") ;
    setRendererType("VelocityRenderer") ;
    addActionListener(ShowActionListener.class, "show") ;
  }

  public String[] getTools() { return TOOLS ; }

  public static class ShowActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIECMAdminSummary uiSummary = (UIECMAdminSummary) event.getComponent() ;
      ((UIExoComponentBase) uiSummary.getParent()).setRenderedComponent(event.getParameter("objectId")) ;
    }
  }
}
