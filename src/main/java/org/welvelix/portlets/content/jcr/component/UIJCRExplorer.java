package org.welvelix.portlets.content.jcr.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.jcr.Node;
import javax.jcr.Session;

import org.welvelix.container.SessionContainer;
import org.welvelix.faces.core.component.UICommandNode;
import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.UIPortlet;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portlets.content.jcr.component.model.ClipboardCommand;
import org.welvelix.portlets.content.jcr.component.model.Preference;
import org.welvelix.services.cms.CmsConfigurationService;
import org.welvelix.portlets.content.versions.component.UIVersionInfo;
import org.welvelix.portlets.content.versions.component.UIViewVersion;
import org.welvelix.services.cms.JCRSessionManager;

/**
 * The content explorer: a workspace (the content one at first) browsed in the user's session. It
 * keeps the selected node, the clipboard and the preferences, and tells every
 * {@link ChangeNodeListener} below it of each change of node. It shows the node panels
 * (UIViewController) over the node's children (UIContentManager) and, for a document, its
 * comments, languages and versions; a form they open takes their place until the next change.
 */
public class UIJCRExplorer extends UIPortlet {

  public static final String CHANGE_NODE_ACTION = "changeNode" ;
  public static final String NEW_DOCUMENT_ACTION = "newDocument" ;

  Node currentNode_ ;
  private JCRSessionManager sessionManager_ ;
  private String workspace_ ;
  private String preferencesWorkspace_ ;
  private String preferencesPath_ = "" ;
  private Preference preference_ = new Preference() ;
  private List<ClipboardCommand> clipboard_ = new ArrayList<ClipboardCommand>() ;

  public UIJCRExplorer(JCRSessionManager sessionManager, CmsConfigurationService cmsConfig) throws Exception {
    setId("UIJCRExplorer") ;
    setRendererType("ChildrenRenderer") ;
    sessionManager_ = sessionManager ;
    workspace_ = cmsConfig.getWorkspace() ;
    preferencesWorkspace_ = workspace_ ;
    addChild(UIViewController.class) ;
    addChild(UIContentManager.class) ;
    addChild(UIRenameForm.class).setRendered(false) ;
    addChild(UIDocumentFormController.class).setRendered(false) ;
    UICommandNode uiDocument = (UICommandNode) addChild(UICommandNode.class) ;
    for(Class type : new Class[] { UIDocumentInfo.class, UIMultiLanguageForm.class, UIAddLanguageForm.class, UICommentsForm.class, UIVersionInfo.class, UIViewVersion.class }) {
      uiDocument.addChild(type) ;
    }
    addActionListener(NewDocumentActionListener.class, NEW_DOCUMENT_ACTION) ;
    setSelectNode(getSession().getRootNode()) ;
  }

  public Session getSession() throws Exception {
    return sessionManager_.openSession(workspace_, SessionContainer.getInstance().getSessionId()) ;
  }

  public Session getSystemSession() throws Exception {
    return sessionManager_.openSystemSession(workspace_, SessionContainer.getInstance().getSessionId()) ;
  }

  public String getCurrentWorkspace() { return workspace_ ; }

  public String getPreferencesWorkspace() { return preferencesWorkspace_ ; }

  /** The path the user is kept under; "" for none. */
  public String getPreferencesPath() { return preferencesPath_ ; }

  public Preference getPreference() { return preference_ ; }

  public List<ClipboardCommand> getAllClipBoard() { return clipboard_ ; }

  public Node getSelectNode() { return currentNode_ ; }

  public void setSelectNode(Node node) throws Exception {
    currentNode_ = node ;
    broadcastOnChange(node) ;
  }

  /** Selects the node of a path, or of "workspace:/path" in that workspace. */
  public void setSelectNode(String uri) throws Exception {
    String workspace = workspace_ ;
    if(uri.indexOf(":/") > -1) {
      workspace = uri.substring(0, uri.indexOf(":")).trim() ;
      uri = uri.substring(uri.indexOf(":") + 1) ;
    }
    Node node = (Node) sessionManager_.openSession(workspace, SessionContainer.getInstance().getSessionId()).getItem(uri) ;
    workspace_ = workspace ;
    setSelectNode(node) ;
  }

  /** Drops the session's pending changes and shows the selected node again. */
  public void refreshSession() throws Exception {
    getSession().refresh(false) ;
    broadcastOnChange(currentNode_) ;
  }

  /** Shows the node's panels and browser, and tells every listener below of the node. */
  public void broadcastOnChange(Node node) throws Exception {
    UIExoCommand uiController = (UIExoCommand) getChildComponentOfType(UIViewController.class) ;
    uiController.setRendered(true) ;
    uiController.setRenderedComponent(UIChildrenInfo.class) ;
    broadcast(this, node) ;
  }

  /** Opens the form of a new document under the selected node. */
  static public class NewDocumentActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIJCRExplorer uiExplorer = (UIJCRExplorer) event.getComponent() ;
      ((UIDocumentFormController) uiExplorer.getChildComponentOfType(UIDocumentFormController.class)).showNewDocumentForm() ;
      uiExplorer.setRenderedComponent(UIDocumentFormController.class) ;
    }
  }

  private void broadcast(UIComponent component, Node node) throws Exception {
    for(Iterator i = component.getChildren().iterator(); i.hasNext();) {
      UIComponent child = (UIComponent) i.next() ;
      if(child instanceof ChangeNodeListener) ((ChangeNodeListener) child).onChange(this, node) ;
      broadcast(child, node) ;
    }
  }
}
