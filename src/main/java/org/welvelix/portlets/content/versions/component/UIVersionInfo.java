/*
 * Lists the versions of the explorer's selected node with their labels, for a Velocity template.
 * Viewing a version hands it with the node to UIViewVersion, and cancel returns to UIDocumentInfo.
 * Each getter reads the current selection again, so the list follows the explorer.
 */
package org.welvelix.portlets.content.versions.component;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.version.Version;
import javax.jcr.version.VersionIterator;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portlets.content.jcr.component.UIDocumentInfo;
import org.welvelix.portlets.content.jcr.component.UIJCRExplorer;

/**
 * The versions of the selected node, oldest first, with their dates and labels; one of them is
 * shown by UIViewVersion.
 */
public class UIVersionInfo extends UIExoCommand {

  /**
   * The view action's name; VIEW_VERSION_PARAMS puts it into the op parameter of the rendered
   * link.
   */
  static String      VIEW_VERSION_ACTION = "viewVersion" ;
  static Parameter[] VIEW_VERSION_PARAMS = { new Parameter("op", VIEW_VERSION_ACTION) } ;
  static Parameter[] CANCEL_PARAMS       = { new Parameter("op", CANCEL_ACTION) } ;

  public UIVersionInfo() {
    setRendererType("VelocityRenderer") ;
    addActionListener(ViewVersionActionListener.class, VIEW_VERSION_ACTION) ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
  }

  public Parameter[] getViewVersionParams() { return VIEW_VERSION_PARAMS ; }
  public Parameter[] getCancelParams() { return CANCEL_PARAMS ; }

  public Node getNode() {
    return ((UIJCRExplorer) getAncestorOfType(UIJCRExplorer.class)).getSelectNode() ;
  }

  /** The versions, the root version aside. */
  public List<Version> getVersions() throws Exception {
    List<Version> versions = new ArrayList<Version>() ;
    for(VersionIterator i = getNode().getVersionHistory().getAllVersions(); i.hasNext();) {
      Version version = i.nextVersion() ;
      // Only the root version has no predecessors, so this test excludes it.
      if(version.getPredecessors().length > 0) versions.add(version) ;
    }
    return versions ;
  }

  public String[] getLabels(Version version) throws Exception {
    // Labels come from the version history, and a version without labels gives an empty array.
    return getNode().getVersionHistory().getVersionLabels(version) ;
  }

  static public class ViewVersionActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIVersionInfo uicomp = (UIVersionInfo) event.getComponent() ;
      Node node = uicomp.getNode() ;
      UIViewVersion uiView = (UIViewVersion) uicomp.getSibling(UIViewVersion.class) ;
      // objectId is taken as the version's name in this node's history.
      uiView.setInitData(node.getVersionHistory().getVersion(event.getParameter("objectId")), node) ;
      uicomp.setRenderedSibling(UIViewVersion.class) ;
    }
  }

  static public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      ((UIVersionInfo) event.getComponent()).setRenderedSibling(UIDocumentInfo.class) ;
    }
  }
}
