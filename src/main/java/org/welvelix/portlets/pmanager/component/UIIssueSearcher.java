package org.welvelix.portlets.pmanager.component;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.services.pmanager.Project;

/**
 * The issues screen of a project: it holds the issue list.
 */
public class UIIssueSearcher extends UIExoCommand {

  public UIIssueSearcher() {
    setId("UIIssueSearcher") ;
    setRendererType("ChildrenRenderer") ;
    addChild(UIIssues.class) ;
  }

  public void setProject(Project project, Class backComponent) throws Exception {
    ((UIIssues) getChildComponentOfType(UIIssues.class)).setData(project, backComponent) ;
  }
}
