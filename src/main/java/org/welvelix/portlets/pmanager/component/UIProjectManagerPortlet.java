package org.welvelix.portlets.pmanager.component;

import org.welvelix.faces.core.component.UIPortlet;

/**
 * The project manager portlet: its screens are its children, one shown at a time, the projects of
 * the default manager first.
 */
public class UIProjectManagerPortlet extends UIPortlet {

  static final Class[] SCREENS = {
    UIProjectManager.class, UIProjectManagers.class, UIProjectManagerForm.class, UIProjectForm.class,
    UIDocumentSearcher.class, UIDocumentForm.class, UIUploadForm.class, UIDocument.class,
    UIIssueSearcher.class, UIIssueForm.class, UIIssue.class, UITaskForm.class, UICommentForm.class,
    UIProjectVersions.class, UIProjectVersionForm.class, UIProjectComponents.class, UIProjectComponentForm.class,
    UIProjectParticipants.class, UIProjectParticipantForm.class, UIProjectPermissionsForm.class } ;

  public UIProjectManagerPortlet() {
    setId("UIProjectManagerPortlet") ;
    setRendererType("ChildrenRenderer") ;
    for(Class screen : SCREENS) addChild(screen) ;
    setRenderedComponent(UIProjectManager.class) ;
  }
}
